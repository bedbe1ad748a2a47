/*
 * Runs the login step that comes before the main dashboard. It reads launch flags from the intent
 * extras and picks one of three paths: a public session, a classic private session using a
 * credential dialog, or a web/external private session. It then fetches the user context on a
 * background thread and, after a successful login, reloads the catalog items when the data needs
 * refreshing. Each background result comes back as a "RESPONSE" string to one of three main-looper
 * handlers, and their branches chain into onUserManagerEnd, which picks the next intent or first
 * waits for a cache thread. State is shared through static fields of CMAP_Application and the
 * flags below. onCreate must call _SetHelpers before any request, because prefs and helper are
 * used by the later steps.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.parsers.Languages_Parser;
import mc.bluewave.cmap.tools.GcmUtilityClass;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.Credential_Dialog;
import mc.bluewave.cmap.ui.dialog.ErrorDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class UserAccount_Activity extends Activity {

	private Items_Helper helper;
	/**
	 * These defaults are replaced from the config in _SetAuthenticationMode, and only
	 * AuthenticationMode is read afterwards, in _SetAuthentication.
	 */
	private String AuthenticationMode="public", AuthenticationType="Classic";
	private Credential_Dialog dialog;

	private Preferences prefs;

	/**
	 * The first eight flags come from the intent extras. Data_Error, Check_Cache and isLoading
	 * change during the flow, and Check_Cache true makes onUserManagerEnd look at the web cache
	 * before leaving.
	 */
	private boolean FromSession=false, FromPush=false, getUserCxt=false, 
			FromSettings=false,FromItem=false,Finish=false, LogIn=false,LogOutPublic=false,
			Data_Error=false,Check_Cache=false, isLoading=false;

	private TextView prg;
	private Intent intent=null;

	/**
	 * "AUTH_OK" continues and "CONN_KO" ends at once. In a non-classic mode, "LOGIN-WEB" goes to
	 * the error-dialog path. Any other reply still continues if authenticationSuccess is already
	 * set. Otherwise a public user or a "LOGIN-WEB" reply takes the error-dialog path, classic
	 * private mode reopens the credential dialog, and every remaining case shows a toast and
	 * closes.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			String res = msg.getData().getString("RESPONSE");
			UtilityClass.Log("[Authentication]", ""+res, Log.VERBOSE);

			if (res.equalsIgnoreCase("AUTH_OK")) {

				// Records that a login started from an item succeeded, in a static field other
				// screens can read.
				if(FromItem)
					CMAP_Application.Current_Auth_Item_Success=true;

				_AuthenticationNext();
			}

			else if(res.equalsIgnoreCase("CONN_KO"))
				onUserManagerEnd();

			else if(!CMAP_Application.isClassicPrivate && res.equalsIgnoreCase("LOGIN-WEB"))
				SetErrorDialog();
			else{
				if(CMAP_Application.authenticationSuccess){
					ShowError();
					_AuthenticationNext();				
				}else
					if(LoginUtilityClass.IsUserPublic() || res.equalsIgnoreCase("LOGIN-WEB")){
						SetErrorDialog();
					}
					else
						if(CMAP_Application.isClassicPrivate)
							SetAuthDialog();
						else{
							ShowError();
							finish();
						}
			}
		}
	};

	/**
	 * Receives the result of the cache thread started in onUserManagerEnd. The result is dropped
	 * while should_intercept_thread is true, which interrupt sets and getXml clears.
	 */
	private Handler mHandlerOffLine = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			String res = msg.getData().getString("RESPONSE");
			UtilityClass.Log("[Cache Items]", ""+res, Log.DEBUG);

			if (!CMAP_Application.should_intercept_thread) {

				if(res.equalsIgnoreCase("CONN_KO"))
					ShowError();

				// Clearing Check_Cache makes the next onUserManagerEnd take the direct-intent
				// branch instead of starting another cache thread.
				Check_Cache=false;
				onUserManagerEnd();
			}
		}

	};
	/**
	 * Runs once a catalog load ends, whether it succeeded or failed. Clearing
	 * Refresh_xml_catalogItem stops shouldRefreshUserData from wiping the data again. For an
	 * expired session, it stores the dashboard intent so _ManageSession reuses it.
	 */
	protected void _ResetRefreshFlags() {

		if(FromSession)
			CMAP_Application.sessionIntent=UtilityClass.getdbExist_Intent(UserAccount_Activity.this);

		CMAP_Application.Refresh_xml_catalogItem=false;
		CMAP_Application.AppisUpgrade=false;
		Check_Cache=true;
	}
	/**
	 * "SESSION" only shows a toast and stays here, and "SESSION_NEXT" reissues getXml. Every other
	 * reply, success included, resets the flags and ends the flow.
	 */
	private Handler mHandlerCatalogItem_xml = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			String res = msg.getData().getString("RESPONSE");
			UtilityClass.Log("[CatalogItems]", "" + res, Log.DEBUG);

			if (res.equalsIgnoreCase("SESSION")) 
				UtilityClass.show_Toast(UserAccount_Activity.this, "Session Expired !");
			else
				if(res.equalsIgnoreCase("SESSION_NEXT"))
					getXml();
				else{

					if(res.equalsIgnoreCase("CONN_KO")){
						// Data_Error makes onUserManagerEnd skip _WSVisibility and go straight to
						// the existing-data intent.
						Data_Error=true;
						ShowError();
					}

					_ResetRefreshFlags();
					onUserManagerEnd();
				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the app is not ready, only the restart runs, so none of the setup below happens.
		if(UtilityClass.IsAppReady(this)){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The splash shows first, and isLoading makes Back show a toast instead of leaving.
			ProgressOnUiThread();
			_SetExtras();
			_SetHelpers();
			// From Settings, the catalog reloads directly. With getUserCxt, the existing private
			// session is reused without asking for credentials. Any other launch goes through the
			// full session choice.
			if(RemoteUtilityClass.isInternetOn(this)){
				if(FromSettings)
					getXml();
				else
					if(getUserCxt)
						GetUserInfos(false);
					else
						_SetAuthentication();
			}else
				onInternetError();

		}else
			UtilityClass._ReStart_Application(this);
	}

	private void _SetHelpers() {
		prefs = new Preferences(UserAccount_Activity.this);
		prefs.getAdminConfig();
		helper=new Items_Helper(this);
	}

	private void _SetExtras(){
		//init param recieved from calling activities
		Bundle args = this.getIntent().getExtras();
		// A missing key reads as false, so with no extras every flag keeps its default.
		if(args!=null){
			getUserCxt=args.getBoolean("getUserCxt");
			FromSession=args.getBoolean("session_expired");
			FromPush=args.getBoolean("Push"); 
			FromSettings=args.getBoolean("Settings");
			FromItem=args.getBoolean("Item_Auth");

			LogIn=args.getBoolean("LogIn");
			LogOutPublic=args.getBoolean("LogOutPublic");

			Finish=args.getBoolean("finish",false);
		}
	}

	/**
	 * LogOutPublic always opens a public session, and LogIn or FromItem always opens a new private
	 * one. Otherwise the session is public only when the configured mode is "public" and the
	 * current user is public; any other case goes to _SetPrivateSession.
	 */
	private void _SetAuthentication(){

		_SetAuthenticationMode();

		if(LogOutPublic)
			_OpenPublicSession();		
		else
			if(!LogIn && !FromItem){
				boolean isPrivateUser = true;
				if(AuthenticationMode.equalsIgnoreCase("public") && LoginUtilityClass.IsUserPublic()){ 
					_OpenPublicSession();
					isPrivateUser=false;
				}
				if(isPrivateUser)
					_SetPrivateSession();				
			}else
				_OpenNewPrivateSession();
	}

	private void _SetAuthenticationMode(){

		// The mode and type are read from the config on each authentication, so a changed admin
		// configuration takes effect.
		AuthenticationMode= CMAP_Application.config.getAuthenticationMode();
		AuthenticationType= CMAP_Application.config.getAuthenticationType();
		LoginUtilityClass._SetAuthenticationMode(AuthenticationType);
	}

	private void _OpenPublicSession(){	
		GetUserInfos(true);
	}

	private void _OpenNewPrivateSession(){

		// In classic mode, hideProgress swaps the splash for the login form, and submitting the
		// form calls authentificate.
		if(CMAP_Application.isClassicPrivate){
			LoginUtilityClass.initUserCredentials();
			hideProgress();

		}else
			_OpenNewWebPrivateSession();
	}

	private void _OpenNewWebPrivateSession() {

		// The flags are copied to a static Bundle before the web page opens, so they outlive this
		// activity.
		_SetAuthenticationNextExtrasIntent();

		if(CMAP_Application.isWebPrivate)
			UtilityClass.OpenAuthenticationWebPage(this,true);

		else
			if(CMAP_Application.isExternalPrivate)
				UtilityClass.OpenExternalAuthenticationWebPage(this,true);
	}

	private void _SetPrivateSession(){
		if(CMAP_Application.isClassicPrivate)
			_OpenPrivateClassic();
		else 
			if(LoginUtilityClass.isPrivateSessionCookiesExistAndNotEmpty(prefs))
				GetUserInfos(false);
			else
				_OpenNewWebPrivateSession();
	}

	private void _OpenPrivateClassic() {
		boolean _RememberUser=prefs.shouldStayConnected(true);
		UtilityClass.LogE("[RememberUser]"," "+_RememberUser);
		// Logs in automatically only when the user stays connected and a saved password exists;
		// otherwise it shows the form.
		if(_RememberUser && !UtilityClass.IsNullOrEmpty(CMAP_Application.PASSWORD))
			GetUserInfos(false);						
		else
			hideProgress();
	}

	private void _AuthenticationNext() {
		if(RemoteUtilityClass.isInternetOn(this)){
			boolean refresh= shouldRefreshUserData();
			UtilityClass.Log("[Data should refresh]",""+refresh,Log.DEBUG);
			if(refresh){
				// Finish is cleared so startIntent opens the dashboard after the catalog loads.
				// FromItem is reset so onUserManagerEnd later takes the normal path instead of
				// _ManageItemAuth.
				Finish=false;
				getXml();
				
				if(FromItem){
					FromItem=false;
					CMAP_Application.Current_Auth_Item_AnalyticTag="";
				}
			}
			else{
				// No refresh is needed, so the flow skips the catalog and goes on to the web-cache
				// check.
				Check_Cache=true;
				onUserManagerEnd();
			}			
		}
		else
			onInternetError();
	}

	private void onUserManagerEnd(){
	
		// The failure branch only covers the item, LogIn and LogOutPublic flows. If a credential
		// dialog exists, an error dialog is prepared and the form is shown again; otherwise a
		// toast shows and the activity closes.
		if(!CMAP_Application.authenticationSuccess && (FromItem || LogIn || LogOutPublic)){

			if(dialog !=null){ 
				
				String errorMsg = RemoteUtilityClass.isInternetOn(this) ? 
						UtilityClass.getLabelByUserLanguageName(this, "L_ConnectionFail_Text") : 
						UtilityClass.getLabelByUserLanguageName(this, "L_No_Conn_Text");
						
				CMAP_Application.error_dialog =new ErrorDialog(this, "" , "", errorMsg, "");
				SetAuthDialog();	
			}
			else{
				ShowError();
				finish();
			}
		}else{

			// Only calls _WSVisibility when data is loaded and the catalog load did not fail.
			if(!Data_Error && helper.isDataLoaded())
				helper._WSVisibility();

			if(Data_Error)
				intent=UtilityClass.getdbExist_Intent(UserAccount_Activity.this);
			else{
				// The item flow leaves intent null, so startIntent just finishes and returns to
				// the caller.
				if(FromSession && CMAP_Application.authenticationSuccess)
					_ManageSession();
				else

					if(FromItem)
						_ManageItemAuth();						
					else
						if(!Check_Cache || prefs.webCacheLoaded())
							intent=UtilityClass.getdbExist_Intent(UserAccount_Activity.this);
						else{
							NavigationsUtilityClass.getCacheThread(mHandlerOffLine, UserAccount_Activity.this);
							// Returns without launching anything; mHandlerOffLine calls back here
							// with Check_Cache cleared.
							return;						
						}
			}

			_SetExtrasRequests();
			startIntent();
			// Resetting the static flag makes the next run start without a stale success.
			CMAP_Application.authenticationSuccess=false;
		}
	}

	private void _SetAuthenticationNextExtrasIntent() {
		try{
			Bundle args = this.getIntent().getExtras();
			// Without launch extras, PrivateSessionWebExtras keeps whatever value it already held.
			// Any exception is swallowed.
			if(args!=null){
				CMAP_Application.PrivateSessionWebExtras = new Bundle();
				CMAP_Application.PrivateSessionWebExtras.putBoolean("session_expired", FromSession);
				CMAP_Application.PrivateSessionWebExtras.putBoolean("Item_Auth",FromItem);
				CMAP_Application.PrivateSessionWebExtras.putBoolean("Push",FromPush);									
				CMAP_Application.PrivateSessionWebExtras.putBoolean("finish",Finish);
			}
		}catch(Exception e){};		
	}

	private void _SetExtrasRequests() {
		// Notification counts are only requested for non-public users while online.
		if(RemoteUtilityClass.isInternetOn(this) && !LoginUtilityClass.IsUserPublic() ){ 
			RemoteUtilityClass.getNotifCount(this);
			RemoteUtilityClass.getDocumentsNotifsCounts(this, null, null);
		}
	}

	private boolean shouldRefreshUserData() {
		boolean result=false;
		boolean dbExist=helper.isDataLoaded();
		if(dbExist && CMAP_Application.Refresh_xml_catalogItem)
			UtilityClass.clearData(this, false);		

		// result is always false, so this returns Refresh_xml_catalogItem || !dbExist. For
		// example, loaded data with no refresh flag gives false, and no data gives true. When
		// loaded data is flagged for refresh, it is cleared first.
		return (CMAP_Application.Refresh_xml_catalogItem || !dbExist) ? true : result;
	}

	private void AuthDialogInit() {

		dialog= new Credential_Dialog(this,"L_AuthTitle_Text","L_AuthDesc_Text",false,FromItem);

		// The listener given to dialog.cancel shows the dialog again and then runs the same Back
		// handling as the Back key.
		dialog.cancel(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dlg) {
				dialog.show();
				UserAccount_Activity.this.onBack();
			}
		}); 
	}

	private boolean preventPublicId(String user) {
		boolean isPublicId=false;
		// Rejects "anonymous" in any letter case, so the public account cannot be used through the
		// form.
		if(user.equalsIgnoreCase("anonymous")){
			isPublicId=true;
			dialog.resetWithMessage(UtilityClass.getLabelByUserLanguageName(this, "L_LogginFail_Text"));
		}
		return isPublicId;
	}

	public void authentificate(View view) {
		String userID=dialog.getLOG();
		String userPwd=dialog.getPASS();	

		// Both fields are required. The accepted values go into the static LOGGIN, CHANGEPWDUSER
		// and PASSWORD fields, which GetUserInfos then sends.
		if(!UtilityClass.IsNullOrEmpty(userID) && !UtilityClass.IsNullOrEmpty(userPwd)){
			if(!preventPublicId(userID))
				if(RemoteUtilityClass.isInternetOn(this)){
					CMAP_Application.CHANGEPWDUSER=CMAP_Application.LOGGIN=userID;
					CMAP_Application.PASSWORD=userPwd;
					dialog.hide();
					GetUserInfos(false);
				}else
					onInternetError();
		}else
			dialog.setMessage(UtilityClass.getLabelByUserLanguageName(this, "L_EmptyFields_Text"));		
	}

	private void onInternetError(){
		// onUserManagerEnd runs one second after the toast, on the looper of the calling thread.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				UserAccount_Activity.this.onUserManagerEnd();
			}
		}, 1000);	

		UtilityClass.show_Toast(this,UtilityClass.getLabelByUserLanguageName(this, "L_No_Conn_Text"));
	}

	public void lostPassword(View view) {
		if(RemoteUtilityClass.isInternetOn(this))
			UtilityClass.OpenLostPassWordWebPage(this,false);
		else
			UtilityClass.show_Toast(this,UtilityClass.getLabelByUserLanguageName(this, "L_No_Conn_Text"));
	}

	/**
	 * There are three cases. A stored session intent becomes the target. Otherwise a session
	 * fragment marks the session down and asks for a refresh. Otherwise a waiting handler gets
	 * "SESSION_NEXT" once and is then cleared. sessionMutexFlag is set in every case.
	 */
	private void _ManageSession() {
		
		if (CMAP_Application.sessionIntent != null) {
			intent = CMAP_Application.sessionIntent;
			RemoteUtilityClass._ClearSession();
			CMAP_Application.Session_Down=false;
		}else{ 
			
			if(CMAP_Application.sessionFragment != null){
				CMAP_Application.Session_Down=true;
				CMAP_Application.shouldRefreshAfterSession=true;
				RemoteUtilityClass._ClearSession();
			}else{
				if(CMAP_Application.sessionHandler != null){
					RemoteUtilityClass.sendResult(CMAP_Application.sessionHandler, "SESSION_NEXT");
					CMAP_Application.sessionHandler=null;
				}
			}
		}
		CMAP_Application.sessionMutexFlag = true;
	}	
	
	private void _ManageItemAuth() {
		UtilityClass.Log("[Item]", "Authentication", Log.DEBUG);
	}

	private void startIntent(){ 
		//update current languages
		if(CMAP_Application.LN!=null)
			Languages_Parser._UpdateLN(this,prefs,CMAP_Application.LN.getCCO_ID());

		// If Finish came from the extras or no intent was chosen, the activity only closes.
		// Otherwise it registers GCM, shows the dashboard message, finishes and then starts the
		// intent.
		if(!Finish && intent!=null){
			GcmUtilityClass.registergcm(this);
			setLoading("L_CreatingDashboard_Text");
			finish();
			UtilityClass.StartActivity(this,intent);
		}
		else{
			Finish=true;
			finish();
		}
	}

	private TextView setLoading(String msgId) {
		prg.setText(UtilityClass.getLabelByUserLanguageName(this,msgId));
		return prg;
	}

	public void getXml() { 
		try {

			if (RemoteUtilityClass.isInternetOn(this)) {
				// Clearing both intercept flags lets later cache results reach mHandlerOffLine
				// again. Marking the web cache as not loaded makes a later Check_Cache pass start
				// the cache thread. Exceptions are swallowed.
				NavigationsUtilityClass.should_intercept_thread = false;
				CMAP_Application.should_intercept_thread = false;
				prefs.setWebCache(false);
				setLoading("L_Loading_Text");
				RemoteUtilityClass.performOnBackgroundThread(this, mHandlerCatalogItem_xml,
						"CatalogItems", CMAP_Application.CATALOGITEMS_URL, null, null, null);				
			}
			else
				onInternetError();

		} catch (Exception e) {
		}
	}

	public void GetUserInfos(boolean PublicUser) {
		try {
			ProgressOnUiThread();
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

			// Public and classic logins clear the stored cookies and send LOGGIN and PASSWORD,
			// which are read after setPublicUser runs. Web and external private logins send an
			// empty form and depend on the stored cookies.
			if (PublicUser || CMAP_Application.isClassicPrivate) {
				prefs.emptySessionCookie();
				RemoteUtilityClass._ClearSessionCookies();
				if (PublicUser) 
					LoginUtilityClass.setPublicUser();

				parameters.add(new NameValuePair("userName",CMAP_Application.LOGGIN));
				parameters.add(new NameValuePair("passWord",CMAP_Application.PASSWORD));	 			
			} 

			RemoteUtilityClass.performOnBackgroundThread(this, mHandler, "Connection", LoginUtilityClass.getUserCxtUrl(PublicUser),
					RemoteUtilityClass.FormBody("Connection", parameters),null,null);

		} catch (Exception e) {
		}
	}

	protected void ProgressOnUiThread() {

		// The splash layout is rebuilt here, and isLoading is set immediately rather than when the
		// Runnable runs.
		this.runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.splash);
				prg = (TextView) findViewById(R.id.splashtext);
				UtilityClass.setSplashScreen(UserAccount_Activity.this);
				setLoading("L_Loading_Text").setTextColor(CMAP_Application.progressColor);
			}
		});
		isLoading=true;
	}

	private void SetAuthDialog() { // call the authentification dialog from ui thread  
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Swaps in the login form and then shows the credential dialog with the failure
				// message.
				hideProgress();
				AuthDialogErr();
				UtilityClass.ShowServerErrorAlert();
			}
		});
	}
	
	private void SetErrorDialog() {
		
		// The activity stays open only when an error dialog exists and requires a password change;
		// otherwise a toast shows and it closes.
		if(CMAP_Application.error_dialog!=null){
			if(!CMAP_Application.error_dialog.MustChangePassword()){
				ShowError();
				finish();
			}
		}else{
			ShowError();
			finish();
		}			
	}
	
	private void AuthDialogErr() { // set the authentification dialog visible
		if (dialog == null)
			AuthDialogInit();
		dialog.reset(CMAP_Application.LOGGIN);
		
		String msg= UtilityClass.getLabelByUserLanguageName(this, "L_LogginFail_Text");
		dialog.setMessage(msg);
		dialog.show();
	}

	
	protected void hideProgress() {
		// Replaces the splash with the login layout and makes sure a credential dialog exists,
		// clearing its login field. Clearing isLoading lets Back leave again.
		_SetAuthContent();
		if(dialog==null)
			AuthDialogInit();
		else
			dialog.reset("");
		isLoading=false;
	}

	private void _SetAuthContent() {
		setContentView(R.layout.auth);
		StyleUtilityClass.setLoginTitle(this);		
		StyleUtilityClass.setBackgroundColor(this, findViewById(R.id.auth_layout));
	}

	private void interrupt() {		 

		// Drops the handler references and sets both intercept flags so that cache results
		// arriving later are ignored. Clearing intent stops any pending launch target from being
		// reused.
		if(this.mHandler !=null){
			Thread t = mHandler.getLooper().getThread();

			if(t!= null)
				t.interrupt();

			mHandler=null;
		}

		if(this.mHandlerOffLine !=null){ 

			Thread t = mHandlerOffLine.getLooper().getThread();

			if(t!= null)
				t.interrupt();

			mHandlerOffLine=null;
		}

		CMAP_Application.should_intercept_thread = true;


		if(this.mHandlerCatalogItem_xml!=null){ 

			Thread t = mHandlerCatalogItem_xml.getLooper().getThread();

			if(t!= null)
				t.interrupt();

			mHandlerCatalogItem_xml=null;
		}

		NavigationsUtilityClass.should_intercept_thread = true;
		intent=null;	
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		UtilityClass.setSplashScreen(UserAccount_Activity.this);
	}

	private void _DismissDialog(){
		// The reference is only cleared when the dialog is showing at this point.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
	}

	private void ShowError() {

		UtilityClass.show_Toast(UserAccount_Activity.this, UtilityClass.getLabelByUserLanguageName(this,
				RemoteUtilityClass.isInternetOn(this)? "L_ConnectionFail_Text": "L_No_Conn_Text"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? onBack() : super.onKeyDown(keyCode, event);
	}

	private boolean onBack() {

		// While loading, Back only shows a toast. If this is the task root, it goes to the app's
		// back handling. Otherwise it closes the dialog and the activity. This method always
		// returns false.
		if(isLoading)
			UtilityClass.show_Toast(UserAccount_Activity.this, UtilityClass.getLabelByUserLanguageName(this, "L_Loading_Text"));
		else
			if (isTaskRoot())
				UtilityClass.AppBackClick(UserAccount_Activity.this, !LoginUtilityClass.IsUserPublic());
			else{
				_DismissDialog();
				finish();	
			}		
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false turns off the search key on this screen.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void onDestroy(){
		super.onDestroy();
		// Interrupt runs first, so cache results no longer get handled once the activity is being
		// torn down.
		interrupt();
		_DismissDialog();

		// prefs is not made when the app was not ready and the restart path ran.
		if (this.prefs != null)
			this.prefs._CredentialsSync();
		UtilityClass.Log("[Authentication]", "Destroyed", Log.DEBUG);

	}
}
