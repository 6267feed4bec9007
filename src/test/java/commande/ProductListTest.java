/*
 * Robolectric tests of the order follow-up lists: unavailable products and discontinued products,
 * with search, country choice and offline fallback. The show helper opens a list from either the
 * Accueil menu or the Accueil_smart side panel. open also waits for the list to load, and rows
 * flattens the id_lin_include layout into one string per row, so each test compares the whole
 * rendering with NOA or STOPPED. The public static helpers take the home activity, the server and
 * the expected unavailable list as parameters. Tests that need late or odd replies hold the
 * server's monitor or restart it on a modified seed.
 */
package commande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome;

import akeoserver.AkeoServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

/** Order follow-up on the tablet: unavailable and discontinued products, online and offline. */
public class ProductListTest extends AppTest {

	/**
	 * The default country's unavailable rows. A family prefix appears only where the family header
	 * shows, so M101 follows M100 under Mobiles without a prefix.
	 */
	private static final List<String> NOA = Arrays.asList(
			"[Mobiles] M100 Disponible au 15/01/2099",
			"M101 Disponibilité inconnue",
			"M102 Disponible en commande différée le 05/02/2099",
			"M103 Disponibilité inconnue",
			"[Accessoires] A200 Disponible au 20/04/2099",
			"[Internet mobile] B300 Disponible au 10/07/2099");
	/**
	 * Discontinued rows carry no availability text, since their id_lin_dispo is gone.
	 */
	private static final List<String> STOPPED = Arrays.asList(
			"[Mobiles] S400", "S401", "[Accessoires] S500", "S501");

	@Test
	public void unavailableProductsOfTheZoneCountryAnotherCountryAndSearch() throws Exception {
		Accueil home = tabletHome();
		Fragment screen = open(home, R.id.id_txt_unavailable);
		assertEquals(NOA, rows(screen));
		View first = list(screen).getChildAt(0);
		// The cast requires the row background to be a plain ColorDrawable, and getColor returns
		// the full ARGB value, alpha included.
		assertEquals(0xFF1565C0, ((ColorDrawable) first.findViewById(R.id.id_lin_background).getBackground()).getColor());
		// the product image comes from the server's /products/ path
		final ImageView image = (ImageView) first.findViewById(R.id.id_img_product);
		// The image is downloaded asynchronously, so the wait lasts until a BitmapDrawable has
		// replaced whatever the view showed first.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

		// Position 3 of the country spinner reloads the list with three rows, one per family.
		country(screen, 3);
		assertEquals(Arrays.asList("[Mobiles] M104 Disponible en commande différée le 25/03/2099",
				"[Accessoires] A201 Disponibilité inconnue", "[Internet mobile] B302 Disponible au 15/08/2099"), rows(screen));

		click(screen.getView().findViewById(R.id.id_img_search));
		assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.lin_search).getVisibility());
		// code, name or designation, in any case
		assertEquals(Arrays.asList("[Internet mobile] B302 Disponible au 15/08/2099"), search(screen, "b302"));
		assertEquals(Arrays.asList("[Mobiles] M104 Disponible en commande différée le 25/03/2099"), search(screen, "PIXEL"));
		assertEquals(Arrays.asList("[Accessoires] A201 Disponibilité inconnue"), search(screen, "rabat"));
		// A search with no match keeps all three rows and raises the noResultSearch toast.
		assertEquals(3, search(screen, "introuvable").size());
		assertEquals(home.getString(R.string.noResultSearch), ShadowToast.getTextOfLatestToast());
		// The search button clears the field and restores the whole list.
		click(screen.getView().findViewById(R.id.id_btn_search));
		assertEquals("", ((EditText) screen.getView().findViewById(R.id.id_txt_search)).getText().toString());
		assertEquals(3, rows(screen).size());
	}

	@Test
	public void familyHeaderStartsEveryNewRendering() throws Exception {
		Fragment screen = open(tabletHome(), R.id.id_txt_unavailable);
		// NOA ends on "Internet mobile", ESP holds only that family: its header must show
		country(screen, 1);
		// A new country's rendering must show the family header on its first row, and the search
		// result must show it too.
		assertEquals(Arrays.asList("[Internet mobile] B301 Disponibilité inconnue"), rows(screen));
		assertEquals(Arrays.asList("[Internet mobile] B301 Disponibilité inconnue"), search(screen, "routeur"));
	}

	@Test
	public void discontinuedProductsAndSearch() throws Exception {
		Fragment screen = open(tabletHome(), R.id.id_txt_stopped);
		assertEquals(STOPPED, rows(screen));
		// The first row of the discontinued list hides its availability block.
		assertEquals(View.GONE, list(screen).getChildAt(0).findViewById(R.id.id_lin_dispo).getVisibility());
		click(screen.getView().findViewById(R.id.id_img_search));
		assertEquals(Arrays.asList("[Accessoires] S500"), search(screen, "JACK"));
		// Here too, a search with no match returns every row, not an empty list.
		assertEquals(STOPPED, search(screen, "introuvable"));
		assertEquals(screen.getString(R.string.noResultSearch), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineBothListsShowTheLastKeptReply() throws Exception {
		Accueil home = tabletHome();
		// Both lists are opened online once so that their replies are kept for later.
		open(home, R.id.id_txt_unavailable);
		open(home, R.id.id_txt_stopped);
		offline(home);
		// Opened again offline, each list rebuilds from the reply it kept and matches the online
		// rendering.
		assertEquals(NOA, rows(open(home, R.id.id_txt_unavailable)));
		assertEquals(STOPPED, rows(open(home, R.id.id_txt_stopped)));
	}

	@Test
	public void offlineWithNothingKeptTellsAndGoesBackToWelcome() throws Exception {
		Accueil home = tabletHome();
		offline(home);
		for (int item : new int[] { R.id.id_txt_unavailable, R.id.id_txt_stopped }) {
			click(home.findViewById(R.id.id_txt_title_suivicommande));
			click(home.findViewById(item));
			// The wait is for any dialog showing; the header text is checked afterwards.
			waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Récupération des données", ((TextView) dialog.findViewById(R.id.id_txt_header)).getText().toString());
			// While the dialog is open, the content fragment is still Welcome, so the failed list
			// never replaced it.
			assertTrue(content(home) instanceof Welcome);
			// OK dismisses the dialog before the loop opens the second list, so the next wait sees
			// the new dialog.
			click(dialog.findViewById(R.id.id_btn_ok));
		}
	}

	@Test
	public void searchAndResetBeforeTheListHasLoaded() throws Exception {
		searchAndResetBeforeLoad(server, tabletHome(), NOA);
	}

	@Test
	public void repliesThatArriveAfterTheUserLeftAreDropped() throws Exception {
		repliesAfterLeaving(server, tabletHome());
	}

	@Test
	public void aProductWhoseColourCannotBeReadStaysOutOfSearchAndReset() throws Exception {
		server.stop();
		server = AkeoServer.start(8765, seedWithABadColour());
		unreadableColour(tabletHome(), NOA);
	}

	/** Enter and reset in each list while the server has not answered: no rows, then the list. */
	public static void searchAndResetBeforeLoad(AkeoServer server, FragmentActivity home, List<String> noa) {
		for (int item : new int[] { R.id.id_txt_unavailable, R.id.id_txt_stopped }) {
			Fragment screen;
			synchronized (server) { // the server answers late
				screen = show(home, item);
				// With no data loaded yet, the search yields no rows and must not fail.
				assertEquals(Arrays.asList(), search(screen, "galaxy"));
				click(screen.getView().findViewById(R.id.id_btn_search));
			}
			// The wait for the full list runs after the synchronized block, so the delayed reply
			// can arrive and show that the early search and reset left no filter behind.
			List<String> all = item == R.id.id_txt_stopped ? STOPPED : noa;
			waitUntil(() -> rows(screen).equals(all));
		}
	}

	/** The user leaves both lists, one while changing country, before the server answers. */
	public static void repliesAfterLeaving(AkeoServer server, FragmentActivity home) {
		synchronized (server) {
			// Inside the lock no request can be answered: the stopped list, the unavailable list
			// and a country change are all left pending before the stopped list is shown again.
			show(home, R.id.id_txt_stopped);
			Fragment unavailable = show(home, R.id.id_txt_unavailable);
			((Spinner) unavailable.getView().findViewById(R.id.id_spinner_country)).setSelection(3, false);
			// Idling the main looper runs the spinner listener, so the country request is sent
			// while the lock is still held.
			shadowOf(Looper.getMainLooper()).idle();
			show(home, R.id.id_txt_stopped);
		}
		Fragment screen = content(home);
		// Only the last stopped request may render; a late unavailable or country reply drawn over
		// it would make the rows differ from STOPPED.
		waitUntil(() -> rows(screen).equals(STOPPED));
	}

	/** Served seedWithABadColour(), each list and its reset show the rows before the unreadable one. */
	public static void unreadableColour(FragmentActivity home, List<String> noa) {
		for (int item : new int[] { R.id.id_txt_unavailable, R.id.id_txt_stopped }) {
			Fragment screen = open(home, item);
			// Only the first row is expected: rendering stops at the second product, whose colour
			// is unreadable.
			List<String> first = (item == R.id.id_txt_stopped ? STOPPED : noa).subList(0, 1);
			assertEquals(first, rows(screen));
			// A reset rebuilds from the same data and must also stop before the unreadable row.
			click(screen.getView().findViewById(R.id.id_btn_search));
			assertEquals(first, rows(screen));
		}
	}

	/** The seed with the second stopped and the second unavailable product's colour written without "#". */
	public static File seedWithABadColour() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), "UTF-8"));
		// Index 1 is the second product in each array; its colour loses the "#" prefix.
		seed.getJSONArray("stop").getJSONObject(1).put("ColorCode", "C62828");
		seed.getJSONArray("indispo").getJSONObject(1).put("ColorCode", "1565C0");
		// A static method has no TemporaryFolder, so the copy goes to the JVM temp directory and
		// is removed when the JVM exits.
		File copy = File.createTempFile("seed", ".json");
		copy.deleteOnExit();
		Files.write(copy.toPath(), seed.toString().getBytes("UTF-8"));
		return copy;
	}

	public static Fragment open(FragmentActivity home, int item) {
		Fragment screen = show(home, item);
		waitLoaded(screen);
		return screen;
	}

	/** Opens a list from the tablet's menu or the phone's side panel, without waiting for its data. */
	private static Fragment show(FragmentActivity home, int item) {
		// On the phone, the order follow-up section of the panel is expanded before the list item
		// is clicked.
		if (home instanceof Accueil_smart) {
			View panel = home.getSupportFragmentManager().findFragmentById(R.id.id_panel).getView();
			click(panel.findViewById(R.id.id_menu_suivicommande));
			click(panel.findViewById(item));
		} else {
			click(home.findViewById(R.id.id_txt_title_suivicommande));
			click(home.findViewById(item));
		}
		// The screen is read right after the click, before any data has arrived, which is what the
		// pre-load tests rely on.
		return content(home);
	}

	/** Picks a country as the spinner's list does (Robolectric's setSelection(int) fires twice). */
	private static void country(Fragment screen, int position) {
		((Spinner) screen.getView().findViewById(R.id.id_spinner_country)).setSelection(position, false);
		// Idling runs the selection listener, and waitLoaded then waits for the new country's
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
		waitLoaded(screen);
	}

	public static List<String> search(Fragment screen, String text) {
		EditText search = (EditText) screen.getView().findViewById(R.id.id_txt_search);
		search.setText(text);
		// A key-down ENTER starts the search, and the rows are read straight away, so the
		// filtering has to happen synchronously over data already loaded.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return rows(screen);
	}

	private static LinearLayout list(Fragment screen) {
		return (LinearLayout) screen.getView().findViewById(R.id.id_lin_include);
	}

	/** Each row as "[family] code availability", the family only where its header shows. */
	public static List<String> rows(Fragment screen) {
		List<String> rows = new ArrayList<String>();
		LinearLayout list = list(screen);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The header is visible only on the first row of each family, so later rows get no
			// prefix.
			String text = row.findViewById(R.id.id_lin_header).getVisibility() == View.VISIBLE
					? "[" + text(row, R.id.id_txt_familyName) + "] " : "";
			text += text(row, R.id.id_txt_productCode);
			// Availability is appended only where its block is visible, which leaves discontinued
			// rows as a bare code.
			if (row.findViewById(R.id.id_lin_dispo).getVisibility() == View.VISIBLE)
				text += " " + text(row, R.id.id_txt_productDispo);
			rows.add(text);
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
