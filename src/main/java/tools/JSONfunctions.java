/*
 * Two static HTTP helpers: a form POST that hands off to JSONfunctions_N and returns parsed JSON,
 * and a plain GET that returns the reply body as text. Any failure becomes an Exception whose
 * message is the French text to show the user.
 */
package tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import android.util.Log;

/**
 * Web calls that need no Activity: the login requests (LoginTask) and the geocoding of an address
 * (navigation/AdressMap, CustomerMap). Error messages are shown to the user as they are.
 */
public class JSONfunctions {

	/**
	 * Form-encoded UTF-8 POST, reply parsed as a JSONObject. Same request as JSONfunctions_N
	 * (15 s connection timeout, same error messages).
	 */
	public static JSONObject getJSONfromURL(String url, List<NameValuePair> nameValuePairs) throws Exception {
		return JSONfunctions_N.getJSONfromURL(url, nameValuePairs);
	}

	/**
	 * Plain GET through java.net.URL, so the JVM proxy settings (http.proxyHost / http.proxyPort)
	 * apply. Returns the body text.
	 */
	public static String getJsonStringAdressMapfromURL(String url) throws Exception {
		Log.i("URL", url);
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			// Connecting and reading are caught separately, so the message tells a failed
			// connection apart from a failed read.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			is = connection.getInputStream();
		} catch (Exception e) {
			// connection is still null when the URL cannot be parsed or opened.
			if (connection != null)
				connection.disconnect();
			throw new Exception("Erreur : Impossible de se connecter.");
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing newline, so a non-empty body always ends with one.
				sb.append(line + "\n");
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			throw new Exception("Erreur : Impossible de récupérer les données.");
		} finally {
			connection.disconnect();
		}
	}
}
