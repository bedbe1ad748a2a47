/*
 * Bootstraps the application: it resets the shared login state and web cookies, then either
 * fetches the configuration for an already known environment base URL or fetches the license list
 * so the user can pick an environment. Both requests run on a background thread and report back
 * through two main-looper handlers, one for licenses and one for configuration. Choosing an
 * environment sets the shared environment URLs and requests the configuration. Once a stored admin
 * configuration exists, setNextActivity restores the user, loads its data and either starts
 * UserAccount_Activity or just closes. Offline, it falls back to stored licenses or the stored
 * configuration, and isLicencesList decides whether a configuration failure reopens the list or
 * closes the screen.
 */
package mc.bluewave.cmap.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class StartManager extends ListActivity {

	private Items_Helper helper;
	private Preferences prefs;
	private View root;
	private ProgressBar pg;
	private TextView loading_text;
	private TextView title;
	private Thread mThread = null;
	/**
	 * Stays null until the license reply arrives; while null, initDomainList shows an error and
	 * closes the screen.
	 */
	private ArrayList<License> Licences;
	private boolean isContentReady = false;
	/**
	 * True while a license's environment list is shown, so Back returns to the license list
	 * instead of leaving.
	 */
	private boolean back = false;
	/**
	 * The form token name and value from the stored admin configuration, captured at startup and
	 * compared in _CheckFormTokens after the configuration reply.
	 */
	private String formKey, formValue;
	private boolean hasFormTokenChanged = false;
	/**
	 * True while a license or environment list is the active choice; a configuration failure then
	 * reopens the list instead of finishing.
	 */
	private boolean isLicencesList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup restarts the whole application.
		try{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setViews();
		prefs = new Preferences(this);
		helper = new Items_Helper(this);
		initAppValues();
		// A known base URL skips the license list and goes straight to the configuration request.
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.EnvBaseUrl))
			getXmlConfig();
		else
			getCountryList();
		}
		catch(Exception e){
			// Restarting the application from here means a failed bootstrap never leaves a
			// half-built screen open.
			UtilityClass._ReStart_Application(this);
		}
	}

	private void setViews() {
		setContentView(R.layout.splash);
		root = findViewById(R.id.splash);
		title = (TextView) findViewById(R.id.title);
		loading_text = (TextView) findViewById(R.id.splashtext);
		pg = (ProgressBar) findViewById(R.id.progressbar);
	}
	
	private void getCountryList() {
		try {
			if ( RemoteUtilityClass.isInternetOn(this)) {
				showLoading();
				RemoteUtilityClass.performOnBackgroundThread(this, mHandlerAppli_Licenses, "Countries", CMAP_Application.DOMAIN_URL , null, null, null);

			}
			else {
				// Offline, stored licenses are used if any; otherwise the screen shows an error
				// and closes.
				pg.setVisibility(View.GONE);
				if (mThread != null) mThread.interrupt();
				onLicensesNoConnection();
			}
		} catch (Exception e) {
			pg.setVisibility(View.GONE);
		}
	}
	
	private void getXmlConfig() {
		try {
			if ( RemoteUtilityClass.isInternetOn(this)) {
				showLoading();
				// The file name is appended directly to EnvBaseUrl with no separator added.
				RemoteUtilityClass.performOnBackgroundThread(this, mHandlerAppli_Config, "Config", CMAP_Application.EnvBaseUrl + "MobilityConfig.asp", null, null, null);

			}
			else {
				pg.setVisibility(View.GONE);
				if (mThread != null) mThread.interrupt();
				onConfigurationNoConnection();
			}
		} catch (Exception e) {
			pg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called after the license reply, or offline with licenses already loaded, once the loading
	 * views are hidden.
	 */
	private void setEnvironement() {
		hideLoading();
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.EnvBaseUrl)) 
			getXmlConfig();
		else
			initDomainList();
	}
	
	private void initDomainList() {
		if (Licences != null) {
			StyleUtilityClass.setDomainTitleText(title, UtilityClass.getLabelByUserLanguageName(this,"L_DomainChoose_Text"));
            setDomains(false);
		} else {
			UtilityClass._ShowErrorToast(this);
			finish();
		}
	}
	
	/**
	 * One license with one environment selects it directly. Several licenses show the license
	 * list, where a license with one environment is selected on tap and any other swaps in its
	 * environment list and sets back. One license with several environments shows that environment
	 * list. With an empty list no adapter is set. goBack is passed to the list animation.
	 */
	private void setDomains(boolean goBack) {
		isLicencesList = true;
		boolean oneLicense = false, oneEnvironment = false;
		if (Licences.size() == 1) {
			oneLicense = true;
			if (Licences.get(0).getEnvironments().size() == 1) oneEnvironment = true;
		}
		if(oneEnvironment){
			// No list is shown, so a config failure closes the screen instead of choosing again.
			isLicencesList = false;
			setCountry(Licences.get(0).getEnvironments(),0);
		}
		else {
		try {
			getListView().setVisibility(View.VISIBLE);
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			BaseAdapter adapter = null;
			
			if( Licences.size() > 1) {
				adapter = new ListAdapter<License>(this, Licences, "list-licences",false);
				getListView().setOnItemClickListener( new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
						ArrayList<Environment> envs = Licences.get(position).getEnvironments();
						if(envs.size()==1) setCountry(envs,0);
						else {
							back = true;
						UtilityClass.setMenuListWithAnimation(StartManager.this, getListView(), new ListAdapter<Environment>(StartManager.this, envs, "list-environments",false), false); 
						setOnClickListener(envs);
					}
					}
				});
			} else if(oneLicense) {
				adapter = new ListAdapter<Environment>(this,Licences.get(0).getEnvironments(),"list-environments",false);
				setOnClickListener(Licences.get(0).getEnvironments());
			}
			if(adapter != null) UtilityClass.setMenuListWithAnimation(this, getListView(), adapter, goBack);
		} catch (Exception e) {
				Log.e("[Environments]", e.getMessage());
				showNoConnection();
			}
		}
	}

	private void setOnClickListener(final ArrayList<Environment> envs) {
		getListView().setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
				setCountry(envs,pos);
			}});
	}
	
	/**
	 * Sets the shared label and base URL, derives the other environment URLs, then next() hides
	 * the list and requests the configuration; any exception shows an error and closes.
	 */
	private void setCountry(ArrayList<Environment> envs, int pos) {
		try {
			CMAP_Application.EnvLabel = envs.get(pos).getLabel();
			CMAP_Application.EnvBaseUrl = envs.get(pos).getUrl();
			CMAP_Application.InitiateEnvironmentUrls();
			UtilityClass.show_Toast(this, CMAP_Application.EnvLabel);
			next();
		} catch (Exception e) {
			showNoConnection();
		}
	}

	private void hideDomainViews() {
		back = false;
		title.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
	}
	
	private void hideLoading() {
		root.setBackgroundColor(CMAP_Application.DefaultBgColor);
    	loading_text.setVisibility(View.GONE);
		pg.setVisibility(View.GONE);
	}
	
	private void showLoading() {
		loading_text.setTextColor(CMAP_Application.progressColor);
    	loading_text.setText(UtilityClass.getLabelByUserLanguageName(this,"L_Initializing_Text"));
    	loading_text.setVisibility(View.VISIBLE);
    	pg.setVisibility(View.VISIBLE);
		UtilityClass.setSplashScreen(this);
	}
	
	/**
	 * Without a stored admin configuration, control goes to showNoConfigConn. Otherwise the
	 * environment, URLs, credentials and user data are restored and form tokens compared. When
	 * this is not the task root and there is no upgrade, catalog refresh or token change, only a
	 * fade transition is applied and the screen closes onto the activity below; otherwise
	 * UserAccount_Activity is started.
	 */
	private void setNextActivity() {
		if (prefs.getAdminConfig() != null) {
			isLicencesList = false;
			prefs.setEnvironment();
			CMAP_Application.InitiateEnvironmentUrls();
			showLoading();
			_SetUser();
			_InitUserData();
			_CheckFormTokens();
			// A "Push" extra marks the push notification page to be shown by the next screen.
			if(UtilityClass.hasExtras(getIntent()) && getIntent().getExtras().getBoolean("Push", false)) CMAP_Application.ShouldDisplayPushNotificationPage = true;
			if(!isTaskRoot() && !CMAP_Application.AppisUpgrade && !CMAP_Application.Refresh_xml_catalogItem && !hasFormTokenChanged)
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			else
			    UtilityClass.StartActivity(this,getNextIntent());
			finish();
		} else showNoConfigConn();
	}
	
	private void resetApp() {
		UtilityClass.InitApplicationData(this);
		UtilityClass._Start(this);
	}
	
	private void _SetUser() {
		CMAP_Application.LOGGIN = prefs.getLogin();
		CMAP_Application.PASSWORD = prefs.getPassWord();
	}
	
	private void _InitUserData() {
		helper.getMobilityItems();
		helper.getHomeItem();
		prefs.setFromBg(false);
		UtilityClass.LogE("[Data]","INIT -- "+(UtilityClass.IsNullOrEmpty(CMAP_Application._mobility)));
	}

	/**
	 * The token counts as changed when either stored value is empty, or when a configuration
	 * exists and its name or value differs. Example: stored ("t","1") against configured ("t","2")
	 * sets the flag; with no configuration loaded, stored values leave it false.
	 */
	private void _CheckFormTokens() {
		if(!UtilityClass.IsNullOrEmpty(formKey) && !UtilityClass.IsNullOrEmpty(formValue)) {
			if(CMAP_Application.config != null)
				if(!formKey.equals(CMAP_Application.config.getFormTokenName()) || !formValue.equals(CMAP_Application.config.getFormTokenValue()))
					hasFormTokenChanged = true;
		} else hasFormTokenChanged = true;
	}
	
	/**
	 * Only the listed boolean extras are copied, each defaulting to false; with no extras the
	 * intent carries none.
	 */
	private Intent getNextIntent() {
		Intent i = new Intent(this, UserAccount_Activity.class);
		Bundle bundle = new Bundle();
		try{
			Bundle args = getIntent().getExtras();
			if(args != null){
				bundle.putBoolean("session_expired", args.getBoolean("session_expired", false));
				bundle.putBoolean("Push", args.getBoolean("Push", false));
				bundle.putBoolean("finish", args.getBoolean("finish", false));
				bundle.putBoolean("LogIn", args.getBoolean("LogIn", false));
				bundle.putBoolean("LogOutPublic", args.getBoolean("LogOutPublic", false));
				bundle.putBoolean("Item_Auth", args.getBoolean("Item_Auth", false));
				i.putExtras(bundle);
			}
		}catch(Exception e){}
		return i;
	}

	/**
	 * Runs before any request: restores environment and domain, captures the form token, clears
	 * LOGGIN and PASSWORD, rebuilds the user agent and cookies, and resets the refresh and
	 * interception flags.
	 */
	private void initAppValues() {
		prefs.getEnvironment();
		prefs.getDomain();
		if(prefs.getAdminConfig() != null) {
			formKey = prefs.getAdminConfig().getFormTokenName();
		    formValue = prefs.getAdminConfig().getFormTokenValue();
		}
		
		CMAP_Application.LOGGIN = null;
		CMAP_Application.PASSWORD = null;
		CMAP_Application.UserAgentString = NavigationsUtilityClass.getUserAgentString(this,"");
		InitWebCookies();
		CMAP_Application.Refresh_xml_catalogItem = false;
		CMAP_Application.should_intercept_thread = false;
		NavigationsUtilityClass.should_intercept_thread = false;
		UtilityClass.LogE("[Init Values]", "done");
	}
	
	private void InitWebCookies() {
		// Cookies are reset with the launch extras when there are any, otherwise with preferences
		// alone.
		if(UtilityClass.hasExtras(getIntent()))LoginUtilityClass.ResetWebSessionCookies(this, prefs, getIntent().getExtras());
		else LoginUtilityClass.ResetWebSessionCookies(this, prefs );
	}
	
	public void next() {
		hideDomainViews();
		getXmlConfig();
	}
	
	private void onLicensesNoConnection() {
		if(Licences != null)
			setEnvironement();
		else showNoConnection();
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	private void showNoConnection() {
		UtilityClass._ShowErrorToast(this);
		finish();
	}
	
	private void showNoConfigConn() {
		UtilityClass._ShowErrorToast(this);
		if(isLicencesList) {hideLoading(); initDomainList();}
		else finish();
	}
	
	/**
	 * Offline, the stored admin configuration is read, and after a 500 ms delay the shared
	 * configuration decides between continuing and the error path.
	 */
	protected void onConfigurationNoConnection() {
		showLoading();
		prefs.getAdminConfig();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(CMAP_Application.config != null) setNextActivity();
				else showNoConfigConn();
			}
		}, 500);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (pg != null && pg.isShown()) UtilityClass.setSplashScreen(this);
	}
	
	/**
	 * Back first returns from an environment list to the license list, using the reverse
	 * animation.
	 */
	@Override
	public void onBackPressed() {
		if(back) {
			back = false;
			setDomains(true);
		}
		else super.onBackPressed();
	}
	
	/**
	 * "CONN_KO" falls back to known licenses only when this is the task root, otherwise shows an
	 * error and closes; any other reply reads the licenses from preferences and continues.
	 */
	private Handler mHandlerAppli_Licenses = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			String res = msg.getData().getString("RESPONSE");
			UtilityClass.Log("[Licenses Response]", ""+res, Log.INFO);
			if(res.equalsIgnoreCase("CONN_KO")) {
				if(StartManager.this.isTaskRoot()) onLicensesNoConnection();
				else showNoConnection();
			}
			else {
				Licences = prefs.getLicenses();
				setEnvironement(); 
			}
		}
	};
	
	/**
	 * "CONN_KO" falls back to the stored configuration when this is the task root; "_ResetApp"
	 * reinitializes and restarts; "_UpdateVersion" shows the update dialog; any other reply
	 * continues to setNextActivity.
	 */
	private Handler mHandlerAppli_Config = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			String res = msg.getData().getString("RESPONSE");
			UtilityClass.Log("[Application_Config Response]", ""+res, Log.INFO);
			 if(res.equalsIgnoreCase("CONN_KO")) {
				 if(StartManager.this.isTaskRoot()) onConfigurationNoConnection();
				 else showNoConfigConn();
			 }
			 else if(res.equalsIgnoreCase("_ResetApp")) resetApp();
			 else if(res.equalsIgnoreCase("_UpdateVersion")) {hideLoading(); UtilityClass._UpdateDialog(StartManager.this).show();}
			 else setNextActivity();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		// The handlers are nulled so that nothing further is routed to this activity through them.
		mHandlerAppli_Licenses = null;
		mHandlerAppli_Config = null;
		UtilityClass.LogD("[Manager]", "finished!");
		// When the screen closes while a list was the active choice and it is the task root, the
		// task is moved to the background.
		if(isLicencesList && isTaskRoot()) UtilityClass.movetaskToBg(this);
	}

}
