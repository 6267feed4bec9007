/*
 * Loads the phones offered for the current contract, shows them in a paged view or a list, and
 * lets the user confirm one before moving on to step 4. On creation it fetches from the web API
 * when the network is up and from the local database otherwise. The web path runs through
 * CommonTask, whose callbacks show the spinner, hand the JSON array to Exploit_json, or fall back
 * to the database. Exploit_json clears the matching local group and refills it, so a later offline
 * load reads the same phones. The contract's BinValue, parsed as an integer, picks which phone
 * group is requested, cached and read, and when bit 1024 is set the first phone is chosen without
 * asking.
 */
package contract;

import adapter.MobileListAdapter;
import adapter.MobilePagerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.MobilePhoneBddMgr;

import com.akeo.akeolib2.R;
import com.androidquery.AQuery;
import com.dorretor.akeolib.Accueil;
import com.viewpagerindicator.TitlePageIndicator;

import dal.MobilePhone;

import java.util.ArrayList;
import java.util.List;

import cysaLia.I_CommonTask;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tools.JSONfunctions;
import tools.Tools;
import tools.cache.image.ImageLoader;

/**
 * Acts as click listener for the title, the two view-mode icons and the two navigation buttons,
 * and as the I_CommonTask receiver for the web request's lifecycle.
 */
public class AddContractStep3 extends Fragment implements View.OnClickListener, I_CommonTask {

	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private View masterView;
	private ProgressBar Loading;
	private TextView txt_titre;
	private ImageView btn_FullScreen;
	private LinearLayout lin_content;
	private Button btn_actionNext;
	public String msgError;
	/**
	 * Backing data for the pager adapter, the list adapter and the choice dialog, so a position
	 * taken from either view indexes straight into it.
	 */
	private ArrayList<MobilePhone> mobilePhoneList;
	private MobileListAdapter mobileListAdapter;

	// Manage UI
	private TextView txt_title_listView;
	private ImageView img_mobileList;
	private ImageView img_mobilePager;
	private ListView lst_mobilePhone;

	private LinearLayout bloc_list;
	private LinearLayout bloc_pager;
	private Button btn_ActionNext;
	private Button btn_ActionBefore;

	private ViewPager viewPager;

	private ImageLoader imageLoader;

	private JSONfunctions jsonFunctions;

	// --Ws Infos --//
	private String urlApi;
	private Context context;
	private String token;
	private String login;

	/**
	 * Views are looked up before loading starts, because both load paths write to Loading,
	 * lin_content, the pager and the two blocks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the database manager, the toasts and AQuery, which all need a Context outside
		// this method.
		context = getActivity();
		urlApi = getString(R.string.urlApi);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();
		masterView = inflater.inflate(R.layout.add_contract_step_3, container,
				false);

		txt_titre = (TextView) masterView.findViewById(R.id.id_txt_titre);
		btn_FullScreen = (ImageView) masterView
				.findViewById(R.id.id_img_fullscreen);

		// The icon mirrors the fullscreen flag: 1 shows the minus icon, any other value the plus
		// icon; onClick repeats this test after toggling.
		if (AkeoLib.checkFullScreen == 1) {
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		} else {
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}

		Loading = (ProgressBar) masterView
				.findViewById(R.id.id_progress_loading);
		lin_content = (LinearLayout) masterView
				.findViewById(R.id.id_lin_content);
		txt_title_listView = (TextView) masterView
				.findViewById(R.id.id_txt_titleListView);
		txt_title_listView.setBackgroundColor(AkeoLib.contract.ColorStyle);

		img_mobileList = (ImageView) masterView
				.findViewById(R.id.id_img_MobileList);
		img_mobilePager = (ImageView) masterView
				.findViewById(R.id.id_img_MobilePager);
		lst_mobilePhone = (ListView) masterView
				.findViewById(R.id.id_list_mobilePhone);

		viewPager = (ViewPager) masterView.findViewById(R.id.viewPager);
		bloc_list = (LinearLayout) masterView.findViewById(R.id.id_bloc_list);
		bloc_pager = (LinearLayout) masterView
				.findViewById(R.id.id_bloc_pager);
		btn_ActionNext = (Button) masterView
				.findViewById(R.id.id_btn_actionNext);
		btn_ActionBefore = (Button) masterView
				.findViewById(R.id.id_btn_actionBefore);

		// Both default to an empty string when the key has never been saved.
		token = preferences.getString("token", "");
		login = preferences.getString("login", "");
		imageLoader = new ImageLoader(getActivity());
		// With no connection the web request is skipped entirely and the last cached list is read.
		if (Tools.isNetworkConnected(context)) {
			GetDataListToWeb();
		} else {
			GetDataListToBdd();
		}

		lst_mobilePhone
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Show_Dialog_MobileChoice(position);
					}
				});

		// Event mgr
		txt_titre.setOnClickListener(this);
		img_mobileList.setOnClickListener(this);
		img_mobilePager.setOnClickListener(this);

		btn_ActionNext.setOnClickListener(this);
		btn_ActionBefore.setOnClickListener(this);

		return masterView;

	}

	/**
	 * Offline load: reads the phone group selected by the contract's BinValue from the local
	 * database, then shows it in the pager, or auto-selects the first phone and opens step 4 when
	 * bit 1024 is set.
	 */
	private void GetDataListToBdd() {
		mobilePhoneList = new ArrayList<MobilePhone>();

		try {
			MobilePhoneBddMgr mobilePhoneBddMgr = new MobilePhoneBddMgr(context);
			mobilePhoneBddMgr.Open();

			// The checks run in a fixed order and each match replaces the list, so the last
			// matching mask wins; for BinValue 9216, the 1024 test matches first, then the 9216
			// test matches and its group is what remains.
			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 1024) == 1024) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(1024);
			}

			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 2048) == 2048) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(2048);
			}

			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 4096) == 4096) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(4096);
			}

			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 16384) == 16384) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(16384);
			}

			// The combined masks need both bits: 9216 is 8192+1024, 10240 is 8192+2048, 12288 is
			// 8192+4096 and 24576 is 8192+16384.
			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 9216) == 9216) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(9216);
			}

			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 10240) == 10240) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(10240);

			}

			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 12288) == 12288) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(12288);
			}

			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 24576) == 24576) {
				mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(24576);
			}

			// The database is closed before any view or navigation work, so nothing below depends
			// on it staying open.
			mobilePhoneBddMgr.Close();

			// Bit 1024 set: the first phone is selected and step 4 opens directly
			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 1024) == 1024) {

				ViewPager viewPager = (ViewPager) masterView
						.findViewById(R.id.viewPager);
				MobilePagerAdapter adapter = new MobilePagerAdapter(
						getActivity(), mobilePhoneList);
				viewPager.setAdapter(adapter);
				TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView
						.findViewById(R.id.titles);
				titleIndicator
						.setBackgroundColor(AkeoLib.contract.ColorStyle);
				titleIndicator.setViewPager(viewPager);
				bloc_list.setVisibility(View.GONE);
				bloc_pager.setVisibility(View.VISIBLE);

				// An empty list makes get(0) throw; the catch below then hides the spinner and
				// shows the network error toast.
				MobilePhone autoMobilePhone = mobilePhoneList.get(0);
				Log.e("MOBILEPHONEMODEL", autoMobilePhone.Model);
				AkeoLib.contract.MobilePhoneID = autoMobilePhone.MobilePhoneID;
				AkeoLib.app_MobilePhone = autoMobilePhone;

				Fragment mContent = new AddContractStep4();
				// The fragment may already be detached; returning here also skips the pager setup
				// at the end of the try block.
				if (getActivity() == null) {
					return;
				}

				// The spinner is hidden only on this path, since switchContentWithBackStack needs
				// an Accueil host.
				if (getActivity() instanceof Accueil) {
					Loading.setVisibility(View.GONE);
					lin_content.setVisibility(View.VISIBLE);
					((Accueil) getActivity()).switchContentWithBackStack(
							mContent, "step4");
				}
			} else {
				Loading.setVisibility(View.GONE);
				lin_content.setVisibility(View.VISIBLE);

				ViewPager viewPager = (ViewPager) masterView
						.findViewById(R.id.viewPager);
				MobilePagerAdapter adapter = new MobilePagerAdapter(
						getActivity(), mobilePhoneList);
				viewPager.setAdapter(adapter);
				TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView
						.findViewById(R.id.titles);
				titleIndicator
						.setBackgroundColor(AkeoLib.contract.ColorStyle);
				titleIndicator.setViewPager(viewPager);
				bloc_list.setVisibility(View.GONE);
				bloc_pager.setVisibility(View.VISIBLE);

			}

			// Runs after either branch unless the early return fired, binding the pager once more
			// to the same list and keeping the pager block visible.
			ViewPager viewPager = (ViewPager) masterView
					.findViewById(R.id.viewPager);
			MobilePagerAdapter adapter = new MobilePagerAdapter(getActivity(),
					mobilePhoneList);
			viewPager.setAdapter(adapter);
			TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView
					.findViewById(R.id.titles);
			titleIndicator.setBackgroundColor(AkeoLib.contract.ColorStyle);
			titleIndicator.setViewPager(viewPager);
			bloc_list.setVisibility(View.GONE);
			bloc_pager.setVisibility(View.VISIBLE);
		} catch (Exception exJson) {
			exJson.printStackTrace();
			Loading.setVisibility(View.GONE);
			Toast.makeText(context, getString(R.string.networkError),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Online load: builds the request parameters and starts CommonTask; the reply arrives through
	 * doPreExecute, onResult, onError or onBdd.
	 */
	private void GetDataListToWeb() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action",
				"GetMobilePhoneList"));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer
				.toString(AkeoLib.versionNumber)));

		// Only an exact match adds the BV parameter; for example 1024 sends BV=1024, while 3072
		// (1024+2048) matches no case and the request goes out with no BV.
		switch (Integer.parseInt(AkeoLib.contract.BinValue)) {
		case 1024:
			nameValuePairs.add(new BasicNameValuePair("BV", "1024"));
			Log.e("BinValue", "1024");
			break;
		case 2048:
			nameValuePairs.add(new BasicNameValuePair("BV", "2048"));
			Log.e("BinValue", "2048");
			break;
		case 4096:
			nameValuePairs.add(new BasicNameValuePair("BV", "4096"));
			Log.e("BinValue", "4096");
			break;
		case 9216:
			nameValuePairs.add(new BasicNameValuePair("BV", "9216"));
			Log.e("BinValue", "9216");
			break;
		case 10240:
			nameValuePairs.add(new BasicNameValuePair("BV", "10240"));
			Log.e("BinValue", "10240");
			break;
		case 12288:
			nameValuePairs.add(new BasicNameValuePair("BV", "12288"));
			Log.e("BinValue", "12288");
			break;
		case 16384:
			nameValuePairs.add(new BasicNameValuePair("BV", "16384"));
			Log.e("BinValue", "16384");
			break;
		case 24576:
			nameValuePairs.add(new BasicNameValuePair("BV", "24576"));
			Log.e("BinValue", "24576");
			break;
		default:
			break;
		}

		// The tag "GetMobilePhoneList" matches the action parameter above.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,
				"GetMobilePhoneList", getActivity());
		commonTask.execute();
	}

	/**
	 * Turns the web reply into MobilePhone objects, replaces the cached group in the local
	 * database with them, then shows or auto-selects them exactly as the offline path does.
	 */
	public void Exploit_json(JSONArray mobileJArray) {
		mobilePhoneList = new ArrayList<MobilePhone>();

		try {
			// Stays "0" when no mask below matches, and every phone saved in this call then
			// carries BinValue "0".
			String tempBddBinValue = "0";
			MobilePhoneBddMgr mobilePhoneBddMgr = new MobilePhoneBddMgr(context);
			mobilePhoneBddMgr.Open();
			// Single-bit groups are cleared only when bit 8192 is off, leaving combined values to
			// their own tests; for 9216 the 1024 test fails on bit 8192 and the 9216 test clears
			// group 9216 and sets tempBddBinValue to "9216".
			if (((Integer.parseInt(AkeoLib.contract.BinValue) & 1024) == 1024)
					&& ((Integer.parseInt(AkeoLib.contract.BinValue) & 8192) != 8192)) {
				mobilePhoneBddMgr.Clear(1024);
				Log.e("BinValue", "1024");
				tempBddBinValue = "1024";
			}
			if (((Integer.parseInt(AkeoLib.contract.BinValue) & 2048) == 2048)
					&& ((Integer.parseInt(AkeoLib.contract.BinValue) & 8192) != 8192)) {
				mobilePhoneBddMgr.Clear(2048);
				Log.e("BinValue", "2048");
				tempBddBinValue = "2048";
			}
			if (((Integer.parseInt(AkeoLib.contract.BinValue) & 4096) == 4096)
					&& ((Integer.parseInt(AkeoLib.contract.BinValue) & 8192) != 8192)) {
				mobilePhoneBddMgr.Clear(4096);
				Log.e("BinValue", "4096");
				tempBddBinValue = "4096";
			}
			if (((Integer.parseInt(AkeoLib.contract.BinValue) & 16384) == 16384)
					&& ((Integer.parseInt(AkeoLib.contract.BinValue) & 8192) != 8192)) {
				mobilePhoneBddMgr.Clear(16384);
				Log.e("BinValue", "16384");
				tempBddBinValue = "16384";
			}
			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 9216) == 9216) {
				mobilePhoneBddMgr.Clear(9216);
				Log.e("BinValue", "9216");
				tempBddBinValue = "9216";
			}

			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 10240) == 10240) {
				mobilePhoneBddMgr.Clear(10240);
				Log.e("BinValue", "10240");
				tempBddBinValue = "10240";
			}
			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 12288) == 12288) {
				mobilePhoneBddMgr.Clear(12288);
				Log.e("BinValue", "12288");
				tempBddBinValue = "12288";
			}
			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 24576) == 24576) {
				mobilePhoneBddMgr.Clear(24576);
				Log.e("BinValue", "24576");
				tempBddBinValue = "24576";
			}

			// A missing key makes getString throw JSONException; the catch then shows the error,
			// and phones inserted before that point stay in the database.
			for (int i = 0; i < mobileJArray.length(); i++) {
				JSONObject mobileJObject = mobileJArray.getJSONObject(i);
				MobilePhone mobilePhone = new MobilePhone();

				mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
				mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
				mobilePhone.SupplierModel = mobileJObject.getString("SM");
				mobilePhone.Model = mobileJObject.getString("M");
				mobilePhone.ShortDescription = mobileJObject.getString("SD");
				mobilePhone.Description = mobileJObject.getString("D");

				mobilePhone.AmountWithTaxes12 = mobileJObject
						.getString("AWT12");
				mobilePhone.AmountWithTaxes24 = mobileJObject
						.getString("AWT24");
				mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");

				mobilePhone.VB = mobileJObject.getString("VB");

				mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
				mobilePhone.DateN = mobileJObject.getString("N");
				mobilePhone.OdrLink = mobileJObject.getString("ODRL");
				mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");

				mobilePhone.MobilePhoneCaracteristique = mobileJObject
						.getString("MPC");
				// Tags each stored phone with the group chosen above, the same value the offline
				// path passes to GetMobilePhoneList.
				mobilePhone.BinValue = tempBddBinValue;

				mobilePhoneList.add(mobilePhone);
				mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
			}

			// Closed after the loop and before any view work or navigation.
			mobilePhoneBddMgr.Close();

			// Bit 1024 set: the first phone is selected and step 4 opens directly
			if ((Integer.parseInt(AkeoLib.contract.BinValue) & 1024) == 1024) {

				ViewPager viewPager = (ViewPager) masterView
						.findViewById(R.id.viewPager);
				MobilePagerAdapter adapter = new MobilePagerAdapter(
						getActivity(), mobilePhoneList);
				viewPager.setAdapter(adapter);
				TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView
						.findViewById(R.id.titles);
				titleIndicator
						.setBackgroundColor(AkeoLib.contract.ColorStyle);
				titleIndicator.setViewPager(viewPager);
				bloc_list.setVisibility(View.GONE);
				bloc_pager.setVisibility(View.VISIBLE);

				// As on the offline path, an empty reply makes get(0) throw and lands in the catch
				// below.
				MobilePhone autoMobilePhone = mobilePhoneList.get(0);
				Log.e("MOBILEPHONEMODEL", autoMobilePhone.Model);
				AkeoLib.contract.MobilePhoneID = autoMobilePhone.MobilePhoneID;
				AkeoLib.app_MobilePhone = autoMobilePhone;

				Fragment mContent = new AddContractStep4();
				if (getActivity() == null) {
					return;
				}

				if (getActivity() instanceof Accueil) {
					Loading.setVisibility(View.GONE);
					lin_content.setVisibility(View.VISIBLE);
					((Accueil) getActivity()).switchContentWithBackStack(
							mContent, "step4");
				}
			} else {
				Loading.setVisibility(View.GONE);
				lin_content.setVisibility(View.VISIBLE);

				ViewPager viewPager = (ViewPager) masterView
						.findViewById(R.id.viewPager);
				MobilePagerAdapter adapter = new MobilePagerAdapter(
						getActivity(), mobilePhoneList);
				viewPager.setAdapter(adapter);
				TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView
						.findViewById(R.id.titles);
				titleIndicator
						.setBackgroundColor(AkeoLib.contract.ColorStyle);
				titleIndicator.setViewPager(viewPager);
				bloc_list.setVisibility(View.GONE);
				bloc_pager.setVisibility(View.VISIBLE);

			}
		} catch (final Exception exJson) {
			exJson.printStackTrace();
			Loading.setVisibility(View.GONE);
			Toast.makeText(context, getString(R.string.networkError),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Switches to list mode, building a fresh list adapter on each call; the Next button is hidden
	 * because in this mode a phone is picked by tapping its row.
	 */
	public void EnableMobileList(){

		mobileListAdapter = new MobileListAdapter(getActivity(), mobilePhoneList);
		lst_mobilePhone.setAdapter(mobileListAdapter);

		bloc_list.setVisibility(View.VISIBLE);
		bloc_pager.setVisibility(View.GONE);
		btn_ActionNext.setVisibility(View.GONE);
	}
	
	/**
	 * Switches back to pager mode and shows Next, which opens the dialog for the page currently
	 * shown.
	 */
	public void EnableMobilePager(){
		MobilePagerAdapter adapter = new MobilePagerAdapter(getActivity(),mobilePhoneList);
		viewPager.setAdapter(adapter);
		TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView.findViewById(R.id.titles);
		titleIndicator.setBackgroundColor(AkeoLib.contract.ColorStyle);
		titleIndicator.setViewPager(viewPager);

		bloc_list.setVisibility(View.GONE);
		bloc_pager.setVisibility(View.VISIBLE);
		btn_ActionNext.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Asks the user to confirm one phone; position must be a valid index into mobilePhoneList,
	 * whether it comes from a list row or the pager's current page.
	 */
	public void Show_Dialog_MobileChoice(int position) {

		final Dialog dialog = new Dialog(getActivity(),
				R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_mobile_choice);
		final MobilePhone mobilePhone = mobilePhoneList.get(position);

		TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
		TextView txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
		txt_header.setText(getString(R.string.chooseThisTerminal));
		txt_hunder_header.setText("");

		ImageView img_mobile = (ImageView) dialog.findViewById(R.id.id_img_mobile);
		TextView txt_Model = (TextView) dialog.findViewById(R.id.id_txt_model);
		TextView txt_ShortDescription = (TextView) dialog.findViewById(R.id.id_txt_shortDescription);
		TextView txt_AmountWithTaxes = (TextView) dialog.findViewById(R.id.id_txt_awt);

		// The thumbnail name is the supplier model with spaces turned into underscores; for
		// example "Model X" loads urlthumbnails + "Model_X.png".
		String img = mobilePhone.SupplierModel.replace(" ", "_");
		AQuery aq = new AQuery(context);

		aq.id(img_mobile).image(
				getString(R.string.urlthumbnails) + img+".png", false,
				false, 0, 0, null, AQuery.FADE_IN);

		txt_Model.setText(mobilePhone.Model);
		txt_ShortDescription.setText(mobilePhone.ShortDescription);
		// Shows the price for the contract length: 1, 12 or 24 months; for any other NbMonth the
		// amount view keeps its layout text.
		switch (Integer.parseInt(AkeoLib.contract.NbMonth)) {
		case 1: 
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes+"\u20AC");
			break;
		case 12:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes12+"\u20AC");
			break;
		case 24:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes24+"\u20AC");
			break;
		default:
			break;
		}

		Button btn_yes = (Button)dialog.findViewById(R.id.id_btn_yes);
		Button btn_no = (Button)dialog.findViewById(R.id.id_btn_no);

		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so it is gone even when the host check below
				// returns early.
				dialog.dismiss();
				Log.e("MOBILEPHONEMODEL", mobilePhone.Model);
				AkeoLib.contract.MobilePhoneID = mobilePhone.MobilePhoneID;
				AkeoLib.app_MobilePhone = mobilePhone;
				Fragment mContent = new AddContractStep4();
				// The selection is already stored in the shared contract state before this check,
				// so it persists even if navigation is skipped.
				if (getActivity() == null) {
					return;
				}
				if (getActivity() instanceof Accueil) {
					((Accueil) getActivity()).switchContentWithBackStack(
							mContent, "step4");

				}


			}
		});	


		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		

		dialog.show();		
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, and the tests are separate ifs rather than else-ifs, each
		// handling one of the five registered views.
		if(v==txt_titre){
			if(getActivity() instanceof Accueil){
				Accueil fca = (Accueil) getActivity();
				fca.FullScreen();		
			}

			// The flag is read after FullScreen() has run, so the icon matches whatever state that
			// call left.
			if(AkeoLib.checkFullScreen==1){
				btn_FullScreen.setImageResource(R.drawable.circled_moins);
			}
			else{
				btn_FullScreen.setImageResource(R.drawable.circled_plus);
			}	
		}

		if(v==img_mobileList){
			EnableMobileList();
		}
		if(v==img_mobilePager){
			EnableMobilePager();
		}

		if(v==btn_ActionBefore){
			// Returns to the previous contract step via the support fragment back stack.
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if(v==btn_ActionNext){
			// Index alignment holds because the pager adapter uses the same mobilePhoneList. With no
			// phone there is nothing to choose.
			if(mobilePhoneList != null && !mobilePhoneList.isEmpty())
				Show_Dialog_MobileChoice(viewPager.getCurrentItem());
		}
	}

	@Override
	public void doPreExecute() {
		// Hides the content while the request runs; both load paths show it again when they
		// finish.
		Loading.setVisibility(View.VISIBLE);
		lin_content.setVisibility(View.GONE);
	}

	@Override
	public void onError(String msgError) {
		// The error message is not shown; the screen falls back to the cached list instead.
		GetDataListToBdd();
	}

	@Override
	public void onResult(JSONArray jArray) {
		Exploit_json(jArray);
	}

	@Override
	public void onBdd() {
		// Reached through the same callback interface and handled like an error, by loading from
		// the local database.
		GetDataListToBdd();
	}

}
