/*
 * Robolectric tests of the contract wizard, the contract lists and the contract detail, mostly on
 * the tablet home. Each test first calls tabletHomeWithRefresh, which signs in, accepts the data
 * refresh and stores the activity in the home field. menu, step, openDetail, saveLocalContract and
 * step5 all read that field, so the call must come before them. Wizard steps are fragments found
 * by tag (step1 to step5, then step4-1) and moved on with id_btn_actionNext, and the choices are
 * read back from AkeoLib.contract and AkeoLib.customer. Saved contracts are checked through their
 * PDF folder, the local contract table and the reader intent that is started.
 */
package contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import application.AkeoLib;
import bdd.ContractBddMgr;
import bdd.CustomerBddMgr;
import dal.Customer;
import testsupport.AppTest;

public class ContractTest extends AppTest {

	/**
	 * Set only by tabletHomeWithRefresh and null before it runs; every helper that opens a screen
	 * goes through it.
	 */
	private Accueil home;

	/** The device's external storage is /mnt/sdcard, where the app keeps the customers' PDFs. */
	@Test
	public void tabletWizardSavesSendsAndWritesThePdfs() throws Exception {
		tabletHomeWithRefresh();
		menu(R.id.id_txt_title_contract, R.id.id_txt_add_contract);

		Fragment step1 = step("step1");
		waitUntil(() -> visible(step1, R.id.id_lin_content));
		// Next with no plan chosen stays on step 1 and raises a toast.
		click(view(step1, R.id.id_btn_actionNext));
		assertEquals("Vous devez choisir un forfait", ShadowToast.getTextOfLatestToast());
		// thebutton1 of the first offer block chooses that plan, which sets ContractType to "1".
		click(child(view(step1, R.id.id_lin_detail_offer), 0).findViewById(R.id.thebutton1));
		assertEquals("1", AkeoLib.contract.ContractType);
		click(view(step1, R.id.id_btn_actionNext));

		Fragment step2 = step("step2");
		waitUntil(() -> visible(step2, R.id.id_lin_content));
		// an option picked in another group goes with that group
		click(group(step2, "SANS MOBILE").findViewById(R.id.id_btn_tf));
		click(view(step2, R.id.id_btn_opt3));
		View withPhone = group(step2, "AVEC MOBILE");
		click(withPhone.findViewById(R.id.id_btn_tf));
		click(withPhone.findViewById(R.id.id_btn_sub12));
		click(view(step2, R.id.id_btn_opt1));
		click(view(step2, R.id.id_btn_actionNext));
		// The option list keeps only opt1, chosen in the AVEC MOBILE group; the opt3 chosen
		// earlier under SANS MOBILE leaves with that group. Each entry starts with "|".
		assertEquals("105", AkeoLib.contract.CommercialOfferModelID);
		assertEquals("12", AkeoLib.contract.NbMonth);
		assertEquals("|702", AkeoLib.contract.InvoiceItemModelIDOptionList);

		Fragment step3 = step("step3");
		waitUntil(() -> visible(step3, R.id.id_lin_content));
		click(view(step3, R.id.id_img_MobileList));
		ListView list = (ListView) view(step3, R.id.id_list_mobilePhone);
		assertEquals(4, list.getAdapter().getCount());
		// Position 2 of the phone list opens a preview dialog, and No closes it without choosing
		// the phone.
		list.performItemClick(null, 2, 2);
		assertEquals("One Touch", text(ShadowDialog.getLatestDialog(), R.id.id_txt_model));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_no));
		click(view(step3, R.id.id_img_MobilePager));
		((ViewPager) view(step3, R.id.viewPager)).setCurrentItem(1);
		click(view(step3, R.id.id_btn_actionNext));
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals("Nokia 3310", text(choice, R.id.id_txt_model));
		assertEquals("29\u20AC", text(choice, R.id.id_txt_awt));
		click(choice.findViewById(R.id.id_btn_yes));

		Fragment step4 = step("step4");
		// Step 4 is given customer 1001, a mobile number, a RIO and a portability date ten days
		// ahead.
		fillStep4(step4, "1001");
		type(step4, R.id.id_edit_phoneNumber, "0612345678");
		type(step4, R.id.id_edit_rio, "01P123456FOT");
		type(step4, R.id.id_edit_portabilityDate, inDays(10));
		click(view(step4, R.id.id_btn_actionNext));

		Fragment step5 = step("step5");
		assertEquals("Nokia 3310", ((TextView) view(step5, R.id.id_txt_model)).getText().toString());
		click(view(step5, R.id.id_btn_actionNext));
		// Yes sends the contract; the server then sets SynchroID to 2 and gives a ContractID.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_yes));
		File folder = new File("/mnt/sdcard/Akeo/Clients/(1001) Jean Dupont/" + AkeoLib.contract.CreationDatePDF);
		// The reader intent is started only after the PDFs are written, so peeking for it is the
		// wait for the folder to be complete.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(2, AkeoLib.contract.SynchroID);
		assertEquals("9001", AkeoLib.contract.ContractID);
		String d = AkeoLib.contract.CreationDatePDF;
		// The names are sorted because File.list returns them in no set order.
		assertEquals(Arrays.asList("AKEO_" + d + ".pdf", "Autorisation_" + d + ".pdf", "Client_" + d + ".pdf", "Conseiller_" + d + ".pdf"),
				sorted(folder.list()));
		String client = filledText(new File(folder, "Client_" + d + ".pdf"));
		// filledText holds the flattened field values as PDF string literals, which is why each
		// value is searched with its parentheses.
		assertTrue(client.contains("(Client)") && client.contains("(Dupont)") && client.contains("(Nokia 3310)") && client.contains("(9001)"));
		String mandate = filledText(new File(folder, "Autorisation_" + d + ".pdf"));
		assertTrue(mandate.contains("(Jean Dupont)") && mandate.contains("(FR76)") && mandate.contains("(AGRIFRPP882)"));
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals("com.adobe.reader", reader.getComponent().getPackageName());
		// The reader is pointed at the client's copy inside the new folder.
		assertEquals(new File(folder, "Client_" + d + ".pdf").getPath(), reader.getData().getPath());

		// a second run starts from a new contract: step 2 asks for an offer again and keeps no option of the first
		menu(R.id.id_txt_title_contract, R.id.id_txt_add_contract);
		chooseOfferWithoutPhone();
		// A new contract starts with an empty option list, so nothing carries over from the first
		// run.
		assertEquals("", AkeoLib.contract.InvoiceItemModelIDOptionList);
	}

	@Test
	public void offerWithoutPhoneSkipsStep3ThenStep4ChecksEachFieldAndSellsABarePricePhone() throws Exception {
		tabletHomeWithRefresh();
		menu(R.id.id_txt_title_contract, R.id.id_txt_add_contract);
		chooseOfferWithoutPhone();
		Fragment step4 = step("step4");
		// An offer without a phone skips step 3 and sets MobilePhoneID to "1".
		assertEquals("1", AkeoLib.contract.MobilePhoneID);

		// Each error is triggered in the order the step checks them, and each is cleared before
		// the next check is reached.
		assertError(step4, "Vous devez sélectionner un client.");
		fillStep4(step4, "1005");
		assertError(step4, "L'offre AKEO Mobile n'est disponible que pour les Clients résidant en France Métropolitaine.");
		fillStep4(step4, "1001");
		type(step4, R.id.id_edit_iban_7, "188");
		// Changing only the last IBAN group from 189 to 188 is enough for the check to fail.
		assertError(step4, "L'IBAN est Invalide");
		type(step4, R.id.id_edit_iban_7, "189");
		type(step4, R.id.id_edit_bic, "AGRIFRPP8");
		// Nine characters are refused as a BIC.
		assertError(step4, "Le champ \"BIC\" est invalide");
		type(step4, R.id.id_edit_bic, "AGRIFRPP "); // 8 characters and a space typed after them
		type(step4, R.id.id_edit_phoneNumber, "0612345678");
		type(step4, R.id.id_edit_rio, "01P123456FOU");
		type(step4, R.id.id_edit_portabilityDate, inDays(10));
		// This RIO differs from the valid one used below by its last character only, and the pair
		// of number and RIO is rejected.
		assertError(step4, "Le RIO et/ou le numéro de mobile sont incorrects. Merci de vérifier votre saisie.");
		type(step4, R.id.id_edit_rio, "01P123456FOT");
		type(step4, R.id.id_edit_portabilityDate, inDays(1));
		click(view(step4, R.id.id_btn_actionNext));
		// A date one day ahead is too soon, and the dialog text states the minimum delay.
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.id_txt_AddContact).startsWith("La date de portabilité doit être au moins"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok));
		type(step4, R.id.id_edit_portabilityDate, inDays(10));

		// In this flow the step's back button is labelled for buying a bare-price phone, and it
		// opens step4-1.
		Button barePrice = (Button) view(step4, R.id.id_btn_actionBefore);
		assertEquals("Acheter un mobile au prix nu", barePrice.getText().toString());
		click(barePrice);
		Fragment step41 = step("step4-1");
		waitUntil(() -> visible(step41, R.id.id_lin_content));
		click(view(step41, R.id.id_img_MobileList));
		((ListView) view(step41, R.id.id_list_mobilePhone)).performItemClick(null, 1, 1);
		// Position 1 of the list costs 1€ here; Yes goes to step 5 and sets MobilePhoneID to "3".
		assertEquals("1\u20AC", text(ShadowDialog.getLatestDialog(), R.id.id_txt_awt));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_yes));
		waitUntil(() -> "Nokia 3310".equals(((TextView) view(step("step5"), R.id.id_txt_model)).getText().toString()));
		assertEquals("3", AkeoLib.contract.MobilePhoneID);
	}

	@Test
	public void contractListsShowTheServersAndTheLocalContractsWithThumbnails() throws Exception {
		tabletHomeWithRefresh();
		saveLocalContract("1001");
		menu(R.id.id_txt_title_contract, R.id.id_txt_get_contract);
		ListView list = contractList(home, R.id.id_list_contract);
		assertEquals(5, list.getAdapter().getCount());
		// The local contract comes first, identified by its own ContractID, followed by the
		// server's 5001 to 5004.
		assertEquals(Arrays.asList("(" + AkeoLib.contract.ContractID + ")", "(5001)", "(5002)", "(5003)", "(5004)"), column(list, R.id.id_txt_customerID));
		// Five statuses: the local row's pending text spans three lines, while the server's
		// pending contract keeps it on one line.
		assertEquals(Arrays.asList("En attente\nde\nSynchronisation", "Livre", "En cours", "Annulé", "En attente de synchronisation"), column(list, R.id.id_txt_status));
		assertThumbnails(list);

		Accueil_smart phone = phoneHome();
		Fragment panel = phone.getSupportFragmentManager().findFragmentById(R.id.id_panel);
		click(panel.getView().findViewById(R.id.id_menu_customer));
		click(panel.getView().findViewById(R.id.id_txt_get_contract));
		// On the phone the list is R.id.id_list, reached through the panel's customer section.
		ListView phoneList = contractList(phone, R.id.id_list);
		assertEquals(column(list, R.id.id_txt_customerID), column(phoneList, R.id.id_txt_customerID));
		assertThumbnails(phoneList);
	}

	@Test
	public void detailContractSendsALocalContractOnlyOnline() throws Exception {
		tabletHomeWithRefresh();
		File folder = saveLocalContract("1001");
		Fragment detail = openDetail();

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Removing the active network makes the app see the device as offline; the real
		// NetworkInfo is put back after the dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(view(detail, R.id.id_btn_actionNext));
		assertEquals("Vous devez être en ligne pour synchroniser votre contrat.", text(ShadowDialog.getLatestDialog(), R.id.id_txt_AddContact));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok));
		shadowOf(cm).setActiveNetworkInfo(network);

		// Deleting the folder shows that a successful send writes the four PDFs again.
		deleteTree(folder);
		click(view(detail, R.id.id_btn_actionNext));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_yes));
		waitUntil(() -> folder.list() != null && folder.list().length == 4 && shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("9001", AkeoLib.contract.ContractID);
		assertEquals("1", AkeoLib.contract.ContractType);
		ContractBddMgr contracts = new ContractBddMgr(home);
		contracts.Open();
		// The sent contract is stored under the server's ContractID with SynchroID 2.
		assertEquals(2, contracts.GetContractListByID("9001").SynchroID);
		contracts.Close();
	}

	@Test
	public void contractOfAnUnsentCustomerIsNeitherSentNorSendable() throws Exception {
		tabletHomeWithRefresh();
		// A customer saved on the device and not sent yet (as AddCustomer leaves it).
		Customer local = new Customer();
		local.CustomerID = local.CustomerTempID = "tmp-1";
		local.CustomerName = "Anne Martin";
		local.LastName = "Martin";
		local.FirstName = "Anne";
		local.CivilityID = "2";
		local.CustomerTypeID = local.Country = "1";
		local.AddressCity = "4 rue des Lilas ";
		local.Zipcode = "44000";
		local.City = "Nantes";
		local.PhoneNumber = "0687654321";
		local.Email = "anne.martin";
		local.BirthDay = "01/02/1980";
		local.AdviserID = "conseiller1";
		// SynchroID 1 marks the customer as not yet sent to the server.
		local.SynchroID = 1;
		CustomerBddMgr customers = new CustomerBddMgr(home);
		customers.Open();
		customers.InsertCustomer(local);
		customers.Close();

		File folder = saveLocalContract("tmp-1");
		// The contract is still saved locally with its four PDFs and SynchroID 1; only sending is
		// refused.
		assertEquals(4, folder.list().length);
		assertEquals(1, AkeoLib.contract.SynchroID);
		Fragment detail = openDetail();
		click(view(detail, R.id.id_btn_actionNext));
		assertEquals("Le client n'est pas synchronisé avec nos serveurs, vous ne pouvez pas enregistrer ce contrat.",
				text(ShadowDialog.getLatestDialog(), R.id.id_txt_AddContact));
	}

	@Test
	public void aFailedSendClosesItsWaitingDialogAndAFailedOfferListFallsBackToTheStoredOnes() throws Exception {
		tabletHomeWithRefresh();
		saveLocalContract("1001");
		Fragment detail = openDetail();
		// The server is stopped only now, so the detail screen loads and the send is what fails.
		server.stop();
		click(view(detail, R.id.id_btn_actionNext));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_yes));
		Dialog waiting = ShadowDialog.getLatestDialog();
		waitUntil(() -> !waiting.isShowing());

		menu(R.id.id_txt_title_contract, R.id.id_txt_add_contract);
		Fragment step1 = step("step1");
		waitUntil(() -> visible(step1, R.id.id_lin_content));
		// The offer list fails too, so the toast reports it, yet step 1 shows its content from the
		// offers already stored.
		assertEquals(home.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedUploadClosesItsWaitingDialog() throws Exception {
		tabletHomeWithRefresh();
		Fragment step5 = step5("1001");
		server.stop();
		click(view(step5, R.id.id_btn_actionNext));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_yes));
		Dialog waiting = ShadowDialog.getLatestDialog();
		waitUntil(() -> !waiting.isShowing());
	}

	@Test
	public void aFailedPhoneListFallsBackToTheStoredPhones() throws Exception {
		tabletHomeWithRefresh();
		menu(R.id.id_txt_title_contract, R.id.id_txt_add_contract);
		chooseOfferWithoutPhone();
		fillStep4(step("step4"), "1001");
		server.stop();
		click(view(step("step4"), R.id.id_btn_actionBefore));
		Fragment step41 = step("step4-1");
		// The progress bar hides once the failed request is over, and the content comes from the
		// stored phones.
		waitUntil(() -> !visible(step41, R.id.id_progress_loading));
		assertTrue(visible(step41, R.id.id_lin_content));
	}

	@Test
	public void pdfsThatCannotBeWrittenAreNotToldAsCreated() throws Exception {
		tabletHomeWithRefresh();
		Fragment step5 = step5("1001");
		// With external storage unmounted, the PDF dialog has to report errorMessage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(view(step5, R.id.id_btn_actionNext));
		// No saves the contract without sending it, which leads straight to PDF creation.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_no));
		Dialog pdf = ShadowDialog.getLatestDialog();
		waitUntil(() -> pdf.findViewById(R.id.id_rel_bottom).getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.errorMessage), text(pdf, R.id.id_txt_AddContact));
	}

	@Test
	public void longPressDeletesALocalContractAndItsPdfFolder() throws Exception {
		tabletHomeWithRefresh();
		File folder = saveLocalContract("1001");
		assertTrue(folder.isDirectory());
		ListView list = contractList(home, R.id.id_list_contract);
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN, a one-second advance of the main looper past the long-press timeout, then
		// ACTION_UP at the same point makes a long press on the first row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press only raises a confirm dialog; the content is still the list.
		assertTrue(content(home) instanceof GetContractList);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// After confirming, the list reloads with four rows, the local folder is gone and the
		// server's 5001 is first.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
		assertFalse(folder.exists());
		assertEquals("(5001)", column(list, R.id.id_txt_customerID).get(0));
	}

	// ---------------------------------------------------------------------------------------

	/** The tablet home on a day whose data refresh is still to do: Yes fills the local tables. */
	private void tabletHomeWithRefresh() throws Exception {
		signIn("conseiller1", "secret1");
		// checkData 1 makes Accueil offer the data refresh as soon as it is set up.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("checkData", 1).commit();
		home = Robolectric.buildActivity(Accueil.class).setup().get();
		Dialog refresh = ShadowDialog.getLatestDialog();
		click(refresh.findViewById(R.id.id_btn_yes));
		// The bottom bar with OK appears only once the refresh has finished.
		waitUntil(() -> refresh.findViewById(R.id.id_rel_bottom).getVisibility() == View.VISIBLE);
		click(refresh.findViewById(R.id.id_btn_ok));
	}

	private void menu(int title, int item) {
		click(home.findViewById(title));
		click(home.findViewById(item));
	}

	/**
	 * Runs the wizard with the first plan's offer without phone for that customer and saves the
	 * contract without sending it; returns its PDF folder. The PDF dialog's OK opens the contract
	 * list.
	 */
	private File saveLocalContract(String customerId) {
		click(view(step5(customerId), R.id.id_btn_actionNext));
		// The send question comes only when the customer's SynchroID is 0, and No keeps the
		// contract local; the unsent customer with SynchroID 1 skips the question.
		if (AkeoLib.customer.SynchroID == 0)
			click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_no));
		Dialog pdf = ShadowDialog.getLatestDialog();
		waitUntil(() -> pdf.findViewById(R.id.id_rel_bottom).getVisibility() == View.VISIBLE);
		// Reading the reader intent also removes it, so later peeks only see newer intents.
		assertEquals("com.adobe.reader", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		click(pdf.findViewById(R.id.id_btn_ok));
		// OK opens the contract list, and waiting for it leaves home on a steady screen.
		contractList(home, R.id.id_list_contract);
		// The path repeats the one the app uses: customer id in parentheses, the customer's name,
		// then the PDF creation date.
		return new File("/mnt/sdcard/Akeo/Clients/(" + customerId + ") " + AkeoLib.customer.CustomerName + "/" + AkeoLib.contract.CreationDatePDF);
	}

	/** The wizard up to step 5 with the first plan's offer without phone, for that customer. */
	private Fragment step5(String customerId) {
		menu(R.id.id_txt_title_contract, R.id.id_txt_add_contract);
		chooseOfferWithoutPhone();
		Fragment step4 = step("step4");
		fillStep4(step4, customerId);
		click(view(step4, R.id.id_btn_actionNext));
		return step("step5");
	}

	/** Taps the first row of the contract list, the local contract. */
	private Fragment openDetail() {
		// Row 0 is the local contract, since the list puts local contracts before the server's.
		contractList(home, R.id.id_list_contract).performItemClick(null, 0, 0);
		waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof DetailContract);
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment1);
	}

	private void chooseOfferWithoutPhone() {
		Fragment step1 = step("step1");
		waitUntil(() -> visible(step1, R.id.id_lin_content));
		click(child(view(step1, R.id.id_lin_detail_offer), 0).findViewById(R.id.thebutton1));
		click(view(step1, R.id.id_btn_actionNext));
		Fragment step2 = step("step2");
		waitUntil(() -> visible(step2, R.id.id_lin_content));
		click(view(step2, R.id.id_btn_actionNext));
		assertEquals("Vous devez choisir une offre", ShadowToast.getTextOfLatestToast());
		click(group(step2, "SANS MOBILE").findViewById(R.id.id_btn_tf));
		click(view(step2, R.id.id_btn_actionNext));
	}

	private static void assertError(Fragment step4, String message) {
		click(view(step4, R.id.id_btn_actionNext));
		assertEquals(message, text(ShadowDialog.getLatestDialog(), R.id.id_txt_AddContact));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_ok));
	}

	/** The contract list of that screen once loaded, laid out. */
	private static ListView contractList(android.app.Activity host, int id) {
		waitUntil(() -> {
			ListView l = (ListView) host.findViewById(id);
			// The list counts as loaded once it exists, is visible and has an adapter.
			return l != null && l.getVisibility() == View.VISIBLE && l.getAdapter() != null;
		});
		return (ListView) host.findViewById(id);
	}

	private static java.util.List<String> column(ListView list, int id) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return out;
	}

	/** Rows 0 and 1 show their phones' thumbnails, downloaded from urlthumbnails. */
	private static void assertThumbnails(ListView list) {
		// getChildAt only reaches rows that are laid out; two such rows are enough here.
		ImageView[] images = { (ImageView) list.getChildAt(0).findViewById(R.id.id_img_mobile),
				(ImageView) list.getChildAt(1).findViewById(R.id.id_img_mobile) };
		// A bitmap created from a path was decoded from a downloaded file, which sets it apart
		// from a placeholder drawable.
		waitUntil(() -> images[0].getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) images[0].getDrawable()).getBitmap()).getCreatedFromPath() != null
				&& images[1].getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) images[1].getDrawable()).getBitmap()).getCreatedFromPath() != null);
	}

	/** The content of every stream of a PDF, where the flattened field values are drawn. */
	private static String filledText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		// PDF object numbers start at 1, and only stream objects carry drawn content.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			if (reader.getPdfObject(i) instanceof PRStream)
				text.append(new String(PdfReader.getStreamBytes((PRStream) reader.getPdfObject(i)), "ISO-8859-1"));
		}
		return text.toString();
	}

	/** Step 4 filled with the customer of that id and valid bank details. */
	private void fillStep4(Fragment step4, String customerId) {
		Spinner customers = (Spinner) view(step4, R.id.id_spinner_customerID);
		// Index 0 is skipped, and a row matches on its "(id)" suffix; with no match the selection
		// stays as it was, which is what produces the no-customer error.
		for (int i = 1; i < customers.getAdapter().getCount(); i++) {
			if (((TextView) customers.getAdapter().getView(i, null, customers)).getText().toString().endsWith("(" + customerId + ")"))
				customers.setSelection(i);
		}
		type(step4, R.id.id_edit_bankName, "Banque Centrale");
		type(step4, R.id.id_edit_bankAdress1, "1 place de la Bourse");
		type(step4, R.id.id_edit_bankZipCode, "75002");
		type(step4, R.id.id_edit_bankCity, "Paris");
		// The seven groups fill the seven IBAN fields in order; assertError tests change only the
		// last group.
		String[] iban = { "76", "3000", "6000", "0112", "3456", "7890", "189" };
		int[] ids = { R.id.id_edit_iban_1, R.id.id_edit_iban_2, R.id.id_edit_iban_3, R.id.id_edit_iban_4,
				R.id.id_edit_iban_5, R.id.id_edit_iban_6, R.id.id_edit_iban_7 };
		for (int i = 0; i < ids.length; i++)
			type(step4, ids[i], iban[i]);
		type(step4, R.id.id_edit_bic, "AGRIFRPP882");
	}

	private Fragment step(String tag) {
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The block of step 2 whose title is that group. */
	private static View group(Fragment step2, String title) {
		ViewGroup blocks = (ViewGroup) view(step2, R.id.id_lin_detail_offer);
		for (int i = 0; i < blocks.getChildCount(); i++) {
			TextView t = (TextView) blocks.getChildAt(i).findViewById(R.id.id_txt_offer);
			// Blocks without a title view are passed over.
			if (t != null && title.equals(t.getText().toString()))
				return blocks.getChildAt(i);
		}
		// A missing group fails the test with its title instead of a null further on.
		throw new AssertionError("no group " + title);
	}

	private static View view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	private static View child(View group, int i) {
		return ((ViewGroup) group).getChildAt(i);
	}

	private static boolean visible(Fragment f, int id) {
		return view(f, id).getVisibility() == View.VISIBLE;
	}

	private static void type(Fragment f, int id, String text) {
		((EditText) view(f, id)).setText(text);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries the extra days into the next month or year, so 10 days from the
		// 28th lands in the following month.
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	private static java.util.List<String> sorted(String[] names) {
		// The array is sorted in place, and the returned list is backed by it.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
