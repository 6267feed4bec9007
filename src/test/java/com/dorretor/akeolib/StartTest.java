/*
 * Robolectric checks of the entry flow and the phone home screen. Start forwards to Login or
 * Login_smart depending on the screen qualifier and then finishes. Accueil_smart opens on
 * Welcome_smart, with a PanelFragment inside a DrawerLayout whose items replace the content
 * fragment and close the drawer.
 */
package com.dorretor.akeolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.akeo.akeolib2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import panel.PanelFragment;
import testsupport.AppTest;

public class StartTest extends AppTest {

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletStartOpensLogin() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		next(start, Login.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void phoneStartOpensLoginSmart() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		next(start, Login_smart.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void accueilSmartShowsWelcomeAndPanelWhosItemsReplaceTheContent() throws Exception {
		Accueil_smart home = phoneHome();
		assertTrue(content(home) instanceof Welcome_smart);
		Fragment panel = home.getSupportFragmentManager().findFragmentById(R.id.id_panel);
		assertTrue(panel instanceof PanelFragment);

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.id_drawer);
		View panelView = home.findViewById(R.id.id_panel);
		// A RoboMenuItem with android.R.id.home stands for the action bar's home button, which is
		// what opens the drawer here.
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		waitUntil(() -> drawer.isDrawerOpen(panelView));

		// The planning section is expanded first, since its agenda entry is only reachable once
		// the section is open.
		click(panel.getView().findViewById(R.id.id_menu_planning));
		click(panel.getView().findViewById(R.id.id_txt_agenda));
		assertTrue(content(home) instanceof talneNo.GetAgenda);
		waitUntil(() -> !drawer.isDrawerOpen(panelView));
		assertFalse(drawer.isDrawerOpen(panelView));
		// The arrow next to the agenda entry marks the chosen item in the panel.
		assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.id_arrow_agenda).getVisibility());
		View agenda = content(home).getView().findViewById(R.id.id_lin_include);
		// The agenda list is filled asynchronously, so its container only turns visible later.
		waitUntil(() -> agenda.getVisibility() == View.VISIBLE);
	}
}
