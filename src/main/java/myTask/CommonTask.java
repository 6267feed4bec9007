/*
 * Fetches a JSON string from a URL off the UI thread through JSONfunctions_N and delivers it to an
 * I_CommonTask on the UI thread, parsed as a JSONArray. Text is first tried as an object: if its
 * Response is "status", onBdd fires and the low bit of BinValue chooses between an app version
 * check and a maintenance dialog. Text that is not an object is parsed as an array and passed to
 * onResult. If it is neither, onError gets a fixed message; a null result instead sends the
 * exception message saved during the fetch.
 */
package myTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import application.AkeoLib;

import com.akeo.akeolib2.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import alreRen.Dialog_Common;

import java.io.File;
import java.util.List;

import cysaLia.I_CommonTask;
import cysaLia.I_Dialog_Common;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Constant;
import tools.JSONfunctions_N;

public class CommonTask extends AsyncTask<Void, Void, String> {

    /**
     * Set on the worker thread and read in onPostExecute; it remains null if the fetch returns
     * null without throwing.
     */
    private String msgError;

    private String url;
    private List<NameValuePair> nameValuePairs;
    private Activity activity;
    /**
     * Must be non-null; onPreExecute calls it before any check.
     */
    I_CommonTask iTaskCallBack;

    /**
     * Given both to the JSONfunctions_N constructor and to the fetch call.
     */
    private String requestID;

    public CommonTask(I_CommonTask callback, String url, List<NameValuePair> nameValuePairs, String requestID, Activity activity) {
        this.iTaskCallBack = callback;
        this.url = url;
        this.nameValuePairs = nameValuePairs;
        this.requestID = requestID;
        this.activity = activity;

        // Logs the target URL at error level for every instance created.
        Log.e("Common URL", url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before the background fetch.
        iTaskCallBack.doPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        // Stays null when an exception occurs, which onPostExecute reads as failure.
        String jsonStringfromURL = null;
        try {
            JSONfunctions_N jsonFunction = new JSONfunctions_N(activity, requestID);
            // Any exception from construction or fetch is caught, and its message is kept.
            jsonStringfromURL = jsonFunction.getJsonStringfromURL(url, nameValuePairs, true, requestID);
        } catch (Exception e) {
            e.printStackTrace();
            msgError = e.getMessage();
        }

        return jsonStringfromURL;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result != null) {
            JSONObject jObject;
            String response;
            JSONArray jArray;
            try {
                // The inner try tries the text as an object and falls back to an array. The outer
                // try catches the case where the array parse also fails.
                try {

                    // Throws for array text such as "[{...}]", which sends control to the inner
                    // catch and the array parse.
                    jObject = new JSONObject(result);

                    response = jObject.getString("Response");

                    if (response.equals("status")) {

                        // onBdd fires before BinValue is read; a missing BinValue or VersionNumber
                        // then fails the array fallback too, so the caller gets onBdd followed by
                        // onError.
                        iTaskCallBack.onBdd();

                        // Only bit 0 matters: BinValue 3 (binary 11) runs the version check, while
                        // BinValue 2 shows the maintenance dialog.
                        if ((jObject.getInt("BinValue") & 1) == 1) {

                            // Equal versions end processing here with no further callback.
                            if (AkeoLib.versionNumber != jObject.getInt("VersionNumber")) {

                                // Yes triggers the update, No finishes the activity, and Ok is
                                // empty.
                                Dialog_Common dialog_maj_apk = new Dialog_Common(activity, activity.getString(R.string.maj), activity.getString(R.string.majApk), R.drawable.warning, R.color.red, false, true, true, new I_Dialog_Common() {

                                    @Override
                                    public void doBtnYes() {

                                        // PROD opens the store page; other builds download and
                                        // install the APK themselves.
                                        if (Constant.VERSION.equals("PROD")) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=com.akeo.akeolib2"));
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.fade, R.anim.hold);
                                        } else {
                                            // The progress dialog cannot be cancelled by back or
                                            // by touch while downloading.
                                            ProgressDialog dialog = new ProgressDialog(activity);
                                            AQuery aq = new AQuery(activity);

                                            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            dialog.setIndeterminate(false);
                                            dialog.setCancelable(false);
                                            dialog.setInverseBackgroundForced(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setTitle(activity.getString(R.string.downloadInProgress));

                                            String url = activity.getString(R.string.urlApk);
                                            File ext = Environment.getExternalStorageDirectory();
                                            // Must match the path rebuilt in the install intent
                                            // below, or the installer opens a different file.
                                            File target = new File(ext, "Akeo/data/apk/AkeoLib.apk");

                                            aq.progress(dialog).download(url, target, new AjaxCallback<File>() {
                                                @Override
                                                public void callback(String url, File file, AjaxStatus status) {
                                                    // A failed download gives a null file; it is then
                                                    // silently skipped, with no install and no error
                                                    // shown.
                                                    if (file != null) {

                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Akeo/data/apk/AkeoLib.apk")), "application/vnd.android.package-archive");
                                                        activity.startActivity(intent);

                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void doBtnOk() {

                                    }

                                    @Override
                                    public void doBtnNo() {
                                        activity.finish();
                                    }
                                });
                                dialog_maj_apk.show_dialog();
                            }

                        } else {

                            // Maintenance notice; pressing Ok finishes the activity.
                            Dialog_Common dialog_maintenance = new Dialog_Common(activity, activity.getString(R.string.maintenance), activity.getString(R.string.applicationMaintenance), R.drawable.warning, R.color.red, true, false, false, new I_Dialog_Common() {

                                @Override
                                public void doBtnYes() {

                                }

                                @Override
                                public void doBtnOk() {
                                    activity.finish();
                                }

                                @Override
                                public void doBtnNo() {

                                }
                            });
                            dialog_maintenance.show_dialog();

                        }
                    }

                } catch (JSONException e) {

                    // Reached when the text is not an object; a parse failure here falls through
                    // to the outer catch.
                    jArray = new JSONArray(result);
                    iTaskCallBack.onResult(jArray);
                }
            } catch (JSONException e) {
                // Text that is neither a JSON object nor a JSON array yields this fixed French
                // message instead of the exception text.
                iTaskCallBack.onError("Erreur : Impossible de convertir les données.");
            }
        } else {
            // Null result: the fetch threw or returned nothing.
            iTaskCallBack.onError(msgError);
        }
    }
}
