/*
 * Robolectric tests that walk the tablet (Accueil) and phone (Accueil_smart) home screens through
 * their menus to the map screens. They then check the GoogleMap markers, circle and camera, and
 * the route intent that an info window starts. Helpers reach each screen by the same taps a user
 * makes and fix the device location through the LocationManager shadow. One helper restarts the
 * local AkeoServer on a changed copy of SEED. The race tests hold AsyncTasks in a
 * PausedExecutorService, move away from the map, then stop the server and run the held tasks, so
 * their failed replies arrive after the screen is gone. The inherited server field is replaced in
 * place, so later steps in a test reach the new instance.
 */
package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import akeoserver.AkeoServer;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import dal.Customer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

/** Issue 9: customers around me, one customer's address and a meeting's venue on the map, both flavours. */
public class MapsTest extends AppTest {

	/**
	 * Toast text both flavours show when a customer or venue cannot be placed. It is compared
	 * exactly, so any change to the wording breaks these tests.
	 */
	private static final String UNKNOWN = "Impossible trouver l'adresse.";
	/**
	 * Theme text used to find the meeting row whose venue opens on the map.
	 */
	private static final String LOUVRE_THEME = "Nouvelle gamme de forfaits";

	@Test
	public void tabletShowsCustomersAroundMe() throws Exception {
		// The location is switched on before the map opens, so the map reads the fixed last-known
		// fix instead of raising the GPS prompt.
		location(true);
		Accueil home = tabletHome();
		click(home.findViewById(R.id.id_txt_title_customer));
		click(home.findViewById(R.id.id_txt_map));
		GoogleMap map = map(content(home));
		// Six markers are expected: the office, four customers with coordinates and the user's own
		// position. The test polls because the customers arrive from the server in a background
		// task.
		waitUntil(() -> map.getMarkers().size() == 6);
		assertAroundMe(map, "Head Office");

		// A customer's info window starts a view intent whose URL is the address with every space
		// turned into '+', so a doubled space in the address becomes "++".
		map.tapMarker(marker(map, "Jean Dupont"));
		map.tapInfoWindow();
		assertEquals("http://maps.google.com/maps?daddr=12+rue+de+Rivoli++75001+Paris",
				shadowOf(home).getNextStartedActivity().getDataString());
		// The own-position marker's info window starts nothing, so the next started activity is
		// null.
		map.tapMarker(marker(map, "Ma position"));
		map.tapInfoWindow();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void phoneShowsCustomersAroundMe() throws Exception {
		location(true);
		Accueil_smart home = phoneHome();
		// The phone's menus live in the panel fragment, not in the activity layout.
		View panel = panel(home);
		click(panel.findViewById(R.id.id_menu_customer));
		click(panel.findViewById(R.id.id_txt_map));
		GoogleMap map = map(content(home));
		waitUntil(() -> map.getMarkers().size() == 6);
		// The phone flavour gives the office marker a different title. The coordinates checked are
		// the same.
		assertAroundMe(map, "Example Office");
		map.tapMarker(marker(map, "Ma position"));
		map.tapInfoWindow();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void withLocationOffBothFlavoursLeadToTheLocationSettings() throws Exception {
		// With location off, both flavours must show the GPS prompt and a map without the
		// own-position marker or circle.
		location(false);
		Accueil tablet = tabletHome();
		click(tablet.findViewById(R.id.id_txt_title_customer));
		click(tablet.findViewById(R.id.id_txt_map));
		assertOfficeAndSettings(tablet, map(content(tablet)));

		// A second activity is built in the same test, so the latest dialog and the next started
		// activity now belong to the phone.
		Accueil_smart phone = phoneHome();
		click(panel(phone).findViewById(R.id.id_menu_customer));
		click(panel(phone).findViewById(R.id.id_txt_map));
		assertOfficeAndSettings(phone, map(content(phone)));
	}

	@Test
	public void tabletShowsOneCustomerOnTheMap() throws Exception {
		Accueil home = tabletHome();
		tabletCustomerOnCard(home, "Jean Dupont");
		// These coordinates match the ones assertCustomers checks on the around-me map.
		assertGeocoded(home, content(home), "Jean Dupont", "12 rue de Rivoli 75001 Paris", 48.8556, 2.3601);
	}

	@Test
	public void phoneShowsOneCustomerOnTheMap() throws Exception {
		Accueil_smart home = phoneHome();
		phoneCustomerOnCard(home, "Jean Dupont");
		assertGeocoded(home, content(home), "Jean Dupont", "12 rue de Rivoli 75001 Paris", 48.8556, 2.3601);
	}

	@Test
	public void tabletShowsAMeetingVenueOnTheMap() throws Exception {
		Accueil home = tabletHome();
		tabletVenueOnCard(home);
		// Only the tablet checks the card's header title; the phone test checks only the marker's
		// info window.
		assertEquals("Hotel du Louvre", ((TextView) content(home).getView().findViewById(R.id.id_txt_titre)).getText().toString());
		assertGeocoded(home, content(home), "Hotel du Louvre", "1 place Andre Malraux  75001 Paris", 48.8628, 2.3353);
	}

	@Test
	public void phoneShowsAMeetingVenueOnTheMap() throws Exception {
		Accueil_smart home = phoneHome();
		phoneVenueOnCard(home);
		assertGeocoded(home, content(home), "Hotel du Louvre", "1 place Andre Malraux  75001 Paris", 48.8628, 2.3353);
	}

	/** Seed customer 1004 has no coordinates; the venue is made one without. */
	@Test
	public void tabletUnknownAddressesGiveTheirMessageAndGoBackToTheList() throws Exception {
		// Runs before the home screen is built, so every request reaches the restarted server.
		serveVenueWithoutCoordinates();
		Accueil home = tabletHome();
		// The named customer has no coordinates, so the toast appears and the tablet returns to
		// the customer list instead of showing a map.
		assertEquals(UNKNOWN, toastAfter(() -> tabletCustomerOnCard(home, "Les Amis du Port")));
		assertTrue(content(home) instanceof customer.GetCustomerList);
		// Waits for the list to finish loading before the planning steps begin.
		waitLoaded(content(home));
		assertEquals(UNKNOWN, toastAfter(() -> tabletVenueOnCard(home)));
		assertTrue(content(home) instanceof planning.GetReunion);
	}

	@Test
	public void phoneUnknownAddressesGiveTheirMessage() throws Exception {
		serveVenueWithoutCoordinates();
		Accueil_smart home = phoneHome();
		assertEquals(UNKNOWN, toastAfter(() -> phoneCustomerOnCard(home, "Les Amis du Port")));
		// On the phone only the message is checked, not which screen follows.
		assertEquals(UNKNOWN, toastAfter(() -> phoneVenueOnCard(home)));
	}

	@Test
	public void tabletLeavingTheCustomersMapBeforeTheirReplyFails() throws Exception {
		location(true);
		Accueil home = tabletHome();
		click(home.findViewById(R.id.id_txt_title_customer));
		// Tasks are held only from here on, so the customer menu has already loaded and the map's
		// request is the first one held.
		PausedExecutorService tasks = holdTasks();
		click(home.findViewById(R.id.id_txt_map));
		// The map is left while its request is still held.
		click(home.findViewById(R.id.id_txt_title_planning));
		click(home.findViewById(R.id.id_txt_agenda));
		// The agenda's own request was also held after holdTasks, so it too runs without a server.
		// The test expects Welcome as the resulting screen and no crash from the map's late reply.
		replyWithoutServer(tasks);
		assertTrue(content(home) instanceof com.dorretor.akeolib.Welcome);
	}

	@Test
	public void tabletLeavingACustomerMapBeforeGeocodingFails() throws Exception {
		Accueil home = tabletHome();
		tabletCustomerOnCard(home, "Jean Dupont");
		// Reopens the map from the tablet's list row, then leaves it before geocoding replies.
		leaveTheMapBeforeItsReply(home, () -> tapCustomer((ListView) home.findViewById(R.id.id_list_customer), "Bati Plus"));
		assertTrue(content(home) instanceof customer.GetCustomerList);
	}

	@Test
	public void tabletLeavingAVenueMapBeforeGeocodingFails() throws Exception {
		Accueil home = tabletHome();
		tabletVenueOnCard(home);
		leaveTheMapBeforeItsReply(home,
				() -> click(meeting(content(home).getView(), LOUVRE_THEME).findViewById(R.id.id_lin_background)));
		assertTrue(content(home) instanceof planning.GetReunion);
	}

	/** Back from the map; the row opens it again and the user goes back before geocoding answers. */
	private void leaveTheMapBeforeItsReply(Accueil home, Runnable row) {
		// Back from the first map to the list, which is already loaded before tasks are held.
		home.onBackPressed();
		PausedExecutorService tasks = holdTasks();
		row.run();
		// Opening the card queues the geocoding request in the held executor.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_onCard));
		// Leaves the map before its reply is delivered.
		home.onBackPressed();
		replyWithoutServer(tasks);
	}

	/** Network off when the phone's map opens, back on when the app comes back to the front. */
	@Test
	public void phoneMapOpenedOfflineResumesOnceTheNetworkIsBack() throws Exception {
		// Signs in and builds the activity through a controller, rather than calling phoneHome,
		// because the test must pause and resume it.
		signIn("conseiller1", "secret1");
		ActivityController<Accueil_smart> controller = Robolectric.buildActivity(Accueil_smart.class).setup();
		Accueil_smart home = controller.get();
		// The live NetworkInfo is captured before going offline, so the same object can be
		// restored later.
		NetworkInfo network = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		offline(home);
		click(panel(home).findViewById(R.id.id_menu_customer));
		click(panel(home).findViewById(R.id.id_txt_map));
		controller.pause();
		// The shadow is set on both the activity's and the application's ConnectivityManager, so
		// the network reads as back whichever context is asked.
		for (Context c : new Context[] { home, home.getApplicationContext() })
			shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		// Resuming while online must bring the map screen up.
		controller.resume();
		assertTrue(content(home) instanceof jalbeRix.CustomerPosition);
	}

	/** From now on the app's background tasks wait until the test runs them. */
	private static PausedExecutorService holdTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		// Every AsyncTask executed after this call waits in tasks until runAll.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	/** The held tasks run with the server gone, so their requests fail, and deliver. */
	private void replyWithoutServer(PausedExecutorService tasks) {
		// The server is stopped before the tasks run, so each held request fails.
		server.stop();
		server = null;
		tasks.runAll();
		// runAll only runs the background work; idling the main looper delivers the results to the
		// UI thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the user's steps and waits for the toast they bring. */
	private static String toastAfter(Runnable steps) {
		// Earlier toasts stay counted in ShadowToast. Waiting for the count to rise past this
		// value keeps a toast from an earlier step from satisfying the wait.
		int before = ShadowToast.shownToastCount();
		steps.run();
		waitUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- the device's location ----

	private static void location(boolean on) {
		// The permission is granted even when location is off, so the off case exercises the
		// disabled providers and not a missing permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(on);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		// A fixed GPS fix at 48.85, 2.35, stamped with the current time. assertAroundMe expects
		// this point as the own-position marker, the circle centre and the camera target.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	// ---- map checks ----

	private static void assertAroundMe(GoogleMap map, String office) {
		// The office marker sits at fixed coordinates, whichever title the flavour gives it.
		assertAt(marker(map, office).getPosition(), 49.166090, 1.412019);
		assertAt(marker(map, "Ma position").getPosition(), 48.85, 2.35);
		assertEquals(1, map.getCircles().size());
		assertAt(map.getCircles().get(0).getCenter(), 48.85, 2.35);
		// A single circle of radius 1000 (metres for a Maps Circle) drawn around the user's
		// position.
		assertEquals(1000, map.getCircles().get(0).getRadius(), 0);
		assertAt(map.getCameraTarget(), 48.85, 2.35);
		assertEquals(15f, map.getCameraZoom(), 0);
		// The office and own position are excluded, so only customer markers remain to check.
		assertCustomers(map, office, "Ma position");
	}

	private static void assertOfficeAndSettings(android.app.Activity home, GoogleMap map) {
		// The latest alert dialog must be the GPS prompt; any later dialog would make this fail.
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Le GPS est nécessaire", shadowOf(gps).getTitle());
		click(gps.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		// Five markers: the office and four customers, with no own position.
		waitUntil(() -> map.getMarkers().size() == 5);
		assertTrue(map.getCircles().isEmpty());
		assertAt(map.getCameraTarget(), 49.166090, 1.412019);
		// The first marker's title is taken as the office, so one check covers both flavours'
		// office names. If that first marker were a customer, assertCustomers would find only
		// three customers and fail.
		assertCustomers(map, map.getMarkers().get(0).getTitle());
	}

	/** One marker per customer with coordinates (1004 has none); "48,8556" has a decimal comma. */
	private static void assertCustomers(GoogleMap map, String... others) {
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			titles.add(m.getTitle());
		}
		// removeAll drops every marker carrying one of the excluded titles.
		titles.removeAll(Arrays.asList(others));
		assertEquals(new HashSet<String>(Arrays.asList("Jean Dupont", "Bati Plus", "Maria Garcia", "Durand Industrie")),
				new HashSet<String>(titles));
		// The set comparison alone would pass if a customer were marked twice; the count of 4
		// rules that out.
		assertEquals(4, titles.size());
		// With a 1e-6 tolerance, the comma value must be read as 48.8556, not cut at the comma.
		assertAt(marker(map, "Jean Dupont").getPosition(), 48.8556, 2.3601);
	}

	/** The marker moves to the geocoded place; its info window shows it and opens the route. */
	private static void assertGeocoded(android.app.Activity home, Fragment screen, String title, String address,
			double lat, double lng) {
		GoogleMap map = map(screen);
		// Geocoding replies asynchronously; the camera target stays null until the map has moved.
		waitUntil(() -> map.getCameraTarget() != null);
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertAt(marker.getPosition(), lat, lng);
		assertAt(map.getCameraTarget(), lat, lng);
		assertEquals(15f, map.getCameraZoom(), 0);
		// Tapping the marker returns the info window view, whose title and address fields are read
		// next.
		View window = map.tapMarker(marker);
		assertEquals(title, ((TextView) window.findViewById(R.id.id_txt_title)).getText().toString());
		assertEquals(address, ((TextView) window.findViewById(R.id.id_txt_address)).getText().toString());
		map.tapInfoWindow();
		Intent route = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The expected URL is built from the address, one '+' per space, so a doubled space gives
		// "++".
		assertEquals("http://maps.google.com/maps?daddr=" + address.replace(" ", "+"), route.getDataString());
	}

	private static void assertAt(LatLng at, double lat, double lng) {
		// A 1e-6 degree tolerance absorbs double rounding, but not a mistake in any shown decimal.
		assertEquals(lat, at.latitude, 1e-6);
		assertEquals(lng, at.longitude, 1e-6);
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		// Fails with the missing title instead of a null pointer later.
		throw new AssertionError("no marker " + title);
	}

	private static GoogleMap map(Fragment screen) {
		// The map fragment is nested in the screen's child fragment manager under R.id.map.
		return ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	// ---- reaching the screens as the user does ----

	private static void tabletCustomerOnCard(Accueil home, String name) {
		// Registers the empty phone book before the list opens, because customer rows look up
		// numbers in it.
		Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
		click(home.findViewById(R.id.id_txt_title_customer));
		click(home.findViewById(R.id.id_txt_get_client));
		tapCustomer((ListView) home.findViewById(R.id.id_list_customer), name);
		// The tablet dialog's on-card button is a TextView id; the phone's is a layout id.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_onCard));
	}

	private static void phoneCustomerOnCard(Accueil_smart home, String name) {
		Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
		click(panel(home).findViewById(R.id.id_menu_customer));
		click(panel(home).findViewById(R.id.id_txt_get_customer));
		tapCustomer((ListView) content(home).getView().findViewById(R.id.id_list), name);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_lin_onCard));
	}

	/** The device's phone book, empty: the customer rows look their numbers up in it. */
	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns zero rows with the requested columns, so lookups find nothing.
			return new MatrixCursor(projection);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void tapCustomer(ListView list, String name) {
		// Waits for all five seeded customers, including the one without coordinates.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Customer) list.getAdapter().getItem(i)).CustomerName.equals(name)) {
				// Clicks by position with no row view; the id passed is the position too.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no customer " + name);
	}

	/** The meetings of March 2025, through the year strip and month of the tablet calendar. */
	private static void tabletVenueOnCard(Accueil home) {
		click(home.findViewById(R.id.id_txt_title_planning));
		click(home.findViewById(R.id.id_txt_calendar));
		View list = content(home).getView();
		click(list.findViewById(R.id.id_img_search));
		TextView year = (TextView) list.findViewById(R.id.id_txt_y);
		// Steps one year at a time toward the target: if the strip shows a later year it goes
		// back, otherwise forward.
		while (!year.getText().toString().equals("2025")) {
			boolean later = Integer.parseInt(year.getText().toString()) > 2025;
			click(list.findViewById(later ? R.id.id_txt_y_moins_1 : R.id.id_txt_y_plus_1));
		}
		click(list.findViewById(R.id.id_txt_mars));
		click(meeting(list, LOUVRE_THEME).findViewById(R.id.id_lin_background));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_onCard));
	}

	/** The meetings of March 2025, through the phone's calendar menu and its month picker. */
	private static void phoneVenueOnCard(Accueil_smart home) {
		click(panel(home).findViewById(R.id.id_menu_planning));
		click(panel(home).findViewById(R.id.id_txt_calendar));
		// On the phone the month is chosen through the options menu's date picker.
		shadowOf(home).clickMenuItem(R.id.menu_calendar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 2 selects the third month, on day 1.
		picker.updateDate(2025, 2, 1);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		click(meeting(content(home).getView(), LOUVRE_THEME).findViewById(R.id.id_lin_background));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_lin_onCard));
	}

	private static View meeting(View list, String theme) {
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.id_lin_include);
		// A one-element array lets the lambda hand back the found row.
		View[] found = new View[1];
		// Polls until a row with the theme appears, since the rows fill in after the server's
		// reply.
		waitUntil(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.id_txt_theme);
				if (t.getText().toString().equals(theme)) {
					found[0] = rows.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static View panel(Accueil_smart home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.id_panel).getView();
	}

	/** The seed with the Louvre venue (March 2025) unknown to geocoding: no coordinates. */
	private void serveVenueWithoutCoordinates() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), "UTF-8"));
		// The first "reunions" entry is the venue; its coordinates are blanked.
		JSONObject louvre = seed.getJSONArray("reunions").getJSONObject(0);
		louvre.put("lat", "").put("lng", "");
		File copy = File.createTempFile("seed", ".json");
		// Only the temp copy is changed and it is removed at JVM exit, so SEED stays intact for
		// other tests.
		copy.deleteOnExit();
		Files.write(copy.toPath(), seed.toString().getBytes("UTF-8"));
		// The old server must stop first, because the new one binds the same port.
		server.stop();
		server = AkeoServer.start(8765, copy);
	}
}
