package commande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

/** Order follow-up on the tablet: unavailable and discontinued products, online and offline. */
public class ProductListTest extends AppTest {

	private static final List<String> NOA = Arrays.asList(
			"[Mobiles] M100 Disponible au 15/01/2099",
			"M101 Disponibilité inconnue",
			"M102 Disponible en commande différée le 05/02/2099",
			"M103 Disponibilité inconnue",
			"[Accessoires] A200 Disponible au 20/04/2099",
			"[Internet mobile] B300 Disponible au 10/07/2099");
	private static final List<String> STOPPED = Arrays.asList(
			"[Mobiles] S400", "S401", "[Accessoires] S500", "S501");

	@Test
	public void unavailableProductsOfTheZoneCountryAnotherCountryAndSearch() throws Exception {
		Accueil home = tabletHome();
		Fragment screen = open(home, R.id.id_txt_unavailable);
		assertEquals(NOA, rows(screen));
		View first = list(screen).getChildAt(0);
		assertEquals(0xFF1565C0, ((ColorDrawable) first.findViewById(R.id.id_lin_background).getBackground()).getColor());
		// the product image comes from the server's /products/ path
		final ImageView image = (ImageView) first.findViewById(R.id.id_img_product);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

		country(screen, 3);
		assertEquals(Arrays.asList("[Mobiles] M104 Disponible en commande différée le 25/03/2099",
				"[Accessoires] A201 Disponibilité inconnue", "[Internet mobile] B302 Disponible au 15/08/2099"), rows(screen));

		click(screen.getView().findViewById(R.id.id_img_search));
		assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.lin_search).getVisibility());
		// code, name or designation, in any case
		assertEquals(Arrays.asList("[Internet mobile] B302 Disponible au 15/08/2099"), search(screen, "b302"));
		assertEquals(Arrays.asList("[Mobiles] M104 Disponible en commande différée le 25/03/2099"), search(screen, "PIXEL"));
		assertEquals(Arrays.asList("[Accessoires] A201 Disponibilité inconnue"), search(screen, "rabat"));
		assertEquals(3, search(screen, "introuvable").size());
		assertEquals(home.getString(R.string.noResultSearch), ShadowToast.getTextOfLatestToast());
		click(screen.getView().findViewById(R.id.id_btn_search));
		assertEquals("", ((EditText) screen.getView().findViewById(R.id.id_txt_search)).getText().toString());
		assertEquals(3, rows(screen).size());
	}

	@Test
	public void familyHeaderStartsEveryNewRendering() throws Exception {
		Fragment screen = open(tabletHome(), R.id.id_txt_unavailable);
		// NOA ends on "Internet mobile", ESP holds only that family: its header must show
		country(screen, 1);
		assertEquals(Arrays.asList("[Internet mobile] B301 Disponibilité inconnue"), rows(screen));
		assertEquals(Arrays.asList("[Internet mobile] B301 Disponibilité inconnue"), search(screen, "routeur"));
	}

	@Test
	public void discontinuedProductsAndSearch() throws Exception {
		Fragment screen = open(tabletHome(), R.id.id_txt_stopped);
		assertEquals(STOPPED, rows(screen));
		assertEquals(View.GONE, list(screen).getChildAt(0).findViewById(R.id.id_lin_dispo).getVisibility());
		click(screen.getView().findViewById(R.id.id_img_search));
		assertEquals(Arrays.asList("[Accessoires] S500"), search(screen, "JACK"));
		assertEquals(STOPPED, search(screen, "introuvable"));
		assertEquals(screen.getString(R.string.noResultSearch), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineBothListsShowTheLastKeptReply() throws Exception {
		Accueil home = tabletHome();
		open(home, R.id.id_txt_unavailable);
		open(home, R.id.id_txt_stopped);
		offline(home);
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
			waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Récupération des données", ((TextView) dialog.findViewById(R.id.id_txt_header)).getText().toString());
			assertTrue(content(home) instanceof Welcome);
			click(dialog.findViewById(R.id.id_btn_ok));
		}
	}

	private static Fragment open(Accueil home, int item) {
		click(home.findViewById(R.id.id_txt_title_suivicommande));
		click(home.findViewById(item));
		Fragment screen = content(home);
		waitLoaded(screen);
		return screen;
	}

	/** Picks a country as the spinner's list does (Robolectric's setSelection(int) fires twice). */
	private static void country(Fragment screen, int position) {
		((Spinner) screen.getView().findViewById(R.id.id_spinner_country)).setSelection(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		waitLoaded(screen);
	}

	public static List<String> search(Fragment screen, String text) {
		EditText search = (EditText) screen.getView().findViewById(R.id.id_txt_search);
		search.setText(text);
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
			String text = row.findViewById(R.id.id_lin_header).getVisibility() == View.VISIBLE
					? "[" + text(row, R.id.id_txt_familyName) + "] " : "";
			text += text(row, R.id.id_txt_productCode);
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
