/*
 * Lists unavailable products for one country code, showing for each its family header, colour,
 * image and an availability line. On start it asks the web API for the list when the network is up
 * and gets the reply through the I_CommonTask callbacks; otherwise it reads the last stored reply
 * from the local database through Task_recup_json_to_bdd. Both paths end in Exploit_json, which
 * filters by the static country field, fills indispoList and adds one inflated row per product to
 * lin_include. The country spinner re-reads the stored reply and re-filters it, while search and
 * reset redraw rows from indispoList through Exploit_list.
 */
package commande;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.RequestMgr;

import com.akeo.akeolib2.R;
import com.androidquery.AQuery;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.Product;
import dal.Request;

import dialog.Dialog_Information;

import java.util.ArrayList;
import java.util.List;

import cysaLia.I_CommonTask;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Tools;

public class GetIndispoProductList extends Fragment implements
		I_CommonTask {

	//Control
	private ImageView btn_FullScreen;
	private Button btn_search;
	private EditText search;
	private TextView txt_titre;
	private LinearLayout lin_search;
	private View vItem;
	private LinearLayout lin_include;
	private Context context;
	public String msgError;
	private ProgressBar Loading;
	private ListView lst_command;
	private AQuery aq;
	private String urlApi;
	public JSONArray global_jArray;
	private Spinner Spinner_country;
	/**
	 * Products kept by the last Exploit_json pass for the current country; search and reset redraw
	 * from this list rather than re-reading JSON.
	 */
	private ArrayList<Product> indispoList = new ArrayList<Product>();
	/**
	 * Static, so the selected country code is shared by every instance and survives between them.
	 */
	private static String country;
	/**
	 * Family code of the previous row drawn, used to hide repeated family headers; reset to null
	 * before each pass.
	 */
	private Object familyCode;
	private String dispo;
	private ArrayList<Product> searchList;
	
	
	

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		aq = new AQuery(getActivity());
		urlApi = getString(R.string.urlApi);
		View view = inflater.inflate(R.layout.common_list, container, false);	
		txt_titre = (TextView)view.findViewById(R.id.id_txt_titre);

		//plein écran
		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		if (AkeoLib.checkFullScreen == 1) {
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		} else {
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}
		btn_FullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (getActivity() instanceof Accueil) {
					Accueil fca = (Accueil) getActivity();
					fca.FullScreen();
				}
				// The icon is re-read from AkeoLib.checkFullScreen after the toggle call: 1 shows
				// the minus icon, anything else the plus icon.
				if (AkeoLib.checkFullScreen == 1) {
					btn_FullScreen.setImageResource(R.drawable.circled_moins);
				} else {
					btn_FullScreen.setImageResource(R.drawable.circled_plus);
				}
			}
		});
		
		lin_include = (LinearLayout) view.findViewById(R.id.id_lin_include);
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
		lst_command = (ListView) view.findViewById(R.id.id_list);
		
		search = (EditText) view.findViewById(R.id.id_txt_search);
		search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				// Only an Enter key-down runs the search and consumes the event; every other key
				// returns false so the EditText handles it normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					
					searchList = new ArrayList<Product>();
					
					lin_include.removeAllViews();
					Loading.setVisibility(View.VISIBLE);
					
					String searchString = search.getText().toString();
					Log.e("searchString", searchString);
					
					// Case-insensitive substring match on "Code Name Designation": for example
					// "crè" matches Code "P12", Name "Crème", Designation "50ml" through "p12
					// crème 50ml".
					for (Product product : indispoList) {
						StringBuilder parameter = new StringBuilder();
						parameter.append(product.Code).append(" ");
						parameter.append(product.Name).append(" ");
						parameter.append(product.Designation);
						
						Log.e("PRODUCT", parameter.toString().toLowerCase());
						
						if (parameter.toString().toLowerCase().contains(searchString.toLowerCase())) {
							
							searchList.add(product);
							
							Log.e("ADD PRODUCT", parameter.toString().toLowerCase());
						}
					}
					
					// With no match the full list is drawn again after the toast, so the screen is
					// never left empty by a search.
					if(searchList.size() != 0){
						Exploit_list(searchList);
					}else{
						Toast.makeText(getActivity(), getActivity().getString(R.string.noResultSearch), Toast.LENGTH_LONG).show();;
						Exploit_list(indispoList);
					}
					
				} else {
					return false;
				}
				return true;
			}
		});
		context = getActivity().getApplicationContext();
		
		
		ImageView img_search = (ImageView) view.findViewById(R.id.id_img_search);
		lin_search = (LinearLayout)view.findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lin_search.getVisibility() == View.VISIBLE) {
					lin_search.setVisibility(View.GONE);
					// btn_search is assigned further down, but this handler runs only after
					// onCreateView has returned, so it is set by then.
					btn_search.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
				} else {
					lin_search.setVisibility(View.VISIBLE);
					btn_search.setVisibility(View.VISIBLE);
					search.setVisibility(View.VISIBLE);
					Tools.anime(getActivity(), lin_search);
				}
			}
		});
		
		searchList = new ArrayList<Product>();
		btn_search = (Button) view.findViewById(R.id.id_btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search.setText("");
				// Clears the rows before redrawing, because Exploit_list only appends to
				// lin_include.
				lin_include.removeAllViewsInLayout();
				Exploit_list(indispoList);
			}
		});
		
		Spinner_country = (Spinner)view.findViewById(R.id.id_spinner_country);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.all_country, 
		android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_country.setAdapter(adapter);
		Spinner_country.setFocusable(true);
		
		
		// Maps the adviser's zone to a spinner index and country code; the indices must stay in
		// step with the spinner listener below (0 AME, 1 ESP, 2 NOA, 3 GA1, 4 GY1, 5 MA1, 6 RE1).
		// Zone 6 or any unlisted zone leaves country as it was, possibly from an earlier instance
		// or null.
		switch (AkeoLib.adviser.IDZone) {
		case 0:      Spinner_country.setSelection(2);
		 			 country = "NOA";
		 			break;
		case 1:      Spinner_country.setSelection(3);
					 country = "GA1";
					break;
		case 2:      Spinner_country.setSelection(5);
					 country = "MA1";
					break;
		case 3: 	 Spinner_country.setSelection(4);
					 country = "GY1";
					break;
		case 4:      Spinner_country.setSelection(6);
					 country = "RE1";
					break;
		case 5:      Spinner_country.setSelection(0);
					 country = "AME";
					break;
		case 7:		 Spinner_country.setSelection(1);
					 country = "ESP";
					break;

		default:
			break;
		}
		
	
		Spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			private boolean flag;

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The first selection event is skipped because it comes from the spinner's initial
				// selection, not the user, and the startup load in onActivityCreated already
				// covers it.
				if (!flag) {
                    flag = true;// ignore first invocation
                }
				
				else{
					// A country change always re-reads the stored reply from the database, never
					// the web, and re-filters it with the new code.
					Task_recup_json_to_bdd task_list_indispo_to_bdd = new Task_recup_json_to_bdd();
					Log.i("test", "test");
					switch (position) {
					case 0: 	country = "AME";
								task_list_indispo_to_bdd.execute();
						break;
					case 1: 	country = "ESP";
								task_list_indispo_to_bdd.execute();
						break;
					case 2: 	country = "NOA";
					 			task_list_indispo_to_bdd.execute();
					 			break;
					case 3: 	country = "GA1";
					 			task_list_indispo_to_bdd.execute();
					 			break;
					case 4: 	country = "GY1";
							 	task_list_indispo_to_bdd.execute();
								break;
					case 5: 	country = "MA1";
		 			 			task_list_indispo_to_bdd.execute();
		 			 			break;
					case 6:     country = "RE1";
			 	 			    task_list_indispo_to_bdd.execute();
								break;

					default:
						break;
					}}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// context was set in onCreateView, which runs before this callback.
		if(Tools.isNetworkConnected(context)){
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info du serveur");
			Log.i("GET", "***********************************************************************************************");
			GetIndispoProductListToWeb();
		}else{
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info de la BDD");
			Log.i("GET", "***********************************************************************************************");
			GetIndispoProductToBdd();
		}
		
	}
	
	private void GetIndispoProductToBdd() {
		Task_recup_json_to_bdd task_list_indispo_to_bdd = new  Task_recup_json_to_bdd();
		task_list_indispo_to_bdd.execute();
	}
	
	private void GetIndispoProductListToWeb() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action","GetIndispoProductList"));
		nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID",AkeoLib.token));
		// The request is named "GetIndispoProductList", the same identifier the stored-request
		// lookup in Task_recup_json_to_bdd uses.
		nameValuePairs.add(new BasicNameValuePair("V",Integer.toString(AkeoLib.versionNumber)));
		
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,"GetIndispoProductList",getActivity());	

		commonTask.execute();
		
	}
	

	@Override
	public void doPreExecute() {
		Loading.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResult(final JSONArray jArray) {
		if (!isAdded()) {
			return; // the user left this screen before the reply came
		}
		Loading.setVisibility(View.GONE);
		Exploit_json(jArray);
	}
	
	@Override
	public void onBdd() {
		// Falls back to the last stored reply instead of the web response.
		Loading.setVisibility(View.GONE);
		GetIndispoProductToBdd();
	}

	@Override
	public void onError(String msgError) {
		// Shows the message, then replaces this screen with Welcome when the host is an Accueil.
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		if (getActivity() != null && getActivity() instanceof Accueil) {
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
	}
	
	//On lance l'exploit des données si on a pas de soucis
	protected void Exploit_list(ArrayList<Product> list) {
		// Null makes the first row always show its family header; a header is hidden only when a
		// row's family equals the one just before it, so for families A, A, B headers appear on
		// rows 1 and 3.
		familyCode = null;
		
		for (int j = 0; j < list.size(); j++) {
			Product product = list.get(j);
			Log.e("Product" + product.FamilyCode, product.Code + " " + product.Name);
			
			
			LayoutInflater lp = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vItem = lp.inflate(R.layout.product_list_item, null);
		
			//HEADER
			LinearLayout lin_header = (LinearLayout)vItem.findViewById(R.id.id_lin_header);
			LinearLayout lin_title = (LinearLayout)vItem.findViewById(R.id.id_lin_title);
		
		
			//BACKGROUND
			LinearLayout lin_background = (LinearLayout)vItem.findViewById(R.id.id_lin_background);
			// Color.parseColor throws IllegalArgumentException on a malformed ColorCode, which is
			// not caught here.
			lin_background.setBackgroundColor(Color.parseColor(product.ColorCode));
		
		
		
		
			TextView txt_familyName = (TextView)vItem.findViewById(R.id.id_txt_familyName);
			txt_familyName.setText(product.FamilyName);
			lin_title.setBackgroundColor(Color.parseColor(product.ColorCode));
			if (product.FamilyCode.equals(familyCode)){
				lin_header.setVisibility(View.GONE);
				
			}
			familyCode = product.FamilyCode;
		
		
		
			ImageView img_product = (ImageView)vItem.findViewById(R.id.id_img_product);
			TextView txt_productCode = (TextView)vItem.findViewById(R.id.id_txt_productCode);
			TextView txt_productDescription = (TextView)vItem.findViewById(R.id.id_txt_productDescription);
			TextView txt_productDispo = (TextView)vItem.findViewById(R.id.id_txt_productDispo);
			
			// A date is shown only when StockReplenishmentDate is non-empty and DiffDate is 0 or
			// more; IsDIF 0 gives the plain date wording, any other value the deferred-order
			// wording, and DiffDate -1 gives "unknown".
			if(!"".equals(product.StockReplenishmentDate) && product.DiffDate >= 0){
				if(product.IsDIF == 0){
					dispo = "Disponible au " + product.ReturnDate;
				}else{
					dispo = "Disponible en commande différée le " + product.ReturnDate;
				}
			}else{
				dispo = "Disponibilité inconnue";
			}
		
			txt_productCode.setText(product.Code);
			txt_productDescription.setText(product.Name + " " + product.Designation);
			txt_productDispo.setText(dispo);
		
			if(product.ImageUrl != null && !product.ImageUrl.equals("")){		
		
				// Spaces in the URL become underscores; AQuery then loads it with file caching
				// only, no memory cache, and falls back to no_image.
				String img = product.ImageUrl.replace(" ", "_");
		
				boolean memCache = false;
				boolean fileCache = true;
				aq.id(img_product).image(img,memCache,fileCache,0,R.drawable.no_image);
		   
			}else{
				img_product.setImageResource(R.drawable.no_image);
		
			}
			
			lin_include.addView(vItem);
	  }
		Loading.setVisibility(View.GONE);
	}

	//On lance l'exploit des données si on a pas de soucis
	public void Exploit_json(final JSONArray globalJArray) {
		
		// Rebuilds indispoList from scratch, so products from a previous country never stay in it.
		// Rows are only appended, so callers clear lin_include first where needed.
		indispoList = new ArrayList<Product>();
		familyCode = null;
		
		try {
			// The reply is an array of arrays of product objects; only objects whose "FCY" equals
			// the current country become products and rows.
			for (int i = 0; i < globalJArray.length(); i++) {
				int pos = 200;
				JSONArray detailJArray = globalJArray.getJSONArray(i);

				for (int j = 0; j < detailJArray.length(); j++) {
					JSONObject detailJObject = detailJArray.getJSONObject(j);
					if (detailJObject.getString("FCY").equals(country)) {
						pos--;
						Product product = new Product();
						product.Code = detailJObject.getString("Code");
						product.Name = detailJObject.getString("Name");
						product.Designation = detailJObject.getString("Designation");
						product.StockReplenishmentDate = detailJObject.getString("StockReplenishmentDate");
						product.DiffDate = detailJObject.getInt("DiffDate");
						product.IsDIF = detailJObject.getInt("IsDIF");
						product.ReturnDate = detailJObject.getString("ReturnDate");
						product.ImageUrl = detailJObject.getString("ImageUrl");
						product.FamilyCode = detailJObject.getString("FamilyCode");
						product.FamilyName = detailJObject.getString("FamilyName");
						product.ColorCode = detailJObject.getString("ColorCode");
						
						
						Log.e("Product " + product.FamilyCode, product.Code + " " + product.Name);
						
						
						LayoutInflater lp = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						vItem = lp.inflate(R.layout.product_list_item, null);
					
						//HEADER
						LinearLayout lin_header = (LinearLayout)vItem.findViewById(R.id.id_lin_header);
						LinearLayout lin_title = (LinearLayout)vItem.findViewById(R.id.id_lin_title);
					
					
						//BACKGROUND
						LinearLayout lin_background = (LinearLayout)vItem.findViewById(R.id.id_lin_background);
						lin_background.setBackgroundColor(Color.parseColor(product.ColorCode));
						// The product joins indispoList only after its colour parsed, so a bad
						// colour leaves it out of later searches.
						indispoList.add(product);
					
					
					
					
						TextView txt_familyName = (TextView)vItem.findViewById(R.id.id_txt_familyName);
						txt_familyName.setText(product.FamilyName);
						lin_title.setBackgroundColor(Color.parseColor(product.ColorCode));
						if (product.FamilyCode.equals(familyCode)){
							lin_header.setVisibility(View.GONE);
							
						}
						familyCode = product.FamilyCode;
					
					
					
						ImageView img_product = (ImageView)vItem.findViewById(R.id.id_img_product);
						TextView txt_productCode = (TextView)vItem.findViewById(R.id.id_txt_productCode);
						TextView txt_productDescription = (TextView)vItem.findViewById(R.id.id_txt_productDescription);
						TextView txt_productDispo = (TextView)vItem.findViewById(R.id.id_txt_productDispo);
						
						if(!"".equals(product.StockReplenishmentDate) && product.DiffDate >= 0){
							if(product.IsDIF == 0){
								dispo = "Disponible au " + product.ReturnDate;
							}else{
								dispo = "Disponible en commande différée le " + product.ReturnDate;
							}
						}else{
							dispo = "Disponibilité inconnue";
						}
					
						txt_productCode.setText(product.Code);
						txt_productDescription.setText(product.Name + " " + product.Designation);
						txt_productDispo.setText(dispo);
					
						if(product.ImageUrl != null && !product.ImageUrl.equals("")){		
					
							String img = product.ImageUrl.replace(" ", "_");
					
							boolean memCache = false;
							boolean fileCache = true;
							aq.id(img_product).image(img,memCache,fileCache,0,R.drawable.no_image);
	
						}else{
							img_product.setImageResource(R.drawable.no_image);
	
						}
						
						lin_include.addView(vItem);
					
					}
				}
				
				
			}
				// Any exception, such as a missing key, a wrong type or a bad colour, stops the
				// loop midway: rows already added stay on screen and a network-error toast is
				// shown.
				Loading.setVisibility(View.GONE);
				
		}catch (final Exception e1) {
				e1.printStackTrace();
				Loading.setVisibility(View.GONE);
				Toast.makeText(context, getString(R.string.networkError),
						Toast.LENGTH_SHORT).show();
		}
	}
	
	  private class Task_recup_json_to_bdd extends AsyncTask<Void, Void, String> {
		
	      
		 
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	           
		        // Shows the spinner and clears existing rows on the UI thread before the database
		        // read, so the refiltered list replaces the old one.
		        Loading.setVisibility(View.VISIBLE);
		        lin_include.removeAllViews();
	        }
	 
	        @Override
	        protected String doInBackground(Void... params) {
	            {
	                String stringResult = null;
	                try {
	                	// Reads the last stored reply for this request name and adviser; any
	                	// exception leaves the result null and records its message in msgError.
	                	RequestMgr requestMgr = new RequestMgr(getActivity());
                		requestMgr.Open();
                		Request request = requestMgr.getLastRequestByRequestID("GetIndispoProductList", AkeoLib.adviser.AdviserID);
                		requestMgr.Close();
                		stringResult = request.Result;
	                	
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    msgError = e.getMessage();
	                }
	                return stringResult;
	            }
 
	        }
	 
	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            if (!isAdded()) {
	            	return; // the user left this screen before the stored data was read
	            }
	           
	           // A null result means nothing could be read from the database: the user gets an
	           // information dialog and is sent back to the Welcome screen.
	           if(result != null){
				
				try {
					global_jArray = new JSONArray(result);
					Exploit_json(global_jArray);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Stored text that is not a valid JSON array also returns the user to the
					// Welcome screen.
					Fragment mContent = new Welcome();
					if (getActivity() != null && getActivity() instanceof Accueil) {
						Accueil fca = (Accueil) getActivity();
						fca.switchContent(mContent);
					}
				}
				}else{
					
					Dialog_Information maintenanceDialog = new Dialog_Information(
							getActivity(), "Récupération des données", getString(R.string.getToWeb), true, R.style.FullHeightDialog);
				
					maintenanceDialog.show_dialog();
					Fragment mContent = new Welcome();
					if (getActivity() != null && getActivity() instanceof Accueil) {
						Accueil fca = (Accueil) getActivity();
						fca.switchContent(mContent);
					}
				}
				
	        }
	    }

	
}
