/*
 * Shows a home fragment with the greeting that Login and Login_smart store under "welcome" after
 * authentication, and an image read from external storage with a bundled fallback. It only reads
 * preferences and never writes them.
 */
package com.dorretor.akeolib;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.akeo.akeolib2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Écran d'accueil : message de bienvenue et image d'accueil
 */
public class Welcome extends Fragment{

	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private TextView txt_name;
	private ImageView img_accueil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// préférences
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = preferences.edit();

        
        final View view = inflater.inflate(R.layout.welcome, container, false);
		
        final TextView txt_welcome = (TextView) view.findViewById(R.id.id_txt_welcome);
		// Before any successful authentication the key is absent, and the greeting is empty.
		txt_welcome.setText(preferences.getString("welcome", ""));
		
		img_accueil = (ImageView) view.findViewById(R.id.id_img_accueil);
		
	    final File file = new File(Environment
				.getExternalStorageDirectory()
				+ "/Akeo/data/img/accueil.png");
	    
	    Bitmap bitmap;
	    
		try {
			
			// decodeStream returns null for a file it cannot decode, which leaves the image empty.
			// Only a missing or unopenable file reaches the fallback below.
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
			img_accueil.setImageBitmap(bitmap);
			
		} catch (FileNotFoundException e) {
			// image par défaut si le fichier est absent
			e.printStackTrace();
			// The fallback goes into the background, while a loaded file goes into the image
			// source.
			img_accueil.setBackgroundResource(R.drawable.accueil);
		} 

		return view;
	}
}
