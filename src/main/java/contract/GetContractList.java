/*
 * Shows the signed-in adviser's contracts in a list. When a network is present they are loaded
 * from the server; otherwise they come from the local contract database. Server results come back
 * through the I_CommonTask callbacks on this fragment, and onResult hands the JSON to
 * Exploit_json, which rebuilds the stored list. The contractList field backs both the adapter and
 * the click handlers, which look entries up by list position. Tapping or long-pressing an entry
 * acts only when its SynchroID is 1: a tap opens DetailContract and a long press offers to delete
 * the contract and its folder.
 */
package contract;

import adapter.ContractListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.ContractBddMgr;
import bdd.CustomerBddMgr;
import bdd.MobilePhoneBddMgr;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Welcome;

import dal.Contract;

import java.io.File;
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
	private ContractListAdapter contractListAdapter;	
	private ProgressBar Loading;
	private String token;
	private String login;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;	
	private Context context;	
	public  String msgError;
	public  int numerror;			
	private TextView txt_titre;
	private EditText search;
	/**
	 * Filled by GetAdviserContractListToBdd or Exploit_json; the click handlers index it with the
	 * adapter position, so it must be the same list the current adapter was built from.
	 */
	private ArrayList<Contract> contractList;
	private ImageView btn_FullScreen;	
	private String urlApi;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		urlApi = getString(R.string.urlApi);
		
		context = getActivity();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();	
		view = inflater.inflate(R.layout.contract_list, container, false);
		
		txt_titre= (TextView)view.findViewById(R.id.id_txt_titre);
		btn_FullScreen= (ImageView)view.findViewById(R.id.id_img_fullscreen);					
		
		// The icon mirrors AkeoLib.checkFullScreen: a value of 1 gives circled_moins, and any
		// other value gives circled_plus.
		if (AkeoLib.checkFullScreen == 1)
		{
			btn_FullScreen.setImageResource(R.drawable.circled_moins);				
		}
		else
		{
			btn_FullScreen.setImageResource(R.drawable.circled_plus);			
		}
		
		txt_titre.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{		
				// FullScreen() runs before the flag is read again below, so the icon follows
				// whatever value that call leaves; if the host is not Accueil, only the icon
				// refresh happens.
				if (getActivity() instanceof Accueil) 
				{
					Accueil fca = (Accueil) getActivity();
					fca.FullScreen();
				}
				
				if (AkeoLib.checkFullScreen == 1)
				{
					btn_FullScreen.setImageResource(R.drawable.circled_moins);				
				}
				else
				{
					btn_FullScreen.setImageResource(R.drawable.circled_plus);			
				}
			}
		});		
		
		Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
		lst_contract = (ListView) view.findViewById(R.id.id_list_contract);		
		
		token   = preferences.getString("token", "");
		login   = preferences.getString("login", "");
		
		lst_contract.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,int position, long id) 
			{											
				// The selection is kept in AkeoLib statics, together with the customer and phone
				// loaded below, before DetailContract is created; nothing is passed to that
				// fragment directly.
				AkeoLib.contract  = contractList.get(position);		
				
				// Only entries with SynchroID 1 respond; rows built from the server response in
				// Exploit_json go through setSynchroID(0).
				if (AkeoLib.contract.SynchroID == 1)
				{	

					String customerID = AkeoLib.contract.CustomerID;
					String mobilePhoneID = AkeoLib.contract.MobilePhoneID;	
					
					CustomerBddMgr customerBMgr = new CustomerBddMgr(getActivity());
					customerBMgr.Open();
					AkeoLib.customer= customerBMgr.GetCustomerByID(customerID);					
					customerBMgr.Close();
					
					MobilePhoneBddMgr mobilePhoneBddMgr = new MobilePhoneBddMgr(getActivity());
					mobilePhoneBddMgr.Open();	
					Log.e("MobilePhoneID",mobilePhoneID);
					Log.e("BinValue contrat",AkeoLib.contract.BinValue);
					// Integer.parseInt throws NumberFormatException unless BinValue is a plain
					// decimal integer, e.g. "3" parses but "3a" does not, and nothing here catches
					// it.
					AkeoLib.app_MobilePhone = mobilePhoneBddMgr.GetMobilePhoneByIdAndBinValue(mobilePhoneID,Integer.parseInt(AkeoLib.contract.BinValue));

					mobilePhoneBddMgr.Close();					
					
					Fragment mContent = new DetailContract();		
	
					// Navigation happens only when the host is Accueil; otherwise the statics are
					// set but the screen stays.
					if (getActivity() != null && getActivity() instanceof Accueil)
					{
						Accueil fca = (Accueil) getActivity();
						fca.switchContent(mContent);
					}	
				}				
			}
		});		
		
		lst_contract.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{	
			@Override	
			public boolean onItemLongClick(AdapterView<?> parent, View clickedView,int position, long id)  
			{
				AkeoLib.contract = contractList.get(position);
				
				if (AkeoLib.contract.SynchroID == 1)
				{			
					new AlertDialog.Builder(getActivity())
			        .setTitle("Message")
			        .setMessage("Détruire ce contrat?")
			        .setPositiveButton("OUI",
			                new DialogInterface.OnClickListener() 
			                {
							@Override
							public void onClick(DialogInterface dialog, int whichButton)  
			                {
								try
								{
									// The customer is loaded first because its ID and name make up
									// the folder path removed below.
									String customerID = AkeoLib.contract.CustomerID;
									
									CustomerBddMgr customerBMgr = new CustomerBddMgr(getActivity());
									customerBMgr.Open();
									AkeoLib.customer= customerBMgr.GetCustomerByID(customerID);					
									customerBMgr.Close();										
									
									ContractBddMgr contractBddMgr = new ContractBddMgr(getActivity());	
									contractBddMgr.Open();	
									
									try 
									{
										// The path is <external storage>/Akeo/Clients/(ID)
										// Name/CreationDatePDF, e.g. customer 42 named X gives
										// .../Clients/(42) X/<CreationDatePDF>. A failure here is
										// printed and swallowed, so the database row is still
										// deleted.
										File fileCustomer = new File(Environment.getExternalStorageDirectory() + File.separator+ "Akeo" + File.separator + "Clients" + File.separator + "(" +AkeoLib.customer.CustomerID+ ")" + " " + AkeoLib.customer.CustomerName + File.separator +AkeoLib.contract.CreationDatePDF);
										
										Tools.DeleteDirectory(fileCustomer.getAbsolutePath());
									} 
									catch (Exception e) 
									{
										e.printStackTrace();
									}									
									
									contractBddMgr.DeleteContract(AkeoLib.contract.BddId);
									contractBddMgr.Close();
									
									// The list stays hidden until a reload makes it visible again;
									// the source is chosen by connectivity, as on first display.
									lst_contract.setVisibility(View.INVISIBLE);	
									if (Tools.isNetworkConnected(getActivity()))
									{
										GetAdviserContractListToWeb();
									}
									else
									{
										GetAdviserContractListToBdd();
									}									
								}
								catch (Exception e)
				    	    	{
				    	   		 
				    	    		e.printStackTrace();		
				    	    		// A failure in the customer lookup, the row deletion or the
				    	    		// reload lands here; it hides the spinner and reports the
				    	    		// error.
				    	    		Loading.setVisibility(View.GONE);
				    	    		Toast.makeText(getActivity(), "Erreur lors de la suppression du contrat de la base", Toast.LENGTH_LONG).show();
				    	    	}
			                }
			            })
			            .setNegativeButton("NON", new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int whichButton)
					    {
				        }
					}).show();	
				}
				// The long press is consumed, so it does not also fire the item click.
				return true;
			}
		});		
	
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
		// The no-connection toast appears on every local load, including when onBdd or a
		// post-delete reload ends up here.
		Toast.makeText(context, getString(R.string.noCnxNetwork), Toast.LENGTH_LONG).show();
		
		try
		{			
			ContractBddMgr contractBddMgr = new ContractBddMgr(context);
			contractBddMgr.Open();
			
			// If GetContractList returns null, the adapter is left as it was and the spinner is
			// not hidden; exceptions are only printed.
			contractList = contractBddMgr.GetContractList(AkeoLib.adviser.AdviserID);		

			if (contractList != null)	
			{
				contractListAdapter = new ContractListAdapter(getActivity(),contractList);
				lst_contract.setAdapter(contractListAdapter);   
				lst_contract.setVisibility(View.VISIBLE);	
				
				Loading.setVisibility(View.GONE);
			}
					
			contractBddMgr.Close();			
		}
		catch (Exception e)
    	{
    		e.printStackTrace();
    	}		
		
	}	
	
	//Récupération de la liste des contrats du commercial depuis le serveur	
	private void GetAdviserContractListToWeb()
	{	
		// Call the asyncantask
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// L carries the adviser ID, SID the session token from AkeoLib.token, and V
		// AkeoLib.versionNumber as text, e.g. 12 becomes "12".
		nameValuePairs.add(new BasicNameValuePair("action", "GetAdviserMobileContractList"));
		nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));		
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));	
		
		// This fragment is the I_CommonTask passed to the task, whose outcome is handled by
		// doPreExecute, onResult, onError and onBdd below.
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs, "GetAdviserMobileContractList", getActivity());
		commonTask.execute();
	}
	
	public void Exploit_json(JSONArray contractJArray)
	{					
		// The list starts empty so that, if opening or reading the database throws, the loop still
		// has a list to append to.
		contractList = new ArrayList<Contract>();
		
		ContractBddMgr contractBddMgr = new ContractBddMgr(getActivity());
				
		try
    	{	
			contractBddMgr.Open();
			// The order is Clear, then GetContractListForSynchro, then one InsertContract per
			// server row; the displayed list is the synchro result followed by the server rows in
			// array order.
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
			// Each key read by getString must be present, or JSONException stops the loop; rows
			// already inserted remain in the database, no new adapter is set, and the
			// network-error toast shows.
			for (int i = 0; i < contractJArray.length(); i++)
			{			
				JSONObject contractJObject = contractJArray.getJSONObject(i);	
				
				Contract contract = new Contract();	
				contract.CustomerID     = contractJObject.getString("IDC");
				contract.ContractID		= contractJObject.getString("IC");	
				contract.CustomerName 	= contractJObject.getString("N");
				// AdviserID comes from the session, not from the JSON.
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
			
			contractListAdapter = new ContractListAdapter(getActivity(),contractList);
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
		// The spinner is shown before the request runs.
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
		// After the toast, the user is sent to Welcome when the host is Accueil; in any other host
		// only the toast appears.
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
		// Falls back to the local database, which also shows the no-connection toast.
		Loading.setVisibility(View.GONE);
		GetAdviserContractListToBdd();
	}	
}
