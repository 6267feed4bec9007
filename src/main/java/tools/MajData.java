/*
 * Refreshes the app's local database from a remote JSON API once the user agrees in a dialog, then
 * records in shared preferences whether the refresh succeeded. show_maj_dialog builds a yes/no/ok
 * dialog: Yes starts the MyWorker AsyncTask when the network is up, and No closes the dialog and
 * finishes the activity. MyWorker runs six stages in a fixed order on a background thread:
 * customers, forfaits, commercial offers, mobile phones, contracts, then a home image download.
 * Each stage posts one progress step to the dialog. The first failing stage returns an error
 * message, so later stages never run, while tables already rewritten by earlier stages keep their
 * new rows. onPostExecute stores versionBdd as 0 after an error and as Constant.VERSION_BDD after
 * success.
 */
package tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.AkeoLib;

import bdd.CommercialOfferBddMgr;
import bdd.ContractBddMgr;
import bdd.CustomerBddMgr;
import bdd.ForfaitBddMgr;
import bdd.MobilePhoneBddMgr;

import com.akeo.akeolib2.R;

import dal.CommercialOfferModel;
import dal.Contract;
import dal.Customer;
import dal.Forfait;
import dal.MobilePhone;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity, adviser data and preference handles that the inner MyWorker reads directly,
 * since MyWorker is a non-static inner class and can use these fields.
 */
public class MajData {
	
	/**
	 * Hosts the dialog, supplies strings and the API URL resource, and is the context for every
	 * BddMgr and for the preferences. MyWorker uses this field rather than its own parent field.
	 */
	private Activity activity;
	/**
	 * Scopes the local rows: customers and contracts are cleared by this ID and stamped with it.
	 * The request parameters L, SID and V are read from AkeoLib's static fields instead of from
	 * this field, token or versionNumber.
	 */
	private String adviserID;
	private String token;
	private int versionNumber;
	/**
	 * Opened in the constructor and opened again in onPostExecute, where the editor writes the
	 * versionBdd result of the refresh.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * One JSON helper instance shared by every request of the worker. All requests are issued one
	 * after another from doInBackground, so none of them overlap.
	 */
	private JSONfunctions_N jsonFunctions;

	/**
	 * Only stores its arguments and prepares the preferences and JSON helper. Nothing is fetched
	 * until show_maj_dialog is called and the user presses Yes.
	 */
	public MajData(Activity _activity,String adviserID,String _token,int _versionNumber) {
		this.activity = _activity;
		this.adviserID = adviserID;
		this.token = _token;
		this.versionNumber = _versionNumber;
		
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.prefsEditor = preferences.edit();
        // The second argument is passed as null. The helper is built with the activity, the same
        // context the worker later uses for the API URL resource.
        this.jsonFunctions = new JSONfunctions_N(activity, null);
	}

	/**
	 * Shows the update prompt. Before the run only Yes and No are visible, and the OK button is
	 * made visible only when the worker starts, so OK is the single way to close the dialog after
	 * a refresh has begun.
	 */
	public void show_maj_dialog(){
		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
		
		dialog.setContentView(R.layout.dialog_progress_yes_no_ok);
		
		final TextView txt_header = (TextView)dialog.findViewById(R.id.id_txt_header);
		final TextView txt_hunder_header = (TextView)dialog.findViewById(R.id.id_txt_onCard);
		final LinearLayout lin_icon = (LinearLayout)dialog.findViewById(R.id.id_lin_icon);
		// The icon row is never used by this dialog, so it is hidden from the start.
		lin_icon.setVisibility(View.GONE);
		final TextView txt_msg = (TextView)dialog.findViewById(R.id.id_txt_msg);
		final ProgressBar progress = (ProgressBar)dialog.findViewById(R.id.progressBar1);
		// Set to INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
		// jump when onPreExecute shows it.
		progress.setVisibility(View.INVISIBLE);
		
		txt_header.setText(activity.getString(R.string.maj));
		txt_hunder_header.setText(activity.getString(R.string.majNow));
		txt_msg.setText(activity.getString(R.string.majInfo));
		
		final RelativeLayout rel_button = (RelativeLayout)dialog.findViewById(R.id.id_rel_bottom);
		final Button btn_yes = (Button)dialog.findViewById(R.id.id_btn_yes);
		final Button btn_no = (Button)dialog.findViewById(R.id.id_btn_no);
		final Button btn_ok = (Button)dialog.findViewById(R.id.id_btn_ok);
		// Hidden until Yes starts the worker, so the user cannot dismiss the prompt without
		// choosing Yes or No first.
		btn_ok.setVisibility(View.INVISIBLE);
		
		btn_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check runs on each press, so a user who gets the no-network message can
				// reconnect and press Yes again in the same dialog.
				if (Tools.isNetworkConnected(activity)) {
					// Yes and No are hidden before the task starts, so a second press cannot start
					// a second worker. onPreExecute hides the bottom layout again, and
					// onPostExecute shows it once the run ends.
					rel_button.setVisibility(View.INVISIBLE);
					btn_yes.setVisibility(View.INVISIBLE);
					btn_no.setVisibility(View.INVISIBLE);
					btn_ok.setVisibility(View.VISIBLE);
					// A fresh task is created on each start because an AsyncTask instance can run
					// only once. The dialog's progress bar, message view and bottom layout are
					// handed over so the worker can update them.
					MyWorker w = new MyWorker(activity,progress,txt_msg,rel_button,adviserID,token);
					w.execute();
				}else {
					// Only the message changes here. The buttons stay visible so the user can
					// retry or refuse.
					txt_msg.setText(activity.getString(R.string.noCnxNetwork));
				}
				
			}
		});
		
		btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refusing the update dismisses the dialog and also finishes the hosting activity,
				// so that screen cannot be used without an update.
				dialog.dismiss();
				activity.finish();
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses only the dialog. The activity stays, whether the run succeeded or
				// ended with an error message.
				dialog.dismiss();
			}
		});
		
		// Returns right after showing the dialog. All further work happens in the button listeners
		// and the worker's callbacks.
		dialog.show();
	}
	
	/**
	 * Runs the refresh on a background thread and reports to the dialog. onPreExecute,
	 * onProgressUpdate and onPostExecute run on the UI thread, while doInBackground touches only
	 * the network and the databases. The String result is null on success and an error message
	 * otherwise.
	 */
	final class MyWorker extends AsyncTask<Void, Integer, String>{
		/**
		 * Paired by position with progr. The n-th publishProgress call shows titles[n] and adds
		 * progr[n], so both arrays need exactly one entry for each of the six publishProgress
		 * calls in doInBackground.
		 */
		private final int titles[] = {R.string.loadingCustomer,R.string.loadingOffer,R.string.loadingOffer,R.string.loadingMobile,R.string.loadingContract,R.string.loadingContract};
		/**
		 * Step weights. They add up to 10+15+20+40+20+5 = 110, which becomes the bar maximum, so
		 * after all six steps the bar reads 110 of 110. The mobile stage carries the largest
		 * share, 40.
		 */
		private final int progr[] = {10,15,20,40,20,5};
		private final Activity parent;
		private final TextView textview;
		private final ProgressBar progress;
		private final RelativeLayout relativeLayout;
		/**
		 * Stamped on inserted customers and contracts and used to clear and select them locally.
		 * The requests themselves send AkeoLib.adviser.AdviserID as L.
		 */
		private String adviserID;
		private String token;
		/**
		 * Counts the progress steps already shown. Only onProgressUpdate advances it, on the UI
		 * thread, starting from 0 as set in onPreExecute.
		 */
		private int index;

		public MyWorker(Activity parent,ProgressBar progress,TextView tv,RelativeLayout rel_bottom,String adviserID,String token){
			this.parent = parent;
			this.progress = progress;
			this.textview = tv;
			this.relativeLayout = rel_bottom;
			this.adviserID = adviserID;
			this.token = token;
		}
		/**
		 * Prepares the UI before the background work begins. It hides the buttons area, shows the
		 * bar and sets its maximum to the total of progr.
		 */
		@Override
		protected void onPreExecute() {
			relativeLayout.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			textview.setText(R.string.loadingCustomer);
			// The maximum is derived from progr, so changing a weight keeps a full run ending
			// exactly at the maximum.
			int max=0;
			for(int p : progr)
				max+=p;
			progress.setMax(max);
			// Resetting the index keeps the titles and weights aligned with the six
			// publishProgress calls.
			index = 0;
		}
		/**
		 * Runs the stages in order, and each one is wrapped in its own try. Any exception that
		 * escapes a stage's inner handling ends the method with that stage's message, which skips
		 * all later stages and the remaining progress steps.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				
				// recuperation des clients //
				
				Log.e("RECUP_CUSTOMER", "***********************************************");
				Log.e("RECUP_CUSTOMER", "RECUPERATION DES CLIENTS");
				Log.e("RECUP_CUSTOMER", "***********************************************");
				
				JSONArray customerJArray;
				
				// Every request carries the action plus L (adviser), SID (session token) and V
				// (version), all taken from AkeoLib statics. Only the action, and BV for the offer
				// and mobile calls, varies between stages.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action","GetAdviserCustomerList"));
				nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
				nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
				nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
                    
				// All stages post to the same API URL resource. If this call yields null, the
				// length() call in the loop throws, and the catch turns that into the customer
				// error message.
				customerJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
				
				ArrayList<Customer> customerList = new ArrayList<Customer>();
				CustomerBddMgr customerBddMgr = new CustomerBddMgr(activity);
				// The database is opened and cleared only after the fetch has returned. If the
				// network call throws, the customer table is left as it was.
				customerBddMgr.Open();
				customerBddMgr.Clear(adviserID);
				
				// This loop has no inner catch. A single entry missing any of the read keys makes
				// getString throw, which aborts the whole customer stage and returns its error
				// message.
				for (int i = 0; i < customerJArray.length(); i++) {
					
					JSONObject customerJObject = customerJArray.getJSONObject(i);
					
					Customer customer = new Customer();
	                
					customer.CustomerID = customerJObject.getString("ID");
					customer.CustomerName = customerJObject.getString("N");
	                
	                // This line also reads A3, so A1, A2 and A3 must all be present in each entry
	                // or the stage fails.
	                StringBuilder str = new StringBuilder();
	                str.append(customerJObject.getString("A1")).append(customerJObject.getString("A2")).append(customerJObject.getString("A3"));
	                
	                // A1 goes to AddressCity and A2 to ComplementaryAdress. The postcode and city
	                // come separately from ZC and C below.
	                customer.AddressCity =customerJObject.getString("A1");
	                customer.ComplementaryAdress=customerJObject.getString("A2");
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
	                // Country is filled from the IDC key, not from C, which fills City.
	                customer.Country = customerJObject.getString("IDC");
	                customer.BirthDay = customerJObject.getString("BirthDay");
	                // Customers loaded from the server are stored with synchro ID 0 and tied to
	                // the worker's adviserID, not to any value in the JSON.
	                customer.setSynchroID(0);
	                customer.AdviserID = adviserID;
	                customerList.add(customer);
	                // Each customer is written as soon as it is parsed. If a later entry fails,
	                // the rows inserted before it stay in the table.
	                customerBddMgr.InsertCustomer(customer);
	                
				}
				// Closed only on the success path. A return from the catch skips this call.
				customerBddMgr.Close();
			} catch (Exception e) {
				e.printStackTrace();
				// The message names the failing stage. A non-null result makes onPostExecute reset
				// versionBdd to 0.
				return("Une erreur est surnevenue lors de la mise à jour des Clients");
			}
			// First progress step: shows titles[0] and adds 10 of the 110.
			publishProgress();
			
			// recuperation des forfaits //
			
			try {
				
				Log.e("RECUP_FORFAIT", "***********************************************");
				Log.e("RECUP_FORFAIT", "RECUPERATION DES FORFAITS");
				Log.e("RECUP_FORFAIT", "***********************************************");
					JSONArray offerJarray;
					
					// Same request shape as the customers, with a different action and no BV
					// parameter.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetDroidMobileOfferList"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                offerJarray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
	                
	                ForfaitBddMgr forfaitBddMgr = new ForfaitBddMgr(activity);
	                forfaitBddMgr.Open();
	                // Clear takes no argument and runs after the fetch, so a failed fetch leaves
	                // the previous forfaits in place.
	                forfaitBddMgr.Clear();
					ArrayList<Forfait> forfaitList = new ArrayList<Forfait>();
					for (int i = 0; i < offerJarray.length(); i++) {
						
						Forfait forfait = new Forfait();
		                
		                // Unlike the customer loop, a bad entry is caught here and only that
		                // forfait is skipped. The stage still succeeds with the remaining entries.
		                try {
		                	JSONObject detailOfferJObject = offerJarray.getJSONObject(i);
		                	
							forfait.ID_ContractType = detailOfferJObject.getString("ID_ContractType");
			                // The JSON key WebValue is stored in the Value field.
			                forfait.Value = detailOfferJObject.getString("WebValue");
							forfait.BinValue = detailOfferJObject.getString("BinValue");
							forfaitList.add(forfait);
							forfaitBddMgr.InsertForfait(forfait);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Reached whenever the fetch and the loop do not throw, including when the
					// array is empty. In that case the table stays cleared.
					forfaitBddMgr.Close();
				} catch (Exception e) {
					e.printStackTrace();
					return("Une erreur est surnevenue lors de la mise à jour des Forfaits");
				}
			
			
			// Second step: shows titles[1] and adds 15, for 25 of 110 in total.
			publishProgress();
	            
			// Récupération des offres libre disponibles et bloqué, pour mobile et tablette
		
		
				try {
	                
	                Log.e("RECUP_OFFRE", "***********************************************");
	                Log.e("RECUP_OFFRE", "RECUPERATION DES FORFAIT ET OFFRES LIBRE 2");
	                Log.e("RECUP_OFFRE", "***********************************************");
	                
	                    JSONArray jArray;
						
	                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                    nameValuePairs.add(new BasicNameValuePair("action","GetMobilePlanList"));
	                    // The three offer fetches differ only by this BV value.
	                    nameValuePairs.add(new BasicNameValuePair("BV","2"));
	                    nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
	                    nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
	                    nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                    // First of three offer fetches. Only this one is followed by a Clear, so
	                    // its order relative to the BV 1 and BV 4 fetches matters: moving the
	                    // Clear after them would drop their rows.
	                    jArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
	                    
	                    // renseigne la table commercial offer model //
	                    
	                    CommercialOfferBddMgr comBddMgr = new CommercialOfferBddMgr(activity);
	                    // This manager is opened and closed inside this block. The next two
	                    // fetches each open their own manager on the same table.
	                    comBddMgr.Open();
	                    // Clear takes a contract type, not a BV: all offers are cleared here, once,
	                    // and the three fetches (2, 1, then 4) refill them.
	                    comBddMgr.Clear();
	                    // Each offer entry is parsed separately, and a JSONException skips just
	                    // that entry.
	                    for (int x = 0; x < jArray.length(); x++) {
	                        try {
	                            JSONObject jObject = jArray.getJSONObject(x);
	                            
	                            CommercialOfferModel commercialOfferModel = new CommercialOfferModel();
	                            // The JSON keys are short codes: CT to ID_ContractType, COMID to
	                            // ID_CommercialOfferModel, V to Value, A to Amount, OPT to Option,
	                            // MT to BinValue and COMBV to COMBinValue.
	                            commercialOfferModel.ID_ContractType = jObject.getString("CT");
	                            commercialOfferModel.ID_CommercialOfferModel = jObject.getString("COMID");
	                            commercialOfferModel.Value = jObject.getString("V");
	                            commercialOfferModel.Amount = jObject.getString("A");
	                            commercialOfferModel.Option = jObject.getString("OPT");
	                            commercialOfferModel.BinValue = jObject.getString("MT");
	                            commercialOfferModel.COMBinValue = jObject.getString("COMBV");
	                            
	                            comBddMgr.InsertCommercialOffer(commercialOfferModel);

	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                    // No progress is posted between the three offer fetches, so all three
	                    // together count as the single 20-point step.
	                    comBddMgr.Close();
				} catch (Exception e) {
					e.printStackTrace();
					// All three offer fetches share one error message, so the message does not
					// tell which BV failed.
					return("Une erreur est surnevenue lors de la mise à jour des Offres");
				}
	            
				
				// Second offer fetch, with BV 1. It appends to the rows inserted by the BV 2 fetch
				// and clears nothing.
				try {
	                
	                Log.e("RECUP_OFFRE", "***********************************************");
	                Log.e("RECUP_OFFRE", "RECUPERATION DES FORFAIT ET OFFRES BLOQUE 1");
	                Log.e("RECUP_OFFRE", "***********************************************");
	                JSONArray jArray;
	                    
	                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                    nameValuePairs.add(new BasicNameValuePair("action","GetMobilePlanList"));
	                    nameValuePairs.add(new BasicNameValuePair("BV","1"));
	                    nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
	                    nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
	                    nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                    jArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
	                    
	                    // renseigne la table commercial offer model //
	                    
	                    CommercialOfferBddMgr comBddMgr = new CommercialOfferBddMgr(activity);
	                    // No Clear here, on purpose: the table was emptied once before the BV 2
	                    // rows were inserted.
	                    comBddMgr.Open();
	                    for (int x = 0; x < jArray.length(); x++) {
	                        try {
	                            JSONObject jObject = jArray.getJSONObject(x);
	                            
	                            CommercialOfferModel commercialOfferModel = new CommercialOfferModel();
	                            commercialOfferModel.ID_ContractType = jObject.getString("CT");
	                            commercialOfferModel.ID_CommercialOfferModel = jObject.getString("COMID");
	                            commercialOfferModel.Value = jObject.getString("V");
	                            commercialOfferModel.Amount = jObject.getString("A");
	                            commercialOfferModel.Option = jObject.getString("OPT");
	                            commercialOfferModel.BinValue = jObject.getString("MT");
	                            commercialOfferModel.COMBinValue = jObject.getString("COMBV");
	                            
	                            comBddMgr.InsertCommercialOffer(commercialOfferModel);
	
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                    comBddMgr.Close();

	            
				} catch (Exception e) {
					e.printStackTrace();
					return("Une erreur est surnevenue lors de la mise à jour des Offres");
				}
	            
			
				// Third offer fetch, with BV 4. It also appends without clearing, and its parsing
				// matches the two blocks above field for field.
				try {
	                
	                Log.e("RECUP_OFFRE", "***********************************************");
	                Log.e("RECUP_OFFRE", "RECUPERATION DES FORFAIT ET OFFRES TABLETTE 4");
	                Log.e("RECUP_OFFRE", "***********************************************");
	                
	                JSONArray jArray;
	                    
	                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                    nameValuePairs.add(new BasicNameValuePair("action","GetMobilePlanList"));
	                    nameValuePairs.add(new BasicNameValuePair("BV","4"));
	                    nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
	                    nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
	                    nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                    jArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
	                    
	                    // renseigne la table commercial offer model //
	                    
	                    CommercialOfferBddMgr comBddMgr = new CommercialOfferBddMgr(activity);
	                    // Opened and closed locally like the two managers before it. Only the BV 2
	                    // block empties the table.
	                    comBddMgr.Open();
	                    for (int x = 0; x < jArray.length(); x++) {
	                        try {
	                            JSONObject jObject = jArray.getJSONObject(x);
	                            
	                            CommercialOfferModel commercialOfferModel = new CommercialOfferModel();
	                            commercialOfferModel.ID_ContractType = jObject.getString("CT");
	                            commercialOfferModel.ID_CommercialOfferModel = jObject.getString("COMID");
	                            commercialOfferModel.Value = jObject.getString("V");
	                            commercialOfferModel.Amount = jObject.getString("A");
	                            commercialOfferModel.Option = jObject.getString("OPT");
	                            commercialOfferModel.BinValue = jObject.getString("MT");
	                            commercialOfferModel.COMBinValue = jObject.getString("COMBV");
	                            
	                            comBddMgr.InsertCommercialOffer(commercialOfferModel);
	
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                    comBddMgr.Close();
	
				} catch (Exception e) {
					e.printStackTrace();
					return("Une erreur est surnevenue lors de la mise à jour des Offres");
				}
			
			
			// Third step: shows titles[2] and adds 20, for 45 of 110 in total.
			publishProgress();
			
			// RECUPERATION DES MOBILES //
	
				MobilePhoneBddMgr mobilePhoneBddMgr;
				// The mobile table is opened and cleared once, before any of the eight fetches.
				// The same open manager is then shared by every mobile block and closed only after
				// the last one.
				try {
					mobilePhoneBddMgr = new MobilePhoneBddMgr(activity);
					mobilePhoneBddMgr.Open();
					mobilePhoneBddMgr.Clear();
				} catch (Exception e) {
					e.printStackTrace();
					// Returns the exception's own message instead of a fixed text, so the result's
					// wording depends on the exception thrown.
					return e.getMessage();
				}

				// First of eight mobile fetches. They differ only in the BV value sent, and every
				// later block appends to the rows this one inserts.
				try {
					
					Log.e("RECUP_MOBILE", "***********************************************");
					Log.e("RECUP_MOBILE", "RECUPERATION DES MOBILES");
					Log.e("RECUP_MOBILE", "***********************************************");
					JSONArray mobileJArray;
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
						// The requested BV is sent as a string. The same string is written into
						// each inserted phone's BinValue below.
						nameValuePairs.add(new BasicNameValuePair("BV","1024"));
						nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
						nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
						nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                    mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
						
						for (int i = 0; i < mobileJArray.length(); i++) {
							try {
								JSONObject mobileJObject = mobileJArray.getJSONObject(i);
								MobilePhone mobilePhone = new MobilePhone();
								mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
								mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
								mobilePhone.SupplierModel = mobileJObject.getString("SM");
								mobilePhone.Model = mobileJObject.getString("M");
								mobilePhone.ShortDescription = mobileJObject.getString("SD");
								mobilePhone.Description = mobileJObject.getString("D");
								mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
								mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
								mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
								mobilePhone.VB = mobileJObject.getString("VB");
								// The BV value found inside the JSON entry goes to
								// FeatureBinValue. BinValue is set from the request's BV, so a
								// phone's BinValue always matches the fetch that returned it.
								mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
								mobilePhone.DateN = mobileJObject.getString("N");
								mobilePhone.OdrLink = mobileJObject.getString("ODRL");
								mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
								mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
								mobilePhone.BinValue = "1024";
	
								// A JSONException on one entry skips only that phone. An exception
								// from the fetch itself, or from the insert, reaches the outer
								// catch and ends the whole worker.
								mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
					}
				
				// Second mobile fetch, with BV 2048. It reuses the manager opened and cleared
				// before the first fetch.
				try {
					JSONArray mobileJArray;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
					nameValuePairs.add(new BasicNameValuePair("BV","2048"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
					for (int i = 0; i < mobileJArray.length(); i++) {
						try {
							JSONObject mobileJObject = mobileJArray.getJSONObject(i);
							MobilePhone mobilePhone = new MobilePhone();
							mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
							mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
							mobilePhone.SupplierModel = mobileJObject.getString("SM");
							mobilePhone.Model = mobileJObject.getString("M");
							mobilePhone.ShortDescription = mobileJObject.getString("SD");
							mobilePhone.Description = mobileJObject.getString("D");
							mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
							mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
							mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
							mobilePhone.VB = mobileJObject.getString("VB");
							mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
							mobilePhone.DateN = mobileJObject.getString("N");
							mobilePhone.OdrLink = mobileJObject.getString("ODRL");
							mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
							mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
							// Must stay equal to the BV sent in this block's request, since it
							// records which list the phone came from.
							mobilePhone.BinValue = "2048";
	
							mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
				} catch (Exception e) {
					e.printStackTrace();
					return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
				}	
	            
				// Third mobile fetch, with BV 4096. Its parsing is identical to the other mobile
				// blocks.
				try {
					JSONArray mobileJArray;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
					nameValuePairs.add(new BasicNameValuePair("BV","4096"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                
					mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
						for (int i = 0; i < mobileJArray.length(); i++) {
							try {
								JSONObject mobileJObject = mobileJArray.getJSONObject(i);
								MobilePhone mobilePhone = new MobilePhone();
								mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
								mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
								mobilePhone.SupplierModel = mobileJObject.getString("SM");
								mobilePhone.Model = mobileJObject.getString("M");
								mobilePhone.ShortDescription = mobileJObject.getString("SD");
								mobilePhone.Description = mobileJObject.getString("D");
								mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
								mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
								mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
								mobilePhone.VB = mobileJObject.getString("VB");
								mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
								mobilePhone.DateN = mobileJObject.getString("N");
								mobilePhone.OdrLink = mobileJObject.getString("ODRL");
								mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
								mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
								mobilePhone.BinValue = "4096";
								mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
					}	
	            
				
				
				// Fourth mobile fetch, with BV 16384. The BV values are sent in this fixed order,
				// which is also the order the rows are inserted in.
				try {
					
					JSONArray mobileJArray;
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
						nameValuePairs.add(new BasicNameValuePair("BV","16384"));
						nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
						nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
						nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                    mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
						
						for (int i = 0; i < mobileJArray.length(); i++) {
							try {
								JSONObject mobileJObject = mobileJArray.getJSONObject(i);
								MobilePhone mobilePhone = new MobilePhone();
								mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
								mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
								mobilePhone.SupplierModel = mobileJObject.getString("SM");
								mobilePhone.Model = mobileJObject.getString("M");
								mobilePhone.ShortDescription = mobileJObject.getString("SD");
								mobilePhone.Description = mobileJObject.getString("D");
								mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
								mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
								mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
								mobilePhone.VB = mobileJObject.getString("VB");
								mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
								mobilePhone.DateN = mobileJObject.getString("N");
								mobilePhone.OdrLink = mobileJObject.getString("ODRL");
								mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
								mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
								mobilePhone.BinValue = "16384";
	
								mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                }
				} catch (Exception e) {
					e.printStackTrace();
					return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
				}
	            
	            
				// Fifth mobile fetch, with BV 9216. It appends to the same cleared table.
				try {
					JSONArray mobileJArray;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
					nameValuePairs.add(new BasicNameValuePair("BV","9216"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                
					mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
						for (int i = 0; i < mobileJArray.length(); i++) {
							try {
								JSONObject mobileJObject = mobileJArray.getJSONObject(i);
								MobilePhone mobilePhone = new MobilePhone();
								mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
								mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
								mobilePhone.SupplierModel = mobileJObject.getString("SM");
								mobilePhone.Model = mobileJObject.getString("M");
								mobilePhone.ShortDescription = mobileJObject.getString("SD");
								mobilePhone.Description = mobileJObject.getString("D");
								mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
								mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
								mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
								mobilePhone.VB = mobileJObject.getString("VB");
								mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
								mobilePhone.DateN = mobileJObject.getString("N");
								mobilePhone.OdrLink = mobileJObject.getString("ODRL");
								mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
								mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
								mobilePhone.BinValue = "9216";
								mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
					}	
				
				// Sixth mobile fetch, with BV 10240.
				try {
					JSONArray mobileJArray;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
					nameValuePairs.add(new BasicNameValuePair("BV","10240"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                
					mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
						for (int i = 0; i < mobileJArray.length(); i++) {
							try {
								JSONObject mobileJObject = mobileJArray.getJSONObject(i);
								MobilePhone mobilePhone = new MobilePhone();
								mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
								mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
								mobilePhone.SupplierModel = mobileJObject.getString("SM");
								mobilePhone.Model = mobileJObject.getString("M");
								mobilePhone.ShortDescription = mobileJObject.getString("SD");
								mobilePhone.Description = mobileJObject.getString("D");
								mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
								mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
								mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
								mobilePhone.VB = mobileJObject.getString("VB");
								mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
								mobilePhone.DateN = mobileJObject.getString("N");
								mobilePhone.OdrLink = mobileJObject.getString("ODRL");
								mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
								mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
								mobilePhone.BinValue = "10240";
								mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
					}	
	            
	            
				// Seventh mobile fetch, with BV 12288.
				try {
					JSONArray mobileJArray;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
					nameValuePairs.add(new BasicNameValuePair("BV","12288"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                
					mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
						for (int i = 0; i < mobileJArray.length(); i++) {
							try {
								JSONObject mobileJObject = mobileJArray.getJSONObject(i);
								MobilePhone mobilePhone = new MobilePhone();
								mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
								mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
								mobilePhone.SupplierModel = mobileJObject.getString("SM");
								mobilePhone.Model = mobileJObject.getString("M");
								mobilePhone.ShortDescription = mobileJObject.getString("SD");
								mobilePhone.Description = mobileJObject.getString("D");
								mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
								mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
								mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
								mobilePhone.VB = mobileJObject.getString("VB");
								mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
								mobilePhone.DateN = mobileJObject.getString("N");
								mobilePhone.OdrLink = mobileJObject.getString("ODRL");
								mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
								mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
								mobilePhone.BinValue = "12288";
								
								mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
	                        
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
					}	
				
				// Last mobile fetch, with BV 24576. After this block the shared manager is closed.
				try {
					JSONArray mobileJArray;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetMobilePhoneList"));
					nameValuePairs.add(new BasicNameValuePair("BV","24576"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
	                
					mobileJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
						for (int i = 0; i < mobileJArray.length(); i++) {
							try {
								JSONObject mobileJObject = mobileJArray.getJSONObject(i);
								MobilePhone mobilePhone = new MobilePhone();
								mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
								mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
								mobilePhone.SupplierModel = mobileJObject.getString("SM");
								mobilePhone.Model = mobileJObject.getString("M");
								mobilePhone.ShortDescription = mobileJObject.getString("SD");
								mobilePhone.Description = mobileJObject.getString("D");
								mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
								mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
								mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
								mobilePhone.VB = mobileJObject.getString("VB");
								mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
								mobilePhone.DateN = mobileJObject.getString("N");
								mobilePhone.OdrLink = mobileJObject.getString("ODRL");
								mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
								mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
								mobilePhone.BinValue = "24576";
	
								mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return("Une erreur est surnevenue lors de la mise à jour des Mobiles");
				}	
	            
	            
				// The close sits in its own try, after all eight fetches. A failure here returns
				// the exception's message and skips the contract and image stages.
				try {
					mobilePhoneBddMgr.Close();
				} catch (Exception e) {
					e.printStackTrace();
					return e.getMessage();
				}
				
				
				
			
				// Fourth step: shows titles[3] and adds the largest weight, 40, for 85 of 110 in
				// total.
				publishProgress();
					
			// RECUPERATION ET SYNCHRONISATION DE TOUS LES CONTRATS //
			
			
			Log.e("RECUP_CONTRAT", "***********************************************");
			Log.e("RECUP_CONTRAT", "RECUPERATION DES CONTRATS");
			Log.e("RECUP_CONTRAT", "***********************************************");
			// Contracts are requested for the adviser in AkeoLib, but cleared, selected and
			// stamped locally with the worker's adviserID.
			try {
				JSONArray jArray;
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action","GetAdviserMobileContractList"));
				nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
				nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
				nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
				// Fetched before the table is opened, so a failed request leaves the stored
				// contracts untouched.
				jArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
				
				ArrayList<Contract> contractListBdd = new ArrayList<Contract>(); 

				ContractBddMgr contractBddMgr = new ContractBddMgr(activity);
				contractBddMgr.Open();
				
				// supprime tous les contrats presents dans la base du conseiller en cours//

                contractBddMgr.Clear(adviserID);
                contractListBdd = contractBddMgr.GetContractListForSynchro(adviserID);
                
                // A null list is replaced by an empty one, so the add calls in the loop cannot
                // throw.
                if (contractListBdd == null)
                    contractListBdd = new ArrayList<Contract>();
    
                // There is no inner catch, so one contract missing a key aborts the whole contract
                // stage, and rows inserted before it stay.
                for (int i = 0; i <  jArray.length(); i++) {
					JSONObject contractJObject = jArray.getJSONObject(i);
                    Contract contract = new Contract();
                    
	                    // IDC here is the customer ID, while the customer stage uses IDC for the
	                    // country. The keys are specific to each action's response.
	                    contract.CustomerID = contractJObject.getString("IDC");
                    contract.ContractID = contractJObject.getString("IC");
	                    contract.CustomerName = contractJObject.getString("N");
                    contract.AdviserID = adviserID;
	                    contract.ForfaitTitle = contractJObject.getString("CT");
	                    contract.CreationDate = contractJObject.getString("D");
	                    contract.Model = contractJObject.getString("M");
	                    // The JSON key SM is stored in UrlImgModel, and S, not STS, fills
	                    // BinValue.
	                    contract.UrlImgModel = contractJObject.getString("SM");
	                    contract.Status = contractJObject.getString("STS");
	                    contract.BinValue = contractJObject.getString("S");
	                    contract.setSynchroID(0);
	                    
	                    // The parsed contract is added to the list and also inserted. Only the
	                    // insert reaches the database.
	                    contractListBdd.add(contract);
	                    contractBddMgr.InsertContract(contract);
	                    
	            }
                // Closed only when the whole loop succeeds. The catch below returns without
                // reaching it.
                contractBddMgr.Close();
            } catch (Exception e) {
				e.printStackTrace();
				return("Une erreur est surnevenue lors de la mise à jour des Contrats");
			}
			
			// Fifth step: shows titles[4] and adds 20, for 105 of 110 in total.
			publishProgress();
			
			// RECUPERATION DE L'IMAGE D'ACCUEIL
			
			Log.e("RECUP_IMAGE", "***********************************************");
			Log.e("RECUP_IMAGE", "RECUPERATION DE L'IMAGE D'ACCUEIL");
			Log.e("RECUP_IMAGE", "***********************************************");
			// The image stage downloads each URL returned by the GetImagePlanification action to
			// one fixed file on external storage.
			try {
				JSONArray jArray;
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action","GetImagePlanification"));
					nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
					// An empty array downloads nothing, and the stage still counts as successful.
					jArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi), nameValuePairs);
					
					// Every entry writes to the same file name, so with several entries the last
					// download overwrites the earlier ones.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject JObject = jArray.getJSONObject(i);
						
						 try {
					            // Each entry must carry a Url key. getString throws if it is
					            // missing, and that is turned into the image error message.
					            URL uri = new URL(JObject.getString("Url"));
					            // The URL is opened twice: once through this connection and once
					            // through openStream. The bytes come from openStream.
					            URLConnection ucon = uri.openConnection();
					            ucon.connect();
					            InputStream input = new BufferedInputStream(uri.openStream());
					            // FileOutputStream does not create parent directories. If
					            // Akeo/data/img is missing under external storage, this line
					            // throws and the stage fails.
					            OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Akeo/data/img/" + "accueil.png");

					            // Copies in 1 KB chunks until read returns -1, which marks the end
					            // of the stream. Only the count actually read is written each
					            // time, so a short final chunk is not padded.
					            byte data[] = new byte[1024];
					            long total = 0;
					            int count;
					            while ((count = input.read(data)) != -1) {
					                total += count;
					              
					                output.write(data, 0, count);
					            }
	
					            // The streams are closed only on the success path. An exception
					            // thrown mid-copy skips these closes and goes to the catch.
					            output.flush();
					            output.close();
					            input.close();
					        } catch (Exception e) {
					        	// Any failure in a download is replaced by a generic exception, so
					        	// the outer catch returns the same message whatever the cause was.
					        	throw new Exception("Une erreur est surnevenue lors de la mise à jour de l'image d'accueil");
					        }
	            }
		} catch (Exception e) {
			e.printStackTrace();
			return("Une erreur est surnevenue lors de la mise à jour de l'image d'accueil");
		}
		// Sixth and last step: shows titles[5] and adds 5, bringing the bar to its maximum of 110.
		publishProgress();
			// A null result is how onPostExecute recognises a complete run. Every error path
			// returns a string.
			return null;
		}
		/**
		 * Called once for each publishProgress(). The passed values are empty and ignored, and
		 * index alone selects the title and the weight.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The title at index n is shown once step n has finished. For example, after the
			// customers the first title is set and 10 is added.
			textview.setText(titles[index]);
			// incrementProgressBy adds to the current value. The running totals are 10, 25, 45,
			// 85, 105 and 110.
			progress.incrementProgressBy(progr[index]);
			// A seventh publishProgress call would read past the end of both six-entry arrays and
			// throw, so new stages need new entries in titles and progr.
			index++;
		}
		/**
		 * Runs on the UI thread with doInBackground's result, and is the only place that records
		 * the outcome in preferences.
		 */
		@Override
		protected void onPostExecute(String result) {
				
			// Reassigns the outer class's preference fields, then commits through the fresh
			// editor.
			preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	        prefsEditor = preferences.edit();
	        
	        // Any non-null string counts as a failure, whether it is a fixed stage message or an
	        // exception message.
	        if (result != null) {
	        	
	        	Log.e("BDD", "Erreur dans la recup des infos je repasse la versionbd ");
	        	// Storing 0 marks the local data as not up to date, even though earlier stages may
	        	// already have rewritten their tables. commit writes synchronously before the UI
	        	// is updated.
	        	prefsEditor.putInt("versionBdd", 0);
	        	prefsEditor.commit();
	        	
				// Shows the failure text in the dialog, then hides the bar and brings back the
				// bottom area.
				textview.setText(result);
				progress.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
				
			}else {
				Log.e("BDD", "Maj ok je mets à jours la versionbd ");
				// On success versionBdd takes the current Constant.VERSION_BDD, so a later check
				// can compare the stored value with that constant.
				prefsEditor.putInt("versionBdd", Constant.VERSION_BDD);
	        	prefsEditor.commit();
				// Both branches end with the same UI state. Only the message and the stored
				// versionBdd value differ.
				textview.setText(activity.getString(R.string.okMaj));
				progress.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
			}
			
		}
		
	}

}
