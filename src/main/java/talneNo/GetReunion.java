/*
 * Shows a month's meetings as a scrollable list of rows, each of which opens a detail dialog with
 * map actions. When the activity is ready, the current month is loaded through GetInfo. With a
 * network connection, the month and year are posted as JSON to the API through CommonTask, which
 * calls back into doPreExecute, onResult, onError or onBdd. Without one, the last stored
 * "GetReunion" result is read from the local database instead. Both paths end in Exploit_json,
 * which builds one Reunion and one row per JSON object. onCreateView must run before GetInfo,
 * because it sets the container, spinner, context and API URL that the loaders use.
 */
package talneNo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import dal.Adress;
import dal.Request;
import dal.Reunion;

import alreRen.Dialog_Common;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cysaLia.I_CommonTask;
import cysaLia.I_Dialog_Common;

import myTask.CommonTask;

import navigation.AdressMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Tools;

public class GetReunion extends Fragment implements I_CommonTask {

	private String urlApi;
	private View view;
	private ProgressBar Loading;
	private LinearLayout lin_include;
	private LinearLayout lin_search;
	private JSONObject data;
	private ArrayList<Reunion> reunionList;
	private Context context;
	private SharedPreferences preferences;
	private View vItem;
	private TextView txt_titre;

	/**
	 * Picker state shared by the calendar dialog and the loaders. month1 is zero-based like
	 * Calendar.MONTH, and onActivityCreated overwrites year1 and month1 with today's values before
	 * the first load.
	 */
	private int year1 = 2013;
	private int month1 = 12;
	private int day1 = 1;
	static final int DATE_DIALOG_ID = 100;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.calendar, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.menu_calendar:
			ShowCalendar();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	private void ShowCalendar() {

		if (Tools.isNetworkConnected(context)) {
			DatePickerDialog datePickerDialog = customDatePicker();
			datePickerDialog.show();
		} else {
			Toast.makeText(getActivity(), "Seul le mois en cours est disponible sans connexion.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Stores the chosen date so the next picker opens on it, then reloads that month. The reload
	 * happens only while the picker's view is shown, so a callback from a hidden picker does not
	 * start a request.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year1 = selectedYear;
			month1 = selectedMonth;
			day1 = selectedDay;
			if (view.isShown()) {
				GetInfo(selectedYear, selectedMonth);
			}
		}
	};

	// Date picker with the day selector hidden (month and year only)
	private DatePickerDialog customDatePicker() {
		// Reflection looks for the dialog's own mDatePicker field, then for a mDayPicker or
		// mDaySpinner field inside it, and hides that day column. If neither name exists, nothing
		// matches and the full picker is shown. Any reflection exception is swallowed and the
		// dialog is still returned.
		DatePickerDialog dpd = new DatePickerDialog(getActivity(), mDateSetListener, year1, month1, day1);
		try {
			Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
					Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						if ("mDayPicker".equals(datePickerField.getName())
								|| "mDaySpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}

			}
		} catch (Exception ex) {
		}
		return dpd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// recuperation de l'url de l'API
		urlApi = getString(R.string.urlApi);

		// Application context, kept so that network checks and toasts in the callbacks do not
		// depend on the fragment still being attached.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		view = inflater.inflate(R.layout.common_list, container, false);
		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		txt_titre.setText(getActivity().getString(R.string.agenda));

		// Menu
		getActivity().getActionBar().setTitle(getActivity().getString(R.string.reunion).toUpperCase());
		// Ne pas afficher l'icone de l'application
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		// mettre fond menu couleur solide
		getActivity().getActionBar().setBackgroundDrawable(
				new ColorDrawable(getActivity().getResources().getColor(R.color.menutab_8)));

		LinearLayout lin_submenu = (LinearLayout) view.findViewById(R.id.id_lin_submenu);
		// The shared list layout's submenu and search bar are not used on this screen.
		lin_submenu.setVisibility(View.GONE);
		lin_include = (LinearLayout) view.findViewById(R.id.id_lin_include);
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);

		context = getActivity().getApplicationContext();

		lin_search = (LinearLayout) view.findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Calendar initCal = Calendar.getInstance();
		// Months are zero-based here, so December gives 11, and GetInfo later sends it as 12.
		month1 = initCal.get(Calendar.MONTH);
		year1 = initCal.get(Calendar.YEAR);

		GetInfo(year1, month1);
	}

	/**
	 * Rows are cleared first, so a failed or empty load never leaves the previous month on screen.
	 * The offline branch ignores both arguments and shows whatever result was stored last,
	 * whichever month it was.
	 */
	public void GetInfo(int customYear, int customMonth) {
		lin_include.removeAllViews();

		if (Tools.isNetworkConnected(context)) {
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info du serveur");
			Log.i("GET", "***********************************************************************************************");
			data = new JSONObject();

			try {
				// Converts back to a 1-based month for the server, for example a picker month of 0
				// (January) becomes 1. If put throws, the stack trace is printed and the request
				// goes out without the missing key.
				data.put("month", customMonth + 1);
				data.put("year", customYear);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			GetReunionListToWeb();

		} else {
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info de la BDD");
			Log.i("GET", "***********************************************************************************************");

			// The offline path skips doPreExecute, so the spinner is not shown for this load.
			GetReunionListToBdd();
		}
	}

	private void GetReunionListToBdd() {
		RequestMgr requestMgr = new RequestMgr(getActivity());
		requestMgr.Open();
		// The database is closed before parsing, so Exploit_json works only on the copied Request.
		Request request = requestMgr.getLastRequestByRequestID("GetReunion", AkeoLib.adviser.AdviserID);
		requestMgr.Close();

		// parse data
		if (request != null) {
			try {
				JSONArray jArray = new JSONArray(request.Result);

				Exploit_json(jArray);

			} catch (JSONException e1) {
				e1.printStackTrace();
				// Unparsable stored data sends the user back to Welcome, but only when the host is
				// an Accueil; any other host stays on this screen.
				Fragment mContent = new Welcome();
				if (getActivity() != null && getActivity() instanceof Accueil) {
					Accueil fca = (Accueil) getActivity();
					fca.switchContent(mContent);
				}
			}
		} else {
			Dialog_Common dialog_information = new Dialog_Common(getActivity(),
					"Récupération des données.", getString(R.string.getToWeb), R.drawable.warning,
					R.color.orange, true, false, false, new I_Dialog_Common() {

						@Override
						public void doBtnYes() {

						}

						@Override
						public void doBtnOk() {
							// With no stored copy, OK returns to Welcome_smart, and only when
							// hosted by Accueil_smart.
							Fragment mContent = new Welcome_smart();
							if (getActivity() != null && getActivity() instanceof Accueil_smart) {
								Accueil_smart fca = (Accueil_smart) getActivity();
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

	/**
	 * Relies on data having been built by GetInfo first, because it serialises that JSON as the
	 * DATA parameter. The adviser ID, session token and version number come from static AkeoLib
	 * state, and CommonTask reports back to this fragment through the I_CommonTask callbacks.
	 */
	public void GetReunionListToWeb() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "GetReunion"));
		nameValuePairs.add(new BasicNameValuePair("DATA", data.toString()));
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));

		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs, "GetReunion", getActivity());
		commonTask.execute();

	}

	public void Exploit_json(JSONArray detailJArray) {
		// A reply that arrives after the user left the screen has no list to fill.
		if (getActivity() == null)
			return;
		// Replaced on every parse, so it holds only the meetings of the latest load.
		reunionList = new ArrayList<Reunion>();
		int pos = 200;

		try {
			for (int j = 0; j < detailJArray.length(); j++) {
				pos--;
				JSONObject detailJObject = detailJArray.getJSONObject(j);

				final Reunion reunion = new Reunion();

				// Every key is required: getString throws JSONException when a key is absent,
				// which ends the loop at that object. Rows already added stay on screen, and the
				// catch below handles the rest.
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

				LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				// Each row is inflated without a parent and attached to lin_include at the end of
				// the iteration. vItem always points at the row being built.
				vItem = inflater.inflate(R.layout.reunion_list_item, null);

				AQuery aq = new AQuery(getActivity());

				TextView txt_reu_type = (TextView) vItem.findViewById(R.id.id_txt_reu_typ);
				txt_reu_type.setText(reunion.reu_typ);

				TextView txt_reu_dept = (TextView) vItem.findViewById(R.id.id_txt_reu_dept);
				txt_reu_dept.setText(reunion.dept);

				ImageView img_type = (ImageView) vItem.findViewById(R.id.id_img_type);
				// The icon name is the meeting type with spaces turned into underscores, for
				// example "Type A" becomes "Type_A", and "-48.png" is appended to it.
				final String ico = reunion.reu_typ.replace(" ", "_");
				aq.id(img_type).image(
						"http://images.example/Common/UserInterface/" + ico + "-48.png");

				ImageView img_dept = (ImageView) vItem.findViewById(R.id.id_img_dept);
				aq.id(img_dept).image("http://images.example/Common/UserInterface/france_big.png");

				TextView txt_date = (TextView) vItem.findViewById(R.id.id_txt_date);
				txt_date.setText(reunion.jour + "/" + reunion.mois + "/" + reunion.annee);

				TextView txt_theme = (TextView) vItem.findViewById(R.id.id_txt_theme);
				txt_theme.setText(reunion.theme);

				ImageView img_speaker = (ImageView) vItem.findViewById(R.id.id_img_speaker);
				// The speaker photo file name is the speaker number followed by "a.jpg".
				aq.id(img_speaker).image("http://images.example/Trombi/" + reunion.spk_num + "a.jpg");

				TextView txt_speaker = (TextView) vItem.findViewById(R.id.id_txt_speaker);
				txt_speaker.setText(reunion.spk_pre + "\n" + reunion.spk_nom);

				LinearLayout lin_background = (LinearLayout) vItem.findViewById(R.id.id_lin_background);
				lin_background.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Blank parts still add their spaces, so an empty adr2 yields a double '+'
						// in the encoded maps query, e.g. "1 rue X" + "" + "75000 Paris" gives
						// "1+rue+X++75000+Paris".
						String adressTemp = reunion.adr1 + " " + reunion.adr2 + " " + reunion.cpville;
						Log.e("ADDRESSE", adressTemp);
						String mapsAdress = URLEncoder.encode(adressTemp);
						Adress adress = new Adress();
						adress.title = reunion.salle;
						adress.adress = adressTemp;
						adress.mapAddress = mapsAdress;

						// The address goes into static shared state, which the AdressMap screen
						// and the navigation button both read. Each tap overwrites it, so it
						// always describes the last meeting opened.
						AkeoLib.adressLocation = adress;

						final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_reunion);
						dialog.setCancelable(true);

						// Selection largeur et hauteur de la boite de dialog
						Window window = dialog.getWindow();
						window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

						// Selection position de la boite
						window.setGravity(Gravity.CENTER);

						// Assombrir le fond derriere la boite
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.dimAmount = 0.7f;
						// Assigning flags replaces all of the window's existing flags with
						// FLAG_DIM_BEHIND alone, which makes the 0.7 dim amount take effect.
						lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						dialog.getWindow().setAttributes(lp);

						ImageView img_speaker = (ImageView) dialog.findViewById(R.id.id_img_more);
						ImageView img_dept = (ImageView) dialog.findViewById(R.id.id_img_dept);
						ImageView img_type = (ImageView) dialog.findViewById(R.id.id_img_type);

						TextView txt_dep = (TextView) dialog.findViewById(R.id.id_txt_reu_dept);
						TextView txt_type = (TextView) dialog.findViewById(R.id.id_txt_reu_typ);
						TextView result_theme = (TextView) dialog.findViewById(R.id.id_txt_result_theme);
						TextView result_speaker = (TextView) dialog.findViewById(R.id.id_txt_result_speaker);
						TextView result_hote = (TextView) dialog.findViewById(R.id.id_txt_result_hote);
						TextView result_date = (TextView) dialog.findViewById(R.id.id_txt_result_date);
						TextView result_adresse = (TextView) dialog.findViewById(R.id.id_txt_result_adresse);

						// Same icon name rule as the list row, so the dialog and the row show the
						// same image.
						String ico = reunion.reu_typ.replace(" ", "_");

						AQuery aq = new AQuery(getActivity());
						aq.id(img_type).image(
								"http://images.example/Common/UserInterface/" + ico + "-48.png");

						aq.id(img_dept).image("http://images.example/Common/UserInterface/france_big.png");

						aq.id(img_speaker).image("http://images.example/Trombi/" + reunion.spk_num + "a.jpg");

						txt_dep.setText(reunion.dept);
						txt_type.setText(reunion.reu_typ);
						result_theme.setText(reunion.theme);

						result_hote.setText(reunion.hot_pre + " " + reunion.hot_nom);
						result_speaker.setText(reunion.spk_pre + "\n" + reunion.spk_nom);

						// Each address part goes on its own line, so an empty adr2 leaves a blank
						// line between adr1 and the postcode and city.
						StringBuilder sb_adresse = new StringBuilder();
						sb_adresse.append(reunion.salle);
						sb_adresse.append("\n");
						sb_adresse.append(reunion.adr1);
						sb_adresse.append("\n");
						sb_adresse.append(reunion.adr2);
						sb_adresse.append("\n");
						sb_adresse.append(reunion.cpville);

						result_adresse.setText(sb_adresse.toString());

						StringBuilder sb = new StringBuilder();
						sb.append(reunion.jour);
						sb.append("/");
						sb.append(reunion.mois);
						sb.append("/");
						sb.append(reunion.annee);
						result_date.setText(sb.toString());

						LinearLayout lin_destination = (LinearLayout) dialog.findViewById(R.id.id_lin_destination);

						Log.e("CP VIILLE", reunion.cpville);

						// Trimming means a postcode and city made only of spaces also counts as
						// missing, and then the navigation row is hidden.
						if (reunion.cpville.trim().equals("")) {
							lin_destination.setVisibility(View.GONE);
						} else {
							lin_destination.setVisibility(View.VISIBLE);
						}

						RelativeLayout lin_onCard = (RelativeLayout) dialog.findViewById(R.id.id_lin_onCard);

						lin_onCard.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The in-app map needs the network. Offline, the dialog's OK
								// closes the detail dialog and reloads a fresh instance of this
								// screen instead.
								if (Tools.isNetworkConnected(getActivity())) {

									dialog.dismiss();
									Fragment mContent = new AdressMap();
									if (getActivity() != null && getActivity() instanceof Accueil_smart) {
										Accueil_smart fca = (Accueil_smart) getActivity();
										fca.switchContent(mContent);
									}
								} else {
									Dialog_Common dialog_information = new Dialog_Common(getActivity(),
											getString(R.string.noCnxNetwork), getString(R.string.cnxNetworkNeccessary),
											R.drawable.warning, R.color.orange, true, false, false,
											new I_Dialog_Common() {

												@Override
												public void doBtnYes() {

												}

												@Override
												public void doBtnOk() {
													dialog.dismiss();
													// A new instance goes back through
													// onActivityCreated, so the list reloads on the
													// current month rather than the one that was picked.
													Fragment mContent = new GetReunion();
													if (getActivity() != null
															&& getActivity() instanceof Accueil_smart) {
														Accueil_smart fca = (Accueil_smart) getActivity();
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
						});

						RelativeLayout lin_goTo = (RelativeLayout) dialog.findViewById(R.id.id_lin_goTo);
						lin_goTo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								// The destination is the URL-encoded address stored in AkeoLib at
								// tap time, opened by whatever app handles ACTION_VIEW for that
								// URL.
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
										.parse("http://maps.google.com/maps?daddr="
												+ AkeoLib.adressLocation.mapAddress));
								startActivity(intent);

								dialog.dismiss();

							}
						});

						dialog.show();

					}
				});

				lin_include.addView(vItem);

			}
			// The list is shown only after every row has been added, which undoes the hiding done
			// in doPreExecute.
			Loading.setVisibility(View.GONE);
			lin_include.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the spinner is hidden and a toast is shown, but the list is not made
			// visible. A web load that fails here therefore leaves any partial rows hidden.
			Loading.setVisibility(View.GONE);
			Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void doPreExecute() {
		// Called by CommonTask before the request runs. The list stays hidden until onResult or
		// onBdd fills it.
		Loading.setVisibility(View.VISIBLE);
		lin_include.setVisibility(View.GONE);

	}

	@Override
	public void onError(String msgError) {
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();
		// The error toast is followed by a return to Welcome, but only inside an Accueil host.
		Fragment mContent = new Welcome();
		if (getActivity() != null && getActivity() instanceof Accueil) {
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}

	}

	@Override
	public void onResult(JSONArray jArray) {
		// Hides the spinner before parsing, so it is already gone if Exploit_json returns early
		// because the fragment was detached.
		Loading.setVisibility(View.GONE);

		Exploit_json(jArray);
	}

	@Override
	public void onBdd() {
		// CommonTask's database fallback follows the same path as the offline branch of GetInfo.
		Loading.setVisibility(View.GONE);
		GetReunionListToBdd();
	}

}
