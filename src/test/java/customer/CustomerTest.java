/*
 * Robolectric tests drive the customer screens of both home activities, Accueil on tablet and
 * Accueil_smart on phone: the list and its search, the call, route and map actions, import into
 * the phone's contacts, the add form with its checks, the detail edit, sending to the server and
 * deletion. The device is faked through shadows: content resolver cursors answer the contact
 * lookups, and a shadow connectivity manager reports the network as up or down. Local rows are
 * written and read straight through CustomerBddMgr and ContractBddMgr, so each test can seed the
 * local store and check it afterwards. Screens load asynchronously, so each step waits for the
 * adapter or the fragment it needs before going on.
 */
package customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bdd.ContractBddMgr;
import bdd.CustomerBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome;

import dal.Contract;
import dal.Customer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import navigation.CustomerMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

/** The customer jobs of both flavours, from the home menu (tablet) or panel (smartphone). */
public class CustomerTest extends AppTest {

	/**
	 * The five rows the test server answers, in the order the list shows them after any local
	 * rows; the tests build the expected name lists from this string.
	 */
	private static final String SERVER_ROWS = "Jean Dupont, Bati Plus, Maria Garcia, Les Amis du Port, Durand Industrie";

	@Test
	public void tabletListShowsServerAndLocalCustomersSearchNarrowsItAndOfflineShowsTheLocalOnes() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		saveLocal("Marc", "Martin");
		ListView list = tabletList(home);
		assertEquals("Marc Martin, " + SERVER_ROWS, names(list));
		// A local row added on this device and not yet sent keeps SynchroID 1, as saveLocal writes
		// it.
		assertEquals(1, customer(list, 0).SynchroID);

		((EditText) home.findViewById(R.id.id_txt_search)).setText("MA");
		// The filter ignores case: the upper-case query keeps both mixed-case names that contain
		// "ma" and drops the other four rows.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Marc Martin, Maria Garcia", names(list));
		// Position 1 is counted in the filtered adapter, not in the full list.
		tap(list, 1); // acts on the row found, Maria Garcia
		click(dialog().findViewById(R.id.id_txt_goTo));
		assertEquals("http://maps.google.com/maps?daddr=10+calle+Mayor++28013+Madrid", nextIntent(home).getDataString());

		// Offline, the list is still rebuilt, together with the no-network toast, from the local
		// row and the server rows seen before.
		network(false);
		ListView offline = tabletList(home);
		assertEquals(home.getString(R.string.noCnxNetwork), ShadowToast.getTextOfLatestToast());
		assertEquals("Marc Martin, " + SERVER_ROWS, names(offline));
	}

	@Test
	public void tabletSearchTypedBeforeLoadingThenShortenedOrClearedMatchesTheWholeList() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		saveLocal("Marc", "Martin");
		click(home.findViewById(R.id.id_txt_title_customer));
		click(home.findViewById(R.id.id_txt_get_client));
		EditText search = (EditText) home.findViewById(R.id.id_txt_search);
		// The query is typed before the adapter exists, so the list must apply it once loading
		// ends.
		search.setText("M"); // while the list still loads
		ListView list = loadedList(home);
		// "MARI" leaves 1 row and "MA" leaves 2. Clearing the query gives 6, the local row plus
		// the five server rows, so each query is run against the whole list and not against the
		// last filtered one.
		search.setText("MARI");
		waitUntil(() -> list.getAdapter().getCount() == 1);
		search.setText("MA");
		waitUntil(() -> list.getAdapter().getCount() == 2);
		search.setText("");
		waitUntil(() -> list.getAdapter().getCount() == 6);
	}

	@Test
	public void tabletActionsCallOnlyTenDigitNumbersRouteAndOpenTheMap() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		ListView list = tabletList(home);
		tap(list, 0);
		// Without the telephony feature the dialog offers no call entry.
		assertNull("no telephony: the maps-only dialog", dialog().findViewById(R.id.id_txt_call));

		// Once telephony is on, the second row, which has no phone number, shows a toast and
		// starts no activity. The first row calls its ten-digit number directly with ACTION_CALL.
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		tap(list, 1);
		click(dialog().findViewById(R.id.id_txt_call));
		assertEquals("Aucun numéro de téléphone d'enregistré.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(list, 0);
		click(dialog().findViewById(R.id.id_txt_call));
		Intent call = nextIntent(home);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0612345678", call.getDataString());
		tap(list, 0);
		click(dialog().findViewById(R.id.id_txt_goTo));
		assertEquals("http://maps.google.com/maps?daddr=12+rue+de+Rivoli++75001+Paris", nextIntent(home).getDataString());

		// The map entry is only checked for the fragment it attaches; see opensOnTop.
		tap(list, 0);
		assertTrue(opensOnTop(home, dialog().findViewById(R.id.id_txt_onCard)) instanceof CustomerMap);
	}

	@Test
	public void tabletRowSavesCustomerInContactsAndOpensTheKnownContact() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		ListView list = tabletList(home);
		View row = row(list, 0);
		// With no contact matching the number, the row hides its info entry and offers the contact
		// entry.
		assertEquals(View.GONE, row.findViewById(R.id.id_lin_info).getVisibility());
		click(row.findViewById(R.id.id_lin_contact));
		click(dialog().findViewById(R.id.id_btn_yes));
		assertSavedInContacts(home, "Jean Dupont", "0612345678", "jean.dupont@example.com");
		assertEquals("Importation contact réussie.", text(dialog(), R.id.id_txt_AddContact));

		// The row is drawn again after the lookups now find a contact, so it hides the contact
		// entry, and the info entry opens that contact by its id.
		knownContact("0612345678", "42");
		row = row(list, 0);
		assertEquals(View.GONE, row.findViewById(R.id.id_lin_contact).getVisibility());
		click(row.findViewById(R.id.id_lin_info));
		Intent view = nextIntent(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.android.contacts/contacts/42", view.getDataString());
	}

	@Test
	public void addCustomerSavesItUnsentThenYesSendsItAndStoresTheServerId() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		click(addForm(home).findViewById(R.id.id_btn_actionCustomer));
		Customer saved = localCustomers().get(0);
		assertEquals("Anne Martin", saved.CustomerName);
		// The saved address joins the number, the way type and the way name, each followed by a
		// space, so it ends with a space and leaves out the zip code and the city.
		assertEquals("8 Rue de la Paix ", saved.AddressCity);
		// Before it is sent, a new customer's id is its temporary id.
		assertEquals(saved.CustomerID, saved.CustomerTempID);

		// Yes sends the customer. Afterwards the stored copy, found again by its temporary id,
		// carries the server's id and SynchroID 2, while the list row loaded from the server shows
		// the same id with SynchroID 0.
		click(dialog().findViewById(R.id.id_btn_yes));
		waitUntil(() -> content(home) instanceof GetCustomerList);
		Customer sent = stored(saved.CustomerTempID);
		assertEquals(2, sent.SynchroID);
		assertEquals("9001", sent.CustomerID);
		ListView list = loadedList(home);
		assertEquals("9001", customer(list, 5).CustomerID);
		assertEquals(0, customer(list, 5).SynchroID);
	}

	@Test
	public void addCustomerAnsweredNoOrOfflineStaysLocal() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		click(addForm(home).findViewById(R.id.id_btn_actionCustomer));
		// No keeps the customer local, and the list shows it ahead of the server rows.
		click(dialog().findViewById(R.id.id_btn_no));
		assertEquals("Anne Martin, " + SERVER_ROWS, names(loadedList(home)));

		network(false);
		View form = addForm(home);
		((EditText) form.findViewById(R.id.id_edit_firstName)).setText("Paul");
		click(form.findViewById(R.id.id_btn_actionCustomer));
		// Offline, the second customer is saved without being offered for sending, so two local
		// rows remain.
		assertEquals(2, localCustomers().size());
		assertEquals("Anne Martin, Paul Martin, " + SERVER_ROWS, names(loadedList(home)));
	}

	@Test
	public void addCustomerKeepsTheAfternoonHourOfItsCreation() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a zone that puts the local clock near 15 h. For UTC hour 9: (15-9+36)%24-12 = 6,
		// so GMT+6 and 15 h. For UTC hour 20: 31%24-12 = -5, so GMT-5 and 15 h. The offset always
		// stays within -12 to +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
		try {
			Accueil home = tabletHome();
			noContacts(home);
			click(addForm(home).findViewById(R.id.id_btn_actionCustomer));
			// Reads characters 8 and 9 of the creation date as a number and expects at least 15,
			// so a 12-hour reading such as 03 would fail.
			assertTrue(Integer.parseInt(localCustomers().get(0).CreationDate.substring(8, 10)) >= 15);
		} finally {
			// The default zone is global to the JVM, so it is restored even when the check fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void sendingToAnUnreachableServerClosesTheWaitingDialog() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		click(addForm(home).findViewById(R.id.id_btn_actionCustomer));
		// Stops the test server so that the send fails.
		server.stop();
		click(dialog().findViewById(R.id.id_btn_yes));
		Dialog waiting = dialog();
		// A failed send returns to the Welcome screen, and the waiting dialog must not be left
		// open.
		waitUntil(() -> content(home) instanceof Welcome);
		assertFalse(waiting.isShowing());

		// The detail screen is opened offline, then the network comes back, so the same failing
		// send is tried from the detail screen's synchro button.
		network(false);
		tap(tabletList(home), 0);
		network(true);
		click(content(home).getView().findViewById(R.id.id_btn_actionSynchro));
		click(dialog().findViewById(R.id.id_btn_yes));
		Dialog waitingAgain = dialog();
		waitUntil(() -> content(home) instanceof Welcome);
		assertFalse(waitingAgain.isShowing());
	}

	@Test
	public void addCustomerFormChecksShowTheirErrorAndSaveNothing() throws Exception {
		Accueil home = tabletHome();
		View form = addForm(home);
		Calendar minor = Calendar.getInstance();
		minor.add(Calendar.YEAR, -18);
		// Eighteen years back plus one day gives a customer whose eighteenth birthday is tomorrow,
		// so the customer is not yet of age.
		minor.add(Calendar.DAY_OF_MONTH, 1);
		assertError(form, R.id.id_edit_firstName, "", "Le champ prénom est vide");
		assertError(form, R.id.id_edit_birthDay, "1985-07-14", "Format date de naissance invalide");
		assertError(form, R.id.id_edit_birthDay, new SimpleDateFormat("dd/MM/yyyy").format(minor.getTime()), "Le client n'est pas majeur");
		assertError(form, R.id.id_edit_mail, "anne.martin@", "Le champ email n'est pas valide");

		// Each customer type requires its own fields. A valid value is typed after each error so
		// the next check reaches the next field.
		click(form.findViewById(R.id.Radio_professional));
		assertError(form, R.id.id_edit_VatNumber, "", "Le champ " + home.getString(R.string.vatNumber) + " est vide");
		((EditText) form.findViewById(R.id.id_edit_VatNumber)).setText("FR40123456789");
		click(form.findViewById(R.id.Radio_business));
		assertError(form, R.id.id_edit_rcsNumber, "", "Le champ " + home.getString(R.string.rcsNumber) + " est vide");
		((EditText) form.findViewById(R.id.id_edit_rcsNumber)).setText("RCS Paris 123");
		assertError(form, R.id.id_edit_companyName, "", "Le champ " + home.getString(R.string.companyName) + " est vide");
		((EditText) form.findViewById(R.id.id_edit_companyName)).setText("Martin SA");
		click(form.findViewById(R.id.Radio_association));
		((EditText) form.findViewById(R.id.id_edit_rcsNumber)).setText("");
		assertError(form, R.id.id_edit_nafCode, "", "Le champ " + home.getString(R.string.nafCode) + " est vide");
		// None of the failed submits saved a row, so the synchro query returns null instead of a
		// list.
		assertNull(localCustomers());
	}

	@Test
	public void detailCustomerSavesChangesAndSendingMovesItsContractsToTheServerId() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		Customer local = saveLocal("Marc", "Martin");
		saveContract(local.CustomerID);
		tap(tabletList(home), 0);
		View detail = content(home).getView();
		((EditText) detail.findViewById(R.id.id_edit_city)).setText("Lyon");
		// The edit is saved locally, under the same temporary id.
		click(detail.findViewById(R.id.id_btn_actionModify));
		assertEquals("Modification effectuée", ShadowToast.getTextOfLatestToast());
		assertEquals("Lyon", stored(local.CustomerTempID).City);
		loadedList(home);

		network(false);
		tap(tabletList(home), 0);
		View offline = content(home).getView();
		click(offline.findViewById(R.id.id_btn_actionSynchro));
		// Offline, the synchro button only shows a message dialog and sends nothing.
		assertEquals("Vous devez être en ligne pour synchroniser votre client.", text(dialog(), R.id.id_txt_AddContact));

		network(true);
		click(offline.findViewById(R.id.id_btn_actionSynchro));
		click(dialog().findViewById(R.id.id_btn_yes));
		waitUntil(() -> content(home) instanceof GetCustomerList);
		loadedList(home);
		Customer sent = stored(local.CustomerTempID);
		assertEquals(2, sent.SynchroID);
		assertEquals("9001", sent.CustomerID);
		assertEquals("Lyon", sent.City);
		// Sending rewrites the customer's local contracts from the temporary id to the server's
		// id.
		assertEquals(Arrays.asList("9001"), contractCustomers());
	}

	@Test
	public void longPressDeletesLocalCustomerWithItsContractsAndFolder() throws Exception {
		Accueil home = tabletHome();
		noContacts(home);
		Customer local = saveLocal("Marc", "Martin");
		saveContract(local.CustomerID);
		saveContract("1001");
		// A timestamped subfolder under the customer's folder, which is named from the id and the
		// full name. The customer folder itself must disappear, not only this subfolder.
		File folder = new File("/mnt/sdcard/Akeo/Clients/(" + local.CustomerID + ") Marc Martin/20240101120000");
		folder.mkdirs();
		new File(folder, "contrat.pdf").createNewFile();
		ListView list = tabletList(home);
		// The long press is called directly. It must return true, which marks the event as
		// consumed so no item click follows it.
		assertTrue("consumed: no tap follows", list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, list.getAdapter().getItemId(0)));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Détruire ce client?", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

		assertFalse(folder.getParentFile().exists());
		assertNull(stored(local.CustomerTempID));
		// Only the contracts of the deleted customer go; the contract of the other customer stays.
		assertEquals(Arrays.asList("1001"), contractCustomers());
		// The list reloads without the local row, leaving only the five server rows.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals(SERVER_ROWS, names(list));
	}

	@Test
	public void phoneListTapDialogOffersItsEntriesAndSavesOrOpensTheContact() throws Exception {
		Accueil_smart home = phoneHome();
		noContacts(home);
		Fragment panel = home.getSupportFragmentManager().findFragmentById(R.id.id_panel);
		click(panel.getView().findViewById(R.id.id_menu_customer));
		click(panel.getView().findViewById(R.id.id_txt_get_customer));
		ListView list = phoneList(home);
		assertEquals(SERVER_ROWS, names(list));

		tap(list, 1);
		Dialog actions = dialog();
		// The second row has no phone number, and no contact matches it, so the add, info and call
		// entries are all hidden.
		for (int entry : new int[] { R.id.id_lin_addContact, R.id.id_lin_infoContact, R.id.id_lin_call })
			assertEquals(View.GONE, actions.findViewById(entry).getVisibility());
		tap(list, 0);
		actions = dialog();
		assertEquals(View.GONE, actions.findViewById(R.id.id_lin_infoContact).getVisibility());
		click(actions.findViewById(R.id.id_lin_call));
		assertEquals("tel:0612345678", nextIntent(home).getDataString());
		tap(list, 0);
		click(dialog().findViewById(R.id.id_lin_goto));
		assertEquals("http://maps.google.com/maps?daddr=12+rue+de+Rivoli++75001+Paris", nextIntent(home).getDataString());

		tap(list, 0);
		click(dialog().findViewById(R.id.id_lin_addContact));
		click(dialog().findViewById(R.id.id_btn_yes));
		assertSavedInContacts(home, "Jean Dupont", "0612345678", "jean.dupont@example.com");
		assertEquals("Importation du contact réussie.", text(dialog(), R.id.id_txt_AddContact));
		knownContact("0612345678", "42");
		// OK reloads the list, so phoneList is fetched again and the new rows reflect the contact
		// now found.
		click(dialog().findViewById(R.id.id_btn_ok));
		ListView reloaded = phoneList(home);
		tap(reloaded, 0);
		assertEquals(View.GONE, dialog().findViewById(R.id.id_lin_addContact).getVisibility());
		click(dialog().findViewById(R.id.id_lin_infoContact));
		assertEquals("content://com.android.contacts/contacts/42", nextIntent(home).getDataString());

		tap(reloaded, 0);
		assertTrue(opensOnTop(home, dialog().findViewById(R.id.id_lin_onCard)) instanceof CustomerMap);
	}

	// ---- the device: contacts and network ----

	/** The phone's contacts: an empty answer to every lookup. */
	private static void noContacts(Activity home) {
		// One cursor with no rows answers every URI that has no cursor of its own.
		shadowOf(home.getContentResolver()).setCursor(new RoboCursor());
	}

	/** A contact with this number: what the two lookups of the app (photo, contact id) answer. */
	private static void knownContact(String number, String id) {
		// The photo cursor has a single row whose photo id is 0.
		RoboCursor photo = new RoboCursor();
		photo.setColumnNames(Arrays.asList(ContactsContract.Data.PHOTO_ID));
		photo.setResults(new Object[][] { { 0 } });
		RoboCursor lookup = new RoboCursor();
		lookup.setColumnNames(Arrays.asList(PhoneLookup.DISPLAY_NAME, PhoneLookup._ID));
		lookup.setResults(new Object[][] { { "Jean Dupont", id } });
		// Each cursor is bound to the filter URI built from the encoded number, so only lookups
		// for this number get these answers. The empty default set by noContacts still answers
		// every other URI.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number)), photo);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), lookup);
	}

	/** The batch sent to the contacts provider: a raw contact, then its name, address, phone and e-mail. */
	private static void assertSavedInContacts(Activity home, String name, String number, String mail) {
		List<ContentProviderOperation> ops = shadowOf(home.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(5, ops.size());
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
		// Stands in for the result of the first operation. With it, the later operations' back
		// references resolve to raw contact id 7.
		ContentProviderResult[] rawContact = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7")) };
		List<String> values = new ArrayList<String>();
		for (ContentProviderOperation op : ops.subList(1, 5)) {
			// Index 1 is the number of earlier results that can be referenced, so only the raw
			// contact result is used.
			ContentValues v = op.resolveValueBackReferences(rawContact, 1);
			assertEquals(Long.valueOf(7), v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
			values.add(v.getAsString(ContactsContract.Data.DATA1));
		}
		// The four data rows are the name, address, phone and e-mail, in that order. The address
		// at index 1 is not compared.
		assertEquals(name, values.get(0));
		assertEquals(number, values.get(2));
		assertEquals(mail, values.get(3));
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets a Wi-Fi network that is available but connected or disconnected depending on up,
		// for the app's connectivity check to read.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	// ---- the screens ----

	/** Customer menu, then the customer list (the menu opens on the first call only). */
	private static ListView tabletList(Accueil home) {
		// Clicking the title is skipped while the submenu shows, so the helper can be called again
		// after it is open.
		if (home.findViewById(R.id.id_submenu_customer).getVisibility() != View.VISIBLE)
			click(home.findViewById(R.id.id_txt_title_customer));
		click(home.findViewById(R.id.id_txt_get_client));
		return loadedList(home);
	}

	/** The customer list on screen, once loaded. */
	private static ListView loadedList(Accueil home) {
		ListView list = (ListView) content(home).getView().findViewById(R.id.id_list_customer);
		// The adapter is set only once the asynchronous load ends, so null means the list is not
		// ready yet.
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static ListView phoneList(Accueil_smart home) {
		Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.id_content);
		// On the phone, the content fragment must be lorneVan.GetCustomerList, not the tablet's
		// GetCustomerList of this package.
		assertTrue(list instanceof lorneVan.GetCustomerList);
		ListView view = (ListView) list.getView().findViewById(R.id.id_list);
		waitUntil(() -> view.getAdapter() != null);
		return view;
	}

	/** The add form, filled with a valid particular customer. */
	private static View addForm(Accueil home) {
		if (home.findViewById(R.id.id_submenu_customer).getVisibility() != View.VISIBLE)
			click(home.findViewById(R.id.id_txt_title_customer));
		click(home.findViewById(R.id.id_txt_add_client));
		View form = content(home).getView();
		// The view ids are kept as strings alongside their values and parsed back in the loop.
		String[][] fields = { { "" + R.id.id_edit_lastName, "Martin" }, { "" + R.id.id_edit_firstName, "Anne" },
				{ "" + R.id.id_edit_birthDay, "14/07/1985" }, { "" + R.id.id_edit_number, "8" },
				{ "" + R.id.id_edit_nameWay, "de la Paix" }, { "" + R.id.id_edit_zipcode, "75002" },
				{ "" + R.id.id_edit_city, "Paris" }, { "" + R.id.id_edit_mail, "anne.martin@example.com" },
				{ "" + R.id.id_edit_phoneNumber, "0622334455" } };
		for (String[] f : fields)
			((EditText) form.findViewById(Integer.parseInt(f[0]))).setText(f[1]);
		return form;
	}

	/** Sets one field, sends the form, expects the error dialog, then puts the field back. */
	private static void assertError(View form, int field, String value, String message) {
		EditText edit = (EditText) form.findViewById(field);
		// The field's previous value is put back afterwards, so each check starts from a form
		// where only one field is wrong.
		String before = edit.getText().toString();
		edit.setText(value);
		click(form.findViewById(R.id.id_btn_actionCustomer));
		Dialog error = dialog();
		assertEquals("Erreur", text(error, R.id.id_txt_header));
		assertEquals(message, text(error, R.id.id_txt_AddContact));
		click(error.findViewById(R.id.id_btn_ok));
		edit.setText(before);
	}

	/** Clicks the entry and returns the fragment it puts on top, caught as it is attached. */
	private static Fragment opensOnTop(FragmentActivity home, View entry) {
		// A one-slot array lets the anonymous callback hand the fragment back.
		final Fragment[] attached = new Fragment[1];
		// false registers for this manager's fragments only, not for nested ones.
		home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
				attached[0] = f;
			}
		}, false);
		entry.performClick();
		try {
			// Runs the posted fragment transaction so the fragment gets attached. A failure while
			// the map builds is caught, because the attach has already been recorded by then.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} catch (RuntimeException mapNotBuilt) {
			// The map itself (its view, geocoding) is the maps issue's; only the switch is checked here.
		}
		return attached[0];
	}

	private static Dialog dialog() {
		// Returns the newest dialog shown. Earlier dialogs can still be open, so each step fetches
		// it again after the click that opens it.
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static Intent nextIntent(Activity home) {
		return shadowOf(home).getNextStartedActivity();
	}

	/** The row as the list draws it. */
	private static View row(ListView list, int position) {
		// A null convertView builds a fresh row, so the row reflects the contact cursors set up at
		// that moment.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		// Idling the main looper runs work posted by the click, such as showing the dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Customer customer(ListView list, int position) {
		return (Customer) list.getAdapter().getItem(position);
	}

	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(customer(list, i).CustomerName);
		// Gives the names in adapter order, which is what the tests compare against SERVER_ROWS.
		return String.join(", ", names);
	}

	// ---- the local database ----

	/** A customer added on this device and not sent (SynchroID 1), as AddCustomer stores it. */
	private static Customer saveLocal(String first, String last) {
		Customer c = new Customer();
		// The id and the temporary id are the same, built from the last name, so two local
		// customers with the same last name would share them.
		c.CustomerID = c.CustomerTempID = "android-" + last;
		c.CustomerTypeID = c.CivilityID = c.Country = "1";
		c.FirstName = first;
		c.LastName = last;
		c.CustomerName = first + " " + last;
		c.BirthDay = "02/03/1980";
		c.NumberAdress = "4";
		c.TypeWay = "Rue";
		c.NameWay = "des Lilas";
		c.AddressCity = "4 Rue des Lilas ";
		c.Zipcode = "75011";
		c.City = "Paris";
		c.Email = "marc.martin@example.com";
		c.PhoneNumber = "0611223344";
		c.AdviserID = "conseiller1";
		// SynchroID 1 marks the customer as added locally and not yet sent.
		c.SynchroID = 1;
		CustomerBddMgr db = new CustomerBddMgr(RuntimeEnvironment.getApplication());
		db.Open();
		// Keeps the row id returned by the insert as an int.
		c.BddID = (int) db.InsertCustomer(c);
		db.Close();
		return c;
	}

	private static Customer stored(String tempId) {
		CustomerBddMgr db = new CustomerBddMgr(RuntimeEnvironment.getApplication());
		db.Open();
		Customer c = db.GetCustomerByIDTemp(tempId);
		db.Close();
		return c;
	}

	private static ArrayList<Customer> localCustomers() {
		CustomerBddMgr db = new CustomerBddMgr(RuntimeEnvironment.getApplication());
		db.Open();
		// Reads back the adviser's customers, with the same adviser id that saveLocal writes. It
		// can return null when there are none, as the form test shows.
		ArrayList<Customer> local = db.GetCustomerListForSynchro("conseiller1");
		db.Close();
		return local;
	}

	private static void saveContract(String customerId) {
		Contract c = new Contract();
		c.CustomerID = customerId;
		c.AdviserID = "conseiller1";
		// A local contract, tied to the customer only by its CustomerID. The tests use that id to
		// check whether contracts were moved or deleted.
		c.SynchroID = 1;
		ContractBddMgr db = new ContractBddMgr(RuntimeEnvironment.getApplication());
		db.Open();
		db.InsertContract(c);
		db.Close();
	}

	private static List<String> contractCustomers() {
		ContractBddMgr db = new ContractBddMgr(RuntimeEnvironment.getApplication());
		db.Open();
		List<String> ids = new ArrayList<String>();
		// Lists the customer id of each of the adviser's contracts, in the order the database
		// returns them.
		for (Contract c : db.GetContractList("conseiller1"))
			ids.add(c.CustomerID);
		db.Close();
		return ids;
	}
}
