package pridaDex;

import static commande.ProductListTest.open;
import static commande.ProductListTest.repliesAfterLeaving;
import static commande.ProductListTest.rows;
import static commande.ProductListTest.search;
import static commande.ProductListTest.searchAndResetBeforeLoad;
import static commande.ProductListTest.seedWithABadColour;
import static commande.ProductListTest.unreadableColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome_smart;

import akeoserver.AkeoServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

/** Order follow-up on the phone (side panel): unavailable and discontinued products. */
public class ProductListTest extends AppTest {

	private static final List<String> NOA = Arrays.asList(
			"[Mobiles] M100 Disponible au 15/01/2099",
			"M101 Disponibilité inconnue",
			"M102 Disponible en commande différée\n le 05/02/2099",
			"M103 Disponibilité inconnue",
			"[Accessoires] A200 Disponible au 20/04/2099",
			"[Internet mobile] B300 Disponible au 10/07/2099");
	private static final List<String> STOPPED = Arrays.asList(
			"[Mobiles] S400", "S401", "[Accessoires] S500", "S501");

	@Test
	public void unavailableProductsOfTheZoneCountryAnotherCountryAndSearch() throws Exception {
		Accueil_smart home = phoneHome();
		Fragment screen = open(home, R.id.id_txt_unavailable);
		assertEquals(NOA, rows(screen));

		((Spinner) screen.getView().findViewById(R.id.id_spinner_country)).setSelection(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		waitLoaded(screen);
		assertEquals(Arrays.asList("[Mobiles] M104 Disponible en commande différée\n le 25/03/2099",
				"[Accessoires] A201 Disponibilité inconnue", "[Internet mobile] B302 Disponible au 15/08/2099"), rows(screen));

		assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.menu_search));
		shadowOf(home).clickMenuItem(R.id.menu_search);
		assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.lin_search).getVisibility());
		assertEquals(Arrays.asList("[Internet mobile] B302 Disponible au 15/08/2099"), search(screen, "B302"));
		assertEquals(Arrays.asList("[Mobiles] M104 Disponible en commande différée\n le 25/03/2099"), search(screen, "pixel"));
		assertEquals(Arrays.asList("[Accessoires] A201 Disponibilité inconnue"), search(screen, "RABAT"));
		assertEquals(3, search(screen, "introuvable").size());
		assertEquals(home.getString(R.string.noResultSearch), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discontinuedProductsAndSearch() throws Exception {
		Accueil_smart home = phoneHome();
		Fragment screen = open(home, R.id.id_txt_stopped);
		assertEquals(STOPPED, rows(screen));
		shadowOf(home).clickMenuItem(R.id.menu_search);
		assertEquals(Arrays.asList("[Mobiles] S401"), search(screen, "lumia"));
		assertEquals(Arrays.asList("[Accessoires] S500", "S501"), search(screen, "s50"));
		click(screen.getView().findViewById(R.id.id_btn_search));
		assertEquals(STOPPED, rows(screen));
	}

	@Test
	public void offlineBothListsShowTheLastKeptReply() throws Exception {
		Accueil_smart home = phoneHome();
		open(home, R.id.id_txt_unavailable);
		open(home, R.id.id_txt_stopped);
		offline(home);
		assertEquals(NOA, rows(open(home, R.id.id_txt_unavailable)));
		assertEquals(STOPPED, rows(open(home, R.id.id_txt_stopped)));
	}

	@Test
	public void offlineWithNothingKeptTellsAndGoesBackToWelcome() throws Exception {
		Accueil_smart home = phoneHome();
		offline(home);
		View panel = home.getSupportFragmentManager().findFragmentById(R.id.id_panel).getView();
		for (int item : new int[] { R.id.id_txt_unavailable, R.id.id_txt_stopped }) {
			click(panel.findViewById(R.id.id_menu_suivicommande));
			click(panel.findViewById(item));
			waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Récupération des données.", ((TextView) dialog.findViewById(R.id.id_txt_header)).getText().toString());
			click(dialog.findViewById(R.id.id_btn_ok));
			waitUntil(() -> content(home) instanceof Welcome_smart);
		}
	}

	@Test
	public void searchAndResetBeforeTheListHasLoaded() throws Exception {
		searchAndResetBeforeLoad(server, phoneHome(), NOA);
	}

	@Test
	public void repliesThatArriveAfterTheUserLeftAreDropped() throws Exception {
		repliesAfterLeaving(server, phoneHome());
	}

	@Test
	public void aProductWhoseColourCannotBeReadStaysOutOfSearchAndReset() throws Exception {
		server.stop();
		server = AkeoServer.start(8765, seedWithABadColour());
		unreadableColour(phoneHome(), NOA);
	}
}
