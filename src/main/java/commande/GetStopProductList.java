/*
 * Displays a product list fetched under the action GetStopProductList, from the web API when the
 * network is connected or from the last stored reply in the local database otherwise. Both paths
 * end in Exploit_json, which parses the reply into Product objects kept in stoppedList and
 * inflates one row per product into lin_include. A search field filters stoppedList and redraws it
 * through Exploit_list, and a reset button redraws the whole list. The web call runs through
 * CommonTask, which reports back through the I_CommonTask callbacks. onCreateView must run before
 * any of this, since it sets aq, urlApi, context and the views those paths use.
 */
package commande;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.RequestMgr;

import com.akeo.akeolib2.R;
import com.androidquery.AQuery;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome;
import com.dorretor.akeolib.Welcome_smart;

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

public class GetStopProductList extends Fragment implements I_CommonTask {

	private String urlApi;
	private View vItem;

	/**
	 * Family code of the previously drawn row; it starts as null at the start of each render, so
	 * the first row never matches it.
	 */
	private Object familyCode;
	private AQuery aq;
	private Context context;
	/**
	 * Full list from the last Exploit_json run. Search and reset always read from it, never from
	 * searchList.
	 */
	private ArrayList<Product> stoppedList = new ArrayList<Product>();
	private LinearLayout lin_include;
	private EditText search;
	private Button btn_search;
	/**
	 * Matches of the most recent Enter-key search, rebuilt from scratch on each search.
	 */
	private ArrayList<Product> searchList;
	private LinearLayout lin_search;
	private ProgressBar Loading;
	private TextView txt_titre;
	private ImageView btn_FullScreen;

	public GetStopProductList() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context is set in onCreateView, which the fragment lifecycle runs before
		// onActivityCreated, so it is not null here.
		if (Tools.isNetworkConnected(context)) {
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info du serveur");
			Log.i("GET", "***********************************************************************************************");
			this.GetStopProductListToWeb();
		} else {
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info de la BDD");
			Log.i("GET", "***********************************************************************************************");
			this.GetStopProductToBdd();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		aq = new AQuery(this.getActivity());
		urlApi = getString(R.string.urlApi);

		View view = inflater.inflate(R.layout.common_list, container, false);

		txt_titre = (TextView)view.findViewById(R.id.id_txt_titre);
		txt_titre.setText(this.getActivity().getString(R.string.stopped));
		
		btn_FullScreen = (ImageView)view.findViewById(R.id.id_img_fullscreen);
		// The icon follows the shared AkeoLib.checkFullScreen flag: 1 shows the minus icon, any
		// other value shows the plus icon.
		if(AkeoLib.checkFullScreen==1){
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
			
		}else{
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}
		btn_FullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toggle only happens when the host is an Accueil activity; the icon is then
				// refreshed from the flag either way.
				if (getActivity() instanceof Accueil) {
					Accueil fca = (Accueil) getActivity();
					fca.FullScreen();
				}
				
				if(AkeoLib.checkFullScreen==1){
					btn_FullScreen.setImageResource(R.drawable.circled_moins);
					
				}else{
					btn_FullScreen.setImageResource(R.drawable.circled_plus);
				}
				
				
			}

		});
		
		LinearLayout lin_submenu = (LinearLayout)view.findViewById(R.id.id_lin_submenu);
		lin_submenu.setVisibility(View.GONE);
		lin_include = (LinearLayout)view.findViewById(R.id.id_lin_include);
		Loading = (ProgressBar)view.findViewById(R.id.id_progress_loading);
		
		
		search = (EditText)view.findViewById(R.id.id_txt_search);
		search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean Return = false;
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					
					searchList = new ArrayList<Product>();
					// Perform action on key press
					lin_include.removeAllViews();
					Loading.setVisibility(View.VISIBLE);
					
					String searchString = search.getText().toString();
					Log.e("searchString", searchString);
					
					// Each product is matched on "Code Name Designation" in lower case, by
					// substring. For example, Code A12, Name Pump and Designation Blue give "a12
					// pump blue", which the search "PUMP" matches. An empty search matches every
					// product.
					for(Product product : stoppedList){
						StringBuilder parameter = new StringBuilder();
						parameter.append(product.Code);
						parameter.append(" ");
						parameter.append(product.Name);
						parameter.append(" ");
						parameter.append(product.Designation);
						
						Log.e("PRODUCT", parameter.toString().toLowerCase());
						if(parameter.toString().toLowerCase().contains(searchString.toLowerCase())){
							searchList.add(product);
							Log.e("ADD PRODUCT", parameter.toString().toLowerCase());
						}
						
					}
					
					// With no match, a toast is shown and the full list is drawn again, so the
					// area is never left empty after a search.
					if(searchList.size()!=0){
						Exploit_list(searchList);
					}else{
						Toast.makeText(getActivity(), getActivity().getString(R.string.noResultSearch), Toast.LENGTH_LONG).show();
						Exploit_list(stoppedList);
					}
					
					Return = true;
				}
				return Return;
			}});
		
		context = this.getActivity().getApplicationContext();
		
			////////////////////////////////////
			// bouton de recherche sur écran //
			///////////////////////////////////
		
		ImageView img_search = (ImageView)view.findViewById(R.id.id_img_search);
		lin_search = (LinearLayout)view.findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);
		
		img_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// btn_search is assigned further down in this method, but clicks can only arrive
				// after onCreateView returns, so it is set by then.
				if(lin_search.getVisibility()==View.VISIBLE){
					lin_search.setVisibility(View.GONE);
					btn_search.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
					
				}else{
					lin_search.setVisibility(View.VISIBLE);
					btn_search.setVisibility(View.VISIBLE);
					search.setVisibility(View.VISIBLE);
					Tools.anime(getActivity(), lin_search);

				}
				
			}
		});
		
		searchList = new ArrayList<Product>();
		btn_search = (Button)view.findViewById(R.id.id_btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search.setText("");
				// Exploit_list only appends rows, so the old rows are removed first.
				lin_include.removeAllViewsInLayout();
				Exploit_list(stoppedList);
			}

		});
		
		return view;
	}
	
	private void GetStopProductToBdd() {

		RequestMgr requestMgr = new RequestMgr(getActivity());
		// The manager is closed right after the single lookup, before parsing, so the database is
		// not held open while rows are built.
		requestMgr.Open();

		Request request = requestMgr.getLastRequestByRequestID(
				"GetStopProductList", AkeoLib.adviser.AdviserID);

		requestMgr.Close();

		if (request != null) {

			try {
				// The stored Result holds the same JSON array format as a web reply, so it goes
				// through the same Exploit_json path.
				Exploit_json(new JSONArray(request.Result));
			} catch (JSONException e1) {
				e1.printStackTrace();

				// On unreadable stored data, the screen switches to Welcome_smart, but only when
				// the host is Accueil_smart. Under any other host it stays on this screen.
				Fragment mContent = new Welcome_smart();
				if (getActivity() != null
						&& getActivity() instanceof Accueil_smart) {
					Accueil_smart fca = (Accueil_smart) getActivity();
					fca.switchContent(mContent);
				}
				
			}

		} else {

			// No stored copy exists for this adviser, so a dialog explains that the data must
			// first be fetched from the web, and the screen goes back to Welcome when hosted by
			// Accueil.
			Dialog_Information maintenanceDialog = new Dialog_Information(
					getActivity(), "Récupération des données",
					getString(R.string.getToWeb), true,
					R.style.FullHeightDialog);
			maintenanceDialog.show_dialog();

			Fragment mContent = new Welcome();
			if (getActivity() != null && getActivity() instanceof Accueil) {
				Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}

		}

	}
	
	private void GetStopProductListToWeb() {
		// The request carries the action name, the adviser ID as L, the session token as SID and
		// the app version number as V.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "GetStopProductList"));
		nameValuePairs.add(new BasicNameValuePair("L",AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
		
		// This fragment is passed as the I_CommonTask callback, so the result comes back through
		// doPreExecute, onResult, onBdd or onError below.
		CommonTask commonTask = new CommonTask(this, urlApi,nameValuePairs, "GetStopProductList", getActivity());
		commonTask.execute();
	}
	
	@Override
	public void doPreExecute() {
		Loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResult(JSONArray jArray) {
		if (!isAdded()) {
			return; // the user left this screen before the reply came
		}
		Loading.setVisibility(View.GONE);
		Exploit_json(jArray);
	}
	
	@Override
	public void onBdd() {
		if (!isAdded()) {
			return; // the user left this screen before the reply came
		}
		Loading.setVisibility(View.GONE);
		GetStopProductToBdd();
	}

	@Override
	public void onError(String msgError) {
		// Uses the application context kept in onCreateView, so the toast does not depend on the
		// fragment still being attached.
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome_smart();
		if (getActivity() != null
				&& getActivity() instanceof Accueil_smart) {
			Accueil_smart fca = (Accueil_smart) getActivity();
			fca.switchContent(mContent);
		}
	}

	/**
	 * Parses the nested array, rebuilds stoppedList and appends one row per product to lin_include
	 * without clearing it first. Any exception, including a JSON error or a bad color string from
	 * Color.parseColor, ends in the catch, which hides the spinner and shows the network error
	 * toast.
	 */
	public void Exploit_json(JSONArray globalJArray) {
		
		stoppedList = new ArrayList<Product>();
		familyCode = null;

		try {

			// The payload is an array of arrays, each inner array holding product objects. A
			// missing key or a bad ColorCode throws into the catch below, which stops rendering,
			// so rows added before the failure stay on screen and stoppedList holds just those.
			for (int i = 0; i < globalJArray.length(); i++) {

				JSONArray detailJArray = globalJArray.getJSONArray(i);
				int pos = 200;

				for (int j = 0; j < detailJArray.length(); j++) {

					pos--;
					JSONObject detailJObject = detailJArray.getJSONObject(j);

					Product product = new Product();

					product.Code = detailJObject.getString("Code");
					product.Name = detailJObject.getString("Name");
					product.Designation = detailJObject.getString("Designation");
					product.ImageUrl = detailJObject.getString("ImageUrl");
					product.FamilyCode = detailJObject.getString("FamilyCode");
					product.FamilyName = detailJObject.getString("FamilyName");
					product.ColorCode = detailJObject.getString("ColorCode");

					Log.e("Product" + product.FamilyCode, product.Code + " " + product.Name);
					

					LayoutInflater lp = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vItem = lp.inflate(R.layout.product_list_item, null);
					
					LinearLayout lin_header	= (LinearLayout)vItem.findViewById(R.id.id_lin_header);
					LinearLayout lin_title	= (LinearLayout)vItem.findViewById(R.id.id_lin_title);
					LinearLayout lin_background	= (LinearLayout)vItem.findViewById(R.id.id_lin_background);
					lin_background.setBackgroundColor(Color.parseColor(product.ColorCode));
					// The product is added only after its ColorCode has parsed once, so every
					// entry in stoppedList has a color Exploit_list can parse again.
					stoppedList.add(product);
					
					
					TextView txt_familyName = (TextView)vItem.findViewById(R.id.id_txt_familyName);
					txt_familyName.setText(product.FamilyName);
					
					LinearLayout lin_dispo = (LinearLayout)vItem.findViewById(R.id.id_lin_dispo);
					lin_dispo.setVisibility(View.GONE);
					
					lin_title.setBackgroundColor(Color.parseColor(product.ColorCode));
					
					// Show the family header only for the first product of each family
					if (product.FamilyCode.equals(familyCode)){
						lin_header.setVisibility(View.GONE);
					}
					// The header rule only compares with the row just before. Families A, A, B
					// show headers on rows 1 and 3, while A, B, A show a header on all three rows.
					familyCode = product.FamilyCode;

					ImageView img_product = (ImageView) vItem.findViewById(R.id.id_img_product);
					TextView txt_productCode = (TextView) vItem.findViewById(R.id.id_txt_productCode);
					TextView txt_productDescription = (TextView) vItem.findViewById(R.id.id_txt_productDescription);

					txt_productCode.setText(product.Code);
					txt_productDescription.setText(product.Name+ " "+ product.Designation);

					if (product.ImageUrl != null
							&& !product.ImageUrl.isEmpty()) {

						// Spaces in the URL become underscores, so "my pic.jpg" is loaded as
						// "my_pic.jpg".
						final String img = product.ImageUrl.replace(" ", "_");

						// AQuery loads the image asynchronously and shows no_image if loading
						// fails. The other arguments are passed as fixed values.
						aq.id(img_product).image(img, false, true, 0, R.drawable.no_image);
					} else {
						img_product.setImageResource(R.drawable.no_image);
					}
					lin_include.addView(vItem);

				}
			}

			Loading.setVisibility(View.GONE);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			Loading.setVisibility(View.GONE);
			Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Redraws rows from products that are already parsed, with the same layout and family-header
	 * rule as Exploit_json. It neither clears lin_include nor changes stoppedList, so callers
	 * clear the container first. It has no catch, and relies on each product's ColorCode having
	 * already passed Color.parseColor.
	 */
	protected void Exploit_list(ArrayList<Product> list) {
		// Reset so the first row of this list always shows its family header.
		familyCode = null;

					for (int j = 0; j < list.size(); j++) {


						Product product = list.get(j);

						
						Log.e("Product" + product.FamilyCode, product.Code + " " + product.Name);
						

						LayoutInflater lp = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						vItem = lp.inflate(R.layout.product_list_item, null);
						
						LinearLayout lin_header	= (LinearLayout)vItem.findViewById(R.id.id_lin_header);
						LinearLayout lin_title	= (LinearLayout)vItem.findViewById(R.id.id_lin_title);
						LinearLayout lin_background	= (LinearLayout)vItem.findViewById(R.id.id_lin_background);
						lin_background.setBackgroundColor(Color.parseColor(product.ColorCode));
						
						LinearLayout lin_dispo = (LinearLayout)vItem.findViewById(R.id.id_lin_dispo);
						lin_dispo.setVisibility(View.GONE);
						
						TextView txt_familyName = (TextView)vItem.findViewById(R.id.id_txt_familyName);
						txt_familyName.setText(product.FamilyName);
						
						lin_title.setBackgroundColor(Color.parseColor(product.ColorCode));
						
						if (product.FamilyCode.equals(familyCode)){
							lin_header.setVisibility(View.GONE);
						}
						familyCode = product.FamilyCode;

						ImageView img_product = (ImageView) vItem.findViewById(R.id.id_img_product);
						TextView txt_productCode = (TextView) vItem.findViewById(R.id.id_txt_productCode);
						TextView txt_productDescription = (TextView) vItem.findViewById(R.id.id_txt_productDescription);

						txt_productCode.setText(product.Code);
						txt_productDescription.setText(product.Name+ " "+ product.Designation);

						if (product.ImageUrl != null
								&& !product.ImageUrl.isEmpty()) {

							final String img = product.ImageUrl.replace(" ", "_");

							aq.id(img_product).image(img, false, true, 0, R.drawable.no_image);
						} else {
							img_product.setImageResource(R.drawable.no_image);
						}
						lin_include.addView(vItem);

					}
		
		// Hides the spinner that the Enter-key search made visible.
		Loading.setVisibility(View.GONE);
	}

}
