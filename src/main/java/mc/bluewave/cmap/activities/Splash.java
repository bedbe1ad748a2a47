/*
 * Shows a splash screen that either displays a localized loading label or, when started with the
 * "password" extra, opens a credential dialog for changing the password. ChangePass validates the
 * three dialog fields, builds a form body from getRequestParameters and sends it on a background
 * thread. mChangePassHandler receives the reply and then either finishes the screen through
 * onChangePasswordSuccess, resubmits, or clears the fields and reports an error. The wantchange
 * flag, read from the intent, picks the command name, the prompt text and whether the old password
 * is compared with the stored one. The screen finishes itself whenever it is paused, and onDestroy
 * clears the dialog and the shared change-password user.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.Credential_Dialog;
import mc.bluewave.cmap.ui.dialog.ErrorDialog;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;

public class Splash extends Activity {
	
	private View root;
	private TextView loading_text;
	private ProgressBar progress;
	private Thread mThread = null;
	private Credential_Dialog authdialog;
	  /**
	   * Defaults to true and is overwritten from the "wantchange" extra before the dialog opens;
	   * it selects the want/must command, the prompt label and the old-password check.
	   */
	  private boolean wantchange = true;
	  private LoadingDialog dialog;
	  /**
	   * One list is reused across submits and cleared each time, so a second attempt does not
	   * carry over the previous fields.
	   */
	  private ArrayList<NameValuePair> parameters;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the application is not ready, the application is restarted and no layout is built.
		if(UtilityClass.IsAppReady(this)){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// The "hasFocus" or "finish" extras close the activity right after the layout is set,
		// without showing anything.
		if(getIntent().getBooleanExtra("hasFocus", false) || getIntent().getBooleanExtra("finish", false)){
			finish();
		}
		else{
		setContentView();
		}
		}
		else{
			UtilityClass._ReStart_Application(this);
		}
	}

	private void setContentView() {
		
		root = findViewById(R.id.splash);
		loading_text = (TextView) findViewById(R.id.splashtext);
		progress = (ProgressBar) findViewById(R.id.progressbar);
		// The "password" extra switches the screen from the loading label to the change-password
		// dialog.
		if (getIntent().getBooleanExtra("password", false)) setChangePasswordDialog();
		else showLoading();
		UtilityClass.setSplashScreen(this);
	}
	
	private void setChangePasswordDialog() {
		// wantchange must be set before the dialog is used, because refreshMsg, DataValidated and
		// getRequestParameters all read it.
		wantchange = getIntent().getBooleanExtra("wantchange", true);
		ShowChangePassDialog();
		// A pending shared error is shown once over the dialog and then cleared so it does not
		// reappear.
		if(CMAP_Application.error_dialog != null) {
			new ErrorDialog(Splash.this ,"", "", CMAP_Application.error_dialog.mMesssageTxt, "").show();
			CMAP_Application.error_dialog = null;
		}
	}
	
	/**
	 * In classic private mode the new password is saved as the credentials of CHANGEPWDUSER; when
	 * wantchange is false, the user context is validated again before the screen closes.
	 */
	protected void onChangePasswordSuccess() {
		if(CMAP_Application.isClassicPrivate) changePass();
		if(!wantchange) UtilityClass.GetValidatedUserCxt(this);
        finish();
		
	}

	private void changePass() {

		// LOGGIN and PASSWORD are set before saveCredentials so that the save sees the new values.
		CMAP_Application.LOGGIN = CMAP_Application.CHANGEPWDUSER;
		CMAP_Application.PASSWORD = authdialog.getPASS();
		new Preferences(this).saveCredentials();
	}

	protected void refreshMsg() {

		// The login field holds the old password (getLOG is sent as OldPassword), so all three
		// fields are cleared and focus returns to it.
		authdialog.getM_loggin().setText("");
		authdialog.getM_loggin().requestFocus();
		authdialog.getM_pass().setText("");
		authdialog.getM_confirm().setText("");
		authdialog.setMessage(UtilityClass.getLabelByUserLanguageName(this,
				wantchange?"L_ChangePass_Msg_Text": "L_MustChangePass_Msg_Text"));
	}

	protected void showProgress() {

		dialog = new LoadingDialog(this);
	  	dialog.show();

	}

	protected void hideProgress() {

		  if (dialog != null) {
		   
		   dialog.dismiss();
		  }

	}

	private void hideLoading() {
		try{
			progress.setVisibility(View.GONE);
	    	loading_text.setVisibility(View.GONE);
		}catch(Exception e){}
	}
	
	private void showLoading() {
		try{
			loading_text.setText(UtilityClass.getLabelByUserLanguageName(this, "L_Loading_Text"));
			loading_text.setTextColor(CMAP_Application.progressColor);
		}catch(Exception e){}
	}
	
	private void ShowChangePassDialog() {
		
		hideLoading();
		// The first call builds the dialog, wires cancel to finish() and the sign button to
		// ChangePass; later calls only show the existing dialog again.
		if(authdialog == null){
		
		authdialog = new Credential_Dialog(this,"L_MustChangePass_Title_Text" ,"L_ChangePass_Msg_Text", true, false);
		authdialog.cancel( new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		authdialog.getM_sign().setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePass();
			}
		});
		}
		else authdialog.show();
	}
	
	/**
	 * Checks run in order and the first failure sets the message and returns false: any empty
	 * field, a confirmation mismatch, then, only when wantchange is true and a password is stored,
	 * an old password that differs from it. Example: old "a", new "b", confirm "c" gives the
	 * confirmation error and clears only the confirm field.
	 */
	private boolean DataValidated(String OldPwd, String NewPwd, String NewPwdConfirm) {
		boolean flag = true;
		
		boolean isemptyfield = UtilityClass.IsNullOrEmpty(OldPwd) || UtilityClass.IsNullOrEmpty(NewPwd) || UtilityClass.IsNullOrEmpty(NewPwdConfirm);
		if (isemptyfield) {
			authdialog.setMessage(UtilityClass.getLabelByUserLanguageName(this,"L_Required_Text"));
			flag = false;
		} else if (!NewPwdConfirm.equals(NewPwd)) {
			authdialog.setMessage(UtilityClass.getLabelByUserLanguageName(this,"L_PwdConfirmError_Text")); 
			authdialog.getM_confirm().setText("");
			authdialog.getM_confirm().requestFocus();
			flag = false;
		}else if(wantchange && !UtilityClass.IsNullOrEmpty(CMAP_Application.PASSWORD) && !OldPwd.equals(CMAP_Application.PASSWORD)){			
		        authdialog.setMessage(UtilityClass.getLabelByUserLanguageName(this,"L_OldPwdError_Text")); 
				authdialog.getM_loggin().setText("");
				authdialog.getM_loggin().requestFocus();
				flag = false;
		}

		return flag;
	}
	
	private ArrayList<NameValuePair> getRequestParameters() {
		if (parameters == null)
			parameters = new ArrayList<NameValuePair>();
		else
			parameters.clear();
		
		parameters.add( new NameValuePair("cmd", wantchange?"wantchangepassword":"mustchangepassword"));
		// Login is sent only in classic private mode and only when a change-password user is set.
		if(CMAP_Application.isClassicPrivate && !UtilityClass.IsNullOrEmpty(CMAP_Application.CHANGEPWDUSER)){
			parameters.add( new NameValuePair("Login", CMAP_Application.CHANGEPWDUSER));
		  }
		parameters.add( new NameValuePair("OldPassword", authdialog.getLOG()));
		parameters.add(new NameValuePair("NewPassword", authdialog.getPASS()));
		parameters.add(new NameValuePair("ConfirmPassword", authdialog.getConfirmPASS()));

		return parameters;
	}


	public void ChangePass() {
		if (RemoteUtilityClass.isInternetOn(this)) {
			try {
				if (DataValidated(authdialog.getLOG(), authdialog.getPASS(), authdialog.getConfirmPASS())) {
					showProgress();
					// The returned thread is kept so it can be interrupted if a later attempt
					// finds no connection.
					mThread = RemoteUtilityClass.performOnBackgroundThread(this, mChangePassHandler, "ChangePass", CMAP_Application.PROVIDER_URL,
							RemoteUtilityClass.FormBody("ChangePass", getRequestParameters()), null, null);
				}
			} catch (Exception e) {}
		} else {
			// Without a connection, any earlier request thread is interrupted and the screen
			// closes after a toast.
			if (mThread != null)
				mThread.interrupt();
			UtilityClass.show_Toast(this, UtilityClass.getLabelByUserLanguageName(this,"L_No_Conn_Text"));
			finish();
		}
	}

	/**
	 * Created without a looper argument, so it runs on the thread that builds the activity; the
	 * reply text is read from the "RESPONSE" bundle key.
	 */
	private final Handler mChangePassHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String res = msg.getData().getString("RESPONSE");
			UtilityClass.Log("[Change PWD Response]", "" + res, Log.DEBUG);
			// A reply that comes after the screen was destroyed finds no dialog left to use.
			if (authdialog == null)
				return;
			hideProgress();
			// Any reply containing "OK" counts as success; "SESSION_NEXT" resubmits the same
			// fields; a bare "SESSION" only hides the progress dialog.
			if (res.contains("OK")) {
				onChangePasswordSuccess();
			}
			else if (res.equalsIgnoreCase("SESSION_NEXT"))
				ChangePass();
            else if (!res.equalsIgnoreCase("SESSION")){
                UtilityClass.show_Toast(Splash.this, UtilityClass.getLabelByUserLanguageName(Splash.this,"L_ChangePass_KO_Text"));
			    refreshMsg();
			    UtilityClass.ShowServerErrorAlert();
            }
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The splash screen is reapplied after a rotation only while the progress bar is visible.
		if (progress != null && progress.isShown()) UtilityClass.setSplashScreen(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means this screen never stays in the back stack once another window
		// covers it.
		finish();
	}

	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	 @Override
	 protected void onDestroy() {
		  
		super.onDestroy();
		
		if (authdialog != null) {
			if (authdialog.isShowing())
				authdialog.dismiss();
			
			authdialog = null;
		}
		CMAP_Application.error_dialog = null;
		// Clearing CHANGEPWDUSER stops the next request from adding a Login parameter.
		CMAP_Application.CHANGEPWDUSER = "";
		UtilityClass.Log("[Splash]", "Destroyed", Log.DEBUG);
	}
	
}
