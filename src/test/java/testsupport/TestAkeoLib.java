package testsupport;

import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

import application.AkeoLib;

/**
 * The device's part before the app's start: external storage at /mnt/sdcard, mounted and empty of
 * the app's files. Then AkeoLib starts as on the device and makes its own folders.
 */
public class TestAkeoLib extends AkeoLib {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AppTest.deleteTree(AppTest.STORAGE);
		super.onCreate();
	}
}
