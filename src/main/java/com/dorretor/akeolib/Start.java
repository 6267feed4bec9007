/*
 * Chooses the tablet or phone sign-in screen from the isTablet boolean resource, which Android
 * resolves from the device's resource qualifiers. It then finishes so Back never returns to this
 * screen.
 */
package com.dorretor.akeolib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.akeo.akeolib2.R;

public class Start extends Activity {
	
    public static final int RESULT_Main  = 1;
    private TextView tv;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Tablette ou smartphone ?
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet)
		{
			System.out.println("this is a tablet!");
			Intent intentlogin = new Intent(this,Login.class);
			startActivity(intentlogin);	
			finish();
		}
		else
		{
			System.out.println("this is not a tablet!");
			Intent intentlogin = new Intent(this,Login_smart.class);
			startActivity(intentlogin);	
			finish();
		}
	}
}
