/*
 * Offers an app update in a dialog and carries it out. show_maj_dialog fills a generic yes/no/ok
 * layout with the update message. Accepting while online opens the store listing when
 * Constant.VERSION is "PROD"; otherwise async_download fetches the package and hands it to the
 * system installer. Declining closes the dialog and, when obligatory is 1, also finishes the
 * activity.
 */
package tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;

public class MajApk {

	private Activity activity;
	/**
	 * A value of 1 makes the update mandatory, because declining then finishes the activity; any
	 * other value lets the user continue.
	 */
	private int obligatory;
	private String message;
	
	
	public MajApk(Activity activity,int obligatory,String message){
		this.activity=activity;
		this.obligatory=obligatory;
		this.message=message;
	}
	
	public void show_maj_dialog(){
		final Dialog dialog = new Dialog(activity,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_progress_yes_no_ok);
		
		final TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
		final TextView txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
		final TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
		final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		// The shared layout's progress bar and OK button are hidden, leaving only yes and no.
		progress.setVisibility(View.INVISIBLE);
	
		txt_header.setText(activity.getString(R.string.maj));
		txt_hunder_header.setText(activity.getString(R.string.majNow));
		txt_msg.setText(message);
	
		final RelativeLayout rel_button = (RelativeLayout) dialog.findViewById(R.id.id_rel_bottom);
		Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);
		Button btn_ok = (Button) dialog.findViewById(R.id.id_btn_ok);
		
		btn_ok.setVisibility(View.INVISIBLE);
		
		btn_yes.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Without a network connection the dialog stays open and the message is replaced
				// with the no-connection text, so the user can retry.
				if(Tools.isNetworkConnected(activity)){
						rel_button.setVisibility(View.INVISIBLE);
						dialog.dismiss();					
						// Any VERSION other than "PROD" bypasses the store and fetches the package
						// from urlApk.
						if(Constant.VERSION.equals("PROD")){
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.akeo.akeolib2"));
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.fade, R.anim.hold);
						}else{
							async_download();
						}
						
				}else{
					txt_msg.setText(activity.getString(R.string.noCnxNetwork));

				}
			}
			});
		
		btn_no.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if(obligatory==1){
					activity.finish();
				}
			}
			});
		
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
			});
		
		dialog.show();
	}
	
	
	public void async_download(){
		
		// A non-cancellable, determinate horizontal dialog that AQuery updates while downloading,
		// so the user cannot leave mid-download.
		final ProgressDialog progress = new ProgressDialog(activity);
		AQuery aq = new AQuery(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(false);
		progress.setCancelable(false);

		progress.setInverseBackgroundForced(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle(activity.getString(R.string.downloadInProgress));
		String url = activity.getString(R.string.urlApk);
		File ext = Environment.getExternalStorageDirectory();
		// A fixed path under external storage; the callback rebuilds the same path to launch the
		// installer.
		File file = new File(ext, "Akeo/data/apk/AkeoLib.apk");
		aq.progress(progress).download(url, file, new AjaxCallback<File>(){

			
			AjaxStatus status;
			@Override
			public void callback(String url, File file,	AjaxStatus status) {
				
				// A null file means the download failed; nothing further is done here and no error
				// is shown.
				if(file != null){
					Intent intent = new Intent(
			                 Intent.ACTION_VIEW);
					// The package-archive MIME type makes the system open its installer on the
					// downloaded file.
					intent.setDataAndType(
				        Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/Akeo/data/apk/AkeoLib.apk")),
				        "application/vnd.android.package-archive");
					activity.startActivity(intent); 
				}			
			}});
			
	}
	
}
