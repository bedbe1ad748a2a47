/*
 * Application base class whose public static fields hold the app-wide state that other classes
 * read and write directly: flavor settings, endpoint URLs, session and authentication flags,
 * downloaded content, style defaults and icon file names. onCreate installs a default
 * uncaught-exception handler that restarts the app, then starts the crash reporter;
 * FextApplication calls it first and then fills the flavor fields. InitiateEnvironmentUrls derives
 * every endpoint from EnvBaseUrl, so it must run after that is set. Low memory also restarts the
 * app, and getCacheDir is redirected to the files directory.
 */
package mc.bluewave.cmap.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.contracts.IAnalyticProvider;
import mc.bluewave.cmap.contracts.ICrashReporter;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.models.ApplicationForm;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.models.GetStartedDocument;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.models.SettingList;
import mc.bluewave.cmap.models.User;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.models.location.GeoCommand;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.ACRA.ACRA_Reporter;
import mc.bluewave.cmap.ui.actionscontentview.ActionsContentView;
import mc.bluewave.cmap.ui.dialog.ErrorDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**Crash reports: the app's keys (CUSTOM_DATA) and the stack trace, written by ACRA_Reporter*/
@ReportsCrashes(formKey = "", customReportContent = { ReportField.REPORT_ID, ReportField.APP_VERSION_NAME,
		ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.USER_CRASH_DATE, ReportField.STACK_TRACE,
		ReportField.CUSTOM_DATA })
public 	class CMAP_Application extends Application{
	
	
	/**EXTRA STATIC FIELDS**/
	public	static	boolean		DEBUG					=false;
	// Fixed library version string; Version and VersionCode below hold the installed package's
	// values, read at runtime.
	public	static	String		CMAP_Version			="4.7.0"	;
	// Filled with getPackageName by _PackageInfo; null until that runs.
	public	static	String 		PACKAGE					;	
	public	final	static		String	Bws_UserAgent	="bws_apmobility"	;
	public	final	static		String	DocumentQualifier	="DOCQ1_MOBILITY"	;
	public	final	static		String	PUBLIC_USER_ID	="anonymous"	;
	// Appends the document qualifier to a query string, giving "&DocQualifier=DOCQ1_MOBILITY".
	public	final	static		String	SQLvQueryString		="&DocQualifier="+DocumentQualifier	;
	public	final	static		String	WebCache_Dir		="WebCache"			;
	
	// Defaults from this library's drawables; FextApplication replaces all four, and res_logo and
	// res_splash are 0 until it does.
	public	static	int		res_Home				=R.drawable.home			;
	public	static	int		res_Launcher			=R.drawable.dashbord		;
	public	static	int		res_logo				;
	public	static	int		res_splash				;
	public static   ImageButton SideMenu_BT ;
	public static   ActionsContentView mSideMenuWrapper;

	/**FLAVOR SPECIFIC SDK CONFIGURATION**/
	public static String KEY_FACTORY 	;
	// KEY_FACTORY and CIPHER_FACTORY carry algorithm names copied from the flavor's BuildConfig in
	// FextApplication.onCreate; both are null before that.
	public static String CIPHER_FACTORY	;
	// Set in FextApplication.onCreate from the cmap.environment system property, falling back to
	// BuildConfig.ENVIRONMENT.
	public static String DOMAIN_URL		;
	// Empty until the SearchProvider constructor copies its authority here.
	public static String SEARCH_AUTHORITY = "";
	
	// Created in onCreate; __SendCrashReport skips sending while it is null.
	public static ICrashReporter _CrashReporter;
	
	/** RUNTIME FIELDS **/
	public 	static	LN_Key 		LN 						;
	public	static	ApplicationForm SQLvForm 			;
	public	static	Context		Notification_Context	;
	public	static	Context		Home_Context			;
	public	static	Bundle		PrivateSessionWebExtras	=null;
	public	static	Intent		sessionIntent			;
	public	static	Context		sessionFragment			;
	public	static	Handler		sessionHandler			; 
	public	static	User		user					;
	public	static	LatLng		currentPoint			;
	public	static	LatLng		routeFrom				;
	public	static	boolean		isStartActivityForResult=false		;
	public static   ArrayList<String>  mTempUpoaldFiles 		;		
	// Created on first use by mAddCacheFileToDelete, which keeps each path only once.
	public static   ArrayList<String>  mCacheFilesToDelete 		;		
	
	
	// Base name for the app's external folder; setExternalDir appends the package name after
	// UtilityClass.removePunc has stripped its punctuation.
	public  static 	String			External_Directory		="CMAP_"			;
	// Version and VersionCode come from the package info, or "1.0" and 1 when the package lookup
	// fails.
	public	static	int			VersionCode				;
	public  static 	String			Version					;
	// Guards the append in setExternalDir, so the folder name gains the package suffix once per
	// process even if _PackageInfo runs again.
	public	static	boolean		External_Directory_Set	=false				;
	public	static	boolean		SideMenuReady			=false				;
	
	// These URLs, down to LOSTPASSWORD_URL, stay null until InitiateEnvironmentUrls builds them
	// from EnvBaseUrl.
	public static String APPLI_LAUNGUAGE_URL ; 
	public static String CLASSIC_AUTH_URL ;
	public static String FILES_URL ;
	public static String HTML_URL ;
	public static String HOME_URL ;
	public static String LN_PARAM_URL ;
	public static String PROVIDER_URL ;
	public static String WEB_PAGE_AUTH_URL ;
	public static String CATALOGITEMS_URL ;
	public static String RAPPORT_URL;
	public static String DOCUMENTS_NOTIFS_COUNTS ;
	public static String WEB_PAGE_UPDATE_USER_PROFILE_URL;
	public static String EXTERNAL_WEB_PAGE_AUTH_URL;
	public static String EXTERNAL_WEB_PAGE_USER_CONTEXT_AUTH_URL;
	public static String SECURITY_POLICY;
	public static String PARAM_URL;

	public static String LOCATIONS_BASE_URL;
	public static String LOG_OUT;
	public static String PUSH_NOTIFS;
	public static String PUSH_NOTIFS_COUNT ;
	public static String LOSTPASSWORD_URL;
	public static String EnvLabel;
	// Every page path is appended to EnvBaseUrl with no separator, so EnvBaseUrl has to end with
	// whatever separator the paths need.
	public static String EnvBaseUrl;
	
	//***********Auth fields***********//
	public  static String LOGGIN 		              =""   ;
	// Credential fields start as empty strings rather than null, so they can be concatenated or
	// compared without a null check.
	public  static String PASSWORD 		              =""	;
	public  static String PASSWORD_SECURITY_POLICY	  =""	;
	public  static String CHANGEPWDUSER	              =""	;
	public	static	boolean		SetSessionId		  =false;
	public	static	String		PrivateSessionWebCookie="";
	public	static	boolean		isClassicPrivate  =false;
	public	static	boolean		isExternalPrivate =false;
	public	static	boolean		isWebPrivate	  =false;
	
	public	static	SettingList	settings 			;
	//***********Extra Content fields***********//
	public static CatalogItem _categories,_fastBar,_fastBar_scu,_launcher,_launcher_scu,_mobility;
	public static ArrayList<Location> locations;
	public static ArrayList<Categorie> geoData;
	public static GeoCommand geoCommand;
	public static Hashtable<String,Bitmap> mBitmapIcones;
	public static Drawable mSplashScreen;
	public static ApplicationConfig config;
	public static ArrayList<DocumentNotification> mDocumentNotification;
	public static ArrayList<GetStartedDocument> mGetStartedDocuments;
	public static Item _home;
	public static String _FSB_SCROLLITEM_URLSUFFIX;
	
	public  static 	boolean		authenticationSuccess       	=false	;

	//**********Push Notification fields**********//
	public	static	boolean		ShouldDisplayPushNotificationPage=false	;
	// Evaluates to "android " followed by the Bws_UserAgent constant.
	public  static  String      UserAgentString					="android "+ Bws_UserAgent;
	public  static  String      Project_ID           			=""	;
	public  static  String      REGISTRATION_ID       			=""	;
	// Push delivery is on by default; the second flag declared on this line starts off.
	public  static  boolean     _ShouldReceivePushNotifications =true, Refresh_xml_catalogItem=false;
	//**************FLAGS**********************//
	public	static	boolean		AppisUpgrade				=false	;
	public	static	boolean		should_intercept_thread		=false	;
	public 	static	boolean		OnLoadCacheDocuments		=false	;
	public	static	boolean		_RefreshLauncher			=false	;
	public	static	boolean		_RefreshFSB					=false	;
	public	static	boolean		_ShouldRefreshFooter		=false	;
	public	static	String		CurrentAnalyricsTag       	="" 	;
	public	static	String		Current_Auth_Item_AnalyticTag ="";
	public	static	Item		Current_Auth_Item  			=null	;
	public	static	boolean		Current_Auth_Item_Success	=false	;
	public	static	boolean		Current_Auth_Item_Authenticated=false;
	public	static	boolean		User_Changed				=false	;
	public	static    	boolean _Exit						=false	;
	public	static	String		TrustCertificate			=null	; // the host whose certificate error the user accepted
	public	static	boolean		Session_Down				=false	;
	public	static	boolean		shouldRefreshAfterSession	=false	;
	// Unlike the other session flags, this one starts true.
	public	static	boolean		sessionMutexFlag			=true	;
	// When true, FlipView_Activity.onResume rebuilds its pager and then clears this flag.
	public	static	boolean		shouldRefreshFlipViewAfterSession=false;
	/**___STYLES___**/
	public static   int       DefaultTitleColor				=StyleUtilityClass.Color("#F5821E")	;
	// These colors are parsed once, when the class loads; DefaultTitleColor above is set the same
	// way.
	public static   int       DefaultBgColor 				=StyleUtilityClass.Color("#242324")	;
	public static   int       DefaultListBorderColor 		=StyleUtilityClass.Color("#404041")	;
	public static   int       DefaultListBgColor 			=StyleUtilityClass.Color("#404041")	;
	public static   int       DefaultListItemBgColorSelected=StyleUtilityClass.Color("#FF8000")	;
	public static   int       DefaultListItemfontColor		=StyleUtilityClass.Color("#FF8000")	;
	public static   int       DefaultListItemfontColorSelected=StyleUtilityClass.Color("#333333");
	public static	int			progressColor				=StyleUtilityClass.Color("#a8a5a1");
	public	static	Typeface	DefaultButtonFont			=Typeface.SANS_SERIF	;
	public	static	int			DefaultButtonFontSize		=20						;
	public	static	int			DefaultButtonFontColor		=Color.WHITE         	;
	public	static	int			DefaultButtonFontStyle		=Typeface.BOLD_ITALIC 	;
	// Parsed with the platform Color.parseColor rather than StyleUtilityClass.Color.
	public	static	int			DefaultButtonBgColor		=android.graphics.Color.parseColor("#FF8000");	
	
	//*********LN*************//
	public static  ArrayList<Language> languages		; 
	public static  ArrayList<License> licenses;
	/**_________Applications File Storage Location_________**/
	public static String File_Storage						;
	public static String splash								= "splash.png"			;
	
	/**__________Resets Icones Names__________**/
	public static String default_icon			   		   =    "defauticon.png"	    	;
	public static String logo         				   		   =	"logo.png"		   		;
	public static String listIcon             			   	   =	"lst_ic.png"				;
	public static String listActivIcon                         =	"lst_ac_ic.png"         ;
	
	public static String singleListIcon                       =	"s_lst_ic.png"          ;
	public static String singleListActivIcon                   =	"s_lst_ac_ic.png"       ;
	
	public static String multipleListIcon                 	   =	"m_lst_ic.png"          ;
	public static String multipleListActivIcon                 =	"m_lst_ac_ic.png"       ;
	public static  final String[] Buttons_Icons                =	{"phone.png","mobile.png","email.png","web.png","maps.png"}    ;
	/**__________ErrorDialog__________**/
	public static ErrorDialog error_dialog;
	
	public static int Notif_Count =0;

	//***********Location geofencing*********//
	public  static	boolean		GeoEnd					= false	;
	public  static	boolean		refresh					= false	;
	
	
	//Analytic Service
	public	static	boolean		isAnalyticProviderInitialized	= false;
	public	static	boolean		isHomeTagSent					= false;
	// Created when the class loads, so it is non-null unless reassigned; Hashtable rejects null
	// keys and values.
	public static Hashtable<String, IAnalyticProvider> services=new Hashtable<String, IAnalyticProvider>();
	
	// Order matters: the restart handler is set first, so that the crash reporter initialized next
	// can pick it up as the handler it passes exceptions on to.
	@Override
	public void onCreate() {
		super.onCreate();
		
		/**Overriding the UncaughtExceptionHandler to RestartApplication*/
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Every uncaught exception on any thread ends here in a restart; the thread and
				// the throwable are not inspected.
				UtilityClass._ReStart_Application(CMAP_Application.this);
			}
		});
		
		/**Crash reports; ACRA hands uncaught exceptions on to the handler above*/
		_CrashReporter = new ACRA_Reporter();
		// Passes the Application itself as the reporter's context.
		_CrashReporter.init(this);
	}
	
	// Rebuilds all endpoint fields from EnvBaseUrl and must be rerun whenever it changes; with
	// EnvBaseUrl null, Java string concatenation gives values beginning with "null", such as
	// "nullLostPassword.asp".
	public static void InitiateEnvironmentUrls(){
		// These three end with "=", leaving the document or dashboard id to be appended; FILES_URL
		// and HTML_URL hit the same page and differ only in the case of the parameter name.
		FILES_URL          		= EnvBaseUrl+ "dcview.asp?DocumentID="; 
		HTML_URL           		= EnvBaseUrl + "dcview.asp?documentid="; 
		HOME_URL           		= EnvBaseUrl+ "dashboard.asp?dashboardid=";

		CLASSIC_AUTH_URL  	    = EnvBaseUrl + "MobilityAuthentication.asp"; 
		LOSTPASSWORD_URL		= EnvBaseUrl + "LostPassword.asp";
		WEB_PAGE_AUTH_URL		= EnvBaseUrl + "login.asp?PageRedirect=MobilityAuthenticationExternal.asp";
		EXTERNAL_WEB_PAGE_AUTH_URL= EnvBaseUrl + "?PageRedirect=MobilityAuthenticationExternal.asp";
		EXTERNAL_WEB_PAGE_USER_CONTEXT_AUTH_URL = EnvBaseUrl + "MobilityAuthenticationExternal.asp";
		PARAM_URL				= EnvBaseUrl + "MobilitySetting.asp";
		LN_PARAM_URL           	= EnvBaseUrl + "MobilitySetting.asp?cmd=languagelist";
		WEB_PAGE_UPDATE_USER_PROFILE_URL = EnvBaseUrl + "updateprofile.asp";
		
		PROVIDER_URL       		= EnvBaseUrl + "MobilityProvider.asp";
		CATALOGITEMS_URL      	= EnvBaseUrl + "CatalogItemMobile.asp";
		RAPPORT_URL				= EnvBaseUrl +	"ExecuteMobilityReport.asp";
		APPLI_LAUNGUAGE_URL     = EnvBaseUrl +  "activportalmessage.asp";
		
		// Ends with "?" so query parameters can follow directly.
		LOCATIONS_BASE_URL		= EnvBaseUrl+"geolocationprovider.asp?";
		PUSH_NOTIFS        		= EnvBaseUrl +"MobilityNotificationPush.asp";
		PUSH_NOTIFS_COUNT  		= EnvBaseUrl +"MobilityProvider.asp?cmd=getNotificationCount";
		DOCUMENTS_NOTIFS_COUNTS = EnvBaseUrl + "MobilityCatalogNotif.asp";
		
		SECURITY_POLICY			= EnvBaseUrl+ "MobilityProvider.asp?cmd=getpolicies";
		/**User*/
		LOG_OUT=EnvBaseUrl+ "dashboard.asp?flushcache=2";
	}
	
	
	
	/**__________Collecting Information about the released apk__________**/
	public void _PackageInfo(){
		PackageInfo pInfo = null ;
		
		// PACKAGE and the external folder are set before the package lookup, so they are filled
		// even when getPackageInfo throws NameNotFoundException and the version falls back.
		try {
			PACKAGE = getPackageName();
        	setExternalDir();
        	
			pInfo = getPackageManager().getPackageInfo(PACKAGE, 0);
			Version = pInfo.versionName ;
			VersionCode = pInfo.versionCode ;
		} catch (PackageManager.NameNotFoundException e) {
			Version = "1.0" ;
			VersionCode = 1;
		}
		
		UtilityClass.LogD("[Version Name]", " "+Version);
	}
	
	// Appends the punctuation-stripped package name to External_Directory; because += on the
	// static field would keep growing the name, the flag limits this to one call per process.
	private void setExternalDir(){
		if (!External_Directory_Set){
    		External_Directory+=UtilityClass.removePunc(PACKAGE);
    		External_Directory_Set=true;
    		UtilityClass.LogD("[App Directory]", " "+External_Directory);
    	}
    }
	
	/** Utility */
	public static void __SendCrashReport(Throwable e,CrashReport.Priority lev){
		// Reports sent before onCreate has created the reporter are dropped without error.
		if(_CrashReporter != null){
			_CrashReporter.send(e,lev);
		}
	}
	
	// Creates the list on the first call; duplicates and null entries are added as given.
	public	static	void	mAddDocumentNotification(DocumentNotification doc){
		if(mDocumentNotification == null){
			mDocumentNotification = new ArrayList<DocumentNotification>();
		}
		mDocumentNotification.add(doc);
	}
	
	// Creates the list on the first call and skips a path that is already present, comparing with
	// equals in a linear scan.
	public	static	void	mAddCacheFileToDelete(String file){
		if(mCacheFilesToDelete == null){
			mCacheFilesToDelete = new ArrayList<String>();
		}
		if(!mCacheFilesToDelete.contains(file)){
			mCacheFilesToDelete.add(file);
		}
		
		
	}
	
	/**Overriding the DefaultCacheDir of the Android Platform to use the files directory*/
	@Override
	public File getCacheDir() {
		// Anything asking this Application for its cache directory gets the private files
		// directory, which the system does not clear on its own when storage runs low.
		return getFilesDir();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Restarts the whole app when the system reports low memory, just as the
		// uncaught-exception handler does.
		UtilityClass._ReStart_Application(this);
	}
}
