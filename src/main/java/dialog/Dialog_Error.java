/*
 * Shows an error dialog from the dialog_error layout that back and outside taps can't close. Its
 * title and message come from the constructor, and visibilityBtnOk shows or hides its bottom area.
 * The OK button only dismisses; nothing is reported back to the caller.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;

public class Dialog_Error {
    private Activity activity;
    private String title,  message;
    private Boolean visibilityBtnOk;

    private Dialog dialog;
    private Button btn_ok;
    private TextView txt_title,txt_message;
    private LinearLayout lin_icon;
    private RelativeLayout rel_button;
    /**
     * Stores the values only; the views are built in show_dialog, and visibilityBtnOk must be
     * non-null because it is unboxed there.
     */
    public Dialog_Error(Activity activity, String title, String message, Boolean visibilityBtnOk){
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.visibilityBtnOk = visibilityBtnOk;


    }
    public void show_dialog(){

        // Each call builds a new Dialog and replaces dialog, so dimiss_dialog closes only the
        // most recent one.
        dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_error);
        // Back and outside taps don't close it; only the OK button or dimiss_dialog do.
        dialog.setCancelable(false);

        rel_button = ((RelativeLayout)dialog.findViewById(R.id.id_rel_bottom));
        btn_ok = ((Button)dialog.findViewById(R.id.id_btn_ok));
        txt_title = ((TextView)dialog.findViewById(R.id.id_txt_header));
        txt_message = ((TextView)dialog.findViewById(R.id.id_txt_AddContact));

        txt_title.setText(title);
        txt_message.setText(message);

        if(visibilityBtnOk){
            rel_button.setVisibility(View.VISIBLE);
        }else{
            rel_button.setVisibility(View.GONE);
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Throws if called before show_dialog, since dialog is null until then.
     */
    public void dimiss_dialog(){
        dialog.dismiss();
    }
}
