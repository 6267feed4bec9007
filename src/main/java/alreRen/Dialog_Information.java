/*
 * Shows an information dialog from the dialog_information layout that back and outside taps can't
 * close. It has a title, a message and an optional bottom area, id_rel_bottom. No constructor is
 * declared, so the caller sets activity, title, message and visibilityBtnOk through the public
 * fields or setters before calling show_dialog, which reads them at that moment.
 */
package alreRen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;

public class Dialog_Information {
    public Activity activity;
    public String title,  message;
    public Boolean visibilityBtnOk;

    private Dialog dialog;
    private Button btn_ok;
    private TextView txt_title,txt_message;
    private RelativeLayout rel_button;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getVisibilityBtnOk() {
        return visibilityBtnOk;
    }

    public void setVisibilityBtnOk(Boolean visibilityBtnOk) {
        this.visibilityBtnOk = visibilityBtnOk;
    }

    public void show_dialog(){

        // A new Dialog per call replaces the field, so dimiss_dialog closes only the latest.
        dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_information);
        dialog.setCancelable(false);

        rel_button = ((RelativeLayout)dialog.findViewById(R.id.id_rel_bottom));
        btn_ok = ((Button)dialog.findViewById(R.id.id_btn_ok));
        txt_title = ((TextView)dialog.findViewById(R.id.id_txt_header));
        txt_message = ((TextView)dialog.findViewById(R.id.id_txt_AddContact));

        txt_title.setText(title);
        txt_message.setText(message);
        // visibilityBtnOk is unboxed here, so leaving it unset throws; false hides the whole
        // bottom area, not just the button.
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
     * Needs show_dialog to have run first, as dialog starts null.
     */
    public void dimiss_dialog(){
        dialog.dismiss();
    }
}
