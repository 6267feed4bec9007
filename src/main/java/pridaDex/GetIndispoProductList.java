/*
 * Shows the list of unavailable products for one country code, as a fragment. On start it either
 * asks the server through CommonTask or, with no network, reads the last stored server reply from
 * the local database through Task_recup_json_to_bdd. Both paths end in Exploit_json, which keeps
 * only entries whose FCY equals the static country, fills indispoList and appends one inflated row
 * per product to lin_include. The search box filters indispoList in memory and redraws through
 * Exploit_list. Changing the country spinner sets country and re-reads the stored reply, so those
 * two must stay in that order.
 */
package pridaDex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome;
import com.dorretor.akeolib.Welcome_smart;

import dal.Product;
import dal.Request;

import alreRen.Dialog_Common;

import java.util.ArrayList;
import java.util.List;

import cysaLia.I_CommonTask;
import cysaLia.I_Dialog_Common;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Tools;

/**
 * Implements I_CommonTask so that the CommonTask started in GetIndispoProductListToWeb can call
 * back doPreExecute, onResult, onBdd or onError on this fragment.
 */
public class GetIndispoProductList extends Fragment implements I_CommonTask {

	private Context context;
	private Button btn_search;
	private AQuery aq;
	/**
	 * dispo is scratch text, overwritten for each rendered row; urlApi is read from resources in
	 * onCreateView before any request is sent.
	 */
	private String dispo, urlApi;
	private LinearLayout lin_include, lin_search;
	private ProgressBar Loading;
	/**
	 * indispoList holds the products of the current country from the last parse; Exploit_json
	 * replaces it with a new list rather than clearing it, so the search always filters the latest
	 * parse.
	 */
	private ArrayList<Product> indispoList = new ArrayList<Product>(), searchList;
	/**
	 * Static, so the value is shared by every instance and outlives the fragment; onCreateView
	 * resets it only for the zone IDs it handles, otherwise the previous value (null on first use)
	 * stays and no FCY matches it.
	 */
	private static String country;
	private TextView txt_titre;
	private ImageView btn_FullScreen;
	/**
	 * Only the row being built; each render overwrites it, so it does not point to any earlier
	 * row.
	 */
	private View vItem;
	private Spinner Spinner_country;
	/**
	 * Family code of the last rendered row. Each render starts it afresh, and the next row's
	 * header is hidden when its family matches.
	 */
	private Object familyCode;
	private EditText search;
	private ListView lst_command;
	/**
	 * Last array parsed from the database copy; the server path passes its array straight to
	 * Exploit_json without storing it here.
	 */
	public JSONArray global_jArray;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);
	}

	/**
	 * Same show/hide toggle as the search icon's click listener; the animation runs only when the
	 * panel is being shown.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			if (lin_search.getVisibility() == View.VISIBLE) {
				lin_search.setVisibility(View.GONE);
				btn_search.setVisibility(View.GONE);
				search.setVisibility(View.GONE);
			} else {
				lin_search.setVisibility(View.VISIBLE);
				btn_search.setVisibility(View.VISIBLE);
				search.setVisibility(View.VISIBLE);
				Tools.anime(getActivity(), lin_search);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked and the search
		// menu item does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// Bound to the activity; Exploit_list and Exploit_json use it to load each row's product
		// image.
		aq = new AQuery(getActivity());
		urlApi = getString(R.string.urlApi);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.common_list, container, false);

		// Instanciation du titre
		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		// On définit le titre de la page que l'on a appelée
		getActivity().getActionBar().setTitle(
				getActivity().getString(R.string.unavailable).toUpperCase());
		// These action bar calls assume the hosting activity has an action bar; getActionBar()
		// returning null would throw here.
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().getActionBar().setBackgroundDrawable(
				new ColorDrawable(getActivity().getResources().getColor(
						R.color.menutab_3)));

		//
		// Gestion du '+' et du '-'
		//

		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		// Value 1 means full screen is on, shown with the minus icon; any other value shows the
		// plus icon.
		if (AkeoLib.checkFullScreen == 1) {
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		} else {
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}
		btn_FullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only an Accueil host toggles full screen; the icon is then re-read from the
				// shared flag, so under any other host it stays as it was.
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
		});

		lin_include = (LinearLayout) view.findViewById(R.id.id_lin_include);
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
		lst_command = (ListView) view.findViewById(R.id.id_list);

		//
		// Instance de l'EditText et ajout d'un KeyListener à celui-ci
		//
		search = (EditText) view.findViewById(R.id.id_txt_search);
		// Enter runs a case-insensitive substring search over Code, Name and Designation joined by
		// single spaces, so a query can span fields: code "AB" and name "12X" give "ab 12x ...",
		// which contains "b 1".
		search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					searchList = new ArrayList<Product>();
					// Exploit_list only appends rows, so the old rows must be removed first or the
					// results would be added below them.
					lin_include.removeAllViews();
					Loading.setVisibility(View.VISIBLE);
					String searchString = search.getText().toString();
						Log.e("searchString", searchString);
					for (Product product : indispoList) {
						StringBuilder parameter = new StringBuilder();
						parameter.append(product.Code);
						parameter.append(" ");
						parameter.append(product.Name);
						parameter.append(" ");
						parameter.append(product.Designation);
						Log.e("PRODUCT", parameter.toString().toLowerCase());

						if (parameter.toString().toLowerCase()
								.contains(searchString.toLowerCase())) {
							searchList.add(product);
							Log.e("ADD PRODUCT", parameter.toString()
									.toLowerCase());
						}
					}
					// With no match a toast is shown and the full list is redrawn, so the area is
					// not left blank after a failed search.
					if (searchList.size() != 0) {
						Exploit_list(searchList);
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.noResultSearch),
								Toast.LENGTH_LONG).show();
						Exploit_list(indispoList);
					}

					// Returning true consumes Enter; other keys return false below so normal
					// typing still reaches the EditText.
					return true;
				}
				return false;
			}
		});

		// Application context used for toasts and the network check; onActivityCreated reads it,
		// so that check relies on onCreateView having run first.
		context = getActivity().getApplicationContext();

		//
		// Instance de l'ImageView et ajout d'un ClickListener à celui-ci
		//
		ImageView img_search = (ImageView) view.findViewById(R.id.id_img_search);
		lin_search = (LinearLayout) view.findViewById(R.id.lin_search);
		// The search panel starts hidden and is shown by the icon or the menu item.
		lin_search.setVisibility(View.GONE);
		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lin_search.getVisibility() == View.VISIBLE) {
					lin_search.setVisibility(View.GONE);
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

		//
		// Instance de l'ArrayList et du Button et ajout d'un ClickListener à
		// celui-ci
		//
		searchList = new ArrayList<Product>();
		btn_search = (Button) view.findViewById(R.id.id_btn_search);
		// Despite its name this button resets the search: it empties the text and redraws the
		// whole indispoList.
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search.setText("");
				lin_include.removeAllViewsInLayout();
				Exploit_list(indispoList);
			}
		});

		Spinner_country = (Spinner) view.findViewById(R.id.id_spinner_country);
		// Spinner positions map to codes as the listener below does: 0 AME, 1 ESP, 2 NOA, 3 GA1, 4
		// GY1, 5 MA1, 6 RE1.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.all_country,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_country.setAdapter(adapter);
		Spinner_country.setFocusable(true);

		// Picks the starting country from the adviser's zone and selects the matching position;
		// for example zone 3 selects position 4 and GY1, the same pair the listener uses. Zone 6
		// and unlisted zones have no case, so selection and country are left as they were.
		switch (AkeoLib.adviser.IDZone) {
		case 0:
			Spinner_country.setSelection(2);
			country = "NOA";
			break;
		case 1:
			Spinner_country.setSelection(3);
			country = "GA1";
			break;
		case 2:
			Spinner_country.setSelection(5);
			country = "MA1";
			break;
		case 3:
			Spinner_country.setSelection(4);
			country = "GY1";
			break;
		case 4:
			Spinner_country.setSelection(6);
			country = "RE1";
			break;
		case 5:
			Spinner_country.setSelection(0);
			country = "AME";
			break;
		case 7:
			Spinner_country.setSelection(1);
			country = "ESP";
			break;
		default:
			break;
		}

		Spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Starts false; the first onItemSelected call only sets it, so the selection made
			// above does not trigger a reload.
			private boolean flag;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// avoid initial spinner triggering
				if (!flag) {
					flag = true;
				} else {
					// A new task per selection, since an AsyncTask instance can be executed only
					// once.
					Task_recup_json_to_bdd task_list_indispo_to_bdd = new Task_recup_json_to_bdd();
					Log.i("test", "test");
					// Each case sets country before execute, so Exploit_json filters the stored
					// reply by the new code; a position beyond 6 creates the task but never runs
					// it.
					switch (position) {
					case 0:
						country = "AME";
						task_list_indispo_to_bdd.execute();
						break;

					case 1:
						country = "ESP";
						task_list_indispo_to_bdd.execute();

						break;

					case 2:
						country = "NOA";
						task_list_indispo_to_bdd.execute();

						break;
					case 3:
						country = "GA1";
						task_list_indispo_to_bdd.execute();

						break;
					case 4:
						country = "GY1";
						task_list_indispo_to_bdd.execute();

						break;
					case 5:
						country = "MA1";
						task_list_indispo_to_bdd.execute();

						break;
					case 6:
						country = "RE1";
						task_list_indispo_to_bdd.execute();

						break;

					default:
						break;
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do
			}

		});
		return view;

	}

	//
	// Affichage d'une liste de produits déjà chargée
	//

	protected void Exploit_list(ArrayList<Product> list) {
		// A header is hidden only when a row's family equals the previous row's, so families must
		// be grouped: families A, A, B, A show headers on rows 1, 3 and 4.
		familyCode = null;
		for (int j = 0; j < list.size(); j++) {
			Product product = list.get(j);

			Log.e("Product" + product.FamilyCode,
					product.Code + " " + product.Name);
			// Rows are inflated with a null parent, so the root layout's own layout parameters
			// from the row file are not applied when it is added to lin_include.
			LayoutInflater vi = (LayoutInflater) getActivity()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			vItem = vi.inflate(R.layout.product_list_item, null);

			LinearLayout lin_header = (LinearLayout) vItem
					.findViewById(R.id.id_lin_header);
			LinearLayout lin_title = (LinearLayout) vItem
					.findViewById(R.id.id_lin_title);
			LinearLayout lin_background = (LinearLayout) vItem
					.findViewById(R.id.id_lin_background);
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
			// this method has no catch around it.
			lin_background.setBackgroundColor(Color
					.parseColor(product.ColorCode));

			TextView txt_familyName = (TextView) vItem
					.findViewById(R.id.id_txt_familyName);
			txt_familyName.setText(product.FamilyName);

			lin_title.setBackgroundColor(Color
					.parseColor(product.ColorCode));

			// FamilyCode must be non-null here; on the first row familyCode is null, so equals is
			// false and the header shows.
			if ((product.FamilyCode).equals(familyCode)) {
				lin_header.setVisibility(View.GONE);
			}

			familyCode = product.FamilyCode;

			ImageView img_product = (ImageView) vItem
					.findViewById(R.id.id_img_product);
			TextView txt_productCode = (TextView) vItem
					.findViewById(R.id.id_txt_productCode);
			TextView txt_productDescription = (TextView) vItem
					.findViewById(R.id.id_txt_productDescription);
			TextView txt_productDispo = (TextView) vItem
					.findViewById(R.id.id_txt_productDispo);

			// A date is shown only when StockReplenishmentDate is non-empty and DiffDate is at
			// least 0; IsDIF 0 gives the plain wording, any other value the deferred-order
			// wording. An empty date, or DiffDate of -1, gives the unknown text.
			if ((!"".equals(product.StockReplenishmentDate))
					&& (product.DiffDate >= 0)) {
				if (product.IsDIF == 0) {
					dispo = "Disponible au " + product.ReturnDate;
				} else {
					dispo = "Disponible en commande différée\n le "
							+ product.ReturnDate;
				}
			} else {
				dispo = "Disponibilité inconnue";
			}

			txt_productCode.setText(product.Code);
			txt_productDescription.setText(product.Name + " "
					+ product.Designation);
			txt_productDispo.setText(dispo);

			// Spaces in the URL become underscores; AQuery caches the image on disk but not in
			// memory, and shows no_image if loading fails.
			if ((product.ImageUrl != null)
					&& (!product.ImageUrl.isEmpty())) {

				String img = product.ImageUrl.replace(" ", "_");
				boolean memCache = false;
				boolean fileCache = true;

				aq.id(img_product).image(img, memCache, fileCache,
						0, R.drawable.no_image);
			} else {
				img_product.setImageResource(R.drawable.no_image);

			}

			lin_include.addView(vItem);

		}
		// Hides the progress bar that the key listener showed before filtering.
		Loading.setVisibility(View.GONE);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The network check only chooses where to start; the server path can still fall back to
		// the database through onBdd.
		if (Tools.isNetworkConnected(context)) {
			Log.i("GET",
					"***********************************************************************************************");
			Log.i("GET", "On recupere les info du serveur");
			Log.i("GET",
					"***********************************************************************************************");
			GetIndispoProductListToWeb();

		} else {
			Log.i("GET",
					"***********************************************************************************************");
			Log.i("GET", "On recupere les info de la BDD");
			Log.i("GET",
					"***********************************************************************************************");
			GetIndispoProductToBdd();

		}
	}

	//
	// Méthode de récupération des produits indisponibles en BDD
	//

	private void GetIndispoProductToBdd() {
		final Task_recup_json_to_bdd task_list_indispo_to_bdd = new Task_recup_json_to_bdd();
		task_list_indispo_to_bdd.execute();
	}

	//
	// Méthode de récupération des produits indisponibles sur le serveur
	//

	private void GetIndispoProductListToWeb() {

		// The server reads action, L (adviser ID), SID (session token) and V (app version).
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action",
				"GetIndispoProductList"));
		nameValuePairs
				.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer
				.toString(AkeoLib.versionNumber)));

		// The request ID passed here is the same one the database task uses with
		// getLastRequestByRequestID to read the stored reply back.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,
				"GetIndispoProductList", getActivity());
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
		Loading.setVisibility(View.GONE);
		GetIndispoProductToBdd();
	}

	@Override
	public void onError(String msgError) {
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		if ((getActivity() != null) && (getActivity() instanceof Accueil)) {
			Accueil fca;
			fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}

	}

	//
	// Mise à jour de l'affichage des produits indisponibles
	//

	public void Exploit_json(JSONArray globalJArray) {

		// Expects an array of arrays of objects and keeps only objects whose FCY equals country:
		// [[{FCY NOA},{FCY ESP}],[{FCY NOA}]] with country NOA gives two rows. Rows are appended
		// and lin_include is not cleared here.
		indispoList = new ArrayList<Product>();
		familyCode = null;

		ImageView img_product;
		JSONObject detailJObject;
		int i, j, pos;

		try {

			for (i = 0; i < globalJArray.length(); i++) {
				JSONArray detailJArray = globalJArray.getJSONArray(i);
				pos = 200;
				for (j = 0; j < detailJArray.length(); j++) {

					// getString and getInt throw JSONException when a key is missing; that ends
					// parsing in the catch below, and rows and products already added stay.
					detailJObject = detailJArray.getJSONObject(j);

					if (detailJObject.getString("FCY").equals(country)) {
						pos = pos - 1;
						Product product = new Product();
						product.Code = detailJObject.getString("Code");
						product.Name = detailJObject.getString("Name");
						product.Designation = detailJObject
								.getString("Designation");
						product.StockReplenishmentDate = detailJObject
								.getString("StockReplenishmentDate");
						product.DiffDate = detailJObject.getInt("DiffDate");
						product.IsDIF = detailJObject.getInt("IsDIF");
						product.ReturnDate = detailJObject
								.getString("ReturnDate");
						product.ImageUrl = detailJObject.getString("ImageUrl");
						product.FamilyCode = detailJObject
								.getString("FamilyCode");
						product.FamilyName = detailJObject
								.getString("FamilyName");
						product.ColorCode = detailJObject
								.getString("ColorCode");

						Log.e("Product " + product.FamilyCode, product.Code
								+ " " + product.Name);
						LayoutInflater lp = (LayoutInflater) getActivity()
								.getApplicationContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						vItem = lp.inflate(R.layout.product_list_item, null);

						LinearLayout lin_header = (LinearLayout) vItem
								.findViewById(R.id.id_lin_header);
						LinearLayout lin_title = (LinearLayout) vItem
								.findViewById(R.id.id_lin_title);
						LinearLayout lin_background = (LinearLayout) vItem
								.findViewById(R.id.id_lin_background);
						lin_background.setBackgroundColor(Color
								.parseColor(product.ColorCode));
						// The product is listed before its row is built, so the search sees every
						// product parsed so far even if rendering a later step throws.
						indispoList.add(product);

						TextView txt_familyName = (TextView) vItem
								.findViewById(R.id.id_txt_familyName);
						txt_familyName.setText(product.FamilyName);

						lin_title.setBackgroundColor(Color
								.parseColor(product.ColorCode));

						// Same header rule as Exploit_list; familyCode was reset above so each
						// parse starts with a visible header.
						if ((product.FamilyCode).equals(familyCode)) {
							lin_header.setVisibility(View.GONE);
						}

						familyCode = product.FamilyCode;

						img_product = (ImageView) vItem
								.findViewById(R.id.id_img_product);
						TextView txt_productCode = (TextView) vItem
								.findViewById(R.id.id_txt_productCode);
						TextView txt_productDescription = (TextView) vItem
								.findViewById(R.id.id_txt_productDescription);
						TextView txt_productDispo = (TextView) vItem
								.findViewById(R.id.id_txt_productDispo);

						if ((!"".equals(product.StockReplenishmentDate))
								&& (product.DiffDate >= 0)) {
							if (product.IsDIF == 0) {
								dispo = "Disponible au "
										+ product.ReturnDate;
							} else {
								dispo = "Disponible en commande différée\n le "
										+ product.ReturnDate;
							}
						} else {
							dispo = "Disponibilité inconnue";
						}

						txt_productCode.setText(product.Code);
						txt_productDescription.setText(product.Name + " "
								+ product.Designation);
						txt_productDispo.setText(dispo);

						if ((product.ImageUrl != null)
								&& (!product.ImageUrl.isEmpty())) {

							String img = product.ImageUrl
									.replace(" ", "_");
							boolean memCache = false;
							boolean fileCache = true;

							aq.id(img_product).image(img, memCache,
									fileCache, 0, R.drawable.no_image);
						} else {
							img_product.setImageResource(R.drawable.no_image);

						}

						lin_include.addView(vItem);
					}
				}
			}
			Loading.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			Loading.setVisibility(View.GONE);
			Toast.makeText(context, getString(R.string.networkError),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads the last stored reply for the current adviser from the local database on a background
	 * thread and hands it to Exploit_json on the UI thread.
	 */
	private class Task_recup_json_to_bdd extends
			AsyncTask<Void, Void, String> {

		private String msgError;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Affichage du chargement
			Loading.setVisibility(View.VISIBLE);
			// Clears old rows here because Exploit_json only appends.
			lin_include.removeAllViews();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null when anything below throws; if getLastRequestByRequestID returns null,
			// reading Result throws a NullPointerException that ends in the catch too.
			String resultString = null;

			try {

				RequestMgr requestMgr = new RequestMgr(getActivity());
				requestMgr.Open();
				Request request = requestMgr
						.getLastRequestByRequestID("GetIndispoProductList",
								AkeoLib.adviser.AdviserID);
				requestMgr.Close();

				resultString = request.Result;
			} catch (Exception e) {
				e.printStackTrace();
				msgError = e.getMessage();
			}

			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return; // the user left this screen before the stored data was read
			}

			// A non-null result is parsed; if it is not a JSON array, the host switches to
			// Welcome, but only under Accueil.
			if (result != null) {
				try {
					global_jArray = new JSONArray(result);

					Exploit_json(global_jArray);
				} catch (JSONException e) {
					e.printStackTrace();
					Fragment mContent = new Welcome();
					if ((getActivity() != null)
							&& (getActivity() instanceof Accueil)) {
						Accueil fca;
						fca = (Accueil) getActivity();
						fca.switchContent(mContent);
					}
				}
			} else {
				// No stored reply: a warning dialog is shown, and only its OK button acts.
				Dialog_Common dialog_information = new Dialog_Common(
						getActivity(),
						"Récupération des données.",
						getString(R.string.getToWeb),
						R.drawable.warning,
						R.color.orange,
						true,
						false,
						false,
						new I_Dialog_Common() {

							@Override
							public void doBtnYes() {
							}

							@Override
							public void doBtnOk() {
								// Switches to Welcome_smart only when the host is an
								// Accueil_smart; under Accueil nothing changes when OK is pressed.
								Fragment mContent = new Welcome_smart();
								if ((getActivity() != null)
										&& (getActivity() instanceof Accueil_smart)) {
									Accueil_smart fca;
									fca = (Accueil_smart) getActivity();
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
	}
}
