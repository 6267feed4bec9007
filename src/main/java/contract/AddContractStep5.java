/*
 * Shows the last step of adding a contract as a summary screen built from the shared AkeoLib
 * customer, adviser, contract and phone objects, then saves that contract locally and may send it
 * to the web service. onCreateView fills every block from those objects, and onClick handles the
 * Previous and Next buttons. Next first runs AddContract to stamp the contract and insert it into
 * the local database. It then either opens the PDF dialog at once or, through Show_Dialog_Synchro,
 * asks whether to synchronise; on Yes, AddContractToWeb starts an AddTask that calls back
 * doPreExecute, then onResult or onError. AkeoLib.contract is the state shared along this whole
 * path, so AddContract must run before AddContractToWeb reads it.
 */
package contract;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.ContractBddMgr;

import com.akeo.akeolib2.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.Adviser;
import dal.Contract;
import dal.Customer;
import dal.MobilePhone;

import dialog.Dialog_Information;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cysaLia.I_AddTask;

import myTask.AddTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONfunctions;
import tools.PDFMgr;
import tools.Tools;
import tools.cache.image.ImageLoader;

/**
 * Implements OnClickListener for its own title and buttons, and I_AddTask so that the AddTask
 * started in AddContractToWeb can report back through doPreExecute, onResult and onError.
 */
public class AddContractStep5 extends Fragment implements View.OnClickListener, I_AddTask {

	private View masterView;
	/**
	 * Kept from onCreateView so that later callbacks can build Toasts and database managers
	 * without calling getActivity again.
	 */
	private Context context;
	private TextView txt_titre;
	private ImageView btn_FullScreen;
	private JSONfunctions jsonFunctions;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private String token;
	private String login;
	private Adviser adviser;
	private Customer customer;
	/**
	 * Holds the AkeoLib.contract object as read in onCreateView; AddContract stamps dates and IDs
	 * on it and stores it back into AkeoLib.contract.
	 */
	private Contract contract_2;
	private MobilePhone mobilePhone;
	private EditText edit_debitUserNumber;
	private EditText spinner_debitUserComplementaryNumber;
	private EditText spinner_debitUserTypeWay;
	private EditText edit_debitUserNameWay;
	private EditText edit_debitUserComplementaryAdress;
	private EditText edit_debitUserZipcode;
	private EditText edit_debitUserCity;
	private EditText edit_debitUserPhoneNumber;
	private EditText edit_iban_1;
	private EditText edit_iban_2;
	private EditText edit_iban_3;
	private EditText edit_iban_4;
	private EditText edit_iban_5;
	private EditText edit_iban_6;
	private EditText edit_iban_7;
	private EditText edit_bic;
	private Button btn_ActionNext;
	private Button btn_ActionBefore;
	private String urlApi;
	private Tracker tracker;
	/**
	 * onError takes a parameter with the same name, so that method never writes this field.
	 */
	public String msgError;
	/**
	 * Waiting dialog shown by doPreExecute and closed by onResult or onError while the web request
	 * runs.
	 */
	Dialog_Information information;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		urlApi = getString(R.string.urlApi);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();

		masterView = inflater.inflate(R.layout.add_contract_step_5, container,
				false);

		// Built once for each view, so each AddTask started from this screen reuses the same
		// waiting dialog.
		information = new Dialog_Information(getActivity(), "SYNCHRONISATION", getString(R.string.waitingSynchronisation), false, R.style.FullHeightDialog);

		// All four shared objects must be set before this fragment is created, because their
		// fields are read below without null checks.
		customer = AkeoLib.customer;
		adviser = AkeoLib.adviser;
		contract_2 = AkeoLib.contract;
		mobilePhone = AkeoLib.app_MobilePhone;

		txt_titre = (TextView) masterView.findViewById(R.id.id_txt_titre);
		btn_FullScreen = (ImageView) masterView
				.findViewById(R.id.id_img_fullscreen);

		// A value of 1 means full screen is on, so the minus icon is shown; any other value shows
		// the plus icon. onClick repeats this check after a toggle.
		if (AkeoLib.checkFullScreen == 1) {
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		} else {
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}

		btn_ActionNext = (Button) masterView.findViewById(R.id.id_btn_actionNext);
		btn_ActionBefore = (Button) masterView.findViewById(R.id.id_btn_actionBefore);
		
		// Both values default to an empty string when the preference has not been stored.
		token = preferences.getString("token", "");
		login = preferences.getString("login", "");
		
		final TextView txt_titleAdviser = (TextView) masterView
				.findViewById(R.id.id_txt_titleBlocAdviser);
		txt_titleAdviser.setBackgroundColor(getResources().getColor(R.color.red));

		final EditText edit_adviserNumber = (EditText) masterView.findViewById((R.id.id_edit_adviserNumber));
		final EditText edit_adviserName = (EditText) masterView.findViewById((R.id.id_edit_adviserName));
		final EditText edit_adviserPhoneNumber = (EditText) masterView.findViewById((R.id.id_edit_adviserPhoneNumber));

		edit_adviserNumber.setText(adviser.AdviserID);
		edit_adviserName.setText(adviser.Name);
		edit_adviserPhoneNumber.setText(adviser.PhoneNumber);

		final TextView txt_titleCustom = (TextView) masterView.findViewById((R.id.id_txt_titleBlocCustom));
		txt_titleCustom.setBackgroundColor(getResources().getColor(R.color.red));

		final LinearLayout lin_masq1 = (LinearLayout) masterView.findViewById((R.id.id_lin_masq1));

		final LinearLayout lin_vatNumber = (LinearLayout) masterView.findViewById((R.id.id_lin_vatNumber));
		final EditText Edit_vatNumber = (EditText) masterView.findViewById((R.id.id_edit_VatNumber));

		final LinearLayout lin_rcsNumber = (LinearLayout) masterView.findViewById((R.id.id_lin_rcsNumber));
		final EditText Edit_rcsNumber = (EditText) masterView.findViewById((R.id.id_edit_rcsNumber));

		final LinearLayout lin_companyName = (LinearLayout) masterView.findViewById((R.id.id_lin_companyName));
		final EditText Edit_companyName = (EditText) masterView.findViewById((R.id.id_edit_companyName));

		final LinearLayout lin_nafCode = (LinearLayout) masterView.findViewById((R.id.id_lin_nafCode));
		final EditText Edit_nafCode = (EditText) masterView.findViewById((R.id.id_edit_nafCode));

		final LinearLayout lin_masq2 = (LinearLayout) masterView.findViewById((R.id.id_lin_masq2));

		final RadioGroup group = (RadioGroup) masterView
				.findViewById(R.id.id_radio_iam);
		final RadioGroup group1 = (RadioGroup) masterView
				.findViewById(R.id.id_radio_civility);

		final EditText Edit_lastName = (EditText) masterView.findViewById((R.id.id_edit_lastName));
		final EditText Edit_firstName = (EditText) masterView.findViewById((R.id.id_edit_firstName));
		final EditText Edit_birthDay = (EditText) masterView.findViewById((R.id.id_edit_birthDay));
		final EditText Edit_adress = (EditText) masterView.findViewById((R.id.id_edit_adress));
		final EditText Edit_complementaryAdress = (EditText) masterView.findViewById((R.id.id_edit_adress2));
		final EditText Edit_country = (EditText) masterView.findViewById((R.id.id_edit_country));
		final EditText Edit_zipcode = (EditText) masterView.findViewById((R.id.id_edit_zipcode));
		final EditText Edit_city = (EditText) masterView.findViewById((R.id.id_edit_city));
		final EditText Edit_mail = (EditText) masterView.findViewById((R.id.id_edit_mail));
		final EditText Edit_phoneNumber = (EditText) masterView.findViewById((R.id.id_edit_phoneNumber));

		final RadioButton radio_mister = (RadioButton) masterView
				.findViewById(R.id.radioMister);
		final RadioButton radio_madam = (RadioButton) masterView
				.findViewById(R.id.radioMadam);
		final RadioButton radio_miss = (RadioButton) masterView
				.findViewById(R.id.radioMiss);

		final RadioButton radio_particular = (RadioButton) masterView
				.findViewById(R.id.Radio_particular);
		final RadioButton radio_professional = (RadioButton) masterView
				.findViewById(R.id.Radio_professional);
		final RadioButton radio_business = (RadioButton) masterView
				.findViewById(R.id.Radio_business);
		final RadioButton radio_association = (RadioButton) masterView
				.findViewById(R.id.Radio_association);

		// CustomerTypeID chooses the radio button and which company blocks appear. "1" hides both
		// blocks, and "2" shows the first block with VAT but no RCS. "3" shows everything, and "5"
		// shows everything except RCS. Any other value leaves the layout defaults, and a null ID
		// would throw here.
		if (customer.CustomerTypeID.equals("1")) {
			radio_particular.setChecked(true);
			radio_professional.setChecked(false);
			radio_business.setChecked(false);
			radio_association.setChecked(false);

			lin_masq1.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
		}

		if (customer.CustomerTypeID.equals("2")) {
			radio_particular.setChecked(false);
			radio_professional.setChecked(true);
			radio_business.setChecked(false);
			radio_association.setChecked(false);

			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
		}

		if (customer.CustomerTypeID.equals("3")) {
			radio_particular.setChecked(false);
			radio_professional.setChecked(false);
			radio_business.setChecked(true);
			radio_association.setChecked(false);

			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.VISIBLE);
			lin_masq2.setVisibility(View.VISIBLE);
			lin_companyName.setVisibility(View.VISIBLE);
			lin_nafCode.setVisibility(View.VISIBLE);
		}

		if (customer.CustomerTypeID.equals("5")) {
			radio_particular.setChecked(false);
			radio_professional.setChecked(false);
			radio_business.setChecked(false);
			radio_association.setChecked(true);

			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.VISIBLE);
			lin_companyName.setVisibility(View.VISIBLE);
			lin_nafCode.setVisibility(View.VISIBLE);
		}

		// CivilityID "1", "2" and "3" select one of the three civility buttons; any other value
		// leaves the group as the layout defines it.
		if (customer.CivilityID.equals("1")) {
			radio_mister.setChecked(true);
			radio_madam.setChecked(false);
			radio_miss.setChecked(false);
		}

		if (customer.CivilityID.equals("2")) {
			radio_mister.setChecked(false);
			radio_madam.setChecked(true);
			radio_miss.setChecked(false);
		}

		if (customer.CivilityID.equals("3")) {
			radio_mister.setChecked(false);
			radio_madam.setChecked(false);
			radio_miss.setChecked(true);
		}

		Edit_vatNumber.setText(customer.VatNumber);
		Edit_rcsNumber.setText(customer.RcsNumber);
		Edit_companyName.setText(customer.CompanyName);
		Edit_nafCode.setText(customer.NafCode);

		Edit_lastName.setText(customer.LastName);
		Edit_firstName.setText(customer.FirstName);
		Edit_birthDay.setText(customer.BirthDay);
		Edit_adress.setText(customer.AddressCity);
		Edit_complementaryAdress.setText(customer.ComplementaryAdress);
		
		// Country is stored as a numeric code, and only 1, 2 and 7 map to a name. Other numbers
		// leave the field unchanged, while a non-numeric or null value makes parseInt throw, and
		// the catch then falls back to France.
		try {
			switch (Integer.parseInt(AkeoLib.customer.Country)) {
			case 1:
				Edit_country.setText("France");
				break;
			case 2:
				Edit_country.setText("Espagne");
				break;

			case 7:
				Edit_country.setText("Belgique");
				break;

			default:
				break;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Edit_country.setText("France");
		}
		Edit_zipcode.setText(customer.Zipcode);
		Edit_city.setText(customer.City);
		Edit_mail.setText(customer.Email);
		Edit_phoneNumber.setText(customer.PhoneNumber);

		final TextView txt_titleCustomer = (TextView) masterView.findViewById((R.id.id_txt_titleBlocCustomer));
		txt_titleCustomer.setBackgroundColor(getResources().getColor(R.color.red));

		final EditText edit_holderLastName = (EditText) masterView.findViewById((R.id.id_edit_holderLastName));
		final EditText edit_holderFirstName = (EditText) masterView.findViewById((R.id.id_edit_holderFirstName));
		final CheckBox check_directory = (CheckBox) masterView.findViewById((R.id.id_check_directory));
		final EditText edit_sponsorPhoneNumber = (EditText) masterView.findViewById((R.id.id_edit_SponsorPhoneNumber));
		final EditText edit_sponsorID = (EditText) masterView.findViewById((R.id.id_edit_SponsorID));
		final CheckBox check_billMonthly = (CheckBox) masterView.findViewById((R.id.id_check_billMonthly));
		final CheckBox check_billPaper = (CheckBox) masterView.findViewById((R.id.id_check_billPaper));

		edit_holderLastName.setText(contract_2.UserLastName);
		edit_holderFirstName.setText(contract_2.UserFirstName);
		edit_sponsorPhoneNumber.setText(contract_2.SponsorPhoneNumber);
		edit_sponsorID.setText(contract_2.SponsorID);

		// These flags are stored as strings, and only "1" ticks a box; any other value leaves the
		// box as the layout sets it, without clearing it.
		if (contract_2.Directory.equals("1")) {
			check_directory.setChecked(true);
		}

		if (contract_2.BillMonthly.equals("1")) {
			check_billMonthly.setChecked(true);
		}

		if (contract_2.BillPaper.equals("1")) {
			check_billPaper.setChecked(true);
		}

		final TextView txt_titleOffer = (TextView) masterView.findViewById((R.id.id_txt_titleBlocOffer));
		txt_titleOffer.setBackgroundColor(getResources().getColor(R.color.red));

		final EditText edit_forfait = (EditText) masterView.findViewById((R.id.id_edit_forfait));
		final EditText edit_offer = (EditText) masterView.findViewById((R.id.id_edit_offer));
		final EditText edit_option = (EditText) masterView.findViewById((R.id.id_edit_option));

		// The plan title goes through Tools.bbcode and then Html.fromHtml, so the field shows
		// styled text instead of raw markup.
		edit_forfait.setText(Html.fromHtml(Tools.bbcode((contract_2.ForfaitTitle))));
		edit_offer.setText(contract_2.DetailOfferTitle);
		edit_option.setText(contract_2.OptionTitle);

		final TextView txt_titleTerminal = (TextView) masterView.findViewById((R.id.id_txt_titleBlocTerminal));
		txt_titleTerminal.setBackgroundColor(getResources().getColor(R.color.red));

		final ImageView img_mobile = (ImageView) masterView.findViewById((R.id.id_img_mobile));
		final TextView txt_Model = (TextView) masterView.findViewById((R.id.id_txt_model));
		final TextView txt_ShortDescription = (TextView) masterView.findViewById((R.id.id_txt_shortDescription));
		final TextView txt_AmountWithTaxes = (TextView) masterView.findViewById((R.id.id_txt_awt));

		// The thumbnail name is the supplier model with spaces replaced by underscores. For
		// example, "Model X 2" becomes "Model_X_2" and the image is loaded from urlthumbnails
		// followed by "Model_X_2.png".
		String img = mobilePhone.SupplierModel.replace(" ", "_");

		ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.DisplayImage(getString(R.string.urlthumbnails) + img + ".png", img_mobile);
		txt_Model.setText(mobilePhone.Model);
		txt_ShortDescription.setText(mobilePhone.ShortDescription);

		// NbMonth chooses which price is shown: 1 gives AmountWithTaxes, 12 gives
		// AmountWithTaxes12 and 24 gives AmountWithTaxes24. Other counts leave the price empty.
		// Unlike the country code, a non-numeric value is not caught here and aborts onCreateView.
		switch (Integer.parseInt(contract_2.NbMonth)) {
		case 1:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes + "€");
			break;
		case 12:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes12 + "€");
			break;
		case 24:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes24 + "€");
			break;
		default:
			break;
		}

		final TextView txt_titleRib = (TextView) masterView.findViewById((R.id.id_txt_titleBlocRib));
		txt_titleRib.setBackgroundColor(getResources().getColor(R.color.red));

		final EditText edit_debitUserLastName = (EditText) masterView.findViewById((R.id.id_edit_debitUserLastName));
		final EditText edit_debitUserFirstName = (EditText) masterView.findViewById((R.id.id_edit_debitUserFirstName));

		final EditText edit_bankCode = (EditText) masterView.findViewById((R.id.id_edit_bankCode));
		final EditText edit_branchCode = (EditText) masterView.findViewById((R.id.id_edit_branchCode));
		final EditText edit_accountNumber = (EditText) masterView.findViewById((R.id.id_edit_accountNumber));

		final EditText edit_accountKey = (EditText) masterView.findViewById((R.id.id_edit_accountKey));
		final EditText edit_bankName = (EditText) masterView.findViewById((R.id.id_edit_bankName));

		final EditText edit_bankAddress1 = (EditText) masterView.findViewById((R.id.id_edit_bankAdress1));
		final EditText edit_bankAddress2 = (EditText) masterView.findViewById((R.id.id_edit_bankAdress2));
		final EditText edit_bankZipCode = (EditText) masterView.findViewById((R.id.id_edit_bankZipCode));
		final EditText edit_bankCity = (EditText) masterView.findViewById((R.id.id_edit_bankCity));

		edit_debitUserLastName.setText(contract_2.debitUserLastName);
		edit_debitUserFirstName.setText(contract_2.debitUserFirstName);
		edit_bankCode.setText(contract_2.BankCode);
		edit_branchCode.setText(contract_2.BranchCode);
		edit_accountNumber.setText(contract_2.AccountNumber);
		edit_accountKey.setText(contract_2.AccountKey);
		edit_bankName.setText(contract_2.BankName);
		edit_bankAddress1.setText(contract_2.BankAddress1);
		edit_bankAddress2.setText(contract_2.BankAddress2);
		edit_bankZipCode.setText(contract_2.BankZipCode);
		edit_bankCity.setText(contract_2.BankCity);

		final LinearLayout lin_debitUser = (LinearLayout) masterView.findViewById((R.id.id_lin_debitUser));
		final CheckBox check_debitUser = (CheckBox) masterView.findViewById((R.id.id_check_debituser));

		// Only a value of 1 ticks the box and shows the separate debit-holder block; any other
		// value hides it.
		if (contract_2.checkDebitUser == 1) {
			check_debitUser.setChecked(true);
			lin_debitUser.setVisibility(View.VISIBLE);
		} else {
			check_debitUser.setChecked(false);
			lin_debitUser.setVisibility(View.GONE);
		}

		// These debit-holder and IBAN views are kept in fields, while the other views on this
		// screen are locals used only in onCreateView.
		edit_debitUserNumber = (EditText) masterView.findViewById((R.id.id_edit_debitUserNumber));
		spinner_debitUserComplementaryNumber = (EditText) masterView.findViewById((R.id.id_spinner_debitUserComplementaryNumber));
		spinner_debitUserTypeWay = (EditText) masterView.findViewById((R.id.id_spinner_debitUserTypeWay));
		edit_debitUserNameWay = (EditText) masterView.findViewById((R.id.id_edit_debitUserNameWay));
		edit_debitUserComplementaryAdress = (EditText) masterView.findViewById((R.id.id_edit_debitUserComplementaryAdress));
		edit_debitUserZipcode = (EditText) masterView.findViewById((R.id.id_edit_debitUserZipcode));
		edit_debitUserCity = (EditText) masterView.findViewById((R.id.id_edit_debitUserCity));
		edit_debitUserPhoneNumber = (EditText) masterView.findViewById((R.id.id_edit_debitUserPhoneNumber));
		edit_iban_1 = (EditText) masterView.findViewById((R.id.id_edit_iban_1));
		edit_iban_2 = (EditText) masterView.findViewById((R.id.id_edit_iban_2));
		edit_iban_3 = (EditText) masterView.findViewById((R.id.id_edit_iban_3));
		edit_iban_4 = (EditText) masterView.findViewById((R.id.id_edit_iban_4));
		edit_iban_5 = (EditText) masterView.findViewById((R.id.id_edit_iban_5));
		edit_iban_6 = (EditText) masterView.findViewById((R.id.id_edit_iban_6));
		edit_iban_7 = (EditText) masterView.findViewById((R.id.id_edit_iban_7));
		edit_bic = (EditText) masterView.findViewById((R.id.id_edit_bic));

		edit_debitUserNumber.setText(contract_2.debitUserNumber);
		spinner_debitUserComplementaryNumber.setText(contract_2.debitUserComplementaryNumber);
		spinner_debitUserTypeWay.setText(contract_2.debitUserTypeWay);
		edit_debitUserNameWay.setText(contract_2.debitUserNameWay);
		edit_debitUserComplementaryAdress.setText(contract_2.debitUserComplementaryAdress);
		edit_debitUserZipcode.setText(contract_2.debitUserZipcode);
		edit_debitUserCity.setText(contract_2.debitUserCity);
		edit_debitUserPhoneNumber.setText(contract_2.debitUserPhoneNumber);
		edit_iban_1.setText(contract_2.iban1);
		edit_iban_2.setText(contract_2.iban2);
		edit_iban_3.setText(contract_2.iban3);
		edit_iban_4.setText(contract_2.iban4);
		edit_iban_5.setText(contract_2.iban5);
		edit_iban_6.setText(contract_2.iban6);
		edit_iban_7.setText(contract_2.iban7);
		edit_bic.setText(contract_2.bic);

		final TextView txt_titlePorta = (TextView) masterView.findViewById((R.id.id_txt_titleBlocporta));
		txt_titlePorta.setBackgroundColor(getResources().getColor(R.color.red));

		final EditText edit_phoneNumber = (EditText) masterView.findViewById((R.id.id_edit_portaPhoneNumber));
		final EditText edit_RIO = (EditText) masterView.findViewById((R.id.id_edit_rio));
		final EditText edit_portabilityDate = (EditText) masterView.findViewById((R.id.id_edit_portabilityDate));
		

		edit_phoneNumber.setText(contract_2.PhoneNumber);
		edit_RIO.setText(contract_2.RIO);
		edit_portabilityDate.setText(contract_2.PortabilityDate);

		// Listener
		txt_titre.setOnClickListener(this);
		
		btn_ActionNext.setOnClickListener(this);
		btn_ActionBefore.setOnClickListener(this);

		// The tracker is set up only here, so Show_Dialog_Synchro and AddContractToWeb depend on
		// onCreateView having run before they send events.
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		tracker = EasyTracker.getTracker();

		return masterView;

	}

	/*
	 * Time to send Synchrnonisation to WS
	 */
	public void Show_Dialog_Synchro() {
		
		// With no network the question is skipped and the user goes straight to PDF creation, so
		// the contract stays saved only locally.
		if (Tools.isNetworkConnected(context)) {
			// check if device is connected to the network
			
			//Creation de la boite de dialog
			final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
			//chargement de la vue
			dialog.setContentView(R.layout.dialog_synchro);

			TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
			TextView txt_hunder_header = (TextView) dialog
					.findViewById(R.id.id_txt_onCard);
			TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
			LinearLayout lin_icon = (LinearLayout) dialog.findViewById(R.id.id_lin_icon);
			
			// The icon row of the shared dialog_synchro layout is hidden, so only the header texts
			// and the two buttons appear.
			lin_icon.setVisibility(View.GONE);

			txt_header.setText(getString(R.string.titleSynchroContract));
			txt_hunder_header.setText(getString(R.string.serverConnection));
			txt_msg.setText(getString(R.string.messageForContractSynchronisation));

			Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
			Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);

			// Yes closes the dialog, logs the choice and starts the upload; AddContractToWeb
			// checks the network again, because the connection may have dropped while the dialog
			// was open.
			btn_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					//Tracker GOOGLE ANALYTICS
					try {
						// A failure while sending the event is itself reported through a fresh
						// tracker instance and printed; it never stops the upload that follows.
						tracker.sendEvent("AddContract", "click", "SynchroYes", 0L);
					} catch (Exception e) {
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(e.getMessage(), false);
						e.printStackTrace();
					}
					
					AddContractToWeb();



				}
			});

			// No keeps the contract local, with SynchroID still 1 from AddContract, and moves on
			// to the PDF dialog.
			btn_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// PdfMgr
					dialog.dismiss();
					
					//Tracker GOOGLE ANALYTICS
					try {
						tracker.sendEvent("AddContract", "click", "SynchroNO", 0L);
					} catch (Exception e) {
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(e.getMessage(), false);
						e.printStackTrace();
					}


					PDFMgr pdfMgr = new PDFMgr(getActivity());
					pdfMgr.show_createPdf_dialog();

				}
			});

			dialog.show();
			
			
		} else {

			PDFMgr pdfMgr = new PDFMgr(getActivity());
			pdfMgr.show_createPdf_dialog();
		}
	}

	/*
	 * Time to save contract
	 */

	private void AddContract() {

		// The pattern gives day, month, year, a dash, then hour on a 12-hour clock, minutes and
		// seconds; it is stored for naming the PDF.
		SimpleDateFormat s = new SimpleDateFormat("ddMMyyyy-hhmmss");
		contract_2.CreationDatePDF = s.format(new Date());

		// "MMM" produces the abbreviated month name in the device's default locale, so the stored
		// creation date differs between languages.
		SimpleDateFormat sd = new SimpleDateFormat("dd MMM yyyy");
		contract_2.CreationDate = sd.format(new Date());

		// Links the contract to the current customer and adviser. ContractID is a local unique ID
		// that onResult later replaces with the ID returned by the server.
		contract_2.CustomerID = customer.CustomerID;
		contract_2.AdviserID = adviser.AdviserID;
		contract_2.ContractID = Tools.GetUniqueId(context);
		// SynchroID 1 marks the contract as saved only on the device; onResult sets it to 2 once
		// the server returns an order number.
		contract_2.SynchroID = 1;

		
		contract_2.Model = mobilePhone.Model;	
		contract_2.UrlImgModel = mobilePhone.SupplierModel;
		
		contract_2.CustomerName = customer.CustomerName;

		contract_2.Status = "En attente<BR/>de<BR/>Synchronisation";

		// Close is reached even when the insert fails, because the catch below does not rethrow;
		// an exception thrown by Open itself is left to onClick's catch.
		ContractBddMgr contractBddMgr = new ContractBddMgr(context);
		contractBddMgr.Open();
		try {
			// The row ID returned by the insert is kept in BddId so that onResult can update the
			// same row later. Converting it through a string throws if the ID exceeds the int
			// range, and the catch then shows the generic error Toast.
			long bddId = contractBddMgr.InsertContract(AkeoLib.contract);
			contract_2.BddId = Integer.parseInt(Long.toString(bddId));
			AkeoLib.contract = contract_2;
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
		}

		contractBddMgr.Close();

	}

	/**
	 * Sends the contract saved by AddContract, so it must run after AddContract. The results
	 * arrive asynchronously in doPreExecute, onResult and onError rather than as a return value.
	 */
	protected void AddContractToWeb() {
		if (Tools.isNetworkConnected(getActivity())) {

			// Tracker GOOGLE Analytics
			try {
				tracker.sendEvent("AddContract", "click", "AddContract", 0L);

			} catch (Exception e) {
				Tracker myTracker = EasyTracker.getTracker();
				myTracker.sendException(e.getMessage(), false);
				e.printStackTrace();
			}
			// The request names the ValidateOrder action, carries the contract as JSON in DATA,
			// the session token from AkeoLib in SID and the app version number in V.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "ValidateOrder"));
			nameValuePairs.add(new BasicNameValuePair("DATA", AkeoLib.contract.toJSON()));
			nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
			nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));

			// This fragment is passed as the callback, so AddTask reports to doPreExecute,
			// onResult and onError here.
			AddTask addTask = new AddTask(this, urlApi, nameValuePairs, "", getActivity());
			addTask.execute();

		} else {
			
			// Offline, the contract is still saved locally and nothing is queued for a later
			// upload.
			Toast.makeText(context, getString(R.string.noCnxNetwork), Toast.LENGTH_LONG).show();
		}

	}


	@Override
	public void onClick(View v) {

		// The title toggles full screen only when the host activity is Accueil, but the icon is
		// refreshed from AkeoLib.checkFullScreen under any host.
		if (v == txt_titre) {

			if (getActivity() instanceof Accueil) {

				Accueil fca = (Accueil) getActivity();
				fca.FullScreen();
			}

			if (AkeoLib.checkFullScreen == 1) {
				btn_FullScreen.setImageResource(R.drawable.circled_moins);
			} else {
				btn_FullScreen.setImageResource(R.drawable.circled_plus);
			}
		}

		if (v == btn_ActionBefore) {

			// Goes back to the previous step by popping the fragment back stack; nothing entered
			// on this screen is saved.
			getActivity().getSupportFragmentManager().popBackStack();
			
		}

		
		// Next always saves the contract locally first, before any upload or PDF step. Pressing
		// Next again runs AddContract again, with a fresh ContractID and a new call to
		// InsertContract.
		if (v == btn_ActionNext) {

			/*
			 * Time to send Synchrnonisation to WS
			 * 
			 */	

			try {
				//Ajout du contrats dans la base de données
				AddContract();

				// This tests the customer's SynchroID, not the contract's: when it is 1, the
				// synchronisation question is skipped and the PDF dialog opens directly.
				if (customer.SynchroID == 1) {
					PDFMgr pdfMgr = new PDFMgr(getActivity());
					pdfMgr.show_createPdf_dialog();
					
				} else {
					Show_Dialog_Synchro();
				}
			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void doPreExecute() {
		// Called by AddTask before the request starts, so the waiting dialog is visible for the
		// whole upload.
		information.show_dialog();
	}

	@Override
	public void onBdd() {
		
	}

	/**
	 * On failure the waiting dialog closes and the user is sent back to the Welcome screen, but
	 * only when the host is Accueil; under any other host just the toast is shown.
	 */
	@Override
	public void onError(String msgError) {
		information.dimiss_dialog();
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		if(getActivity() != null && getActivity() instanceof Accueil){
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
	}

	@Override
	public void onResult(String jSON) {
		// The dialog is closed first, so it disappears whether or not the reply can be parsed.
		information.dimiss_dialog();
		
		try {
			// The reply must be a JSON object with a logisticOrderNumber key. A missing key or
			// malformed JSON throws and shows the error Toast, while an empty order number does
			// nothing more, leaving the contract at SynchroID 1 with no PDF step.
			JSONObject jObject = new JSONObject(jSON);
			if (!jObject.getString("logisticOrderNumber").equals("")){
				
				// A non-empty order number counts as acceptance: the contract is marked as
				// synchronised and takes the server's contractID in place of the local one.
				AkeoLib.contract.SynchroID = 2;
				AkeoLib.contract.ContractID = jObject.getString("contractID");

				ContractBddMgr contractBddMgr = new ContractBddMgr(context);
				contractBddMgr.Open();
				// Updates the row created in AddContract through the BddId stored there, so the
				// local copy matches the server's state.
				contractBddMgr.updateContract(AkeoLib.contract.BddId,AkeoLib.contract);
				contractBddMgr.Close();

				information.dimiss_dialog();
				// After a successful upload, PDF creation starts, which is the same end point as
				// the No and offline paths.
				PDFMgr pdfMgr = new PDFMgr(getActivity());
				pdfMgr.show_createPdf_dialog();
			}
		} catch (JSONException e1) {
			Toast.makeText(context, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();

		}
	}
	
	

}
