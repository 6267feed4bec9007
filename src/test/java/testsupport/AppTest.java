package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import akeoserver.AkeoServer;
import application.AkeoLib;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Start;
import tools.JSONfunctions;

import dal.Adviser;
import dal.Contract;
import dal.Customer;

/**
 * The device and the server for every test: the app's server replacement on 127.0.0.1:8765
 * from the seed, geocoding pointed at it, and Adobe Reader installed. The device's external
 * storage is set before the app's start, by TestAkeoLib.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final File SEED = new File("stubs/server/seed.json");
	public static final File STORAGE = new File("/mnt/sdcard/Akeo");

	protected AkeoServer server;

	@Before
	public void setUpDeviceAndServer() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8765");
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.adobe.reader";
		reader.applicationInfo = new ApplicationInfo();
		reader.applicationInfo.packageName = "com.adobe.reader";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);
		AkeoLib.customer = new Customer();
		AkeoLib.contract = new Contract();
		AkeoLib.adviser = new Adviser();
		AkeoLib.token = null;
		AkeoLib.checkFullScreen = 0;
		server = startServer(SEED);
	}

	protected AkeoServer startServer(File seed) throws Exception {
		return AkeoServer.start(8765, seed);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Signs in on the server as Login does and keeps the session in the preferences, with
	 * today's data refresh marked as done, so that a home screen opens straight on its content.
	 */
	public static void signIn(String login, String password) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("action", "Authenticate"));
		pairs.add(new BasicNameValuePair("L", login));
		pairs.add(new BasicNameValuePair("P", password));
		JSONObject json = JSONfunctions.getJSONfromURL(app.getString(R.string.urlLogin), pairs);
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("login", login).putString("password", password)
				.putString("token", json.getString("Token"))
				.putString("name", json.getString("FirstName") + " " + json.getString("LastName"))
				.putInt("idZone", json.getInt("IDZone"))
				.putString("welcome", app.getString(R.string.hello) + json.getString("FirstName"))
				.putInt("versionBdd", 24).putInt("checkData", 0)
				.putString("dateMaj", new SimpleDateFormat("ddMMyyyy").format(new Date())).commit();
	}

	/** The tablet home, signed in as conseiller1. */
	public static Accueil tabletHome() throws Exception {
		signIn("conseiller1", "secret1");
		return Robolectric.buildActivity(Accueil.class).setup().get();
	}

	/** The smartphone home, signed in as conseiller1. */
	public static Accueil_smart phoneHome() throws Exception {
		signIn("conseiller1", "secret1");
		return Robolectric.buildActivity(Accueil_smart.class).setup().get();
	}

	/** Runs the main looper until the condition holds, while the app's background tasks work. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (System.currentTimeMillis() > end) {
					fail("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the given one started last, built and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that a home shows: Accueil's fragment1, or Accueil_smart's content. */
	public static Fragment content(FragmentActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		int container = home instanceof Accueil_smart ? R.id.id_content : R.id.fragment1;
		return home.getSupportFragmentManager().findFragmentById(container);
	}

	/** Waits until a list screen has hidden its loading wheel. */
	public static void waitLoaded(Fragment screen) {
		final View loading = screen.getView().findViewById(R.id.id_progress_loading);
		waitUntil(() -> loading.getVisibility() == View.GONE);
	}

	/** Takes the device off the network, as the activity and the application see it. */
	public static void offline(Activity home) {
		for (Context c : new Context[] { home, home.getApplicationContext() })
			shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Start, then the flavour's login screen with the fields filled in and the button pressed. */
	public static <T extends Activity> T connect(Class<T> type, String user, String password, boolean stay) {
		T login = next(Robolectric.buildActivity(Start.class).setup().get(), type);
		((CheckBox) login.findViewById(R.id.id_check_param)).setChecked(stay);
		enter(login, user, password);
		return login;
	}

	public static void enter(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.id_edit_login)).setText(user);
		((EditText) login.findViewById(R.id.id_edit_password)).setText(password);
		click(login.findViewById(R.id.id_btn_cnx));
	}

	public static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
