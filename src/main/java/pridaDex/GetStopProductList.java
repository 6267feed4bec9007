/*
 * Shows the products flagged as stopped as a scrollable list, with a local filter. After the view
 * is built, onActivityCreated picks a source: when online it sends a request through CommonTask
 * and gets the reply through the I_CommonTask callbacks; when offline it reads the last stored
 * reply from the local database. Either JSON payload goes to Exploit_json, which rebuilds
 * stoppedList and inflates one row per product into lin_include. Searching filters stoppedList in
 * memory and redraws through Exploit_list, which shares the family-header logic and the familyCode
 * field with Exploit_json.
 */
package pridaDex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.dorretor.akeolib.Accueil_smart;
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

public class GetStopProductList extends Fragment implements I_CommonTask {

	/**
	 * Application context, set in onCreateView; it outlives the activity and is used for the
	 * network check and for toasts.
	 */
	private Context context;
	private TextView txt_titre;
	private String urlApi;
	private LinearLayout lin_include;
	private ProgressBar Loading;
	/**
	 * Full list from the last parsed payload; searches filter it and the clear button redraws from
	 * it.
	 */
	private ArrayList<Product> stoppedList = new ArrayList<Product>();
	private View vItem;
	private AQuery aq;
	private EditText search;
	private ArrayList<Product> searchList;
	private Button btn_search;
	private LinearLayout lin_search;
	/**
	 * FamilyCode of the previously drawn row, so a header is shown only when the family changes;
	 * it is reset to null before each redraw so the first row always gets a header.
	 */
	private Object familyCode;

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item and the img_search icon toggle the same search panel, showing or hiding
		// the container, the clear button and the text field together.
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
		// Without this, onCreateOptionsMenu is never called and the search menu item does not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// verifie si internet
		if (Tools.isNetworkConnected(context) == true) {
			Log.i("GET",
					"***********************************************************************************************");
			Log.i("GET", "On recupere les info du serveur");
			Log.i("GET",
					"***********************************************************************************************");
			GetStopProductListToWeb();
		} else {
			Log.i("GET",
					"***********************************************************************************************");
			Log.i("GET", "On recupere les info de la BDD");
			Log.i("GET",
					"***********************************************************************************************");
			GetStopProductToBdd();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// AQuery loads the product images asynchronously in Exploit_json and Exploit_list.
		aq = new AQuery(getActivity());

		urlApi = this.getString(R.string.urlApi);

		View view = inflater.inflate(R.layout.common_list, container, false);

		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		txt_titre.setVisibility(View.GONE);

		// action bar
		getActivity().getActionBar()
				.setTitle(
						getActivity().getString(R.string.stopped).toUpperCase());
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity()
				.getActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(getActivity().getResources()
								.getColor(R.color.menutab_3)));

		LinearLayout lin_submenu = (LinearLayout) view
				.findViewById(R.id.id_lin_submenu);
		lin_submenu.setVisibility(View.GONE);

		lin_include = (LinearLayout) view.findViewById(R.id.id_lin_include);
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);

		search = (EditText) view.findViewById(R.id.id_txt_search);
		search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key press runs the search, so the key release and other keys fall
				// through to the default handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					// Rebuilt on each search so results from an earlier query do not carry over.
					searchList = new ArrayList<Product>();

					// on vide le layout
					lin_include.removeAllViews();

					// on affiche ChargementEnCours
					Loading.setVisibility(View.VISIBLE);

					String searchString = search.getText().toString();
					Log.e("searchString", searchString);

					// Case-insensitive substring match on "Code Name Designation" joined by
					// spaces; with Code "C12" and Name "Red Cup", both "cup" and "c12 red" match.
					// An empty query matches every product.
					for (Product product : stoppedList) {
						StringBuilder parameter = new StringBuilder();
						parameter.append(product.Code).append(" ")
								.append(product.Name).append(" ")
								.append(product.Designation);

						Log.e("PRODUCT", parameter.toString().toLowerCase());
						if (parameter.toString().toLowerCase()
								.contains(searchString.toLowerCase())) {
							searchList.add(product);

							Log.e("ADD PRODUCT", parameter.toString()
									.toLowerCase());
						}
					}

					// When nothing matches, the full list is drawn again after the toast, so the
					// screen is never left empty.
					if (searchList.size() != 0) {
						Exploit_list(searchList);
					} else {

						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.noResultSearch),
								Toast.LENGTH_LONG).show();

						Exploit_list(stoppedList);
					}

					return true;
				}
				return false;
			}
		});

		context = getActivity().getApplicationContext();

		final ImageView img_search = (ImageView) view
				.findViewById(R.id.id_img_search);
		lin_search = (LinearLayout) view.findViewById(R.id.lin_search);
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

		searchList = new ArrayList<Product>();

		btn_search = (Button) view.findViewById(R.id.id_btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// on vide le edit
				search.setText("");
				// Exploit_list only appends rows, so the old rows must be removed first.
				lin_include.removeAllViewsInLayout();
				Exploit_list(stoppedList);
			}
		});

		return view;
	}

	// bdd request
	private void GetStopProductToBdd() {
		// Reads the most recent stored reply for this request name and adviser, closing the
		// database before any parsing is done.
		RequestMgr myRequestMgr = new RequestMgr(getActivity());
		myRequestMgr.Open();
		Request request = myRequestMgr.getLastRequestByRequestID(
				"GetStopProductList", AkeoLib.adviser.AdviserID);
		myRequestMgr.Close();

		if (request != null) {
			try {
				// The stored Result is the raw JSON text of an earlier server reply, so it goes
				// through the same parser as a live reply.
				Exploit_json(new JSONArray(request.Result));
			} catch (JSONException e) {
				e.printStackTrace();

				// A stored reply that cannot be parsed sends the user back to the welcome screen,
				// but only when the host activity is an Accueil_smart.
				final Fragment mContent = new Welcome_smart();

				if (getActivity() != null
						&& getActivity() instanceof Accueil_smart) {
					final Accueil_smart fca = (Accueil_smart) getActivity();
					fca.switchContent(mContent);
				}
			}
		} else {
			// No stored data at all: a warning dialog is shown, and only its OK button acts,
			// returning to the welcome screen; the yes and no handlers do nothing.
			Dialog_Common myDialog = new Dialog_Common(getActivity(),
					"Récupération des données.",
					getString(R.string.getToWeb), R.drawable.warning,
					R.color.orange, true, false, false, new I_Dialog_Common() {

						@Override
						public void doBtnYes() {
						}

						@Override
						public void doBtnOk() {
							final Fragment mContent = new Welcome_smart();

							if (getActivity() != null
									&& getActivity() instanceof Accueil_smart) {
								final Accueil_smart fca = (Accueil_smart) getActivity();
								fca.switchContent(mContent);
							}
						}

						@Override
						public void doBtnNo() {
						}
					});
			myDialog.show_dialog();
		}
	}

	// web call to server
	private void GetStopProductListToWeb() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// mettre les parametres necessaires

		nameValuePairs.add(new BasicNameValuePair("action",
				"GetStopProductList"));

		// L carries the adviser ID, SID the session token and V the app version number, all read
		// from AkeoLib.
		nameValuePairs
				.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V",
				Integer.toString(AkeoLib.versionNumber)));

		// The request name is passed to CommonTask as well as in the action parameter; the result
		// returns through this fragment's I_CommonTask methods.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,
				"GetStopProductList", getActivity());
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
		// Falls back to the locally stored reply.
		GetStopProductToBdd();
	}

	@Override
	public void onError(String msgError) {
		// Uses the application context, so the toast can be shown even when the fragment has no
		// activity.
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();

		final Fragment mContent = new Welcome_smart();

		if (getActivity() != null && getActivity() instanceof Accueil_smart) {
			final Accueil_smart fca = (Accueil_smart) getActivity();
			fca.switchContent(mContent);
		}
	}

	/**
	 * Expects an array of arrays of product objects, for example [[p1,p2],[p3]]; the groups are
	 * flattened in order, so p1, p2 and p3 become three rows.
	 */
	public void Exploit_json(JSONArray globalJArray) {

		// The list is replaced rather than cleared, and it only gets products whose color parsed,
		// so it always matches the rows drawn.
		stoppedList = new ArrayList<Product>();
		familyCode = null;

		try {

			for (int i = 0; i < globalJArray.length(); i++) {
				JSONArray detailJArray = globalJArray.getJSONArray(i);

				// pos starts at 200 for each inner array and goes down by one per product.
				int pos = 200;

				for (int j = 0; j < detailJArray.length(); j++) {

					pos--;

					JSONObject detailJObject = detailJArray.getJSONObject(j);
					Product product = new Product();

					// getString throws when a key is missing, which ends the whole loop in the
					// catch below.
					product.Code = detailJObject.getString("Code");
					product.Name = detailJObject.getString("Name");
					product.Designation = detailJObject.getString("Designation");
					product.ImageUrl = detailJObject.getString("ImageUrl");
					product.FamilyCode = detailJObject.getString("FamilyCode");
					product.FamilyName = detailJObject.getString("FamilyName");
					product.ColorCode = detailJObject.getString("ColorCode");

					Log.e("Product" + product.FamilyCode, product.Code + " "
							+ product.Name);

					LayoutInflater lp = (LayoutInflater) getActivity()
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);

					// Inflated with no parent and added to lin_include further down.
					vItem = lp.inflate(R.layout.product_list_item, null);

					LinearLayout lin_header = (LinearLayout) vItem
							.findViewById(R.id.id_lin_header);
					LinearLayout lin_title = (LinearLayout) vItem
							.findViewById(R.id.id_lin_title);
					LinearLayout lin_background = (LinearLayout) vItem
							.findViewById(R.id.id_lin_background);

					// Color.parseColor throws on a malformed ColorCode. Like a missing key, this
					// jumps to the catch. Rows already added stay on screen, and stoppedList holds
					// just those.
					lin_background.setBackgroundColor(Color
							.parseColor(product.ColorCode));
					stoppedList.add(product);

					TextView txt_familyName = (TextView) vItem
							.findViewById(R.id.id_txt_familyName);
					txt_familyName.setText(product.FamilyName);

					LinearLayout lin_dispo = (LinearLayout) vItem
							.findViewById(R.id.id_lin_dispo);
					lin_dispo.setVisibility(View.GONE);

					lin_title.setBackgroundColor(Color
							.parseColor(product.ColorCode));

					// header only shown for the first product of a family
					if (product.FamilyCode.equals(familyCode)) {
						lin_header.setVisibility(View.GONE);
					}

					familyCode = product.FamilyCode;

					final ImageView img_product = (ImageView) vItem
							.findViewById(R.id.id_img_product);
					final TextView txt_productCode = (TextView) vItem
							.findViewById(R.id.id_txt_productCode);
					final TextView txt_productDescription = (TextView) vItem
							.findViewById(R.id.id_txt_productDescription);

					txt_productCode.setText(product.Code);

					txt_productDescription.setText(product.Name + " "
							+ product.Designation);

					// Spaces in the URL become underscores before loading, so "img/red cup.png" is
					// fetched as "img/red_cup.png"; no_image is shown when the URL is empty or the
					// load fails.
					if (product.ImageUrl != null && !product.ImageUrl.isEmpty()) {
						String img = product.ImageUrl.replace(" ", "_");

						// Caches on file but not in memory, uses no target width, and falls back
						// to no_image.
						aq.id(img_product).image(img, false, true, 0,
								R.drawable.no_image);

					} else {
						img_product.setImageResource(R.drawable.no_image);
					}
					lin_include.addView(vItem);
				}
			}

			// Hidden here as well as in onResult, because the database path also reaches this
			// method.
			Loading.setVisibility(View.GONE);

		} catch (Exception e1) {
			e1.printStackTrace();

			Loading.setVisibility(View.GONE);
			Toast.makeText(context, getString(R.string.networkError),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Draws rows from products already parsed, with the same layout and header rule as
	 * Exploit_json. It appends to lin_include without clearing it, so callers empty the container
	 * first.
	 */
	protected void Exploit_list(ArrayList<Product> list) {
		familyCode = null;
		for (int j = 0; j < list.size(); j++) {
			Product product = list.get(j);

			Log.e("Product" + product.FamilyCode, product.Code + " "
					+ product.Name);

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

			// The colors were already parsed once in Exploit_json, so any product in the list has
			// a ColorCode that parses.
			lin_background.setBackgroundColor(Color
					.parseColor(product.ColorCode));

			LinearLayout lin_dispo = (LinearLayout) vItem
					.findViewById(R.id.id_lin_dispo);
			lin_dispo.setVisibility(View.GONE);

			TextView txt_familyName = (TextView) vItem
					.findViewById(R.id.id_txt_familyName);
			txt_familyName.setText(product.FamilyName);

			lin_title.setBackgroundColor(Color.parseColor(product.ColorCode));

			// header only shown for the first product of a family
			if (product.FamilyCode.equals(familyCode)) {
				lin_header.setVisibility(View.GONE);
			}

			familyCode = product.FamilyCode;

			final ImageView img_product = (ImageView) vItem
					.findViewById(R.id.id_img_product);
			final TextView txt_productCode = (TextView) vItem
					.findViewById(R.id.id_txt_productCode);
			final TextView txt_productDescription = (TextView) vItem
					.findViewById(R.id.id_txt_productDescription);

			txt_productCode.setText(product.Code);

			txt_productDescription.setText(product.Name + " "
					+ product.Designation);

			if (product.ImageUrl != null && !product.ImageUrl.isEmpty()) {
				String img = product.ImageUrl.replace(" ", "_");

				aq.id(img_product).image(img, false, true, 0,
						R.drawable.no_image);

			} else {
				img_product.setImageResource(R.drawable.no_image);
			}
			lin_include.addView(vItem);
		}

		Loading.setVisibility(View.GONE);

	}

}
