/*
 * Main screen of the app: a fragment container next to a side menu of four collapsible sections,
 * whose entries swap the fragment on display. On creation it binds the views and loads the
 * adviser's name, login, zone and token from the default shared preferences into static fields of
 * AkeoLib. When the device is online, it then decides whether to open the MajData update dialog,
 * using the stored database version, a checkData flag and the day of the last update. Next it
 * restores or creates the shown fragment and stores a GPS fix in AkeoLib. Menu clicks send
 * analytics events through EasyTracker, whose session is started and stopped with the activity.
 */
package com.dorretor.akeolib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.AkeoLib;

import com.akeo.akeolib2.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import commande.GetIndispoProductList;
import commande.GetStopProductList;

import contract.AddContractStep1;
import contract.GetContractList;

import customer.AddCustomer;
import customer.GetCustomerList;

import dialog.Dialog_YesNo;

import java.text.SimpleDateFormat;
import java.util.Date;

import navigation.CustomerPosition;

import planning.GetAgenda;
import planning.GetReunion;

import tools.Constant;
import tools.GPSTracker;
import tools.MajData;
import tools.Tools;

/**
 * The activity is its own click listener, and onClick matches the clicked view by reference
 * against these fields. A view only responds if it is stored in its field and registered with
 * setOnClickListener(this) in onCreate.
 */
public class Accueil extends FragmentActivity implements View.OnClickListener{
	
	//----------------------------FRAGMENT-----------------//
	private Fragment mContent;
	
	//----------------------------XML TEXTVIEW--------------------------//
	protected TextView txt_add_client,txt_get_client,txt_map,txt_add_contract,txt_get_contract,txt_unavailable,txt_stopped,txt_calendar,txt_agenda;
	protected TextView txt_title_customer,txt_title_contract,txt_title_suivicommande,txt_title_planning,txt_title_welcome,txt_finish,txt_name, txt_titre;
	/**
	 * Each submenu_* layout starts hidden. Opening one from its title closes the other three, so
	 * at most one is open after a title click.
	 */
	protected LinearLayout menu_customer,menu_contract,menu_commande,menu_planning,submenu_planning,submenu_contract,submenu_commande,submenu_customer;
	protected LinearLayout lin_menu;
	protected RelativeLayout rel_header;
	private ImageView img_accueil;
	
	protected ImageView img_disconnect;

	
	//--------------------------Divers----------------------//
	public SharedPreferences preferences;
	/**
	 * A single editor, created in onCreate and reused by every preference write there. Each group
	 * of writes ends with commit().
	 */
	public SharedPreferences.Editor prefsEditor;

	
	public String urlApi;
	
	public AkeoLib akeoLib;
		
	private 	Tracker tracker;
	
	
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.accueil);
			
						// The context is set on the EasyTracker instance before getTracker() is
						// called on the next line.
						EasyTracker.getInstance().setContext(getApplicationContext());
						tracker = EasyTracker.getTracker();
					
					// Builds whose Constant.VERSION is "PROD" hide the version label. All other
					// builds show the nameVersion string resource.
					if(Constant.VERSION.equals("PROD"))
					{
						TextView txt_version = (TextView)findViewById(R.id.id_txt_version);
						txt_version.setVisibility(View.GONE);
					}
					else
					{
						TextView txt_version = (TextView)findViewById(R.id.id_txt_version);
						txt_version.setText(getString(R.string.nameVersion));
					}
					
					//------------------------------------INSTANCIATION DES OBJETS---------------------//			
					rel_header = (RelativeLayout)findViewById(R.id.id_rel_header);
					lin_menu = (LinearLayout)findViewById(R.id.id_lin_menu);
					
					
			       // on initialise les menu et les textes
					txt_title_welcome  = (TextView)findViewById(R.id.id_txt_title_welcome);
					
					menu_customer	= (LinearLayout)findViewById(R.id.id_menu_customer);
					txt_title_customer = (TextView)findViewById(R.id.id_txt_title_customer);
					submenu_customer = (LinearLayout)findViewById(R.id.id_submenu_customer);
					submenu_customer.setVisibility(View.GONE);
					txt_add_client = (TextView)findViewById(R.id.id_txt_add_client);
					txt_get_client=(TextView)findViewById(R.id.id_txt_get_client);
					txt_map = (TextView)findViewById(R.id.id_txt_map);
					
					menu_contract = (LinearLayout)findViewById(R.id.id_menu_contract);
					txt_title_contract= (TextView)findViewById(R.id.id_txt_title_contract);
					submenu_contract = (LinearLayout)findViewById(R.id.id_submenu_contract);
					submenu_contract.setVisibility(View.GONE);
					txt_add_contract = (TextView)findViewById(R.id.id_txt_add_contract);
					txt_get_contract=(TextView)findViewById(R.id.id_txt_get_contract);
					
					menu_commande = (LinearLayout)findViewById(R.id.id_menu_suivicommande);
					txt_title_suivicommande = (TextView)findViewById(R.id.id_txt_title_suivicommande);
					submenu_commande = (LinearLayout)findViewById(R.id.id_submenu_suivicommande);
					submenu_commande.setVisibility(View.GONE);
					txt_unavailable =(TextView)findViewById(R.id.id_txt_unavailable);
					txt_stopped =(TextView)findViewById(R.id.id_txt_stopped);
					
					menu_commande = (LinearLayout)findViewById(R.id.id_menu_planning);
					txt_title_planning= (TextView)findViewById(R.id.id_txt_title_planning);
					submenu_planning = (LinearLayout)findViewById(R.id.id_submenu_planning);
					submenu_planning.setVisibility(View.GONE);
					txt_calendar = (TextView)findViewById(R.id.id_txt_calendar);
					txt_agenda = (TextView)findViewById(R.id.id_txt_agenda);
					
					txt_finish = (TextView)findViewById(R.id.id_txt_finish);
					img_disconnect = (ImageView)findViewById(R.id.id_img_disconnect);
										
					//---------------------------ListeNERS ONCLICK -----------------------------------//
					txt_title_welcome.setOnClickListener(this);
					
					txt_title_customer.setOnClickListener(this);		
					txt_add_client.setOnClickListener(this);
					txt_get_client.setOnClickListener(this);
					txt_map.setOnClickListener(this);
					
					txt_title_contract.setOnClickListener(this);
					txt_add_contract.setOnClickListener(this);
					txt_get_contract.setOnClickListener(this);
					
					txt_title_suivicommande.setOnClickListener(this);
					txt_unavailable.setOnClickListener(this);
					txt_stopped.setOnClickListener(this);
					
					txt_title_planning.setOnClickListener(this);
					txt_calendar.setOnClickListener(this);
					txt_agenda.setOnClickListener(this);
					
					txt_finish.setOnClickListener(this);
					img_disconnect.setOnClickListener(this);
					
					//---------------------------Récupération des resource-----------------------------------//
					preferences = PreferenceManager.getDefaultSharedPreferences(this);
					// The editor is created once here, so the later putString/putInt calls of all
					// three update branches share it.
					prefsEditor = preferences.edit();
					
					// on récupere le réfenrenciel de l'api
					urlApi=getString(R.string.urlApi);
					
					// on recupere le nom de l'utilisateur
					txt_name= (TextView)findViewById(R.id.id_txt_header);
					// Shows an empty name when the "name" key was never stored.
					txt_name.setText(preferences.getString("name", ""));
					txt_name.setOnClickListener(this);
								
					// Copies the stored session into static fields of AkeoLib so other screens can
					// read it. Missing keys give "" for the strings and 0 for the zone.
					AkeoLib.adviser.Name=preferences.getString("name", "");
					AkeoLib.adviser.AdviserID= preferences.getString("login", "");
					AkeoLib.adviser.IDZone = preferences.getInt("idZone", 0);
					AkeoLib.token=preferences.getString("token", "");
					
					
					// All update checks run only with a network connection. Offline, no dialog is
					// shown and no preference is changed.
					if (Tools.isNetworkConnected(this))
					{		
						//-------------------VERIFIER SI LES DONNEES SONT IDENTIQUE A CELLE DU SERVEUR-----------------------//
						
						//------on va récuprérer la date du systeme-----//
						SimpleDateFormat sf = new SimpleDateFormat("ddMMyyyy"); 
						String dateMaj =  sf.format(new Date()); 
						
						
						
						// 1-----d'abord on regarde si la version de la bdd de l'apk est identiqu--------------//
						if (preferences.getInt("versionBdd", 0)!=Constant.VERSION_BDD) {
							
							prefsEditor.putString("dateMaj", dateMaj);
							prefsEditor.putInt("checkData", 0);
							prefsEditor.commit();
							
							Log.e("BDD","Les version sont différentes");
							MajData majdata = new MajData(this,AkeoLib.adviser.AdviserID,AkeoLib.token,AkeoLib.versionNumber);
							majdata.show_maj_dialog();
						}
						
						
							// 2-----si la base de donné a déja été installé alors on regarde 
							if (preferences.getInt("checkData", 1)==1) 
							{
								prefsEditor.putString("dateMaj", dateMaj);
								prefsEditor.putInt("checkData", 0);
								prefsEditor.commit();
								
								
								MajData majdata = new MajData(this,AkeoLib.adviser.AdviserID,AkeoLib.token,AkeoLib.versionNumber);
								majdata.show_maj_dialog();
							}
							else
							{
								// Worked case: versionBdd matches, checkData is 0 and the stored
								// dateMaj is from an earlier day. The date check fails, today's
								// date is saved and the update dialog opens. A second launch that
								// day only logs "rien a faire".
								if(preferences.getString("dateMaj", "").equals(dateMaj))
								{
									Log.e("dateMaj","rien a faire");
								}
								else
								{
									prefsEditor.putString("dateMaj", dateMaj);
									prefsEditor.putInt("checkData", 0);
									prefsEditor.commit();
									
									
									MajData majdata = new MajData(this,AkeoLib.adviser.AdviserID,AkeoLib.token,AkeoLib.versionNumber);
									majdata.show_maj_dialog();
								}
							}
						
					}	
							
										
					//----------------FRAGMENT ---------------------------//
					if (savedInstanceState != null) {
		                // After recreation (for example a rotation), the fragment saved in
		                // onSaveInstanceState is looked up again by the key "mContent".
		                mContent = getSupportFragmentManager().getFragment(savedInstanceState,"mContent");
					}
					if (mContent == null) {
		                 mContent = new Welcome();
					}
					// Called even when a fragment was restored, so the container always ends up
					// holding mContent through a replace transaction.
					switchContent(mContent);
				
					//----------------------VERIFIER SI LE GPS EST ACTIF -------------------------------//
					   GPSTracker gps = new GPSTracker(getApplicationContext());
					   if (gps.canGetLocation())
					   {
							AkeoLib.latitude = gps.getLatitude(); 
							AkeoLib.longitude = gps.getLongitude();
					   }
					   else
					   {
						   	Log.e("GPS", "ERREUR DANS LA GEOLOCALISATION");
					   }
			

			
		}
			
			
		
		/**
		 * Replaces whatever is in R.id.fragment1 and records the new fragment in mContent. The
		 * transaction is not added to the back stack, so Back does not return to the replaced
		 * fragment.
		 */
		public void switchContent(Fragment fragment)
		{			
			// commit() schedules the transaction asynchronously, while mContent is assigned right
			// away.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment1, fragment).commit();
			mContent = fragment;
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// putFragment needs a fragment that is attached to this manager. The isAdded() check
			// skips saving when mContent has not been attached yet.
			if (mContent.isAdded())
				getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}

		/**
		 * Adds the fragment on top of the container instead of replacing it and pushes the
		 * transaction on the back stack. Back then removes it and shows the fragment beneath. The
		 * tag in id lets the fragment be found later with findFragmentByTag. mContent is left
		 * unchanged.
		 */
		public void switchContentWithBackStack(Fragment fragment,String id) {
		    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() ;
		    transaction.add(R.id.fragment1, fragment, id);
		    transaction.addToBackStack(null) ;
		    transaction.commit() ;
		}
		
		// ---------------ANNULE TOUS LES AFFICHAGES ET AFFICHEEN PLEIN ECRAN ------------------------//
				public void FullScreen() {
				
					// Toggles the header and the menu bar together. The state lives in the static
					// AkeoLib.checkFullScreen (0 means normal, 1 means full screen), so it is
					// shared beyond this activity instance.
					if (AkeoLib.checkFullScreen==0) {
						rel_header.setVisibility(View.GONE);
						lin_menu.setVisibility(View.GONE);
						AkeoLib.checkFullScreen=1;	
					}
					else
					{
						rel_header.setVisibility(View.VISIBLE);
						lin_menu.setVisibility(View.VISIBLE);
						AkeoLib.checkFullScreen=0;
					}
					
				}

		@Override
		public void onClick(View v) {
			
			// Welcome closes every submenu before showing the Welcome fragment.
			if (v==txt_title_welcome) {
				//on cache le sous menu tous
				submenu_customer.setVisibility(View.GONE);
				submenu_contract.setVisibility(View.GONE);
				submenu_commande.setVisibility(View.GONE);
				submenu_planning.setVisibility(View.GONE);
				// Analytics sending and fragment creation are wrapped together. Any exception is
				// sent to analytics with sendException and printed, and the click is then dropped
				// instead of crashing the activity.
				try {
					tracker.sendEvent("Menu", "click", "welcome", 0L);
				 Fragment fragment = new Welcome();
		         switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
			// BOUTON SUR LE MENU CLIENT
			if (v==txt_title_customer) 
			{
				// A section title toggles its submenu. A second click on an open section just
				// closes it. Opening a section hides the other three and animates the newly shown
				// one through Tools.anime.
				if (submenu_customer.getVisibility()==View.VISIBLE)
				{
					submenu_customer.setVisibility(View.GONE);
				}
				else
				{
					submenu_customer.setVisibility(View.VISIBLE);
					submenu_contract.setVisibility(View.GONE);
					submenu_commande.setVisibility(View.GONE);
					submenu_planning.setVisibility(View.GONE);
					Tools.anime(this,submenu_customer);
				}
					
				
			}
			
			if (v==txt_add_client) 
			{
				
				 
				try {
						 tracker.sendEvent("Menu", "click", "add_customer", 0L);
					
					Fragment fragment  = new AddCustomer();
					switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
			if (v==txt_get_client) {
													
				
				try {
						tracker.sendEvent("Menu", "click", "get_customer", 0L);
				 Fragment fragment  = new GetCustomerList();
		         switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
			if (v==txt_map) {
				
											
				try {
						tracker.sendEvent("Menu", "click", "map", 0L);
					 Fragment fragment  = new CustomerPosition();
				        switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
			// gestion des contrats
			
			if (v==txt_title_contract) 
			{
				if (submenu_contract.getVisibility()==View.VISIBLE)
				{
					submenu_contract.setVisibility(View.GONE);
				}
				else
				{
					submenu_customer.setVisibility(View.GONE);
					submenu_contract.setVisibility(View.VISIBLE);
					submenu_commande.setVisibility(View.GONE);
					submenu_planning.setVisibility(View.GONE);
					Tools.anime(this,submenu_contract);
				}
			}
			
			// Unlike the other entries, adding a contract stacks AddContractStep1 over the current
			// fragment with the tag "step1", so Back returns to the screen beneath.
			if (v==txt_add_contract) {
				try {
						tracker.sendEvent("Menu", "click", "add_contract", 0L);
					 Fragment fragment  = new AddContractStep1();
				      switchContentWithBackStack(fragment, "step1") ;
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
			if (v==txt_get_contract) {
				
											
				try {
						tracker.sendEvent("Menu", "click", "get_contract", 0L);
					 Fragment fragment  = new GetContractList();
				        switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
	//suivi de commande
			
			if (v==txt_title_suivicommande) 
			{
				if (submenu_commande.getVisibility()==View.VISIBLE)
				{
					submenu_commande.setVisibility(View.GONE);
				}
				else
				{
					submenu_customer.setVisibility(View.GONE);
					submenu_contract.setVisibility(View.GONE);
					submenu_commande.setVisibility(View.VISIBLE);
					submenu_planning.setVisibility(View.GONE);
					Tools.anime(this,submenu_commande);
				}
			}
			
				// Same pattern as the other leaf entries: an event labelled "indispo", then a
				// replace with GetIndispoProductList.
				if (v==txt_unavailable)
				{
				try {
						tracker.sendEvent("Menu", "click", "indispo", 0L);
					 Fragment fragment  = new GetIndispoProductList();
				        switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
				}
			
			if (v==txt_stopped) {
				
					try {
						 tracker.sendEvent("Menu", "click", "arrêt", 0L);
						 Fragment fragment  = new GetStopProductList();
					        switchContent(fragment);
					} 
					catch(Exception e) 
					{
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(e.getMessage(), false);
						e.printStackTrace();
					}
			}
			
				// planning
			
			if (v==txt_title_planning) 
			{
				// Same toggle rule as the customer section, applied to the planning submenu.
				if (submenu_planning.getVisibility()==View.VISIBLE)
				{
					submenu_planning.setVisibility(View.GONE);
				}
				else
				{
					submenu_customer.setVisibility(View.GONE);
					submenu_contract.setVisibility(View.GONE);
					submenu_commande.setVisibility(View.GONE);
					submenu_planning.setVisibility(View.VISIBLE);
					Tools.anime(this,submenu_planning);
				}
			}
			
			// The calendar entry opens GetReunion, while the agenda entry below opens GetAgenda.
			if (v==txt_calendar) 
			{
				try {
					 tracker.sendEvent("Menu", "click", "calendar", 0L);
					 Fragment fragment = new GetReunion();
			         switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
			if (v==txt_agenda) {
				try {
					 tracker.sendEvent("Menu", "click", "agenda", 0L);
					 Fragment fragment = new GetAgenda();
			         switchContent(fragment);
				} 
				catch(Exception e) 
				{
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			
			
			
			
			// on appelle le dialog pour confirmer la déconnexion
			if (v==txt_name)
			{
				// The header name and the disconnect icon open the same Dialog_YesNo, so both lead
				// to the same confirmation.
				Dialog_YesNo dialogYesNo = new Dialog_YesNo(this,"Coucou");
				dialogYesNo.Show_Dialog();
			}
			
			if (v==img_disconnect)
			{
				Dialog_YesNo dialogYesNo = new Dialog_YesNo(this,"Coucou");
				dialogYesNo.Show_Dialog();
			}
			
			// on quite l'application
			if (v==txt_finish)
			{
				// Closes only this activity through finish().
				finish();
			}
			
			// on enleve les menu rstaant en haut
			if (v==txt_titre) {
				if (rel_header.getVisibility()==View.VISIBLE)
				{
					rel_header.setVisibility(View.GONE);
					lin_menu.setVisibility(View.GONE);
				}
				else
				{
					rel_header.setVisibility(View.VISIBLE);
					lin_menu.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
	
		@Override
		  protected void onStart() {
		    super.onStart();
		    	// activityStart here and activityStop in onStop make the analytics session follow
		    	// the time the activity is visible.
		    	EasyTracker.getInstance().activityStart(this);
		  }

		  @Override
		  protected void onStop() {
		    super.onStop();
		            EasyTracker.getInstance().activityStop(this);
		   
		  }
		
	}
