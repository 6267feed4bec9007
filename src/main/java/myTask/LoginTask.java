/*
 * Fetches a JSONObject from a URL with JSONfunctions.getJSONfromURL off the UI thread and passes
 * it, with the caller's callBack string unchanged, to I_LoginTask.doPostExecute. On an exception
 * the message is stored in the static AkeoLib.msgError and doPostExecute receives null, so
 * listeners must null-check and read that field.
 */
package myTask;

import android.os.AsyncTask;

import application.AkeoLib;

import java.util.List;

import cysaLia.I_LoginTask;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import tools.JSONfunctions;

public class LoginTask extends AsyncTask<Void, Void, JSONObject> {

    private JSONObject jObject;
    private String url;
    /**
     * Opaque tag echoed back unchanged, letting one listener tell apart which request finished.
     */
    private String callBack;
    private List<NameValuePair> nameValuePairs;
    I_LoginTask iTaskCallBack;

    public LoginTask(I_LoginTask callback, String url, List<NameValuePair> nameValuePairs, String callBack) {
        this.iTaskCallBack = callback;
        this.url = url;
        this.nameValuePairs = nameValuePairs;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        iTaskCallBack.doPreExecute();

    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        try {
            jObject = JSONfunctions.getJSONfromURL(url, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
            // A static field shared by all tasks; a later failure overwrites an earlier message.
            AkeoLib.msgError = e.getMessage();
            return null;
        }

        return jObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // Always called, whether or not the fetch succeeded; result is null on failure.
        iTaskCallBack.doPostExecute(result, callBack);

    }

}
