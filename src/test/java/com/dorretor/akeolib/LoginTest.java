/*
 * Robolectric tests of the two sign-in screens: Login under the sw600dp qualifier and Login_smart
 * otherwise, both talking to the stub server on port 8765. Each test signs in through connect,
 * then waits for one of three results: the activity finishing, a message in the loading text, or a
 * dialog. It then checks the started activity, the default SharedPreferences and AkeoLib.token.
 * restartServer replaces the shared server field with one serving a seed whose status object
 * differs, which drives the inService and version gate. Tests that stop the server set the field
 * to null before moving on.
 */
package com.dorretor.akeolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import akeoserver.AkeoServer;
import application.AkeoLib;

import com.akeo.akeolib2.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

/** Signing in from Start on both flavours, the application status gate and stay-connected. */
public class LoginTest extends AppTest {

	/**
	 * Holds the seed copies that restartServer writes for this test only; JUnit deletes the folder
	 * when the test ends.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletSignInReachesAccueilAndSavesTheSession() {
		Login login = connect(Login.class, "conseiller1", "secret1", false);
		// The sign-in reply is handled asynchronously, so next is only called once Login has
		// finished and handed over to its successor.
		waitUntil(login::isFinishing);
		next(login, Accueil.class);
		SharedPreferences prefs = prefs();
		assertEquals("Julien Moreau", prefs.getString("name", ""));
		assertEquals(0, prefs.getInt("idZone", -1));
		// The saved token must equal the in-memory one, and the next line rejects the case where
		// both are empty strings and would match trivially.
		assertEquals(AkeoLib.token, prefs.getString("token", ""));
		assertFalse(AkeoLib.token.isEmpty());
		assertEquals(string(R.string.hello) + "Julien" + string(R.string.and) + "Sophie", prefs.getString("welcome", ""));
		// This stays 0 because connect was called with false; the stay-connected tests pass true
		// and expect 1.
		assertEquals(0, prefs.getInt("checkStayCnx", -1));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletSignInErrors() {
		Login login = connect(Login.class, "conseiller1", "wrong", false);
		TextView loading = (TextView) login.findViewById(R.id.id_txt_loading);
		// The tablet reports a wrong password in the loading TextView, not in a dialog, and Login
		// stays open so the user can retry.
		waitUntil(() -> string(R.string.errorLogin).equals(loading.getText().toString()));
		assertFalse(login.isFinishing());

		// network failure: the server is gone
		server.stop();
		server = null;
		// enter types into the Login that is already open; with no server listening, the failure
		// comes back as a toast, not in the loading text.
		enter(login, "conseiller1", "secret1");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Erreur : Impossible de se connecter.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// without Adobe Reader, Login offers to install it; No closes Login
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.adobe.reader");
		// A fresh Login is built because the install prompt is already showing right after
		// setup(); the earlier Login had the reader package and never showed it.
		login = Robolectric.buildActivity(Login.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The prompt reuses the dialog layout whose message view is id_txt_AddContact, which is
		// the same view waitForDialog reads.
		assertEquals(string(R.string.installAcrobatReader), text(dialog, R.id.id_txt_AddContact));
		click(dialog.findViewById(R.id.id_btn_no));
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneSignInReachesAccueilSmart() {
		Login_smart login = connect(Login_smart.class, "conseiller2", "secret2", false);
		waitUntil(login::isFinishing);
		next(login, Accueil_smart.class);
		assertEquals("Nadia Lacroix", prefs().getString("name", ""));
		assertEquals(1, prefs().getInt("idZone", -1));
		assertEquals(string(R.string.hello) + "\nNadia", prefs().getString("welcome", ""));
	}

	@Test
	public void signInWritesNoSessionTokenToTheLog() {
		Login_smart login = connect(Login_smart.class, "conseiller2", "secret2", false);
		waitUntil(login::isFinishing);
		// Each captured log line is searched for the whole token, and the item's tag is the
		// failure message so the logging source is named.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.tag, String.valueOf(item.msg).contains(AkeoLib.token));
	}

	@Test
	public void aSignInReplyWithoutItsFieldsSaysTheLoginFailedOnBothFlavours() throws Exception {
		server.stop();
		server = null;
		// A raw HttpServer binds the same address and port as the seeded server, so the app
		// reaches it unchanged and gets the same minimal body on every path.
		HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		reply.createContext("/", ex -> {
			// Only Authenticate is present; every other field the sign-in reads is missing from
			// the reply.
			byte[] body = "{\"Authenticate\":\"true\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		reply.start();
		try {
			connect(Login_smart.class, "conseiller1", "secret1", false);
			// The phone reports the incomplete reply with a dialog headed errorLoginTitle; the
			// tablet, checked next, writes errorLogin into its loading text.
			assertEquals(string(R.string.errorLoginTitle), text(waitForDialog(R.string.errorLogin), R.id.id_txt_header));
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			enter(login, "conseiller1", "secret1");
			TextView loading = (TextView) login.findViewById(R.id.id_txt_loading);
			waitUntil(() -> string(R.string.errorLogin).equals(loading.getText().toString()));
		} finally {
			// Stopping in finally frees port 8765 even when an assertion fails; a delay of 0 stops
			// without waiting for open exchanges.
			reply.stop(0);
		}
	}

	@Test
	public void phoneWrongPasswordShowsItsDialogAndOkCloses() {
		Login_smart login = connect(Login_smart.class, "conseiller1", "wrong", false);
		Dialog dialog = waitForDialog(R.string.errorLogin);
		assertEquals(string(R.string.errorLoginTitle), text(dialog, R.id.id_txt_header));
		click(dialog.findViewById(R.id.id_btn_ok));
		// OK closes Login_smart, and assertNotStarted proves that no home screen was launched
		// behind it.
		assertTrue(login.isFinishing());
		assertNotStarted(login);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletApplicationStatus() throws Exception {
		// maintenance
		restartServer(0, 1);
		Login login = connect(Login.class, "conseiller1", "secret1", false);
		TextView loading = (TextView) login.findViewById(R.id.id_txt_loading);
		waitUntil(() -> string(R.string.applicationMaintenance).equals(loading.getText().toString()));
		assertFalse(login.isFinishing());

		// the app is newer than the deployed version
		restartServer(1, 0);
		Login newer = connect(Login.class, "conseiller1", "secret1", false);
		TextView newerLoading = (TextView) newer.findViewById(R.id.id_txt_loading);
		waitUntil(() -> newerLoading.getText().toString().startsWith("L'application est en cours de déploiement"));
		assertNotStarted(newer);

		// another version is deployed: MajApk, whose Yes opens the store and No closes Login
		restartServer(1, 2);
		Login older = connect(Login.class, "conseiller1", "secret1", false);
		Dialog update = waitForDialog(R.string.majApk);
		click(update.findViewById(R.id.id_btn_yes));
		// getNextStartedActivity returns the market: view intent that Yes fired, keyed by the
		// app's package id.
		assertEquals("market://details?id=com.akeo.akeolib2", shadowOf(older).getNextStartedActivity().getDataString());
		older = connect(Login.class, "conseiller1", "secret1", false);
		update = waitForDialog(R.string.majApk);
		click(update.findViewById(R.id.id_btn_no));
		assertTrue(older.isFinishing());
		assertNotStarted(older);
	}

	@Test
	public void phoneApplicationStatus() throws Exception {
		restartServer(0, 1);
		Login_smart login = connect(Login_smart.class, "conseiller1", "secret1", false);
		// The phone shows every status as a dialog closed by OK, and OK finishes Login_smart;
		// version 0 uses R.string.majDeploiement instead of the tablet's loading text.
		click(waitForDialog(R.string.applicationMaintenance).findViewById(R.id.id_btn_ok));
		assertTrue(login.isFinishing());

		restartServer(1, 0);
		login = connect(Login_smart.class, "conseiller1", "secret1", false);
		click(waitForDialog(R.string.majDeploiement).findViewById(R.id.id_btn_ok));
		assertTrue(login.isFinishing());

		restartServer(1, 2);
		login = connect(Login_smart.class, "conseiller1", "secret1", false);
		click(waitForDialog(R.string.majApk).findViewById(R.id.id_btn_no));
		assertTrue(login.isFinishing());
		assertNotStarted(login);
		login = connect(Login_smart.class, "conseiller1", "secret1", false);
		click(waitForDialog(R.string.majApk).findViewById(R.id.id_btn_yes));
		assertEquals("market://details?id=com.akeo.akeolib2", shadowOf(login).getNextStartedActivity().getDataString());

		// a status without a version number opens the phone's home (it once opened the tablet's)
		restartServer(1, null);
		Login_smart noVersion = connect(Login_smart.class, "conseiller1", "secret1", false);
		// Without a version key the gate lets the sign-in through, so Login_smart finishes and
		// next expects Accueil_smart.
		waitUntil(noVersion::isFinishing);
		next(noVersion, Accueil_smart.class);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletStayConnectedOpensAccueilAtTheNextStart() {
		// Passing true ticks stay-connected, and the next line checks it was stored as
		// checkStayCnx 1.
		Login login = connect(Login.class, "conseiller1", "secret1", true);
		waitUntil(login::isFinishing);
		assertEquals(1, prefs().getInt("checkStayCnx", 0));
		// With the server gone, the next start can only reach Accueil from the saved session, not
		// through a new sign-in.
		server.stop();
		server = null;
		// Start opens Login, which finishes at once and starts Accueil without any network call.
		Login again = next(Robolectric.buildActivity(Start.class).setup().get(), Login.class);
		assertTrue(again.isFinishing());
		next(again, Accueil.class);
	}

	@Test
	public void phoneStayConnectedOpensAccueilSmartAtTheNextStart() {
		Login_smart login = connect(Login_smart.class, "conseiller1", "secret1", true);
		waitUntil(login::isFinishing);
		server.stop();
		server = null;
		Login_smart again = next(Robolectric.buildActivity(Start.class).setup().get(), Login_smart.class);
		assertTrue(again.isFinishing());
		next(again, Accueil_smart.class);
	}

	/** Serves the seed with another application status (version null: no version number). */
	private void restartServer(int inService, Integer version) throws Exception {
		// Parses SEED in full so that only the status object changes in the copy.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), "UTF-8"));
		// putOpt leaves out a null value, so (1, null) writes {"inService":1}, while (1, 2) writes
		// {"inService":1,"version":2}.
		seed.put("status", new JSONObject().put("inService", inService).putOpt("version", version));
		File copy = tmp.newFile();
		Files.write(copy.toPath(), seed.toString().getBytes("UTF-8"));
		// The old server is stopped first because the new one binds the same port 8765.
		server.stop();
		server = AkeoServer.start(8765, copy);
	}

	private static Dialog waitForDialog(int message) {
		// Matching the message text keeps an older dialog that is still the latest one from
		// satisfying the wait, and isShowing excludes one already dismissed.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& string(message).equals(text(ShadowDialog.getLatestDialog(), R.id.id_txt_AddContact)));
		return ShadowDialog.getLatestDialog();
	}

	private static void assertNotStarted(Activity login) {
		// getNextStartedActivity removes the intent it returns, so null means nothing was started
		// since the last read.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertTrue("nothing started: " + intent, intent == null);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
