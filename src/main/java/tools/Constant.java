/*
 * Shared constants: database file path, database version number, and the build flavour MajApk
 * checks.
 */
package tools;

public class Constant
{
	public static final String NOM_BDD = "/mnt/sdcard/Akeo/data/system/AkeoLib1.db";
	public static final int VERSION_BDD = 24;
	public static final String VERSION = "PROD";
	
	public Constant()
	{
		
	}
	
}
