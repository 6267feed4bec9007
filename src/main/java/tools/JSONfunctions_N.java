/*
 * Posts URL-encoded form parameters over HTTP and turns the reply body into a JSON object, JSON
 * array or raw text. getJsonStringfromURL is the central path: it fetches the body and asks
 * CheckAuthenticate_bis whether the session was rejected. If it was, it calls AutoLogin once for a
 * new token and replays the request with the SID parameter swapped. Both helpers read the static
 * activity set by the constructor, so an instance must exist before any call.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import application.AkeoLib;

import bdd.RequestMgr;

import com.akeo.akeolib2.R;

import dal.Request;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions_N {

	/**
	 * Static, so every instance shares the activity of the most recently constructed one;
	 * preference and string lookups depend on it.
	 */
	private static Activity activity;
	private static Context context;
	private static String requestID;
	/**
	 * Per-instance guard allowing at most one re-login and replay per call; it is reset in the
	 * finally block so later calls may retry.
	 */
	private boolean retried;
	
	public JSONfunctions_N(Activity activity, String requestID){
		JSONfunctions_N.activity=activity;
		JSONfunctions_N.requestID=requestID;
	}
	
	/**
	 * Posts with a 15000 ms connection timeout and parses the whole body as one JSONObject, so an
	 * array body fails the last stage. Each stage throws its own message without the cause.
	 */
	static JSONObject getJSONfromURL(String url,List<NameValuePair> nameValuePairs) throws Exception{
		 //initialize
        InputStream is = null;
        String result = "";
        JSONObject jObject = null;
        Log.i("URL", url);
		 //http post
		try{
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); 
            
			HttpPost httppost = new HttpPost(url);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();	
		}catch(Exception e){
			throw new Exception("Erreur : Impossible de se connecter.");
		}
		
		//convert response to string
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF8"),8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		    is.close();
		    reader.close();
		    result = sb.toString();
		 
		}catch(Exception e){
			throw new Exception("Erreur : Impossible de récupérer les données.");
		}
		
		try{
			jObject = new JSONObject(result);
		}catch(JSONException e){
			throw new Exception("Erreur : Impossible de traiter les données.");
		}
		return jObject;
	
	}
	
	/**
	 * Returns the body when the session is accepted, or the replayed result after one successful
	 * auto-login. Returns null when authentication fails or the replay throws; network and read
	 * failures throw.
	 */
	public String getJsonStringfromURL(String url,List<NameValuePair> nameValuePairs, boolean saveToBdd, String requestID) throws Exception{
		 //initialize
       InputStream is = null;
       String result = "";
       Log.i("URL", url);
		 //http post
		try
		{
           DefaultHttpClient httpclient = new DefaultHttpClient();
           HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); 
           
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();	
		}
		catch(Exception e){
			throw new Exception("Erreur : Impossible de se connecter.");
		}
		
		//convert response to string
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF8"),8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		    is.close();
		    reader.close();
		    result = sb.toString();
		    Log.e("RESULT_STRING",result);
		 
		}catch(Exception e){
			throw new Exception("Erreur : Impossible de récupérer les données.");
		}
		
		// A body like {"Authenticate":"false"} takes the re-login branch; an array, or any object
		// without that key, counts as authenticated.
		if (CheckAuthenticate_bis(result)==true) {
		
    	// Only a body that parses as a JSONArray is cached; an object is still returned unchanged
    	// because the parse error is swallowed.
    	try
	    {
	    	// Seul un résultat JSONArray valide est enregistré
	    	@SuppressWarnings("unused")
			JSONArray j = new JSONArray(result);
			
			// Enregistrer dans la bdd seulement si requis...
			if(saveToBdd) {
				//Enregistrer dans la bdd...
				RequestMgr mRequest = new RequestMgr(activity);
				mRequest.Open();
				
				// Tente d'effacer la requête
				try {
					// Removes the earlier cached row for this request and adviser so one row per
					// pair remains; a failure is only logged and insertion continues.
					mRequest.clear(requestID, AkeoLib.adviser.AdviserID);
				} catch (Exception e) {
				    e.printStackTrace();
				}
			
				Request request = new Request();
				request.AdviserID = AkeoLib.adviser.AdviserID; //adviserID
				request.RequestID = requestID; //requestID
				request.Request = ""; // No input params
				request.Result = result; //Resultat de la requête
				
				Date cDate = new Date();
				String fDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cDate);
				request.CreationDate = fDate;
				request.ModificationDate	= fDate;
						
				mRequest.insertRequest(request);
				mRequest.Close();
			}
	    }
    	catch (JSONException e)
    	{
    		
		}

		}else if(!retried && AutoLogin()==true){
			// Set before replaying so that a replay that is also rejected falls to the final
			// branch and returns null instead of logging in again.
			retried = true;
			try {
				List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
				for (NameValuePair nvp2 : nameValuePairs) {
					String name2 = nvp2.getName();
					// Only the SID value changes: [action=X, SID=old] becomes [action=X, SID=new
					// token], with order kept.
					if (name2.equals("SID")) {
						nameValuePairs2.add(new BasicNameValuePair(nvp2.getName(), AkeoLib.token));
					} else {
						nameValuePairs2.add(new BasicNameValuePair(nvp2.getName(), nvp2.getValue()));
					}
				}
				result = getJsonStringfromURL(url, nameValuePairs2, saveToBdd, requestID);
			} catch (Exception e2)
			{
				e2.printStackTrace();
				// Any exception from the replay, including a connection failure, becomes a null
				// result rather than being rethrown.
				result = null;
			} finally {
				retried = false;
			}
		}else{
			result = null;
		}
		
		
		return result;
	}
	
	/**
	 * Returns false, storing checkAuthentication 0, only when the body is an object whose
	 * Authenticate string is "false". A non-object body or missing key goes through the
	 * JSONException path, which stores 1 and returns true. A value such as "true" returns true
	 * without writing the preference.
	 */
	private static boolean CheckAuthenticate_bis(String result)
	{
		boolean res=false;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        try{
       	 JSONObject j = new JSONObject(result);
       	 if(j.getString("Authenticate").equals("false")){
       		prefsEditor.putInt("checkAuthentication", 0); //Non authentifié
       		prefsEditor.commit();
       	 }
       	 else
       	 {
       		res=true;
       	 }
        }
        catch(JSONException je){
       	 je.printStackTrace();
       	 Log.e("AUTOLOGIN", "On est déjà logué");
       	 prefsEditor.putInt("checkAuthentication", 1); //Authentifié
  		 prefsEditor.commit();
  		res=true;
        }
		return res;
	}
	
	/**
	 * Logs in again with the login and password from default preferences, posting
	 * action=Authenticate to urlLogin. When Authenticate is "true", it refreshes AkeoLib.adviser
	 * and AkeoLib.token and stores welcome, name, token and checkAuthentication 1. Any other value
	 * or any exception stores 0 and returns false.
	 */
	private static boolean AutoLogin()
	{
		boolean result=true;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        
        
        Log.e("LOGIN", sharedPreferences.getString("login","no login preferences values"));

 	   try
	    {
       	
	    		Log.i("AUTOLOGIN", "*************************************************************************");
	    		Log.i("AUTOLOGIN", "AUTOLOGIN");
	    		Log.i("AUTOLOGIN", "*************************************************************************");
        		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      	    	nameValuePairs.add(new BasicNameValuePair("action", "Authenticate"));
      			// A missing preference is sent literally as its placeholder text.
      			nameValuePairs.add(new BasicNameValuePair("L", sharedPreferences.getString("login","no login preferences values")));
      			nameValuePairs.add(new BasicNameValuePair("P", sharedPreferences.getString("password","no password preferences values")));
      			
      			JSONObject jObject = getJSONfromURL(activity.getString(R.string.urlLogin), nameValuePairs);
      			if(jObject.getString("Authenticate").equals("true")){
					
  	    		  AkeoLib.adviser.Name = jObject.getString("FirstName")+" "+jObject.getString("LastName");
	    		  // The adviser ID is the stored login rather than a reply field; it is also the
	    		  // key used for cached requests.
	    		  AkeoLib.adviser.AdviserID = sharedPreferences.getString("login","");
	    		  AkeoLib.adviser.IDZone = jObject.getInt("IDZone");
	    		  AkeoLib.token = jObject.getString("Token");
	    		  if(!jObject.getString("JointFirstName").equals("")){
 	    			 prefsEditor.putString("welcome", activity.getString(R.string.hello)+jObject.getString("FirstName")+ activity.getString(R.string.and)+ jObject.getString("JointFirstName"));        			 
 	    		 }else{
 	    			 prefsEditor.putString("welcome", activity.getString(R.string.hello)+jObject.getString("FirstName"));
 	    		 }
	    		 prefsEditor.putString("name", jObject.getString("FirstName")+" "+jObject.getString("LastName"));
	    			prefsEditor.putString("token", jObject.getString("Token"));
	    			prefsEditor.putInt("checkAuthentication", 1); //Authentifié
		    		prefsEditor.commit();	
  	    		}else{
	  	    		prefsEditor.putInt("checkAuthentication", 0); //Non authentifié
		    		prefsEditor.commit();	
		    		result=false;
  	    		}		    		    		    
	    }
	    catch(Exception e)
	    {
    		e.printStackTrace();
	    	prefsEditor.putInt("checkAuthentication", 0); //Non authentifié
    		prefsEditor.commit();
    		result=false;
		}
 	   	return result;
	}
	
	
	
	/**
	 * Fetches without caching and parses the body as an array; an object reply, which
	 * getJsonStringfromURL returns as-is, ends in the processing-error Exception.
	 */
	public JSONArray getJsonArrayfromURL(String url,List<NameValuePair> nameValuePairs) throws Exception{
		
		String result = getJsonStringfromURL(url, nameValuePairs, false, null);
		JSONArray jArray = null;
		
		try{
			jArray = new JSONArray(result);
		}catch(JSONException e){
			throw new Exception("Erreur : Impossible de traiter les données.");
		}
		Log.i("JSONARRAY", jArray.toString());
		return jArray;
	
	}
	
}
