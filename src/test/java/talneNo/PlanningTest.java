package talneNo;

import static org.junit.Assert.assertEquals;
import static planning.PlanningTest.agenda;
import static planning.PlanningTest.meetings;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome_smart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Arrays;
import java.util.List;

import navigation.AdressMap;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

/** Planning on the phone: meetings by month (date dialog of the action bar) and the agenda. */
public class PlanningTest extends AppTest {

	private static final List<String> MARCH_MEETINGS = Arrays.asList(
			"12/03/2025 Nouvelle gamme de forfaits", "26/03/2025 Formation vente tablettes");
	private static final List<String> MARCH_AGENDA = Arrays.asList(
			"5=1", "17=2", "18=2", "19=2",
			"1|Rendez-vous Jean Dupont Le: 05/03/2025", "2|Salon professionnel du : 17/03/2025 au : 19/03/2025");

	@Test
	public void meetingsOfTheMonthAnotherMonthAndTheMeetingDialog() throws Exception {
		Accueil_smart home = phoneHome();
		Fragment screen = open(home, R.id.id_txt_calendar);
		month(home, screen, 2025, 2);
		assertEquals(MARCH_MEETINGS, meetings(screen));
		click(list(screen).getChildAt(0).findViewById(R.id.id_lin_background));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("12/03/2025", text(dialog.findViewById(R.id.id_txt_result_date)));
		assertEquals("Hotel du Louvre\n1 place Andre Malraux\n\n75001 Paris", text(dialog.findViewById(R.id.id_txt_result_adresse)));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_lin_destination).getVisibility());
		click(dialog.findViewById(R.id.id_lin_goTo));
		Intent route = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?daddr=1+place+Andre+Malraux++75001+Paris", route.getDataString());

		month(home, screen, 2026, 0);
		assertEquals(Arrays.asList("20/01/2026 Lancement 2026"), meetings(screen));
		click(list(screen).getChildAt(0).findViewById(R.id.id_lin_background));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_lin_onCard));
		Fragment card = content(home);
		assertTrue(card instanceof AdressMap);
		// the map is the maps issue's: only its geocoding is waited for
		GoogleMap map = ((SupportMapFragment) card.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		waitUntil(() -> map.getCameraTarget() != null);
	}

	@Test
	public void agendaColoursTheMonthsEventDaysByTypeWithTheirLegend() throws Exception {
		Accueil_smart home = phoneHome();
		Fragment screen = open(home, R.id.id_txt_agenda);
		month(home, screen, 2025, 2);
		assertEquals(MARCH_AGENDA, agenda(screen));
		month(home, screen, 2025, 3);
		assertEquals(Arrays.asList("14=3", "15=3", "16=3", "17=3", "18=3",
				"3|Conges du : 14/04/2025 au : 18/04/2025"), agenda(screen));
	}

	@Test
	public void leavingTheMeetingsBeforeTheirReplyIsQuiet() throws Exception {
		Accueil_smart home = phoneHome();
		open(home, R.id.id_txt_calendar);
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		shadowOf(home).clickMenuItem(R.id.menu_calendar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 2, 1);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		View panel = home.getSupportFragmentManager().findFragmentById(R.id.id_panel).getView();
		click(panel.findViewById(R.id.id_menu_planning));
		click(panel.findViewById(R.id.id_txt_agenda));
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(home) instanceof GetAgenda);
	}

	@Test
	public void offlineShowsTheLastKeptReply() throws Exception {
		Accueil_smart home = phoneHome();
		month(home, open(home, R.id.id_txt_calendar), 2025, 2);
		month(home, open(home, R.id.id_txt_agenda), 2025, 2);

		offline(home);
		Fragment screen = open(home, R.id.id_txt_calendar);
		assertEquals(MARCH_MEETINGS, meetings(screen));
		shadowOf(home).clickMenuItem(R.id.menu_calendar);
		assertEquals("Seul le mois en cours est disponible sans connexion.", ShadowToast.getTextOfLatestToast());

		screen = open(home, R.id.id_txt_agenda);
		month(home, screen, 2025, 2);
		assertEquals(MARCH_AGENDA, agenda(screen));
		ShadowToast.reset();
		month(home, screen, 2024, 2);
		assertEquals("Seul l'année en cours est disponible sans connexion.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineWithNothingKeptTellsAndGoesBackToWelcome() throws Exception {
		Accueil_smart home = phoneHome();
		offline(home);
		for (int item : new int[] { R.id.id_txt_calendar, R.id.id_txt_agenda }) {
			open(home, item);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Récupération des données.", text(dialog.findViewById(R.id.id_txt_header)));
			click(dialog.findViewById(R.id.id_btn_ok));
			assertTrue(content(home) instanceof Welcome_smart);
		}
	}

	private static Fragment open(Accueil_smart home, int item) {
		View panel = home.getSupportFragmentManager().findFragmentById(R.id.id_panel).getView();
		click(panel.findViewById(R.id.id_menu_planning));
		click(panel.findViewById(item));
		Fragment screen = content(home);
		waitLoaded(screen);
		return screen;
	}

	/** Picks a month (0 = January) in the date dialog of the action bar's calendar item. */
	private static void month(Accueil_smart home, Fragment screen, int year, int month) {
		shadowOf(home).clickMenuItem(R.id.menu_calendar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, 1);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		waitLoaded(screen);
	}

	private static LinearLayout list(Fragment screen) {
		return (LinearLayout) screen.getView().findViewById(R.id.id_lin_include);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
