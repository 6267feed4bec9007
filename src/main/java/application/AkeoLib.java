/*
 * Keeps process-wide state in static fields (current customer, contract, adviser, token, location,
 * selected phone) that other classes read and write directly, e.g. the pager adapter reads
 * contract.NbMonth. At startup it picks a cache directory, records the package version, and passes
 * that directory to AQUtility.
 */
package application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.akeo.akeolib2.R;
import com.androidquery.util.AQUtility;

import dal.Adress;
import dal.Adviser;
import dal.Contract;
import dal.Customer;
import dal.MobilePhone;

import java.io.File;

public class AkeoLib extends Application
{
	public static Customer customer = new Customer();
	public static String token;
	public static Contract contract = new Contract();
	public static Adviser adviser = new Adviser();
	public static String msgError;
	public static int versionNumber;
	public static String versionName;
	
	public static double latitude;
	public static double longitude;
	
	public static Adress adressLocation;
	
	public static MobilePhone app_MobilePhone = new MobilePhone();

	public static int checkFullScreen = 0;
	
	public String welcome;
	
	private static String locale;

	/**
	 * Dossier où l'on veut cacher les fichiers
	 */
	 private File cacheDir;
	
	public void onCreate()
	{
		super.onCreate();

		// Uses a folder named by the cacheDirectory string on external storage only when that
		// storage is mounted; otherwise the app's internal cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			cacheDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.cacheDirectory)); 
		} else {
			cacheDir = getCacheDir(); 
		}
		// mkdirs also creates any missing parent folders.
		if(!cacheDir.exists()){ 
		    cacheDir.mkdirs();
		}
		
		// Recuperer les infos de packages
		try {
	      // If the lookup throws, versionNumber stays 0 and versionName stays null.
	      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	      versionNumber = pInfo.versionCode;
	      versionName = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();  
	    }
		
		AQUtility.setCacheDir(cacheDir);
	}
}
