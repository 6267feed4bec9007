/*
 * Shows a map with the head office, the device position and the current adviser's customers, each
 * placed by its stored coordinates. The fragment lifecycle drives the flow: onCreateView inflates
 * the layout, onActivityCreated adds a child map fragment into R.id.map only when the network is
 * up, and onResume, which runs after both, reads the login, draws the fixed markers and starts
 * Recup_geolocalisation. That request runs in CommonTask with this fragment as the callback. The
 * customer list therefore arrives in onResult and becomes markers in Exploit_json, or the request
 * ends in onError, which returns to the Welcome screen. Without network, dialogs are shown and the
 * host is sent back to a welcome fragment.
 */
package jalbeRix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import com.akeo.akeolib2.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome;
import com.dorretor.akeolib.Welcome_smart;

import dal.Customer;

import alreRen.Dialog_Common;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cysaLia.I_CommonTask;
import cysaLia.I_Dialog_Common;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tools.GPSTracker;
import tools.JSONfunctions;
import tools.Tools;

/**
 * Implements I_CommonTask so that the CommonTask started here reports back through doPreExecute,
 * onResult, onBdd and onError; only onResult and onError do any work.
 */
public class CustomerPosition extends SupportMapFragment implements I_CommonTask{

	/**
	 * Set in onResume from the child map fragment. Exploit_json draws on it, and the request is
	 * started only after it is assigned.
	 */
	private GoogleMap gMap;
	private JSONfunctions jsonFunctions;
	public String msgError;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private Marker marker;
	/**
	 * urlApi and login are refreshed on every onResume and feed the request parameters built in
	 * Recup_geolocalisation.
	 */
	private String adress, login, urlApi;
	public double latitude, longitude; 
	/**
	 * Rebuilt from scratch on each result, one entry per JSON element, including customers that
	 * have no coordinates.
	 */
	private ArrayList<Customer> customerList;	
	private LocationManager objgps2;
    private LocationListener objlistener2;
    /**
     * Static, so it is shared by every instance of this class; each onCreateView overwrites it
     * with the newly inflated layout.
     */
    private static View view;
    /**
     * Stays null when the network was down in onActivityCreated; onResume checks it before
     * touching the map.
     */
    private SupportMapFragment fragment;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activation du menu d'options
		setHasOptionsMenu(true);
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);           
            // Chargement des fragments - Contrôle de la connexion internet
            if (Tools.isNetworkConnected(this.getActivity())) {
            	 // CODE EXECUTE SI CONNEXION OK            	 
            	FragmentManager fm = getChildFragmentManager();
            	// Looked up first so that a map fragment the child fragment manager already holds,
            	// such as one restored after a configuration change, is reused instead of a second
            	// one being placed on R.id.map.
            	fragment = (SupportMapFragment)fm.findFragmentById(R.id.map);
            	if (fragment == null) {
            	    fragment = SupportMapFragment.newInstance();
            	    // R.id.map exists here because onCreateView, which inflates it, runs before
            	    // onActivityCreated.
            	    fm.beginTransaction().replace(R.id.map, fragment).commit();
            	}   
            	}	           	
            else{
            	// CODE EXECUTE SI CONNEXION NOK            	
            	// Affichage d'une boite de dialog d'information
            	Dialog_Common dialog_information = new Dialog_Common(this.getActivity(), getString(R.string.noCnxNetwork), getString(R.string.cnxNetworkNeccessary), R.drawable.warning, R.color.orange, true, false, false, new I_Dialog_Common() {										
					@Override
					public void doBtnYes() {}										
					@Override
					public void doBtnOk() {
						// Only the OK callback acts: it swaps in Welcome_smart when the host is an
						// Accueil_smart, and with any other host nothing is switched.
						Fragment mContent = new Welcome_smart();
		    			// Ajout du fragment welcome dans layout
		    			if (getActivity() != null && getActivity() instanceof Accueil_smart) {
			    			Accueil_smart fca = (Accueil_smart) getActivity();
							fca.switchContent(mContent);
		    			}    			
					}										
					@Override
					public void doBtnNo() {}
					});					
				dialog_information.show_dialog();  
            	}            
    }
	 
	@Override
	public void onResume() {
		super.onResume();
		// Init variables
		urlApi =  getString(R.string.urlApi);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();
		// Load data from shared preferences		
		login = preferences.getString("login", "");	
		// Contrôle de la connexion réseau. The map fragment exists only if the network was up in
		// onActivityCreated; without it this screen stays on its offline dialog.
		if (Tools.isNetworkConnected(this.getActivity()) && fragment != null) {
			Customer myCustom = AkeoLib.customer;
			String adressTemp = myCustom.getAddressCity() + " " + myCustom.Zipcode + " " + myCustom.City;
			adress = adressTemp.replace(" ", "%20");
	 	 	// Activation de la map		
			gMap = fragment.getMap();
			// getInfoWindow returns null, so the map keeps its default frame and calls
			// getInfoContents, which fills the marker_windows layout with the marker's title and
			// snippet.
			gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
		         public View getInfoWindow(Marker marker) {
		             return null;
		         }
		    @Override
		       public View getInfoContents(Marker marker) {
		           View v = getActivity().getLayoutInflater()
		           .inflate(R.layout.marker_windows, null);
		           marker.getPosition();
		           TextView tvtitle = ((TextView)v.findViewById(R.id.id_txt_title));
		           TextView tvAddress = (TextView)v.findViewById(R.id.id_txt_address);
		           tvtitle.setText(marker.getTitle());
		           tvAddress.setText(marker.getSnippet());
		           return v;
		       }
			});
			// Clearing first removes the markers and the circle drawn on the previous resume, so
			// coming back to the screen does not stack duplicates.
			gMap.clear();
			GPSTracker gps = new GPSTracker(getActivity());
			// With a fix, the position is stored in AkeoLib's static latitude and longitude and
			// the camera centres on it; without one, only the head office is shown and the user is
			// offered the location settings.
			if(gps.canGetLocation())
	    	{
	    		// Récup latitude longitude dans AkeoLib
		       	AkeoLib.latitude = gps.getLatitude();
	    		AkeoLib.longitude=gps.getLongitude();	   		   
	    		// Position fixe du siège
				LatLng posAkeo = new LatLng(49.166090, 1.412019);
				// Ajout du marker du siège
				MarkerOptions markerAkeo = new MarkerOptions()
						.position(posAkeo)
						.title("Example Office")
						.snippet("1 Example Street 00000 Sampleville")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
				
				gMap.addMarker(markerAkeo);			
				
				// Get position
		        LatLng pos = new LatLng(AkeoLib.latitude, AkeoLib.longitude);
				// A 1000 metre circle around the device position with a 2 pixel blue outline.
				CircleOptions circleOptions = new CircleOptions()
				        .center(pos)
				        .radius(1000)
				        .strokeColor(Color.BLUE)
				        .fillColor(0x300000ff)
				        .strokeWidth(2);		
				gMap.addCircle(circleOptions);
 				
				// Ajout du maker de la position GPS
				MarkerOptions marker = new MarkerOptions()
						.position(pos)
						.title("Ma position")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
				
				// This marker has no snippet, which is how the info window click listener tells it
				// apart from the customer and office markers.
				gMap.addMarker(marker);					
				// Activation du bouton de position
				gMap.getUiSettings().setMyLocationButtonEnabled(true);				
				// Renvoi vers la position
				gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));			
	    	}else{			
	    		// Position fixe du siège
				LatLng posAkeo = new LatLng(49.166090, 1.412019);
				// Ajout du marker du siège
				MarkerOptions markerAkeo = new MarkerOptions()
						.position(posAkeo)
						.title("Example Office")
						.snippet("1 Example Street 00000 Sampleville")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
				
				// Same office marker as in the GPS branch, here also used as the camera target at
				// zoom 15.
				gMap.addMarker(markerAkeo);			
				// Réglage du zoom
				gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posAkeo, 15));
				// GPS obligatoire
	    		final AlertDialog.Builder  alertDialog = new AlertDialog.Builder(this.getActivity());		    		
		 		   // Settings opens the system location settings and Cancel only closes the
		 		   // dialog; show() does not block, so the customer request below starts right
		 		   // away, without waiting for a choice.
		 		   alertDialog.setTitle("Le GPS est nécessaire");		 		 
		 		   alertDialog.setMessage("Le GPS n'est pas activé. Activer maintenant?");		 		 
		 		   alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
		 		  
		 		            public void onClick(DialogInterface dialog,int which) {
		 		                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		 		                getActivity().startActivity(intent);
		 		            }
		 		        });		 		 
		 		   alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		 		            public void onClick(DialogInterface dialog, int which) {
		 		            dialog.cancel();
		 		            }
		 		   });		 		 
		 		   alertDialog.show(); 
		    }	// Appel des données de la liste de clients avec géolocalisation
			// Called after both branches, so customers are loaded whether or not a GPS fix exists;
			// their markers are added later, when the task calls onResult.
			Recup_geolocalisation();
		}else{
		// Affichage d'une boite de dialog d'information
        final Dialog dialog = new Dialog(this.getActivity(), R.style.FullHeightDialog);
        // Shown when the network is down or no map fragment was created; its OK button only
        // dismisses it.
        dialog.setContentView(R.layout.dialog_multi_choice);		
		// Get launcher dialog component
		TextView txt_header = (TextView)dialog.findViewById(R.id.id_txt_header);
		TextView txt_msg = (TextView)dialog.findViewById(R.id.id_txt_AddContact);		
		Button btn_ok  = (Button)dialog.findViewById(R.id.id_btn_ok);    
		// Edit information
		txt_header.setText(getActivity().getString(R.string.noCnxNetwork));
		txt_msg.setText(getActivity().getString(R.string.cnxNetworkNeccessary));		
		btn_ok.setOnClickListener(new View.OnClickListener() {                       
			@Override
	       	public void onClick(View arg0) {
            	dialog.dismiss();
        		}
    	});
		dialog.show();          
	        // The welcome screen is swapped in right after show(), without waiting for the OK
	        // button, and only when the host is an Accueil.
	        Fragment mContent = new Welcome();
			// Ajout du fragment welcome dans layout
			if (getActivity() instanceof Accueil) {
				((Accueil) getActivity()).switchContent(mContent);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// this layout must contain the R.id.map container used in onActivityCreated.
		view = inflater.inflate(R.layout.customer_position_map, container, false);
		// Titre de la barre d'action
		getActivity().getActionBar().setTitle(getActivity().getString(R.string.map).toUpperCase());
		// These action bar calls change the host activity's bar, which is shared with whatever the
		// host shows next.
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		// Redéfinition de la couleur de la barre de titre
		getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.menutab_4)));		
		return view;
	}
	
	/**
	 * Sends the GetAdviserCustomerList action with the login, AkeoLib.token and the version number
	 * under the keys L, SID and V. The reply is delivered later to onResult or onError of this
	 * fragment.
	 */
	private void Recup_geolocalisation(){
		// Connection à l'URL et traitement Json
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("action", "GetAdviserCustomerList" ));
		nameValuePairs.add(new BasicNameValuePair("L", login ));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token ));
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
		
		// The action name is passed again as the task's tag, and this fragment is handed over as
		// the I_CommonTask callback.
		CommonTask commonTask = new CommonTask(this,urlApi, nameValuePairs,"GetAdviserCustomerList", getActivity());
		commonTask.execute();	
	}	
	
	/**
	 * Turns each JSON element into a Customer and adds a marker for each one with non-empty
	 * coordinates. A missing key or an unparsable number throws and stops the loop: markers
	 * already added stay on the map, the remaining elements are skipped and a network error toast
	 * appears.
	 */
	public void Exploit_json(JSONArray jArray){
		// Récupération du JSONArray contenant les données et transfert vers arrayList
		customerList = new ArrayList<Customer>();
		try {
			for(int i=0 ; i < jArray.length(); i++) {
				JSONObject obj = jArray.getJSONObject(i);
				Customer customer = new Customer();
				// Récupération des données JSON vers objet Customer
				customer.CustomerID = obj.getString("ID");
				customer.CustomerName = obj.getString("N");
				StringBuilder complete = new StringBuilder();				
				complete.append(obj.getString("A1")).append(" ").append(obj.getString("A2"));
				customer.AddressCity = obj.getString("A1");
				customer.ComplementaryAdress = obj.getString("A2");
				customer.LastName = obj.getString("LN");
				customer.FirstName = obj.getString("FN");
				customer.CompanyName = obj.getString("CN");
				customer.Email = obj.getString("EM");
				customer.CivilityID = obj.getString("CV");
				customer.CustomerTypeID = obj.getString("CT");
				customer.RcsNumber = obj.getString("RCSN");
				customer.VatNumber = obj.getString("VATN");
				customer.NafCode = obj.getString("NAFC");
				customer.PhoneNumber = obj.getString("PN");
				customer.Zipcode = obj.getString("ZC");
				customer.City = obj.getString("C");
				customer.Country = obj.getString("IDC");
				customer.BirthDay = obj.getString("BirthDay");
				// AdviserID comes from the signed-in adviser in AkeoLib, not from the JSON.
				customer.AdviserID = AkeoLib.adviser.AdviserID;
				customer.Latitude = obj.getString("LATITUDE");
				customer.Longitude = obj.getString("LONGITUDE");
				// Commas become dots so that a decimal comma parses: "12,5" turns into "12.5",
				// which Double.parseDouble accepts.
				customer.Latitude = customer.Latitude.replace(",", "."); 
				customer.Longitude = customer.Longitude.replace(",", "."); 
				// Customers with an empty latitude or longitude get no marker but are still added
				// to customerList below.
				if(!customer.Latitude.isEmpty() && !customer.Longitude.isEmpty()){
					// Ajout du marker par latitude/longitude
					String address = customer.AddressCity + " " + customer.ComplementaryAdress + " " + customer.Zipcode + " " + customer.City;
					// The snippet joins street, complement, zip code and city with spaces. For
					// example, "5 Rue A", "Bat B", "75000" and "Town" become "5 Rue A Bat B 75000
					// Town", which is shown in the info window and reused as the route
					// destination.
					LatLng pos = new LatLng(Double.parseDouble(customer.Latitude),Double.parseDouble(customer.Longitude));
					
					gMap.addMarker(new MarkerOptions().position(pos).title(customer.CustomerName).snippet(address));
					// The map keeps a single info window click listener, so each call replaces the
					// previous one with an identical listener. It also covers the office marker,
					// whose snippet then becomes the destination.
					gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {	 
				        @Override
				        public void onInfoWindowClick(Marker marker) {
				        	// markers without an address (own position) have no route to open
				        	if (marker.getSnippet() == null) {
				        		return;
				        	}
				        	// Encoded for the query string: spaces become '+', for example "12 Rue X"
				        	// becomes "12+Rue+X", and '&', '#' or '+' are escaped.
				        	String mapsAdress = URLEncoder.encode(marker.getSnippet());
				            // Lancement de google map vers l'adresse du client
				            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+mapsAdress));
				            // Opens the URL with ACTION_VIEW, passing only a destination address
				            // and no start address.
				            startActivity(intent);				        
				        }
				    });
				}				
				
				customer.setSynchroID(0);
				customerList.add(customer);
			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this.getActivity(), getString(R.string.networkError),Toast.LENGTH_SHORT).show();
			}
	}    
   
	/**
	 * No work is needed before the request or for the onBdd callback, so both stay empty.
	 */
	@Override
	public void doPreExecute() {
	}	
	@Override
	public void onResult(JSONArray jArray) {
		// Receives the reply of the request started in Recup_geolocalisation.
		Exploit_json(jArray);		
	}	
	@Override
	public void onBdd() {
	}	
	@Override
	public void onError(String msgError) {
		// Toast Affichage Toast - Erreur de connexion au format texte, unless the user left the screen
		if (getActivity() != null)
			Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
		// Chargement du fragment welcome
		Fragment mContent = new Welcome();
		// When the host is not an Accueil, no switch happens and the map stays on screen after the
		// toast.
		if (getActivity() != null && getActivity() instanceof Accueil) {
		Accueil fca = (Accueil) getActivity();
		fca.switchContent(mContent);
		}	 
	}	
}
