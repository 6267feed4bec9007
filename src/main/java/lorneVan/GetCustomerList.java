/*
 * Shows the current adviser's customers in a list and lets the user act on one of them. At view
 * creation the list is fetched from the web API when the network is up, or read from the local
 * customer database otherwise. The web request runs in a CommonTask that reports back through the
 * I_CommonTask callbacks at the end of the class, and a successful reply is parsed into Customer
 * objects and written to the local database. Tapping a row stores that customer in the shared
 * static AkeoLib.customer and opens an action dialog whose buttons all read from that field. The
 * actions are adding the customer to the device contacts, opening the matching contact, calling,
 * showing the customer on a map, and getting directions.
 */
package lorneVan;

import adapter.CustomerListAdapter_SM;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.CustomerBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome;
import com.dorretor.akeolib.Welcome_smart;

import dal.Customer;

import alreRen.Dialog_Common;

import java.util.ArrayList;
import java.util.List;

import cysaLia.I_CommonTask;
import cysaLia.I_Dialog_Common;

import myTask.CommonTask;

import navigation.CustomerMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tools.Tools;

/**
 * Fragment behind the customer list screen, acting as the CommonTask listener for its own web
 * request. Deprecation warnings are suppressed for this class, which uses
 * LayoutParams.FILL_PARENT, Resources.getColor(int) and the Apache HTTP name/value pair classes.
 */
@SuppressWarnings("deprecation")
public class GetCustomerList extends Fragment implements I_CommonTask {

	public int numerror;
	public String msgError;

	private ListView lst_customer;

	private String urlApi;
	private Context context;
	/**
	 * Backs the list adapter. The item click handler indexes into this list by row position, so it
	 * must be the same list, in the same order, that was handed to customerListAdapter.
	 */
	private ArrayList<Customer> customerList;
	private CustomerListAdapter_SM customerListAdapter;
	private ScrollView scroll;
	private LinearLayout lin_search;

	/**
	 * Spinner shown by doPreExecute and hidden again once data is bound or loading fails.
	 */
	private ProgressBar Loading;

	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must be read before GetAdviserCustomerListToWeb runs further down, because that method
		// passes it to CommonTask.
		urlApi = getString(R.string.urlApi);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();

		// The view is not attached to the container here because the fragment manager attaches the
		// returned view itself.
		View view = inflater.inflate(R.layout.common_list, container, false);

		getActivity().getActionBar().setTitle(
				getActivity().getString(R.string.customer).toUpperCase());
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);

		getActivity()
				.getActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(getActivity().getResources()
								.getColor(R.color.menutab_4)));

		// The shared common_list layout also holds a search bar, a submenu and a scroll view,
		// which this screen hides so that only the list and spinner remain.
		lin_search = (LinearLayout) view.findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);

		LinearLayout lin_submenu = (LinearLayout) view
				.findViewById(R.id.id_lin_submenu);
		lin_submenu.setVisibility(View.GONE);

		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);

		lst_customer = (ListView) view.findViewById(R.id.id_list);
		scroll = (ScrollView) view.findViewById(R.id.scrollView1);
		scroll.setVisibility(View.GONE);

		// Application context, used for toasts and for CustomerBddMgr in the loading methods.
		// Unlike the activity, it stays valid after the activity is gone.
		context = getActivity().getApplicationContext();

		lst_customer
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {
						// Every dialog handler below reads the customer from this shared static
						// field rather than from a local variable, so it has to be set before the
						// dialog is built.
						AkeoLib.customer = customerList.get(position);

						final Dialog dialog = new Dialog(getActivity(),
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_action_customer);

						dialog.setCancelable(true);
						Window window = dialog.getWindow();
						window.setLayout(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						window.setGravity(Gravity.CENTER);

						// The attributes object is changed in place. Assigning flags replaces
						// every flag on the window with FLAG_DIM_BEHIND, which dims the screen
						// behind the dialog by 0.7.
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.dimAmount = 0.7f;
						lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

						LinearLayout lin_addContact = (LinearLayout) dialog
								.findViewById(R.id.id_lin_addContact);
						LinearLayout lin_infoContact = (LinearLayout) dialog
								.findViewById(R.id.id_lin_infoContact);
						LinearLayout lin_call = (LinearLayout) dialog
								.findViewById(R.id.id_lin_call);
						LinearLayout lin_onCard = (LinearLayout) dialog
								.findViewById(R.id.id_lin_onCard);
						LinearLayout lin_goTo = (LinearLayout) dialog
								.findViewById(R.id.id_lin_goto);

						// isContact decides which contact actions appear. A value of 0 hides add,
						// info and call. A value of 1 shows add and hides info, and 2 does the
						// reverse. In both of those cases the call row keeps its layout
						// visibility. Any other value changes nothing.
						switch (AkeoLib.customer.isContact) {
						case 0:
							lin_addContact.setVisibility(View.GONE);
							lin_infoContact.setVisibility(View.GONE);
							lin_call.setVisibility(View.GONE);
							break;
						case 1:
							lin_addContact.setVisibility(View.VISIBLE);
							lin_infoContact.setVisibility(View.GONE);
							break;
						case 2:
							lin_addContact.setVisibility(View.GONE);
							lin_infoContact.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}

						lin_addContact
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										dialog.dismiss();

										// Confirmation dialog for adding the contact.
										// Dialog_Common reports the button the user pressed
										// through I_Dialog_Common, and only doBtnYes writes to the
										// contacts provider.
										Dialog_Common dialog_addContact = new Dialog_Common(
												getActivity(),
												"Ajout contact",
												"Enregistrer ce client dans vos contacts?",
												R.drawable.warning, R.color.red,
												false, true, true,
												new I_Dialog_Common() {

													@Override
													public void doBtnYes() {

														// New raw contact with the customer's name, address, phone and e-mail
														ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

														// The list is still empty here, so the index is 0.
														// Each later insert references it through
														// withValueBackReference, so applyBatch fills in the
														// id created by operation 0 as its RAW_CONTACT_ID.
														int rawContactInsertIndex = ops
																.size();

														// With a null account type and account name, the raw
														// contact is created as a local contact not tied to
														// any sync account.
														ops.add(ContentProviderOperation
																.newInsert(
																		RawContacts.CONTENT_URI)
																.withValue(
																		RawContacts.ACCOUNT_TYPE,
																		null)
																.withValue(
																		RawContacts.ACCOUNT_NAME,
																		null)
																.build());

														ops.add(ContentProviderOperation
																.newInsert(
																		Data.CONTENT_URI)
																.withValueBackReference(
																		Data.RAW_CONTACT_ID,
																		rawContactInsertIndex)
																.withValue(
																		Data.MIMETYPE,
																		StructuredName.CONTENT_ITEM_TYPE)
																.withValue(
																		StructuredName.DISPLAY_NAME,
																		AkeoLib.customer
																				.getCustomerName())
																.build());

														// The address parts are joined with single spaces.
														// For example "1 Main St", "Apt 2", "12345" and
														// "Springfield" give "1 Main St Apt 2 12345
														// Springfield".
														ops.add(ContentProviderOperation
																.newInsert(
																		Data.CONTENT_URI)
																.withValueBackReference(
																		Data.RAW_CONTACT_ID,
																		rawContactInsertIndex)
																.withValue(
																		Data.MIMETYPE,
																		StructuredPostal.CONTENT_ITEM_TYPE)
																.withValue(
																		StructuredPostal.FORMATTED_ADDRESS,
																		AkeoLib.customer
																				.getAddressCity()
																				+ " "
																				+ AkeoLib.customer.ComplementaryAdress
																				+ " "
																				+ AkeoLib.customer.Zipcode
																				+ " "
																				+ AkeoLib.customer.City)
																.build());

														// The customer's number is always stored as a mobile
														// number.
														ops.add(ContentProviderOperation
																.newInsert(
																		Data.CONTENT_URI)
																.withValueBackReference(
																		Data.RAW_CONTACT_ID,
																		rawContactInsertIndex)
																.withValue(
																		Data.MIMETYPE,
																		Phone.CONTENT_ITEM_TYPE)
																.withValue(
																		Phone.NUMBER,
																		AkeoLib.customer.PhoneNumber)
																.withValue(
																		Phone.TYPE,
																		Phone.TYPE_MOBILE)
																.build());

														ops.add(ContentProviderOperation
																.newInsert(
																		Data.CONTENT_URI)
																.withValueBackReference(
																		Data.RAW_CONTACT_ID,
																		rawContactInsertIndex)
																.withValue(
																		Data.MIMETYPE,
																		Email.CONTENT_ITEM_TYPE)
																.withValue(
																		Email.ADDRESS,
																		AkeoLib.customer.Email)
																.withValue(
																		Email.MIMETYPE,
																		"vnd.android.cursor.item/email_v2")
																.withValue(
																		Email.TYPE,
																		"2")
																.build());

														// All five inserts go through one applyBatch call.
														// If it throws RemoteException or
														// OperationApplicationException, the catch blocks
														// are empty, so no success dialog and no message
														// appear.
														try {
															getActivity()
																	.getContentResolver()
																	.applyBatch(
																			ContactsContract.AUTHORITY,
																			ops);

															dialog.dismiss();

															Dialog_Common dialog_information = new Dialog_Common(
																	getActivity(),
																	"IMPORTATION",
																	"Importation du contact réussie.",
																	R.drawable.warning,
																	R.color.menutab_4,
																	true,
																	false,
																	false,
																	new I_Dialog_Common() {

																		@Override
																		public void doBtnOk() {

																			dialog.dismiss();

																			// After a successful import, a fresh GetCustomerList
																			// replaces this one so the list is loaded again.
																			// This only happens when the host activity is
																			// Accueil_smart.
																			final Fragment myFragment = new GetCustomerList();

																			if (getActivity() instanceof Accueil_smart) {
																				Accueil_smart fca = (Accueil_smart) getActivity();
																				fca.switchContent(myFragment);
																			}

																		}

																		@Override
																		public void doBtnYes() {
																		}

																		@Override
																		public void doBtnNo() {
																		}
																	});

															dialog_information
																	.show_dialog();

														} catch (RemoteException e) {
														} catch (OperationApplicationException e) {
														}

														dialog.dismiss();
													}

													@Override
													public void doBtnOk() {
													}

													@Override
													public void doBtnNo() {
														dialog.dismiss();
													}
												});
										dialog_addContact.show_dialog();
									}
								});

						lin_infoContact
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Stays empty when the cursor is null or the lookup
										// returns no rows, which sends control to the toast below.
										String contactid = "";

										ContentResolver contentResolver = getActivity()
												.getContentResolver();
										// PhoneLookup matches contacts by the encoded phone
										// number. When several rows match, the loop leaves
										// contactid holding the _ID of the last one.
										Uri uri = Uri
												.withAppendedPath(
														PhoneLookup.CONTENT_FILTER_URI,
														Uri.encode(AkeoLib.customer.PhoneNumber));
										Cursor cursor = contentResolver.query(
												uri, new String[] {
														PhoneLookup.DISPLAY_NAME,
														PhoneLookup._ID }, null,
												null, null);
										if (cursor != null) {
											while (cursor.moveToNext()) {
												cursor.getString(cursor
														.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
												contactid = cursor.getString(cursor
														.getColumnIndexOrThrow(PhoneLookup._ID));
											}
											cursor.close();
										}


										if (contactid == null || contactid.isEmpty()) {
											Toast.makeText(
													getActivity(),
													"No contact found associated with this number",
													Toast.LENGTH_SHORT).show();
										} else {
											// The contact id is appended to Contacts.CONTENT_URI,
											// and the resulting URI is opened with ACTION_VIEW.
											final Intent intent_contacts = new Intent(
													Intent.ACTION_VIEW, Uri
															.withAppendedPath(
																	Contacts.CONTENT_URI,
																	String.valueOf(contactid)));
											getActivity().startActivity(
													intent_contacts);
										}

									}
								});

						lin_call.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// A call is only placed when the number has exactly 10 characters.
								// For example "0123456789" dials, while an empty string or a
								// number with spaces shows the toast instead. ACTION_CALL dials
								// straight away and needs the CALL_PHONE permission.
								if (AkeoLib.customer.PhoneNumber.length() == 10) {
									dialog.dismiss();

									Intent intent = new Intent(
											Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:"
											+ AkeoLib.customer.PhoneNumber));
									startActivity(intent);
								} else {
									dialog.dismiss();
									Toast.makeText(getActivity(),
											"Aucun numéro de téléphone d'enregistré.",
											Toast.LENGTH_LONG).show();
								}

							}
						});

						lin_onCard
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// The map screen requires a connection. When one is
										// available, CustomerMap replaces this fragment, but only
										// under an Accueil_smart host. Under any other host, the
										// dialog just closes.
										if (Tools
												.isNetworkConnected(getActivity())) {

											dialog.dismiss();

											final Fragment mContent = new CustomerMap();

											if (getActivity() != null
													&& getActivity() instanceof Accueil_smart) {
												Accueil_smart fca = (Accueil_smart) getActivity();
												fca.switchContent(mContent);
											}

										} else {

											// When offline, an information dialog is shown whose
											// OK button sends an Accueil_smart host back to
											// Welcome_smart.
											Dialog_Common dialog_information = new Dialog_Common(
													getActivity(),
													getString(R.string.noCnxNetwork),
													getString(R.string.cnxNetworkNeccessary),
													R.drawable.warning,
													R.color.orange, true,
													false, false,
													new I_Dialog_Common() {

														@Override
														public void doBtnYes() {
														}

														@Override
														public void doBtnOk() {

															final Fragment mContent = new Welcome_smart();

															if (getActivity() != null
																	&& getActivity() instanceof Accueil_smart) {
																Accueil_smart fca = (Accueil_smart) getActivity();
																fca.switchContent(mContent);
															}

														}

														@Override
														public void doBtnNo() {
														}
													});
											dialog_information.show_dialog();
										}
									}
								});

						lin_goTo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								// The address parts are joined with spaces, and the spaces are
								// then turned into plus signs. For example the parts above become
								// "1+Main+St+Apt+2+12345+Springfield". Uri.encode is given "+" as
								// an allowed character, so those plus signs survive while other
								// special characters are percent-encoded.
								String mapsAdress = (AkeoLib.customer
										.getAddressCity()
										+ " "
										+ AkeoLib.customer.ComplementaryAdress
										+ " "
										+ AkeoLib.customer.Zipcode
										+ " "
										+ AkeoLib.customer.City).replace(" ",
										"+");
								// The encoded address is passed as the daddr destination of a maps
								// directions URL, and the VIEW intent is handled by whichever app
								// resolves it.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://maps.google.com/maps?daddr="
												+ Uri.encode(mapsAdress, "+")));
								startActivity(intent);

								dialog.dismiss();
							}
						});

						// The dialog is shown only after all five listeners are attached.
						dialog.show();

					}
				});

		// With a connection, the list arrives asynchronously through onResult. Without one, it is
		// read from the local database synchronously before the view is returned.
		if (Tools.isNetworkConnected(context)) {
			GetAdviserCustomerListToWeb();
		} else {
			GetAdviserCustomerListToBdd();
		}

		return view;
	}

	/**
	 * Reads the adviser's cached customers, closing the database before the adapter is bound. It
	 * also runs from onBdd, so the no-connection toast can appear even when the fallback was
	 * chosen by the task. If an exception occurs, only the stack trace is printed, so the list
	 * gets no adapter and the spinner keeps its current visibility.
	 */
	private void GetAdviserCustomerListToBdd() {

		Toast.makeText(context, getString(R.string.noCnxNetwork),
				Toast.LENGTH_LONG).show();

		try {

			CustomerBddMgr customerBddMgr = new CustomerBddMgr(context);

			customerBddMgr.Open();
			customerList = customerBddMgr
					.GetCustomerList(AkeoLib.adviser.AdviserID);
			customerBddMgr.Close();

			customerListAdapter = new CustomerListAdapter_SM(getActivity(),
					customerList);
			lst_customer.setAdapter(customerListAdapter);
			lst_customer.setVisibility(View.VISIBLE);

			Loading.setVisibility(View.GONE);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void GetAdviserCustomerListToWeb() {

		// Request parameters are the action name, the adviser id under L, the session token under
		// SID, and the app version number under V.
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action",
				"GetAdviserCustomerList"));
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer
				.toString(AkeoLib.versionNumber)));

		// This fragment is passed in as the listener, so CommonTask's doPreExecute, onResult,
		// onBdd and onError callbacks run the methods below. The "GetAdviserCustomerList" string
		// is the same action name used in the parameters.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,
				"GetAdviserCustomerList", getActivity());
		commonTask.execute();

	}

	/**
	 * Rebuilds the adviser's local customer rows from the server reply and shows the result. The
	 * list starts with whatever GetCustomerListForSynchro returns after Clear, with null treated
	 * as empty, and each server customer is then appended and inserted. Clear runs before any
	 * InsertCustomer, so it cannot remove rows written in this loop.
	 */
	public void Exploit_json(JSONArray customerJArray) {

		customerList = new ArrayList<Customer>();

		CustomerBddMgr customerBddMgr = new CustomerBddMgr(context);

		customerBddMgr.Open();

		customerBddMgr.Clear(AkeoLib.adviser.AdviserID);

		customerList = customerBddMgr
				.GetCustomerListForSynchro(AkeoLib.adviser.AdviserID);

		if (customerList == null) {
			customerList = new ArrayList<Customer>();
		}

		try {
			for (int i = 0; i < customerJArray.length(); i++) {

				JSONObject customerJObject = customerJArray.getJSONObject(i);

				Customer customer = new Customer();

				// JSONObject.getString throws when a key is missing, which jumps to the catch
				// block. Customers inserted before that point stay in the database, but the list
				// is never bound to the adapter.
				customer.CustomerID = customerJObject.getString("ID");
				customer.CustomerName = customerJObject.getString("N");
				StringBuilder str = new StringBuilder();
				str.append(customerJObject.getString("A1")).append(" ")
						.append(customerJObject.getString("A2"));
				customer.AddressCity = customerJObject.getString("A1");
				customer.ComplementaryAdress = customerJObject.getString("A2");
				customer.LastName = customerJObject.getString("LN");
				customer.FirstName = customerJObject.getString("FN");
				customer.CompanyName = customerJObject.getString("CN");
				customer.Email = customerJObject.getString("EM");
				customer.CivilityID = customerJObject.getString("CV");
				customer.CustomerTypeID = customerJObject.getString("CT");
				customer.RcsNumber = customerJObject.getString("RCSN");
				customer.VatNumber = customerJObject.getString("VATN");
				customer.NafCode = customerJObject.getString("NAFC");
				customer.PhoneNumber = customerJObject.getString("PN");
				customer.Zipcode = customerJObject.getString("ZC");
				customer.City = customerJObject.getString("C");
				customer.Country = customerJObject.getString("IDC");
				customer.BirthDay = customerJObject.getString("BirthDay");
				customer.AdviserID = AkeoLib.adviser.AdviserID;
				customer.Latitude = customerJObject.getString("LATITUDE");
				customer.Longitude = customerJObject.getString("LONGITUDE");
				// Every customer received from the server is stored with synchro id 0.
				customer.setSynchroID(0);

				customerList.add(customer);

				customerBddMgr.InsertCustomer(customer);

			}

			Loading.setVisibility(View.GONE);

			customerListAdapter = new CustomerListAdapter_SM(getActivity(),
					customerList);
			lst_customer.setAdapter(customerListAdapter);
			lst_customer.setVisibility(View.VISIBLE);

		} catch (final Exception e) {
			e.printStackTrace();
			Loading.setVisibility(View.GONE);
			Toast.makeText(context, this.getString(R.string.networkError),
					Toast.LENGTH_SHORT).show();
		}

		// Closing after the try/catch means the database is closed on both success and a caught
		// failure.
		customerBddMgr.Close();

	}

	/**
	 * Runs before the web request starts, making the spinner visible until one of the result
	 * callbacks hides it.
	 */
	@Override
	public void doPreExecute() {
		Loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResult(JSONArray jArray) {
		Loading.setVisibility(View.GONE);
		Exploit_json(jArray);
	}

	@Override
	public void onBdd() {
		Loading.setVisibility(View.GONE);
		GetAdviserCustomerListToBdd();
	}

	@Override
	public void onError(String msgError) {
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		if (getActivity() != null && getActivity() instanceof Accueil) {
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
	}

}
