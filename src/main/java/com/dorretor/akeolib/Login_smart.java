/*
 * Runs the phone sign-in flow. It fills in the saved credentials, and jumps to Accueil_smart when
 * checkStayCnx was stored as 1. Otherwise it sends an Authenticate request and then a
 * GetApplicationStatus request through two LoginTask instances, whose replies doPostExecute routes
 * by tag. While a request is pending the connect button is swapped for a spinner. Every outcome
 * other than success or a null reply appears in a Dialog_Common, whose I_Dialog_Common callbacks
 * decide what its buttons do. When the installed version is older, the update dialog either opens
 * the store page or downloads the package file, depending on Constant.VERSION.
 */
package com.dorretor.akeolib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import com.akeo.akeolib2.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import alreRen.Dialog_Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cysaLia.I_Dialog_Common;
import cysaLia.I_LoginTask;

import myTask.LoginTask;

import tools.Constant;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Passed as the I_LoginTask to each LoginTask, so progress and replies come back to doPreExecute
 * and doPostExecute.
 */
public class Login_smart extends Activity implements I_LoginTask {

	public String msgError;
	public JSONObject jObject;

	private String URL, urlApiNomade;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private EditText edit_login, edit_password;
	private TextView txt_loading;
	private CheckBox checkStayCnx;
	private ProgressBar loading;
	/**
	 * The connect button, hidden while a request runs. It is made visible again only when a
	 * request returns null; after an error dialog it stays hidden.
	 */
	private Button btn_cnx;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// préférences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is reused, and each batch ends with commit, so exploit_json can read
		// back the login saved by btn_cnx.
		prefsEditor = preferences.edit();

		// champs
		txt_loading = (TextView) findViewById(R.id.id_txt_loading);
		txt_loading.setVisibility(TextView.GONE);
		edit_login = (EditText) findViewById(R.id.id_edit_login);
		edit_password = (EditText) findViewById(R.id.id_edit_password);
		checkStayCnx = (CheckBox) findViewById(R.id.id_check_param);
		loading = (ProgressBar) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		// initialise les valeurs, pour le dernier utilisateur connecté
		edit_login.setText(preferences.getString("login", ""));
		// Both keys are absent before the first attempt, so the fields start empty.
		edit_password.setText(preferences.getString("password", ""));

		btn_cnx = (Button) findViewById(R.id.id_btn_cnx);

		URL = getString(R.string.urlLogin);
		// URL receives the Authenticate request and urlApiNomade the status request.
		urlApiNomade = getString(R.string.urlApi);

		/* --------------------- Connexion automatique ---------------------- */
		if (preferences.getInt("checkStayCnx", 0) == 1) {
			// si checkStayCnx checked, intent vers le menu directement...
			Intent intentWelcome = new Intent(getApplicationContext(), Accueil_smart.class);
			// This path skips Authenticate, so AkeoLib.token and AkeoLib.adviser are not set here;
			// only the preferences from the last successful login remain.
			startActivity(intentWelcome);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			// Finishing removes the login screen from the back stack.
			finish();
		}
	}

	/* ========== BOUTONS ================ */

	public void btn_cnx(View view) {

		// ------------------ try logInTask ------------------
		String checkLogin = preferences.getString("login", "");
		// si le login a changé depuis la dernière connexion
		// checkMaj = 1
		// si le login n'a pas changé
		// checkMaj = 0
		if (checkLogin.equals(edit_login.getText().toString()))
			prefsEditor.putInt("checkMaj", 0);
		else
			prefsEditor.putInt("checkMaj", 1);

		// sauve le couple login/password
		prefsEditor.putString("login", edit_login.getText().toString().trim());
		// The password is stored exactly as typed, while the login above is trimmed. checkMaj
		// compares the untrimmed field, so a saved "abc" against a typed "abc " gives 1.
		prefsEditor.putString("password", edit_password.getText().toString());
		// This synchronous commit must come before the request, because exploit_json reads "login"
		// back as the adviser ID.
		prefsEditor.commit();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "Authenticate"));
		// L and P carry the raw field text, not the trimmed stored login.
		nameValuePairs.add(new BasicNameValuePair("L", edit_login.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("P", edit_password.getText().toString()));
		// The "loginTask" tag returns as callBack and selects exploit_json.
		LoginTask logintask = new LoginTask(this, URL, nameValuePairs, "loginTask");
		logintask.execute();
	}

	/* =========== Fonctions ======= */

	@Override
	public void doPreExecute() {
		// With the button gone, no second Authenticate request can be started while this one is
		// pending.
		btn_cnx.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Routes a reply by the tag its LoginTask was built with. A null result shows AkeoLib.msgError
	 * in a toast and swaps the spinner back for the button so the user can retry. This is the only
	 * path that restores the button.
	 */
	@Override
	public void doPostExecute(JSONObject result, String callBack) {
		if (result != null) {
			if (callBack.equals("loginTask"))
				exploit_json(result);
			if (callBack.equals("versionTask"))
				exploit_json_applicationVersion(result);
		} else {
			Toast.makeText(this, AkeoLib.msgError, Toast.LENGTH_SHORT).show();
			loading.setVisibility(View.GONE);
			btn_cnx.setVisibility(View.VISIBLE);
		}
	}

	/** parse le json */
	public void exploit_json(JSONObject json) {
		// JSONException from any missing or mistyped key lands in the catch and opens the same
		// error dialog as a rejected login. Keys read late, such as JointFirstName, can fail after
		// AkeoLib.adviser and AkeoLib.token are already set.
		try {
			// Authentification reussie
			if (json.getString("Authenticate").equals("true")) {
				// sauve les données
				AkeoLib.adviser.Name = json.getString("FirstName") + " " + json.getString("LastName");
				// The adviser ID is the trimmed login committed by btn_cnx, not a server value.
				AkeoLib.adviser.AdviserID = preferences.getString("login", "");
				AkeoLib.adviser.IDZone = json.getInt("IDZone");
				AkeoLib.token = json.getString("Token");

				if (!json.getString("JointFirstName").equals("")) {
					// The line break puts the names below the greeting: hello, newline, "A", and,
					// "B". An empty JointFirstName gives hello, newline, "A".
					prefsEditor.putString("welcome", getString(R.string.hello) + "\n" + json.getString("FirstName")
							+ getString(R.string.and) + json.getString("JointFirstName"));
				} else {
					prefsEditor.putString("welcome", getString(R.string.hello) + "\n" + json.getString("FirstName"));
				}
				prefsEditor.putString("name", json.getString("FirstName") + " " + json.getString("LastName"));
				prefsEditor.putInt("idZone", json.getInt("IDZone"));
				prefsEditor.putString("token", json.getString("Token"));
				// Greeting, name, idZone and token are stored together in one commit; the greeting
				// is what Welcome shows.
				prefsEditor.commit();

				// ------------------ try GetApplicationStatus
				// ------------------
				// Verifie que l'application est bien opérationnelle, accessible
				// pour l'utilisateur, et à jour
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action", "GetApplicationStatus"));
				// The token must be set in AkeoLib above before this line reads it. V sends the
				// local versionNumber as decimal text.
				nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
				nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
				// The reply goes to exploit_json_applicationVersion through the "versionTask" tag.
				LoginTask versionTask = new LoginTask(this, urlApiNomade, nameValuePairs, "versionTask");
				versionTask.execute();

			} else {
				// The error dialog's OK finishes the activity, so a rejected user must reopen the
				// screen to retry.
				Show_error_login();
			}
		} catch (Exception e1) {
			Show_error_login();
			e1.printStackTrace();
		}
	}

	// ===== JSON =====
	/** parse le json */
	public void exploit_json_applicationVersion(JSONObject json) {

		// Any Response other than "status", or a missing one, opens the error dialog. Otherwise
		// the lowest bit of BinValue chooses: set (3 & 1 = 1) means the versions are compared,
		// clear (2 & 1 = 0) means the maintenance dialog.
		try {
			// Si l'application à été connectée avec succes
			if (json.getString("Response").equals("status")) {
				// A missing or non-numeric BinValue or VersionNumber is caught here and opens
				// Accueil_smart without saving checkStayCnx.
				try {
					// EN cours de maintenance?
					if ((json.getInt("BinValue") & 1) == 1) {
						txt_loading.setText(getString(R.string.okLogin));
						// Si l'utilisateur a une version d'Akeolib plus récente
						// que celle déployée
						if (AkeoLib.versionNumber > json.getInt("VersionNumber")) {
							// A local version above the server's, for example 12 against 10, leads
							// here. Only doBtnOk has a body, and it closes the screen.
							Dialog_Common dialog_deploiement = new Dialog_Common(this, getString(R.string.maj),
									getString(R.string.majDeploiement), R.drawable.warning, R.color.red, true, false,
									false, new I_Dialog_Common() {
										@Override
										public void doBtnOk() {
											finish();
										}

										@Override
										public void doBtnNo() {

										}
										@Override
										public void doBtnYes() {

										}
									});
							// show_dialog returns and the method ends; the spinner stays visible
							// behind the dialog.
							dialog_deploiement.show_dialog();
						}
						// applicationVerion > apkVersionName
						else if (AkeoLib.versionNumber != json.getInt("VersionNumber")) {
							// AkeoLib n'est pas à jour

							Dialog_Common dialog_maj_apk = new Dialog_Common(this, getString(R.string.maj),
									getString(R.string.majApk), R.drawable.warning, R.color.red, false, true, true,
									new I_Dialog_Common() {
										@Override
										public void doBtnOk() {

										}

										@Override
										public void doBtnNo() {
											// Declining the update closes the screen without any
											// further request.
											finish();
										}

										@Override
										public void doBtnYes() {
											// With Constant.VERSION "PROD" the store page for the
											// package in the URI is opened. Any other value
											// downloads the package file directly from
											// R.string.urlApk.
											if (Constant.VERSION.equals("PROD")) {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(Uri.parse("market://details?id=com.akeo.akeolib2"));
												startActivity(intent);
												overridePendingTransition(R.anim.fade, R.anim.hold);
											} else {

												// The dialog uses a horizontal determinate bar and
												// cannot be cancelled by Back or by a touch outside,
												// so the download cannot be abandoned from it.
												final ProgressDialog dialog = new ProgressDialog(Login_smart.this);
												final AQuery aq = new AQuery(Login_smart.this);
												dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												dialog.setIndeterminate(false);
												dialog.setCancelable(false);
												dialog.setInverseBackgroundForced(false);
												dialog.setCanceledOnTouchOutside(false);
												dialog.setTitle(getString(R.string.downloadInProgress));

												String url = getString(R.string.urlApk);
												File ext = Environment.getExternalStorageDirectory();

												// The target path under external storage must match
												// the path the install intent opens in the callback
												// below.
												File target = new File(ext, "Akeo/data/apk/AkeoLib.apk");

												// AQuery.progress attaches the dialog to the
												// download. On a null file the callback does nothing
												// more.
												aq.progress(dialog).download(url, target, new AjaxCallback<File>() {
													@Override
													public void callback(String url, File file, AjaxStatus status) {
														if (file != null) {
															Intent intent = new Intent(Intent.ACTION_VIEW);
															// The URI is rebuilt from the same external storage
															// path rather than taken from file. The
															// package-archive MIME type makes the system offer
															// the installer.
															intent.setDataAndType(
																	Uri.fromFile(
																			new File(Environment.getExternalStorageDirectory()
																					+ "/Akeo/data/apk/AkeoLib.apk")),
																	"application/vnd.android.package-archive");
															startActivity(intent);
														}

													}
												});
											}
										}
									});
							// After Yes the screen stays open behind the store page or the
							// installer; only No finishes it.
							dialog_maj_apk.show_dialog();
						} else {
							// applicationVerion == appliVersionName
							if (checkStayCnx.isChecked())
								prefsEditor.putInt("checkStayCnx", 1);
							else
								prefsEditor.putInt("checkStayCnx", 0);
							// checkStayCnx is written only after a fully passed check, so the
							// automatic jump in onCreate needs one successful round first.
							prefsEditor.commit();
							
							// Equal versions open the home screen, and finishing keeps Back from
							// returning to login.
							Intent intentWelcome = new Intent(getApplicationContext(), Accueil_smart.class);
							startActivity(intentWelcome);
							overridePendingTransition(R.anim.fade, R.anim.hold);
							finish();
						}
					}
					// En cour de maintenance
					else {
						// A clear lowest bit leads here; OK is the only acting button and it
						// closes the screen.
						Dialog_Common dialog_maintenance = new Dialog_Common(this, getString(R.string.maintenance),
								getString(R.string.applicationMaintenance), R.drawable.warning, R.color.red, true,
								false, false, new I_Dialog_Common() {
									@Override
									public void doBtnOk() {
										finish();
									}

									@Override
									public void doBtnNo() {

									}

									@Override
									public void doBtnYes() {

									}
								});
						dialog_maintenance.show_dialog();
					}
				} catch (Exception e) {
					// si le versionNumber de json null
					e.printStackTrace();
					Intent intentWelcome = new Intent(getApplicationContext(), Accueil_smart.class);
					startActivity(intentWelcome);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}

			} else {

				// A Response other than "status" is treated like a rejected login.
				Show_error_login();
			}
		} catch (Exception e1) {
			Show_error_login();
			e1.printStackTrace();
		}
	}

	/**
	 * Shared by every authentication and status failure except a null reply. It shows an orange
	 * warning dialog whose OK finishes the activity, while doBtnNo and doBtnYes do nothing.
	 */
	private void Show_error_login() {
		Dialog_Common dialog_error_login = new Dialog_Common(this, getString(R.string.errorLoginTitle),
				getString(R.string.errorLogin), R.drawable.warning, R.color.orange, true, false, false,
				new I_Dialog_Common() {
					@Override
					public void doBtnOk() {
						finish();
					}

					@Override
					public void doBtnNo() {

					}

					@Override
					public void doBtnYes() {

					}
				});
		dialog_error_login.show_dialog();
	}
}
