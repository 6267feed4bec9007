/*
 * Shows the second step of adding a contract: priced offers for the contract chosen in
 * AkeoLib.contract, grouped into up to four blocks, each with subscription lengths and optional
 * extras. When a network is available, GetDataListToWeb asks the API for the plan list, and
 * Exploit_json_to_arrayList replaces the local offers for the contract type with the reply.
 * Offline, the page is built straight from the local database. Either way CompletePage builds the
 * blocks from CommercialOfferBddMgr and wires click handlers that write the user's choices into
 * the shared AkeoLib.contract. The Next button then checks that an offer is chosen, joins the
 * chosen options and moves on to AddContractStep3.
 */
package contract;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.CommercialOfferBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.CommercialOfferModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cysaLia.I_CommonTask;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONfunctions;
import tools.Tools;

/**
 * Acts as its own click listener for the title and the navigation buttons, and as the I_CommonTask
 * callback target for the web request started in GetDataListToWeb.
 */
public class AddContractStep2  extends Fragment implements View.OnClickListener,
		I_CommonTask {

	/**
	 * btn_ActionNext and btn_ActionBefore sit in lin_action, which is shown while an offer is
	 * selected; btn_ActionDefaultBefore sits in lin_default_action, which is shown when none is.
	 */
	private Button btn_ActionNext,
					btn_ActionDefaultBefore,
					btn_ActionBefore;
	
	private ImageView btn_FullScreen;

	private Context context;
	private ProgressBar Loading;
	private JSONfunctions jsonFunctions;

	public String msgError;

	private LinearLayout lin_option,
						lin_content,
						lin_action,
						lin_default_action;

	private TextView txt_titre;
	/**
	 * checkOption is 1 after the last selected offer's options were parsed and bound to the four
	 * option buttons, and 0 if that parsing threw; it decides whether lin_option is shown.
	 */
	private int colorBloc, checkOption = 0;
	
	private ScrollView scroll1;

	private View masterView;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * List 1 holds the check marks of options 1 and 2, and list 2 those of options 3 and 4, so
	 * that only one option of each pair is checked at a time. img_check_offer_list gets one check
	 * per offer block, and img_check_subscription_list gets the subscription checks of every
	 * block.
	 */
	private List<ImageView>				img_check_option_list_1,
										img_check_option_list_2,
										img_check_offer_list,
										img_check_subscription_list;
	
	/**
	 * Subscription rows of all blocks whose offers allow a 24, 12 or 1 month term; ResetView
	 * collapses every one of them.
	 */
	private List<RelativeLayout> 		rel_check_subscription_list;
	
	private String urlApi, txtOffer;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Getting Context
		context = getActivity();

		// Base address of the web service that CommonTask is given in GetDataListToWeb.
		urlApi = getString(R.string.urlApi);

		// SharedPreference
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();

		
		masterView = inflater.inflate(R.layout.add_contract_step_2,
				container, false);
		txt_titre = (TextView) masterView.findViewById(R.id.id_txt_titre);
		
		// The icon follows AkeoLib.checkFullScreen: 1 shows the minus icon and any other value the
		// plus icon. onClick applies the same rule again after the title toggles full screen.
		btn_FullScreen = (ImageView) masterView.findViewById(R.id.id_img_fullscreen);
		
		//chage full screen image
		if(AkeoLib.checkFullScreen == 1) {
			btn_FullScreen.setImageResource(R.drawable.circled_moins);
		} else {
			btn_FullScreen.setImageResource(R.drawable.circled_plus);
		}
		
		// The offer title and colour come from the contract built in an earlier step. They tint
		// both header bars here and, later, every block's price button.
		txtOffer = AkeoLib.contract.OfferTitle;
		colorBloc = AkeoLib.contract.ColorStyle;
		
		TextView txt_title = (TextView) masterView.findViewById(R.id.id_txt_titleOffer);
		txt_title.setText(txtOffer);
		txt_title.setBackgroundColor(colorBloc);
		
		TextView txt_titleOption = (TextView) masterView.findViewById(R.id.id_txt_titleOption);
		txt_titleOption.setBackgroundColor(colorBloc);

		Loading = (ProgressBar) masterView.findViewById(R.id.id_progress_loading);
		lin_content = (LinearLayout) masterView.findViewById(R.id.id_lin_content);
		
		scroll1= (ScrollView) masterView.findViewById(R.id.scrollView1);

		lin_option = (LinearLayout) masterView.findViewById(R.id.id_lin_option);
		
		lin_action = (LinearLayout) masterView.findViewById(R.id.id_lin_action);
		// The action bar with Next stays hidden until an offer is selected; the offer handler in
		// CompletePage swaps it with lin_default_action.
		lin_action.setVisibility(View.GONE);
		lin_default_action = (LinearLayout) masterView.findViewById(R.id.id_lin_default_action);
		
		btn_ActionNext = (Button) masterView.findViewById(R.id.id_btn_actionNext);
		
		
		btn_ActionBefore = (Button) masterView.findViewById(R.id.id_btn_actionBefore);
		btn_ActionDefaultBefore = (Button) masterView.findViewById(R.id.id_btn_default_actionBefore);
		
		//Listener
		txt_titre.setOnClickListener(this);
		btn_ActionBefore.setOnClickListener(this);
		btn_ActionDefaultBefore.setOnClickListener(this);
		btn_ActionNext.setOnClickListener(this);

		// Online, the page is built only after the web reply has been stored (through onResult).
		// Offline, it is built at once from what the local database already holds.
		if (Tools.isNetworkConnected(context)) {
			GetDataListToWeb();
		} else {
			GetDataListToBdd();
		}
		
		return masterView;
	}

	// Implementation web service
	private void GetDataListToWeb() {
		 
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        // Request parameters are the action name, the offer ID as BV, the session token as SID and
        // the app version number as V.
        nameValuePairs.add(new BasicNameValuePair("action","GetMobilePlanList"));
   		nameValuePairs.add(new BasicNameValuePair("BV", AkeoLib.contract.OfferID));
   		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token)); 
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));

		
		// This fragment is passed as the callback target, so doPreExecute, onResult, onError and
		// onBdd below are how the request reports back.
		CommonTask commonTask = new CommonTask(this,urlApi,nameValuePairs,"GetMobilePlanList",getActivity());
		commonTask.execute();
	}

	/**
	 * Offline path: no refresh, so CompletePage reads whatever offers are already stored for the
	 * contract type.
	 */
	private void GetDataListToBdd() {
		CompletePage();
	}
	
	/**
	 * Turns the web reply into local rows. Each JSON object's short keys (CT, COMID, V, A, OPT,
	 * MT, COMBV) map to one CommercialOfferModel field each, and each object becomes one stored
	 * offer. CompletePage then reads them back.
	 */
	private void Exploit_json_to_arrayList(JSONArray result) {
		 
		CommercialOfferBddMgr comBddMgr = new CommercialOfferBddMgr(context);
		comBddMgr.Open();
		
		//clear before insert
		
		comBddMgr.Clear(AkeoLib.contract.ContractType);
		
		// A JSONException, such as a missing key, ends the loop. Offers inserted before it stay
		// stored, the rest are dropped, and the database is still closed and the page still built.
		try {
	         for (int x=0;x<result.length();x++) {
	        	 JSONObject jObject = result.getJSONObject(x);
	        	 
	        	 CommercialOfferModel commercialOfferModel= new  CommercialOfferModel();
	        	 commercialOfferModel.ID_ContractType = jObject.getString("CT");
	        	 commercialOfferModel.ID_CommercialOfferModel = jObject.getString("COMID");
	        	 commercialOfferModel.Value = jObject.getString("V");
	        	 commercialOfferModel.Amount = jObject.getString("A");
	        	 commercialOfferModel.Option = jObject.getString("OPT");
	        	 commercialOfferModel.BinValue = jObject.getString("MT");
	        	 commercialOfferModel.COMBinValue = jObject.getString("COMBV");
	        	 
	        	 comBddMgr.InsertCommercialOffer(commercialOfferModel);
	         } 
	          
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Closed before CompletePage, which opens its own manager on the same context.
        comBddMgr.Close();
		
		CompletePage();
    }
	
	/**
	 * Builds one block per BinValue group that has stored offers, wires every click handler, and
	 * finally swaps the spinner for the content. Any exception in the loop, including a
	 * non-numeric ContractType, BinValue or COMBinValue, skips the rest of the building and leaves
	 * the spinner shown.
	 */
	private void CompletePage() {
		
		 
		// The lists are recreated on each call, so ResetView and the click handlers only see the
		// widgets made by the latest build.
		img_check_offer_list = new ArrayList<ImageView>();
		img_check_subscription_list = new ArrayList<ImageView>();
		img_check_option_list_1 = new ArrayList<ImageView>();
		img_check_option_list_2 = new ArrayList<ImageView>();
		rel_check_subscription_list = new ArrayList<RelativeLayout>();
		
		
		CommercialOfferBddMgr comBddMgr = new CommercialOfferBddMgr(context);
		comBddMgr.Open();
		
		View view;
		
		
		// Groups are queried in this order, so blocks appear in the same order on screen.
		ArrayList<String> binValueList = new ArrayList<String>();
		binValueList.add("1024");
		binValueList.add("2048");
		binValueList.add("4096");
		binValueList.add("16384");
		
		
		// Blocks are inserted from child index 1 of id_lin_detail_offer, after whatever child sits
		// at index 0. ViewGroup.addView throws if the index is beyond the current child count.
		int pos = 1;
		
		try {
			for(int countBV=0; countBV < binValueList.size(); countBV++ ) {
				
				// Fetches the stored offers that match the contract type and the current group
				// value.
				ArrayList<CommercialOfferModel> commercialOfferModelList = comBddMgr.GetCommercialOfferList(Integer.parseInt(AkeoLib.contract.ContractType), Integer.parseInt(binValueList.get(countBV))); 
				
				// A null list means the group has no offers, and no block is made for it. pos is
				// then not advanced, so the next block takes its place.
				if(commercialOfferModelList != null) {
					
					Log.e("TITLE","La je fait le titre");
					
					// Add lin_detail_offer item
					LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Each block is a fresh item_detail_offer view; its widgets are shared by
					// every offer of the group in the loop below.
					view = vi.inflate(R.layout.item_detail_offer, null);
					 
					 TextView txt_title_offer = (TextView) view.findViewById(R.id.id_txt_offer);
					 
					
					 
					 RelativeLayout layout;
					 layout = (RelativeLayout) view.findViewById(R.id.id_rel_offer);					 
					 
					 final Button btn_offerChoice = (Button) view.findViewById(R.id.id_btn_tf);
					 final ImageView img_check_offer;
					 img_check_offer = (ImageView) view.findViewById(R.id.id_img_check_tf);
					 // One offer check per block, whatever the number of offers in the group.
					 img_check_offer_list.add((ImageView) view.findViewById(R.id.id_img_check_tf));
					 
					 
					 // Every offer of the group writes to the same title, buttons and listeners of
					 // this one block, so where two offers both set a widget, the one later in the
					 // list is the one kept.
					 for(int i=0 ; i< commercialOfferModelList.size(); i++) {
						 
						 final CommercialOfferModel commercialOfferModel = commercialOfferModelList.get(i);
						 
						 // The tests run in order and each later match overwrites the title.
						 // Example: BinValue 9216 is 8192 + 1024, so bit 10 first gives "SANS
						 // MOBILE" and then bits 10 and 13 together give "SANS TABLETTE".
						 if((Integer.parseInt(commercialOfferModel.BinValue) & (1 << 10)) == (1024))  {
							 txt_title_offer.setText("SANS MOBILE");
						 } 
						 
						 if((Integer.parseInt(commercialOfferModel.BinValue)& (1 << 11)) == (2048)) {
							 txt_title_offer.setText("AVEC MOBILE");
						 } 
						 
						 if((Integer.parseInt(commercialOfferModel.BinValue)& (1 << 12)) == (4096)) {
							 txt_title_offer.setText("AVEC MOBILE PREMIUM");
						 } 
						 
						 if((Integer.parseInt(commercialOfferModel.BinValue)& (1 << 14)) == (16384)) {
							 txt_title_offer.setText("AVEC MOBILE SUPER PREMIUM");
						 } 
						 
						 // The four tests below repeat the mobile tests with bit 13 (8192) also
						 // required, so they take precedence over the titles set above.
						 if((Integer.parseInt(commercialOfferModel.BinValue) & (1 << 10)) == (1024) && ((Integer.parseInt(commercialOfferModel.BinValue) & (1 << 13)) == (8192)))  {
							 txt_title_offer.setText("SANS TABLETTE");
						 } 
						 
						 if((Integer.parseInt(commercialOfferModel.BinValue)& (1 << 11)) == (2048) && ((Integer.parseInt(commercialOfferModel.BinValue) & (1 << 13)) == (8192))) {
							 txt_title_offer.setText("AVEC TABLETTE");
						 } 
						 
						 if((Integer.parseInt(commercialOfferModel.BinValue)& (1 << 12)) == (4096) && ((Integer.parseInt(commercialOfferModel.BinValue) & (1 << 13)) == (8192))) {
							 txt_title_offer.setText("AVEC TABLETTE PREMIUM");
						 } 
						 
						 if((Integer.parseInt(commercialOfferModel.BinValue)& (1 << 14)) == (16384) && ((Integer.parseInt(commercialOfferModel.BinValue) & (1 << 13)) == (8192))) {
							 txt_title_offer.setText("AVEC TABLETTE SUPER PREMIUM");
						 }
						 
						 
						 
												 
						// Subscription 24 Months #######################
						 final Button btn_sub24 = (Button) view.findViewById(R.id.id_btn_sub24);
						 final ImageView img_check_sub24;
						 
						 img_check_sub24 = (ImageView) view.findViewById(R.id.id_img_check_sub24);
						 btn_sub24.setTextAppearance(context, (R.style.txt_15B_enteteBackgroundcolor));
						 
						 // The same three subscription checks are added for every offer of the
						 // group and for every group, so one click can clear the checks across all
						 // blocks.
						 img_check_subscription_list.add(img_check_sub24);
						 
						// Subscription 12 Months #######################
						 final Button btn_sub12 ;
						 final ImageView img_check_sub12;
						 
						 btn_sub12 = (Button) view.findViewById(R.id.id_btn_sub12);
						 img_check_sub12 = (ImageView) view.findViewById(R.id.id_img_check_sub12);
						 btn_sub12.setTextAppearance(context, (R.style.txt_15B_enteteBackgroundcolor));
						 
						 img_check_subscription_list.add(img_check_sub12);
						
						// Subscription 1 Months #######################
						 final Button btn_sub1;
						 final ImageView img_check_sub1;
						 
						 btn_sub1 = (Button) view.findViewById(R.id.id_btn_sub1);
						 img_check_sub1 = (ImageView) view.findViewById(R.id.id_img_check_sub1);
						 btn_sub1.setTextAppearance(context, (R.style.txt_15B_enteteBackgroundcolor));
						 
						 img_check_subscription_list.add(img_check_sub1);
				
						 
						 // Example: BinValue 2048 lacks bit 10 (1024), so the 1 month button is
						 // hidden but keeps its space in the layout.
						 int binValue = Integer.parseInt(commercialOfferModel.BinValue);
						 Log.e("binValue",binValue+" ");
						 
						 if((binValue & (1<<10)) != 1024)
						 {
							 btn_sub1.setVisibility(View.INVISIBLE);
						 }
	
						 // ################### SUBSCRIPTION 24 MONTHS ############################
						 if((Integer.parseInt(commercialOfferModel.COMBinValue) & (1 << 7)) == 128) {
							 
							 Log.e("BOUTON","La je fait le BOUTON PRICIPAL et le bouton 24");
							 
							 final RelativeLayout rel_subscription = (RelativeLayout) view.findViewById(R.id.id_rel_subscription);
							 // Registered so that ResetView can collapse this block's subscription
							 // row when another offer is chosen.
							 rel_check_subscription_list.add(rel_subscription);
							 
							 
							 // Shows the offer's amount in euros, tinted with the offer colour.
							 btn_offerChoice.setText(commercialOfferModel.Amount+" \u20AC");
							 btn_offerChoice.setBackgroundColor(colorBloc);
							 
							 // Selects the 24 month term for this offer: it clears every
							 // subscription check in all blocks, checks this one and records the
							 // offer ID and "24" in the contract.
							 btn_sub24.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										
										Iterator<ImageView> iterator = img_check_subscription_list.iterator();
										
										while(iterator.hasNext())
										{
											ImageView sub_check = iterator.next();
											sub_check.setVisibility(View.INVISIBLE);
										}
										
										
										if(img_check_sub24.getVisibility() == View.VISIBLE) {
																		
											iterator = img_check_subscription_list.iterator();
											
											while(iterator.hasNext())
											{
												ImageView sub_check = iterator.next();
												sub_check.setVisibility(View.INVISIBLE);
											}
											
										} else {
											
											iterator = img_check_subscription_list.iterator();
											
											while(iterator.hasNext())
											{
												ImageView sub_check = iterator.next();
												sub_check.setVisibility(View.INVISIBLE);
											}
											// Shows the same amount again as the price; every term
											// handler does this before recording its own month
											// count.
											img_check_sub24.setVisibility(View.VISIBLE);
											btn_offerChoice.setText(commercialOfferModel.Amount+" \u20AC");
											
											AkeoLib.contract.CommercialOfferModelID = commercialOfferModel.ID_CommercialOfferModel;
											AkeoLib.contract.NbMonth = "24";
										}
									}
									
								});
							 // Toggles the selection of this block. Selecting clears everything,
							 // shows this block's check and subscription row, picks the 24 month
							 // term by default, and rebinds the shared option buttons to this
							 // offer's options. Deselecting clears everything and restores the
							 // default action bar.
							 btn_offerChoice.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									
									// A second click on an already selected block collapses it,
									// hides the options and brings back the bar without Next.
									if(img_check_offer.getVisibility() == View.VISIBLE) {
										
										ResetView(img_check_offer);
										lin_option.setVisibility(View.GONE);
										
										lin_action.setVisibility(View.GONE);
										lin_default_action.setVisibility(View.VISIBLE);
										btn_offerChoice.setText(commercialOfferModel.Amount+" \u20AC");
										
									} else {
										
										// ResetView hides every group's offer check and
										// subscription check, collapses every subscription row
										// and clears the options.
										ResetView(img_check_offer);
										
										lin_action.setVisibility(View.VISIBLE);
										lin_default_action.setVisibility(View.GONE);
										
										// Order matters: ResetView has just hidden all checks and
										// rows, so these calls show only this block's.
										img_check_offer.setVisibility(View.VISIBLE);
										
										rel_subscription.setVisibility(View.VISIBLE);
										img_check_sub24.setVisibility(View.VISIBLE);
										
										// Option is a JSON array string stored with the offer. A
										// parse failure, or fewer than four entries
										// (getJSONObject(3) throws), sets checkOption to 0 and
										// hides lin_option. Buttons bound before the failure keep
										// their new text and listeners.
										try {
											// Create JSONArray from the String.
											JSONArray JArrayOption = new JSONArray(commercialOfferModel.Option);
											
											final JSONObject detailOption_1;
											// Array entries map to buttons out of order: button 1
											// uses index 1, button 2 uses index 3, button 3 uses
											// index 2 and button 4 uses index 0.
											detailOption_1 = JArrayOption.getJSONObject(1);
											
											final Button btn_opt1;
											
											// The four option buttons are looked up in masterView,
											// not in the block, so all blocks share one option
											// panel, and each selection rebinds its text and
											// listener.
											btn_opt1 = ((Button)masterView.findViewById(R.id.id_btn_opt1));
											btn_opt1.setText(detailOption_1.getString("V") + "\n" + detailOption_1.getString("A") + "\u20AC");
											
											final ImageView img_check_opt1;
											img_check_opt1 = ((ImageView)masterView.findViewById(R.id.id_img_check_opt1));
											
											// Options 1 and 2 share a list, so checking one
											// unchecks the other.
											img_check_option_list_1.add(img_check_opt1);
											btn_opt1.setOnClickListener(new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													
													 
													// Clicking a checked option unchecks the pair and
													// empties only this option's ID and title in the
													// contract.
													if(img_check_opt1.getVisibility() == View.VISIBLE) {
																					
														for(ImageView sub_check : img_check_option_list_1)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														
														AkeoLib.contract.Opt1_IIM = "";
														AkeoLib.contract.Opt1_Title = "";
														
													} else {
														for(ImageView sub_check : img_check_option_list_1)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														 
														try {
															img_check_opt1.setVisibility(View.VISIBLE);
															
															// Records this option and empties the other option
															// of the pair, so at most one of Opt1 and Opt2 is
															// set. Options 3 and 4 are handled the same way in
															// their own pair.
															AkeoLib.contract.Opt1_IIM = detailOption_1.getString("IIMID");
															AkeoLib.contract.Opt1_Title = detailOption_1.getString("V");
															AkeoLib.contract.Opt2_IIM = "";
															AkeoLib.contract.Opt2_Title = "";
															Log.e("fjdkljsdflmsdfjksdl",detailOption_1.getString("V"));
														}
														catch (JSONException e) {
															e.printStackTrace();
														}
													}
													
													
												}
											});
											
											final JSONObject detailOption_2;
											// Option 2 uses array index 3, the highest index read,
											// so an array with three entries or fewer fails here.
											detailOption_2 = JArrayOption.getJSONObject(3);
											
											final Button btn_opt2;
											btn_opt2 = ((Button)masterView.findViewById(R.id.id_btn_opt2));
											btn_opt2.setText(detailOption_2.getString("V") + "\n" + detailOption_2.getString("A") + "\u20AC");
											
											final ImageView img_check_opt2;
											img_check_opt2 = ((ImageView)masterView.findViewById(R.id.id_img_check_opt2));
											
											img_check_option_list_1.add(img_check_opt2);
											btn_opt2.setOnClickListener(new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													 
													if(img_check_opt2.getVisibility() == View.VISIBLE) {
														
														for(ImageView sub_check : img_check_option_list_1)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														
														AkeoLib.contract.Opt2_IIM = "";
														AkeoLib.contract.Opt2_Title = "";
														
													} else {
														for(ImageView sub_check : img_check_option_list_1)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														
														try {
															img_check_opt2.setVisibility(View.VISIBLE);
															
															AkeoLib.contract.Opt2_IIM = detailOption_2.getString("IIMID");
															AkeoLib.contract.Opt2_Title = detailOption_2.getString("V");
															AkeoLib.contract.Opt1_IIM = "";
															AkeoLib.contract.Opt1_Title = "";
															Log.e("fjdkljsdflmsdfjksdl",detailOption_2.getString("V"));
														}
														catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}
											});
											
											final JSONObject detailOption_3;
											// Option 3 uses array index 2.
											detailOption_3 = JArrayOption.getJSONObject(2);
											
											final Button btn_opt3;
											btn_opt3 = ((Button)masterView.findViewById(R.id.id_btn_opt3));
											btn_opt3.setText(detailOption_3.getString("V") + "\n" + detailOption_3.getString("A") + "\u20AC");
											
											final ImageView img_check_opt3;
											img_check_opt3 = ((ImageView)masterView.findViewById(R.id.id_img_check_opt3));
											
											// Options 3 and 4 form the second exclusive pair, kept
											// in img_check_option_list_2.
											img_check_option_list_2.add(img_check_opt3);
											btn_opt3.setOnClickListener(new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													 
													if(img_check_opt3.getVisibility() == View.VISIBLE) {
														
														for(ImageView sub_check : img_check_option_list_2)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														
														AkeoLib.contract.Opt3_IIM = "";
														AkeoLib.contract.Opt3_Title = "";
														
													} else {
														for(ImageView sub_check : img_check_option_list_2)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														
														try {
															img_check_opt3.setVisibility(View.VISIBLE);
															
															AkeoLib.contract.Opt3_IIM = detailOption_3.getString("IIMID");
															AkeoLib.contract.Opt3_Title = detailOption_3.getString("V");
															AkeoLib.contract.Opt4_IIM = "";
															AkeoLib.contract.Opt4_Title = "";
															Log.e("fjdkljsdflmsdfjksdl",detailOption_3.getString("V"));
														}
														catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}
											});
											
											final JSONObject detailOption_4;
											// Option 4 uses array index 0.
											detailOption_4 = JArrayOption.getJSONObject(0);
											
											final Button btn_opt4;
											btn_opt4 = ((Button)masterView.findViewById(R.id.id_btn_opt4));
											btn_opt4.setText(detailOption_4.getString("V") + "\n" + detailOption_4.getString("A") + "\u20AC");
											
											final ImageView img_check_opt4;
											img_check_opt4 = ((ImageView)masterView.findViewById(R.id.id_img_check_opt4));
											
											img_check_option_list_2.add(img_check_opt4);
											btn_opt4.setOnClickListener(new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													 
													if(img_check_opt4.getVisibility() == View.VISIBLE) {
														
														for(ImageView sub_check : img_check_option_list_2)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														
														AkeoLib.contract.Opt4_IIM = "";
														AkeoLib.contract.Opt4_Title = "";
														
													} else {
														for(ImageView sub_check : img_check_option_list_2)
														{
															sub_check.setVisibility(View.INVISIBLE);
														}
														
														try {
															img_check_opt4.setVisibility(View.VISIBLE);
															
															AkeoLib.contract.Opt4_IIM = detailOption_4.getString("IIMID");
															AkeoLib.contract.Opt4_Title = detailOption_4.getString("V");
															AkeoLib.contract.Opt3_IIM = "";
															AkeoLib.contract.Opt3_Title = "";
															Log.e("fjdkljsdflmsdfjksdl",detailOption_4.getString("V"));
														}
														catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}
											});
											
											
											// Reached only after all four options have been bound
											// without an exception.
											checkOption = 1;
										 			
									
										} catch (Exception e) {
											e.printStackTrace();
											checkOption = 0;
										}
										// The option panel is shown only when every option was
										// bound.
										if(checkOption == 1) {
											lin_option.setVisibility(View.VISIBLE);
											
										} else {
											lin_option.setVisibility(View.GONE);
											
										}
										
										// Selecting an offer always records its ID and BinValue
										// and resets the term to 24 months, which matches the 24
										// month check shown above.
										AkeoLib.contract.CommercialOfferModelID = commercialOfferModel.ID_CommercialOfferModel;
										AkeoLib.contract.BinValue = commercialOfferModel.BinValue;
										AkeoLib.contract.NbMonth = "24";
										Log.e("BinValue", commercialOfferModel.BinValue);
										
									}
									
									// Set on both select and deselect clicks, to the offer's Value
									// text.
									AkeoLib.contract.DetailOfferTitle = commercialOfferModel.Value;
									
									}
								});
							 
				 		}// end 24 Mois
				    
						// ################### SUBSCRIPTION 12 MONTHS ############################
						 if((Integer.parseInt(commercialOfferModel.COMBinValue) & (1 << 6)) == 64) {
							 
							 // Same row registration as in the 24 month case. When an offer allows
							 // several terms, the same row is added more than once.
							 Log.e("BOUTON","La je fait le BOUTON 12 mois");
							 final RelativeLayout rel_subscription = (RelativeLayout) view.findViewById(R.id.id_rel_subscription);
							 rel_check_subscription_list.add(rel_subscription);
							 
							 // Works like the 24 month handler but records "12" as the month
							 // count.
							 btn_sub12.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										
										Iterator<ImageView> iterator = img_check_subscription_list.iterator();
										
										while(iterator.hasNext())
										{
											ImageView sub_check = iterator.next();
											sub_check.setVisibility(View.INVISIBLE);
										}
										
										
										if(img_check_sub12.getVisibility() == View.VISIBLE) {
																		
											iterator = img_check_subscription_list.iterator();
											
											while(iterator.hasNext())
											{
												ImageView sub_check = iterator.next();
												sub_check.setVisibility(View.INVISIBLE);
											}
											
										} else {
											
											iterator = img_check_subscription_list.iterator();
											
											while(iterator.hasNext())
											{
												ImageView sub_check = iterator.next();
												sub_check.setVisibility(View.INVISIBLE);
											}
											 
											img_check_sub12.setVisibility(View.VISIBLE);
											btn_offerChoice.setText(commercialOfferModel.Amount+" \u20AC");
											
											AkeoLib.contract.CommercialOfferModelID = commercialOfferModel.ID_CommercialOfferModel;
											AkeoLib.contract.NbMonth = "12";
										}
									}
									
								});
						
				 		}// end 12 Mois
						 
						// ################### SUBSCRIPTION 1 MONTHS ############################
						 if((Integer.parseInt(commercialOfferModel.COMBinValue) & (1 << 5)) == 32) {
							 
							 // 1 month term; the button may already be hidden by the BinValue bit
							 // 10 test above.
							 Log.e("BOUTON","La je fait le BOUTON 1 mois");
							 final RelativeLayout rel_subscription = (RelativeLayout) view.findViewById(R.id.id_rel_subscription);
							 rel_check_subscription_list.add(rel_subscription);
								
							 // Works like the 24 month handler but records "1" as the month count.
							 btn_sub1.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										
										Iterator<ImageView> iterator = img_check_subscription_list.iterator();
										
										while(iterator.hasNext())
										{
											ImageView sub_check = iterator.next();
											sub_check.setVisibility(View.INVISIBLE);
										}
										
										
										if(img_check_sub1.getVisibility() == View.VISIBLE) {
																		
											iterator = img_check_subscription_list.iterator();
											
											while(iterator.hasNext())
											{
												ImageView sub_check = iterator.next();
												sub_check.setVisibility(View.INVISIBLE);
											}
											
										} else {
											
											iterator = img_check_subscription_list.iterator();
											
											while(iterator.hasNext())
											{
												ImageView sub_check = iterator.next();
												sub_check.setVisibility(View.INVISIBLE);
											}
											 
											img_check_sub1.setVisibility(View.VISIBLE);
											btn_offerChoice.setText(commercialOfferModel.Amount+" \u20AC");
											
											AkeoLib.contract.CommercialOfferModelID = commercialOfferModel.ID_CommercialOfferModel;
											AkeoLib.contract.NbMonth = "1";
										}
									}
									
								});
						 }// end 1 Mois
					 }
						 
					 ViewGroup lin_offer = (ViewGroup) masterView.findViewById(R.id.id_lin_detail_offer);
					 // Inserted after all offers of the group have configured the block, then pos
					 // moves on so the next block follows this one.
					 lin_offer.addView(view,pos);
					 pos++;
					
				}
				
			}
			
			
			
			
		    // Reverses doPreExecute; skipped if anything above threw, which leaves the spinner
		    // shown.
		    Loading.setVisibility(View.GONE);   
		    lin_content.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even after an exception, since the catch does not rethrow.
		comBddMgr.Close();
		
	}
	
	/**
	 * Clears the offer checks, the subscription checks, the subscription rows of all groups and the
	 * chosen options. The argument is not read.
	 */
	private void ResetView(View buttonView) {
		 
		
		Iterator<ImageView> iterator = img_check_offer_list.iterator();
		
		while(iterator.hasNext())
		{
			ImageView offer_check = iterator.next();
			offer_check.setVisibility(View.INVISIBLE);
		}
		
		iterator = img_check_subscription_list.iterator();
		
		while(iterator.hasNext())
		{
			ImageView sub_check = iterator.next();
			sub_check.setVisibility(View.INVISIBLE);
		}
		
		Iterator<RelativeLayout> iteratorRelativeLayout = rel_check_subscription_list.iterator();
		
		while(iteratorRelativeLayout.hasNext())
		{
			RelativeLayout rel_subscription = iteratorRelativeLayout.next();
			rel_subscription.setVisibility(View.GONE);
		}
		
		for(ImageView opt_check : img_check_option_list_1) opt_check.setVisibility(View.INVISIBLE);
		for(ImageView opt_check : img_check_option_list_2) opt_check.setVisibility(View.INVISIBLE);
		// Chained assignment empties all four option IDs and titles at once, so a new offer
		// selection never keeps options from the one before.
		AkeoLib.contract.Opt1_IIM = AkeoLib.contract.Opt2_IIM = AkeoLib.contract.Opt3_IIM = AkeoLib.contract.Opt4_IIM = "";
		AkeoLib.contract.Opt1_Title = AkeoLib.contract.Opt2_Title = AkeoLib.contract.Opt3_Title = AkeoLib.contract.Opt4_Title = "";
	}
	
	/**
	 * Handles the title and the three navigation buttons; the offer, term and option buttons have
	 * their own anonymous listeners.
	 */
	@Override
	public void onClick(View v)
	{
		// Full screen is toggled only when the host is Accueil. The icon is then updated from the
		// flag, which FullScreen presumably changes.
		if(v==txt_titre) {
			if(getActivity() instanceof Accueil) {
				Accueil fca = (Accueil) getActivity();
				fca.FullScreen();
			}
			
			//chage full screen image
			if(AkeoLib.checkFullScreen == 1) {
				btn_FullScreen.setImageResource(R.drawable.circled_moins);
			} else {
				btn_FullScreen.setImageResource(R.drawable.circled_plus);
			}
			
		}
		
		// Both back buttons pop the fragment back stack, whichever action bar is showing.
		if(v==btn_ActionDefaultBefore) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		
		if(v==btn_ActionBefore) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if (v==btn_ActionNext) {
			
			// An offer counts as chosen when CommercialOfferModelID is non-null and non-empty;
			// otherwise a toast asks the user to choose one.
			if(AkeoLib.contract.CommercialOfferModelID != null && !"".equals(AkeoLib.contract.CommercialOfferModelID)) {
				
				 
				ArrayList<String> arrayListOptionTitle = new ArrayList<String>();
				ArrayList<String> arrayListOptionIIM = new ArrayList<String>();
				
				 final StringBuilder sbOptionTitle = new StringBuilder();
				 final StringBuilder sbOptionIIM = new StringBuilder();
				 // An option counts as chosen when its IIM ID is non-empty. Options are gathered
				 // in the fixed order 1 to 4, whatever order they were clicked in.
				 if(AkeoLib.contract.Opt1_IIM != null && !"".equals(AkeoLib.contract.Opt1_IIM)) {
					 
					 arrayListOptionTitle.add(AkeoLib.contract.Opt1_Title);
					 arrayListOptionIIM.add(AkeoLib.contract.Opt1_IIM);
				 }
				 if(AkeoLib.contract.Opt2_IIM != null && !"".equals(AkeoLib.contract.Opt2_IIM)) {

					 arrayListOptionTitle.add(AkeoLib.contract.Opt2_Title);
					 arrayListOptionIIM.add(AkeoLib.contract.Opt2_IIM);
				 }
				 if(AkeoLib.contract.Opt3_IIM != null && !"".equals(AkeoLib.contract.Opt3_IIM)) {
					 
					 arrayListOptionTitle.add(AkeoLib.contract.Opt3_Title);
					 arrayListOptionIIM.add(AkeoLib.contract.Opt3_IIM);
				 }
				 if(AkeoLib.contract.Opt4_IIM != null && !"".equals(AkeoLib.contract.Opt4_IIM)) {
					 
					 arrayListOptionTitle.add(AkeoLib.contract.Opt4_Title);
					 arrayListOptionIIM.add(AkeoLib.contract.Opt4_IIM);
				 }
				
				// Titles are joined with ", " and no trailing separator. Example: options 1 and 3
				// titled "T1" and "T3" give "T1, T3"; with no option the result is empty.
				for(int i=0; i < arrayListOptionTitle.size(); i++) {
					
					sbOptionTitle.append(arrayListOptionTitle.get(i));
					
					if(i != (arrayListOptionTitle.size()-1)) {
						sbOptionTitle.append(", ");
					}
					
				}
				
				AkeoLib.contract.OptionTitle = sbOptionTitle.toString();
				

				// Each IIM ID is prefixed with "|". Example: IDs "a" and "b" give "|a|b", and no
				// options give an empty string.
				for(int j=0; j < arrayListOptionIIM.size(); j++) {
					sbOptionIIM.append("|");
					sbOptionIIM.append(arrayListOptionIIM.get(j));
				}
				AkeoLib.contract.InvoiceItemModelIDOptionList = sbOptionIIM.toString();
				Log.e("InvoiceItemModelIDOptionList", AkeoLib.contract.InvoiceItemModelIDOptionList);
				
				
				Log.e("COMMERCIALOFFERMODELID", AkeoLib.contract.CommercialOfferModelID);
				Fragment mContent = new AddContractStep3();
				// Step 3 is shown only when the host is still attached and is Accueil. It is added
				// to the back stack under "step3", so Back returns here.
				if(getActivity() != null) {
					if(getActivity() instanceof Accueil) {
						Accueil fca = (Accueil) getActivity();
						fca.switchContentWithBackStack(mContent,"step3");
					}
				}
			 
			} else {
			 
				Toast.makeText(context,"Vous devez choisir une offre" ,
				Toast.LENGTH_SHORT).show(); 
			}
		
		}
	}

	
	/**
	 * Called before the request runs: shows the spinner and hides the content until CompletePage
	 * finishes.
	 */
	@Override
	public void doPreExecute() {
		Loading.setVisibility(View.VISIBLE);   
	    lin_content.setVisibility(View.GONE);
	}

	/**
	 * On a request failure the message is shown and the host switches to Welcome without a
	 * back-stack entry, leaving the contract flow.
	 */
	@Override
	public void onError(String msgError) {
		Toast.makeText(context,msgError ,
				Toast.LENGTH_SHORT).show();
		
		Fragment mContent = new Welcome();
		 if(getActivity() != null) {
			if(getActivity() instanceof Accueil) {
	   			Accueil fca = (Accueil) getActivity();
	   			fca.switchContent(mContent);
			}
		 }
	}

	/**
	 * The reply array is stored locally, and then the page is built from the database, not from
	 * the JSON directly.
	 */
	@Override
	public void onResult(JSONArray jArray) {
		Exploit_json_to_arrayList(jArray);
		
	}
	
	/**
	 * Falls back to building the page from the offers already stored locally.
	 */
	@Override
	public void onBdd() {
		GetDataListToBdd();
	}

}
