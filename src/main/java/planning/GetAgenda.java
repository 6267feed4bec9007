/*
 * Shows one month as a grid of 42 day cells, colors the days covered by agenda events and lists
 * those events in a legend under the grid. onCreateView builds the layout, wires the full-screen
 * and calendar-toggle icons and renumbers the cells 1 to 42. onActivityCreated gives a Mycalendar
 * a callback that stores the chosen month in data, redraws the grid with initAgenda, then loads
 * events from the server through CommonTask or from the stored copy of the last response. Server
 * replies come back through the I_CommonTask callbacks, and both paths end in Exploit_json. That
 * method reads data, startDay and cellColor as initAgenda left them, so the grid must be laid out
 * before any events are applied.
 */
package planning;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import dal.Request;

import dialog.Dialog_Information;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cysaLia.I_CalendarRefresh;
import cysaLia.I_CommonTask;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONfunctions_N;
import tools.Mycalendar;
import tools.Tools;

/**
 * Implements I_CommonTask so the CommonTask started in GetAgendaListToWeb reports back here:
 * doPreExecute before the call, then onResult, onBdd or onError.
 */
public class GetAgenda extends Fragment implements I_CommonTask {
	private Context context;
	private TextView txt_titre;
	private SharedPreferences preferences;
	private String token, login, urlApi;
	private View view;
	private JSONfunctions_N jsonFunctions;
	/**
	 * Month selection from the Mycalendar callback, holding at least "year" and "month" with the
	 * month counted from 1. It is sent whole as the DATA parameter, and Exploit_json reads it
	 * again to filter events.
	 */
	private JSONObject data;
	private AQuery aq;
	private ImageView img_calendrier, btn_FullScreen;
	private LinearLayout lin_search, lin_calendar, lin_detail_calendar,
			lin_legende, lin_include, lin_6;
	/**
	 * Scratch color shared by initAgenda and Exploit_json; whatever value it was last given is
	 * reused by later cells and by the legend square.
	 */
	private int cellColor;
	/**
	 * startDay is the grid offset of the 1st of the month, from 0 for Monday to 6 for Sunday, so
	 * day d sits in the cell with id startDay + d. year is overwritten by each event Exploit_json
	 * parses.
	 */
	private int year, yearToCheck, monthToCheck, startDay;
	private SharedPreferences.Editor prefsEditor;
	private ProgressBar Loading;

	private String msgError;
	private int check;

	// on declare les TextView (case correspondant au numéro du jour)
	private TextView txt_1, txt_2, txt_3, txt_4, txt_5, txt_6, txt_7, txt_8,
			txt_9, txt_10, txt_11, txt_12, txt_13, txt_14, txt_15, txt_16,
			txt_17, txt_18, txt_19, txt_20, txt_21, txt_22, txt_23, txt_24,
			txt_25, txt_26, txt_27, txt_28, txt_29, txt_30, txt_31, txt_32,
			txt_33, txt_34, txt_35, txt_36, txt_37, txt_38, txt_39, txt_40,
			txt_41, txt_42;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// on initialise la query et on recupere l'api
		aq = new AQuery(this.getActivity());
		urlApi = getString(R.string.urlApi);
		// preference
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this.getActivity());
		prefsEditor = preferences.edit();
		// parser JSON
		jsonFunctions = new JSONfunctions_N(this.getActivity(), "GetAgendaEventByYear");
		// on inflate la vue
		view = inflater.inflate(R.layout.common_list, container, false);

		txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
		txt_titre.setText(getActivity().getString(R.string.agenda));

		btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);
		// A checkFullScreen value of 1 shows the minus icon and any other value shows the plus
		// icon; the click handler repeats this test after toggling.
		if (AkeoLib.checkFullScreen == 1) {
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		} else {
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}
		btn_FullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Accueil host can switch full screen; with any other host the click just
				// re-reads the flag to set the icon.
				if (getActivity() instanceof Accueil) {
					final Accueil fca = (Accueil) getActivity();
					fca.FullScreen();
				}
				if (AkeoLib.checkFullScreen == 1) {
					btn_FullScreen.setImageResource(R.drawable.circled_moins);
				} else {
					btn_FullScreen.setImageResource(R.drawable.circled_plus);
				}
			}
		});
		// on cache le SubButton
		LinearLayout lin_submenu = (LinearLayout) view
				.findViewById(R.id.id_lin_submenu);
		lin_submenu.setVisibility(View.GONE);

		// on initialise la vue
		lin_include = (LinearLayout) view.findViewById(R.id.id_lin_include);
		// on recupere le progress loading
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);

		// on recupere le context de l'application
		context = this.getActivity().getApplicationContext();
		// on recupere le token dans les sharedpreferences
		token = preferences.getString("token", "");
		login = preferences.getString("login", "");
		// img_calendrier -> mois à afficher
		img_calendrier = (ImageView) view.findViewById(R.id.id_img_search);
		img_calendrier.setImageResource(R.drawable.ic_menu_today);

		lin_search = (LinearLayout) view.findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);
		// on ajoute la grille du calendrier
		LayoutInflater li = (LayoutInflater) this.getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		lin_calendar = (LinearLayout) view.findViewById(R.id.id_lin_calendar);
		// The month navigator is inflated into lin_calendar and stays hidden until the date icon
		// is tapped.
		View calendar = li.inflate(R.layout.calendar, container, false);
		lin_calendar.addView(calendar);

		lin_detail_calendar = (LinearLayout) lin_calendar
				.findViewById(R.id.id_lin_detail_calendar);

		lin_calendar.setVisibility(View.GONE);

		img_calendrier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides or shows both containers together and animates only when showing them.
				if (lin_calendar.getVisibility() == View.VISIBLE) {
					lin_detail_calendar.setVisibility(View.GONE);
					lin_calendar.setVisibility(View.GONE);
				} else {
					lin_calendar.setVisibility(View.VISIBLE);
					lin_detail_calendar.setVisibility(View.VISIBLE);
					Tools.anime(getActivity(), lin_calendar);
				}
			}
		});

		// on ajoute la vue de l'agenda
		View agenda = li.inflate(R.layout.agenda_list_item, container, false);
		// The day cells below are looked up on the whole fragment view after both inflations, so
		// each resource id must resolve to exactly one cell there.
		lin_include.addView(agenda);
		// on recupere la ligne de la sixieme semaine
		lin_6 = (LinearLayout) view.findViewById(R.id.id_lin_6);

		// on vide les cases du calendrier et on leur donne les ids 1 a 42
		txt_1 = (TextView) view.findViewById(R.id.id_txt_d1);
		txt_1.setText("");
		// The resource ids are replaced by 1 to 42 so that initAgenda and Exploit_json can reach
		// grid position n with findViewById(n). Positions run row by row, with Monday in the first
		// column.
		txt_1.setId(1);

		txt_2 = (TextView) view.findViewById(R.id.id_txt_d2);
		txt_2.setText("");
		txt_2.setId(2);

		txt_3 = (TextView) view.findViewById(R.id.id_txt_d3);
		txt_3.setText("");
		txt_3.setId(3);

		txt_4 = (TextView) view.findViewById(R.id.id_txt_d4);
		txt_4.setText("");
		txt_4.setId(4);

		txt_5 = (TextView) view.findViewById(R.id.id_txt_d5);
		txt_5.setText("");
		txt_5.setId(5);

		txt_6 = (TextView) view.findViewById(R.id.id_txt_d6);
		txt_6.setText("");
		txt_6.setId(6);

		txt_7 = (TextView) view.findViewById(R.id.id_txt_d7);
		txt_7.setText("");
		txt_7.setId(7);

		txt_8 = (TextView) view.findViewById(R.id.id_txt_d8);
		txt_8.setText("");
		txt_8.setId(8);

		txt_9 = (TextView) view.findViewById(R.id.id_txt_d9);
		txt_9.setText("");
		txt_9.setId(9);

		txt_10 = (TextView) view.findViewById(R.id.id_txt_d10);
		txt_10.setText("");
		txt_10.setId(10);

		txt_11 = (TextView) view.findViewById(R.id.id_txt_d11);
		txt_11.setText("");
		txt_11.setId(11);

		txt_12 = (TextView) view.findViewById(R.id.id_txt_d12);
		txt_12.setText("");
		txt_12.setId(12);

		txt_13 = (TextView) view.findViewById(R.id.id_txt_d13);
		txt_13.setText("");
		txt_13.setId(13);

		txt_14 = (TextView) view.findViewById(R.id.id_txt_d14);
		txt_14.setText("");
		txt_14.setId(14);

		txt_15 = (TextView) view.findViewById(R.id.id_txt_d15);
		txt_15.setText("");
		txt_15.setId(15);

		txt_16 = (TextView) view.findViewById(R.id.id_txt_d16);
		txt_16.setText("");
		txt_16.setId(16);

		txt_17 = (TextView) view.findViewById(R.id.id_txt_d17);
		txt_17.setText("");
		txt_17.setId(17);

		txt_18 = (TextView) view.findViewById(R.id.id_txt_d18);
		txt_18.setText("");
		txt_18.setId(18);

		txt_19 = (TextView) view.findViewById(R.id.id_txt_d19);
		txt_19.setText("");
		txt_19.setId(19);

		txt_20 = (TextView) view.findViewById(R.id.id_txt_d20);
		txt_20.setText("");
		txt_20.setId(20);

		txt_21 = (TextView) view.findViewById(R.id.id_txt_d21);
		txt_21.setText("");
		txt_21.setId(21);

		txt_22 = (TextView) view.findViewById(R.id.id_txt_d22);
		txt_22.setText("");
		txt_22.setId(22);

		txt_23 = (TextView) view.findViewById(R.id.id_txt_d23);
		txt_23.setText("");
		txt_23.setId(23);

		txt_24 = (TextView) view.findViewById(R.id.id_txt_d24);
		txt_24.setText("");
		txt_24.setId(24);

		txt_25 = (TextView) view.findViewById(R.id.id_txt_d25);
		txt_25.setText("");
		txt_25.setId(25);

		txt_26 = (TextView) view.findViewById(R.id.id_txt_d26);
		txt_26.setText("");
		txt_26.setId(26);

		txt_27 = (TextView) view.findViewById(R.id.id_txt_d27);
		txt_27.setText("");
		txt_27.setId(27);

		txt_28 = (TextView) view.findViewById(R.id.id_txt_d28);
		txt_28.setText("");
		txt_28.setId(28);

		txt_29 = (TextView) view.findViewById(R.id.id_txt_d29);
		txt_29.setText("");
		txt_29.setId(29);

		txt_30 = (TextView) view.findViewById(R.id.id_txt_d30);
		txt_30.setText("");
		txt_30.setId(30);

		txt_31 = (TextView) view.findViewById(R.id.id_txt_d31);
		txt_31.setText("");
		txt_31.setId(31);

		txt_32 = (TextView) view.findViewById(R.id.id_txt_d32);
		txt_32.setText("");
		txt_32.setId(32);

		txt_33 = (TextView) view.findViewById(R.id.id_txt_d33);
		txt_33.setText("");
		txt_33.setId(33);

		txt_34 = (TextView) view.findViewById(R.id.id_txt_d34);
		txt_34.setText("");
		txt_34.setId(34);

		txt_35 = (TextView) view.findViewById(R.id.id_txt_d35);
		txt_35.setText("");
		txt_35.setId(35);

		txt_36 = (TextView) view.findViewById(R.id.id_txt_d36);
		txt_36.setText("");
		txt_36.setId(36);

		txt_37 = (TextView) view.findViewById(R.id.id_txt_d37);
		txt_37.setText("");
		txt_37.setId(37);

		txt_38 = (TextView) view.findViewById(R.id.id_txt_d38);
		txt_38.setText("");
		txt_38.setId(38);

		txt_39 = (TextView) view.findViewById(R.id.id_txt_d39);
		txt_39.setText("");
		txt_39.setId(39);

		txt_40 = (TextView) view.findViewById(R.id.id_txt_d40);
		txt_40.setText("");
		txt_40.setId(40);

		txt_41 = (TextView) view.findViewById(R.id.id_txt_d41);
		txt_41.setText("");
		txt_41.setId(41);

		txt_42 = (TextView) view.findViewById(R.id.id_txt_d42);
		txt_42.setText("");
		// Six rows of seven cells give 42, enough for a 31-day month whose 1st falls on a Saturday
		// or Sunday.
		txt_42.setId(42);

		// on cache l'agenda jusqu'au chargement des donnees
		lin_include.setVisibility(View.GONE);

		// lin_include stays hidden until Exploit_json has applied events.
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lin_legende = (LinearLayout) view.findViewById(R.id.id_lin_legende);
		// on recupere la date d'aujourd'hui
		Calendar initCal = Calendar.getInstance();
		// Each month chosen in Mycalendar arrives here as JSON; it is kept in data because the
		// request builder and Exploit_json both read it later.
		Mycalendar myCalendar = new Mycalendar(new I_CalendarRefresh() {
			@Override
			public void onTaskCompleted(JSONObject result) {
				data = result;

				try {
					// If year or month is missing, the grid is not redrawn, but the event fetch
					// below still runs.
					initAgenda(data.getInt("year"), data.getInt("month"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// serveur si connecte, sinon base locale
				if (Tools.isNetworkConnected(context)) {
					Log.i("GET",
							"***********************************************************************************************");
					Log.i("GET", "On recupere les info du serveur");
					Log.i("GET",
							"***********************************************************************************************");
					GetAgendaListToWeb();
				} else {
					Log.i("GET",
							"***********************************************************************************************");
					Log.i("GET", "On recupere les info de la BDD");
					Log.i("GET",
							"***********************************************************************************************");
					GetAgendaListToBdd();
				}
			}
		});
		// init receives the container before RefreshCalendar is given today's date as the starting
		// month.
		myCalendar.init(this.getActivity(), lin_calendar);
		myCalendar.RefreshCalendar(initCal);
	}

	/**
	 * initMonth is 1-based and is converted for Calendar below. Every cell is cleared first, so
	 * days from the previously shown month do not linger.
	 */
	private void initAgenda(int initYear, int initMonth) {

		// on supprime la legende
		lin_legende.removeAllViews();

		// on remet les cases en gris par defaut
		int i;
		// Resets all 42 cells to empty text, black text and the header background color, including
		// the cells outside the month.
		for (i = 1; i <= 42; i++) {

			// initialisation des calendriers
			cellColor = getActivity().getResources().getColor(
					R.color.sousEnteteBackground);
			TextView txt_initTextView = (TextView) view.findViewById(i);
			txt_initTextView.setText("");
			txt_initTextView.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			txt_initTextView.setBackgroundColor(cellColor);
		}

		Log.e("PARAM CALENDRIER", "INITYEAR: " + initYear + " INITMONTH: "
				+ initMonth);

		Calendar initCalendar = Calendar.getInstance();
		// Calendar months start at 0, so for example initMonth 3 becomes index 2 (March), and the
		// date is pinned to the 1st.
		initCalendar.set(initYear, (initMonth - 1), 1);
		Log.e("INITIALISATION CALENDRIER", initCalendar.get(Calendar.YEAR) + " "
				+ initCalendar.get(Calendar.MONTH));

		// formats du mois et du jour
		SimpleDateFormat month_date = new SimpleDateFormat("MMMMM");
		SimpleDateFormat day_date = new SimpleDateFormat("EEEEE");

		// Set the first letter to upper case
		StringBuilder titleMonthSb = new StringBuilder(
				month_date.format(initCalendar.getTime()));
		// The month name comes from the default locale, where it may be lowercase (French gives
		// "mars"), so the first letter is forced to uppercase ("Mars").
		titleMonthSb.setCharAt(0,
				Character.toUpperCase(titleMonthSb.charAt(0)));
		String titleMonth = titleMonthSb.toString();
		TextView txt_month = (TextView) view.findViewById(R.id.id_txt_month);
		txt_month.setText(titleMonth + " " + initCalendar.get(Calendar.YEAR));

		// on recupere le nombre de jours du nombre total du mois en cours
		int numDays = initCalendar.getActualMaximum(Calendar.DATE);

		// on re-initialise la nouvelle date pour le clone
		Calendar cal = (Calendar) initCalendar.clone();
		Log.e("CALENDRIER", cal.get(Calendar.YEAR) + " " + cal.get(Calendar.MONTH));

		// 1er jour du mois
		cellColor = getActivity().getResources().getColor(R.color.white);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);

		int day = cal.get(Calendar.DAY_OF_WEEK);
		startDay = 0;
		// Maps the weekday of the 1st onto the Monday-first grid. For example, a month starting on
		// Wednesday puts "1" in cell 3 and sets startDay to 2.
		switch (day) {
		case Calendar.SUNDAY:
			txt_7.setText("1");
			txt_7.setBackgroundColor(cellColor);
			// With Sunday first, the last day lands in cell 6 + numDays. 30 days reach cell 36 in
			// the sixth row (cells 36 to 42), while 29 days end at 35, so the row is shown only
			// above 29.
			startDay = 6;
			if (numDays > 29)
				lin_6.setVisibility(View.VISIBLE);
			else
				lin_6.setVisibility(View.GONE);
			break;
		case Calendar.MONDAY:
			txt_1.setText("1");
			txt_1.setBackgroundColor(cellColor);
			startDay = 0;
			// From Monday through Friday, startDay is at most 4, and 4 + 31 = 35 fits in five
			// rows.
			lin_6.setVisibility(View.GONE);
			break;
		case Calendar.TUESDAY:
			txt_2.setText("1");
			txt_2.setBackgroundColor(cellColor);
			startDay = 1;
			lin_6.setVisibility(View.GONE);
			break;
		case Calendar.WEDNESDAY:
			txt_3.setText("1");
			txt_3.setBackgroundColor(cellColor);
			startDay = 2;
			lin_6.setVisibility(View.GONE);
			break;
		case Calendar.THURSDAY:
			txt_4.setText("1");
			txt_4.setBackgroundColor(cellColor);
			startDay = 3;
			lin_6.setVisibility(View.GONE);
			break;
		case Calendar.FRIDAY:
			txt_5.setText("1");
			txt_5.setBackgroundColor(cellColor);
			startDay = 4;
			lin_6.setVisibility(View.GONE);
			break;
		case Calendar.SATURDAY:
			txt_6.setText("1");
			txt_6.setBackgroundColor(cellColor);
			// With Saturday first, 31 days reach cell 36 and need the sixth row, while 30 days end
			// at cell 35.
			startDay = 5;
			if (numDays > 30)
				lin_6.setVisibility(View.VISIBLE);
			else
				lin_6.setVisibility(View.GONE);
			break;
		}

		// Day 1 was placed by the switch, so this starts at 2. cellColor still holds white from above.
		// Each cell is wrapped in its own try, so a missing cell skips only that day.
		for (i = 2; i < (numDays + 1); i++) {
			try {
				// id de la case du jour
				TextView txt_initTextView = (TextView) view.findViewById(i + startDay);
				// on set le texte
				txt_initTextView.setText(String.valueOf(i));
				// on change la couleur de fond
				txt_initTextView.setBackgroundColor(cellColor);
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		}
	}

	/**
	 * Replays the last stored server response for this adviser through Exploit_json. An unreadable
	 * stored result, or no stored result at all, sends the host back to Welcome.
	 */
	private void GetAgendaListToBdd() {
		RequestMgr requestMgr = new RequestMgr(this.getActivity());

		requestMgr.Open();
		Request request = requestMgr.getLastRequestByRequestID(
				"GetAgendaEventByYear", AkeoLib.adviser.AdviserID);
		// The manager is closed before parsing because only the Request object is needed from here
		// on.
		requestMgr.Close();

		if (request != null) {
			try {
				JSONArray jArray = new JSONArray(request.Result);
				Exploit_json(jArray);
			} catch (JSONException e1) {

				e1.printStackTrace();
				Fragment mContent = new Welcome();
				// Navigation happens only when the host is an Accueil; otherwise the fragment
				// stays on screen.
				if (getActivity() != null && getActivity() instanceof Accueil) {
					final Accueil fca = (Accueil) getActivity();
					fca.switchContent(mContent);
				}
			}
		} else {
			// With nothing stored for this request, an information dialog built from the getToWeb
			// string is shown before leaving for Welcome.
			Dialog_Information maintenanceDialog = new Dialog_Information(
					this.getActivity(), "Récupération des données",
					getString(R.string.getToWeb), true,
					R.style.FullHeightDialog);
			maintenanceDialog.show_dialog();
			Fragment mContent = new Welcome();
			if (getActivity() != null && getActivity() instanceof Accueil) {
				final Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}
		}
	}

	/**
	 * Builds the request parameters and runs CommonTask with this fragment as its listener, so the
	 * reply comes back through onResult, onBdd or onError rather than being returned here.
	 */
	private void GetAgendaListToWeb() {
		// on declare la liste à envoyer
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// on ajoute les parametres
		nameValuePairs.add(new BasicNameValuePair("action",
				"GetAgendaEventByYear"));
		// This is only called from the Mycalendar callback, after data has been assigned, so the
		// whole month selection goes out as DATA.
		nameValuePairs.add(new BasicNameValuePair("DATA", data.toString()));
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer
				.toString(AkeoLib.versionNumber)));

		// on envoi la requete
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,
				"GetAgendaEventByYear", getActivity());
		commonTask.execute();

	}

	@Override
	public void doPreExecute() {
		// Shows the spinner before the request; onResult and onBdd hide it again.
		Loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResult(JSONArray jArray) {
		Loading.setVisibility(View.GONE);
		Exploit_json(jArray);
	}

	@Override
	public void onBdd() {
		Loading.setVisibility(View.GONE);
		GetAgendaListToBdd();
	}

	@Override
	public void onError(String msgError) {
		Toast.makeText(this.context, msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		if (getActivity() != null && getActivity() instanceof Accueil) {
			final Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
	}

	/**
	 * Walks every event in the array, but colors days and adds legend rows only for events whose
	 * BeginDate falls in the month and year held in data. Afterwards it shows the agenda and, when
	 * online, replaces the stored copy. Any exception stops the walk and lands in the final catch.
	 */
	public void Exploit_json(final JSONArray detailJArray) {
		try {
			JSONObject detailJObject;
			int j=0;
			// on n'exploite les données que si nous sommes dans le bon mois &
			// la bonne année
			for ( j = 0; j < detailJArray.length(); j++) {
				detailJObject = detailJArray.getJSONObject(j);
				// on recupere la dateFormat
				SimpleDateFormat format = new SimpleDateFormat(
						"dd/MM/yyyy hh:mm:ss");
				SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy");

				// on parse les dates de debut et de fin
				Date beginDate = format.parse(detailJObject
						.getString("BeginDate"));
				Date endDate = format.parse(detailJObject.getString("EndDate"));

				// Date.getDate is 1-based and Date.getMonth is 0-based, hence the +1 so the month
				// can be compared with data's 1-based month.
				int day = beginDate.getDate();
				int month = beginDate.getMonth() + 1;

				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(beginDate);
				// The field is overwritten for every event, so after the loop it holds the year of
				// the last event. An empty array leaves its earlier value, which is 0 before any
				// call.
				year = cal1.get(Calendar.YEAR);

				Log.e("DATE", "DATE : " + beginDate.toString() + " day : "
						+ day + " month : " + month + " year : "
						+ cal1.get(Calendar.YEAR));
				monthToCheck = data.getInt("month");
				yearToCheck = data.getInt("year");
				if (month == monthToCheck && year == yearToCheck) {
					TextView txt_temp;
					int i, duration = detailJObject.getInt("Duration");

					// on colore chaque jour de l'evenement, jusqu'a la fin du mois
					for (i = 0; i < duration && day + i <= cal1.getActualMaximum(Calendar.DATE); i++) {
						int dayToMark = day + i;
						txt_temp = (TextView) view.findViewById(startDay + dayToMark);
						// A type outside 1 to 7 sets no color, so the cell takes cellColor as left by
						// the previous event, or white after initAgenda.
						switch (detailJObject.getInt("ID_AgendaEventType")) {
						case 1:
							cellColor = getActivity().getResources().getColor(
									R.color.eventType_1);
							break;
						case 2:
							cellColor = getActivity().getResources().getColor(
									R.color.eventType_2);
							break;
						case 3:
							cellColor = getActivity().getResources().getColor(
									R.color.eventType_3);
							break;
						case 4:
							cellColor = getActivity().getResources().getColor(
									R.color.eventType_4);
							break;
						case 5:
							cellColor = getActivity().getResources().getColor(
									R.color.eventType_5);
							break;
						case 6:
							cellColor = getActivity().getResources().getColor(
									R.color.eventType_6);
							break;
						case 7:
							cellColor = getActivity().getResources().getColor(
									R.color.eventType_7);
							break;
						}
						txt_temp.setBackgroundColor(cellColor);
						txt_temp.setTextColor(getActivity().getResources()
								.getColor(R.color.white));
					}

					// on construit la linearlayout horizontal
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 60);

					llp.weight = 1;

					LinearLayout lin = new LinearLayout(getActivity());
					lin.setOrientation(LinearLayout.HORIZONTAL);
					lin.setLayoutParams(llp);

					// *****************CARRE DE COULEUR*************************
					// on commence par le carre de la couleur de l'evenement
					LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView tv2 = new TextView(getActivity());
					tv2.setWidth(60);// FIXME Du dynamique ? 60
					tv2.setHeight(60);// FIXME Du dynamique ? 60
					// cellColor is the color from the last day colored above. With Duration 0 the loop
					// does not run and the square keeps the previous color.
					tv2.setBackgroundColor(cellColor);

					lin.addView(tv2);

					// **************TEXTE TITRE / DUREE****************
					LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 60);
					llp3.setMargins(2, 0, 0, 0);// Margins
					StringBuilder sb = new StringBuilder();

					// si la duree est a une journee
					if (duration == 1) {
						// on ajoute la date de debut seulement &
						// on ajoute le titre
						sb.append(detailJObject.getString("Title") + "\n");
						sb.append("Le: " + simpleDate.format(beginDate));
					}
					// Si la durée est superieur à une journee
					else {
						// on ajoute la date de debut
						// & la date de fin
						// & on ajoute le titre
						sb.append(detailJObject.getString("Title") + "\n");
						sb.append("du : " + simpleDate.format(beginDate));
						sb.append(" au : " + simpleDate.format(endDate));
					}

					TextView tv3 = new TextView(getActivity());
					tv3.setLayoutParams(llp3);
					tv3.setText(sb.toString());
					tv3.setGravity(Gravity.CENTER_VERTICAL); // Gravity
					tv3.setTextAppearance(getActivity(), R.style.txt_15B_black);// Style
					lin.addView(tv3);
					lin_legende.addView(lin);
				}
			}

			// The agenda is shown only after events are applied. The cached path reaches this
			// check as well, and takes the else branch when there is no network.
			if (Tools.isNetworkConnected(context)) {
				lin_include.setVisibility(View.VISIBLE);
				Loading.setVisibility(View.GONE);

				// on recupere la date actuelle
				Calendar baseCal = Calendar.getInstance();
				int baseYear = baseCal.get(Calendar.YEAR);

				// On sauvegarde si on est dans l'année en cours
				if (year == baseYear) {
					// on initialise la base de données
					RequestMgr requestMgr = new RequestMgr(this.getActivity());
					requestMgr.Open();
					// on supprime
					try {
						// A failed clear is only logged, and the insert still runs.
						requestMgr.clear("GetAgendaEventByYear",
								AkeoLib.adviser.AdviserID);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// on instancie une nouvelle requete
					Request request = new Request();
					// on affecte les valeurs
					request.AdviserID = AkeoLib.adviser.AdviserID;
					request.RequestID = "GetAgendaEventByYear";
					request.Request = "";
					// The whole unfiltered array is stored, so GetAgendaListToBdd can later replay
					// any month it contains.
					request.Result = detailJArray.toString();
					Date cDate = new Date();
					// Creation and modification timestamps come from the same instant, so they are
					// equal.
					request.CreationDate = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm:ss").format(cDate);
					request.ModificationDate = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm:ss").format(cDate);
					// on enregistre la requete
					requestMgr.insertRequest(request);

					// CLOSE BdD
					requestMgr.Close();
				}
			} else {
				// Offline, a mismatch between the last event's year and the requested year keeps
				// the agenda hidden and shows a toast instead.
				if (year != yearToCheck) {
					Toast.makeText(getActivity(),
							"Seul l'année en cours est disponible sans connexion.",
							Toast.LENGTH_SHORT).show();
				} else {
					// on affiche le layout
					lin_include.setVisibility(View.VISIBLE);
					Loading.setVisibility(View.GONE);
				}
			}
		} catch (final Exception e) {
			// Catches JSON, parse and null-cell errors alike: the spinner is hidden and a generic
			// network error is shown, and the agenda stays in whatever visibility it had.
			e.printStackTrace();
			// On affiche la fin du progress loading
			Loading.setVisibility(View.GONE);
			Toast.makeText(this.context, getString(R.string.networkError), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
