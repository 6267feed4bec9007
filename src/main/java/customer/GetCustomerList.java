/*
 * Shows the signed-in adviser's customers in a searchable list, loading them from the web API when
 * a network is available and from the local database otherwise. The web path goes through
 * CommonTask, which calls back doPreExecute, then one of onResult, onBdd or onError on this
 * fragment. onResult clears the adviser's stored customers, rebuilds the list from the JSON and
 * inserts each entry again. A tap or long press stores the chosen row in the static
 * AkeoLib.customer, which every later handler reads. Rows with SynchroID 1 open details or can be
 * deleted; other rows get a call, directions and map dialog.
 */
package customer;

import adapter.CustomerListAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.ContractBddMgr;
import bdd.CustomerBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.Customer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cysaLia.I_CommonTask;

import myTask.CommonTask;

import navigation.CustomerMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tools.JSONfunctions;
import tools.Tools;

public class GetCustomerList extends Fragment implements I_CommonTask{

	private Context context;
    private CustomerListAdapter customerListAdapter;
    private ListView lst_customer;
    /**
     * Progress spinner, shown in doPreExecute and hidden once any load path finishes or fails.
     */
    private ProgressBar Loading;
    /**
     * Rows given to the adapter; replaced on every load, never edited in place.
     */
    private ArrayList<Customer> customerList;
    private EditText search;
    private String token, login;
    private JSONfunctions jsonFunctions;
    public int numerror;
    public String msgError;
    private ImageView btn_FullScreen;
    private TextView txt_titre;
    private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
    private String urlApi;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		urlApi = getString(R.string.urlApi);
		
		//Préférences
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();
		
		View view = inflater.inflate(R.layout.customer_list, container, false);
		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		
		//Dimension du ActionBar
				if(AkeoLib.checkFullScreen == 1)
					btn_FullScreen.setImageResource(R.drawable.circled_moins);
				else
					btn_FullScreen.setImageResource(R.drawable.circled_plus);
		
		txt_titre.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Full screen can only be toggled when hosted by Accueil, but the icon is
					// refreshed from the shared flag in every case.
					if(getActivity() instanceof Accueil){
							
							Accueil fca = (Accueil) getActivity();
							fca.FullScreen();
					}
						
					//Dimension du ActionBar
					if(AkeoLib.checkFullScreen == 1)
						btn_FullScreen.setImageResource(R.drawable.circled_moins);
					else
						btn_FullScreen.setImageResource(R.drawable.circled_plus);
				}
			});
		
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
		lst_customer = (ListView) view.findViewById(R.id.id_list_customer);
		search = (EditText) view.findViewById(R.id.id_txt_search);
		// The application context, not the activity, is used for the network check, toasts and
		// database managers in the load paths.
		context = getActivity().getApplicationContext();
		
		token = preferences.getString("token", "");
		login = preferences.getString("login", "");
		
		//Return List Search
		search.addTextChangedListener(new TextWatcher() {
		    
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				
				Log.d("SEARCH","Teams search: " + s.toString());
				// Text typed before the list has loaded filters nothing.
				if(customerListAdapter != null)
					customerListAdapter.getFilter().filter(s);
			}
		});
		
		lst_customer.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Stored in the static AkeoLib.customer because the dialog listeners below read it
				// only when clicked, after this method has returned.
				AkeoLib.customer = (Customer) parent.getItemAtPosition(position);
				
				// SynchroID 1 opens the detail screen. Customers built from the web response get
				// SynchroID 0, so they always take the dialog branch.
				if(AkeoLib.customer.SynchroID == 1){
				
					Fragment mContent = new DetailCustomer();
					
					if(getActivity() != null && getActivity() instanceof Accueil){
						
						Accueil fca = (Accueil) getActivity();
						fca.switchContent(mContent);
					}
				}
				else{
					
					final Dialog dialog = new Dialog(getActivity(),R.style.FullHeightDialog);

					// Devices without telephony get the maps-only layout with no call entry. Both
					// layouts must contain id_txt_goTo and id_txt_onCard, since those views are
					// looked up after either layout is set.
					if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

						dialog.setContentView(R.layout.dialog_action_customer);
						
						TextView txt_call = (TextView) dialog.findViewById(R.id.id_txt_call);
						txt_call.setOnClickListener(new OnClickListener() {

							@Override 
							public void onClick(View v) {

								// Only a number of exactly 10 characters is dialled: a
								// 10-character number starts ACTION_CALL, while a 9-character or
								// empty number only shows the toast.
								if(AkeoLib.customer.PhoneNumber.length() == 10){
									dialog.dismiss();

									//Lancement direct de l'appel
									Intent intent = new Intent(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:" + AkeoLib.customer.PhoneNumber));
									startActivity(intent);
								}
								else{
									dialog.dismiss();
									Toast.makeText(getActivity(), "Aucun numéro de téléphone d'enregistré.", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
					else
						dialog.setContentView(R.layout.dialog_action_maps);

					TextView txt_goTo = (TextView) dialog.findViewById(R.id.id_txt_goTo);
					TextView txt_onCard = (TextView) dialog.findViewById(R.id.id_txt_onCard);
					
					txt_onCard.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The in-app map needs a connection; without one a dialog explains
							// this and the customer dialog stays open.
							if(Tools.isNetworkConnected(getActivity())){
								
								dialog.dismiss();
								
								Fragment mContent = new CustomerMap();
								
								if(getActivity() != null && getActivity() instanceof Accueil){
									
									Accueil fca = (Accueil) getActivity();
									// Unlike the detail screen, the map is pushed with a back
									// stack entry tagged "card".
									fca.switchContentWithBackStack(mContent, "card");
								}
							}
							else{
								
								final Dialog dialogNocnx = new Dialog(getActivity(), R.style.FullHeightDialog);

								dialogNocnx.setContentView(R.layout.dialog_multi_choice);

								TextView txt_header = (TextView) dialogNocnx.findViewById(R.id.id_txt_header);
								TextView txt_msg = (TextView) dialogNocnx.findViewById(R.id.id_txt_AddContact);
								Button btn_ok = (Button) dialogNocnx.findViewById(R.id.id_btn_ok);
								
								txt_header.setText(getActivity().getString(R.string.noCnxNetwork));
								txt_msg.setText(getActivity().getString(R.string.cnxNetworkNeccessary));
								
								btn_ok.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {

										dialogNocnx.dismiss();										
									}
								});
								
								dialogNocnx.show();
							}
						}
					});

					txt_goTo.setOnClickListener(new OnClickListener() {

						@Override 
						public void onClick(View v) {

							dialog.dismiss();

							// Address parts are joined with spaces, then spaces become '+'.
							// Uri.encode is told to keep '+', so only other characters are
							// escaped. For "1 Main St", an empty complement, "12345" and "Town"
							// the result is "1+Main+St++12345+Town".
							String mapsAdress = (AkeoLib.customer.getAddressCity() + " "
												  + AkeoLib.customer.ComplementaryAdress + " " 
												  + AkeoLib.customer.Zipcode + " "
												  + AkeoLib.customer.City).replace(" ", "+");

							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(mapsAdress, "+")));
							
							startActivity(intent);
							
							dialog.dismiss();
						}
					});

					dialog.show();
				}
				
			}
		});
		
		//Supprimer un client 
		lst_customer.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Deletion is offered only for SynchroID 1 rows. Other rows return false below and
				// show no dialog.
				AkeoLib.customer = (Customer) parent.getItemAtPosition(position);
				
				if(AkeoLib.customer.SynchroID == 1){
					
					new AlertDialog.Builder(getActivity())
					.setTitle("Message")
					.setMessage("Détruire ce client?")
					.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try{
								
								//Suppression du Directory
								File fileCustomer = new File(Environment.getExternalStorageDirectory() 
																 + File.separator 
																 + "Akeo" 
																 + File.separator
																 + "Clients"  
																 + File.separator
																 + "(" + AkeoLib.customer.CustomerID + ") " + AkeoLib.customer.CustomerName
																 + File.separator);
								
								Tools.DeleteDirectory(fileCustomer.getAbsolutePath());
								
								Log.e("FILE CUSTOMER", fileCustomer.getAbsolutePath().toString());
								
								//Suppression du client de la base
								ContractBddMgr contractBddMgr = new ContractBddMgr(getActivity());
								contractBddMgr.Open(); 
								contractBddMgr.DeleteContractByCustomerID(AkeoLib.customer.CustomerID);
								contractBddMgr.Close();
								
								CustomerBddMgr customerBddMgr = new CustomerBddMgr(getActivity());
								customerBddMgr.Open(); 
								customerBddMgr.DeleteCustomer(AkeoLib.customer.BddID);
								customerBddMgr.Close();
								
								// List stays hidden until the reload installs a new adapter and
								// makes it visible.
								lst_customer.setVisibility(View.INVISIBLE);
								
								// Reload always goes through the web task, without a network check
								// here.
								GetAdviserCustomerListToWeb();
							}
							catch(Exception e){
								e.printStackTrace();
								// Hides the spinner; the list was hidden just before the reload
								// and is not shown again here.
								Loading.setVisibility(View.GONE);
								Toast.makeText(getActivity(), "Erreur lors de la suppression du client de la base", Toast.LENGTH_LONG).show();
							}
							
							
						}
					})
					.setNegativeButton("NON", new DialogInterface.OnClickListener() {		 
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							 
						}
					}).show();
				}
				
				// The long press is consumed where it offers deletion, so no item click follows it.
				return AkeoLib.customer.SynchroID == 1;
			}
		});
		
		// Initial source depends on connectivity when the view is created.
		if(Tools.isNetworkConnected(context))
			GetAdviserCustomerListToWeb();
		else
			GetAdviserCustomerListToBdd();
		
		return view;
	}
	/**
	 * Reads the adviser's customers from the local database and installs them. The toast is shown
	 * first because this path means no connection.
	 */
	private void GetAdviserCustomerListToBdd(){
		
		Toast.makeText(context, getString(R.string.noCnxNetwork), Toast.LENGTH_LONG).show();
		
		try{
			
			CustomerBddMgr customerBddMgr = new CustomerBddMgr(context);
			customerBddMgr.Open(); 
			customerList = customerBddMgr.GetCustomerList(AkeoLib.adviser.AdviserID);
			customerBddMgr.Close();

			customerListAdapter = new CustomerListAdapter(getActivity(), customerList);
			lst_customer.setAdapter(customerListAdapter);
			lst_customer.setVisibility(View.VISIBLE);
			
			Loading.setVisibility(View.GONE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts the asynchronous request. The posted pairs carry the action name, the adviser ID,
	 * AkeoLib.token and the app version number. The result comes back through the callbacks below.
	 */
	private void GetAdviserCustomerListToWeb(){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("action", "GetAdviserCustomerList"));
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
	
		//Info version
    	nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
    	
    	CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs, "GetAdviserCustomerList", getActivity());
    	commonTask.execute();
	}
	/**
	 * Rebuilds the customer list from the web response. It clears the adviser's rows, seeds the
	 * list with GetCustomerListForSynchro, then appends and inserts each JSON customer. The
	 * database stays open for the whole loop and is closed after both the success and failure
	 * paths.
	 */
	public void Exploit_json(JSONArray customerJArray){
		
		customerList = new ArrayList<Customer>();
		
		CustomerBddMgr customerBddMgr = new CustomerBddMgr(context);
		customerBddMgr.Open(); 
		customerBddMgr.Clear(AkeoLib.adviser.AdviserID);
		
		customerList = customerBddMgr.GetCustomerListForSynchro(AkeoLib.adviser.AdviserID);
		// A null result from the manager is treated as an empty starting list.
		if(customerList == null)
			customerList = new ArrayList<Customer>();
		
		try {
	
			for (int i = 0; i < customerJArray.length(); i++){
	
				// getString throws on any missing key. The catch then shows a network error and
				// leaves the list hidden, while customers inserted before the failing entry stay
				// in the database.
				JSONObject customerJObject = customerJArray.getJSONObject(i);
	
				Customer customer = new Customer();
				customer.CustomerID = customerJObject.getString("ID");
				customer.CustomerName = customerJObject.getString("N");
				
				StringBuilder str = new StringBuilder();
				str.append(customerJObject.getString("A1"));
				str.append(" ");
				str.append(customerJObject.getString("A2"));
				
				// A1 and A2 are stored as separate fields; the directions intent joins them again.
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
				
				// Rows are tied to the current adviser, not to any adviser ID in the JSON.
				customer.AdviserID = AkeoLib.adviser.AdviserID;
				
				//Ajout géoloc
				customer.Latitude = customerJObject.getString("LATITUDE");
				customer.Longitude = customerJObject.getString("LONGITUDE");
				
				// New web rows get SynchroID 0, which routes them to the action dialog on tap and
				// blocks deletion on long press.
				customer.setSynchroID(0);
				
				//Ajout du client à la liste
				customerList.add(customer);
				
				//Ajout du client dans la bdd
				customerBddMgr.InsertCustomer(customer);
			}
			
			// Spinner is hidden before the adapter swap so the list and spinner are not shown
			// together.
			Loading.setVisibility(View.GONE);
			customerListAdapter = new CustomerListAdapter(getActivity(), customerList);
			lst_customer.setAdapter(customerListAdapter);
			lst_customer.setVisibility(View.VISIBLE);
		
		} catch (Exception e) {
			e.printStackTrace();
			Loading.setVisibility(View.GONE);
			Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
		} 
		
		// Runs after the try/catch, so the database is closed whether parsing succeeded or not.
		customerBddMgr.Close();
	}
	@Override
	public void doPreExecute() {

		// Called before the request runs, so the spinner shows during both the first load and the
		// reload after a deletion.
		Loading.setVisibility(View.VISIBLE);
		
	}
	@Override
	public void onResult(JSONArray jArray) {
		
		Loading.setVisibility(View.GONE);
		
		Exploit_json(jArray);
	}
	/**
	 * Called by CommonTask instead of onResult, switching to the offline load path.
	 */
	@Override
	public void onBdd() {

		//Affichage message pas de connexion au réseau + chargement depuis la bdd
		Loading.setVisibility(View.GONE);		
		GetAdviserCustomerListToBdd();
	}

	@Override
	public void onError(String msgError) {
		
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		
		//Return to Welcome
		Fragment mContent = new Welcome();
		
		if(getActivity() != null && getActivity() instanceof Accueil){
			
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
	}
	
}
