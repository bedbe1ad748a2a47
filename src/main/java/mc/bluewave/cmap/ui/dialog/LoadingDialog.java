/*
 * Shows a non-cancelable loading message in an inner AlertDialog built from the loading_dialog
 * layout. It is coloured with the background and font colours of the admin config read through
 * Preferences. The constructor has to load config and the localized message before BuildDialog,
 * which reads both. show, dismiss and isShowing all act on the inner dialog, and setProgress
 * appends a percentage to the message.
 */
package mc.bluewave.cmap.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class LoadingDialog extends AlertDialog 
{
	/**
	 * Overwritten by the localized label in the constructor before any view reads it.
	 */
	private String 		loadMsg= "Loading Data ...";
	private TextView 	mMessage;
	private AlertDialog mBuilder;
	private Context		cxt;
	private Preferences  prefs;
	private ApplicationConfig config;
	
	public LoadingDialog(Context context) 
	{
		super(context);
		cxt	= context;
		prefs	= new Preferences(cxt);
		config	= prefs.getAdminConfig();
		loadMsg=UtilityClass.getLabelByUserLanguageName(context,"L_Loading_Text");
		BuildDialog();
	}
	
	private void	BuildDialog()
	{
		// Any failure while building is swallowed, leaving mBuilder and mMessage unset.
		try
		{
			LayoutInflater	inflater= LayoutInflater.from(cxt);
			View			view	= inflater.inflate(R.layout.loading_dialog, null);
			View		rl	= view.findViewById(R.id.loading_dialog);
			rl.setBackgroundColor(config.getBackgroundColor());
			setContent(view);
			setDialog(view);
	 	}
		catch(Exception e){}
	}
	
	public boolean	isShowing()
	{
		return mBuilder.isShowing();
	}

	public void		show()
	{
		try
		{
			if( cxt!=null && !((Activity) cxt).isFinishing())
			{
				mBuilder.show();
				StyleUtilityClass.setDialogStyle(cxt, mBuilder, true,true);
			}
		}
		catch(Exception exc){}
	}
	
	public void		dismiss()
	{
		try
		{
			mBuilder.dismiss();
		}
		catch(Exception e){}
	}
	
	private void	setDialog(View view)
	{
		mBuilder	= new AlertDialog.Builder(cxt)
		.setView(view)
		.setInverseBackgroundForced(false)
		.setCancelable(false)
		.create();
	}

	private void	setContent(final View view)
	{
		mMessage	=(TextView)view.findViewById(R.id.dialog_msg);
		mMessage.setTextColor(config.getFontColor());
		mMessage.setText(loadMsg);
	}
	
	public void		setProgress(int progress)
	{
		// Caps only the upper end: 150 gives "... 100%", while a negative value passes through
		// unchanged.
		int percent= progress>=100?100:progress;
		setMessage(loadMsg+" "+percent+"%");
	}
	
	public void		setMessage(CharSequence message)
	{
		// Until setContent has bound the text view, the message goes to this dialog's own
		// AlertDialog message instead.
		if( mMessage!=null )
			mMessage.setText(message);
		else
			super.setMessage(message);
	}
}
