/*
 * Shows a read-only summary of the contract being entered and lets the user send it to the server.
 * onCreateView fills every block (adviser, customer, holder, offer, handset, bank and debit
 * details, portability) from the shared static objects in AkeoLib. The next button checks the
 * customer, asks for confirmation, then posts the contract as JSON through AddTask. This fragment
 * is the task's callback: doPreExecute shows a waiting dialog, onResult stores the returned
 * contract id in the local database and opens the PDF dialog, and onError returns to Welcome.
 * onCreateView must run before any click or callback, since it sets context, urlApi and the
 * waiting dialog.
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
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.Adviser;
import dal.Contract;
import dal.Customer;
import dal.MobilePhone;

import dialog.Dialog_Error;
import dialog.Dialog_Information;

import java.util.ArrayList;
import java.util.List;

import cysaLia.I_AddTask;

import myTask.AddTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tools.PDFMgr;
import tools.Tools;
import tools.cache.image.ImageLoader;

/**
 * Listens for clicks on the title and the two action buttons, and implements I_AddTask so AddTask
 * can report the upload's progress and outcome back here.
 */
public class DetailContract extends Fragment implements View.OnClickListener, I_AddTask
{
	/**
	 * Root of the inflated step-5 layout; every widget below is looked up from it.
	 */
	private View view;
	private Button Btn_ActionBefore, Btn_ActionNext;
	private Adviser adviser;
	private Customer customer;
	private Contract contract;
	private MobilePhone mobilePhone;
	/**
	 * Its icon mirrors AkeoLib.checkFullScreen: value 1 shows the minus icon, any other value
	 * shows the plus icon.
	 */
	private ImageView btn_FullScreen;

	private String token, login;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private TextView txt_titre;
	public String msgError;
	private Context context;
	private String urlApi;
	/**
	 * Waiting dialog shared by the task callbacks: doPreExecute shows it, and onResult or onError
	 * dismisses it. onClick declares a local with the same name, which does not touch this field.
	 */
	Dialog_Information information;

	/**
	 * Debit-user and IBAN widgets kept as fields, unlike most views here, which are locals; the
	 * names starting with spinner_ still refer to EditText views.
	 */
	private EditText spinner_debitUserComplementaryNumber, spinner_debitUserTypeWay, edit_debitUserNumber,
			edit_debitUserNameWay, edit_debitUserComplementaryAdress, edit_debitUserZipcode, edit_debitUserCity,
			edit_debitUserPhoneNumber, edit_iban_1, edit_iban_2, edit_iban_3, edit_iban_4, edit_iban_5, edit_iban_6,
			edit_iban_7, edit_bic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// API endpoint from resources; AddContractToWeb passes it to AddTask as the request
		// target.
		urlApi = getString(R.string.urlApi);
		context = this.getActivity();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();
		view = inflater.inflate(R.layout.add_contract_step_5, container, false);
		
		// Built once per view creation and reused by every upload started from this view.
		information = new Dialog_Information(getActivity(), "SYNCHRONISATION",
				getString(R.string.waitingSynchronisation), false, R.style.FullHeightDialog);

		// These are references to the static objects, not copies. onResult writes back through
		// AkeoLib.contract directly, and every field read below assumes these objects are
		// non-null.
		customer = AkeoLib.customer;
		adviser = AkeoLib.adviser;
		contract = AkeoLib.contract;
		mobilePhone = AkeoLib.app_MobilePhone;

		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		// Sets the icon to match the current full-screen state before the user toggles it through
		// the title.
		if (AkeoLib.checkFullScreen == 1)
		{
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		}
		else
		{
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}
		// The title text acts as the full-screen toggle; see onClick.
		txt_titre.setOnClickListener(this);
		
		token = preferences.getString("token", "");
		login = preferences.getString("login", "");

		TextView txt_titleAdviser = (TextView) view.findViewById(R.id.id_txt_titleBlocAdviser);
		txt_titleAdviser.setBackgroundColor(getResources().getColor(R.color.red));
		EditText edit_adviserNumber = (EditText) view.findViewById(R.id.id_edit_adviserNumber);
		EditText edit_adviserName = (EditText) view.findViewById(R.id.id_edit_adviserName);
		EditText edit_adviserPhoneNumber = (EditText) view.findViewById(R.id.id_edit_adviserPhoneNumber);
		edit_adviserNumber.setText(adviser.AdviserID);
		edit_adviserName.setText(adviser.Name);
		edit_adviserPhoneNumber.setText(adviser.PhoneNumber);

		TextView txt_titleCustom = (TextView) view.findViewById(R.id.id_txt_titleBlocCustom);
		txt_titleCustom.setBackgroundColor(getResources().getColor(R.color.red));
		LinearLayout lin_masq1 = (LinearLayout) view.findViewById(R.id.id_lin_masq1);
		LinearLayout lin_vatNumber = (LinearLayout) view.findViewById(R.id.id_lin_vatNumber);
		EditText Edit_vatNumber = (EditText) view.findViewById(R.id.id_edit_VatNumber);
		LinearLayout lin_rcsNumber = (LinearLayout) view.findViewById(R.id.id_lin_rcsNumber);
		EditText Edit_rcsNumber = (EditText) view.findViewById(R.id.id_edit_rcsNumber);
		LinearLayout lin_companyName = (LinearLayout) view.findViewById(R.id.id_lin_companyName);
		EditText Edit_companyName = (EditText) view.findViewById(R.id.id_edit_companyName);
		LinearLayout lin_nafCode = (LinearLayout) view.findViewById(R.id.id_lin_nafCode);
		EditText Edit_nafCode = (EditText) view.findViewById(R.id.id_edit_nafCode);
		LinearLayout lin_masq2 = (LinearLayout) view.findViewById(R.id.id_lin_masq2);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.id_radio_iam);
		RadioGroup group1 = (RadioGroup) view.findViewById(R.id.id_radio_civility);
		EditText Edit_lastName = (EditText) view.findViewById(R.id.id_edit_lastName);
		EditText Edit_firstName = (EditText) view.findViewById(R.id.id_edit_firstName);
		EditText Edit_birthDay = (EditText) view.findViewById(R.id.id_edit_birthDay);
		EditText Edit_adress = (EditText) view.findViewById(R.id.id_edit_adress);
		EditText Edit_country = (EditText) view.findViewById(R.id.id_edit_country);
		EditText Edit_zipcode = (EditText) view.findViewById(R.id.id_edit_zipcode);
		EditText Edit_city = (EditText) view.findViewById(R.id.id_edit_city);
		EditText Edit_mail = (EditText) view.findViewById(R.id.id_edit_mail);
		EditText Edit_phoneNumber = (EditText) view.findViewById(R.id.id_edit_phoneNumber);

		RadioButton radio_mister = (RadioButton) view.findViewById(R.id.radioMister);
		RadioButton radio_madam = (RadioButton) view.findViewById(R.id.radioMadam);
		RadioButton radio_miss = (RadioButton) view.findViewById(R.id.radioMiss);
		RadioButton radio_particular = (RadioButton) view.findViewById(R.id.Radio_particular);
		RadioButton radio_professional = (RadioButton) view.findViewById(R.id.Radio_professional);
		RadioButton radio_business = (RadioButton) view.findViewById(R.id.Radio_business);
		RadioButton radio_association = (RadioButton) view.findViewById(R.id.Radio_association);

		// Type codes: "1" hides both masks; "2" shows VAT only; "3" shows VAT, RCS, company name
		// and NAF; "5" shows the same without RCS. For example, "2" makes lin_masq1 and VAT
		// visible, hides RCS, and hides lin_masq2, so company name and NAF disappear. The four ifs
		// test the same string, so at most one matches; any other code keeps the layout's
		// defaults.
		if (customer.CustomerTypeID.equals("1"))
		{
			radio_particular.setChecked(true);
			radio_professional.setChecked(false);
			radio_business.setChecked(false);
			radio_association.setChecked(false);

			lin_masq1.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
		}
		if (customer.CustomerTypeID.equals("2"))
		{
			radio_particular.setChecked(false);
			radio_professional.setChecked(true);
			radio_business.setChecked(false);
			radio_association.setChecked(false);

			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
		}
		if (customer.CustomerTypeID.equals("3"))
		{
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
		if (customer.CustomerTypeID.equals("5"))
		{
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

		// CIVILITE

		if (customer.CivilityID.equals("1"))
		{
			radio_mister.setChecked(true);
			radio_madam.setChecked(false);
			radio_miss.setChecked(false);
		}
		if (customer.CivilityID.equals("2"))
		{
			radio_mister.setChecked(false);
			radio_madam.setChecked(true);
			radio_miss.setChecked(false);
		}
		if (customer.CivilityID.equals("3"))
		{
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
		// The address box is filled from AddressCity, not from a street field.
		Edit_adress.setText(customer.AddressCity);
		try
		{
			// Numeric codes 1, 2 and 7 map to France, Espagne and Belgique; any other number
			// leaves the field empty. A non-numeric or null code makes parseInt throw
			// NumberFormatException, which falls back to France.
			switch (Integer.parseInt(AkeoLib.customer.Country))
			{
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
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			Edit_country.setText("France");
		}
		Edit_zipcode.setText(customer.Zipcode);
		Edit_city.setText(customer.City);
		Edit_mail.setText(customer.Email);
		Edit_phoneNumber.setText(customer.PhoneNumber);

		TextView txt_titleCustomer = (TextView) view.findViewById(R.id.id_txt_titleBlocCustomer);
		txt_titleCustomer.setBackgroundColor(getResources().getColor(R.color.red));
		EditText edit_holderLastName = (EditText) view.findViewById(R.id.id_edit_holderLastName);
		EditText edit_holderFirstName = (EditText) view.findViewById(R.id.id_edit_holderFirstName);
		CheckBox check_directory = (CheckBox) view.findViewById(R.id.id_check_directory);
		EditText edit_sponsorPhoneNumber = (EditText) view.findViewById(R.id.id_edit_SponsorPhoneNumber);
		EditText edit_sponsorID = (EditText) view.findViewById(R.id.id_edit_SponsorID);
		CheckBox check_billMonthly = (CheckBox) view.findViewById(R.id.id_check_billMonthly);
		CheckBox check_billPaper = (CheckBox) view.findViewById(R.id.id_check_billPaper);

		edit_holderLastName.setText(contract.UserLastName);
		edit_holderFirstName.setText(contract.UserFirstName);
		edit_sponsorPhoneNumber.setText(contract.SponsorPhoneNumber);
		edit_sponsorID.setText(contract.SponsorID);
		// Each flag ticks its box only when it equals "1"; otherwise the box is not changed from
		// its layout default.
		if (contract.Directory.equals("1"))
		{
			check_directory.setChecked(true);
		}
		if (contract.BillMonthly.equals("1"))
		{
			check_billMonthly.setChecked(true);
		}
		if (contract.BillPaper.equals("1"))
		{
			check_billPaper.setChecked(true);
		}

		TextView txt_titleOffer = (TextView) view.findViewById(R.id.id_txt_titleBlocOffer);
		txt_titleOffer.setBackgroundColor(getResources().getColor(R.color.red));
		EditText edit_forfait = (EditText) view.findViewById(R.id.id_edit_forfait);
		EditText edit_offer = (EditText) view.findViewById(R.id.id_edit_offer);
		EditText edit_option = (EditText) view.findViewById(R.id.id_edit_option);
		// The forfait title is converted from bbcode to HTML by Tools.bbcode, then rendered by
		// Html.fromHtml so its formatting shows in the field.
		edit_forfait.setText(Html.fromHtml(Tools.bbcode(contract.ForfaitTitle)));
		edit_offer.setText(contract.DetailOfferTitle);
		edit_option.setText(contract.OptionTitle);

		TextView txt_titleTerminal = (TextView) view.findViewById(R.id.id_txt_titleBlocTerminal);
		txt_titleTerminal.setBackgroundColor(getResources().getColor(R.color.red));
		ImageView img_mobile = (ImageView) view.findViewById(R.id.id_img_mobile);
		TextView txt_Model = (TextView) view.findViewById(R.id.id_txt_model);
		TextView txt_ShortDescription = (TextView) view.findViewById(R.id.id_txt_shortDescription);
		TextView txt_AmountWithTaxes = (TextView) view.findViewById(R.id.id_txt_awt);

		// The thumbnail URL is the base URL, then SupplierModel with spaces turned into
		// underscores, then ".png". For example, a model "Alpha 3" is loaded as "Alpha_3.png"
		// under the thumbnails URL.
		String img = mobilePhone.SupplierModel.replace(" ", "_");
		ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.DisplayImage(getString(R.string.urlthumbnails) + img + ".png", img_mobile);
		txt_Model.setText(mobilePhone.Model);
		txt_ShortDescription.setText(mobilePhone.ShortDescription);
		// The duration picks the price: 1 shows AmountWithTaxes, 12 shows AmountWithTaxes12, 24
		// shows AmountWithTaxes24, each with a euro sign appended. For example, NbMonth "24"
		// displays AmountWithTaxes24 followed by "€"; any other number leaves the text empty.
		switch (Integer.parseInt(contract.NbMonth))
		{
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

		TextView txt_titleRib = (TextView) view.findViewById(R.id.id_txt_titleBlocRib);
		txt_titleRib.setBackgroundColor(getResources().getColor(R.color.red));
		EditText edit_debitUserLastName = (EditText) view.findViewById(R.id.id_edit_debitUserLastName);
		EditText edit_debitUserFirstName = (EditText) view.findViewById(R.id.id_edit_debitUserFirstName);
		EditText edit_bankCode = (EditText) view.findViewById(R.id.id_edit_bankCode);
		EditText edit_branchCode = (EditText) view.findViewById(R.id.id_edit_branchCode);
		EditText edit_accountNumber = (EditText) view.findViewById(R.id.id_edit_accountNumber);
		EditText edit_accountKey = (EditText) view.findViewById(R.id.id_edit_accountKey);
		EditText edit_bankName = (EditText) view.findViewById(R.id.id_edit_bankName);
		EditText edit_bankAddress1 = (EditText) view.findViewById(R.id.id_edit_bankAdress1);
		EditText edit_bankAddress2 = (EditText) view.findViewById(R.id.id_edit_bankAdress2);
		EditText edit_bankZipCode = (EditText) view.findViewById(R.id.id_edit_bankZipCode);
		EditText edit_bankCity = (EditText) view.findViewById(R.id.id_edit_bankCity);
		edit_debitUserLastName.setText(contract.debitUserLastName);
		edit_debitUserFirstName.setText(contract.debitUserFirstName);
		edit_bankCode.setText(contract.BankCode);
		edit_branchCode.setText(contract.BranchCode);
		edit_accountNumber.setText(contract.AccountNumber);
		edit_accountKey.setText(contract.AccountKey);
		edit_bankName.setText(contract.BankName);
		edit_bankAddress1.setText(contract.BankAddress1);
		edit_bankAddress2.setText(contract.BankAddress2);
		edit_bankZipCode.setText(contract.BankZipCode);
		edit_bankCity.setText(contract.BankCity);

		LinearLayout lin_debitUser = (LinearLayout) view.findViewById(R.id.id_lin_debitUser);
		CheckBox check_debitUser = (CheckBox) view.findViewById(R.id.id_check_debituser);
		// The separate debit-user block is shown only when checkDebitUser is 1, but its fields are
		// filled below either way.
		if (contract.checkDebitUser == 1)
		{
			check_debitUser.setChecked(true);
			lin_debitUser.setVisibility(View.VISIBLE);
		}
		else
		{
			check_debitUser.setChecked(false);
			lin_debitUser.setVisibility(View.GONE);
		}
		// The IBAN is spread over seven boxes, iban1 to iban7, each filled from its own contract
		// field, followed by the BIC.
		edit_debitUserNumber = (EditText) view.findViewById(R.id.id_edit_debitUserNumber);
		spinner_debitUserComplementaryNumber = (EditText) view
				.findViewById(R.id.id_spinner_debitUserComplementaryNumber);
		spinner_debitUserTypeWay = (EditText) view.findViewById(R.id.id_spinner_debitUserTypeWay);
		edit_debitUserNameWay = (EditText) view.findViewById(R.id.id_edit_debitUserNameWay);
		edit_debitUserComplementaryAdress = (EditText) view.findViewById(R.id.id_edit_debitUserComplementaryAdress);
		edit_debitUserZipcode = (EditText) view.findViewById(R.id.id_edit_debitUserZipcode);
		edit_debitUserCity = (EditText) view.findViewById(R.id.id_edit_debitUserCity);
		edit_debitUserPhoneNumber = (EditText) view.findViewById(R.id.id_edit_debitUserPhoneNumber);
		edit_iban_1 = (EditText) view.findViewById(R.id.id_edit_iban_1);
		edit_iban_2 = (EditText) view.findViewById(R.id.id_edit_iban_2);
		edit_iban_3 = (EditText) view.findViewById(R.id.id_edit_iban_3);
		edit_iban_4 = (EditText) view.findViewById(R.id.id_edit_iban_4);
		edit_iban_5 = (EditText) view.findViewById(R.id.id_edit_iban_5);
		edit_iban_6 = (EditText) view.findViewById(R.id.id_edit_iban_6);
		edit_iban_7 = (EditText) view.findViewById(R.id.id_edit_iban_7);
		edit_bic = (EditText) view.findViewById(R.id.id_edit_bic);

		edit_debitUserNumber.setText(contract.debitUserNumber);
		spinner_debitUserComplementaryNumber.setText(contract.debitUserComplementaryNumber);
		spinner_debitUserTypeWay.setText(contract.debitUserTypeWay);
		edit_debitUserNameWay.setText(contract.debitUserNameWay);
		edit_debitUserComplementaryAdress.setText(contract.debitUserComplementaryAdress);
		edit_debitUserZipcode.setText(contract.debitUserZipcode);
		edit_debitUserCity.setText(contract.debitUserCity);
		edit_debitUserPhoneNumber.setText(contract.debitUserPhoneNumber);
		edit_iban_1.setText(contract.iban1);
		edit_iban_2.setText(contract.iban2);
		edit_iban_3.setText(contract.iban3);
		edit_iban_4.setText(contract.iban4);
		edit_iban_5.setText(contract.iban5);
		edit_iban_6.setText(contract.iban6);
		edit_iban_7.setText(contract.iban7);
		edit_bic.setText(contract.bic);

		TextView txt_titlePorta = (TextView) view.findViewById(R.id.id_txt_titleBlocporta);
		txt_titlePorta.setBackgroundColor(getResources().getColor(R.color.red));
		EditText edit_phoneNumber = (EditText) view.findViewById(R.id.id_edit_portaPhoneNumber);
		EditText edit_RIO = (EditText) view.findViewById(R.id.id_edit_rio);
		EditText edit_portabilityDate = (EditText) view.findViewById(R.id.id_edit_portabilityDate);
		edit_phoneNumber.setText(contract.PhoneNumber);
		edit_RIO.setText(contract.RIO);
		edit_portabilityDate.setText(contract.PortabilityDate);

		// Previous goes back to the contract list; next is relabelled as the synchronisation
		// action.
		Btn_ActionBefore = (Button) view.findViewById(R.id.id_btn_actionBefore);
		Btn_ActionBefore.setOnClickListener(this);
		Btn_ActionNext = (Button) view.findViewById(R.id.id_btn_actionNext);
		Btn_ActionNext.setText(this.getActivity().getString(R.string.synchro));
		Btn_ActionNext.setOnClickListener(this);

		return view;
	}

	/**
	 * Sends form fields action=ValidateOrder, DATA with the contract's JSON, SID with
	 * AkeoLib.token, and V with the app version as text. AddTask then runs and calls doPreExecute,
	 * onResult or onError on this fragment. When offline, it only shows a toast and sends nothing.
	 */
	protected void AddContractToWeb()
	{
		if (Tools.isNetworkConnected(getActivity()))
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "ValidateOrder"));
			nameValuePairs.add(new BasicNameValuePair("DATA", AkeoLib.contract.toJSON()));
			nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
			// Converts the integer version number to the string a form parameter needs.
			nameValuePairs.add(new BasicNameValuePair("V", new Integer(AkeoLib.versionNumber).toString()));
			AddTask addTask = new AddTask(this, urlApi, nameValuePairs, "", getActivity());
			addTask.execute();
		}
		else
		{
			Toast.makeText(context, getString(R.string.noCnxNetwork), Toast.LENGTH_LONG).show();	
		}
	}

	/**
	 * Asks the user to confirm before uploading. Yes closes the dialog and calls AddContractToWeb,
	 * which checks the network again because time can pass while the dialog is open; no only
	 * closes it. When offline, an error dialog is shown instead and nothing is sent.
	 */
	public void Show_Dialog_Synchro()
	{
		if (Tools.isNetworkConnected(context))
		{
			final Dialog dialog1 = new Dialog(getActivity(), R.style.FullHeightDialog);
			dialog1.setContentView(R.layout.dialog_synchro);
			TextView txt_header = (TextView) dialog1.findViewById(R.id.id_txt_header);
			TextView txt_hunder_header = (TextView) dialog1.findViewById(R.id.id_txt_onCard);
			TextView txt_msg = (TextView) dialog1.findViewById(R.id.id_txt_AddContact);
			LinearLayout lin_icon = (LinearLayout) dialog1.findViewById(R.id.id_lin_icon);
			// The icon row of the shared synchro layout is hidden for this prompt.
			lin_icon.setVisibility(View.GONE);
			txt_header.setText(getString(R.string.titleSynchroContract));
			txt_hunder_header.setText(getString(R.string.serverConnection));
			txt_msg.setText(getString(R.string.messageForContractSynchronisation));

			Button btn_yes = (Button) dialog1.findViewById(R.id.id_btn_yes);
			Button btn_no = (Button) dialog1.findViewById(R.id.id_btn_no);

			btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Closes the prompt before the upload starts, so only the waiting dialog from
					// doPreExecute stays on screen.
					dialog1.dismiss();
					AddContractToWeb();
				}
			});
			
			btn_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dialog1.dismiss();
				}
			});

			dialog1.show();	
		}
		else
		{
			final Dialog_Error dialogError =new Dialog_Error(getActivity(), "Erreur",
					"Vous devez être en ligne pour synchroniser votre contrat.", true);
			dialogError.show_dialog();
		}	
	}
	
	@Override
	public void onClick(View v)
	{
		// Dispatch compares view identity; the three ifs are independent, but a click matches at
		// most one view.
		if (v == txt_titre)
		{
			// FullScreen is called only when the host is an Accueil. The icon is then re-read from
			// AkeoLib.checkFullScreen, so with any other host it redraws the unchanged state.
			if (getActivity() instanceof Accueil)
			{
				Accueil fca = (Accueil) getActivity();
				fca.FullScreen();
			}
			if (AkeoLib.checkFullScreen == 1)
			{
				btn_FullScreen.setImageResource(R.drawable.circled_moins);
			}
			else
			{
				btn_FullScreen.setImageResource(R.drawable.circled_plus);
			}
		}
		if (v == Btn_ActionBefore)
		{
			// The fragment is created before the null check; if the fragment is detached, it
			// returns without switching.
			Fragment mContent = new GetContractList();
			if (getActivity() == null)
				return;
			if (getActivity() instanceof Accueil)
			{
				Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}
		}
		if (v == Btn_ActionNext)
		{
			// Only a customer whose SynchroID is 0 reaches the confirmation dialog. Any other
			// value shows a dialog saying the customer is not synchronised with the servers and
			// the contract cannot be saved.
			if (customer.SynchroID != 0)
			{
				Dialog_Information information = new Dialog_Information(getActivity(), "CLIENT",
						"Le client n'est pas synchronisé avec nos serveurs, vous ne pouvez pas enregistrer ce contrat.", true, R.style.FullHeightDialog);
				information.show_dialog();
			}
			else
			{
				Show_Dialog_Synchro();
			}
		}

	}

	/**
	 * Part of I_AddTask; nothing is done here for this upload.
	 */
	@Override
	public void onBdd()
	{

	}

	@Override
	public void doPreExecute()
	{
		// Runs before the request, so the user sees the waiting dialog for the whole upload.
		information.show_dialog();
	}

	@Override
	public void onError(String msgError)
	{
		// After any failure the waiting dialog closes, the message is toasted and the user is sent
		// to Welcome, but only while attached to an Accueil host.
		information.dimiss_dialog();
		// Uses the context captured in onCreateView rather than calling getActivity() again.
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		// The callback can arrive after the fragment has left its activity, so navigation is
		// skipped in that case.
		if (getActivity() != null)
		{
			if (getActivity() instanceof Accueil)
			{
				Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}
		}
	}

	@Override
	public void onResult(String JSON)
	{
		// Dismissed before parsing, so the dialog closes whether or not the response is valid
		// JSON.
		information.dimiss_dialog();
		JSONObject jObject;
		try
		{
			jObject = new JSONObject(JSON);

			// A non-empty logisticOrderNumber counts as success. If it is empty, nothing happens
			// and no message is shown. If the key is missing, getString throws JSONException and
			// the generic error toast appears. For example,
			// {"logisticOrderNumber":"A1","contractID":"42"} sets ContractID to "42".
			if (!jObject.getString("logisticOrderNumber").equals(""))
			{
				// Sets SynchroID to 2 and takes the server's contractID before the row is saved,
				// so both values are persisted together.
				AkeoLib.contract.SynchroID = 2;
				AkeoLib.contract.ContractID = jObject.getString("contractID");

				// The manager must be opened before updateContract and closed afterwards. The row
				// is located by BddId, so the local id must already be set on the contract.
				ContractBddMgr contractBddMgr = new ContractBddMgr(context);
				contractBddMgr.Open();

				contractBddMgr.updateContract(AkeoLib.contract.BddId, AkeoLib.contract);

				contractBddMgr.Close();

				information.dimiss_dialog();
				
				// After the local save, the PDF creation dialog is opened for the current
				// activity.
				PDFMgr pdfMgr = new PDFMgr(this.getActivity());
				pdfMgr.show_createPdf_dialog();
			}
		}
		catch (JSONException e1)
		{
			// Parse failures show a generic error and stay on this screen, unlike onError, which
			// navigates to Welcome.
			Toast.makeText(context, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
		}
	}

}
