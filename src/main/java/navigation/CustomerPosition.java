/*
 * Shows a map with a fixed office marker, the device position and the current adviser's customers
 * fetched from the server. onCreateView inflates the layout into the static view,
 * onActivityCreated finds or creates the child SupportMapFragment under R.id.map, and onResume
 * then reads preferences, sets up the map, draws the base markers and calls Recup_geolocalisation.
 * That method runs a CommonTask with this fragment as its I_CommonTask callback, so a JSON array
 * reaches onResult and then Exploit_json, which adds one marker per customer that has coordinates.
 * Without network, and in onError, the host Accueil activity is switched to Welcome.
 */
package navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.dorretor.akeolib.Welcome;

import dal.Customer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cysaLia.I_CommonTask;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tools.GPSTracker;
import tools.JSONfunctions;
import tools.Tools;

public class CustomerPosition extends SupportMapFragment implements I_CommonTask {

	private String adress;
	private TextView txt_titre;
	private GoogleMap gMap;
	private SupportMapFragment fragment;
	private String login;
	public double latitude;
	public double longitude;
	private LocationManager objgps2;
	private LocationListener objlistener2;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences preferences;
	/**
	 * Static, so it is shared by every instance; onCreateView assigns it, and onResume reads the
	 * title view from it, so the view must be inflated before onResume runs.
	 */
	private static View view;
	public String msgError;
	private JSONfunctions jsonFunctions;
	/**
	 * Replaced with a new list on each Exploit_json call, so each server response overwrites the
	 * previous list rather than adding to it.
	 */
	private ArrayList<Customer> customerList;
	private String urlApi;
	private Marker marker;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child map fragment is only looked up or created when online; onResume repeats the
		// same check before it touches fragment, so the offline path never reaches a null
		// fragment.
		if(Tools.isNetworkConnected(getActivity())){
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

		// Reuses a map fragment already registered with the child manager, for example after
		// recreation, and commits a new one only when none exists, so the map is not stacked
		// twice.
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		}
		}
		else{
			// Offline path shows the custom dialog, then replaces the content with Welcome, but
			// only when the host is Accueil; any other host keeps this fragment on screen.
			final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog_multi_choice);

			// set the custom dialog components - text and button
			TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
			TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
			Button btn_ok = (Button) dialog.findViewById(R.id.id_btn_ok);

			txt_header.setText(getActivity().getString(R.string.noCnxNetwork));
			txt_msg.setText(getActivity().getString(R.string.cnxNetworkNeccessary));
			// if button is clicked, close the custom dialog
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			Fragment mContent = new Welcome();
			if(getActivity() instanceof Accueil){
				Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();		
		
		// Read again on every resume, so a login stored in the default shared preferences while
		// paused is picked up before the request is built.
		urlApi = getString(R.string.urlApi);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();
		login = preferences.getString("login", "");
		if(Tools.isNetworkConnected(getActivity())){
			txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);

			txt_titre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() instanceof Accueil){
						Accueil fca = (Accueil) getActivity();
						fca.FullScreen();
					}
				}

			});
			
			// AkeoLib.customer must already be set; its address parts are joined with spaces and
			// each space becomes %20, so "A B" becomes "A%20B".
			Customer myCustom = AkeoLib.customer;
			String adressTemp = myCustom.getAddressCity() + " " + myCustom.Zipcode + " " + myCustom.City;
			adress = adressTemp.replace(" ", "%20");

			// Depends on fragment having been assigned in onActivityCreated.
			gMap = fragment.getMap();
			// getInfoWindow returns null, so the map keeps its default bubble frame and only the
			// body comes from marker_windows, filled with the marker's title and snippet.
			gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					View v = getActivity().getLayoutInflater().inflate(R.layout.marker_windows, null);

					marker.getPosition();
					TextView tvtitle = (TextView) v.findViewById(R.id.id_txt_title);
					TextView tvAddress = (TextView) v.findViewById(R.id.id_txt_address);

					tvtitle.setText(marker.getTitle());
					tvAddress.setText(marker.getSnippet());

					return v;

				}
			});
			//Clear the map and add new markers
			gMap.clear();
			
			//add position in akeolib, and add the position marker on the map
			GPSTracker gps = new GPSTracker(getActivity());
			// With a location fix, the coordinates are also stored in the AkeoLib static fields,
			// and the map shows the fixed marker, a 1000 m circle and the device marker, zoomed to
			// level 15 on the device.
			if (gps.canGetLocation()) {
				AkeoLib.latitude = gps.getLatitude();
				AkeoLib.longitude = gps.getLongitude();

				LatLng posAkeo = new LatLng(49.166090, 1.412019);
				gMap.addMarker(new MarkerOptions()
				.position(posAkeo)
				.title("Head Office")
				.snippet("1 Example Street 00000 Sampleville")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

				LatLng pos = new LatLng(AkeoLib.latitude, AkeoLib.longitude);
				// fillColor takes ARGB, so 0x300000FF is blue with alpha 0x30 (48 of 255), leaving
				// the map visible through the circle.
				CircleOptions circleOptions = new CircleOptions().center(pos)
						.radius(1000) // meters
						.strokeColor(Color.BLUE).fillColor(0x300000FF)
						.strokeWidth(2);

				gMap.addCircle(circleOptions);

				// This marker has no snippet, which the info window click handler uses to skip it,
				// so tapping its bubble opens no route.
				gMap.addMarker(new MarkerOptions()
				.position(pos)
				.title("Ma position")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

				gMap.getUiSettings().setMyLocationButtonEnabled(true);
				gMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(pos, 15));
			} else {
				// Without a fix, only the fixed marker is drawn and the camera centers on it, and
				// a dialog offers to open the location settings.
				LatLng posAkeo = new LatLng(49.166090, 1.412019);
				gMap.addMarker(new MarkerOptions()
				.position(posAkeo)
				.title("Head Office")
				.snippet("1 Example Street 00000 Sampleville")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

				gMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(posAkeo, 15));
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

				// Setting Dialog Title
				alertDialog.setTitle("Le GPS est nécessaire");

				// Setting Dialog Message
				alertDialog.setMessage("Le GPS n'est pas activé. Activer maintenant?");

				// On pressing Settings button
				alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Opens the system location settings; when the user returns, onResume runs
						// again and redraws the map with whatever position is then available.
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						getActivity().startActivity(intent);
					}					
				});

				// on pressing cancel button
				alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				// Showing Alert Message
				alertDialog.show();
			}
			// Called after gMap.clear() and the base markers, so the customer markers added when
			// the response arrives are drawn on top and are not erased.
			Recup_geolocalisation();
		}
		else{
			final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog_multi_choice);

			// set the custom dialog components - text and button
			TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
			TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
			Button btn_ok = (Button) dialog.findViewById(R.id.id_btn_ok);

			txt_header.setText(getActivity().getString(R.string.noCnxNetwork));
			txt_msg.setText(getActivity().getString(R.string.cnxNetworkNeccessary));
			// if button is clicked, close the custom dialog
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			Fragment mContent = new Welcome();
			if(getActivity() instanceof Accueil){
				Accueil fca = (Accueil) getActivity();
				fca.switchContent(mContent);
			}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.customer_position_map, container, false);
		return view;
	}
	/**
	 * Sends the action name, login (L), session token (SID) and version number (V) as name/value
	 * pairs to urlApi; the same action string is also handed to CommonTask with the activity.
	 */
	private void Recup_geolocalisation(){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action", "GetAdviserCustomerList"));
		nameValuePairs.add(new BasicNameValuePair("L", login));
		nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
		nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
		CommonTask commonTask = new CommonTask(this, urlApi, nameValuePairs, "GetAdviserCustomerList", getActivity());
		commonTask.execute();

	}
	/**
	 * Parses each element into a Customer and adds a map marker when both coordinates are present;
	 * gMap must already be set by onResume.
	 */
	public void Exploit_json(JSONArray customerJArray){
		customerList = new ArrayList<Customer>();
		try{

			for (int i=0; i < customerJArray.length(); i++)
			{

				JSONObject customerJObject = customerJArray.getJSONObject(i);
				Customer customer = new Customer();

				// JSONObject.getString throws when a key is missing, which jumps to the catch
				// below and stops the loop for all remaining customers.
				customer.CustomerID = customerJObject.getString("ID");
				customer.CustomerName = customerJObject.getString("N");
				StringBuilder builder = new StringBuilder();
				builder.append(customerJObject.getString("A1")).append(" ").append(customerJObject.getString("A2"));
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
				customer.AdviserID = AkeoLib.adviser.AdviserID;
				customer.Latitude = customerJObject.getString("LATITUDE");
				customer.Longitude = customerJObject.getString("LONGITUDE");
				// Commas become dots so Double.parseDouble accepts decimal-comma input, for
				// example "48,85" becomes "48.85".
				customer.Latitude = customer.Latitude.replace(",", ".");
				customer.Longitude = customer.Longitude.replace(",", ".");
				// Customers with an empty latitude or longitude get no marker but are still added
				// to customerList below.
				if(!customer.Latitude.isEmpty() && !customer.Longitude.isEmpty()){


					String address = customer.AddressCity + " " + customer.ComplementaryAdress + " " + customer.Zipcode + " " + customer.City;
					LatLng pos = new LatLng(Double.parseDouble(customer.Latitude),Double.parseDouble(customer.Longitude));
					gMap.addMarker(new MarkerOptions()
					.position(pos)
					.title(customer.CustomerName)
					.snippet(address));

					// GoogleMap keeps one info window click listener, so each plotted customer
					// sets it again with the same behavior and the last one set is active.
					gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {
							// markers without an address (own position) have no route to open
							if (marker.getSnippet() == null) {
								return;
							}
							// Encoded for the query string, e.g. "1 Rue X" -> "1+Rue+X", "&" -> "%26".
							String mapsAdress = URLEncoder.encode(marker.getSnippet());
							Intent intent = new Intent(Intent.ACTION_VIEW, 
									Uri.parse("http://maps.google.com/maps?daddr="+mapsAdress));
							startActivity(intent);
						}
					});
				}

				// Every parsed customer gets synchro ID 0 before it is added, whether or not it
				// was plotted.
				customer.setSynchroID(0);
				customerList.add(customer);
			}
		}catch(Exception e ){
			e.printStackTrace();
			Toast.makeText(getActivity(), getString(R.string.networkError) , Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * No work is needed before the request starts; the map is already drawn by onResume.
	 */
	@Override
	public void doPreExecute() {

	}

	@Override
	public void onResult(JSONArray jArray) {
		// The whole response array goes straight to Exploit_json, on the same map that onResume
		// prepared.
		Exploit_json(jArray);
		
	}

	@Override
	public void onBdd() {

	}

	@Override
	public void onError(String msgError) {
		// getActivity can be null when the callback arrives after the fragment has left its
		// activity, so both the toast and the switch are guarded.
		if (getActivity() != null)
			Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
		Fragment mContent = new Welcome();
		if (getActivity() != null && getActivity() instanceof Accueil){
			Accueil fca = (Accueil) getActivity();
			fca.switchContent(mContent);
		}
	}
}
