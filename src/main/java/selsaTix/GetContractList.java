/*
 * Shows the adviser's contracts in a plain list on the common_list layout, hiding its search bar,
 * submenu and scroll view and retitling and recolouring the action bar. Contracts come from the
 * server through the I_CommonTask callbacks when a network is available, and from the local
 * contract database otherwise. Exploit_json calls Clear for the adviser, starts from
 * GetContractListForSynchro's result, then appends and inserts each downloaded contract. A request
 * error sends the user to Welcome when the host is Accueil. No item listeners are attached, so
 * rows only display.
 */
package selsaTix;

import adapter.ContractListAdapter_SM;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.ContractBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.Contract;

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

public class GetContractList extends Fragment implements I_CommonTask
{			
	private View view;
	private JSONfunctions jsonFunctions;
	private ListView lst_contract;
	private ContractListAdapter_SM contractListAdapter;		
	private ProgressBar Loading;
	private String token;
	private String login;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;	
	private View lin_search;
	private Context context;	
	public  String msgError;
	public  int numerror;	
	private TextView txt_titre;
	private EditText search;
	private ArrayList<Contract> contractList;
	private String urlApi;	
	private ImageView btn_FullScreen;
	private ScrollView scroll;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		urlApi = getString(R.string.urlApi);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();	
		View view = inflater.inflate(R.layout.common_list, container, false);	
				
		// The title is the contractList string upper-cased with the default locale, e.g.
		// "Contrats" becomes "CONTRATS".
		getActivity().getActionBar().setTitle(getActivity().getString(R.string.contractList).toUpperCase());
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        Drawable myDrawable = new ColorDrawable(getActivity().getResources().getColor(R.color.menutab_4)); 
        getActivity().getActionBar().setBackgroundDrawable(myDrawable);
        
		// The search bar, submenu and scroll view are hidden so that only the list and the spinner
		// remain visible.
		lin_search = view.findViewById(R.id.lin_search);
		lin_search.setVisibility(View.GONE);
		
		LinearLayout lin_submenu = (LinearLayout) view.findViewById(R.id.id_lin_submenu);
		lin_submenu.setVisibility(View.GONE);		
				
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
		lst_contract = (ListView) view.findViewById(R.id.id_list);
		
		scroll = (ScrollView)view.findViewById(R.id.scrollView1);
		scroll.setVisibility(View.GONE);	
		
		// Toasts and the local-load database manager receive this application context rather than
		// the activity.
		context = getActivity().getApplicationContext();
				
		// With a network, the list is filled later by the task callbacks; without one, it is
		// filled before the view is returned.
		if (Tools.isNetworkConnected(getActivity()))
		{
			GetAdviserContractListToWeb();
		}
		else
		{
			GetAdviserContractListToBdd();
		}		
		return view;
	}
	
	
	//Récupération de la liste des contrats du commercial depuis la base locale	
	private void GetAdviserContractListToBdd()
	{	
		// This toast appears on every local load, including when onBdd routes here.
		Toast.makeText(context, getString(R.string.noCnxNetwork), Toast.LENGTH_LONG).show();
		
		try
		{			
			ContractBddMgr contractBddMgr = new ContractBddMgr(context);
			contractBddMgr.Open();
			
			contractList = contractBddMgr.GetContractList(AkeoLib.adviser.AdviserID);		

			// A null result leaves the adapter unchanged and the spinner visible.
			if (contractList != null)	
			{
				contractListAdapter = new ContractListAdapter_SM(getActivity(),contractList);
				lst_contract.setAdapter(contractListAdapter);   
				lst_contract.setVisibility(View.VISIBLE);	
				
				Loading.setVisibility(View.GONE);
			}
					
			contractBddMgr.Close();			
		}
		catch (Exception e)
    	{
    		e.printStackTrace();
    		// Unlike a null result, an exception does hide the spinner.
    		Loading.setVisibility(View.GONE);
    	}		
		
	}	
	
	//Récupération de la liste des contrats du commercial depuis le serveur	
	private void GetAdviserContractListToWeb()
	{	
		// Call the asyncantask
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "GetAdviserMobileContractList"));
		// L carries the adviser ID, SID the session token from AkeoLib.token, and V
		// AkeoLib.versionNumber as text.
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));		
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));	
		
		// This fragment is the I_CommonTask passed to the task, whose outcome is handled by the
		// callback methods below.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs, "GetAdviserMobileContractList", getActivity());
		commonTask.execute();
	}
	
	public void Exploit_json(JSONArray contractJArray)
	{					
		// The list starts empty so the loop still has a list if the database steps below throw.
		contractList = new ArrayList<Contract>();
		
		ContractBddMgr contractBddMgr = new ContractBddMgr(getActivity());
				
		try
    	{	
			contractBddMgr.Open();
			// The order is Clear, then GetContractListForSynchro, then one InsertContract per
			// server row, so the list shows synchro rows first and then server rows in array
			// order.
			contractBddMgr.Clear(AkeoLib.adviser.AdviserID);
			contractList = contractBddMgr.GetContractListForSynchro(AkeoLib.adviser.AdviserID);	
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}			
			
		if (contractList == null)
		{
			contractList = new ArrayList<Contract>();
		}
		
		try
		{	
			// A missing key makes getString throw JSONException, which stops the loop, leaves
			// earlier inserts in place and shows the network-error toast.
			for (int i = 0; i < contractJArray.length(); i++)
			{			
				JSONObject contractJObject = contractJArray.getJSONObject(i);	
				
				Contract contract = new Contract();	
				contract.CustomerID     = contractJObject.getString("IDC");
				contract.ContractID		= contractJObject.getString("IC");	
				contract.CustomerName 	= contractJObject.getString("N");
				contract.AdviserID 		= AkeoLib.adviser.AdviserID;		
				contract.ForfaitTitle   = contractJObject.getString("CT");			
				contract.CreationDate 	= contractJObject.getString("D");
				contract.Model 			= contractJObject.getString("M");
				contract.UrlImgModel   	= contractJObject.getString("SM");
				contract.Status 		= contractJObject.getString("STS");
				contract.BinValue 		= contractJObject.getString("S");					
				contract.setSynchroID(0);		
							
				contractList.add(contract); 	
				contractBddMgr.InsertContract(contract);	
			}
			
			contractListAdapter = new ContractListAdapter_SM(getActivity(),contractList);
			lst_contract.setAdapter(contractListAdapter);   
			lst_contract.setVisibility(View.VISIBLE);			
		}
		catch (Exception e)
		{
			e.printStackTrace();	
			Loading.setVisibility(View.GONE);
			Toast.makeText(context,getString(R.string.networkError), Toast.LENGTH_SHORT).show();								
		}	

		// Closing happens after both the success and the failure path.
		contractBddMgr.Close();
		
		Loading.setVisibility(View.GONE);		
	} 
	
	
	@Override
    public void doPreExecute() 
	{ 
		Loading.setVisibility(View.VISIBLE);
	}

	@Override
    public void onResult(JSONArray jArray) 
	{	
		// The spinner is hidden here and again at the end of Exploit_json.
		Loading.setVisibility(View.GONE);
		Exploit_json(jArray);
	}

	@Override
    public void onError(String msgError) 
    {
		// After the toast, the user goes to Welcome only when the host is Accueil.
		Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();		
		Fragment mContent = new Welcome();

		if (getActivity() != null && getActivity() instanceof Accueil)
		{
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
    }

	@Override
	public void onBdd() 
	{		
		// Falls back to the local database and its no-connection toast.
		Loading.setVisibility(View.GONE);
		GetAdviserContractListToBdd();
	}	
}
