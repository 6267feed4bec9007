/*
 * Runs the first step of adding a contract, where the user picks an offer and then one forfait
 * from a list built at run time. On creation it resets the shared AkeoLib.contract to offer "2".
 * If the network is up, CommonTask fetches the offer list and onResult rewrites the local
 * ForfaitBddMgr table from it. Otherwise the stored rows are read directly. The three offer
 * buttons map to OfferID "2", "1" and "4" and to bin values 2, 1 and 4, and reload rows through
 * GetDataListToBdd into completePage. Row clicks and the Next button read and write the static
 * AkeoLib.contract that later steps share.
 */
package contract;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.ForfaitBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;

import dal.Forfait;

import java.util.ArrayList;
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

//****************************************  ECRAN AJOUT CONTRAT - ETAPE 1 ****************************************
//Choix offre et le type de contrat
//****************************************************************************************************************

public class AddContractStep1 extends Fragment implements View.OnClickListener, I_CommonTask {

    //***************************************** Description composants **************************************

    //Textview
    private TextView txt_titre;
    //Imageview
    private ImageView btn_FullScreen;
    /**
     * Check marks beside the three offer buttons; checkOfferFL, checkOfferFB and checkOfferFT each
     * show one of them and hide the other two.
     */
    private ImageView img_selectedFL, img_selectedFB, img_selectedFT;
    //Bouton
    private Button Btn_OfferFL, Btn_OfferFB, Btn_OfferFT, Btn_ActionNext;
    //LinearLayout
    private LinearLayout lin_content;
    //Progressbar
    private ProgressBar Loading;
    //****************************************
    //Preference
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    //****************************************
    //Vue courrante de la classe
    private View view;
    //****************************************
    //Liste des forfaits recupere en bdd
    private ArrayList<Forfait> forfaitList;
    //****************************************
    //Objet jsonFunctions
    private JSONfunctions jsonFunctions;
    //****************************************
    //Texte d'erreur, colorBloc
    public String msgError = null;
    /**
     * Title text and colour of the current offer; completePage reads both, so they must be set
     * before it runs.
     */
    private String txtOffer;
    private int colorBloc;
    
    /**
     * Check-mark image of each forfait row, rebuilt on every completePage call;
     * processRadioButtonClick walks it to clear the selection.
     */
    private List<ImageView> imgList;

    private Context context;
    private String urlApi;


    //*****************************************************************************************************
    //                                     Methode de base
    //*****************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept for toasts and database managers that run later, including from the CommonTask
        // callbacks.
        context = getActivity();
        // Endpoint handed to CommonTask in GetDataListToWeb.
        urlApi = getString(R.string.urlApi);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        prefsEditor = preferences.edit();

        //Recupere la view
        view = inflater.inflate(R.layout.add_contract_step_1, container,
                false);

        //Ajout du contenu du calendrier à la présentation, puis masquage
        LinearLayout lin_calendar = (LinearLayout) view.findViewById(R.id.id_lin_calendar);
        // The calendar layout is inflated into id_lin_calendar and hidden at once with GONE, so it
        // takes no space on this step.
        LayoutInflater calendarInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = calendarInflater.inflate(R.layout.calendar, container, false);
        lin_calendar.addView(content);
        lin_calendar.setVisibility(View.GONE);

        //****************************************
        //Titre centrer avec possibilité du mettre en plein écran
        txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
        btn_FullScreen = (ImageView) view.findViewById(R.id.id_img_fullscreen);

        // The icon shows the current full-screen state: a flag of 1 gives the minus icon, any
        // other value gives the plus icon.
        if (AkeoLib.checkFullScreen == 1) {
            btn_FullScreen.setImageResource(R.drawable.circled_moins);
        } else {
            btn_FullScreen.setImageResource(R.drawable.circled_plus);
        }

        //****************************************
        //Bouton de choix de l'offre

        Btn_OfferFL = (Button) view.findViewById(R.id.id_btn_offerFL);
        Btn_OfferFB = (Button) view.findViewById(R.id.id_btn_offerFB);
        Btn_OfferFT = (Button) view.findViewById(R.id.id_btn_offerFT);

        Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
        lin_content = (LinearLayout) view.findViewById(R.id.id_lin_content);

        img_selectedFL = (ImageView) view.findViewById(R.id.id_img_selectedFL);
        img_selectedFB = (ImageView) view.findViewById(R.id.id_img_selectedFB);
        img_selectedFT = (ImageView) view.findViewById(R.id.id_img_selectedFT);

        Btn_ActionNext = (Button) view.findViewById(R.id.id_btn_actionNext);

        //****************************************
        //****************************************
        //********************************************************************************************************
        //                                   Valeur par défaut : offre FL
        //********************************************************************************************************
        //****************************************

        AkeoLib.contract = new dal.Contract();
        // A new Contract replaces any earlier one in the shared static, so coming back to this
        // screen drops previous choices; these defaults match what checkOfferFL sets.
        AkeoLib.contract.OfferID = "2";
        // Null means no forfait is chosen, and Button_actionAddContractStep1 refuses to move on
        // until a row is clicked.
        AkeoLib.contract.ContractType = null;

        // Offer "2" uses the offerTitleFree text and colour, the same pair checkOfferFL loads.
        txtOffer = getResources().getString(R.string.offerTitleFree);
        colorBloc = getResources().getColor(R.color.offerTitleFree);

        // Colour and title are copied into the contract so later steps can reuse them.
        AkeoLib.contract.ColorStyle = colorBloc;
        AkeoLib.contract.OfferTitle = txtOffer;

        //********************************************************************************************************
        
        //Test s'il y a le réseau
        //Si vrai --> creation de l'offre sinon on va en bdd pour aller chercher les infos presentes (ForfaitBdd)
        if (Tools.isNetworkConnected(context)) {
        	// The request is asynchronous, so the list is built later in onResult, or in onError
        	// or onBdd.
        	GetDataListToWeb();
		}
		else {
            Toast.makeText(context, this.getString(R.string.noCnxNetwork), Toast.LENGTH_LONG).show();
			
			// Bin value 2 matches the default OfferID "2" set above.
			GetDataListToBdd(2);
		}
        


        //*********************************** Clic Listeners ****************************************

        txt_titre.setOnClickListener(this);
        // All four buttons and the title share this fragment's onClick, which tells them apart by
        // reference.
        Btn_OfferFL.setOnClickListener(this);
        Btn_OfferFB.setOnClickListener(this);
        Btn_OfferFT.setOnClickListener(this);
        Btn_ActionNext.setOnClickListener(this);

        return view;

    }

    //Recuperation de la liste des forfaits en bdd
    private void GetDataListToBdd(int binValue) {

        // The manager is opened and closed inside this call, so no database handle outlives it.
        ForfaitBddMgr forfaitBddMgr = new ForfaitBddMgr(context);
        forfaitBddMgr.Open();

        //Extraction de la liste des offres
        forfaitList = forfaitBddMgr.GetForfaitList(binValue);

        // A null list leaves the page unbuilt, and the progress bar keeps whatever state it had.
        if (forfaitList != null) {

            //Création de l'offre
            completePage(forfaitList);

        }
        forfaitBddMgr.Close();

    }

    //Recuperation de la liste des forfaits sur le web
    private void GetDataListToWeb() {

		// The request carries the action name, the session token as SID and the app version number
		// as V.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "GetDroidMobileOfferList"));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));

		// Passing this as the I_CommonTask listener routes doPreExecute, onResult, onError and
		// onBdd back to this fragment.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs,
				"GetDroidMobileOfferList", getActivity());
		commonTask.execute();
	}

	public void Exploit_json_to_ForfaitList(JSONArray offerJarray) {

        ForfaitBddMgr forfaitBddMgr = new ForfaitBddMgr(context);
        forfaitBddMgr.Open();
        // Clearing before the inserts replaces the stored table with the server list, so offline
        // loads see only the latest set.
        forfaitBddMgr.Clear();

        forfaitList = new ArrayList<Forfait>();

        // For example, an array of three objects gives three forfaits, inserted in array order.
        for (int i = 0; i < offerJarray.length(); i++) {

            Forfait forfait = new Forfait();
            JSONObject detailOfferJObject = null;

            try {
                detailOfferJObject = offerJarray.getJSONObject(i);
                // Each object needs ID_ContractType, WebValue and BinValue; if one is missing,
                // getString throws, and that object goes neither into the list nor into the
                // database while the loop carries on.
                forfait.ID_ContractType = detailOfferJObject.getString("ID_ContractType");
                forfait.Value = detailOfferJObject.getString("WebValue");
                forfait.BinValue = detailOfferJObject.getString("BinValue");

                forfaitList.add(forfait);
                
                forfaitBddMgr.InsertForfait(forfait);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
        
        forfaitBddMgr.Close();
        
        // The list built above is then replaced by a database read filtered on bin value 2, so
        // only the default offer's forfaits are shown; the other bins are reached through the
        // offer buttons.
        GetDataListToBdd(2);

    }

    //****************************************  Creation de page ****************************************

    private void completePage(ArrayList<Forfait> offers) {

        try {


            // One inflater serves both the title view and every row below.
            LayoutInflater vi = (LayoutInflater) this.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Création du titre de programmatiquement

            View offerTitleView = vi.inflate(R.layout.content_offer, null);
            TextView txt_title = (TextView) offerTitleView.findViewById(R.id.id_txt_titleOffer);
            txt_title.setText(txtOffer);
            txt_title.setBackgroundColor(colorBloc);

            // The fixed id 123 lets checkOfferFL, checkOfferFB and checkOfferFT find this title
            // and remove it before the page is rebuilt.
            offerTitleView.setId(123);

            // The title is appended to id_lin_offer, the same container the offer methods remove
            // it from.
            View lin_offer = view.findViewById(R.id.id_lin_offer);
            ((ViewGroup) lin_offer).addView(offerTitleView);

            //Creation des forfaits dans la page programmatiquement
            imgList = new ArrayList<ImageView>();

            // Each forfait gets one inflated item_content_offer row, inserted at index i so the
            // screen keeps the list order.
            for (int i = 0; i < offers.size(); i++) {

                final Forfait forfait = offers.get(i);

                View ve = vi.inflate(R.layout.item_content_offer, null);
                
                // The list entry and img_check below are the same ImageView, so clearing imgList
                // also clears this row.
                imgList.add((ImageView) ve.findViewById(R.id.id_img_check));

                final ImageView img_check = (ImageView) ve.findViewById(R.id.id_img_check);
                // Rows start unchecked, whatever was chosen before the rebuild.
                img_check.setVisibility(View.INVISIBLE);

                // Logs the raw value and its bbcode conversion side by side.
                Log.e("VALUE FORFAIT", forfait.Value);
                Log.e("VALUE FORFAIT BBCODE", Tools.bbcode(forfait.Value));

                Button txt_detailOffer = (Button) ve.findViewById(R.id.thebutton1);
                // Tools.bbcode converts the stored value, and Html.fromHtml renders the result as
                // styled button text.
                txt_detailOffer.setText(Html.fromHtml(Tools.bbcode(forfait.Value)));
                
                txt_detailOffer.setBackgroundColor(colorBloc);

                // The listener captures this row's final forfait and check mark, so each row
                // writes its own ID_ContractType.
                txt_detailOffer.setOnClickListener(new View.OnClickListener() {



                    @Override
                    public void onClick(View v) {

                        //Si le forfait est déjà coché, on le décoche
                        if (img_check.getVisibility() == View.VISIBLE) {

                            // Unchecking sets ContractType to an empty string, which the Next
                            // button treats as no choice; ForfaitTitle keeps its last value.
                            AkeoLib.contract.ContractType = "";            // contrat non selectionné

                            processRadioButtonClick(img_check);

                        } else {

                            // Clearing every check first and then showing this one gives
                            // radio-button behaviour: with rows A and B and A checked, clicking B
                            // hides A, stores B's type and title, and shows B's mark.
                            processRadioButtonClick(img_check);


                            AkeoLib.contract.ContractType = forfait.ID_ContractType;
                            AkeoLib.contract.ForfaitTitle = forfait.Value;

                            img_check.setVisibility(View.VISIBLE);
                        }

                    }
                });

                // Rows go into id_lin_detail_offer, not the container that holds the title.
                View insertPointe = view.findViewById(R.id.id_lin_detail_offer);
                
                ((ViewGroup) insertPointe).addView(ve, i);

                // These run inside the loop, so the spinner hides and the content shows once the
                // first row is added; with an empty list neither changes.
                Loading.setVisibility(View.GONE);
                lin_content.setVisibility(View.VISIBLE);
            }

        }
        catch (Exception e1) {
        	
			// Any exception while building stops the loop where it is and shows the networkError
			// toast.
			e1.printStackTrace();
			Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
		}

    }

    //****************************************  Selection du type de contrat **********************************

    private void processRadioButtonClick(View buttonView) {

        // Hides every row's check mark, leaving the caller to show only the clicked one.
        for (ImageView img : imgList) {
        	img.setVisibility(View.INVISIBLE);
		}

    }

    //****************************************  Boutton de selection *************************************

    //****************************************   Offre FL   ********************************************
    public void checkOfferFL() {

    	// Changing the offer clears any forfait already chosen, since the rows are built again.
    	AkeoLib.contract.ContractType = null;

        // OfferID "2" pairs with bin value 2 in the GetDataListToBdd call at the end.
        AkeoLib.contract.OfferID = "2";

        txtOffer = getResources().getString(R.string.offerTitleFree);

        colorBloc = getResources().getColor(R.color.offerTitleFree);

        AkeoLib.contract.ColorStyle = colorBloc;
        AkeoLib.contract.OfferTitle = txtOffer;

        // Only the FL mark stays visible, showing which offer is active.
        img_selectedFL.setVisibility(View.VISIBLE);
        img_selectedFB.setVisibility(View.INVISIBLE);
        img_selectedFT.setVisibility(View.INVISIBLE);

        View root = view.findViewById(R.id.id_lin_offer);
        // The title is found by its fixed id 123 and removed, so the title that completePage adds
        // does not stack on the old one.
        View viewToRemove = view.findViewById(123);

        ((ViewGroup) root).removeView(viewToRemove);

        // Reloads the stored forfaits whose bin value is 2 and builds the page from them.
        GetDataListToBdd(2);

    }

    //Forfait bloqué
    public void checkOfferFB() {

    	AkeoLib.contract.ContractType = null;

        // OfferID "1" pairs with bin value 1 below.
        AkeoLib.contract.OfferID = "1";

        txtOffer = getResources().getString(R.string.offerTitleBloque);

        colorBloc = getResources().getColor(R.color.offerTitleBloque);

        AkeoLib.contract.ColorStyle = colorBloc;
        AkeoLib.contract.OfferTitle = txtOffer;

        img_selectedFL.setVisibility(View.INVISIBLE);
        img_selectedFB.setVisibility(View.VISIBLE);
        img_selectedFT.setVisibility(View.INVISIBLE);

        View root = view.findViewById(R.id.id_lin_offer);
        View viewToRemove = view.findViewById(123);

        ((ViewGroup) root).removeView(viewToRemove);

        // Loads the stored forfaits for bin value 1.
        GetDataListToBdd(1);

    }

    //Tablette
    public void checkOfferFT() {

    	AkeoLib.contract.ContractType = null;

        // OfferID "4" pairs with bin value 4 below.
        AkeoLib.contract.OfferID = "4";

        txtOffer = getResources().getString(R.string.offerTitleTablet);

        colorBloc = getResources().getColor(R.color.offerTitleTablet);

        AkeoLib.contract.ColorStyle = colorBloc;
        AkeoLib.contract.OfferTitle = txtOffer;

        img_selectedFL.setVisibility(View.INVISIBLE);
        img_selectedFB.setVisibility(View.INVISIBLE);
        img_selectedFT.setVisibility(View.VISIBLE);

        View root = view.findViewById(R.id.id_lin_offer);
        View viewToRemove = view.findViewById(123);

        ((ViewGroup) root).removeView(viewToRemove);

        // Loads the stored forfaits for bin value 4.
        GetDataListToBdd(4);

    }

    //****************************************  Boutton suivant  ********************************************
    //Aller à l'étape suivante
    public void Button_actionAddContractStep1() {

        //Test avant validation si ContractType est nulle ou pas
        if (AkeoLib.contract.ContractType != null && AkeoLib.contract.ContractType != "") {
            // Logs the chosen contract type before leaving the step.
            Log.e("ContractType", AkeoLib.contract.ContractType);

            Fragment mContent =  new AddContractStep2();

            // The switch to step 2 happens only when the host activity is an Accueil; otherwise
            // the click does nothing.
            if (getActivity() != null && getActivity() instanceof Accueil) {
                ((Accueil) getActivity())
                        .switchContentWithBackStack(mContent, "step2");
            }

        } else {
            // Shown when no forfait is chosen or the choice was unchecked.
            Toast.makeText(context, "Vous devez choisir un forfait", Toast.LENGTH_SHORT).show();
        }

    }
    
    //****************************************  OnClick listener  ********************************************

    @Override
    public void onClick(View v) {

        //****************************************  Changement en plein écran ********************************************

        if (v == txt_titre) {
            // Accueil toggles full screen, and the icon is then refreshed from
            // AkeoLib.checkFullScreen as read after that call.
            if (getActivity() instanceof Accueil) {
        		Accueil fca = (Accueil) getActivity();
                fca.FullScreen();
            }
            if (AkeoLib.checkFullScreen == 1) {
                btn_FullScreen.setImageResource(R.drawable.circled_moins);
            } else {
                btn_FullScreen.setImageResource(R.drawable.circled_plus);
            }
        }

        // The clicked view is compared by reference with each stored button to pick the action.
        if (v == Btn_OfferFL) {

            checkOfferFL();

        }
        if (v == Btn_OfferFB) {

            checkOfferFB();

        }
        if (v == Btn_OfferFT) {

            checkOfferFT();

        }
        if (v == Btn_ActionNext) {

            Button_actionAddContractStep1();

        }

    }

    @Override
    public void doPreExecute() {

        // Runs before the request: the spinner shows and the content hides until completePage adds
        // a row.
        Loading.setVisibility(View.VISIBLE);
        lin_content.setVisibility(View.GONE);

    }

    @Override
    public void onResult(JSONArray jArray) {
		// The array is written to the database and the page is built from the bin-2 rows.
		Exploit_json_to_ForfaitList(jArray);
		
	}

    @Override
    public void onError(String msgError) {
        Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
        // Falls back to the forfaits already stored for offer 2, as onBdd does.
        GetDataListToBdd(2);
    }

	@Override
	public void onBdd() {
		
		// Builds the page from the forfaits already stored for bin value 2, without using the
		// server result.
		GetDataListToBdd(2);
	}
    
}
