/*
 * Shows an information dialog from the dialog_information layout that back and outside taps can't
 * close. It uses the title and message given to the constructor and shows or hides its bottom area
 * per visibilityBtnOk. The OK button only dismisses the dialog and reports nothing to the caller.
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

public class Dialog_Information {
    private Activity activity;
    private String title,  message;
    private Boolean visibilityBtnOk;

    private Dialog dialog;
    private Button btn_ok;
    private TextView txt_title,txt_message;
    private LinearLayout lin_icon;
    private RelativeLayout rel_button;


    /**
     * Only the activity, texts and flag are stored; nothing is inflated until show_dialog.
     */
    public Dialog_Information(Activity activity, String title, String message, Boolean visibilityBtnOk,int resIcon){
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.visibilityBtnOk = visibilityBtnOk;


    }
    public void show_dialog(){

        // Each call creates a fresh Dialog and overwrites the field, so dimiss_dialog closes only
        // the most recent.
        dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_information);
        dialog.setCancelable(false);


        rel_button = ((RelativeLayout)dialog.findViewById(R.id.id_rel_bottom));
        btn_ok = ((Button)dialog.findViewById(R.id.id_btn_ok));
        txt_title = ((TextView)dialog.findViewById(R.id.id_txt_header));
        txt_message = ((TextView)dialog.findViewById(R.id.id_txt_AddContact));

        txt_title.setText(title);
        txt_message.setText(message);
        // Unboxing requires a non-null flag; false collapses the bottom area with GONE.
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
     * dialog is null until show_dialog runs, so calling this first throws.
     */
    public void dimiss_dialog(){
        dialog.dismiss();
    }
}
