/*
 * Collects the fourth step of a contract form: customer choice, optional user and sponsor,
 * optional separate debit holder, bank details with IBAN and BIC, and optional number portability.
 * onCreateView binds the widgets and loads the adviser's customers into a spinner. Next runs
 * CheckForm and then AddContract, which copies every field into the shared AkeoLib.contract and
 * AkeoLib.customer objects and moves the hosting Accueil activity to step 5. The Before button
 * either goes back in the back stack or, when bit 0x400 of the contract's BinValue is set,
 * validates and saves like Next and then opens step 4_1. CheckForm must pass before AddContract
 * runs, because AddContract reads the selected customer without checking the spinner position.
 */
package contract;

import adapter.SpinnerCustomerAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import application.AkeoLib;

import bdd.CustomerBddMgr;

import com.akeo.akeolib2.R;
import com.google.analytics.tracking.android.Log;
import com.dorretor.akeolib.Accueil;

import dal.Customer;

import dialog.Dialog_Error;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tools.JSONfunctions;
import tools.Tools;

/**
 * The fragment is its own click listener for the title and both buttons; onClick tells them apart
 * by comparing object identity.
 */
public class AddContractStep4 extends Fragment implements View.OnClickListener {

	public  String 					msgError;
	private	View 					masterView;
	private Context 				context;
	private JSONfunctions			jsonFunctions;
	private Button					btn_ActionBefore, btn_ActionNext;
	private ImageView				btn_FullScreen;
	private EditText				edit_phoneNumber, edit_RIO, edit_portabilityDate, edit_sponsorID, 
									edit_sponsorPhoneNumber,edit_lastName,edit_firstName,
									edit_debitUserLastName,edit_debitUserFirstName,edit_debitUserNumber,edit_debitUserNameWay,edit_debitUserComplementaryAdress,edit_debitUserZipcode,edit_debitUserCity,edit_debitUserPhoneNumber,
									edit_iban_1,edit_iban_2,edit_iban_3,edit_iban_4,edit_iban_5,edit_iban_6,edit_iban_7,edit_bic,
									edit_bankCode,edit_branchCode,edit_accountNumber,edit_accountKey,edit_bankName,edit_bankAddress1,edit_bankAddress2,edit_bankZipCode,edit_bankCity;
	
	private CheckBox				check_directory,check_billMonthly,check_billPaper,check_debitUser;
	private SharedPreferences		preferences ;
	private SharedPreferences.Editor	prefsEditor;
	private LinearLayout 			bloc_list,bloc_pager,bloc_debitUser;
	private ProgressBar 			Loading;
	private TextView 				txt_titre,txt_titleCustomer,txt_titleRib,txt_titlePorta;
	private String					token, login, urlApi;
	private Spinner					spinner_custommer,spinner_debitUserComplementaryNumber,spinner_debitUserTypeWay;
	private SpinnerCustomerAdapter 	spinnerCustomerAdapter;
	private ArrayList<Customer> 	customerList;
	private ListView 				lst_mobilePhone;

	/**
	 * Runs before any other method here, so every widget field and customerList are set by the
	 * time CheckForm, AddContract or onClick use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context = getActivity();
		
		urlApi						= getString(R.string.urlApi);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();

		masterView 			= inflater.inflate(R.layout.add_contract_step_4, container, false);
		txt_titre			= (TextView) masterView.findViewById(R.id.id_txt_titre);
		
		btn_FullScreen		= (ImageView) masterView.findViewById(R.id.id_img_fullscreen);
		// AkeoLib.checkFullScreen equal to 1 shows circled_moins and any other value shows
		// circled_plus; onClick repeats this test after toggling.
		if(AkeoLib.checkFullScreen == 1)
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		else
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		
		Loading				= (ProgressBar) masterView.findViewById(R.id.id_progress_loading);
		lst_mobilePhone 	= (ListView) masterView.findViewById(R.id.id_list_mobilePhone);
		bloc_list			= (LinearLayout) masterView.findViewById(R.id.id_bloc_list);
		bloc_pager			= (LinearLayout) masterView.findViewById(R.id.id_bloc_pager);
		bloc_debitUser		= (LinearLayout) masterView.findViewById(R.id.id_lin_debitUser);
		// The debit-holder block stays hidden until check_debitUser is ticked; the checkbox
		// listener below switches it.
		bloc_debitUser.setVisibility(View.GONE);

		/* Variables for request */
		token				= preferences.getString("token", "");
		login				= preferences.getString("login", "");
		
		// Item position 0 of this spinner counts as no choice: CheckForm rejects it, and position
		// p maps to customerList.get(p - 1).
		spinner_custommer			= (Spinner) masterView.findViewById(R.id.id_spinner_customerID);
		
		txt_titleCustomer			= (TextView) masterView.findViewById(R.id.id_txt_titleBlocCustomer);
		txt_titleCustomer.setBackgroundColor(AkeoLib.contract.ColorStyle);
		
		edit_lastName				= (EditText) masterView.findViewById(R.id.id_edit_lastName);
		edit_firstName				= (EditText) masterView.findViewById(R.id.id_edit_firstName);
		
		check_directory				= (CheckBox) masterView.findViewById(R.id.id_check_directory);
		
		edit_sponsorPhoneNumber		= (EditText) masterView.findViewById(R.id.id_edit_SponsorPhoneNumber);
		edit_sponsorID				= (EditText) masterView.findViewById(R.id.id_edit_SponsorID);
		
		check_billMonthly			= (CheckBox) masterView.findViewById(R.id.id_check_billMonthly);
		check_billPaper				= (CheckBox) masterView.findViewById(R.id.id_check_billPaper);
		check_debitUser				= (CheckBox) masterView.findViewById(R.id.id_check_debituser);
		
		txt_titleRib				= (TextView) masterView.findViewById(R.id.id_txt_titleBlocRib);
		txt_titleRib.setBackgroundColor(AkeoLib.contract.ColorStyle);
		edit_debitUserLastName		= (EditText) masterView.findViewById(R.id.id_edit_debitUserLastName);
		edit_debitUserFirstName		= (EditText) masterView.findViewById(R.id.id_edit_debitUserFirstName);
		edit_debitUserNumber		= (EditText) masterView.findViewById(R.id.id_edit_debitUserNumber);
		
		
		spinner_debitUserComplementaryNumber = (Spinner) masterView.findViewById(R.id.id_spinner_debitUserComplementaryNumber);
		spinner_debitUserTypeWay	= (Spinner) masterView.findViewById(R.id.id_spinner_debitUserTypeWay);
		edit_debitUserNameWay		= (EditText) masterView.findViewById(R.id.id_edit_debitUserNameWay);
		edit_debitUserComplementaryAdress= (EditText) masterView.findViewById(R.id.id_edit_debitUserComplementaryAdress);
		edit_debitUserZipcode		= (EditText) masterView.findViewById(R.id.id_edit_debitUserZipcode);
		edit_debitUserCity			= (EditText) masterView.findViewById(R.id.id_edit_debitUserCity);
		edit_debitUserPhoneNumber	= (EditText) masterView.findViewById(R.id.id_edit_debitUserPhoneNumber);
		
		edit_iban_1					= (EditText) masterView.findViewById(R.id.id_edit_iban_1);
		edit_iban_2					= (EditText) masterView.findViewById(R.id.id_edit_iban_2);
		edit_iban_3					= (EditText) masterView.findViewById(R.id.id_edit_iban_3);
		edit_iban_4					= (EditText) masterView.findViewById(R.id.id_edit_iban_4);
		edit_iban_5					= (EditText) masterView.findViewById(R.id.id_edit_iban_5);
		edit_iban_6					= (EditText) masterView.findViewById(R.id.id_edit_iban_6);
		edit_iban_7					= (EditText) masterView.findViewById(R.id.id_edit_iban_7);
		
		edit_bic					= (EditText) masterView.findViewById(R.id.id_edit_bic);
		edit_bankCode				= (EditText) masterView.findViewById(R.id.id_edit_bankCode);
		edit_branchCode				= (EditText) masterView.findViewById(R.id.id_edit_branchCode);
		edit_accountNumber			= (EditText) masterView.findViewById(R.id.id_edit_accountNumber);
		edit_accountKey				= (EditText) masterView.findViewById(R.id.id_edit_accountKey);
		edit_bankName				= (EditText) masterView.findViewById(R.id.id_edit_bankName);
		edit_bankAddress1			= (EditText) masterView.findViewById(R.id.id_edit_bankAdress1);
		edit_bankAddress2			= (EditText) masterView.findViewById(R.id.id_edit_bankAdress2);
		edit_bankZipCode			= (EditText) masterView.findViewById(R.id.id_edit_bankZipCode);
		edit_bankCity				= (EditText) masterView.findViewById(R.id.id_edit_bankCity);
		
		
				
	
	      // On crée un ArrayAdapter à partir de la ressource
	       ArrayAdapter<CharSequence> adapter_Compl = ArrayAdapter.createFromResource(getActivity(), 
	    		   R.array.complementaryNumber, android.R.layout.simple_spinner_item);

	      // On définit quelques propriétés du Spinner
	      adapter_Compl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      spinner_debitUserComplementaryNumber.setAdapter(adapter_Compl);
	      spinner_debitUserComplementaryNumber.setFocusable(true);
	      spinner_debitUserComplementaryNumber.setFocusableInTouchMode(true);
	      // This listener only moves focus to the next field.
	      spinner_debitUserComplementaryNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	   		private boolean flag = false;
	   
	    	@Override
	    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    
	    			// Android calls onItemSelected once when the adapter is first laid out. The
	    			// flag swallows that first call, so focus moves only on later selections.
	    			if (!flag) {
	    				flag = true;
	    	            return;

	    			}
	    			else
	    			{
	    				spinner_debitUserTypeWay.requestFocus();
	    			}
	    		}
	    
	    		@Override
	    		public void onNothingSelected(AdapterView<?> arg0) {
	    		}
	    	});  	      
	       
	       
	      
	      // On crée un ArrayAdapter à partir de la ressource
	       ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.typeWay, android.R.layout.simple_spinner_item);

	      // On définit quelques propriétés du Spinner
	      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      spinner_debitUserTypeWay.setAdapter(adapter);
	      spinner_debitUserTypeWay.setFocusable(true);
	      spinner_debitUserTypeWay.setFocusableInTouchMode(true);
	      // Same one-shot flag as the spinner above; after the first call, each selection moves
	      // focus to the street name field.
	      spinner_debitUserTypeWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	  		private boolean flag = false;
	  
	    	@Override
	    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    
	    			if (!flag) {
	    				flag = true;
	    	            return;

	    			}
	    			else
	    			{
	    				edit_debitUserNameWay.requestFocus();
	    			}
	    		}
	    
	    		@Override
	    		public void onNothingSelected(AdapterView<?> arg0) {
	    		}
	    	});

		    txt_titlePorta				= (TextView) masterView.findViewById(R.id.id_txt_titleBlocporta);
			txt_titlePorta.setBackgroundColor(AkeoLib.contract.ColorStyle);
			edit_phoneNumber 		= (EditText) masterView.findViewById(R.id.id_edit_phoneNumber);
			edit_RIO				= (EditText) masterView.findViewById(R.id.id_edit_rio);
			edit_portabilityDate	= (EditText) masterView.findViewById(R.id.id_edit_portabilityDate);
		
		
		
		btn_ActionNext			= (Button) masterView.findViewById(R.id.id_btn_actionNext);
		btn_ActionBefore		= (Button) masterView.findViewById(R.id.id_btn_actionBefore);
		
		customerList			= new ArrayList<Customer>();
		
	    // Reads the customers of the current adviser, then closes the manager; a null result
	    // becomes an empty list so the adapter and CheckForm never see null.
	    CustomerBddMgr customerBddMgr = new CustomerBddMgr(context);
		customerBddMgr.Open();
		customerList 		= customerBddMgr.GetCustomerList(AkeoLib.adviser.AdviserID);
		if ( customerList == null)
			customerList 	= new ArrayList<Customer>();
		customerBddMgr.Close();

		
		// If building the adapter throws, the stack trace is printed and the spinner is left
		// without an adapter.
		try {
			spinner_custommer.setPrompt("Mais argh alors");
			spinnerCustomerAdapter = new SpinnerCustomerAdapter(context, android.R.layout.simple_spinner_item, customerList);
			spinner_custommer.setAdapter(spinnerCustomerAdapter);
		} catch (Exception e) {
			e.printStackTrace();
	    }

		txt_titre.setOnClickListener(this);
		btn_ActionNext.setOnClickListener(this);
		btn_ActionBefore.setOnClickListener(this);
		
		// BinValue is parsed as a decimal integer and bit 0x400 (1024) is tested. For example
		// "1536" is 0x600, the bit is set, and Before gets the other label. A value that is not a
		// number throws NumberFormatException here, since nothing catches it.
		if((Integer.parseInt(AkeoLib.contract.BinValue) & 0x400) == 1024)
		{
			btn_ActionBefore.setText("Acheter un mobile au prix nu");
		}
		
		
		
		// Activation bloc debit user
		check_debitUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Ticking shows the debit-holder block and focuses its last name. Unticking hides it
			// and puts focus on the first IBAN part.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(check_debitUser.isChecked())
				{
					bloc_debitUser.setVisibility(View.VISIBLE);
					edit_debitUserLastName.requestFocus();
				}
				else
				{
					bloc_debitUser.setVisibility(View.GONE);
					edit_iban_1.requestFocus();
				}
			}
		});
		return masterView;				
	}


	/**
	 * Runs the checks in a fixed order and stops at the first failure, so the user sees one
	 * message per attempt. It also sets AkeoLib.customer as soon as a customer is chosen, even
	 * when a later check fails.
	 */
	private void CheckForm() throws Exception
	{
		try {
			
			
			// Check a customer is selected
			if( spinner_custommer.getSelectedItemPosition() == 0 )
				throw new Exception("Vous devez sélectionner un client.");
			
			// Position 3 in the spinner selects customerList index 2.
			AkeoLib.customer = customerList.get(spinner_custommer.getSelectedItemPosition()-1);

			
			// Any customer whose Country is not the string "1" is rejected.
			if( !AkeoLib.customer.Country.equals("1") )		
				throw new Exception("L'offre AKEO Mobile n'est disponible que pour les Clients résidant en France Métropolitaine.");		
						
			
			// Last name and first name must be both filled or both empty; two empty fields pass.
			if(!edit_lastName.getText().toString().isEmpty() && edit_firstName.getText().toString().isEmpty())
			{
				throw new Exception("Le champ Prénom est vide");
			}
			if(!edit_firstName.getText().toString().isEmpty() && edit_lastName.getText().toString().isEmpty())
			{
				throw new Exception("Le champ Nom est vide");
			}
			
			// Sponsor phone number and sponsor ID may not both be set; either one alone, or
			// neither, passes.
			if(!edit_sponsorPhoneNumber.getText().toString().isEmpty() && !edit_sponsorID.getText().toString().isEmpty())
			{
				throw new Exception("Pour le parrainnage, vous devez indiquer le numéro de téléphone OU le N°Client.");
			}
			
			
			
			/********************** Bloc user debit *********************************/
			if(check_debitUser.isChecked())
			{
				// These checks run only when the box is ticked. Street number, address complement
				// and phone are not required.
				if(edit_debitUserFirstName.getText().toString().isEmpty())
				{
					throw new Exception("Le champ Prénom de personne prelevée est vide");
				}
				if(edit_debitUserLastName.getText().toString().isEmpty())
				{
					throw new Exception("Le champ Nom de personne prelevée est vide");
				}

				if(edit_debitUserNameWay.getText().toString().isEmpty())
				{
					throw new Exception("Le champ \"Nom de la voie\" de la personne à prélever est vide");
				}
				
				if(edit_debitUserZipcode.getText().toString().isEmpty())
				{
					throw new Exception("Le champ \"Code Postal\" de la personne à prélever est vide");
				}

				if(edit_debitUserCity.getText().toString().isEmpty())
				{
					throw new Exception("Le champ \"Ville\" de la personne à prélever est vide");
				}
			}
			
			
			/********************** Bloc user RIB *********************************/
			if(edit_bankName.getText().toString().isEmpty())
			{
				// Bank name, first address line, zip code and city are required. Bank code, branch
				// code, account number, account key and second address line are never checked.
				throw new Exception("Le champ \"Nom Banque\" est vide");
			}
			if(edit_bankAddress1.getText().toString().isEmpty())
			{
				throw new Exception("Le champ \"Adresse Banque\" est vide");
			}
			if(edit_bankZipCode.getText().toString().isEmpty())
			{
				throw new Exception("Le champ \"Code Postal Banque\" est vide");
			}
			if(edit_bankCity.getText().toString().isEmpty())
			{
				throw new Exception("Le champ \"Ville Banque\" est vide");
			}
			
			
			// Each of the seven IBAN parts must be non-empty; they all share one message, so the
			// user is not told which part is missing.
			if(edit_iban_1.getText().toString().isEmpty())
			{
				throw new Exception("Le champ \"IBAN\" est vide");
			}
		    if(edit_iban_2.getText().toString().isEmpty())
		    {
		    	throw new Exception("Le champ \"IBAN\" est vide");
		    }
		    if(edit_iban_3.getText().toString().isEmpty())
		    {
		    	throw new Exception("Le champ \"IBAN\" est vide");
		    }
		    if(edit_iban_4.getText().toString().isEmpty())
		    {
		    	throw new Exception("Le champ \"IBAN\" est vide");
		    }
		    if(edit_iban_5.getText().toString().isEmpty())
		    {
		    	throw new Exception("Le champ \"IBAN\" est vide");
		    }
		    if(edit_iban_6.getText().toString().isEmpty())
		    {
		    	throw new Exception("Le champ \"IBAN\" est vide");
		    }
		    if(edit_iban_7.getText().toString().isEmpty())
		    {
		    	throw new Exception("Le champ \"IBAN\" est vide");
		    }					
		    
			if(edit_bic.getText().toString().isEmpty())
			{
				throw new Exception("Le champ \"BIC ou SWIFT\" est vide");
			}
			
			
			
			// The country code is fixed to "FR" and the user types only the parts after it. Each
			// part is trimmed here, so only inner separators are left.
			String iban = "FR" + edit_iban_1.getText().toString().trim() + 									
							edit_iban_2.getText().toString().trim() + 
							edit_iban_3.getText().toString().trim() + 	
							edit_iban_4.getText().toString().trim() + 
							edit_iban_5.getText().toString().trim() + 
							edit_iban_6.getText().toString().trim()+ 
							edit_iban_7.getText().toString().trim();	

	
			// Spaces, dashes and underscores are removed before validation. For example, a first
			// part typed as "76-3" counts as "763".
			if (!Tools.isValidIban(iban.replace(" ", "").replace("-", "").replace("_", "")))
			{
				throw new Exception("L'IBAN est Invalide");
			}

			
			// A BIC has 8 or 11 characters, counted without surrounding spaces.
			int bicLength = edit_bic.getText().toString().trim().length();
			// With "ABCDFRPP" the length is 8 and the check passes; a 9- or 10-character code
			// fails.
			if(bicLength != 8 && bicLength != 11)
			{
				throw new Exception("Le champ \"BIC\" est invalide");
			}
			
			/********************** Bloc user portaibility ******************************/
			if(edit_phoneNumber.getText().length() == 0 || edit_RIO.getText().length() == 0 || edit_portabilityDate.getText().length() == 0)
			{
				// Reached when at least one of phone, RIO and date is empty. All three empty means
				// no portability and passes. Otherwise the branches run in order. For example,
				// phone and RIO empty with a date set matches none of the first five branches and
				// reaches the "N° de Mobile" message.
				if(edit_phoneNumber.getText().length() == 0 && edit_RIO.getText().length() == 0 && edit_portabilityDate.getText().length() == 0)
				{
				        // All 3 Fields empty 
				}	
				else if(edit_phoneNumber.getText().length() != 0 && edit_RIO.getText().length() == 0)
				{
					throw new Exception("Le Champ RIO est vide.");
				}
				else if(edit_phoneNumber.getText().length() != 0 && edit_portabilityDate.getText().length() == 0)
				{
					throw new Exception("Le Champ Date de Portabilité est vide.");
				}
				
				else if(edit_phoneNumber.getText().length() == 0 && edit_RIO.getText().length() != 0)
				{
					throw new Exception("Le Champ N° de Mobile est vide.");
				}
				else if(edit_RIO.getText().length() != 0 && edit_portabilityDate.getText().length() == 0)
				{
					throw new Exception("Le Champ Date de Portabilité est vide.");
				}
				
				else if(edit_phoneNumber.getText().length() == 0 && edit_portabilityDate.getText().length() != 0)
				{
					throw new Exception("Le Champ N° de Mobile est vide.");
				}
				else if(edit_RIO.getText().length() == 0 && edit_portabilityDate.getText().length() != 0)
				{
					throw new Exception("Le Champ RIO est vide.");
				}
			}
			else
			{
				// All three fields are filled here. The phone is checked first, and the RIO is
				// checked against it, so both failures give the same message.
				if(!Tools.isValidPhoneNumber(edit_phoneNumber.getText().toString()))
					throw new Exception("Le RIO et/ou le numéro de mobile sont incorrects. Merci de vérifier votre saisie.");
				
				// Both RIO and phone are trimmed before being compared; the phone check above uses
				// the text untrimmed.
				if(!Tools.isValidRio(edit_RIO.getText().toString().trim(), edit_phoneNumber.getText().toString().trim()) )
					throw new Exception("Le RIO et/ou le numéro de mobile sont incorrects. Merci de vérifier votre saisie.");
					
				// Checking the format before parse keeps a badly formed date from surfacing as a
				// ParseException message.
				if(!Tools.validateDate(edit_portabilityDate.getText().toString()))
				{
					throw new Exception("Format date de portabilité invalide");
				}
				
				Date portabilityDate;
				// The pattern dd/MM/yyyy must match the date format Tools.validateDate accepts.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
		        portabilityDate = sdf.parse(edit_portabilityDate.getText().toString());
		        
		        System.out.println(portabilityDate);
		        
				// Tools returns the exact string "portabilityDateOk" on success; any other return
				// value is used as the error text shown to the user.
				String retPortabilitydate = Tools.isValidePortabilityDate(portabilityDate);        
		        
				if(!retPortabilitydate.equals("portabilityDateOk"))
				{
					throw new Exception(retPortabilitydate);
				}
				Log.e("cest ok");
			}
				
		}
		catch (Exception e) {
			// The stack trace is printed, then a new Exception carrying only the message is
			// thrown. Callers use that message as the dialog text.
			e.printStackTrace();
			throw new Exception(e.getMessage());
			
		}
	}
	
	
	/**
	 * AddContract runs only when CheckForm returns normally. Any exception from either method is
	 * shown to the user as its message in an error dialog.
	 */
	public void Button_actionNext()
	{
				
		try {
			CheckForm();
			
			AddContract();
			
		} catch (Exception e) {
			
			Dialog_Error dialogError = new Dialog_Error(getActivity(), "Erreur", e.getMessage(), true);
			dialogError.show_dialog();
		}

		
	}
	
	
	
	/**
	 * Copies the form into the shared AkeoLib.contract and then opens step 5. It assumes CheckForm
	 * has just passed: with spinner position 0 the get(-1) call throws IndexOutOfBoundsException.
	 */
	private void AddContract()
	{

		AkeoLib.customer = customerList.get(spinner_custommer.getSelectedItemPosition()-1);
		
		// The debit-holder names are copied whenever they are non-empty, even with the box
		// unticked; other debit fields come from the customer in that case.
		if( edit_debitUserLastName.getText().toString().length() != 0 )
			AkeoLib.contract.debitUserLastName				= edit_debitUserLastName.getText().toString();
		else
			AkeoLib.contract.debitUserLastName				 = "";
		if(edit_debitUserFirstName.getText().toString().length() != 0 )
			AkeoLib.contract.debitUserFirstName				 = edit_debitUserFirstName.getText().toString();
		else
			AkeoLib.contract.debitUserFirstName				 = "";
		
		
		
		if( check_debitUser.isChecked())
		{
			AkeoLib.contract.checkDebitUser					= 1;
			AkeoLib.contract.debitUserNumber				= edit_debitUserNumber.getText().toString();
			// getSelectedItem() on each spinner assumes its adapter has items; the adapters are
			// filled from resource arrays in onCreateView.
			AkeoLib.contract.debitUserComplementaryNumber	= spinner_debitUserComplementaryNumber.getSelectedItem().toString(); 
			AkeoLib.contract.debitUserTypeWay				= spinner_debitUserTypeWay.getSelectedItem().toString(); 
			AkeoLib.contract.debitUserNameWay				= edit_debitUserNameWay.getText().toString();			
			AkeoLib.contract.debitUserComplementaryAdress	= edit_debitUserComplementaryAdress.getText().toString();
			AkeoLib.contract.debitUserZipcode				= edit_debitUserZipcode.getText().toString(); 
			AkeoLib.contract.debitUserCity					= edit_debitUserCity.getText().toString(); 	
			
			// Street number, type and name are joined by spaces with a trailing space. For example
			// "12", "rue", "des Lilas" gives "12 rue des Lilas ".
			String Address1 		= AkeoLib.contract.debitUserNumber;
			   	  	  Address1 		+= " " + AkeoLib.contract.debitUserTypeWay;
			   	  	  Address1 		+= " " + AkeoLib.contract.debitUserNameWay;
			   	  	  Address1 		+= " ";
			   	AkeoLib.contract.debitUserAddress1= Address1;
			   	AkeoLib.contract.debitUserAddress2= AkeoLib.contract.debitUserComplementaryAdress;
			AkeoLib.contract.debitUserPhoneNumber			= edit_debitUserPhoneNumber.getText().toString();
		}
		else
		{
			// With no separate debit holder, the address fields and phone fall back to the
			// selected customer's own data; the street parts are left empty.
			AkeoLib.contract.checkDebitUser						= 0;
			AkeoLib.contract.debitUserNumber					= "";
			AkeoLib.contract.debitUserComplementaryNumber		= "";
			AkeoLib.contract.debitUserTypeWay					= "";
			AkeoLib.contract.debitUserNameWay					= "";			
			AkeoLib.contract.debitUserComplementaryAdress		= AkeoLib.customer.ComplementaryAdress;
			AkeoLib.contract.debitUserZipcode					= AkeoLib.customer.Zipcode; 
			AkeoLib.contract.debitUserCity						= AkeoLib.customer.City; 
			AkeoLib.contract.debitUserAddress1					= AkeoLib.customer.AddressCity;
			AkeoLib.contract.debitUserAddress2					= AkeoLib.customer.ComplementaryAdress;
			AkeoLib.contract.debitUserPhoneNumber				= AkeoLib.customer.PhoneNumber;
			
		}
			
		String iban_1 = edit_iban_1.getText().toString().trim();
		String iban_2 = edit_iban_2.getText().toString().trim();
		String iban_3 = edit_iban_3.getText().toString().trim(); 
		String iban_4 = edit_iban_4.getText().toString().trim(); 
		String iban_5 = edit_iban_5.getText().toString().trim(); 
		String iban_6 = edit_iban_6.getText().toString().trim(); 
		String iban_7 = edit_iban_7.getText().toString().trim(); 

		
		// Same "FR" plus seven parts as in CheckForm, with the separators removed as for validation.
		AkeoLib.contract.iban			= ("FR" + iban_1 + iban_2 + iban_3 + iban_4 + iban_5 + iban_6 + iban_7).replace(" ", "").replace("-", "").replace("_", "");
		// The parts are also kept one by one, trimmed but with inner separators left as typed.
		AkeoLib.contract.iban1			= edit_iban_1.getText().toString().trim(); 
		AkeoLib.contract.iban2			= edit_iban_2.getText().toString().trim(); 
		AkeoLib.contract.iban3			= edit_iban_3.getText().toString().trim(); 
		AkeoLib.contract.iban4			= edit_iban_4.getText().toString().trim(); 
		AkeoLib.contract.iban5			= edit_iban_5.getText().toString().trim(); 
		AkeoLib.contract.iban6			= edit_iban_6.getText().toString().trim(); 
		AkeoLib.contract.iban7			= edit_iban_7.getText().toString().trim(); 
		
		// Only the BIC is trimmed; the other bank fields are stored exactly as typed.
		AkeoLib.contract.bic			= edit_bic.getText().toString().trim();
		AkeoLib.contract.BankCode		= edit_bankCode.getText().toString();
		AkeoLib.contract.BranchCode		= edit_branchCode.getText().toString();
		AkeoLib.contract.AccountNumber	= edit_accountNumber.getText().toString();
		AkeoLib.contract.AccountKey		= edit_accountKey.getText().toString();
		AkeoLib.contract.BankName		= edit_bankName.getText().toString();
		AkeoLib.contract.BankAddress1	= edit_bankAddress1.getText().toString();
		AkeoLib.contract.BankAddress2	= edit_bankAddress2.getText().toString();
		AkeoLib.contract.BankZipCode	= edit_bankZipCode.getText().toString();
		AkeoLib.contract.BankCity		= edit_bankCity.getText().toString();
		
		// The portability fields are stored as typed, including empty strings when portability was
		// left blank.
		AkeoLib.contract.PhoneNumber	= edit_phoneNumber.getText().toString();
		AkeoLib.contract.PortabilityDate= edit_portabilityDate.getText().toString();
		AkeoLib.contract.RIO			= edit_RIO.getText().toString();
		
		AkeoLib.contract.SponsorID		= edit_sponsorID.getText().toString();
		// SponsorName is always reset to empty; only the ID and phone come from the form.
		AkeoLib.contract.SponsorName	= "";
		AkeoLib.contract.SponsorPhoneNumber	= edit_sponsorPhoneNumber.getText().toString();
		
		AkeoLib.contract.UserLastName	= edit_lastName.getText().toString();
		AkeoLib.contract.UserFirstName	= edit_firstName.getText().toString();
		
		
		// The three options are stored as the strings "1" and "0", not as booleans.
		if(check_directory.isChecked())
			AkeoLib.contract.Directory	= "1";
		else
			AkeoLib.contract.Directory	= "0";
		
		if(check_billMonthly.isChecked())
			AkeoLib.contract.BillMonthly= "1";
		else
			AkeoLib.contract.BillMonthly= "0";
		
		if(check_billPaper.isChecked())
			AkeoLib.contract.BillPaper	= "1";
		else
			AkeoLib.contract.BillPaper	= "0";
			
		
		
		Fragment mContent = new AddContractStep5();
		
		// getActivity() is null once the fragment is detached, and in that case no navigation
		// happens.
		if(getActivity() == null) return;

		// Navigation works only under Accueil. Any other host leaves the contract data saved but
		// the screen unchanged.
		if (getActivity() instanceof Accueil) {
            Accueil fca =  (Accueil) getActivity();
            fca.switchContentWithBackStack(mContent, "step5");
        }
		

		
	}

    @Override
	public void onClick(View v) {
		
		// Clicking the title toggles full screen through the activity and then refreshes the icon
		// from AkeoLib.checkFullScreen, so the icon follows the flag and not the click.
		if (v == txt_titre) {
			
			if (getActivity() instanceof Accueil) {
	            Accueil fca =  (Accueil) getActivity();
	            fca.FullScreen();
	        }
			
			if(AkeoLib.checkFullScreen == 1)
				btn_FullScreen.setImageResource(R.drawable.circled_moins);
			else
				btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}
		if (v == btn_ActionBefore)
		{
			try {
				
				// The same bit test as in onCreateView picks what Before does. When the bit is
				// set, it validates and saves like Next, then opens step 4_1. When it is clear, it
				// pops the back stack.
				if((Integer.parseInt(AkeoLib.contract.BinValue) & 0x400) == 1024)
				{
					
					CheckForm();
					AddContract();
					
					Fragment mContent = new AddContractStep4_1();
					
					if(getActivity() == null) return;
		
					if (getActivity() instanceof Accueil) {
			            Accueil fca =  (Accueil) getActivity();
			            fca.switchContentWithBackStack(mContent, "step4-1");
			        }

				}
				else
					getActivity().getSupportFragmentManager().popBackStack();
	
			} catch (Exception e) {
				// A failure from CheckForm or AddContract is shown the same way as for Next.
				Dialog_Error dialogError = new Dialog_Error(getActivity(), "Erreur", e.getMessage(), true);
				dialogError.show_dialog();
			}
			
		}
		
		// Next goes through Button_actionNext, which has its own error dialog.
		if(v==btn_ActionNext)
		{
			Button_actionNext();			
		}
	}


}
