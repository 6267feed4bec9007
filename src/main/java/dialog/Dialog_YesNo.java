/*
 * Shows a logout confirmation dialog from the dialog_synchro layout. Yes clears the stored login
 * state in the default SharedPreferences and finishes the activity; No only closes the dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.akeo.akeolib2.R;

public class Dialog_YesNo {
    private Activity activity;
    private String message;
    public Dialog_YesNo(Activity activity,String msg) {
        this.activity = activity;
        this.message = msg;
    }

    public void Show_Dialog() {
        // The dialog is a local final, so only its own buttons can close it, or back, since it
        // stays cancelable by default.
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_synchro);

        TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
        TextView txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
        TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);

        // The header comes from the disconnect string resource, while the two lines below are
        // fixed French text.
        txt_header.setText(activity.getString(R.string.disconnect));
        txt_hunder_header.setText("Souhaitez-vous vraiment vous déconnecter?");
        txt_msg.setText("Information: Lors de votre prochaine utilisation, vous devez avoir une connexion internet.");

        Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            public SharedPreferences preferences;
            public SharedPreferences.Editor prefsEditor;

            @Override
            public void onClick(View v) {

                // Sets checkStayCnx to 0 and checkData to 1 and overwrites password with an empty
                // string; commit writes synchronously, so the values are stored before finish
                // closes the activity.
                preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                prefsEditor = preferences.edit();
                prefsEditor.putInt("checkStayCnx", 0);
                prefsEditor.putInt("checkData", 1);
                prefsEditor.putString("password", "");
                prefsEditor.commit();
                dialog.dismiss();
                activity.finish();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }
}
