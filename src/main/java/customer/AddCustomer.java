/*
 * Collects a new customer's identity, address and company details in a form, validates them, saves
 * the customer to the local database and then offers to send it to the server. The Add button runs
 * CheckForm, AddCustomer and Show_Dialog_Synchro in that order, and an exception from either of
 * the first two ends the chain in an error dialog. AddCustomer leaves the saved customer in the
 * shared AkeoLib.customer, which AddCustomerToWeb serializes for the request and Exploit_json
 * later updates with the server's ID and synchro state 2. The I_AddTask callbacks wrap that
 * request in the waiting dialog and then switch the Accueil activity to the customer list or the
 * welcome screen.
 */
package customer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import bdd.CustomerBddMgr;

import com.akeo.akeolib2.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.Customer;

import dialog.Dialog_Error;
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
import tools.Tools;

public class AddCustomer extends Fragment implements RadioGroup.OnCheckedChangeListener, I_AddTask
{
	/**
	 * Default shared preferences of the activity; the "login" entry pre-fills the adviser field.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Form inputs, bound in onCreateView, checked by CheckForm and copied into a Customer by
	 * AddCustomer.
	 */
	private EditText Edit_lastName;
	private EditText Edit_firstName;
	private EditText Edit_birthDay;
	private EditText Edit_complementaryNumber;
	private EditText Edit_number;
	private EditText Edit_nameWay;
	private EditText Edit_complementaryAdress;
	private EditText Edit_district;
	private EditText Edit_cedex;
	private EditText Edit_postalBox;
	private EditText Edit_zipcode;
	private EditText Edit_city;
	private EditText Edit_vatNumber;
	private EditText Edit_rcsNumber;
	private EditText Edit_companyName;
	private EditText Edit_nafCode;	
	private EditText Edit_mail;
	private EditText Edit_phoneNumber;
	private EditText Edit_adviserNumber;
	private Spinner Spinner_country;
	private Spinner Spinner_typeWay;

	private Button Btn_ActionCustomer;
	private RadioGroup radioGroup_iam;
	private RadioGroup radioGroup_civility;
	/**
	 * Set again from the group's checked id each time CheckForm or AddCustomer runs, so it holds
	 * the most recent selection read.
	 */
	private RadioButton radioButton_iam;
	private RadioButton radioButton_civility;

	/**
	 * Panels shown or hidden by onCheckedChanged; both start GONE in onCreateView until a customer
	 * type is picked.
	 */
	private LinearLayout lin_masq1;
	private LinearLayout lin_masq2;
	private LinearLayout lin_vatNumber;
	private LinearLayout lin_rcsNumber;
	private LinearLayout lin_companyName;
	private LinearLayout lin_nafCode;

	private View view;
	private JSONfunctions jsonFunctions;
	private Context context;

	public String msgError;
	private Tracker tracker;
	private TextView txt_titre;
	private ImageView btn_FullScreen;

	/**
	 * Waiting dialog built once in onCreateView, shown by doPreExecute and dismissed by
	 * Exploit_json or onError.
	 */
	Dialog_Information information;
	/**
	 * Server endpoint read from resources, passed to AddTask by AddCustomerToWeb.
	 */
	private String urlApi;

	/**
	 * Every field is assigned here, so the other methods and listeners rely on this having run
	 * first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		urlApi = getString(R.string.urlApi);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();
		view = inflater.inflate(R.layout.add_customer, container, false);
		// The application context, not the activity, is kept for CustomerBddMgr, Tools and the
		// toasts.
		context = getActivity().getApplicationContext();

		LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin_root);
		// Any touch on the root layout hides the soft keyboard for the focused view; returning
		// false leaves the touch unconsumed so normal handling goes on.
		lin.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				View currentFocus = getActivity().getWindow().getCurrentFocus();
				if (currentFocus != null)
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				return false;
			}
		});

		information = new Dialog_Information(getActivity(), "SYNCHRONISATION", getString(R.string.waitingSynchronisation), false,
				R.style.FullHeightDialog);
		
		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		
		// The icon follows the shared AkeoLib.checkFullScreen flag: 1 shows the minus image, any
		// other value the plus image.
		if(AkeoLib.checkFullScreen == 1)
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		else
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		
		// Tapping the title toggles full screen through Accueil.FullScreen, then reads the flag
		// again to refresh the icon; outside Accueil only the icon refresh runs.
		txt_titre.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getActivity() instanceof Accueil)
				{
					Accueil fca = (Accueil) getActivity();
					fca.FullScreen();
				}
				if(AkeoLib.checkFullScreen == 1)
					btn_FullScreen.setImageResource(R.drawable.circled_moins);
				else
					btn_FullScreen.setImageResource(R.drawable.circled_plus);
				
			}
		});

		
		// Hidden until onCheckedChanged shows it for a non-private customer type.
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

		// Valeurs
		radioGroup_iam = (RadioGroup) view.findViewById(R.id.id_radio_iam);
		radioGroup_civility = (RadioGroup) view.findViewById(R.id.id_radio_civility);
		Edit_lastName = (EditText) view.findViewById(R.id.id_edit_lastName);
		Edit_firstName = (EditText) view.findViewById(R.id.id_edit_firstName);
		Edit_birthDay = (EditText) view.findViewById(R.id.id_edit_birthDay);
		
		Edit_number = (EditText) view.findViewById(R.id.id_edit_number);
		Edit_complementaryNumber = (EditText) view.findViewById(R.id.id_edit_complementaryNumber);
		
		Spinner_typeWay = (Spinner) view.findViewById(R.id.id_spinner_typeWay);

		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.typeWay,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		Spinner_typeWay.setAdapter(adapter);
		// Focusable in touch mode so the spinner can hold focus like the text fields around it.
		Spinner_typeWay.setFocusable(true);
		Spinner_typeWay.setFocusableInTouchMode(true);

		Spinner_typeWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// Starts false, so the first onItemSelected call, which a Spinner makes when its
			// adapter is first laid out, only sets the flag; later user choices move focus on to
			// the way-name field.
			private boolean flag;

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id)
			{
				if (!flag)
				{
					flag = true;
				} else // lorsqu'un item est choisi
				{
					// Edit_nameWay is assigned further down in onCreateView, before any selection
					// callback arrives.
					Edit_nameWay.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		Edit_nameWay = (EditText) view.findViewById(R.id.id_edit_nameWay);
		Edit_complementaryAdress = (EditText) view.findViewById(R.id.id_edit_complementaryAdress);
		Edit_district = (EditText) view.findViewById(R.id.id_edit_district);
		Edit_cedex = (EditText) view.findViewById(R.id.id_edit_cedex);
		Edit_postalBox = (EditText) view.findViewById(R.id.id_edit_postalBox);

		// Country labels come from R.array.country; AddCustomer turns the chosen label into a
		// country code.
		Spinner_country = (Spinner) view.findViewById(R.id.id_spinner_country);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.country,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		Spinner_country.setAdapter(countryAdapter);

		Edit_zipcode = (EditText) view.findViewById(R.id.id_edit_zipcode);
		Edit_city = (EditText) view.findViewById(R.id.id_edit_city);
		Edit_mail = (EditText) view.findViewById(R.id.id_edit_mail);
		Edit_phoneNumber = (EditText) view.findViewById(R.id.id_edit_phoneNumber);

		Edit_adviserNumber = (EditText) view.findViewById(R.id.id_edit_adviserNumber);
		// Pre-filled from the "login" preference (empty when absent) and disabled so it cannot be
		// edited; AddCustomer copies it into AdviserID.
		Edit_adviserNumber.setText(preferences.getString("login", ""));
		Edit_adviserNumber.setEnabled(false);

		Btn_ActionCustomer = (Button) view.findViewById(R.id.id_btn_actionCustomer);
		Btn_ActionCustomer.setText(getString(R.string.add));
		Btn_ActionCustomer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Order matters: CheckForm throws at the first bad field so nothing is stored, and
				// AddCustomer throws only a generic message if the insert fails, so the sync
				// dialog is offered only for a stored customer. Either exception's message is
				// shown in the error dialog.
				try
				{
					CheckForm();
					AddCustomer();
					Show_Dialog_Synchro();
				} catch (Exception e)
				{
					Dialog_Error dialogError = new Dialog_Error(getActivity(), "Erreur", e.getMessage(), true);
					dialogError.show_dialog();
				}
			}
		});

		// Only the customer-type group gets this listener; the civility group is only read when
		// saving.
		radioGroup_iam.setOnCheckedChangeListener(this);

		// The tracker set up here is used by AddCustomer and by both sync dialog buttons.
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		tracker = EasyTracker.getTracker();
		return view;
	}

	/**
	 * Shows the panels that match the chosen type: private hides both panels; professional shows
	 * the first panel with VAT and without RCS; business shows both panels with VAT, RCS, company
	 * name and NAF; association is the same as business but without RCS. Ids matching none of
	 * these change nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (checkedId == R.id.Radio_particular) // si valeur iam = particular
		{
			lin_masq1.setVisibility(View.GONE); // cache la liste des info du
												// client pro
			lin_masq2.setVisibility(View.GONE); // cache la liste des info du
												// client association et entreprise
		}
		if (checkedId == R.id.Radio_professional) // si valeur iam = profesionnal
		{
			lin_masq1.setVisibility(View.VISIBLE); // affiche la liste des info du
													// client
			lin_vatNumber.setVisibility(View.VISIBLE); // affiche le champs num tva
			lin_rcsNumber.setVisibility(View.GONE); // cache le champs num rcs
			lin_masq2.setVisibility(View.GONE); // cache la liste des info du
												// client association et entreprise
		}
		if (checkedId == R.id.Radio_business) // si valeur iam = business
		{
			lin_masq1.setVisibility(View.VISIBLE); // affiche la liste des info du
													// client
			lin_vatNumber.setVisibility(View.VISIBLE); // affiche le champs num tva
			lin_rcsNumber.setVisibility(View.VISIBLE); // affiche le champs num rcs
			lin_masq2.setVisibility(View.VISIBLE); // affiche la liste des info du
													// client
													// association et entreprise
			lin_companyName.setVisibility(View.VISIBLE); // affiche champs nom de
															// l'entreprise
			lin_nafCode.setVisibility(View.VISIBLE); // affiche champs code naf
		}
		if (checkedId == R.id.Radio_association) // si valeur iam = association
		{
			lin_masq1.setVisibility(View.VISIBLE); // affiche la liste des info du
													// client
			lin_vatNumber.setVisibility(View.VISIBLE); // affiche le champs num tva
			lin_rcsNumber.setVisibility(View.GONE); // cache le champs num rcs
			lin_masq2.setVisibility(View.VISIBLE); // affiche la liste des info du
													// client
													// association et entreprise
			lin_companyName.setVisibility(View.VISIBLE); // affiche champs nom de
															// l'entreprise
			lin_nafCode.setVisibility(View.VISIBLE); // affiche champs code naf
		}
	}

	/*
	 * Verifie que tout les champs sont bien remplis
	 */
	private void CheckForm() throws Exception
	{
		// Reads the checked type button's tag as an integer and checks fields in a fixed order,
		// throwing at the first failure with a message that names the field. The catch rethrows a
		// new Exception holding only that message.
		try
		{
			// Verifie si le IAM est correctement remplis
			int selectedIam = radioGroup_iam.getCheckedRadioButtonId();
			radioButton_iam = (RadioButton) view.findViewById(selectedIam);

			// Tag 2 requires only VAT; tag 3 requires VAT, RCS, company name and NAF; tag 5
			// requires VAT, company name and NAF; any other tag adds no extra requirement.
			if (Integer.parseInt(radioButton_iam.getTag().toString()) == 2) // si le client est un professionnal
			{
				if (Edit_vatNumber.getText().toString().isEmpty()) // si le champs tva est vide'
				{
					throw new Exception("Le champ " + getString(R.string.vatNumber) + " est vide");
				}
			}

			if (Integer.parseInt(radioButton_iam.getTag().toString()) == 3) // si le client est une entreprise
			{
				if (Edit_vatNumber.getText().toString().isEmpty()) // si le champs tva est vide'
				{
					throw new Exception("Le champ " + getString(R.string.vatNumber) + " est vide");
				}
				if (Edit_rcsNumber.getText().toString().isEmpty()) // si le champs rcs est vide
				{
					throw new Exception("Le champ " + getString(R.string.rcsNumber) + " est vide");
				}
				if (Edit_companyName.getText().toString().isEmpty()) // si le champs nom entreprise est vide
				{
					throw new Exception("Le champ " + getString(R.string.companyName) + " est vide");
				}
				if (Edit_nafCode.getText().toString().isEmpty()) // si le champs naf est vide
				{
					throw new Exception("Le champ " + getString(R.string.nafCode) + " est vide");
				}
			}

			if (Integer.parseInt(radioButton_iam.getTag().toString()) == 5) // si le
																			// client
																			// est
																			// une
																			// association
			{
				if (Edit_vatNumber.getText().toString().isEmpty()) // si le champs tva est vide'
				{
					throw new Exception("Le champ " + getString(R.string.vatNumber) + " est vide");
				}
				if (Edit_companyName.getText().toString().isEmpty()) // si le champs nom entreprise est vide
				{
					throw new Exception("Le champ " + getString(R.string.companyName) + " est vide");
				}
				if (Edit_nafCode.getText().toString().isEmpty()) // si le champs naf est vide
				{
					throw new Exception("Le champ " + getString(R.string.nafCode) + " est vide");
				}
			}

			// The checks from here on apply to every customer type. Zip code, city, district,
			// cedex, postal box and the complementary fields are never checked here.
			if (Edit_lastName.getText().toString().isEmpty())
			{
				throw new Exception("Le champ nom est vide");
			}

			if (Edit_firstName.getText().toString().isEmpty())
			{
				throw new Exception("Le champ prénom est vide");
			}

			if (Edit_birthDay.getText().toString().isEmpty())
			{
				throw new Exception("Le champ date de naissance est vide");
			}

			// The birth date must first pass Tools.validateDate and then Tools.isValideMajorDate;
			// a false from the second is reported as the customer not being of age.
			if (Tools.validateDate(Edit_birthDay.getText().toString()) != true)
				throw new Exception("Format date de naissance invalide");

			if (Tools.isValideMajorDate(Edit_birthDay.getText().toString()) != true)
				throw new Exception("Le client n'est pas majeur");

			if (Edit_number.getText().toString().isEmpty())
			{
				throw new Exception("Le champ Numéro est vide");
			}

			if (Edit_nameWay.getText().toString().isEmpty())
			{
				throw new Exception("Le champ nom de la voie est vide");
			}

			// The email has no separate emptiness check; Tools.isVvalidEmail alone decides whether
			// it is accepted.
			if (Tools.isVvalidEmail(Edit_mail.getText().toString()) != true)
				throw new Exception("Le champ email n'est pas valide");

			if (Edit_phoneNumber.getText().toString().isEmpty())
			{
				throw new Exception("Le champ Téléphone est vide");
			}
		} catch (Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}
	
	

	/**
	 * Builds a Customer from the form, gives it a local unique ID and a creation timestamp,
	 * inserts it into the local database and publishes it as AkeoLib.customer. A failing analytics
	 * event is reported and logged but does not stop the save.
	 */
	public void AddCustomer() throws Exception
	{
		try
		{
			tracker.sendEvent("AddCustomer", // category
					"click", // action
					"AddCustomer", // label
					(long) 0); // value
		} catch (Exception e)
		{
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
			e.printStackTrace();
		}

		Customer customer = new Customer();

		// Recupere les valeurs selectionee dans le champs iam
		int selectedIam = radioGroup_iam.getCheckedRadioButtonId();
		radioButton_iam = (RadioButton) view.findViewById(selectedIam);

		// Recupere les valeurs selectionee dans le champs civilite
		int selectedCivility = radioGroup_civility.getCheckedRadioButtonId();
		radioButton_civility = (RadioButton) view.findViewById(selectedCivility);

		// On insere les valeur a envoye pour l'ajout
		customer.CustomerTypeID = radioButton_iam.getTag().toString();
		customer.CivilityID = radioButton_civility.getTag().toString();
		customer.FirstName = Edit_firstName.getText().toString();
		customer.LastName = Edit_lastName.getText().toString();
		
		// With first name "Jean" and last name "Dupont" the display name is "Jean Dupont"; when a
		// name is null or "" the company name is used instead.
		if(customer.FirstName != null && customer.FirstName != "")
		{
			if(customer.LastName != null && customer.LastName != "")
				customer.CustomerName = customer.FirstName + " " + customer.LastName;
			else
				customer.CustomerName = Edit_companyName.getText().toString();
		}
		else
			customer.CustomerName = Edit_companyName.getText().toString();
		
		customer.BirthDay = Edit_birthDay.getText().toString();

		StringBuilder addressBuilder = new StringBuilder(); // gere les concatenations

		customer.NumberAdress = Edit_number.getText().toString();
		customer.ComplementaryNumberAdress = Edit_complementaryNumber.getText().toString();
		customer.TypeWay = Spinner_typeWay.getSelectedItem().toString();
		customer.NameWay = Edit_nameWay.getText().toString();
		customer.ComplementaryAdress = Edit_complementaryAdress.getText().toString();
		customer.District = Edit_district.getText().toString();
		customer.Cedex = Edit_cedex.getText().toString();
		// recuperer le numero du pays
		if (Spinner_country.getSelectedItem().toString().equals("France"))
			customer.Country = "1";
		else if (Spinner_country.getSelectedItem().toString().equals("Espagne"))
			customer.Country = "2";
		else if (Spinner_country.getSelectedItem().toString().equals("Belgique"))
			customer.Country = "7";

		customer.Zipcode = Edit_zipcode.getText().toString();
		customer.City = Edit_city.getText().toString();
		customer.PostalBox = Edit_postalBox.getText().toString();

		// Number, way type and way name, each followed by a space: "12", "rue", "Pasteur" give "12
		// rue Pasteur " with a trailing space.
		addressBuilder.append(customer.getNumberAdress());
		addressBuilder.append(" ");
		addressBuilder.append(customer.getTypeWay());
		addressBuilder.append(" ");
		addressBuilder.append(customer.getNameWay());
		addressBuilder.append(" ");

		customer.AddressCity = addressBuilder.toString(); // on concatene les
															// proprietee de l'
															// adresse

		customer.Email = Edit_mail.getText().toString();
		customer.PhoneNumber = Edit_phoneNumber.getText().toString();
		customer.AdviserID = Edit_adviserNumber.getText().toString();
		customer.CompanyName = Edit_companyName.getText().toString();
		customer.RcsNumber = Edit_rcsNumber.getText().toString();
		customer.NafCode = Edit_nafCode.getText().toString();
		customer.VatNumber = Edit_vatNumber.getText().toString();
		
		//****** Ajout des variables *************************************

		final String TEMPS_DATE_FORMAT = "ddMMyyyyHHmmss";
		// The format yields 14 digits: day, month, four-digit year, then hours 00-23, minutes and
		// seconds.
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(TEMPS_DATE_FORMAT);
		final String dateFormat = dateFormatter.format(new Date());
		// CustomerTempID keeps the local ID, so it stays available after Exploit_json replaces
		// CustomerID with the server's ID.
		customer.CustomerID = Tools.GetUniqueId(context);
		customer.CustomerTempID = customer.CustomerID;
		customer.CreationDate = dateFormat;
		// Exploit_json sets 2 once the server confirms the customer.
		customer.SynchroID = 1; // ajout en base de donnees locales | 2 = synchronise

		try
		{
			// Opens, inserts and closes the database. The row id is narrowed to int by parsing its
			// string form, so an id beyond the int range throws, and like any insert failure it is
			// reported only as the generic error message.
			CustomerBddMgr customerBddMgr = new CustomerBddMgr(context);
			customerBddMgr.Open();
			long bddId = customerBddMgr.InsertCustomer(customer);
			customerBddMgr.Close();
			customer.BddID = Integer.parseInt(Long.toString(bddId));
			// The shared customer is set only after a successful insert; AddCustomerToWeb and
			// Exploit_json both read it.
			AkeoLib.customer = customer;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception(getString(R.string.errorMessage));
		}
	}

	/**
	 * When the network is up, asks whether to synchronise: yes sends the customer through
	 * AddCustomerToWeb, no opens the customer list. When offline, it opens the customer list at
	 * once and the customer stays at synchro state 1.
	 */
	public void Show_Dialog_Synchro()
	{
		if (Tools.isNetworkConnected(context) == true) // Verifie si internet est
														// connecte
		{
			// On defini le style du dialog
			final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog_synchro);

			TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
			TextView txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
			TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
			LinearLayout lin_icon = (LinearLayout) dialog.findViewById(R.id.id_lin_icon);

			// The shared dialog layout has an icon row that this dialog does not use.
			lin_icon.setVisibility(View.GONE); // On supprime l'icon de la cadre

			txt_header.setText(getString(R.string.titleSynchroCustomer));
			txt_hunder_header.setText(getString(R.string.serverConnection));
			txt_msg.setText(getString(R.string.messageForCustomerSynchronisation));

			Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
			Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);

			// Si l'utilisateur veux synchroniser le contact au serveur
			btn_yes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						tracker.sendEvent("AddCustomer", // category
								"click", // action
								"SynchroYes", // label
								(long) 0); // value
					} catch (Exception e)
					{
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(e.getMessage(), false);
						e.printStackTrace();
					}
					dialog.dismiss(); // Ferme le dialog
					AddCustomerToWeb(); // ajout sur le serveur
				}
			});

			// Si l'utilistaeur ne veut pas synchroniser le contact
			btn_no.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						tracker.sendEvent("AddCustomer", // category
								"click", // action
								"SynchroNo", // label
								(long) 0); // value
					} catch (Exception e)
					{
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(e.getMessage(), false);
						e.printStackTrace();
					}
					dialog.dismiss(); // Fermer le dialog
					// The switch happens only while the fragment is attached to an Accueil
					// activity; otherwise the form stays on screen.
					Fragment mContent = new GetCustomerList();
					if (getActivity() != null && getActivity() instanceof Accueil)
					{
						Accueil fca = (Accueil) getActivity();
						fca.switchContent(mContent);
					}
				}
			});
			dialog.show(); // Affiche la boite de dialog
		} else // si le telephone n'est pas connecte
		{
			Fragment mContent = new GetCustomerList();
			if (getActivity() != null && getActivity() instanceof Accueil)
			{
				Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}
		}
	}

	/**
	 * Sends the request parameters: the action name, the customer as JSON in DATA, the session
	 * token in SID, the app version in V and the adviser ID in L. AddTask runs with this fragment
	 * as its I_AddTask callback, so the outcome arrives in doPreExecute, onResult or onError.
	 */
	protected void AddCustomerToWeb()
	{
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "AddDroidAdviserCustomer"));
		nameValuePairs.add(new BasicNameValuePair("DATA", AkeoLib.customer.toJSON()));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));

		AddTask addTask = new AddTask(this, urlApi, nameValuePairs, "", getActivity());
		addTask.execute();
	}

	/**
	 * Expects a JSON object with a "Response" string. On "true" it reads "CustomerID", sets
	 * synchro state 2, replaces the local CustomerID, updates the row at BddID and opens the
	 * customer list. Any other response, or a reply missing those keys or not valid JSON, closes
	 * the waiting dialog and shows the generic error toast.
	 */
	public void Exploit_json(String result)
	{
		try
		{
			JSONObject jObject = new JSONObject(result);
			String response = jObject.getString("Response");
			if (response.equals("true"))
			{
				String customerID;
				customerID = jObject.getString("CustomerID");

				AkeoLib.customer.SynchroID = 2;
				AkeoLib.customer.CustomerID = customerID;

				CustomerBddMgr customerBddMgr = new CustomerBddMgr(context);
				customerBddMgr.Open();
				// The row is found by the database id saved in AddCustomer, not by CustomerID,
				// which has just changed.
				customerBddMgr.updateCustomer(AkeoLib.customer.BddID, AkeoLib.customer);
				customerBddMgr.Close();
				information.dimiss_dialog();

				Fragment mContent = new GetCustomerList();
				if (getActivity() != null && getActivity() instanceof Accueil)
				{
					Accueil fca = (Accueil) getActivity();
					fca.switchContent(mContent);
				}
			} else
			{
				information.dimiss_dialog();
				Toast.makeText(context, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			information.dimiss_dialog();
			Toast.makeText(context, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This callback has no body, so it does nothing for this fragment.
	 */
	@Override
	public void onBdd()
	{

	}

	@Override
	public void doPreExecute()
	{
		// Shows the waiting dialog; Exploit_json dismisses it on its success, failure and
		// unreadable-reply branches, onError on a failed request.
		information.show_dialog();
	}

	/**
	 * Passes the raw reply to Exploit_json, which also closes the waiting dialog.
	 */
	@Override
	public void onResult(String jSON)
	{
		Exploit_json(jSON);

	}

	/**
	 * On a failed request, closes the waiting dialog, shows the given message and switches to the
	 * welcome screen rather than the customer list. The customer stays stored locally at synchro
	 * state 1.
	 */
	@Override
	public void onError(String msgError)
	{
		information.dimiss_dialog();
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		if (getActivity() != null && getActivity() instanceof Accueil)
		{
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
	}

}
