package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import akeoserver.AkeoServer;
import application.AkeoLib;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dal.Adviser;
import dal.Contract;
import dal.Customer;

/**
 * The device and the server for every test: the app's server replacement on 127.0.0.1:8765
 * from the seed, geocoding pointed at it, the device's storage with no database, and Adobe
 * Reader installed.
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
		deleteTree(STORAGE);
		new File(STORAGE, "data").mkdirs();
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

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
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

	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
