/*
 * Shows a list of upcoming meetings, fetched from the web API when a network is available and
 * otherwise from the last stored response in the local database. When online, onActivityCreated
 * sets up a Mycalendar on the calendar panel. Its refresh callback stores the JSON object it
 * reports in data and sends a "GetReunion" request through a CommonTask. That task is given this
 * fragment as its I_CommonTask and reports back through doPreExecute, onResult, onError or onBdd.
 * Both paths end in Exploit_json, which turns each JSON object into a Reunion and appends a row to
 * lin_include; tapping a row opens a dialog for an in-app or external map of the address.
 */
package planning;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dorretor.akeolib.Welcome;

import dal.Adress;
import dal.Product;
import dal.Request;
import dal.Reunion;

import dialog.Dialog_Information;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cysaLia.I_CalendarRefresh;
import cysaLia.I_CommonTask;

import myTask.CommonTask;

import navigation.AdressMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Mycalendar;
import tools.Tools;

/**
 * Implements I_CommonTask so the task built in GetReunionListToWeb can hand back progress,
 * results, errors and the database fallback; every callback reuses views found in onCreateView, so
 * that method must have run first.
 */
public class GetReunion extends Fragment implements I_CommonTask {
	
	/**
	 * Application context taken in onCreateView, used for the network check and for toasts.
	 */
	private Context context;
	private SharedPreferences preferences;
	private View view;
	/**
	 * Progress bar made visible by doPreExecute and hidden once rows are rendered or a callback
	 * ends the request.
	 */
	private ProgressBar Loading;
	private TextView txt_titre;
	/**
	 * Container that receives every inflated row; only doPreExecute clears it, so each web request
	 * starts from an empty list.
	 */
	private LinearLayout lin_include;
	private String urlApi;
	/**
	 * Last JSON object reported by the calendar callback, sent as the DATA parameter; it must be
	 * set before GetReunionListToWeb runs, which calls its toString().
	 */
	private JSONObject data;
	/**
	 * Holds the inflated calendar layout; hidden at start and toggled by img_calendrier.
	 */
	private LinearLayout lin_calendar;
	private ImageView img_calendrier;
	private LinearLayout lin_search;
	private LinearLayout lin_detail_calendar;
	private ImageView btn_FullScreen;
	
	//VARIABLES
	private ArrayList<Reunion> reunionList;
	
	//INIT ITEM
	private View vItem;
	private AQuery aq;
	/**
	 * Family code of the previous product row in Exploit_list, starting as null; a row whose code
	 * equals it hides its header.
	 */
	private Object familyCode;
	
	/**
	 * Inflates the shared list layout, sets the title and the full-screen toggle, hides the
	 * submenu and search bar, and embeds the calendar layout hidden until its button is tapped.
	 */
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		aq = new AQuery(getActivity());	

		urlApi = getString(R.string.urlApi);		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());	

		view = inflater.inflate(R.layout.common_list, container,false);
		
		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		txt_titre.setText(getActivity().getString(R.string.calendar));
		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		
		
		// The icon mirrors AkeoLib.checkFullScreen: the value 1 shows circled_moins, any other
		// value circled_plus.
		if (AkeoLib.checkFullScreen == 1)
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		else
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		
		btn_FullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Full-screen switching happens only when the host is Accueil; the icon is
				// recomputed afterwards so it reflects the flag as FullScreen left it.
				if (getActivity() instanceof Accueil) {
					Accueil fca = (Accueil) getActivity();
					fca.FullScreen();
					
				}					
				
				if (AkeoLib.checkFullScreen == 1)
					btn_FullScreen.setImageResource(R.drawable.circled_moins);
				else
					btn_FullScreen.setImageResource(R.drawable.circled_plus);
			}
		});
		
		
		LinearLayout lin_submenu = (LinearLayout) view.findViewById(R.id.id_lin_submenu);
		lin_submenu.setVisibility(View.GONE);
		lin_include = (LinearLayout) view.findViewById(R.id.id_lin_include);
		
		
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
		
		context = getActivity().getApplicationContext();
		
		img_calendrier = (ImageView) view.findViewById(R.id.id_img_search);
		img_calendrier.setImageResource(R.drawable.ic_menu_today);
		
		lin_search = (LinearLayout) view.findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);
		
		LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		lin_calendar = (LinearLayout) view.findViewById(R.id.id_lin_calendar);
		// Inflated with container only for layout parameters and attachToRoot false, then added to
		// lin_calendar explicitly.
		View calendar = li.inflate(R.layout.calendar, container,false);	
		lin_calendar.addView(calendar);
		
		// Looked up inside lin_calendar, so it must come after addView has attached the calendar
		// layout.
		lin_detail_calendar = (LinearLayout) lin_calendar.findViewById(R.id.id_lin_detail_calendar);
		lin_calendar.setVisibility(View.GONE);
		
		
		img_calendrier.setOnClickListener(new View.OnClickListener(){ 

			@Override
			public void onClick(View v) {

				// A visible panel is hidden together with its detail part; a hidden one is shown
				// with both parts and then animated.
				if (lin_calendar.getVisibility() == View.VISIBLE) {
					lin_detail_calendar.setVisibility(View.GONE);
					lin_calendar.setVisibility(View.GONE);
				}else {
					lin_calendar.setVisibility(View.VISIBLE);
					lin_detail_calendar.setVisibility(View.VISIBLE);
					Tools.anime(getActivity(), lin_calendar);
				}

			}
		});
		
		return view;
		
	}
	
	
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 	FONCTIONS POUR AFFICHER LES REUNIONS À VENIR
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void Exploit_list(ArrayList<Product> list) {
		
		
		// Appends one product row per list entry, in list order, to the same container as the
		// meeting rows.
		for (int j= 0; j<list.size();j++){

			Product product = list.get(j);
			LinearLayout lin_header;
			LinearLayout lin_title;

			Log.e("Product" + product.FamilyCode, product.Code + " " + product.Name);

			//INIT ITEM
			LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vItem = inflater.inflate(R.layout.product_list_item, null);			

			//INIT LINEAR
			lin_header = (LinearLayout) vItem.findViewById(R.id.id_lin_header);
			lin_title = (LinearLayout) vItem.findViewById(R.id.id_lin_title);
			LinearLayout lin_background = (LinearLayout) vItem.findViewById(R.id.id_lin_background);
			// Color.parseColor throws IllegalArgumentException for an unparsable ColorCode, and
			// nothing here catches it.
			lin_background.setBackgroundColor(Color.parseColor(product.ColorCode));
			vItem.findViewById(R.id.id_lin_img);
			vItem.findViewById(R.id.id_lin_description);
			LinearLayout lin_dispo = (LinearLayout) vItem.findViewById(R.id.id_lin_dispo);
			lin_dispo.setVisibility(View.GONE);


			//INIT TEXTVIEW
			TextView txt_familyName = (TextView) vItem.findViewById(R.id.id_txt_familyName);
			txt_familyName.setText(product.FamilyName);
			lin_title.setBackgroundColor(Color.parseColor(product.ColorCode));

			// Consecutive products of one family share a single header. For family codes A, A, B,
			// the first A differs from the initial null and shows its header, the second A hides
			// it, and B shows it again.
			if (product.FamilyCode.equals(familyCode)){
				lin_header.setVisibility(View.GONE);
			}

			familyCode=product.FamilyCode;

			//INIT IMAGEVIEW
			ImageView img_product = (ImageView) vItem.findViewById(R.id.id_img_product);


			//INIT PRODUCT
			TextView txt_productCode = (TextView) vItem.findViewById(R.id.id_txt_productCode);
			TextView txt_productDescription = (TextView) vItem.findViewById(R.id.id_txt_productDescription);

			txt_productCode.setText(product.Code);
			txt_productDescription.setText(product.Name+" "+product.Designation);


			//SET IMAGE IN IMAGEVIEW
			if (product.ImageUrl != null && !product.ImageUrl.isEmpty()){
				// Spaces in the image URL become underscores. AQuery then loads it with no memory
				// cache, file cache on, target width 0 and no_image as the fallback.
				String img = product.ImageUrl.replace(" ", "_");

				boolean memCache = false;
				boolean fileCache = true;

				aq.id(img_product).image(img, memCache, fileCache, 0, R.drawable.no_image); 
			}else
				img_product.setImageResource(R.drawable.no_image);

			lin_include.addView(vItem);	
		}

		// Hidden once, after every row has been added.
		Loading.setVisibility(View.GONE);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The network check decides between a live request driven by the calendar and a replay of
		// the last stored response.
		if (Tools.isNetworkConnected(context)){
			
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info du serveur");
			Log.i("GET", "***********************************************************************************************");
			
			img_calendrier.setVisibility(View.VISIBLE);

			Calendar cal = Calendar.getInstance();

			// Each refresh the calendar reports stores its result in data and triggers a new web
			// request, so every change of calendar selection reloads the list.
			Mycalendar myCalendar = new Mycalendar(new I_CalendarRefresh() {

				@Override
				public void onTaskCompleted(JSONObject result) {
					data=result;
					GetReunionListToWeb();
				}
			});

			// The calendar is bound to its panel before the first refresh, which uses the current
			// date from cal.
			myCalendar.init(getActivity(), lin_calendar);

			myCalendar.RefreshCalendar(cal);

		}else{
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info de la BDD");
			Log.i("GET", "***********************************************************************************************");
			
			// Offline the calendar button is hidden, since the stored response cannot be
			// requeried.
			img_calendrier.setVisibility(View.GONE);			
			GetReunionListToBdd();
		}
		
	}

	/**
	 * Reads the newest stored "GetReunion" request for the current adviser and closes the database
	 * before parsing. A result that is not a JSON array, or no stored request at all, sends the
	 * user back to Welcome when the host is Accueil; the missing case first shows an information
	 * dialog.
	 */
	private void GetReunionListToBdd() {
		RequestMgr requestMgr= new RequestMgr(getActivity());
		requestMgr.Open();
		Request request = requestMgr.getLastRequestByRequestID("GetReunion", AkeoLib.adviser.AdviserID);	
		requestMgr.Close();

		if (request!=null){
			JSONArray jArray;
			try {
				jArray = new JSONArray(request.Result);
				Exploit_json(jArray);

			} catch (JSONException e1) {
				e1.printStackTrace();
				
				Fragment mContent = new Welcome();

				if (getActivity() != null && getActivity() instanceof Accueil) {
					Accueil fca = (Accueil) getActivity();
					fca.switchContent(mContent);
				}
			}
		}else{
			Dialog_Information maintenanceDialog = new Dialog_Information(getActivity(), "Récupération des données",
					getString(R.string.getToWeb), true, R.style.FullHeightDialog);
			maintenanceDialog.show_dialog();



			Fragment mContent = new Welcome();

			if (getActivity() != null && getActivity() instanceof Accueil) {
				Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}
		}
	}

	/**
	 * Builds the form fields action, DATA, L (adviser ID), SID (token) and V (version number) from
	 * AkeoLib state; AkeoLib.adviser must be set.
	 */
	public void GetReunionListToWeb(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "GetReunion"));
		nameValuePairs.add(new BasicNameValuePair("DATA", data.toString()));
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));	
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));


		// The identifier "GetReunion" matches the key GetReunionListToBdd looks up, and this
		// fragment receives the task's callbacks.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,"GetReunion", getActivity());
		commonTask.execute();	

	}


	public void Exploit_json(JSONArray detailJArray) {
		// A reply that arrives after the user left the screen has no list to fill.
		if (getActivity() == null)
			return;
		reunionList = new ArrayList<Reunion>();

		try {
			
			int pos=200;
			
			for (int j= 0; j<detailJArray.length();j++){
				pos--;
				
				// getString throws JSONException when any key is missing. The catch below then
				// stops the loop, leaving rows added so far and showing the networkError toast.
				JSONObject detailJObject = detailJArray.getJSONObject(j);

				Reunion reunion = new Reunion();


				reunion.type_id = detailJObject.getString("type_id");
				reunion.dept = detailJObject.getString("dept");
				reunion.jour = detailJObject.getString("jour");
				reunion.mois = detailJObject.getString("mois");
				reunion.annee = detailJObject.getString("annee");
				reunion.salle = detailJObject.getString("salle");
				reunion.adr1 = detailJObject.getString("adr1");
				reunion.adr2 = detailJObject.getString("adr2");
				reunion.cpville = detailJObject.getString("cpville");
				reunion.theme = detailJObject.getString("theme");
				reunion.hot_nom = detailJObject.getString("hot_nom");
				reunion.hot_pre = detailJObject.getString("hot_pre");
				reunion.spk_nom = detailJObject.getString("spk_nom");
				reunion.spk_pre = detailJObject.getString("spk_pre");
				reunion.spk_num = detailJObject.getString("spk_num");
				reunion.horaire = detailJObject.getString("horaire");
				reunion.prix = detailJObject.getString("prix");
				reunion.ref = detailJObject.getString("ref");
				reunion.infos = detailJObject.getString("infos");
				reunion.url = detailJObject.getString("url");
				reunion.warning = detailJObject.getString("warning");
				reunion.histo = detailJObject.getString("histo");
				reunion.valid = detailJObject.getString("valid");
				reunion.ID_ReunionsTypes = detailJObject.getString("ID_ReunionsTypes");
				reunion.reu_typ = detailJObject.getString("reu_typ");
				reunion.reu_lib = detailJObject.getString("reu_lib");
				reunion.reu_ico = detailJObject.getString("reu_ico");
				reunion.reu_tri = detailJObject.getString("reu_tri");
				reunion.BinValue = detailJObject.getString("BinValue");
				reunion.reu_id = detailJObject.getString("reu_id");

				reunionList.add(reunion);    

				

				LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vItem = inflater.inflate(R.layout.reunion_list_item, null);

				// A new local AQuery per row shadows the field of the same name.
				AQuery aq = new AQuery(getActivity());

				// INIT TextView
				TextView txt_reu_type = (TextView) vItem.findViewById(R.id.id_txt_reu_typ);
				txt_reu_type.setText(reunion.reu_typ);
				TextView txt_reu_dept = (TextView) vItem.findViewById(R.id.id_txt_reu_dept);
				txt_reu_dept.setText(reunion.dept);


				// INIT ImageView
				ImageView img_type = (ImageView) vItem.findViewById(R.id.id_img_type);
				// Spaces in the type label become underscores to build the icon name, so "Reunion
				// Publique" loads "Reunion_Publique-48.png".
				String ico = reunion.reu_typ.replace(" ", "_"); 

				aq.id(img_type).image("http://images.example/Common/UserInterface/" + ico + "-48.png");

				
				ImageView img_dept = (ImageView) vItem.findViewById(R.id.id_img_dept);

				aq.id(img_dept).image("http://images.example/Common/UserInterface/france_big.png");
				

				// INIT TextView

				TextView txt_date = (TextView) vItem.findViewById(R.id.id_txt_date);
				// The date is the three strings joined with slashes, with no padding added.
				txt_date.setText(reunion.jour+"/"+reunion.mois+"/"+ reunion.annee);
				TextView txt_adresse = (TextView) vItem.findViewById(R.id.id_txt_adresse);
				txt_adresse.setText(reunion.salle+"\n"+reunion.adr1+"\n"+reunion.adr2+"\n"+reunion.cpville);
				TextView txt_theme = (TextView) vItem.findViewById(R.id.id_txt_theme);
				txt_theme.setText(reunion.theme);
				TextView txt_hote = (TextView) vItem.findViewById(R.id.id_txt_hote);
				txt_hote.setText(reunion.hot_pre+"\n"+reunion.hot_nom);
				
				
				ImageView img_speaker = (ImageView) vItem.findViewById(R.id.id_img_speaker);
				// The speaker photo is found by spk_num with the suffix "a.jpg".
				aq.id(img_speaker).image("http://images.example/Trombi/" + reunion.spk_num +"a.jpg"); 

				
				
				
				TextView txt_speaker = (TextView) vItem.findViewById(R.id.id_txt_speaker);
				txt_speaker.setText(reunion.spk_pre+"\n"+reunion.spk_nom);



				// INIT Button
				LinearLayout lin_background = (LinearLayout) vItem.findViewById(R.id.id_lin_background);				

				// The listener captures this iteration's reunion, so each row opens the address of
				// its own meeting.
				lin_background.setOnClickListener(new View.OnClickListener() {

					@Override

					public void onClick(View v) {
					
						// The parts are joined with single spaces, and then encoded, each space
						// becoming '+'. For example "1 rue X", "" and "75000 Y" give
						// "1 rue X  75000 Y", then "1+rue+X++75000+Y". An empty adr2 therefore
						// leaves a doubled separator.
						String adressTemp = reunion.adr1 + " " + reunion.adr2 + " " + reunion.cpville;

						Log.e("ADDRESSE", adressTemp);
						// The one-argument URLEncoder.encode uses the platform default charset.
						String mapsAdress = URLEncoder.encode(adressTemp);

						Adress adress = new Adress();

						adress.title = reunion.salle;
						adress.adress = adressTemp;
						adress.mapAddress = mapsAdress;

						// Stored in the static AkeoLib.adressLocation so the goTo handler below
						// reads it; tapping another row overwrites it.
						AkeoLib.adressLocation = adress;
						
						final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
						dialog.setContentView(R.layout.dialog_action_maps);

						TextView txt_goTo = (TextView) dialog.findViewById(R.id.id_txt_goTo);
												
						TextView txt_onCard = (TextView) dialog.findViewById(R.id.id_txt_onCard);
						
						txt_onCard.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// The in-app map needs a network. Without one, a no-connection
								// dialog opens on top, and the action dialog stays open.
								if (Tools.isNetworkConnected(getActivity())) {
									dialog.dismiss();
									Fragment mContent = new AdressMap();
									if (getActivity() != null && getActivity() instanceof Accueil) {
										((Accueil) getActivity()).switchContentWithBackStack(mContent, "card");
									}
								}else {
						        	final Dialog dialogNocnx = new Dialog(getActivity(), R.style.FullHeightDialog);
						        	dialogNocnx.setContentView(R.layout.dialog_multi_choice);

						        	TextView txt_header = (TextView) dialogNocnx.findViewById(R.id.id_txt_header);
						        	TextView txt_msg = (TextView) dialogNocnx.findViewById(R.id.id_txt_AddContact);
						        	Button btn_ok = (Button) dialogNocnx.findViewById(R.id.id_btn_ok);

						        	txt_header.setText(getActivity().getString(R.string.noCnxNetwork));
						        	txt_msg.setText(getActivity().getString(R.string.cnxNetworkNeccessary));

						        	btn_ok.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialogNocnx.dismiss();												
										}
									});
						        	
						        	dialogNocnx.show();
						        }			
							}
							
						});

						txt_goTo.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Opens an external maps view with the already-encoded address as
								// destination (daddr).
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?daddr="+AkeoLib.adressLocation.mapAddress));
								startActivity(intent);
								dialog.dismiss();
							}
						});


						dialog.show();
					}
				});	


				
				// Rows appear in the order of the JSON array.
				lin_include.addView(vItem);

			}	

			Loading.setVisibility(View.GONE);

		} catch (Exception e) {
			// Any failure while parsing or building rows ends the loop, hides the progress bar and
			// shows a short networkError toast.
			e.printStackTrace();			
			Loading.setVisibility(View.GONE);			
			Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT).show();		
		}
	}




	/**
	 * Runs before the request: shows the progress bar and clears the old rows so the new result
	 * replaces them.
	 */
	@Override
	public void doPreExecute() {
		Loading.setVisibility(View.VISIBLE);
		lin_include.removeAllViews();
	}


	/**
	 * Shows the task's message, then returns to Welcome when the host is Accueil.
	 */
	@Override
	public void onError(String msgError) {
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();

		if (getActivity() != null && getActivity() instanceof Accueil) {
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}

	}

	/**
	 * Hides the progress bar and renders the returned array the same way as the stored one.
	 */
	@Override
	public void onResult(JSONArray jArray) {
		Loading.setVisibility(View.GONE);
		Exploit_json(jArray);

	}

	/**
	 * Falls back to the last stored response, exactly as the offline path in onActivityCreated
	 * does.
	 */
	@Override
	public void onBdd() {
		Loading.setVisibility(View.GONE);
		GetReunionListToBdd();
		
	}

}
