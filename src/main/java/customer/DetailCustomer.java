/*
 * A fragment that edits the shared customer held in AkeoLib.customer, saves it to the local
 * database and can send it to the web API. onCreateView fills the form from that customer, shows
 * or hides the company blocks for its type, and makes fields read-only when SynchroID is 0. The
 * modify button runs CheckForm, then UpdateCustomer, then opens GetCustomerList. The synchro
 * button runs CheckForm and UpdateCustomer, then asks for confirmation and sends the customer
 * through AddTask, whose callbacks end in Exploit_json. Exploit_json stores the server CustomerID
 * and moves contracts from the temporary ID to it.
 */
package customer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.ContractBddMgr;
import bdd.CustomerBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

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

import tools.JSONfunctions;
import tools.Tools;

/**
 * Works as the listener for the customer-type radio group, so the company blocks follow the
 * checked type, and as the I_AddTask receiver, so AddTask reports its progress, result or error
 * back here.
 */
public class DetailCustomer extends Fragment implements RadioGroup.OnCheckedChangeListener, I_AddTask{

	/**
	 * Set from getActivity() in onCreateView; used for toasts, the network checks and the database
	 * managers, so it is null until the view is created.
	 */
	private Context context;
	
	private Button Btn_ActionModify;
	private Button Btn_ActionSynchro;
	
	/**
	 * The tag of the checked button in this group is parsed as the customer type number in
	 * CheckForm and stored as CustomerTypeID in UpdateCustomer.
	 */
	private RadioGroup radioGroup_iam;
	private RadioGroup radioGroup_civility;
	/**
	 * Re-read from the checked id on each CheckForm and UpdateCustomer call, not kept in sync with
	 * the group.
	 */
	private RadioButton radioButton_iam;
	private RadioButton radioButton_civility;
	
	
	private EditText Edit_vatNumber;
	private EditText Edit_rcsNumber;
	private EditText Edit_companyName;
	private EditText Edit_nafCode;
	
	private EditText Edit_lastName;
	private EditText Edit_firstName;
	private EditText Edit_birthDay;
		
	private EditText Edit_number;
	private EditText Edit_complementaryNumber;
	private EditText Edit_nameWay;
	private EditText Edit_complementaryAdress;
	
	private EditText Edit_district;
	private EditText Edit_cedex;
	private EditText Edit_postalBox;
	private EditText Edit_zipcode;
	
	private Spinner Spinner_typeWay;
	private Spinner Spinner_country;
	
	private EditText Edit_city;
	private EditText Edit_mail;
	private EditText Edit_phoneNumber;
	private EditText Edit_adviserNumber;
	
	
	private View view;
	private LinearLayout lin_vatNumber;
	private LinearLayout lin_rcsNumber;
	private LinearLayout lin_companyName;
	private LinearLayout lin_nafCode;
	/**
	 * Outer containers for the company fields: lin_masq1 holds the VAT and RCS rows, and lin_masq2
	 * is shown only for business and association types.
	 */
	private LinearLayout lin_masq1;
	private LinearLayout lin_masq2;
	
	private TextView txt_titre;
	private ImageView btn_FullScreen;
	
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Waiting dialog shown by doPreExecute while AddTask sends the customer.
	 */
	Dialog_Information information;
	
		public String msgError;
		

		private JSONfunctions jsonFunctions;
		
		
		/**
		 * API endpoint read from R.string.urlApi and passed to each AddTask.
		 */
		private String urlApi;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		this.context = getActivity();
		this.urlApi = this.getString(R.string.urlApi);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();	
		
		// The root view is kept because CheckForm and UpdateCustomer find the checked RadioButton
		// through it by id.
		view = inflater.inflate(R.layout.detail_customer,container, false);
		
		information = new Dialog_Information(getActivity(), "SYNCHRONISATION", getString(R.string.waitingSynchronisation), false, R.style.FullHeightDialog);
		
		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		
		// checkFullScreen equal to 1 shows the minus icon and any other value shows the plus icon;
		// the click handler below repeats this after toggling.
		if(AkeoLib.checkFullScreen == 1){
  			btn_FullScreen.setImageResource(R.drawable.circled_moins);
  	}else{
  		btn_FullScreen.setImageResource(R.drawable.circled_plus);
  	}	
		
		txt_titre.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Only an Accueil host can switch full screen; with any other host the icon is
	        	// still refreshed from the current flag.
	        	if(getActivity() instanceof Accueil){
		        	Accueil fca = ((Accueil)getActivity());
					fca.FullScreen();
	        	}
	        	
	        	if(AkeoLib.checkFullScreen == 1){
	      			btn_FullScreen.setImageResource(R.drawable.circled_moins);
	        	}else{
	        		btn_FullScreen.setImageResource(R.drawable.circled_plus);
	        	}
	        }
		});
		
		// Both outer company blocks start hidden; the type switch further down shows the blocks
		// that apply.
		lin_masq1 = (LinearLayout) view.findViewById(R.id.id_lin_masq1);
		lin_masq1.setVisibility(View.GONE);
		lin_vatNumber = (LinearLayout) view.findViewById(R.id.id_lin_vatNumber);
		Edit_vatNumber = (EditText) view.findViewById(R.id.id_edit_VatNumber);
		lin_rcsNumber = (LinearLayout) view.findViewById(R.id.id_lin_rcsNumber);
		Edit_rcsNumber = (EditText) view.findViewById(R.id.id_edit_rcsNumber);
		lin_companyName = (LinearLayout) view.findViewById(R.id.id_lin_companyName);
		Edit_companyName = (EditText) view.findViewById(R.id.id_edit_companyName);

		lin_nafCode = (LinearLayout) view.findViewById(R.id.id_lin_nafCode);
		Edit_nafCode = (EditText) view.findViewById(R.id.id_edit_nafCode);
		
		lin_masq2 = (LinearLayout) view.findViewById(R.id.id_lin_masq2);
		lin_masq2.setVisibility(View.GONE);
		
		
		
		
		//----------------------------
		radioGroup_iam = (RadioGroup)view.findViewById(R.id.id_radio_iam);
		radioGroup_civility = (RadioGroup)view.findViewById(R.id.id_radio_civility);
		// txt_titre is looked up again with the same id, so it still refers to the view that got
		// the click listener above.
		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		txt_titre.setText(getString(R.string.modifyCustomer));
		

		Edit_lastName = (EditText) view.findViewById(R.id.id_edit_lastName);
		Edit_firstName = (EditText) view.findViewById(R.id.id_edit_firstName);
		Edit_birthDay = (EditText) view.findViewById(R.id.id_edit_birthDay);
		
		
		Edit_number = (EditText) view.findViewById(R.id.id_edit_number);
		Edit_complementaryNumber = (EditText) view.findViewById(R.id.id_edit_complementaryNumber);
		
		//Forme Spinner TypeWay
		Spinner_typeWay = (Spinner) view.findViewById(R.id.id_spinner_typeWay);
		// The adapter is built from R.array.typeWay, so the stored TypeWay can only be selected
		// later if it matches one of these entries exactly.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.typeWay, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_typeWay.setAdapter(adapter);
			
		Edit_nameWay = (EditText) view.findViewById(R.id.id_edit_nameWay);
		Edit_complementaryAdress = (EditText) view.findViewById(R.id.id_edit_complementaryAdress);
		Edit_district = (EditText) view.findViewById(R.id.id_edit_district);
		Edit_cedex = (EditText) view.findViewById(R.id.id_edit_cedex);
		Edit_postalBox = (EditText) view.findViewById(R.id.id_edit_postalBox);
		
		//Forme Spinner Country
		Spinner_country = (Spinner) view.findViewById(R.id.id_spinner_country);
		ArrayAdapter<CharSequence> adapterCountry = ArrayAdapter.createFromResource(getActivity(), R.array.country, android.R.layout.simple_spinner_item);
		adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_country.setAdapter(adapterCountry);
		
		
		Edit_zipcode = (EditText) view.findViewById(R.id.id_edit_zipcode);
		Edit_city = (EditText) view.findViewById(R.id.id_edit_city);
		
		
		Edit_mail = (EditText) view.findViewById(R.id.id_edit_mail);
		Edit_phoneNumber = (EditText) view.findViewById(R.id.id_edit_phoneNumber);
		Edit_adviserNumber = (EditText) view.findViewById(R.id.id_edit_adviserNumber);
		// This login value is shown only briefly, because the customer's AdviserID replaces it
		// further down in this method.
		Edit_adviserNumber.setText(preferences.getString("login", ""));
		Edit_adviserNumber.setEnabled(false);
		
		//Bouton Action
		Btn_ActionModify = (Button) view.findViewById(R.id.id_btn_actionModify);
		Btn_ActionModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button_actionCustomer();
			}
		});
		
		Btn_ActionSynchro = (Button) view.findViewById(R.id.id_btn_actionSynchro);
		Btn_ActionSynchro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button_ActionSynchroCustomer();
			}
		});
	
		// Precondition: CustomerTypeID and CivilityID must be integer text, because parseInt is
		// not guarded here. For values 1, 2, 3 and 5 the matching radio is checked and the blocks
		// are set; any other number leaves the group unchecked.
		switch(Integer.parseInt(AkeoLib.customer.CustomerTypeID)){
		case 1 : 
			radioGroup_iam.check(R.id.Radio_particular);
			lin_masq1.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
			break;
		case 2 : 
			radioGroup_iam.check(R.id.Radio_professional);
			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
			break;
		// Type 3 shows every company row. Type 5 below shows the same rows except RCS, and type 2
		// shows only the VAT row.
		case 3 : 
			radioGroup_iam.check(R.id.Radio_business);
			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.VISIBLE);
			lin_masq2.setVisibility(View.VISIBLE); 
			lin_companyName.setVisibility(View.VISIBLE);
			lin_nafCode.setVisibility(View.VISIBLE);
			break;
		case 5 : 
			radioGroup_iam.check(R.id.Radio_association);
			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.VISIBLE); 
			lin_companyName.setVisibility(View.VISIBLE);
			lin_nafCode.setVisibility(View.VISIBLE);
			break;
		}
		
		switch(Integer.parseInt(AkeoLib.customer.CivilityID)){
		case 1 : 
			radioGroup_civility.check(R.id.radioMister);
			break;
		case 2 : 
			radioGroup_civility.check(R.id.radioMadam);
			break;
		case 3 : 
			radioGroup_civility.check(R.id.radioMiss);
			break;
		}
		
		Edit_lastName.setText(AkeoLib.customer.LastName);
		Edit_firstName.setText(AkeoLib.customer.FirstName);
		Edit_birthDay.setText(AkeoLib.customer.BirthDay);
		
	
		Edit_number.setText(AkeoLib.customer.NumberAdress);
		Edit_complementaryNumber.setText(AkeoLib.customer.ComplementaryNumberAdress);
		
		//Position du type de voie dans le Spinner
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> selectTypeWay = (ArrayAdapter<String>) Spinner_typeWay.getAdapter();
		// getPosition looks up the index of the stored TypeWay text in the spinner's adapter; this
		// works because the adapter above holds those entries.
		int positionTypeWay = selectTypeWay.getPosition(AkeoLib.customer.TypeWay);
		Spinner_typeWay.setSelection(positionTypeWay);
		
		Edit_nameWay.setText(AkeoLib.customer.NameWay);
		Edit_complementaryAdress.setText(AkeoLib.customer.ComplementaryAdress);
		Edit_district.setText(AkeoLib.customer.District);
		Edit_cedex.setText(AkeoLib.customer.Cedex);
		Edit_postalBox.setText(AkeoLib.customer.PostalBox);
		
		// Maps the stored country code to a spinner position: code 1 gives 0, 2 gives 1 and 7
		// gives 2. Any other number, or text that throws NumberFormatException, leaves position 0.
		int pos = 0;
		try {
			switch(Integer.parseInt(AkeoLib.customer.Country)){
			case 1:pos = 0;break;
			case 2:pos = 1;break;	
			case 7:pos = 2;break;
			}
		} catch ( NumberFormatException e ) {
		    e.printStackTrace();
		}
		Spinner_country.setSelection(pos);
		Edit_zipcode.setText(AkeoLib.customer.Zipcode);
		Edit_city.setText(AkeoLib.customer.City);
		
		Edit_mail.setText(AkeoLib.customer.Email);
		Edit_phoneNumber.setText(AkeoLib.customer.PhoneNumber);
		// Overwrites the login set earlier, so the disabled field ends up showing the customer's
		// AdviserID.
		Edit_adviserNumber.setText(AkeoLib.customer.AdviserID);
		Edit_adviserNumber.setEnabled(false);
		
		
		Edit_companyName.setText(AkeoLib.customer.getCompanyName());
		Edit_rcsNumber.setText(AkeoLib.customer.getRcsNumber());
		Edit_nafCode.setText(AkeoLib.customer.getNafCode());
		Edit_vatNumber.setText(AkeoLib.customer.getVatNumber());
		

		// SynchroID 0 locks the name, address and contact fields and leaves the type listener
		// unset. Otherwise the listener is added only now, so the programmatic check() calls above
		// do not trigger it.
		if(AkeoLib.customer.SynchroID == 0 ){
			Edit_lastName.setEnabled(false);
			Edit_firstName.setEnabled(false);
			Spinner_country.setEnabled(false);
			Edit_nameWay.setEnabled(false);
			Edit_complementaryAdress.setEnabled(false);
			Edit_district.setEnabled(false);
			Edit_cedex.setEnabled(false);
			Edit_postalBox.setEnabled(false);
			Spinner_country.setEnabled(false);
			Edit_zipcode.setEnabled(false);
			Edit_city.setEnabled(false);
			Edit_mail.setEnabled(false);
			Edit_phoneNumber.setEnabled(false);
			Edit_adviserNumber.setEnabled(false);
			
		}else radioGroup_iam.setOnCheckedChangeListener(this);
		
		return view;
	}
	

	
	
	/**
	 * Gives the same visibility per type as the switch in onCreateView. Only one branch can match
	 * the checked id, and an id that matches none changes nothing.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		if (checkedId == R.id.Radio_particular) {
			lin_masq1.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
		}
		if (checkedId == R.id.Radio_professional) {
			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.GONE);
		}
		if (checkedId == R.id.Radio_business) {
			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.VISIBLE);
			lin_masq2.setVisibility(View.VISIBLE); 
			lin_companyName.setVisibility(View.VISIBLE);
			lin_nafCode.setVisibility(View.VISIBLE);
		}
		
		if (checkedId == R.id.Radio_association) {
			lin_masq1.setVisibility(View.VISIBLE);
			lin_vatNumber.setVisibility(View.VISIBLE);
			lin_rcsNumber.setVisibility(View.GONE);
			lin_masq2.setVisibility(View.VISIBLE); 
			lin_companyName.setVisibility(View.VISIBLE);
			lin_nafCode.setVisibility(View.VISIBLE);
		}
	
	}
	
	
	/**
	 * Checks the form in a fixed order: fields for the type tag first, then name, birth date,
	 * street number and name, email and phone. It throws at the first failure, so the user sees
	 * one message at a time.
	 */
	private void CheckForm() throws Exception{

		try{
			int selectedIam = radioGroup_iam.getCheckedRadioButtonId();
			// The checked button is found through the root view by the id the group reports.
			radioButton_iam = (RadioButton)view.findViewById(selectedIam);
			
			
			// Tag 2 needs VAT only. Tag 3 needs VAT, RCS, company name and NAF. Tag 5 needs the
			// same except RCS. These are the rows made visible for the same type numbers.
			if(Integer.parseInt(radioButton_iam.getTag().toString()) == 2){
				if (Edit_vatNumber.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.vatNumber) +" est vide");
		    	}
			}
			
					
			if(Integer.parseInt(radioButton_iam.getTag().toString()) == 3){
				
				if (Edit_vatNumber.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.vatNumber) +" est vide");
		    	}
		    	if (Edit_rcsNumber.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.rcsNumber) +" est vide");
		    	}
		    	if (Edit_companyName.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.companyName) +" est vide");
		    	}
		    	if (Edit_nafCode.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.nafCode) +" est vide");
		    	}
			   
			}
			
			if(Integer.parseInt(radioButton_iam.getTag().toString()) == 5){
				
				if (Edit_vatNumber.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.vatNumber) +" est vide");
		    	}
		    	if (Edit_companyName.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.companyName) +" est vide");
		    	}
		    	if (Edit_nafCode.getText().toString().isEmpty()){
		    		throw new Exception("Le champ "+ getString(R.string.nafCode) +" est vide");
		    	}
		    	
			}
			
			
		
			if (Edit_lastName.getText().toString().isEmpty()){
	    		throw new Exception("Le champ nom est vide");
	    		}
		    if (Edit_firstName.getText().toString().isEmpty()){
		    	throw new Exception("Le champ prénom est vide");
		    }
		    // The birth date must be filled in and must pass Tools.isValidDate with the pattern
		    // dd/MM/yyyy (two-digit day and month, four-digit year).
		    if (Edit_birthDay.getText().toString().isEmpty()){
		    	throw new Exception("Le champ date de naissance est vide");
		    }else if(!Tools.isValidDate(Edit_birthDay.getText().toString(), "dd/MM/yyyy")){
		    	throw new Exception("Format date de naissance invalide");
		    }
		   
		    if (Edit_number.getText().toString().isEmpty()){
		    	throw new Exception("Le champ Numéro est vide");
		    }
		    if (Edit_nameWay.getText().toString().isEmpty()){
				throw new Exception("Le champ nom de la voie est vide");
			}
		    
		    // Tools.isVvalidEmail decides validity. An empty email is not tested separately and
		    // goes through this call.
		    if(!Tools.isVvalidEmail(Edit_mail.getText().toString())){
		    	throw new Exception("Le champ email n'est pas valide");
		    }
		    
		    if (Edit_phoneNumber.getText().toString().isEmpty()){
		    	throw new Exception("Le champ Téléphone est vide");
		    }
		}
		catch(Exception e){
			// Any exception from the checks, including a NumberFormatException from a non-numeric
			// tag, is rethrown as a plain Exception with the same message; the button handlers use
			// only that message.
			throw new Exception(e.getMessage()); 
		}
    	
	}
	
	
	/**
	 * Copies every form field into AkeoLib.customer and then writes it to the local database by
	 * BddID. The in-memory customer is changed before the write, so it keeps the new values even
	 * if the write fails and the generic error is thrown.
	 */
	public void UpdateCustomer() throws Exception{

		StringBuilder str = new StringBuilder();
		
		int selectedIam = radioGroup_iam.getCheckedRadioButtonId();
		radioButton_iam = (RadioButton)view.findViewById(selectedIam);
		
		int selectedCivility = radioGroup_civility.getCheckedRadioButtonId();
		radioButton_civility = (RadioButton)view.findViewById(selectedCivility);
		
		// Both tags are stored as text. The civility group must have a checked button, because its
		// tag is read here with no check.
		AkeoLib.customer.CustomerTypeID = radioButton_iam.getTag().toString();
		AkeoLib.customer.CivilityID = radioButton_civility.getTag().toString();
		
		AkeoLib.customer.FirstName = Edit_firstName.getText().toString();
		AkeoLib.customer.LastName = Edit_lastName.getText().toString();
		
	    // CustomerName joins first and last name with a space, for example first name A and last
	    // name B give "A B"; the other branches take the company name text.
	    if(AkeoLib.customer.FirstName != null && AkeoLib.customer.FirstName != ""){
	    	if(AkeoLib.customer.LastName != null && AkeoLib.customer.LastName != "")
	    		AkeoLib.customer.CustomerName = AkeoLib.customer.FirstName + " " + AkeoLib.customer.LastName;
	    	else AkeoLib.customer.CustomerName = Edit_companyName.getText().toString();
		}else{ 
			AkeoLib.customer.CustomerName = Edit_companyName.getText().toString();
		}
		
		AkeoLib.customer.BirthDay = Edit_birthDay.getText().toString();
		
		AkeoLib.customer.NumberAdress = Edit_number.getText().toString();
		AkeoLib.customer.ComplementaryNumberAdress = Edit_complementaryNumber.getText().toString();
		AkeoLib.customer.TypeWay = Spinner_typeWay.getSelectedItem().toString();
		AkeoLib.customer.NameWay = Edit_nameWay.getText().toString();
		AkeoLib.customer.ComplementaryAdress = Edit_complementaryAdress.getText().toString();
		AkeoLib.customer.District = Edit_district.getText().toString();
		AkeoLib.customer.Cedex = Edit_cedex.getText().toString();
		
		// The country code is taken from the spinner label: France gives 1, Espagne 2 and Belgique
		// 7. Any other label leaves the previous code.
		if(Spinner_country.getSelectedItem().toString().equals("France"))
			AkeoLib.customer.Country = "1";
		else if(Spinner_country.getSelectedItem().toString().equals("Espagne"))
			AkeoLib.customer.Country = "2";
		else if(Spinner_country.getSelectedItem().toString().equals("Belgique"))
			AkeoLib.customer.Country = "7";
		
		AkeoLib.customer.Zipcode = Edit_zipcode.getText().toString();
		AkeoLib.customer.City = Edit_city.getText().toString();
		AkeoLib.customer.PostalBox = Edit_postalBox.getText().toString();
		
		// AddressCity is the number, way type and way name joined by single spaces, for example
		// number 12, way type T and way name N give "12 T N". The getters are read after the
		// fields were assigned above.
		str.append(AkeoLib.customer.getNumberAdress());
		str.append(" ");
		str.append(AkeoLib.customer.getTypeWay());
		str.append(" ");
		str.append(AkeoLib.customer.getNameWay());
		
		AkeoLib.customer.AddressCity = str.toString();
		
		AkeoLib.customer.Email = Edit_mail.getText().toString();
		AkeoLib.customer.PhoneNumber = Edit_phoneNumber.getText().toString();
		AkeoLib.customer.AdviserID = Edit_adviserNumber.getText().toString();
		
		AkeoLib.customer.CompanyName = Edit_companyName.getText().toString();
		AkeoLib.customer.RcsNumber = Edit_rcsNumber.getText().toString();
		AkeoLib.customer.NafCode = Edit_nafCode.getText().toString();
		AkeoLib.customer.VatNumber = Edit_vatNumber.getText().toString();
		
		
		// The database is opened, updated and closed in sequence, and the toast appears only after
		// the update returns.
		try{
			//Customer
			CustomerBddMgr customerBddMgr;
			customerBddMgr = new CustomerBddMgr(context);
			customerBddMgr.Open();
			customerBddMgr.updateCustomer(AkeoLib.customer.BddID,AkeoLib.customer);
			customerBddMgr.Close();
			Toast.makeText(context, "Modification effectuée", Toast.LENGTH_SHORT).show();
			
		}
		catch(Exception e){
			e.printStackTrace();
			// The cause is printed, and the caller receives only the localized generic error
			// message.
			throw new Exception(getString(R.string.errorMessage));
		}
	}
	
	
	/**
	 * Sends the customer to the server in the background through AddTask, which calls
	 * doPreExecute, then onResult or onError. Connectivity is checked again here because it can
	 * change while the confirmation dialog is open.
	 */
	private void AddCustomerToWebBdd(){
		
		//On lance la synchronisation si l'adviser est en ligne
		//On utilise Async car il envoie les données vers le serveur pour avoir le CustomerID (identifiant d'un contact)
			
		if(Tools.isNetworkConnected(context)){
			// Request parameters: the action name, the customer as JSON, the adviser token as SID,
			// the app version number as V, and the adviser's ID as L.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("action", "AddDroidAdviserCustomer")); 
		        nameValuePairs.add(new BasicNameValuePair("DATA",AkeoLib.customer.toJSON())); //données du contact en JSON
		        nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token)); //token de l'adviser
				nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
				nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID)); 
				//Envoie
				AddTask addTask = new AddTask(this, this.urlApi, nameValuePairs, "", getActivity());  
				// The request starts only after the parameters are built. Its outcome arrives in
				// onResult or onError, not here.
				addTask.execute();
		} else{
			// When offline, nothing is sent and no waiting dialog is shown, only a toast.
			Toast.makeText(context, getString(R.string.noCnxNetwork), Toast.LENGTH_LONG).show();
		}
	
	}
	
	
	/**
	 * Builds and shows the yes/no confirmation before a sync. When there is no network it throws
	 * instead, so the caller shows the message in its error dialog, even though UpdateCustomer has
	 * already saved the local changes.
	 */
	public void Show_Dialog_Synchro() throws Exception{
		
		if(!Tools.isNetworkConnected(context)){
			throw new Exception("Vous devez être en ligne pour synchroniser votre client.");
		}
		
		// final is needed so both button listeners can dismiss this same dialog.
		final Dialog dialog = new Dialog(getActivity(),R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_synchro);
		
		TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
		TextView txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
		TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
		LinearLayout lin_icon = (LinearLayout) dialog.findViewById(R.id.id_lin_icon);
		// The icon row of the shared synchro layout is hidden for this customer confirmation.
		lin_icon.setVisibility(View.GONE); //masquer l'icon "contact"
		
		txt_header.setText(getString(R.string.titleSynchroCustomer));
		txt_hunder_header.setText(getString(R.string.serverConnection));
		txt_msg.setText(getString(R.string.messageForCustomerSynchronisation));
		
		//Boutons oui et non
		Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);
		
		// Yes closes the dialog before sending, so the waiting dialog from doPreExecute is the one
		// left on screen.
		btn_yes.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//Ferme le dialog
	        	dialog.dismiss();
				//Envoie les informations du contact vers le serveur	
	        	AddCustomerToWebBdd();
	        }
		});
		
		btn_no.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//Ferme le dialog
				dialog.dismiss();	
	        }
		});
		
		dialog.show();
	
	}
	
	

	
	/**
	 * Saves the customer locally and returns to GetCustomerList. Navigation happens only when both
	 * steps succeed and the host is an Accueil; a validation or database error shows Dialog_Error
	 * and keeps the form open.
	 */
	public void Button_actionCustomer(){
    	//on vérifie si tous les champs sont remplis
    	try{	
    		//Vérification formulaire
    		CheckForm();
    	    //Mise à jour client bdd locale
    		UpdateCustomer();
		    Fragment newContent = new GetCustomerList();
	        if (getActivity() != null && getActivity() instanceof Accueil){
	        	Accueil fca = ((Accueil)getActivity());
			    fca.switchContent(newContent);
	        }	     
	    }catch(Exception e){
	    	Dialog_Error dialogError = new Dialog_Error(getActivity(),"Erreur", e.getMessage(), true);
			dialogError.show_dialog();
	    } 	    
	}
	
	
	/**
	 * Same checks and local save as the modify button, but it ends on the sync confirmation
	 * instead of leaving the form. The server update happens later, in the AddTask callbacks.
	 */
	public void Button_ActionSynchroCustomer(){
    	//on vérifie si tous les champs sont remplis
    	try{	
    		//Vérification formulaire
    		CheckForm();
    		//Mise à jour client bdd locale
    		UpdateCustomer();
    		//Synchroniser contact vers le web
		    Show_Dialog_Synchro();
		    
	    }catch(Exception e){
	    	Dialog_Error dialogError = new Dialog_Error(getActivity(),"Erreur", e.getMessage(), true);
			dialogError.show_dialog();
	    } 	    
	}
	
	
	/* Fonction AsyncTask */

	@Override
	public void doPreExecute() {
		// This waiting dialog is dismissed in every branch of Exploit_json and in onError.
		information.show_dialog();
		
	}


	@Override
	public void onBdd() {
		
	}

	/**
	 * A failed request closes the waiting dialog, shows the message and goes to Welcome, not back
	 * to the form; this needs an Accueil host.
	 */
	@Override
	public void onError(String msgError) {
		information.dimiss_dialog();
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment newContent = new Welcome();
        if (getActivity() != null && getActivity() instanceof Accueil){
        	Accueil fca = ((Accueil)getActivity());
		    fca.switchContent(newContent);
        }
	}

	@Override
	public void onResult(String json) {
		//Decoupe du fichier json
		Exploit_json(json);
	}
	
	/**
	 * Expects a JSON object whose "Response" string is "true" and, in that case, a "CustomerID"
	 * string. A missing key or bad JSON throws JSONException and shows the generic error toast.
	 */
	private void Exploit_json(String result){
			
		try {
			
			JSONObject jObject = new JSONObject(result);
			
			if(jObject.getString("Response").equals("true")){ //Si pas d'erreur
				
				String customerID;
				customerID = jObject.getString("CustomerID");
				
				//On conserve le customerid du serveur dans le client
				AkeoLib.customer.SynchroID = 2;
				AkeoLib.customer.CustomerID = customerID;
				
				CustomerBddMgr customerBddMgr;
				customerBddMgr = new CustomerBddMgr(context);
				customerBddMgr.Open();
				customerBddMgr.updateCustomer(AkeoLib.customer.BddID,AkeoLib.customer);
				customerBddMgr.Close();
				
				//Puis on modifie le CustomerSynchroID des contrats ayant un identifiant temporaire
				ContractBddMgr contractBddMgr;
				contractBddMgr = new ContractBddMgr(context);
				contractBddMgr.Open();
				// Contracts saved under the customer's temporary ID are linked to the new server
				// CustomerID. This runs after the customer row is saved.
				contractBddMgr.UpdateContractWithSynchroCustomerID(customerID, AkeoLib.customer.CustomerTempID);
				contractBddMgr.Close();
				
				//Ferme le dialog de synchronisation
				information.dimiss_dialog();
				
				// After a successful sync the list is shown again, but only when the host is an
				// Accueil.
				Fragment newContent = new GetCustomerList();
		        if (getActivity() != null && getActivity() instanceof Accueil){
		        	Accueil fca = ((Accueil)getActivity());
				    fca.switchContent(newContent);
		        }
				
			}else{
				//Sinon je lance un message d'erreur
				information.dimiss_dialog();
				// A "Response" other than "true" leaves the local customer unchanged and only
				// shows the generic error.
				Toast.makeText(context, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
			}
		
		
		} catch (JSONException e) {
			e.printStackTrace();
			information.dimiss_dialog();
			Toast.makeText(context, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
