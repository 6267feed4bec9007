/*
 * Shows the address in AkeoLib.adressLocation on a Google map inside a fragment. onCreateView
 * inflates or reuses a shared layout, sets the title, sets up the marker's info window and its
 * click action, adds a marker at latitude 0, longitude 0 and then starts Task_recup_json. That
 * task geocodes the encoded address in the background. Back on the UI thread it either recenters
 * the map and moves the marker, or shows a toast and asks the host Accueil activity to switch
 * screens. The task reads adress, gMap and marker, so onCreateView sets all three before calling
 * execute.
 */
package navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import application.AkeoLib;

import com.akeo.akeolib2.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.akeolib.Accueil;

import customer.GetCustomerList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import planning.GetReunion;

import tools.JSONfunctions;

public class AdressMap extends SupportMapFragment {

    /**
     * Static, so one inflated layout is kept across fragment instances; onCreateView detaches it
     * from its old parent before inflating again.
     */
    private static View view;

    /**
     * URL du service donnée dans >res.string.xml<
     **/
    private String urlApi;

    private TextView txt_titre;
    private SharedPreferences preferences;

    private SharedPreferences.Editor prefsEditor;
    private GoogleMap gMap;
    private Marker marker;
    /**
     * URI-encoded address, set in onCreateView and read by Task_recup_json to build the geocoding
     * URL.
     */
    private String adress;

    /**
     * Written on the background thread when the request throws, then shown as a toast by
     * onPostExecute.
     */
    public String msgError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        urlApi = getString(R.string.urlApi);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = preferences.edit();

        // A view can have only one parent, so the shared view left by an earlier instance is
        // removed from its container first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        // If inflation throws InflateException, view keeps the layout inflated earlier and that
        // one is returned.
        try {
            view = inflater.inflate(R.layout.customer_adress_map, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        txt_titre = (TextView) view.findViewById(R.id.id_txt_titre);
        txt_titre.setText(AkeoLib.adressLocation.title);
        txt_titre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getActivity() instanceof Accueil) {
                    Accueil fca = (Accueil) getActivity();
                    fca.FullScreen();
                }
            }
        });
        String adressTemp = AkeoLib.adressLocation.adress;
        // Encoded for the geocoding query, e.g. "1 rue A" gives "1%20rue%20A" and '&' gives "%26".
        adress = Uri.encode(adressTemp);
        // The map fragment is nested in this fragment's layout, so it is found through the child
        // fragment manager after inflation.
        gMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();


        //Contenu de la Bulle du Marker (titre et adresse)
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Returning null keeps the default info window frame, and the Maps library then fills
            // it from getInfoContents.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A fresh marker_windows view is inflated each time the window is shown, filled
                // with the marker's title and snippet.
                View v = getActivity().getLayoutInflater().inflate(R.layout.marker_windows, null);

                marker.getPosition();

                TextView tvtitle = (TextView) v.findViewById(R.id.id_txt_title);
                TextView tvAddress = (TextView) v.findViewById(R.id.id_txt_address);

                tvtitle.setText(marker.getTitle());
                tvAddress.setText(marker.getSnippet());

                return v;
            }
        });


        //Evenement clic su Bulle lance Google Maps
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // The snippet holds the plain address, encoded for the daddr parameter, e.g.
                // "1 rue A" gives "1+rue+A".
                String mapsAdress = URLEncoder.encode(marker.getSnippet());
                // ACTION_VIEW hands the maps URL, with the address as daddr, to whatever app
                // handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + mapsAdress));
                startActivity(intent);
            }
        });

        //Création d'un Marker
        MarkerOptions mark = new MarkerOptions().title(AkeoLib.adressLocation.title).snippet(AkeoLib.adressLocation.adress).position(new LatLng(0, 0)).snippet(adressTemp);
        // snippet is called twice above; the later call wins, and both pass the same raw address.
        // The marker must exist before the task starts, because onPostExecute moves it.
        marker = gMap.addMarker(mark);//Affichage du Marker

        Task_recup_json recupJson = new Task_recup_json();
        // The view is returned at once, before the marker has its geocoded position.
        recupJson.execute();

        return view;
    }


    private class Task_recup_json extends AsyncTask<Void, Void, String> {

        /**
         * Coordinates of the first geocoding result, set only when status is OK.
         */
        private double lng, lat;


        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {

            String resultFromTask = null;
            String url = null;

            try {

                url = "http://maps.google.com/maps/api/geocode/json?address=" + adress + "&sensor=false";

                resultFromTask = JSONfunctions.getJsonStringAdressMapfromURL(url);


            } catch (Exception e) {
                e.printStackTrace();

                // Any exception yields a null result, with its message kept in msgError.
                msgError = e.getMessage();
                resultFromTask = null;

            }
            return resultFromTask;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");

                    // Only the first entry of results is used. For example, a location of lat
                    // 48.85, lng 2.35 centers the camera there at zoom 15 and moves the marker to
                    // it.
                    if (status.equals("OK")) {
                        lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location")
                                .getDouble("lng");

                        lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location")
                                .getDouble("lat");
                        LatLng latLng = new LatLng(lat, lng);

                        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        marker.setPosition(latLng);
                    }
                    // With no match, the user is told and, if the host is an Accueil, sent to a
                    // GetReunion screen. Any status other than OK or ZERO_RESULTS changes nothing.
                    if (status.equals("ZERO_RESULTS")) {
                        // getActivity returns null once the fragment is detached, which can happen
                        // before the task finishes.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Impossible trouver l'adresse.", Toast.LENGTH_SHORT).show();
                        Fragment mContent = new GetReunion();

                        if (getActivity() != null && getActivity() instanceof Accueil) {
                            Accueil fca = (Accueil) getActivity();
                            fca.switchContent(mContent);
                        }
                    }

                } catch (JSONException e) {
                    // A malformed response or a missing key is only logged; the map and marker
                    // stay as they were.
                    e.printStackTrace();
                }
            } else {
                // A failed request shows the saved exception message and switches the host Accueil
                // to GetCustomerList.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
                Fragment mContent = new GetCustomerList();

                if (getActivity() != null && getActivity() instanceof Accueil) {
                    Accueil fca = (Accueil) getActivity();
                    fca.switchContent(mContent);
                }

            }
        }
    }
}
