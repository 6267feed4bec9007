/*
 * Shows a welcome screen: it styles the host activity's action bar, fills a text view from the
 * default shared preferences entry "welcome", and wires a disconnect link. The link opens a
 * confirmation dialog. Confirming clears the stored password, sets the "checkStayCnx" and
 * "checkData" flags and finishes the host activity, while declining only closes the dialog.
 */
package com.dorretor.akeolib;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akeo.akeolib2.R;

import alreRen.Dialog_Common;

import cysaLia.I_Dialog_Common;

public class Welcome_smart extends Fragment {

	/**
	 * Both fields are public and are reassigned in onCreateView and again in the dialog's yes
	 * callback, so each editor belongs to the preferences read just before it.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor prefsEditor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//menu
		getActivity().getActionBar().setDisplayShowHomeEnabled(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setHomeButtonEnabled(true);
		getActivity().getActionBar().setLogo(R.drawable.menu);
		getActivity().getActionBar().setTitle("test");
		getActivity().getActionBar().setBackgroundDrawable(
				new ColorDrawable(getActivity().getResources().getColor(
						R.color.white)));	
				
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();
		
		View view = inflater.inflate(R.layout.accueil_sm, container, false);
		
		final TextView txt_welcome = (TextView)view.findViewById(R.id.id_txt_welcome);
		// A missing "welcome" entry shows an empty string.
		txt_welcome.setText(preferences.getString("welcome", ""));
		
		//Bouton de  deconnexion
		final TextView txt_deconnexion = (TextView)view.findViewById(R.id.id_txt_deco);
		txt_deconnexion.setOnClickListener(new View.OnClickListener() {
			
			// Held in a field so doBtnNo can reach the dialog; it is assigned before show_dialog,
			// so it is set by the time any button fires.
			private Dialog_Common dialog_disconnect;
			
			@Override
			public void onClick(View v) {
				
				dialog_disconnect = new Dialog_Common(getActivity(), getString(R.string.disconnect), getString(R.string.warningDisconnect), R.drawable.warning, R.color.red, false, true, true, new I_Dialog_Common() {
					
					@Override
					public void doBtnYes() {
						//On passe le checkStayCnx à 0
						preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
						prefsEditor = preferences.edit();
						prefsEditor.putInt("checkStayCnx",0);
						//Ainsi que le checkdata
						prefsEditor.putInt("checkData",1);
						prefsEditor.putString("password","");
						// commit writes synchronously, so the three values are stored before
						// finish() tears the activity down.
						prefsEditor.commit();
						//On quitte l'appli
						getActivity().finish();
						
					}
					
					@Override
					public void doBtnOk() {
						
					}
					
					@Override
					public void doBtnNo() {
						dialog_disconnect.dimiss_dialog();
						
					}
				});
				dialog_disconnect.show_dialog();
				
			}
		});
	
		
		
		
		return view;
	}

	
	
}
