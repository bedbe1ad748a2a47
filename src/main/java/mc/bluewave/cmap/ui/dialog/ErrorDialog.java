/*
 * Shows an error message with an OK button and an optional details button, through an inner
 * AlertDialog built around an inflated layout. The constructor stores the inputs and loads the
 * admin config, inflates the view, fills the content, then builds the inner dialog that show
 * displays. Pressing details replaces the message with the details text and disables that button.
 * OK then switches back to the message, and only a later press closes the dialog. When the raw
 * error text contains the MustChangePassword marker, as checked by UtilityClass.ContainString,
 * closing opens the change-password dialog.
 */
package mc.bluewave.cmap.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.Splash;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ErrorDialog extends AlertDialog {

	public String mTitle;
	/**
	 * Raw error text checked for the marker. When it is null or empty, OK only closes the dialog.
	 */
	public String XML_ERROR = "";
	private static final String MustChangePassword ="MustChangePassword";
	public String mMesssageTxt = "", mDetailsTxt = "";
	private TextView mMessage;
	private StyledButton mDetailsBt, mOkBt;
	private View root;
	private AlertDialog mBuilder;
	private Context mContext;
	private Preferences prefs;
	/**
	 * Admin config taken from preferences in _Init; it supplies the message font color, so _Init
	 * must run before _SetContent.
	 */
	private ApplicationConfig	config;

	public ErrorDialog(Context cxt,String pXML_Error, String pTitle, String pMessage, String pDetails) {
		super(cxt);
		try {
			_Init(cxt,pXML_Error, pTitle, pMessage, pDetails);
			LayoutInflater inflater = LayoutInflater.from(cxt);
			root = inflater.inflate(R.layout.error_dialog, null);			
			_SetContent();
			_SetDialog();
		} catch (Exception ex) {
			
		}
	}

	private void _Init(Context cxt,String pXML_Error, String pTitle, String pMessage, String pDetails) {
		mContext = cxt;
		XML_ERROR = pXML_Error;
		mTitle = UtilityClass.normalizeString(pTitle);
		mMesssageTxt = UtilityClass.normalizeString(pMessage);
		mDetailsTxt = UtilityClass.normalizeString(pDetails);	
		prefs = new Preferences(mContext);
		config = prefs.getAdminConfig();
	}

	@Override
	public void show() {
		try {
			if (mContext != null
					&& !((Activity) mContext).isFinishing()) {
				mBuilder.show();
				StyleUtilityClass.setDialogStyle(mContext, mBuilder, true, true);
				
			}
		} catch (Exception ex) {
			
		}
	}

	@SuppressWarnings("deprecation")
	private void _SetDialog() {
		mBuilder = new AlertDialog.Builder(mContext)				
				.setView(root).setInverseBackgroundForced(true)
				.setCancelable(true).create();
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		

		// The title and alert icon are set only when the normalized title is non-empty.
		if (!mTitle.equals("")) {
			mBuilder.setTitle(mTitle);
			mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		}
	}

	private void _SetContent() {
		
		StyleUtilityClass.setBackgroundColor(mContext, root.findViewById(R.id.error));
		
		mMessage = ((TextView) root.findViewById(R.id.message));
		mMessage.setTextColor(config.getFontColor());
		setMessage(mMesssageTxt);

		mOkBt = ((StyledButton) root.findViewById(R.id.ok));
		mOkBt.setText(mContext.getString(android.R.string.ok));

		mOkBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After details was pressed (button disabled, details shown), OK restores the
				// message, re-enables the button and keeps the dialog open. A second OK dismisses
				// it and, if there is error text, goes on to _SetNext.
				boolean msg = false;
				if (mDetailsBt != null && !mDetailsBt.isEnabled()) {
					setMessage(mMesssageTxt);
					mDetailsBt.setEnabled(true);
					msg = true;
				}
				if (!msg) {
					mBuilder.dismiss();
					if(!UtilityClass.IsNullOrEmpty(XML_ERROR))
					  _SetNext();
				}
			}
		});
       _SetDetails();	
	}
	
	/**
	 * With the marker present, returns true and posts ShowChangePassDialog after 1000 ms on the
	 * calling thread's looper. Otherwise it returns false and posts nothing.
	 */
	public boolean MustChangePassword(){
	  boolean ok = true;
      if(UtilityClass.ContainString(XML_ERROR, MustChangePassword, true)){
         final Handler mHandler = new Handler();
		 mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			  UtilityClass.ShowChangePassDialog(mContext,false, true);                
			}
		  }, 1000);
      }else ok = false;
     
      return ok;	  
	}	
	
	private void  _SetNext(){
	  if(UtilityClass.ContainString(XML_ERROR, MustChangePassword, true))
        UtilityClass.ShowChangePassDialog(mContext,false, true);  
	}
	
	/**
	 * The details button is set up only when details text exists and the context is neither
	 * UserAccount_Activity nor Splash. Otherwise mDetailsBt stays null, and the OK handler checks
	 * for that.
	 */
	private void _SetDetails() {
		if (!UtilityClass.IsNullOrEmpty(mDetailsTxt)) {
			if (!(mContext instanceof UserAccount_Activity)
					&& !(mContext instanceof Splash)) {
				mDetailsBt = ((StyledButton) root
						.findViewById(R.id.details));
				
				mDetailsBt.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_DetailsErrorBt_Text"));
				mDetailsBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						setMessage(mDetailsTxt);
					}
				});
				mDetailsBt.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setMessage(String s) {
		mMessage.setText(s);
	}

}
