/*
 * Builds and shows a modal dialog from the dialog_common layout that back and outside taps can't
 * close. It fills the header, message, icon and background from the fields and shows any mix of
 * OK, Yes and No buttons. The fields are set by the constructor or the setters and are read only
 * when show_dialog runs, so a change takes effect at the next show. Each visible button closes the
 * dialog and then calls the matching method of the listener given at construction. dimiss_dialog
 * closes the dialog from code.
 */
package alreRen;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;

import cysaLia.I_Dialog_Common;

public class Dialog_Common {
    private Dialog dialog;
    public Activity activity;
    public String title,message;
    /**
     * icon and color are resource ids passed to setBackgroundResource, not ARGB values; color is
     * applied to both the header and the whole background.
     */
    public int icon,color;
    /**
     * Boxed flags that show_dialog unboxes, so each must be non-null by then; false sets the
     * button to GONE, so it takes no space.
     */
    public Boolean visibilityBtnYes,visibilityBtnNo,visibilityBtnOk;

    private TextView txt_title,txt_message;
    private LinearLayout lin_icon;
    private RelativeLayout rel_background;
    private Button btn_yes,btn_no,btn_ok;

    private final I_Dialog_Common listener;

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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Boolean getVisibilityBtnYes() {
        return visibilityBtnYes;
    }

    public void setVisibilityBtnYes(Boolean visibilityBtnYes) {
        this.visibilityBtnYes = visibilityBtnYes;
    }

    public Boolean getVisibilityBtnNo() {
        return visibilityBtnNo;
    }

    public void setVisibilityBtnNo(Boolean visibilityBtnNo) {
        this.visibilityBtnNo = visibilityBtnNo;
    }

    public Boolean getVisibilityBtnOk() {
        return visibilityBtnOk;
    }

    public void setVisibilityBtnOk(Boolean visibilityBtnOk) {
        this.visibilityBtnOk = visibilityBtnOk;
    }

    /**
     * Takes the button flags in the order Ok, Yes, No, which differs from the field order; nothing
     * is built until show_dialog.
     */
    public Dialog_Common(Activity activity, String title, String message, int icon, int color, Boolean visibilityBtnOk, Boolean visibilityBtnYes, Boolean visibilityBtnNo,  I_Dialog_Common listener){
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.icon = icon;
        this.color = color;
        this.visibilityBtnYes = visibilityBtnYes;
        this.visibilityBtnNo = visibilityBtnNo;
        this.visibilityBtnOk = visibilityBtnOk;
        this.listener = listener;


    }
    public void show_dialog(){

        // Each call creates a new Dialog and replaces the field, so dimiss_dialog reaches only the
        // latest one. Since it is not cancelable, a dialog with all three flags false can be
        // closed only by dimiss_dialog.
        dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_common);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Dims what lies behind the window to 70%; assigning flags rather than adding to them
        // leaves FLAG_DIM_BEHIND as the only window flag.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount=0.7f;
        lp.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);

        TextView txt_header = ((TextView) dialog.findViewById(R.id.id_txt_header));
        TextView txt_msg = ((TextView) dialog.findViewById(R.id.id_txt_AddContact));
        LinearLayout lin_icon = ((LinearLayout) dialog.findViewById(R.id.id_lin_icon));
        rel_background = ((RelativeLayout) dialog.findViewById(R.id.id_rel_background));


        txt_header.setText(title);
        txt_header.setBackgroundResource(color);
        txt_msg.setText(message);
        lin_icon.setBackgroundResource(icon);
        rel_background.setBackgroundResource(color);


        Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);
        Button btn_ok = (Button) dialog.findViewById(R.id.id_btn_ok);
        if(visibilityBtnOk){
            btn_ok.setVisibility(View.VISIBLE);
        }else{
            btn_ok.setVisibility(View.GONE);
        }
        if(visibilityBtnYes){
            btn_yes.setVisibility(View.VISIBLE);
        }else{
            btn_yes.setVisibility(View.GONE);
        }
        if(visibilityBtnNo){
            btn_no.setVisibility(View.VISIBLE);
        }else{
            btn_no.setVisibility(View.GONE);
        }


        // Each handler dismisses before calling the listener, so the callback runs after the
        // dialog has been asked to close.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.doBtnYes();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.doBtnNo();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.doBtnOk();
            }
        });


        dialog.show();
    }
    /**
     * Throws NullPointerException if show_dialog has not run yet, since dialog is only assigned
     * there.
     */
    public void dimiss_dialog(){
        dialog.dismiss();
    }
}
