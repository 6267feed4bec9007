/*
 * Runs the tablet sign-in screen. It fills in the last saved login and password, and offers to
 * install the app whose package is queried in onCreate when that app is absent. If a previous
 * sign-in stored checkStayCnx as 1, it goes straight to Accueil. Tapping connect saves the
 * credentials and starts a LoginTask tagged "loginTask"; doPostExecute routes each reply by its
 * tag. A successful authentication stores the adviser data and token, then starts a second
 * LoginTask tagged "versionTask" whose status reply leads to a maintenance text, a deployment
 * text, an update dialog or Accueil.
 */
package com.dorretor.akeolib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import com.akeo.akeolib2.R;

import java.util.ArrayList;
import java.util.List;

import cysaLia.I_LoginTask;

import myTask.LoginTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tools.MajApk;

/**
 * Implements I_LoginTask so each LoginTask it creates with this as first argument can report back
 * through doPreExecute and doPostExecute.
 */
public class Login extends Activity implements I_LoginTask {

	public String msgError;
	public JSONObject jObject;

	/**
	 * URL receives the Authenticate request and urlApiNomade the GetApplicationStatus request;
	 * both are read from string resources in onCreate.
	 */
	private String URL, urlApiNomade;
	private SharedPreferences preferences;
	/**
	 * One editor serves the whole activity, and every batch of puts ends with commit. The commit
	 * makes values written in btn_cnx readable again in exploit_json.
	 */
	private SharedPreferences.Editor prefsEditor;
	private EditText edit_login, edit_password;
	/**
	 * txt_loading is the only status display on this screen: waiting text, login errors and the
	 * maintenance or deployment messages all replace each other here.
	 */
	private TextView txt_loading;
	private CheckBox checkStayCnx;
	private ProgressBar loading;
	private LinearLayout lin;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// préférences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = preferences.edit();

		// champs
		txt_loading = (TextView) findViewById(R.id.id_txt_loading);
		// INVISIBLE keeps the view's space in the layout, so showing it in doPreExecute does not
		// shift the fields.
		txt_loading.setVisibility(TextView.INVISIBLE);
		edit_login = (EditText) findViewById(R.id.id_edit_login);
		edit_password = (EditText) findViewById(R.id.id_edit_password);
		checkStayCnx = (CheckBox) findViewById(R.id.id_check_param);
		loading = (ProgressBar) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		// initialise les valeurs, pour le dernier utilisateur connecté
		edit_login.setText(preferences.getString("login", ""));
		// Both keys are absent on first launch, so the fields start empty; afterwards they hold
		// whatever btn_cnx last committed.
		edit_password.setText(preferences.getString("password", ""));

		// initialise la version Name
		TextView txt_versionName = (TextView) findViewById(R.id.id_txt_versionName);
		txt_versionName.setText("v" + AkeoLib.versionName);

		// ouvre un pop-up si acrobat n'est pas installé
		PackageManager pm = getPackageManager();
		try {
			// getApplicationInfo throws NameNotFoundException when the package is not installed,
			// so the dialog below is built only in that case.
			pm.getApplicationInfo("com.adobe.reader", 0);
		} catch (PackageManager.NameNotFoundException e1) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog_synchro);
			// The dialog cannot be cancelled, so the user must pick a button, and both buttons
			// finish this activity.
			dialog.setCancelable(false);
			final TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
			final TextView txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
			final TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
			LinearLayout lin_icon = (LinearLayout) dialog.findViewById(R.id.id_lin_icon);
			lin_icon.setBackgroundResource(R.drawable.icon_acrobat_reader);
			txt_header.setText(getString(R.string.installation));
			// The sub-header is emptied, so only the header and the install message show.
			txt_hunder_header.setText("");
			txt_msg.setText(getString(R.string.installAcrobatReader));
			Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
			Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);
			btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The market URI opens the store details page for that package; startActivity
					// throws ActivityNotFoundException if nothing on the device handles it.
					intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}
			});
			btn_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}
			});
			// show() returns at once, so onCreate goes on with the endpoint setup and the
			// automatic connection check below.
			dialog.show();
		}

		URL = getString(R.string.urlLogin);
		urlApiNomade = getString(R.string.urlApi);

		/* --------------------- Connexion automatique ---------------------- */
		
		if (preferences.getInt("checkStayCnx", 0) == 1) {
			// si checkStayCnx checked, intent vers le menu directement...
			Intent intentWelcome = new Intent(getApplicationContext(), Accueil.class);
			// A stored checkStayCnx of 1 opens Accueil without a new Authenticate request. In this
			// class the key is written as 1 only after a status check where the versions matched.
			startActivity(intentWelcome);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			// finish() takes the login screen off the back stack, so Back from Accueil does not
			// return here.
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
		// checkMaj above compares against the untrimmed field while the login is saved trimmed. A
		// saved "abc" against a typed "abc" gives 0; against "abc " or "abd" it gives 1.
		prefsEditor.putString("password", edit_password.getText().toString());
		// commit writes synchronously before the request starts, which matters because
		// exploit_json reads "login" back as the adviser ID.
		prefsEditor.commit();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "Authenticate"));
		// L and P carry the raw field text, so any surrounding spaces the saved login lost to trim
		// are still sent.
		nameValuePairs.add(new BasicNameValuePair("L", edit_login.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("P", edit_password.getText().toString()));
		// The "loginTask" tag comes back as doPostExecute's callBack and selects exploit_json.
		LoginTask logintask = new LoginTask(this, URL, nameValuePairs, "loginTask");
		logintask.execute();
	}

	/* =========== Fonctions ======= */

	@Override
	public void doPreExecute() {
		// The waiting text stays until a reply handler or a null result overwrites it.
		txt_loading.setText(getString(R.string.waitingConnexion));
		txt_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Routes a reply by the tag given when its LoginTask was created: "loginTask" goes to
	 * exploit_json, "versionTask" to exploit_json_applicationVersion. A null result from either
	 * request shows AkeoLib.msgError in a toast and clears the status text, and the screen stays
	 * usable for another try.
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
			txt_loading.setText("");
		}
	}

	/** parse le json */
	public void exploit_json(JSONObject json) {
		// Any missing key or wrong type makes a JSONObject getter throw JSONException, which the
		// catch below shows as errorLogin. Keys read late, such as JointFirstName, can throw after
		// AkeoLib.adviser and AkeoLib.token are already set.
		try {
			// Authentification reussie
			if (json.getString("Authenticate").equals("true")) {
				// sauve les données
				AkeoLib.adviser.Name = json.getString("FirstName") + " " + json.getString("LastName");
				// The adviser ID is not a server field: it is the trimmed login committed by
				// btn_cnx.
				AkeoLib.adviser.AdviserID = preferences.getString("login", "");
				AkeoLib.adviser.IDZone = json.getInt("IDZone");
				AkeoLib.token = json.getString("Token");

				// JointFirstName must exist even when empty. An empty value gives hello +
				// FirstName; otherwise FirstName "A" and JointFirstName "B" give hello + "A" + and
				// + "B", the greeting Welcome later shows.
				if (!json.getString("JointFirstName").equals("")) {
					prefsEditor.putString("welcome", getString(R.string.hello) + json.getString("FirstName")
							+ getString(R.string.and) + json.getString("JointFirstName"));
				} else {
					prefsEditor.putString("welcome", getString(R.string.hello) + json.getString("FirstName"));
				}
				prefsEditor.putString("name", json.getString("FirstName") + " " + json.getString("LastName"));
				prefsEditor.putInt("idZone", json.getInt("IDZone"));
				prefsEditor.putString("token", json.getString("Token"));
				// The welcome, name, idZone and token values reach storage together in this one
				// commit.
				prefsEditor.commit();

				// ------------------ try GetApplicationStatus
				// ------------------
				// Verifie que l'application est bien opérationnelle, accessible
				// pour l'utilisateur, et à jour
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action", "GetApplicationStatus"));
				// SID must be read after AkeoLib.token is set above. V sends the local
				// versionNumber as decimal text, and the reply's VersionNumber is later compared
				// against it.
				nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
				nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
				// This request goes to urlApiNomade rather than URL, and the tag routes its reply
				// to exploit_json_applicationVersion.
				LoginTask versionTask = new LoginTask(this, urlApiNomade, nameValuePairs, "versionTask");
				versionTask.execute();

			} else {
				// A rejected login leaves the user on this screen with the error text, and the
				// credentials stay saved.
				txt_loading.setText(getString(R.string.errorLogin));
			}
		} catch (Exception e1) {
			txt_loading.setText(getString(R.string.errorLogin));
			e1.printStackTrace();
		}
	}

	// ===== JSON =====
	/** parse le json */
	public void exploit_json_applicationVersion(JSONObject json) {

		// Any Response other than "status", or a missing Response, shows errorLogin. Otherwise the
		// lowest bit of BinValue decides: when it is set (3 & 1 = 1) the versions are compared,
		// and when it is clear (2 & 1 = 0) the maintenance text is shown.
		try {
			// Si l'application à été connectée avec succes
			if (json.getString("Response").equals("status")) {
				// This inner catch handles a missing or non-numeric BinValue or VersionNumber by
				// opening Accueil anyway, and it leaves checkStayCnx untouched.
				try {
					// EN cours de maintenance?
					if ((json.getInt("BinValue") & 1) == 1) {
						// okLogin is written first, and the deployment text overwrites it when the
						// local version is the higher one (for example 12 against 10).
						txt_loading.setText(getString(R.string.okLogin));
						// Si l'utilisateur a une version d'Akeolib plus récente
						// que celle déployée
						if (AkeoLib.versionNumber > json.getInt("VersionNumber"))
							txt_loading.setText("L'application est en cours de déploiement, merci de vous connecter ultérieurement.");
						// applicationVerion > apkVersionName
						else if (AkeoLib.versionNumber != json.getInt("VersionNumber")) {
							// AkeoLib n'est pas à jour
							MajApk majApk = new MajApk(this, 1, getString(R.string.majApk));
							// A local version below the server's, for example 10 against 12,
							// reaches here. MajApk shows the update dialog, and this method does
							// not finish the activity.
							majApk.show_maj_dialog();
						} else {
							// applicationVerion == appliVersionName
							if (checkStayCnx.isChecked())
								prefsEditor.putInt("checkStayCnx", 1);
							else
								prefsEditor.putInt("checkStayCnx", 0);
							// checkStayCnx is saved only on a fully passed check, so the automatic
							// connection in onCreate needs one successful round first.
							prefsEditor.commit();
							
							// Equal versions lead here; finishing afterwards keeps Back from
							// returning to login.
							Intent intentWelcome = new Intent(getApplicationContext(), Accueil.class);
							startActivity(intentWelcome);
							overridePendingTransition(R.anim.fade, R.anim.hold);
							finish();
						}
					}
					// En cour de maintenance
					else
						txt_loading.setText(getString(R.string.applicationMaintenance));
				} catch (Exception e) {
					// si le versionNumber de json null
					e.printStackTrace();
					Intent intentWelcome = new Intent(getApplicationContext(), Accueil.class);
					startActivity(intentWelcome);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}

			} else {
				txt_loading.setText(getString(R.string.errorLogin));
			}
		} catch (Exception e1) {
			// Reached when Response is missing or not text; the user sees the same errorLogin as
			// for a rejected password.
			txt_loading.setText(getString(R.string.errorLogin));
			e1.printStackTrace();
		}
	}
}
