/*
 * Robolectric tests of the tablet home (Accueil) and the phone home (Accueil_smart), built on the
 * server and helpers of AppTest. They check the welcome content, the accordion and panel menus,
 * full screen mode, token renewal, keeping the content after recreation, and both disconnect
 * dialogs. Shared state is read through the default preferences and AkeoLib.
 */
package com.dorretor.akeolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import application.AkeoLib;

import com.akeo.akeolib2.R;

import contract.GetContractList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;
import tools.JSONfunctions_N;

/** The home screens, their menus, the expired session and disconnecting, on both flavours. */
public class HomeTest extends AppTest {

	/**
	 * Every submenu that assertOpen checks, so each step asserts on all of them at once.
	 */
	private static final int[] SUBMENUS = { R.id.id_submenu_customer, R.id.id_submenu_contract,
			R.id.id_submenu_suivicommande, R.id.id_submenu_planning };

	@Test
	public void tabletWelcomeAndAccordionMenu() throws Exception {
		Accueil home = tabletHome();
		assertTrue(content(home) instanceof Welcome);
		// The default "x" makes a missing "welcome" preference fail unless the view itself shows
		// x.
		assertEquals(prefs().getString("welcome", "x"), text(home.findViewById(R.id.id_txt_welcome)));
		assertEquals("Julien Moreau", text(home.findViewById(R.id.id_txt_header)));
		assertOpen(home, -1);

		// Each pair is a title and the submenu it must open. Clicking another title moves the open
		// submenu, and the click that follows the loop, on the title already open, must close them
		// all.
		int[][] titles = { { R.id.id_txt_title_customer, R.id.id_submenu_customer },
				{ R.id.id_txt_title_planning, R.id.id_submenu_planning },
				{ R.id.id_txt_title_contract, R.id.id_submenu_contract },
				{ R.id.id_txt_title_suivicommande, R.id.id_submenu_suivicommande },
				{ R.id.id_txt_title_customer, R.id.id_submenu_customer } };
		for (int[] t : titles) {
			click(home.findViewById(t[0]));
			assertOpen(home, t[1]);
		}
		click(home.findViewById(R.id.id_txt_title_customer));
		assertOpen(home, -1);
	}

	@Test
	public void tabletFullScreenHidesHeaderAndMenu() throws Exception {
		Accueil home = tabletHome();
		ViewGroup products = unavailableProducts(home);
		// The same button toggles full screen. The first click hides the header and menu while the
		// list stays shown, and the second click brings them back.
		View plus = content(home).getView().findViewById(R.id.id_img_fullscreen);

		click(plus);
		assertEquals(View.GONE, home.findViewById(R.id.id_rel_header).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.id_lin_menu).getVisibility());
		assertTrue(products.isShown());
		click(plus);
		assertEquals(View.VISIBLE, home.findViewById(R.id.id_rel_header).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.id_lin_menu).getVisibility());

		click(home.findViewById(R.id.id_txt_title_welcome));
		assertTrue(content(home) instanceof Welcome);
	}

	@Test
	public void expiredTokenSignsInAgainAndSendsTheRequestAgain() throws Exception {
		Accueil home = tabletHome();
		String old = AkeoLib.token;
		// With the server's tokens expired, the products only load if the app signs in again. The
		// new token must differ from the old one and be saved in preferences.
		server.expireTokens();
		assertTrue(unavailableProducts(home).getChildCount() > 0);
		assertNotEquals(old, AkeoLib.token);
		assertEquals(AkeoLib.token, prefs().getString("token", ""));
	}

	@Test
	public void aRequestRefusedAgainAfterSigningInAgainGivesNoResult() throws Exception {
		Accueil home = tabletHome();
		List<NameValuePair> noSession = new ArrayList<NameValuePair>();
		noSession.add(new BasicNameValuePair("action", "GetDroidMobileOfferList"));
		// A request that carries no session parameter is still refused after signing in again, so
		// the call must give null.
		assertNull(new JSONfunctions_N(home, null).getJsonStringfromURL(home.getString(R.string.urlApi), noSession, false, null));
	}

	@Test
	public void tabletRotationKeepsTheContractList() throws Exception {
		signIn("conseiller1", "secret1");
		ActivityController<Accueil> controller = Robolectric.buildActivity(Accueil.class).setup();
		click(controller.get().findViewById(R.id.id_txt_title_contract));
		click(controller.get().findViewById(R.id.id_txt_get_contract));
		// Waits for the list to load, so that recreation happens with the list in place.
		waitLoaded(content(controller.get()));
		// recreate goes through saving the state and a new onCreate, and the content must come
		// back as the contract list.
		controller.recreate();
		assertTrue(content(controller.get()) instanceof GetContractList);
	}

	@Test
	public void phoneWelcomeAndPanelHomeItem() throws Exception {
		Accueil_smart home = phoneHome();
		Fragment welcome = content(home);
		assertTrue(welcome instanceof Welcome_smart);
		assertEquals(prefs().getString("welcome", "x"), text(home.findViewById(R.id.id_txt_welcome)));

		// The phone panel is the fragment in id_panel, which Accueil_smart adds on first creation.
		Fragment panel = home.getSupportFragmentManager().findFragmentById(R.id.id_panel);
		click(panel.getView().findViewById(R.id.id_menu_customer));
		click(panel.getView().findViewById(R.id.id_menu_accueil));
		assertEquals(View.GONE, panel.getView().findViewById(R.id.id_submenu_customer).getVisibility());
		assertTrue(content(home) instanceof Welcome_smart);
		// The home item must close the open customer submenu and show a new Welcome_smart
		// instance, not the first one.
		assertNotSame(welcome, content(home));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletDisconnect() throws Exception {
		Accueil home = tabletHome();
		// checkStayCnx is set to 1 first, so the test can see disconnecting reset it to 0.
		prefs().edit().putInt("checkStayCnx", 1).commit();

		click(home.findViewById(R.id.id_txt_header));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.disconnect), text(dialog.findViewById(R.id.id_txt_header)));
		// Answering no must change nothing: the dialog closes, the activity stays, and the
		// password and the stay-connected flag are kept.
		click(dialog.findViewById(R.id.id_btn_no));
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
		assertEquals("secret1", prefs().getString("password", ""));
		assertEquals(1, prefs().getInt("checkStayCnx", 0));

		click(home.findViewById(R.id.id_img_disconnect));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_yes));
		assertTrue(home.isFinishing());
		assertEquals("", prefs().getString("password", "x"));
		assertEquals(0, prefs().getInt("checkStayCnx", 1));
		// checkData set back to 1 makes the next home screen offer the data refresh again.
		assertEquals(1, prefs().getInt("checkData", 0));

		// the next start stays on Login, with the login kept and the password empty
		Login login = next(Robolectric.buildActivity(Start.class).setup().get(), Login.class);
		assertFalse(login.isFinishing());
		assertEquals("conseiller1", ((EditText) login.findViewById(R.id.id_edit_login)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.id_edit_password)).getText().toString());
	}

	@Test
	public void phoneDisconnect() throws Exception {
		Accueil_smart home = phoneHome();
		prefs().edit().putInt("checkStayCnx", 1).commit();

		// On the phone, id_txt_deco opens the confirmation dialog both times.
		click(home.findViewById(R.id.id_txt_deco));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.warningDisconnect), text(dialog.findViewById(R.id.id_txt_AddContact)));
		click(dialog.findViewById(R.id.id_btn_no));
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
		assertEquals("secret1", prefs().getString("password", ""));
		assertEquals(1, prefs().getInt("checkStayCnx", 0));

		click(home.findViewById(R.id.id_txt_deco));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_yes));
		assertTrue(home.isFinishing());
		assertEquals("", prefs().getString("password", "x"));
		assertEquals(0, prefs().getInt("checkStayCnx", 1));
	}

	/** Exactly the given submenu is open (-1: none). */
	private static void assertOpen(Accueil home, int open) {
		// Expects VISIBLE for the given id and GONE for every other submenu.
		for (int id : SUBMENUS) {
			assertEquals(id == open ? View.VISIBLE : View.GONE, home.findViewById(id).getVisibility());
		}
	}

	/** The tablet's unavailable products, opened from the menu, once the server's products are in. */
	private static ViewGroup unavailableProducts(Accueil home) {
		click(home.findViewById(R.id.id_txt_title_suivicommande));
		click(home.findViewById(R.id.id_txt_unavailable));
		ViewGroup products = (ViewGroup) home.findViewById(R.id.id_lin_include);
		// The products arrive from the server asynchronously, so the helper waits until the list
		// has children.
		waitUntil(() -> products.getChildCount() > 0);
		return products;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The application's default preferences, the same store the home screens read at creation.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
