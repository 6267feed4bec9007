/*
 * Robolectric tests of the tablet planning screens: the month's meetings list and the agenda grid
 * that colours event days by type with a legend. Each test opens a screen from the home menu with
 * open(), then drives the Mycalendar picker with month(), which steps the year and taps a month,
 * waiting for the load after each step. meetings() and agenda() flatten the screen into string
 * lists, so a whole month compares in one assert. agenda() recognises an event type by matching a
 * cell's background colour against the eventType colour resources. Other tests restart the
 * AkeoServer on a changed seed, hold AsyncTasks, or cut the network to check the replies kept from
 * earlier fetches.
 */
package planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import akeoserver.AkeoServer;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import navigation.AdressMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;
import tools.Mycalendar;

/** Planning on the tablet: meetings by month (Mycalendar picker) and the agenda. */
public class PlanningTest extends AppTest {

	/**
	 * Rows in display order, each as the date text, a space, then the theme.
	 */
	private static final List<String> MARCH_MEETINGS = Arrays.asList(
			"12/03/2025 Nouvelle gamme de forfaits", "26/03/2025 Formation vente tablettes");
	/**
	 * Coloured day cells come first in grid order, then legend lines. For example, "17=2" to
	 * "19=2" is one type-2 event over three days, and its legend line shows the range.
	 */
	private static final List<String> MARCH_AGENDA = Arrays.asList(
			"5=1", "17=2", "18=2", "19=2",
			"1|Rendez-vous Jean Dupont\nLe: 05/03/2025", "2|Salon professionnel\ndu : 17/03/2025 au : 19/03/2025");

	@Test
	public void meetingsOfTheMonthAnotherMonthAndTheMeetingDialog() throws Exception {
		Accueil home = tabletHome();
		Fragment screen = open(home, R.id.id_txt_calendar);
		click(screen.getView().findViewById(R.id.id_img_search));
		month(screen, 2025, R.id.id_txt_mars);
		assertEquals(MARCH_MEETINGS, meetings(screen));
		click(list(screen).getChildAt(0).findViewById(R.id.id_lin_background));
		// The dialog's go-to button starts the route intent for the venue's address.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_goTo));
		Intent route = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?daddr=1+place+Andre+Malraux++75001+Paris", route.getDataString());

		month(screen, 2025, R.id.id_txt_mai);
		// A month without meetings leaves the list empty rather than keeping the previous month's
		// rows.
		assertEquals(Arrays.asList(), meetings(screen));
		month(screen, 2025, R.id.id_txt_avril);
		assertEquals(Arrays.asList("09/04/2025 Bilan du trimestre"), meetings(screen));
		click(list(screen).getChildAt(0).findViewById(R.id.id_lin_background));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_onCard));
		Fragment card = home.getSupportFragmentManager().findFragmentByTag("card");
		// The on-card button opens an AdressMap fragment tagged "card".
		assertTrue(card instanceof AdressMap);
		// the map is the maps issue's: only its geocoding is waited for
		GoogleMap map = ((SupportMapFragment) card.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		waitUntil(() -> map.getCameraTarget() != null);
	}

	@Test
	public void agendaColoursTheMonthsEventDaysByTypeWithTheirLegend() throws Exception {
		Fragment screen = open(tabletHome(), R.id.id_txt_agenda);
		click(screen.getView().findViewById(R.id.id_img_search));
		month(screen, 2025, R.id.id_txt_mars);
		assertEquals(MARCH_AGENDA, agenda(screen));
		month(screen, 2025, R.id.id_txt_avril);
		assertEquals(Arrays.asList("14=3", "15=3", "16=3", "17=3", "18=3",
				"3|Conges\ndu : 14/04/2025 au : 18/04/2025"), agenda(screen));
	}

	/** A trip from 28 March to 16 April: March colours its last four days, and no empty cell. */
	@Test
	public void anEventRunningPastTheMonthEndColoursOnlyItsDaysInTheMonth() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), "UTF-8"));
		// Adds a type-6 event to conseiller1's agenda that begins near the month's end and ends in
		// the next month.
		seed.getJSONObject("agenda").getJSONArray("conseiller1").put(new JSONObject().put("BeginDate", "28/03/2025 09:00:00")
				.put("EndDate", "16/04/2025 11:00:00").put("Duration", 20).put("ID_AgendaEventType", 6).put("Title", "Tournee"));
		File copy = File.createTempFile("seed", ".json");
		copy.deleteOnExit();
		Files.write(copy.toPath(), seed.toString().getBytes("UTF-8"));
		server.stop();
		server = AkeoServer.start(8765, copy);
		Fragment screen = open(tabletHome(), R.id.id_txt_agenda);
		click(screen.getView().findViewById(R.id.id_img_search));
		month(screen, 2025, R.id.id_txt_mars);
		List<String> expected = new ArrayList<String>(MARCH_AGENDA);
		// Inserted at index 4, right after "19=2", because the day cells are listed before the
		// legend lines.
		expected.addAll(4, Arrays.asList("28=6", "29=6", "30=6", "31=6"));
		// The new legend line follows the existing two, shown with the event's full range.
		expected.add("6|Tournee\ndu : 28/03/2025 au : 16/04/2025");
		assertEquals(expected, agenda(screen));
	}

	/** The device's date is 31 January: tapping February picks February, not March. */
	@Test
	public void onThe31stTappingAShorterMonthPicksThatMonth() throws Exception {
		Accueil home = tabletHome();
		View v = open(home, R.id.id_txt_agenda).getView();
		JSONObject[] picked = new JSONObject[1];
		// The picker is built directly, and its callback stores the JSON it reports.
		Mycalendar picker = new Mycalendar(result -> picked[0] = result);
		picker.init(home, v);
		Calendar today = Calendar.getInstance();
		// A lenient Calendar set to the 31st and moved to a shorter month rolls into the month
		// after. That is the case this test guards against.
		today.set(2025, Calendar.JANUARY, 31);
		picker.RefreshCalendar(today);
		click(v.findViewById(R.id.id_txt_fevrier));
		// The picked month is reported 1-based, as a string.
		assertEquals("2", picked[0].getString("month"));
	}

	@Test
	public void leavingTheMeetingsBeforeTheirReplyIsQuiet() throws Exception {
		Accueil home = tabletHome();
		// Created early, but installed only after the year stepping, so only the request for the
		// tapped month is held.
		PausedExecutorService tasks = new PausedExecutorService();
		Fragment screen = open(home, R.id.id_txt_calendar);
		click(screen.getView().findViewById(R.id.id_img_search));
		month(screen, 2025, R.id.id_txt_avril);
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		click(screen.getView().findViewById(R.id.id_txt_mars));
		// The meetings screen is left while its request is held.
		click(home.findViewById(R.id.id_txt_title_planning));
		click(home.findViewById(R.id.id_txt_agenda));
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The late meetings reply must not replace the agenda now on screen.
		assertTrue(content(home) instanceof GetAgenda);
	}

	@Test
	public void offlineShowsTheLastKeptReply() throws Exception {
		Accueil home = tabletHome();
		Fragment screen = open(home, R.id.id_txt_calendar);
		click(screen.getView().findViewById(R.id.id_img_search));
		month(screen, 2025, R.id.id_txt_mars);
		screen = open(home, R.id.id_txt_agenda);
		click(screen.getView().findViewById(R.id.id_img_search));
		month(screen, 2025, R.id.id_txt_mars);

		// Both screens have fetched the month online once, so their replies are kept for offline
		// use.
		offline(home);
		screen = open(home, R.id.id_txt_calendar);
		assertEquals(MARCH_MEETINGS, meetings(screen));
		// Offline, the meetings screen hides its search icon, so no other month can be picked.
		assertEquals(View.GONE, screen.getView().findViewById(R.id.id_img_search).getVisibility());

		screen = open(home, R.id.id_txt_agenda);
		click(screen.getView().findViewById(R.id.id_img_search));
		month(screen, 2025, R.id.id_txt_mars);
		assertEquals(MARCH_AGENDA, agenda(screen));
		// Resets toasts, so the latest toast can only come from picking the other year.
		ShadowToast.reset();
		month(screen, 2024, R.id.id_txt_mars);
		assertEquals("Seul l'année en cours est disponible sans connexion.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineWithNothingKeptTellsAndGoesBackToWelcome() throws Exception {
		Accueil home = tabletHome();
		offline(home);
		// Each item is tried in turn; its dialog must be dismissed before the next menu click.
		for (int item : new int[] { R.id.id_txt_calendar, R.id.id_txt_agenda }) {
			click(home.findViewById(R.id.id_txt_title_planning));
			click(home.findViewById(item));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Récupération des données", ((TextView) dialog.findViewById(R.id.id_txt_header)).getText().toString());
			// The dialog shows over Welcome; no planning screen replaces it.
			assertTrue(content(home) instanceof Welcome);
			click(dialog.findViewById(R.id.id_btn_ok));
		}
	}

	private static Fragment open(Accueil home, int item) {
		click(home.findViewById(R.id.id_txt_title_planning));
		click(home.findViewById(item));
		Fragment screen = content(home);
		// Waits for the screen's first load, so callers can read or drive it at once.
		waitLoaded(screen);
		return screen;
	}

	/** Steps the picker's year to the given one, then taps the month, each step loading its month. */
	private static void month(Fragment screen, int year, int monthLabel) {
		View v = screen.getView();
		while (Integer.parseInt(text(v, R.id.id_txt_y)) != year) {
			// The picker's year buttons step one year at a time toward the target, and each step
			// reloads the screen.
			click(v.findViewById(Integer.parseInt(text(v, R.id.id_txt_y)) > year ? R.id.y_moins_1 : R.id.y_plus_1));
			waitLoaded(screen);
		}
		click(v.findViewById(monthLabel));
		waitLoaded(screen);
	}

	private static LinearLayout list(Fragment screen) {
		return (LinearLayout) screen.getView().findViewById(R.id.id_lin_include);
	}

	/** Each meeting as "date theme". */
	public static List<String> meetings(Fragment screen) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(screen).getChildCount(); i++)
			rows.add(text(list(screen).getChildAt(i), R.id.id_txt_date) + " " + text(list(screen).getChildAt(i), R.id.id_txt_theme));
		return rows;
	}

	/** The coloured days as "day=event type", then the legend lines as "event type|text". */
	public static List<String> agenda(Fragment screen) {
		View v = screen.getView();
		// Indexed by type number, with index 0 unused, so types[t] holds the colour of type t.
		int[] ids = { 0, R.color.eventType_1, R.color.eventType_2, R.color.eventType_3, R.color.eventType_4,
				R.color.eventType_5, R.color.eventType_6, R.color.eventType_7 };
		int[] types = new int[8];
		for (int t = 1; t <= 7; t++)
			types[t] = v.getResources().getColor(ids[t]);
		List<String> out = new ArrayList<String>();
		// The grid cells are found by the plain view ids 1 to 42.
		for (int cell = 1; cell <= 42; cell++) {
			int type = type(types, v.findViewById(cell));
			// Cells without a type colour, including empty ones, give 0 and are left out.
			if (type > 0)
				out.add(text(v, cell) + "=" + type);
		}
		LinearLayout legend = (LinearLayout) v.findViewById(R.id.id_lin_legende);
		for (int i = 0; i < legend.getChildCount(); i++) {
			LinearLayout line = (LinearLayout) legend.getChildAt(i);
			// Each legend line has its colour swatch as child 0 and its text as child 1.
			out.add(type(types, line.getChildAt(0)) + "|" + ((TextView) line.getChildAt(1)).getText());
		}
		return out;
	}

	private static int type(int[] types, View v) {
		for (int t = 1; t <= 7; t++)
			if (v.getBackground() instanceof ColorDrawable && types[t] == ((ColorDrawable) v.getBackground()).getColor())
				return t;
		return 0;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
