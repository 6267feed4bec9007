/*
 * Runs a blocking dialog that asks whether to refresh local data and, if the user agrees and the
 * network is up, starts a background task that downloads the adviser's customers, then contracts,
 * then a home image, and rewrites the local database and the image file. The dialog's views are
 * handed to the worker, which drives the progress bar and message and shows the bottom button row
 * again when it ends. The stages run strictly in order, and any failure stops the later ones. The
 * outcome is recorded in shared preferences as the "versionBdd" integer: Constant.VERSION_BDD on
 * success and 0 on failure.
 */
package tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.AkeoLib;

import bdd.ContractBddMgr;
import bdd.CustomerBddMgr;

import com.akeo.akeolib2.R;

import dal.Contract;
import dal.Customer;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MajData_SM {

	/**
	 * Created on each show_maj_dialog call; the button listeners dismiss it.
	 */
	private Dialog dialog;

	/**
	 * Shared with MyWorker, which sets the header text when the update starts.
	 */
	private TextView txt_header;

	private Activity activity;
	private String adviserID;
	private String token;
	/**
	 * Stored here, but the request parameters read the version, token and adviser ID from
	 * AkeoLib's static fields instead.
	 */
	private int versionNumber;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Performs the HTTP calls that return JSON arrays; used from the worker's background thread.
	 */
	private JSONfunctions_N jsonFunctions;

	public MajData_SM(Activity ctx, String adviserID, String token,
					  int versionNumber) {
		activity = ctx;
		this.adviserID = adviserID;
		this.token = token;
		this.versionNumber = versionNumber;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = preferences.edit();
		jsonFunctions = new JSONfunctions_N(activity, null);
	}

	/**
	 * Builds and shows the dialog with Yes/No choices. Yes starts the update, No closes both the
	 * dialog and the activity, and OK, shown after Yes, only closes the dialog.
	 */
	public void show_maj_dialog() {
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_maj_data);
		// Back and outside touches cannot close the dialog, so the user has to press one of the
		// buttons.
		dialog.setCancelable(false);

		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.7f;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.getWindow().setAttributes(lp);

		LinearLayout lin_icon = (LinearLayout) dialog
				.findViewById(R.id.id_lin_icon);
		lin_icon.setVisibility(View.GONE);

		txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
		final TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_msg);

		final ProgressBar progress = (ProgressBar) dialog
				.findViewById(R.id.progressBar1);
		progress.setVisibility(View.INVISIBLE);

		final RelativeLayout rel_button = (RelativeLayout) dialog
				.findViewById(R.id.id_rel_bottom);
		final Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
		final Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);
		final Button btn_ok = (Button) dialog.findViewById(R.id.id_btn_ok);

		btn_ok.setVisibility(View.GONE);

		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a network connection, only the message changes and the Yes/No buttons
				// stay, so the user can try again.
				if (Tools.isNetworkConnected(activity)) {
					rel_button.setVisibility(View.INVISIBLE);
					btn_yes.setVisibility(View.INVISIBLE);
					btn_no.setVisibility(View.INVISIBLE);
					// OK is made visible now, but the bottom row stays hidden until
					// MyWorker.onPostExecute shows it again.
					btn_ok.setVisibility(View.VISIBLE);

					new MyWorker(activity, progress, txt_msg, rel_button,
							adviserID, token).execute();
				} else {
					txt_msg.setText(activity.getString(R.string.noCnxNetwork));
				}
			}
		});

		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				activity.finish();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sets the progress bar maximum in onPreExecute, downloads and stores the data in
	 * doInBackground, and then writes the result to preferences and the text view in
	 * onPostExecute. doInBackground returns null on success, or the message of the first stage
	 * that failed.
	 */
	final class MyWorker extends AsyncTask<Void, Integer, String> {

		private final Activity parent;
		private final ProgressBar progress;
		private final RelativeLayout relativeLayout;
		private final TextView textview;

		private String adviserID;
		private String token;

		/**
		 * Message shown for each progress step, indexed the same way as progr. Steps 0 to 2 show
		 * the customer text, and steps 3 to 6 (including the image stage) show the contract text.
		 */
		private final int[] titles = { R.string.loadingCustomer,
				R.string.loadingCustomer, R.string.loadingCustomer,
				R.string.loadingContract, R.string.loadingContract,
				R.string.loadingContract, R.string.loadingContract };
		/**
		 * Increment for each of the seven publishProgress calls, in order: start, customer fetch,
		 * customer insert, contract fetch, contract insert, image fetch, end. Their sum, 105, is
		 * the bar maximum, so a run with no error fills it exactly.
		 */
		private final int[] progr = { 5, 10, 25, 10, 25, 25, 5 };
		/**
		 * Next step in titles and progr. It is only touched on the UI thread, and it stays below 7
		 * because there are at most seven publishProgress calls.
		 */
		private int index;

		public MyWorker(Activity ctx, ProgressBar prog, TextView txtView,
						RelativeLayout rel_bottom, String adviserID, String token) {
			parent = ctx;
			progress = prog;
			textview = txtView;
			relativeLayout = rel_bottom;
			this.adviserID = adviserID;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			relativeLayout.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			textview.setText(R.string.loadingCustomer);
			txt_header.setText("Mise à jour en cours");
			// Sums progr so the maximum matches the increments: 5+10+25+10+25+25+5 = 105.
			int max = 0;
			for (int r : progr) {
				max += r;
			}
			progress.setMax(max);
			index = 0;
			// First of seven progress steps; it adds 5 and uses index 0.
			publishProgress();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Each stage wraps its own errors in a French message and rethrows. The outer catch
			// turns that message into the task result, so a failure in one stage skips every later
			// stage and the final progress step.
			try {
				// Begin Customers download
				Log.e("RECUP_CUSTOMER",
						"***********************************************");
				Log.e("RECUP_CUSTOMER", "RECUPERATION DES CLIENTS");
				Log.e("RECUP_CUSTOMER",
						"***********************************************");
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action",
							"GetAdviserCustomerList"));
					nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
					JSONArray customerJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi),
							nameValuePairs);
					// Step 1 (+10), after the server replied.
					publishProgress();

					ArrayList<Customer> customerList = new ArrayList<Customer>();
					CustomerBddMgr customerBddMgr = new CustomerBddMgr(activity);
					customerBddMgr.Open();
					// Deletes this adviser's stored customers before inserting the downloaded
					// ones, so the local table ends up mirroring the server list.
					customerBddMgr.Clear(adviserID);

					for (int i = 0; i < customerJArray.length(); i++) {
						JSONObject customerJObject = customerJArray
								.getJSONObject(i);
						Customer customer = new Customer();
						customer.CustomerID = customerJObject.getString("ID");
						customer.CustomerName = customerJObject.getString("N");
						StringBuilder fullAddress = new StringBuilder();
						fullAddress.append(customerJObject.getString("A1"))
								.append(customerJObject.getString("A2"))
								.append(customerJObject.getString("A3"));
						customer.AddressCity = customerJObject.getString("A1");
						customer.ComplementaryAdress = customerJObject.getString("A2");

						customer.LastName = customerJObject.getString("LN");
						customer.FirstName = customerJObject.getString("FN");
						customer.CompanyName = customerJObject.getString("CN");
						customer.Email = customerJObject.getString("EM");
						customer.CivilityID = customerJObject.getString("CV");
						customer.CustomerTypeID = customerJObject.getString("CT");
						customer.RcsNumber = customerJObject.getString("RCSN");
						customer.VatNumber = customerJObject.getString("VATN");
						customer.NafCode = customerJObject.getString("NAFC");

						customer.PhoneNumber = customerJObject.getString("PN");
						customer.Zipcode = customerJObject.getString("ZC");
						customer.City = customerJObject.getString("C");
						customer.Country = customerJObject.getString("IDC");
						customer.BirthDay = customerJObject.getString("BirthDay");

						// Synchro ID 0 is set on each downloaded row before insertion.
						customer.setSynchroID(0);
						customer.AdviserID = adviserID;
						customerList.add(customer);

						customerBddMgr.InsertCustomer(customer);
					}
					// Reached only if every row parsed; a missing key makes getString throw, which
					// jumps to the catch before Close runs.
					customerBddMgr.Close();

				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception(
							"Une erreur est surnevenue lors de la mise à jour des Clients");
				}
				// End Customers download

				publishProgress();

				// Begin contracts download
				Log.e("RECUP_CONTRAT",
						"***********************************************");
				Log.e("RECUP_CONTRAT", "RECUPERATION DES CONTRATS");
				Log.e("RECUP_CONTRAT",
						"***********************************************");
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action",
							"GetAdviserMobileContractList"));
					nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
					JSONArray contractJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi),
							nameValuePairs);
					// Step 3 (+10), after the contract list arrived.
					publishProgress();

					ArrayList<Contract> contractList = new ArrayList<Contract>();
					ContractBddMgr contractBddMgr = new ContractBddMgr(activity);
					contractBddMgr.Open();

					// Deletes this adviser's stored contracts before the downloaded ones are
					// inserted.
					contractBddMgr.Clear(adviserID);

					contractList = contractBddMgr
							.GetContractListForSynchro(adviserID);

					// Guards the append loop below against a null list from the manager.
					if (contractList == null) {
						contractList = new ArrayList<Contract>();
					}
					
					for (int i = 0; i < contractJArray.length(); i++) {
						JSONObject contractJObject = contractJArray
								.getJSONObject(i);
						Contract contract = new Contract();

						contract.CustomerID = contractJObject.getString("IDC");
						contract.ContractID = contractJObject.getString("IC");
						contract.CustomerName = contractJObject.getString("N");
						contract.AdviserID = adviserID;

						contract.ForfaitTitle = contractJObject
								.getString("CT");
						contract.CreationDate = contractJObject.getString("D");
						contract.Model = contractJObject.getString("M");
						contract.UrlImgModel = contractJObject.getString("SM");
						contract.Status = contractJObject.getString("STS");
						contract.BinValue = contractJObject.getString("S");

						contract.setSynchroID(0);
						contractList.add(contract);
						contractBddMgr.InsertContract(contract);
					}
					contractBddMgr.Close();
				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception(
							"Une erreur est surnevenue lors de la mise à jour des Contrats");
				}
				// End contracts download
				publishProgress();

				// Begin MainImage download
				Log.e("RECUP_IMAGE",
						"***********************************************");
				Log.e("RECUP_IMAGE", "RECUPERATION DE L'IMAGE D'ACCUEIL");
				Log.e("RECUP_IMAGE",
						"***********************************************");
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action",
							"GetImagePlanification"));
					nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
					nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
					nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
					JSONArray imageJArray = jsonFunctions.getJsonArrayfromURL(activity.getString(R.string.urlApi),
							nameValuePairs);
					// Step 5 (+25), after the image list arrived; the image files themselves are
					// still to be downloaded.
					publishProgress();
					// Every entry is written to the same accueil.png path, so when the array holds
					// several URLs the last one downloaded is the file that remains.
					for (int i = 0; i < imageJArray.length(); i++) {
						JSONObject imageJObject = imageJArray
								.getJSONObject(i);

						InputStream input;
						OutputStream output;
						try {
							URL url = new URL(imageJObject.getString("Url"));
							URLConnection connection = url.openConnection();
							connection.connect();

							// download the file
							input = new BufferedInputStream(url.openStream());
							output = new FileOutputStream(
									Environment.getExternalStorageDirectory()
											+ "/Akeo/data/img/accueil.png");

							byte data[] = new byte[1024];
							long total = 0;
							int count;
							// Copies the stream in 1024-byte chunks until read returns -1 at end
							// of stream.
							while ((count = input.read(data)) != -1) {
								total += count;
								output.write(data, 0, count);
							}

							output.flush();
							output.close();
							input.close();
						} catch (Exception e) {
							// This message is wrapped again by the outer image catch, which
							// rethrows the same text.
							throw new Exception(
									"Une erreur est surnevenue lors de la mise à jour de l'image d'accueil");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception(
							"Une erreur est surnevenue lors de la mise à jour de l'image d'accueil");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returns the wrapped stage message as the result, which onPostExecute shows to
				// the user.
				return e.getMessage();
			}
			// Step 6 (+5), reached only when all three stages succeeded.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			textview.setText(titles[index]);
			progress.incrementProgressBy(progr[index]);
			index++;
		}

		@Override
		protected void onPostExecute(String result) {
			// Gets the preferences and editor again; the outer class's fields are overwritten with
			// them.
			preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			prefsEditor = preferences.edit();
			// A non-null result is a stage's error message. Setting "versionBdd" to 0 records that
			// the stored data is not current.
			if (result != null) {
				Log.e("BDD", "Erreur dans la recup des infos je repasse la versionbd ");
				prefsEditor.putInt("versionBdd", 0);
				prefsEditor.commit();
				textview.setText(result);
				progress.setVisibility(View.GONE);
				// Showing the bottom row again lets the user reach the OK button that was made
				// visible when Yes was pressed.
				relativeLayout.setVisibility(View.VISIBLE);
			} else {
				Log.e("BDD", "Maj ok je mets à jours la versionbd ");
				// On success, marks the stored data as matching Constant.VERSION_BDD.
				prefsEditor.putInt("versionBdd", Constant.VERSION_BDD);
				prefsEditor.commit();
				textview.setText(activity.getString(R.string.okMaj));
				progress.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
