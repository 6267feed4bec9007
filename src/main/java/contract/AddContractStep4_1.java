/*
 * Lets the user pick a mobile phone for the contract held in AkeoLib.contract, shown either in a
 * swipeable pager with a title indicator or in a list. On creation it loads phones from the web
 * API through a CommonTask when the network is up, and from the local MobilePhoneBddMgr store
 * otherwise. The task reports back through the I_CommonTask callbacks: a result is parsed and
 * cached by Exploit_json, and an error falls back to the local store. The contract's BinValue,
 * parsed as an integer, chooses both the BV request parameter and which cached group is read or
 * replaced. Tapping a list row or Next opens a confirmation dialog; confirming writes the phone
 * into AkeoLib and asks the hosting Accueil activity to move on to AddContractStep5. Every loader,
 * adapter and dialog shares the mobilePhoneList field, so list and pager positions index the same
 * data.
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
 * Serves as its own click listener for the title, the two view toggles and the navigation buttons,
 * and as the I_CommonTask callback for the phone-list request.
 */
public class AddContractStep4_1 extends Fragment implements View.OnClickListener, I_CommonTask
{

    // CONTEXT
    private View masterView;
    /**
     * Set from getActivity() in onCreateView and reused for the network check, the database
     * manager, the image loader and toasts.
     */
    private Context context;
    public String msgError;
    private String token, login, urlApi;

    // TEXTVIEW
    private TextView txt_title_listView;

    // BUTTON
    private Button btn_actionNext, btn_ActionNext, btn_ActionBefore;

    // IMAGEVIEW
    private ImageView img_mobileList, img_mobilePager, btn_FullScreen;

    // LISTVIEW
    private ListView lst_mobilePhone;

    // LINEARLAYOUT
    private LinearLayout lin_content, bloc_list, bloc_pager;

    // VIEWPAGER
    private ViewPager viewPager;

    // ADAPTER
    private MobileListAdapter mobileListAdapter;

    // PROGRESSBAR
    private ProgressBar Loading;

    // SHAREDPREFERENCES
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;

    // NETWORK
    private JSONfunctions jsonFunctions;

    // CLASS
    private ArrayList<MobilePhone> mobilePhoneList;

    private ImageLoader imageLoader;

    private TextView txt_titre;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must be assigned before the load below, because both GetDataListToBdd and the network
        // check depend on it.
        context = getActivity();

        // API endpoint handed to CommonTask in GetDataListToWeb.
        urlApi = getString(R.string.urlApi);

        // SHAREDPREFERENCES
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = preferences.edit();

        // The add_contract_step_3 layout must contain every id looked up below, including
        // viewPager and titles, because the results are used directly.
        masterView = inflater.inflate(R.layout.add_contract_step_3, container, false);

        // TEXTVIEW
        txt_titre = (TextView) masterView.findViewById(R.id.id_txt_titre);
        btn_FullScreen = (ImageView) masterView.findViewById(R.id.id_img_fullscreen);
        // A checkFullScreen value of 1 means full screen is on and shows the minus icon; any other
        // value shows the plus icon. onClick applies the same rule after a toggle.
        if(AkeoLib.checkFullScreen == 1)
        { // Activé
            btn_FullScreen.setImageResource(R.drawable.circled_moins);
        }
        else
        { // Normal
            btn_FullScreen.setImageResource(R.drawable.circled_plus);
        }
        // PROGRESSBAR
        Loading = (ProgressBar) masterView.findViewById(R.id.id_progress_loading);

        // LINEARLAYOUT
        lin_content = (LinearLayout) masterView.findViewById(R.id.id_lin_content);

        // TEXTVIEW
        txt_title_listView = (TextView) masterView.findViewById(R.id.id_txt_titleListView);
        // Reads ColorStyle from AkeoLib.contract, so that contract must already be set when this
        // fragment is created.
        txt_title_listView.setBackgroundColor(AkeoLib.contract.ColorStyle);

        // IMAGEVIEW
        img_mobileList = (ImageView) masterView.findViewById(R.id.id_img_MobileList);
        img_mobilePager = (ImageView) masterView.findViewById(R.id.id_img_MobilePager);

        // LISTVIW
        lst_mobilePhone = (ListView) masterView.findViewById(R.id.id_list_mobilePhone);

        // VIEWPAGER
        viewPager = (ViewPager) masterView.findViewById(R.id.viewPager);

        // LINEARLAYOUT
        bloc_list = (LinearLayout) masterView.findViewById(R.id.id_bloc_list);
        bloc_pager = (LinearLayout) masterView.findViewById(R.id.id_bloc_pager);

        // BUTTON
        btn_ActionNext = (Button) masterView.findViewById(R.id.id_btn_actionNext);
        btn_ActionBefore = (Button) masterView.findViewById(R.id.id_btn_actionBefore);

        // Both values fall back to an empty string when the preference is missing.
        token = preferences.getString("token", "");
        login = preferences.getString("login", "");

        // IMAGELOADER
        imageLoader = new ImageLoader(getActivity());

        //FUNCTION
        if (Tools.isNetworkConnected(context))
        {
            // The web result arrives later through the callbacks at the end of the class, so every
            // view bound above must already exist.
            GetDataListToWeb();
        }
        else
        {
            // With no connection, the cached phones are read synchronously and shown before the
            // view is returned.
            GetDataListToBdd();
        }

        // LISTENER
        lst_mobilePhone.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The row position is used as an index into mobilePhoneList, the same list that
                // EnableMobileList gives to MobileListAdapter.
                Show_Dialog_MobileChoice(position);
            }
        });

        // All five views are routed to onClick, which tells them apart by object identity.
        txt_titre.setOnClickListener(this);
        img_mobileList.setOnClickListener(this);
        img_mobilePager.setOnClickListener(this);
        btn_ActionNext.setOnClickListener(this);
        btn_ActionBefore.setOnClickListener(this);

        return masterView;
    }

    /**
     * Reads cached phones for the contract's BinValue and displays them in the pager. When the
     * 1024 bit is set, it also picks the first phone automatically and jumps to AddContractStep4.
     */
    private void GetDataListToBdd()
    {
        mobilePhoneList = new ArrayList<MobilePhone>();

        try
        {
            MobilePhoneBddMgr mobilePhoneBddMgr = new MobilePhoneBddMgr(context);
            mobilePhoneBddMgr.Open();

            // Each matching mask replaces the list, so the last match in this order wins. Example:
            // BinValue 9216 matches 1024 first, then 9216; 2048, 4096, 16384, 10240, 12288 and
            // 24576 all fail, so the group read is 9216.
            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0000010000000000", 2)) == Integer.parseInt("0000010000000000", 2))
            { // 1024
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0000010000000000", 2));
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0000100000000000", 2)) == Integer.parseInt("0000100000000000", 2))
            { // 2048
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0000100000000000", 2));
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0001000000000000", 2)) == Integer.parseInt("0001000000000000", 2))
            { // 4096
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0001000000000000", 2));
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0100000000000000", 2)) == Integer.parseInt("0100000000000000", 2))
            { // 16384
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0100000000000000", 2));
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010010000000000", 2)) == Integer.parseInt("0010010000000000", 2))
            { // 9216
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0010010000000000", 2));
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010100000000000", 2)) == Integer.parseInt("0010100000000000", 2))
            { // 10240
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0010100000000000", 2));
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0011000000000000", 2)) == Integer.parseInt("0011000000000000", 2))
            { // 12288
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0011000000000000", 2));
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0110000000000000", 2)) == Integer.parseInt("0110000000000000", 2))
            { // 24576
                mobilePhoneList = mobilePhoneBddMgr.GetMobilePhoneList(Integer.parseInt("0110000000000000", 2));
            }

            // The store is closed before any UI work. Errors thrown before this point skip the
            // close and go straight to the catch.
            mobilePhoneBddMgr.Close();

            // Value that contains the 1024 bit, including 9216: no user choice is asked for.
            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0000010000000000", 2)) == Integer.parseInt("0000010000000000", 2))
            { // 1024

                // VIEWPAGER
                ViewPager viewPager = (ViewPager) masterView.findViewById(R.id.viewPager);
                MobilePagerAdapter adapter = new MobilePagerAdapter(getActivity(), mobilePhoneList);
                viewPager.setAdapter(adapter);

                // TITLEINDICATOR
                TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView.findViewById(R.id.titles);
                titleIndicator.setBackgroundColor(AkeoLib.contract.ColorStyle);
                titleIndicator.setViewPager(viewPager);

                // LINEARLAYOUT
                bloc_list.setVisibility(View.GONE);
                bloc_pager.setVisibility(View.VISIBLE);

                // An empty list throws here, and the catch below turns that into the error toast.
                MobilePhone autoMobilePhone = mobilePhoneList.get(0);

                Log.e("MOBILEPHONEMODEL", autoMobilePhone.Model);
                AkeoLib.contract.MobilePhoneID = autoMobilePhone.MobilePhoneID;
                AkeoLib.app_MobilePhone = autoMobilePhone;

                // This branch moves to AddContractStep4 under the back-stack tag "step4", unlike
                // the dialog, which moves to AddContractStep5.
                Fragment mContent = new AddContractStep4();

                // If the fragment is detached, the method returns before the shared pager setup
                // further down.
                if (getActivity() == null)
                    return;

                if (getActivity() instanceof Accueil)
                {
                    // The spinner is hidden and the content shown only when the host is Accueil.
                    Loading.setVisibility(View.GONE);
                    lin_content.setVisibility(View.VISIBLE);
                    Accueil fca = (Accueil) getActivity();
                    fca.switchContentWithBackStack(mContent, "step4");
                }
            }
            else
            {
                // Any other BinValue shows the content right away and binds the pager to the
                // loaded list.
                Loading.setVisibility(View.GONE);
                lin_content.setVisibility(View.VISIBLE);

                // VIEWPAGER
                ViewPager viewPager = (ViewPager) masterView.findViewById(R.id.viewPager);
                MobilePagerAdapter adapter = new MobilePagerAdapter(getActivity(), mobilePhoneList);
                viewPager.setAdapter(adapter);

                // TITLEINDICATOR
                TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView.findViewById(R.id.titles);
                titleIndicator.setBackgroundColor(AkeoLib.contract.ColorStyle);
                titleIndicator.setViewPager(viewPager);

                // LINEARLAYOUT
                bloc_list.setVisibility(View.GONE);
                bloc_pager.setVisibility(View.VISIBLE);
            }

            // VIEWPAGER
            ViewPager viewPager = (ViewPager) masterView.findViewById(R.id.viewPager);
            MobilePagerAdapter adapter = new MobilePagerAdapter(getActivity(), mobilePhoneList);
            viewPager.setAdapter(adapter);

            // TITLEINDICATOR
            TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView.findViewById(R.id.titles);
            titleIndicator.setBackgroundColor(AkeoLib.contract.ColorStyle);
            titleIndicator.setViewPager(viewPager);

            // LINEARLAYOUT
            bloc_list.setVisibility(View.GONE);
            bloc_pager.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
            // Any exception lands here, for example a BinValue that is not numeric, a database
            // error or an empty list in the 1024 branch. Only the spinner is hidden; lin_content
            // is not made visible.
            e.printStackTrace();

            Loading.setVisibility(View.GONE);

            Toast Toast_error_GetDataToWeb = Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT);
            Toast_error_GetDataToWeb.show();
        }
    }

    // APICALL
    private void GetDataListToWeb()
    {
        // The capacity of 2 is only an initial size; the list grows to four entries when BV is
        // added.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("action", "GetMobilePhoneList"));
        // The session id comes from AkeoLib.token, not from the token field read from preferences.
        nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
        nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));

        // Unlike the bitmask tests elsewhere, this switch matches exact values. 9216 sends BV
        // "9216", while a value outside these eight cases sends no BV at all.
        switch (Integer.parseInt(AkeoLib.contract.BinValue))
        {
            case 1024 :
                nameValuePairs.add(new BasicNameValuePair("BV", "1024"));
                Log.e("BinValue", "1024");
                break;
            case 4096 :
                nameValuePairs.add(new BasicNameValuePair("BV", "4096"));
                Log.e("BinValue", "4096");
                break;
            case 12288 :
                nameValuePairs.add(new BasicNameValuePair("BV", "12288"));
                Log.e("BinValue", "12288");
                break;
            case 24576 :
                nameValuePairs.add(new BasicNameValuePair("BV", "24576"));
                Log.e("BinValue", "24576");
                break;
            case 16384 :
                nameValuePairs.add(new BasicNameValuePair("BV", "16384"));
                Log.e("BinValue", "16384");
                break;
            case 2048 :
                nameValuePairs.add(new BasicNameValuePair("BV", "2048"));
                Log.e("BinValue", "2048");
                break;
            case 9216 :
                nameValuePairs.add(new BasicNameValuePair("BV", "9216"));
                Log.e("BinValue", "9216");
                break;
            case 10240 :
                nameValuePairs.add(new BasicNameValuePair("BV", "10240"));
                Log.e("BinValue", "10240");
                break;
        }
        // This fragment is passed as the callback together with the label "GetMobilePhoneList".
        // execute() returns at once, and the outcome comes back through doPreExecute, onResult,
        // onError or onBdd.
        CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs, "GetMobilePhoneList", getActivity());
        commonTask.execute();
    }

    /**
     * Replaces the cached group for the contract's BinValue with the phones in mobileJArray,
     * builds mobilePhoneList from the same entries and shows them in the pager.
     */
    public void Exploit_json(JSONArray mobileJArray)
    {
        mobilePhoneList = new ArrayList<MobilePhone>();

        try
        {
            // Stays "0" when no mask matches. In that case nothing is cleared and the phones are
            // saved tagged "0".
            String tempBddBinValue = "0";
            MobilePhoneBddMgr mobilePhoneBddMgr = new MobilePhoneBddMgr(context);
            mobilePhoneBddMgr.Open();

            // The single-bit groups are cleared only when the 8192 bit is off, so combined values
            // clear just their own group. Example: 12288 skips 4096 here because 8192 is set, then
            // matches the 12288 test below.
            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0000010000000000", 2)) == Integer.parseInt("0000010000000000", 2) && (Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010000000000000", 2)) != Integer.parseInt("0010000000000000", 2))
            { // 1024
                mobilePhoneBddMgr.Clear(Integer.parseInt("0000010000000000", 2));

                Log.e("BinValue", "1024");
                tempBddBinValue = "1024";
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0000100000000000", 2)) == Integer.parseInt("0000100000000000", 2) && (Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010000000000000", 2)) != Integer.parseInt("0010000000000000", 2))
            { // 2048
                mobilePhoneBddMgr.Clear(Integer.parseInt("0000100000000000", 2));

                Log.e("BinValue", "2048");
                tempBddBinValue = "2048";
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0001000000000000", 2)) == Integer.parseInt("0001000000000000", 2) && (Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010000000000000", 2)) != Integer.parseInt("0010000000000000", 2))
            { // 4096
                mobilePhoneBddMgr.Clear(Integer.parseInt("0001000000000000", 2));

                Log.e("BinValue", "4096");
                tempBddBinValue = "4096";
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0100000000000000", 2)) == Integer.parseInt("0100000000000000", 2) && (Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010000000000000", 2)) != Integer.parseInt("0010000000000000", 2))
            { // 16384
                mobilePhoneBddMgr.Clear(Integer.parseInt("0100000000000000", 2));

                Log.e("BinValue", "16384");
                tempBddBinValue = "16384";
            }

            // Combined masks need both of their bits. 9216 needs 8192 and 1024 together, so a
            // plain 1024 does not match here.
            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010010000000000", 2)) == Integer.parseInt("0010010000000000", 2))
            { // 9216
                mobilePhoneBddMgr.Clear(Integer.parseInt("0010010000000000", 2));

                Log.e("BinValue", "9216");
                tempBddBinValue = "9216";
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0010100000000000", 2)) == Integer.parseInt("0010100000000000", 2))
            { // 10240
                mobilePhoneBddMgr.Clear(Integer.parseInt("0010100000000000", 2));

                Log.e("BinValue", "10240");
                tempBddBinValue = "10240";
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0011000000000000", 2)) == Integer.parseInt("0011000000000000", 2))
            { // 12288
                mobilePhoneBddMgr.Clear(Integer.parseInt("0011000000000000", 2));

                Log.e("BinValue", "12288");
                tempBddBinValue = "12288";
            }

            if((Integer.parseInt(AkeoLib.contract.BinValue)&Integer.parseInt("0110000000000000", 2)) == Integer.parseInt("0110000000000000", 2))
            { // 24576
                mobilePhoneBddMgr.Clear(Integer.parseInt("0110000000000000", 2));

                Log.e("BinValue", "24576");
                tempBddBinValue = "24576";
            }

            // getString throws JSONException when a key is missing. The catch then shows the
            // toast, and any phones inserted before the bad entry stay in the store.
            for (int i = 0; i < mobileJArray.length(); i++)
            {
                JSONObject mobileJObject = mobileJArray.getJSONObject(i);

                MobilePhone mobilePhone = new MobilePhone();
                mobilePhone.MobilePhoneID = mobileJObject.getString("ID");
                mobilePhone.MobilePhoneBrand = mobileJObject.getString("B");
                mobilePhone.SupplierModel = mobileJObject.getString("SM");
                mobilePhone.Model = mobileJObject.getString("M");
                mobilePhone.ShortDescription = mobileJObject.getString("SD");
                mobilePhone.Description = mobileJObject.getString("D");
                mobilePhone.AmountWithTaxes12 = mobileJObject.getString("AWT12");
                mobilePhone.AmountWithTaxes24 = mobileJObject.getString("AWT24");
                mobilePhone.AmountWithTaxes = mobileJObject.getString("AWT");
                mobilePhone.VB = mobileJObject.getString("VB");
                mobilePhone.FeatureBinValue = mobileJObject.getString("BV");
                mobilePhone.DateN = mobileJObject.getString("N");
                mobilePhone.OdrLink = mobileJObject.getString("ODRL");
                mobilePhone.OdrShortValue = mobileJObject.getString("ODRA");
                mobilePhone.MobilePhoneCaracteristique = mobileJObject.getString("MPC");
                // Tags each saved phone with the value chosen above, the same values
                // GetDataListToBdd passes when it reads the cache.
                mobilePhone.BinValue = tempBddBinValue;

                mobilePhoneList.add(mobilePhone);

                // Insertion follows the Clear above, so the group holds only the phones from this
                // response.
                mobilePhoneBddMgr.InsertMobilePhone(mobilePhone);
            }

            mobilePhoneBddMgr.Close();

            // Reached only after every entry has been parsed and stored.
            Loading.setVisibility(View.GONE);
            lin_content.setVisibility(View.VISIBLE);

            // VIEWPAGER
            ViewPager viewPager = (ViewPager) masterView.findViewById(R.id.viewPager);
            MobilePagerAdapter adapter = new MobilePagerAdapter(getActivity(), mobilePhoneList);
            viewPager.setAdapter(adapter);

            // TITLEINDICATOR
            TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView.findViewById(R.id.titles);
            titleIndicator.setBackgroundColor(AkeoLib.contract.ColorStyle);
            titleIndicator.setViewPager(viewPager);

            // LINEARLAYOUT
            bloc_list.setVisibility(View.GONE);
            bloc_pager.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
            e.printStackTrace();

            Loading.setVisibility(View.GONE);

            Toast Toast_error_GetDataToWeb = Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT);
            Toast_error_GetDataToWeb.show();
        }
    }

    /**
     * Rebuilds the list adapter from the current mobilePhoneList. Next is hidden because it reads
     * the pager's current page, which the list view does not use.
     */
    public void EnableMobileList()
    {
        // LISTVIEW
        mobileListAdapter = new MobileListAdapter(getActivity(), mobilePhoneList);
        lst_mobilePhone.setAdapter(mobileListAdapter);

        // LINEARLAYOUT
        bloc_list.setVisibility(View.VISIBLE);
        bloc_pager.setVisibility(View.GONE);

        // BUTTON
        btn_ActionNext.setVisibility(View.GONE);
    }

    /**
     * Rebinds the pager field and indicator to the current list and shows Next again, since Next
     * opens the dialog for the visible page.
     */
    public void EnableMobilePager()
    {
        // VIEWPAGER
        MobilePagerAdapter adapter = new MobilePagerAdapter(getActivity(), mobilePhoneList);
        viewPager.setAdapter(adapter);

        // TITLEINDICATOR
        TitlePageIndicator titleIndicator = (TitlePageIndicator) masterView.findViewById(R.id.titles);
        titleIndicator.setBackgroundColor(AkeoLib.contract.ColorStyle);
        titleIndicator.setViewPager(viewPager);

        // LINEARLAYOUT
        bloc_list.setVisibility(View.GONE);
        bloc_pager.setVisibility(View.VISIBLE);

        // BUTTON
        btn_ActionNext.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a confirmation dialog for the phone at position, which must be a valid index into
     * mobilePhoneList. It is called from a list row tap or with the pager's current item.
     */
    public void Show_Dialog_MobileChoice(int position)
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_mobile_choice);

        final MobilePhone mobilePhone = mobilePhoneList.get(position);

        // TEXTVIEW
        TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
        TextView txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
        txt_header.setText(getString(R.string.chooseThisTerminal));
        // The line under the header is cleared for this dialog.
        txt_hunder_header.setText("");

        // IMAGEVIEW
        ImageView img_mobile = (ImageView) dialog.findViewById(R.id.id_img_mobile);
        TextView txt_Model = (TextView) dialog.findViewById(R.id.id_txt_model);
        TextView txt_ShortDescription = (TextView) dialog.findViewById(R.id.id_txt_shortDescription);
        TextView txt_AmountWithTaxes = (TextView) dialog.findViewById(R.id.id_txt_awt);

        // Builds the thumbnail file name from SupplierModel with spaces replaced by underscores.
        // Example: "Model X 2" becomes urlthumbnails + "Model_X_2.png".
        String img = mobilePhone.SupplierModel.replace(" ", "_");

        // AQUERY
        AQuery aq = new AQuery(context);
        // AQuery loads the image asynchronously with a fade-in; a failed download leaves the
        // ImageView as the layout defines it.
        aq.id(img_mobile).image(getString(R.string.urlthumbnails) + img + ".png", false, false, 0, 0, null, AQuery.FADE_IN);

        // TEXTVIEW
        txt_Model.setText(mobilePhone.Model);
        txt_ShortDescription.setText(mobilePhone.ShortDescription);

        // NbMonth chooses the price shown: 1 uses AmountWithTaxes, 12 uses AmountWithTaxes12 and
        // 24 uses AmountWithTaxes24, each followed by the euro sign. Any other value leaves the
        // layout's text unchanged.
        switch (Integer.parseInt(AkeoLib.contract.NbMonth))
        {
            case 1:
                txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes + "\u20AC");
                break;
            case 12:
                txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes12 + "\u20AC");
                break;
            case 24:
                txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes24 + "\u20AC");
                break;
        }

        // BUTTON
        Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);

        // Confirming stores the choice globally, where later steps read it, then navigates.
        btn_yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                Log.e("MOBILEPHONEMODEL", mobilePhone.Model);
                AkeoLib.contract.MobilePhoneID = mobilePhone.MobilePhoneID;
                AkeoLib.app_MobilePhone = mobilePhone;

                Fragment mContent = new AddContractStep5();

                // If the fragment is detached or the host is not Accueil, the choice is still
                // stored but no navigation happens.
                if (getActivity() != null)
                {
                    if (getActivity() instanceof Accueil)
                    {
                        Accueil fca = (Accueil) getActivity();
                        fca.switchContentWithBackStack(mContent, "step5");
                    }
                }

            }
        });

        // Declining only closes the dialog; nothing global changes.
        btn_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Independent checks on view identity; each view matches at most one branch.
     */
    @Override
    public void onClick(View view)
    {
        if (view == txt_titre)
        {
            if (getActivity() instanceof Accueil)
            {
                Accueil fca = (Accueil) getActivity();
                // Full-screen switching is handled by the host activity, and only when the host is
                // Accueil.
                fca.FullScreen();
            }

            // Refreshes the icon from AkeoLib.checkFullScreen, using the same rule as
            // onCreateView.
            if(AkeoLib.checkFullScreen == 1)
            { // Activé
                btn_FullScreen.setImageResource(R.drawable.circled_moins);
            }
            else
            { // Normal
                btn_FullScreen.setImageResource(R.drawable.circled_plus);
            }
        }

        if (view == img_mobileList)
        {
            EnableMobileList();
        }

        if(view == img_mobilePager)
        {
            EnableMobilePager();
        }

        if (view == btn_ActionBefore)
        {
            // Returns to the previous step by popping the fragment back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (view == btn_ActionNext)
        {
            // Opens the confirmation for whichever page the pager is showing, once there is one.
            if (mobilePhoneList != null && !mobilePhoneList.isEmpty())
                Show_Dialog_MobileChoice(viewPager.getCurrentItem());
        }
    }

    /**
     * Shows the spinner and hides the content while the request runs; onResult and the fallback
     * loader show the content again.
     */
    @Override
    public void doPreExecute() {
        Loading.setVisibility(View.VISIBLE);
        lin_content.setVisibility(View.GONE);
    }

    /**
     * The error message is ignored, and the cached phones are shown instead.
     */
    @Override
    public void onError(String msgError) {
        GetDataListToBdd();
    }

    /**
     * Parses, caches and displays the server's phone array.
     */
    @Override
    public void onResult(JSONArray jArray)
    {
        Exploit_json(jArray);
    }

    /**
     * Loads the phone list from the local store instead of the server response.
     */
    @Override
    public void onBdd()
    {
        GetDataListToBdd();
    }
}
