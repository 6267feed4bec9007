/*
 * Phone home screen: onCreate copies the saved session from default preferences into the shared
 * AkeoLib state, may offer a data refresh, then shows the side panel and a content fragment. Every
 * content change goes through switchContent, which keeps the fragment in mContent so that
 * onSaveInstanceState can save it and onCreate can bring it back after recreation. The action
 * bar's home button opens and closes the panel drawer.
 */
package com.dorretor.akeolib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import application.AkeoLib;

import com.akeo.akeolib2.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Date;

import panel.PanelFragment;

import tools.Constant;
import tools.MajData_SM;
import tools.Tools;

/**
 * Smartphone home: the content fragment, with the side panel (PanelFragment) that the action
 * bar's home button opens and closes.
 */
public class Accueil_smart extends FragmentActivity {

	/**
	 * Fragment shown in id_content, saved under key "mContent"; it must always be the one last
	 * passed to switchContent.
	 */
	private Fragment mContent;
	private DrawerLayout drawer;
	private View panel;

	public SharedPreferences preferences;
	public SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accueil_smart);
		drawer = (DrawerLayout) findViewById(R.id.id_drawer);
		panel = findViewById(R.id.id_panel);

		// The tracker is given its context here, before onStart calls activityStart.
		EasyTracker.getInstance().setContext(getApplicationContext());

		// The session saved in preferences, as Accueil restores it.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = preferences.edit();
		AkeoLib.adviser.Name = preferences.getString("name", "");
		AkeoLib.adviser.AdviserID = preferences.getString("login", "");
		AkeoLib.adviser.IDZone = preferences.getInt("idZone", 0);
		AkeoLib.token = preferences.getString("token", "");

		// The same rules as Accueil: a database of another version, data never loaded, or not
		// loaded today, offers the refresh once.
		if (Tools.isNetworkConnected(this)) {
			// The day key changes at midnight, so while the version and flag match, the refresh is
			// offered at most once a day. A missing checkData defaults to 1, so a first start
			// offers it.
			String dateMaj = new SimpleDateFormat("ddMMyyyy").format(new Date());
			if (preferences.getInt("versionBdd", 0) != Constant.VERSION_BDD || preferences.getInt("checkData", 1) == 1
					|| !preferences.getString("dateMaj", "").equals(dateMaj)) {
				// Date and flag are committed before the dialog opens, so another start on the
				// same day does not offer it again, even if the refresh was not done.
				prefsEditor.putString("dateMaj", dateMaj);
				prefsEditor.putInt("checkData", 0);
				prefsEditor.commit();
				new MajData_SM(this, AkeoLib.adviser.AdviserID, AkeoLib.token, AkeoLib.versionNumber).show_maj_dialog();
			}
		}

		// Only a first creation adds the panel; after recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.id_panel, new PanelFragment()).commit();
		} else {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		// Also covers a saved state that holds no fragment, because onSaveInstanceState skips a
		// fragment that was not added.
		if (mContent == null) {
			mContent = new Welcome_smart();
		}
		switchContent(mContent);
	}

	/** Replaces the content, with no back stack as on the tablet, and closes the panel. */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		// commitAllowingStateLoss lets a switch made after the state was saved go through instead
		// of throwing. That last change may then be missing after recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_content, fragment).commitAllowingStateLoss();
		drawer.closeDrawer(panel, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawer.isDrawerOpen(panel)) {
				drawer.closeDrawer(panel, false);
			} else {
				drawer.openDrawer(panel, false);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment only accepts a fragment attached to this manager. Otherwise nothing is saved
		// and onCreate falls back to Welcome_smart.
		if (mContent != null && mContent.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
