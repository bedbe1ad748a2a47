/*
 * Holds the app's shared static helpers. They cover moving between screens, choosing the start
 * screen, storing files and cached bitmaps, downloads, dialogs and toasts, string conversions,
 * encryption and debug logging. Navigation either pushes a fragment into the hosting
 * IFragmentActivity or starts Main_Entry with an extras Bundle built by the matching *Extras
 * method, so fragment and activity paths receive the same keys. Most methods read or update static
 * state in CMAP_Application, such as config, user, File_Storage, the bitmap icon cache and the
 * isStartActivityForResult flag. Several methods therefore call Preferences first so that state is
 * loaded before they use it.
 */
package mc.bluewave.cmap.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebViewDatabase;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import mc.bluewave.cmap.activities.Splash;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.FooterContentLoader;
import mc.bluewave.cmap.contentloaders.LanguageUpdateLoader;
import mc.bluewave.cmap.contentloaders.ListContentLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.AuthDoc_Fragment;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.models.FileOutput;
import mc.bluewave.cmap.models.GetStartedDocument;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.MultipartFileEntity;
import mc.bluewave.cmap.models.Version;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.ViewCompat;
import mc.bluewave.cmap.ui.dialog.CustomDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import okio.BufferedSink;
import okio.Okio;

public class UtilityClass {
	
	/**
	 * Display metrics cached by getScreenMetrics on its first call and reused for the rest of the
	 * process; every getScreen* method reads from this one object.
	 */
	private static DisplayMetrics metrics;
	
	/**
	 * Maps an item type to a bundled drawable id, testing the cases in order so the first match
	 * wins. "image" and "video" are prefix tests, so "image/png" or "video/mp4" match; every other
	 * test is a case-insensitive whole-string match. Unknown types return 0, and a null type
	 * throws.
	 */
	public static int getEmbeddedIcon(String type)
	{ 
	    int icon = 0;  
	    
    	if (type.equalsIgnoreCase("list")) {
    		icon = R.drawable.open_dir;
		} else if (type.equalsIgnoreCase("richList")) {
			icon = R.drawable.richlist;
		}
    	else if (type.equalsIgnoreCase("text/html")) {
    		icon = R.drawable.htmldoc;
		}
    	else if (type.equalsIgnoreCase(("application/pdf"))) {
    		icon = R.drawable.pdf;		
    	}
    	else if (type.equalsIgnoreCase("home")) {
    		icon = CMAP_Application.res_Home;
		}
    	else if (type.startsWith("image")) {
    		icon = R.drawable.image;
		}
    	else if (type.equalsIgnoreCase("imagesView")) {
    		icon = R.drawable.images;    	
		}
    	else if (type.startsWith("video")) {
    		icon = R.drawable.video;		
    	}
    	else if (type.equalsIgnoreCase("index")) {
    		icon = R.drawable.webpart;
		}
    	else if (type.equalsIgnoreCase("sqlv")) {
    		icon = R.drawable.sqlreport;     
    	}
    	else if (type.equalsIgnoreCase("launcher")) {
    		icon = CMAP_Application.res_Launcher;     
    	}
		
       return icon;
	}
	
	/**
	 * Decodes a bundled drawable resource into a Bitmap using the context's resources.
	 */
	public static Bitmap ResourceBitMap(Context mContext,int ResID)
	{
		return BitmapFactory.decodeResource(mContext.getResources(), ResID);
	}
	
	/**
	 * Parses a loose boolean that leans toward the default. With default true, only "false" (any
	 * case) or "0" gives false; with default false, only "true" or "1" gives true. Example: "yes"
	 * returns the default either way, and null or "" also returns the default.
	 */
	public static boolean _StringToBoolean(String newValue,boolean deftValue)
	{
		boolean isTrue=false;
		
		if (IsNullOrEmpty(newValue)) {
			isTrue=deftValue;
		}else
		{
					if (deftValue) {
						if (newValue.equalsIgnoreCase("false")||newValue.equals("0")) {
							isTrue=false;	
						}else 
						{
							isTrue=true;
						}
					}else
					if (newValue.equalsIgnoreCase("true")||newValue.equals("1")) {
						isTrue=true;	
					}else 
					{
					 isTrue=false;
					}
		}
		
		return isTrue;
	}
	
	/**
	 * Extracts an integer from text and returns -1 when none can be read, so a real "-1" cannot be
	 * told apart from a failure.
	 */
	public static int _StringToInteger(String str) 
	{
        try {
             if (!IsNullOrEmpty(str)) {
            	  // Every character except digits and '-' is dropped first: "12px" becomes "12"
            	  // and parses to 12, while "1-2" fails the pattern and "99999999999" overflows
            	  // parseInt; the exception is caught, and both give -1.
            	  str=str.replaceAll("[^0-9-]", "");

                if(str.matches("-?\\d+")){
                    return  Integer.parseInt(str);
                }
            }
            
        } catch(Exception e) {
        }
        
        return -1;
    }
	
		/**
		 * True only for the exact strings "1" through "5"; "0", "6" or "" give false, and a null
		 * argument throws.
		 */
		public static boolean ItemCacheStringToBoolean (String st)
		{
			return (st.equalsIgnoreCase("1")||st.equalsIgnoreCase("2")||st.equalsIgnoreCase("3")||st.equalsIgnoreCase("4")||st.equalsIgnoreCase("5"));
		}
		
	
	
	/**
	 * Builds or hides the footer bar inside the layout with id sculiste and returns that layout.
	 * The bar is filled by FooterContentLoader only when the helper has fast-bar items, the admin
	 * config enables the fast bar, and isHomeOnly reports more than the bare home page. Otherwise
	 * hideFooter runs. Exceptions are logged, and the returned layout may then be null.
	 */
	public static RelativeLayout setFSB(Context cxt,Fragment fg,NextItemProvider CPV,Items_Helper helper)
	{
		RelativeLayout rl=null;
		
		try {

		LogE("[FSB]", "init");
			rl= (RelativeLayout) ((Activity) cxt).findViewById(R.id.sculiste);
			
			if (!IsNullOrEmpty(helper.getFastBarItems())) {
				
		// isHomeOnly is called with fastBar=true, so a true result here means the footer has
		// something to offer beyond the home page.
		if (CMAP_Application.config.isFastBarActivated()&&isHomeOnly(cxt,true)) {
					rl.removeAllViews();
					StyleUtilityClass.setToolBar_BG(cxt,rl);
					new FooterContentLoader(rl, CPV, cxt, fg, helper).run();
			
				}else
		{
			hideFooter(cxt, rl);
		}
				
			}else
			{
				hideFooter(cxt, rl);
			}
		
		} catch (Exception e) {
		Log.e("[FSB]", "Error: ", e);
		}
		return rl;
	}
	
	
	
	/**
	 * Empties and collapses the footer, then removes the padding reserved for it around
	 * content_frame. A missing view or a non-FragmentActivity context is ignored by the empty
	 * catch.
	 */
	public static void hideFooter(Context mContext,RelativeLayout rl) {
		rl.removeAllViews();
		rl.setVisibility(View.GONE);
		
		try {
			((FragmentActivity) mContext).findViewById(R.id.content_frame).setPadding(0, 0, 0, 0);
		} catch (Exception e) {
		}
		// Raises the shared refresh flag so the footer is rebuilt the next time it is shown.
		CMAP_Application._ShouldRefreshFooter=true;
	}
	
		
	
	/**
	 * Returns false when the app would show nothing but the home page, and true otherwise. It also
	 * returns false when neither fastBar is requested nor the start mode is "home" with an
	 * existing home item.
	 */
	public static boolean isHomeOnly(Context mContext,boolean fastBar)
	{
		boolean res=false;
		
		Preferences prefs=new Preferences(mContext);
		Items_Helper item_helper=new Items_Helper(mContext);

		// Reloads the admin config into the shared CMAP_Application.config as a side effect, so
		// callers see the freshest settings afterwards.
		CMAP_Application.config=prefs.getAdminConfig();
		
		boolean isHome=(CMAP_Application.config.getStartMode().equalsIgnoreCase("home")&&item_helper.getHomeItem()!=null);
		
		if (fastBar||isHome) {
			
			res=true;
			
			boolean noLauncher=false;
			boolean noFastBar=false;
			boolean noContent=false;
			boolean onlyHome=false;
			
			if (item_helper.getLauncherItems()==null||item_helper.getLauncherItems().getItems().isEmpty()) {
				noLauncher=true;
			}
			
			if (item_helper.getFastBarItems()==null||item_helper.getFastBarItems().getItems().isEmpty()) {
				noFastBar=true;
			}
			
			if (item_helper.getMobilityItems()==null||item_helper.getMobilityItems().getItems().isEmpty()) {
				noContent=true;
			}
			
			onlyHome=(isHome);
			
			// The bare-home case needs home mode with no launcher items, plus no fast-bar items
			// when fastBar is set, plus no mobility content when the index is activated. Example:
			// fastBar=true, start mode "home" with a home item, and empty launcher and fast-bar
			// lists give onlyHome=true, so the result is false.
			if (fastBar) {
				onlyHome=(onlyHome&&noLauncher && noFastBar);
			}else
			{
				onlyHome=(onlyHome&&noLauncher);
			}
			
			if (CMAP_Application.config.isIndexActivated()) {
				onlyHome=(onlyHome&&noContent);
				
			}
			
			
			if (onlyHome) {
				res=false;
			}
		}
		return res;
	}
	
	
	/**
	 * Hit-tests a screen coordinate, such as MotionEvent raw x/y, against a view's on-screen
	 * rectangle. Edges are inclusive: a 50x40 view at (100,200) contains (150,240) but not
	 * (151,240). A null view gives false.
	 */
	public static boolean isViewContains(View view, int rx, int ry) {
		boolean res=false;
		
		if (view!=null) {
			int[] l = new int[2];
			view.getLocationOnScreen(l);
			int x = l[0];
			int y = l[1];
			int w = view.getWidth();
			int h = view.getHeight();

			 // The view's position comes from getLocationOnScreen, so rx/ry must be absolute
			 // screen coordinates, not coordinates local to the view.
			 if (rx < x || rx > x + w || ry < y || ry > y + h) {
				 res= false;
			 }else
				 res=true;
		}
		
		return res;

	}

	
	
		/**
		 * Opens MapDataController_Fragment with a copy of the caller's arguments so changes here
		 * don't leak back into the caller's Bundle. The fromFlipView flag from those arguments
		 * decides how _StartFragment pushes it.
		 */
		public static void Go_GeoLocations(Context mContext,Fragment caller)
		{
			Fragment mapFg=new MapDataController_Fragment();
			Bundle bundle=(Bundle) caller.getArguments().clone();
			
			boolean fromFlipView = false;
	         if (bundle != null) {
	        	boolean isHomeScreen=bundle.getBoolean("isHomeScreen", false);
	        	
				// When the caller is a home screen, its arguments are replaced with a fresh bundle
				// typed "MapDataController" and marked as not home, so the map is not treated as a
				// home page.
				if (isHomeScreen) {
					bundle=new Bundle();
					bundle.putString("type", "MapDataController");
		         	bundle.putBoolean("isHomeScreen",false);
				}
				
	        	fromFlipView = bundle.getBoolean("fromFlipView",fromFlipView);
	        	mapFg.setArguments(bundle);
			}
	         
	        _StartFragment(mContext,caller,mapFg,fromFlipView);
		}
		
		/**
		 * Finds the fragment host by walking up the Activity parent chain until a context
		 * implements IFragmentActivity. A flip-view push passes the old fragment too, so the host
		 * can relate the two. If no ancestor is a host, nothing is shown.
		 */
		public static void _StartFragment(Context cxt, Fragment old_fg, Fragment new_fg, boolean fromFlipView ) {
			
			if (cxt instanceof IFragmentActivity ) {
				if (fromFlipView) {
					((IFragmentActivity) cxt).pushContent(old_fg,new_fg);
				}else
				{
					((IFragmentActivity) cxt).pushContent(new_fg);
				}
				}else
				{
					// Only reached for an Activity that is not a host; a non-Activity context
					// would fail this cast.
					Activity parent =((Activity) cxt).getParent();
					if (parent!=null) {
						_StartFragment(parent, old_fg, new_fg, fromFlipView);
					}
				}
		}
		
		/**
		 * Opens the map only when a connection is available, otherwise shows the localized
		 * no-connection toast; StartMapDataTab and StartMapDataList below follow the same rule.
		 */
		public static void StartMap(Context cxt,Fragment caller)
		{
			if (RemoteUtilityClass.isInternetOn(cxt)) 
				Locations_Helper.StartMap(cxt, caller);
			else
				show_Toast(cxt,getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));	
		}
		
		public static void StartMapDataTab(Context cxt,Fragment caller)
		{
			if (RemoteUtilityClass.isInternetOn(cxt)) 
				Locations_Helper.StartMapDataTab(cxt, caller);
			else
				show_Toast(cxt,getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));	
		}
	
		public static void StartMapDataList(Context cxt,Fragment caller,String destination)
		{
			if (RemoteUtilityClass.isInternetOn(cxt)) 
				Locations_Helper.StartMapDataList(cxt, caller,destination);
			else
				show_Toast(cxt,getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));	
		}
		
	/**
	 * Opens the Setting activity with the "setting" extra and a left-slide transition; the context
	 * must be an Activity because of the transition call.
	 */
	public static void GoSettings(Context cxt)
	{
		Intent i= new Intent(cxt, Setting.class);
		 
		i.putExtra("setting", true); 

		cxt.startActivity(i);		

		((Activity) cxt).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
	}

	/**
	 * Shows the home page. Inside a fragment host it pushes an HTML_Fragment with homeExtras;
	 * elsewhere it starts Main_Entry with the same bundle through getMainIntent. If homeExtras
	 * fails (for example, no home item), the fragment gets no arguments and the intent gets no
	 * extras.
	 */
	public static void Go_Home(Context cxt)
		{
		
			Item home=new Items_Helper(cxt).getHomeItem();
		
			 Bundle args=homeExtras(home);
			
			 if (cxt instanceof IFragmentActivity) {
					
				 	Fragment fg=new HTML_Fragment();
				 	
		         	if (args!=null) {
						fg.setArguments(args);
					}
		         	
		         	((IFragmentActivity) cxt).pushContent(fg);
		         	
				}else
					StartActivity(cxt, getMainIntent(cxt,args));
			
		}
	/***************Start_Activity_*********************/
	
	public static void StartActivity(Context cxt,Intent i)
	{
		// Does nothing when the context or intent is null; otherwise starts the activity and
		// applies a fade transition, which requires the context to be an Activity.
		if(cxt!=null&&i!=null)
		{
			cxt.startActivity(i);
		((Activity) cxt).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
		}
	}
	
	/**
	 * Starts an activity for a result with a slide transition; a null intent is ignored.
	 */
	public static void startActivityForResult(Context cxt,Intent i,int requestCode)
	{
		if(i!=null)
		{ 	

			// Raising this flag tells checkBg that leaving the app was intentional, so it does not
			// mark the app as coming back from the background.
			CMAP_Application.isStartActivityForResult=true;
			
		((Activity) cxt).startActivityForResult(i,requestCode);
		
		((Activity) cxt).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		}
	}
	
	/***************Go_Launcher_*********************/	
	
	public static void Go_Launcher(Context cxt)
	{
		
		 // Same host-or-activity split as Go_Home, but shows DashBoard_Fragment with
		 // launcherExtras.
		 Bundle extras = launcherExtras();
		
		 if (cxt instanceof IFragmentActivity) {
				 
				Fragment fg =new DashBoard_Fragment();
				
	         	if (extras!=null) {
					fg.setArguments(extras);
				}
	         	
	         	((IFragmentActivity) cxt).pushContent(fg);
	         	
			}else {
				 StartActivity(cxt,getMainIntent(cxt, extras));	
			}
		
	}
	
	/**
	 * Bundle for the index screen: a RichList loaded from URL suffix "index", marked as a home
	 * screen and usable without a connection.
	 */
	private static Bundle indexExtras() {
		
		 Bundle args = new Bundle();
		 
		 args.putString("title", "");
		 args.putBoolean("isHomeScreen", true);
		 args.putString("type","RichList");
		 args.putString("URL_Suffix","index");
		 args.putString("analytic_tag","");
		 args.putBoolean("needConnection",false);
		return args;
	}
	
	/***************Go_Index_*********************/	
	
		public static void Go_Index(Context cxt)
		{
			 // Pushes a RichList_Fragment with indexExtras in a fragment host, or starts
			 // Main_Entry with the same bundle elsewhere.
			 Bundle extras=indexExtras();

			if (cxt instanceof IFragmentActivity) {
					
				 Fragment fg=new RichList_Fragment();
		         	if (extras!=null) {
						fg.setArguments(extras);
					}
		         	((IFragmentActivity) cxt).pushContent(fg);
		         
			}else
			
			 StartActivity(cxt, getMainIntent(cxt,extras));	
		}

	/**
	 * Builds a menu Item with a localized title, the notifications drawable and a localized
	 * description; clicking it runs Go_Notifications with the captured context.
	 */
	public static Item get_NotificationItem(final Context cxt)
	{
		Item notification=new Item(getLabelByUserLanguageName(cxt, "L_NotificationsTitle_Text"),
													 R.drawable.notifications,
													 getLabelByUserLanguageName(cxt, "L_NotificationsDesc_Text"),
													 new View.OnClickListener() {

										  				@Override
										  				public void onClick(View v) {
										  					Go_Notifications(cxt);
										  				}
													});
	
		return notification;
	}
	
	/**
	 * Either explains that there are no notifications or opens the notification page.
	 */
	public static void Go_Notifications(Context cxt)
	{
	
		// _ShouldNotify is true when Notif_Count is zero or less. That branch shows the localized
		// "no notifications" text, or the English fallback when no label exists. Any positive
		// count opens the page instead.
		if (_ShouldNotify()) {
			String No_Notifications=getLabelByUserLanguageName(cxt,"L_No_Notifications_Text");
			
			if (IsNullOrEmpty(No_Notifications)) {
				No_Notifications="No Notifications Messages For The Moment !";
			}
			
			show_Toast(cxt,No_Notifications);
		}else
		{
			 Bundle extras=notificationsExtras(cxt);
			 
			if (cxt instanceof IFragmentActivity) {
				
				Fragment fg =new HTML_Fragment();
	         
				if (extras!=null) {
					fg.setArguments(extras);
				}
	         	((IFragmentActivity) cxt).pushContent(fg);
	         	
				}else {
					StartActivity(cxt,getNotificationsIntent(cxt,extras));
				}
		}
		
	}
	
	/**
	 * True when the shared notification counter is zero or negative.
	 */
	private static boolean _ShouldNotify()
	{
		return (CMAP_Application.Notif_Count<=0);
	}
	
	/**
	 * Main_Entry intent carrying the given extras; the bundle is expected to be non-null.
	 */
	public static Intent getNotificationsIntent(Context cxt,Bundle extras) {
		 
		Intent i=new Intent(cxt, Main_Entry.class);
		
		i.putExtras(extras);
		 
		 return i;
	}
	
	/**
	 * Bundle for the push-notification page: an HTML document loaded from PUSH_NOTIFS, available
	 * offline, full screen with only a title header, with no side menu and no catalog navigation.
	 */
	public static Bundle notificationsExtras(Context cxt) {
		 
		Bundle args=new Bundle();
		
		 args.putString("type", "text/html");
		 args.putBoolean("Restart", true);
		 args.putString("title",getLabelByUserLanguageName(cxt, "L_NotificationsTitle_Text"));
		 args.putString("Item_URL", CMAP_Application.PUSH_NOTIFS);
		 
		 args.putBoolean("offline",true);
		 args.putBoolean("Push", true);
		 args.putBoolean("HeaderVisible",true);
		 args.putBoolean("isHomeScreen",false);
		 
		 args.putBoolean("TitleOnly",true);
		 args.putBoolean("SideMenuVisible",false);
		 args.putBoolean("isFullScreenOnly",true);
		 args.putBoolean("CatalogItemsNavigation",false);
		 
		 return args;
		 
	}
	
	/**
	 * Opens the notification page with notificationsExtras without checking Notif_Count first, in
	 * a host fragment or via Main_Entry.
	 */
	public static void OpenPushNotificationPage(Context cxt)
	{
		Bundle args=notificationsExtras(cxt);
		if (cxt instanceof IFragmentActivity) {
			
			 Fragment fg =new HTML_Fragment();
         	
			 fg.setArguments(args);
         	
			 ((IFragmentActivity) cxt).pushContent(fg);
		}else
		StartActivity(cxt, getNotificationsIntent(cxt,args));
	}
	
	/**********ANIMATIONS*************/
	
	public static Animation getRightLeftAnimation(int duration,boolean left)
	{
		Animation animation = null;
		
		// Horizontal slide-in ending at the view's own position. With left=true it starts one
		// view-width to the right (+1.0), otherwise one width to the left (-1.0).
		if (left) {
			animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, +1.0f,
					Animation.RELATIVE_TO_SELF, +0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);

		}else {
			animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f);
		}
		
		animation.setDuration(duration);
		
		return animation;		
	}

	/**
	 * Vertical translation measured in the view's own heights.
	 */
	public static Animation getUpDownAnimation(int duration,boolean up)
	{

		Animation animation;
		// up=true slides in from one height below to rest; up=false slides from rest down by one
		// height, which moves the view out.
		if (up) {
			
			animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
			
		}else 
		{

			 animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1f);
		
		}
		
		animation.setDuration(duration);
		
		return animation;		
		
	}
	
	/**
	 * Wraps one animation for a whole list. The AnimationSet shares its interpolator, and delay is
	 * the fraction of the animation's duration between successive children's start times.
	 */
	public static LayoutAnimationController setLayoutAnimationController(Animation anim,float delay)
	{
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);
		LayoutAnimationController controller = new LayoutAnimationController(set,delay);
		
		return controller;
	}
	
	
	/**
	 * Styles the menu list and sets its row animation before attaching the adapter, so rows
	 * animate on their first layout.
	 */
	public static void setMenuListWithAnimation(Context context,ListView list,BaseAdapter adapter,boolean left)
	{
		StyleUtilityClass.setMenuListShape(context, list);
		// A 500 ms slide with delay 0.25 starts each row 125 ms after the one above.
		list.setLayoutAnimation(setLayoutAnimationController(getRightLeftAnimation(500, left),(float)0.25));
		list.setAdapter(adapter);
	}
	
	
	

	/***************Homes_Extras*********************/
	
	public static Item get_HomeItem(boolean isFSB,Context cxt)
{		
		
		String home_text=getLabelByUserLanguageName(cxt, "L_HomeTitle_Text");
		
		Item home=new Item(home_text);
		
	// The click hides the action menu first, so it does not stay open over the home page that
	// Go_Home shows.
	home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StyleUtilityClass.HideActionMenu();
				Go_Home(cxt);	
			}
		});
		return home;
	}

	/**
	 * Bundle describing the home item as a restartable HTML page, carrying its caption, header
	 * visibility, URL suffix, offline flags and version.
	 */
	private static Bundle homeExtras(Item home) {
		
		Bundle bundle;
		
		try {
			
	     bundle=	new Bundle();
	     
	     bundle.putString("title",home.getItemCaption());
			 bundle.putString("type","text/html");
			 bundle.putBoolean("Restart", true);
			 bundle.putBoolean("HeaderVisible",home.isHeaderVisible());
			 bundle.putBoolean("isHomeScreen",true);
			 bundle.putString("URL_Suffix", home.getURLSuffix());
			 // The document URL is HOME_URL followed by the item's suffix; the suffix is also
			 // stored on its own under "URL_Suffix".
			 bundle.putString("Item_URL",  CMAP_Application.HOME_URL + home.getURLSuffix());
			 bundle.putBoolean("offline",home.isOffLine());
			 bundle.putBoolean("resource_only",home.isOffLineResourceOnly());
			 bundle.putBoolean("last_cached",home.isOffLineLastCached());
			 bundle.putString("version",  home.getItemVersion());
			 
		} catch (Exception e) {
			Log.e("[Home Extras]", "Error", e);
			// Any failure, such as a null home item, returns null. Go_Home and getMainIntent then
			// start without extras.
			bundle=null;
		}
       
		return bundle;
		
	}

	
/*******************TYPE***********************/	

	
	
	public static String setStartMode(Context context,String startMode)
	{
		Preferences prefs=new Preferences(context);
		Items_Helper item_helper=new Items_Helper(context);

		// Loads the admin config and then the user through Preferences, so the user's start mode
		// can override the mode passed in. A missing user throws NullPointerException, which is
		// caught, and the argument is kept.
		prefs.getAdminConfig();
		
		try {
			prefs.getUser();
			
			if (CMAP_Application.user.getMobilityStartMode()!=null) {
				startMode=CMAP_Application.user.getMobilityStartMode();
				Log("[User Start Mode]", ""+startMode,Log.VERBOSE);
			}
			
		} catch (NullPointerException e) {
		}

		// When a home item exists but there is no mobility content, "home" is forced because it is
		// the only page with anything to show.
		if (item_helper.getHomeItem()!=null) {
			
			if (item_helper.getMobilityItems()==null||item_helper.getMobilityItems().getItems().isEmpty()) {
				startMode="home";
			}
		}
		
		
		// The mode falls back from home to launcher to index. Each step re-enters this method, so
		// the checks above run again. Example with no user mode set: "home" with no home item goes
		// to "launcher"; with an empty launcher list it goes to "index", and "index" is returned.
		if (startMode.equalsIgnoreCase("home")) {
			
			if (item_helper.getHomeItem()==null) {
				return setStartMode(context, "launcher");
			}

			return "home";
		}

	
		// "launcher" is kept only when launcher items exist and are non-empty.
		if (startMode.equalsIgnoreCase("launcher")) {
			
			if (item_helper.getLauncherItems()!=null&&!item_helper.getLauncherItems().getItems().isEmpty()) {
				return "launcher";	
			}
			
			return setStartMode(context, "index");
		}
		
		if (startMode.equalsIgnoreCase("index")) {
			return "index";
		}
		
		// Any unrecognized mode resolves to "launcher" without checking for launcher items.
		return "launcher";	
		
	}

	/**
	 * Reads the admin start mode and resolves it through setStartMode into one of "home",
	 * "launcher" or "index".
	 */
	public static String getStartMode(Context context) {

		String StartMode=new Preferences(context).getAdminConfig().getStartMode();
		
		  StartMode=setStartMode(context, StartMode);
		 
		LogV("[Start Mode]", ""+StartMode);

		  return StartMode;
	}

	/**
	 * Wraps the resolved start intent in an Item whose type is copied from the intent's "type"
	 * extra and whose click starts that intent.
	 */
	public static Item getStartItem(Context mContext)
	{
		final Item startPage=new Item();
		
	 final	Intent intent=get_Start_Intent(mContext);
		
		// getExtras can be null when homeExtras failed, and the item's type is then left unset.
		Bundle objetbunble= intent.getExtras();
		if (objetbunble!=null) {
			startPage.setItemType(objetbunble.getString("type"));
		}
		
		
		startPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartActivity(mContext,intent);
			}
		});
		
		return startPage;
	}
	/**
	 * Builds the Main_Entry intent for the resolved start mode using the matching extras bundle.
	 * Clear-top and clear-task make it the only task entry, and the current analytics tag is reset
	 * to "".
	 */
	public static Intent get_Start_Intent(Context cxt) {

String StartMode=getStartMode(cxt);

Intent i = null;
		
		if(StartMode.equalsIgnoreCase("home"))
		{
			 i=getMainIntent(cxt,homeExtras(new Items_Helper(cxt).getHomeItem()));
		}
		else if(StartMode.equalsIgnoreCase("launcher"))
		{
			 i=getMainIntent(cxt,launcherExtras());
		}else if(StartMode.equalsIgnoreCase("index"))
		{
			i=getMainIntent(cxt,indexExtras());
		}
		
		if (i!=null) {
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
         		   Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		
		CMAP_Application.CurrentAnalyricsTag="";

		return i;
	}
	/**
	 * Closes the current activity and starts the resolved start page as a fresh task; the context
	 * must be an Activity.
	 */
	public static void StartHomePage(Context context) {
	      
		Intent intent=get_Start_Intent(context);
		
		if (intent!=null) {
			((Activity) context).finish();
			StartActivity(context,intent);
		}
	}

		
	
		/**
		 * Main_Entry intent with optional extras and clear-top plus clear-task flags, so it
		 * replaces whatever the task held.
		 */
		public static Intent getMainIntent(Context cxt,Bundle extras) {
			 Intent i=new Intent(cxt, Main_Entry.class);
			
			 
			if (extras!=null) {
				i.putExtras(extras);
			}
			
			 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
            		   Intent.FLAG_ACTIVITY_CLEAR_TASK);
			 
			 return i;
		}
		
				
	
	/**
	 * True only for a non-empty "false" in any case; null, "" and every other value give false.
	 */
	public static boolean _IsFalse(String value)
	{
		
		return (!IsNullOrEmpty(value)&&value.equalsIgnoreCase("False"));
		
	}

	
	/**
	 * Bundle for the launcher dashboard: typed "Launcher", marked as home, full screen, with an
	 * empty title and no connection required.
	 */
	private static Bundle launcherExtras() {
		
		Bundle args = new Bundle();
		
		args.putString("type", "Launcher");
		args.putBoolean("isHomeScreen", true);
		args.putString("title", "");
		args.putBoolean("isFullScreenOnly", true);
		args.putBoolean("needConnection", false);
		return args;
	}
	
	/**
	 * Menu Item titled with the localized launcher label; its click hides the action menu, then
	 * runs Go_Launcher.
	 */
	public static Item get_LauncherItem(boolean isFSB,final Context mContext)
{		
		
		String launcher_text=getLabelByUserLanguageName(mContext, "L_Launcher_Text");
		
		 final Item launcher=new Item(launcher_text);
		
		 launcher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StyleUtilityClass.HideActionMenu();
				Go_Launcher(mContext);	
			}
		});
		
		return launcher;
	}
	
	/**********Index**********/
	
	public static Item get_IndexItem(boolean isFSB,final Context cxt)
{	
		
		String index_text=getLabelByUserLanguageName(cxt, "L_Index_Text");
		
		final Item index=new Item(index_text);
		
		
		// Same pattern for the index: the action menu is hidden, then Go_Index runs.
		index.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StyleUtilityClass.HideActionMenu();
				Go_Index(cxt);	
			}
		});
		
		return index;
	}    
    
    
    
	
	
	/**
	 * Returns the item configured as the header "about" page, or null. It reloads the admin config
	 * first, and any exception also yields null.
	 */
	public static Item _GetHeaderAboutItem(Context cxt)
	{
		try {
			
			 new Preferences(cxt).getAdminConfig();
			 
			 if (!IsNullOrEmpty(CMAP_Application.config.getHeaderAboutURLSuffix())) {
				 
					Items_Helper helper= new Items_Helper(cxt);
					
				Item itemByURLSuffix=	helper.getItemByURLSuffix(CMAP_Application.config.getHeaderAboutURLSuffix());
				
					 // The item must have both a URL suffix and a type, and the helper must
					 // consider it visible.
					 if (!IsCatalogItemNullOrEmpty(itemByURLSuffix)&&helper._IsVisibile(itemByURLSuffix)) {
						 return itemByURLSuffix; 
					 }
			 }
				} catch (Exception e) {
				}
		
		return null;
	}
	
	
	/**
	 * Records one get-started entry per user, keyed by user name case-insensitively, then saves
	 * the list. It does nothing when the config has no get-started suffix, and it expects
	 * CMAP_Application.config to be loaded already.
	 */
	public static void mAddGetStartedDocuments(Preferences prefs,String user) {
		
		if (!IsNullOrEmpty(CMAP_Application.config.getGetStartedURLSuffix())) {
			
			prefs.getGetStartedDocuments();
			
			if (CMAP_Application.mGetStartedDocuments==null) {
				CMAP_Application.mGetStartedDocuments =new ArrayList<GetStartedDocument>();
			}
			
			// getStartedDocumentsHas returns true when an entry for this user already exists, so a
			// user is added only once.
			if (!getStartedDocumentsHas(user)) {
				CMAP_Application.mGetStartedDocuments.add(new GetStartedDocument(user, CMAP_Application.config.getGetStartedURLSuffix()));
				prefs.saveGetStartedDocuments();
		}
		}
	}
	
	/**
	 * Case-insensitive search for the user's entry. The caller makes sure the list is not null;
	 * entries with an empty user never match.
	 */
	private static boolean getStartedDocumentsHas(String user) 
	{
		boolean add=false;
		
		if (!CMAP_Application.mGetStartedDocuments.isEmpty()) {
			for (GetStartedDocument doc : CMAP_Application.mGetStartedDocuments) {
				
				if (!IsNullOrEmpty(doc.user)&&doc.user.equalsIgnoreCase(user)) {
					add=true;
					break;
				}
			}
		}
		
		return add;
	}
	
	/**
	 * Returns the first entry whose user matches case-insensitively, or null when the list is
	 * null, empty or has no match.
	 */
	private static GetStartedDocument getStartedDocuments(String user) 
	{
		
		if (CMAP_Application.mGetStartedDocuments!=null&&!CMAP_Application.mGetStartedDocuments.isEmpty()) {
			for (GetStartedDocument doc : CMAP_Application.mGetStartedDocuments) {
				
				if (!IsNullOrEmpty(doc.user)&&doc.user.equalsIgnoreCase(user)) {
					return doc;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Decides whether to show the get-started document to the current user. Public users never see
	 * it.
	 */
	public static boolean shouldDisplayDocument(Preferences prefs)
	{
		boolean shouldLoad = false;
		
		if (!LoginUtilityClass.IsUserPublic()){
			shouldLoad=true;
		
		GetStartedDocument doc=getStartedDocuments(CMAP_Application.user.getUserName());
		
		if(doc!=null)
		{
			// When the configured suffix has changed, the stored id is updated and saved, and
			// shouldLoad keeps its initial true. Example: the stored id "a" and a config now
			// giving "b" mean the new document is shown even if "a" was already shown.
			if (!doc.docId.equalsIgnoreCase(CMAP_Application.config.getGetStartedURLSuffix())) {
				doc.docId=CMAP_Application.config.getGetStartedURLSuffix();
			prefs.saveGetStartedDocuments();
			}else
			
			if (!doc.displayed) {
				shouldLoad=true;
			}else {
				shouldLoad=false;
			}
				
		}else 
		{
			// A private user with no recorded entry is not shown the document;
			// mAddGetStartedDocuments must have created the entry first.
			shouldLoad=false;
		}

		LogE("[getStarted]", ""+shouldLoad);
		
	}
	
		return shouldLoad;
	}
	
	/**
	 * Marks the document as shown for the current user and as not shown for every other user, then
	 * saves. After user A has seen it and user B views it, A's flag is cleared, so each change of
	 * user shows it again.
	 */
	public static void mUpdateGetStartedDocuments(Preferences prefs) 
	{
		
		if (CMAP_Application.mGetStartedDocuments!=null&&!CMAP_Application.mGetStartedDocuments.isEmpty()){
			for (GetStartedDocument doc : CMAP_Application.mGetStartedDocuments) {
				
				if (!IsNullOrEmpty(doc.user)&&doc.user.equalsIgnoreCase(CMAP_Application.user.getUserName())) {
					doc.displayed=true;
				}else 
				{
					doc.displayed=false;
				}
			}
			
			prefs.saveGetStartedDocuments();

		}
	}
	
	/**
	 * Treats an item as empty when it is null or lacks either a URL suffix or a type.
	 */
	public static boolean IsCatalogItemNullOrEmpty(Item i)
	{
		return (i==null||IsNullOrEmpty(i.getURLSuffix())||IsNullOrEmpty(i.getItemType()));
	}
		
	/********************SD_CARD_TRAITEMENT************************/
	
	public static boolean isSdPresent() 
	{
		// True only when external storage is mounted read-write.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * A read-only mount is accepted only when write access isn't required.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) 
	{
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Formats the data partition's free and total space as " : [Free = (free / total) ]".
	 * isSpaceAvailableOnDisk parses this exact shape, so the layout must stay the same.
	 */
	public static String get_InternalSpaceOnDisk(Context mContext)
	{
		
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		
		String free_space="";
		
		// API 18 added the long-returning StatFs getters; older releases use the int versions.
		long blockSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?  stat.getBlockSizeLong():stat.getBlockSize();
		
		long blockCount = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?  stat.getBlockCountLong():stat.getBlockCount();
		
		long totalBytes=blockCount*blockSize;
    	
		long availableBlocks=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?  stat.getAvailableBlocksLong():stat.getAvailableBlocks();
		
		long freeBytes=availableBlocks*blockSize;
		
		// Formatter.formatFileSize writes sizes such as "1.20 GB" in the device locale;
		// convert_kilo relies on the unit letter and getOnlyNumerics on the digits.
		free_space=free_space + " : [Free = ("+Formatter.formatFileSize(mContext,freeBytes)+" / "+Formatter.formatFileSize(mContext,totalBytes)+") ]";
		
		return free_space;
	}
	
	/**
	 * Same report for external storage. It returns "removed" when StatFs rejects the path, which
	 * has no ':' and so makes the parser in isSpaceAvailableOnDisk fail.
	 */
	public static String get_ExternalSpaceOnDisk(Context mContext)
	{
		String free_space="";
		
		try {
			
			File path = Environment.getExternalStorageDirectory();
        	
			StatFs stat = new StatFs(path.getPath());
		
			long blockSize =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?  stat.getBlockSizeLong():stat.getBlockSize();
		
			long blockCount = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?  stat.getBlockCountLong():stat.getBlockCount();
        	
			long totalBytes=blockCount*blockSize;
        	
			long availableBlocks=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?  stat.getAvailableBlocksLong():stat.getAvailableBlocks(); 
			
			long freeBytes=availableBlocks*blockSize;
			
			free_space=free_space + " : [Free = ("+Formatter.formatFileSize(mContext,freeBytes)+" / "+Formatter.formatFileSize(mContext,totalBytes)+") ]";
			
		} catch (IllegalArgumentException e) {
			
			//===toujour correct car pour savoir l'existence de cette carte
			
			Log.i("[SD CARD]","removed");
			
			// No colon or slash here, so the substring in isSpaceAvailableOnDisk throws; that
			// exception is caught there and the result stays true.
			free_space="removed";
		}
		
		return free_space;
	}
	
	
	
	/**
	 * Checks whether fileSize, in kilobytes as SaveFile passes it, fits in free space. It reads
	 * internal space when File_Storage is inside the app package, otherwise external. Every
	 * failure, including an unparsable report, leaves the answer true.
	 */
	public static boolean isSpaceAvailableOnDisk(Context context,float fileSize)
	{
	        
		boolean hasSpace=true;
		Float freespace;
		
		 try {

			 if (CMAP_Application.File_Storage==null) {
				 CMAP_Application.File_Storage=context.getFilesDir().getPath();
			}

		// File_Storage is set to the files directory first if it is still null, so this contains
		// test has a path to look at.
		if(CMAP_Application.File_Storage.contains(CMAP_Application.PACKAGE))
		{
	        String spaceST = get_InternalSpaceOnDisk(context);
	        // Takes the text between ':' and the first '/': " : [Free = (1.20 GB / 16.00 GB) ]"
	        // yields "[Free = (1.20 GB", which convert_kilo turns into about 1258291 kB.
	        String tmp = spaceST.substring(spaceST.indexOf(':')+1, spaceST.indexOf('/')).trim(); 
	        
	        freespace = convert_kilo(tmp);
	
	        Log("[Available Space (K)]", (freespace+"/"+fileSize),Log.VERBOSE);
	      	
			 // A null result from convert_kilo, for a size shown in bytes, throws on unboxing; the
			 // outer catch then keeps hasSpace true.
			 if ( !(freespace>=fileSize) ) {
				 hasSpace=false;
			 }
		}else
		{
 	        String spaceST = get_ExternalSpaceOnDisk(context);
	        String tmp = spaceST.substring(spaceST.indexOf(':')+1, spaceST.indexOf('/')).trim(); 
	        
	        freespace = convert_kilo(tmp);
	
	        Log("[Available Space (K)]", (freespace+"/"+fileSize),Log.VERBOSE);
	      	
			 if ( !(freespace>=fileSize) ) {
				 hasSpace=false;
			 }
		}
      }catch(Exception e){}
		return hasSpace;
	}
	
	/**************memory_management***************/
	
	private static  Float convert_kilo(String filesize)
	{

		// The result is in kilobytes, as the sizes it is compared with.
		long M=1024;
		long GIGABYTE=M*1024;
		
		Float freespace = getOnlyNumerics(filesize);
		
		// Multiplies by 1024 per unit step: "512 MB" gives 512*1024 = 524288, and "1.5 GB" gives
		// 1.5*1048576 = 1572864. A size labelled only in bytes returns null.
		if (filesize.contains("M")) {
			freespace=freespace*M;
		}else if (filesize.contains("G")) {
			freespace=freespace*GIGABYTE;
		}else if (!filesize.contains("k") && !filesize.contains("K"))
		 freespace=null;
		
		return freespace;
	}
	
	
	/**************showInstallGSFDialog***************/
	public static void showInstallGSFDialog(Context context) 
	{
			
		// Despite the method name, this shows the fixed English message as a long toast rather
		// than a dialog.
		String msg="Inorder to Receive Push Messages:\n1. Market application has to be installed on the device\n2. You must be signed in with your google account.";
		
		Toast toast= Toast.makeText(context,msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/********************************************GET BITMAP ICONES***********************************/

	/********************************Base64_TO_FILE***************************************/
	
	public static Bitmap mBitmapIconesContains(String iconSaveName)
	{
		// Creates the shared icon cache on first use. It returns the cached bitmap for this save
		// name, or null so the caller can load it and add it through mAddBitmapIcone.
		if (CMAP_Application.mBitmapIcones==null) {
			CMAP_Application.mBitmapIcones=new Hashtable<String, Bitmap>();
		}
		
		if (!CMAP_Application.mBitmapIcones.isEmpty()&&CMAP_Application.mBitmapIcones.containsKey(iconSaveName)) {
			return CMAP_Application.mBitmapIcones.get(iconSaveName);
		}
		return null;
	}
	
	

	/**
	 * Adds an icon to the shared cache only when its save name is not there yet. Loading errors
	 * are swallowed, so a failed icon is simply not cached.
	 */
	public static void mAddBitmapIcone(Context cxt,Item item,String iconSaveName) {
		
		if (CMAP_Application.mBitmapIcones==null) {
			CMAP_Application.mBitmapIcones=new Hashtable<String, Bitmap>();
		}

		try {
			if (CMAP_Application.mBitmapIcones.isEmpty()) {
				addIconToBitmapList(cxt,item,iconSaveName);
			} else if (!CMAP_Application.mBitmapIcones.containsKey(iconSaveName)) {

				addIconToBitmapList(cxt,item,iconSaveName);
			}
		} catch (Exception e) {
		}


	}

	/**
	 * Reads a whole file into memory and decodes it. It returns null for a missing or unreadable
	 * file, undecodable data or an OutOfMemoryError.
	 */
	public static Bitmap FileToBitmap(String filePath)
	{
		Bitmap bMap = null;
		InputStream in;
		BufferedInputStream buf;
		byte[] bMapArray;
		
		try {
		in = new FileInputStream(filePath);
		buf = new BufferedInputStream(in);
		// For a FileInputStream that has just been opened, available() gives the bytes remaining
		// in the file, so one read usually fetches it all.
		bMapArray = new byte[buf.available()];
		buf.read(bMapArray);
		bMap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
		
		 if (in != null){
			 in.close();
		 }
		 
		 if (buf != null){
             buf.close();
          }
		} catch (Exception | OutOfMemoryError e) {
	}
		
		return bMap;
	}
	
	
	/**
	 * Loads one item's icon and caches it under IconSaveName.
	 */
	private static void addIconToBitmapList(Context mContext,Item item,String IconSaveName)
	{

		Bitmap bMap = null;
		
		try {
				// Image items, and items without a base64 icon, use a file already saved under
				// IconSaveName. Other items decode their embedded base64 icon.
				if (item.getItemType().startsWith("image")||IsNullOrEmpty(item.getBase64_ItemIcon()))
				{
					String path=fileExist(mContext, IconSaveName);
					
					if (!IsNullOrEmpty(path)) {
						// A video without a base64 icon gets a micro thumbnail of the saved video
						// file; any other type decodes the file directly.
						if (item.getItemType().startsWith("video")) {
							bMap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MICRO_KIND);
						}else
							bMap = FileToBitmap(path);
							
					}
				
				}
				else
				{
					bMap = FileBase64ToBitmap(item.getBase64_ItemIcon().getBytes("UTF-8"));
		
				}
		} catch (Exception e) {
		}
	
		
		// Only successful decodes are cached, so a later call retries an icon that failed.
		if (bMap!=null) {
			CMAP_Application.mBitmapIcones.put(IconSaveName,bMap);
		}
		
		
	}
	
	/***** FILE_EXIST ********/
	
	public static String fileExist(Context mContext,String fileName)
	{
		 
		// Returns the file's path inside File_Storage when it exists, otherwise "". The external
		// directory or the app files directory is searched only when building or checking the
		// first File throws.
		String res="";
			
		String file_path=CMAP_Application.File_Storage;
		
		File file;
		
		try {

			 file =new File(file_path,fileName) ;
			 
			if (file.exists()) {
				res= file.getPath(); 
			}
			
		} catch (Exception e) {
		

			if (!file_path.contains(CMAP_Application.PACKAGE)) {
			
				
				file_path=Environment.getExternalStorageDirectory().getPath()+"/"+CMAP_Application.External_Directory;
				
				file =new File(file_path,fileName) ;
				
					if (file.exists()) {
						res= file.getPath(); 
					}	
				
			}else {
				file_path=mContext.getFilesDir().getPath();
				 file =new File(file_path,fileName) ;
					if (file.exists()) {
					res= file.getPath(); 
					} 
				
			}
			
		}
		
		return  res;
	}

	/*****ArrayList**********/
	
	public static ListAdapter<Item> _SetListAdapter(Context mContext,ArrayList<Item> listItems,ListView list,boolean simple_list)
	{
		// Convenience overload with an empty prefix.
		return _SetListAdapter(mContext, listItems, list, simple_list, "");
	}
	
	public static ListAdapter<Item> _SetListAdapter(Context mContext,ArrayList<Item> listItems,ListView list,boolean simple_list,String prefix)
	{
		ListAdapter<Item> adapter = null;
		
		// A simple list gets a ListAdapter with the "item-list" layout key set right away;
		// otherwise ListContentLoader builds the adapter and attaches it itself.
		if (simple_list) {
			
				adapter=new ListAdapter<Item>(mContext, listItems,"item-list",false,false,prefix);
				list.setAdapter(adapter);
		}else
		{
			// run() is called directly, not on a new thread, so the loader's adapter is ready to
			// return right after it.
			ListContentLoader listLoader=new ListContentLoader(mContext, list, listItems,prefix);
			listLoader.run();
			adapter=listLoader.getAdapter();
		}

		 return adapter;
	}
	
	
	
	/**
	 * Creates the named directory under File_Storage, or under the files directory before
	 * File_Storage is set, and returns its path, or "" when mkdirs fails.
	 */
	public static String createDir(Context cxt,String dir_name)
	{
		String path="";
		
		File dir;
		
		String app_file;
		
		if (CMAP_Application.File_Storage==null) {
			app_file=cxt.getFilesDir().getPath();
		}else
		app_file=CMAP_Application.File_Storage;
		
		String external_dir= Environment.getExternalStorageDirectory().getPath();
		
		String s=dir_name;
		
		// When storage is the external root itself, the directory is nested under
		// External_Directory so it does not land at the top of shared storage.
		if (app_file.equals(external_dir)) {
			s=CMAP_Application.External_Directory+"/"+dir_name;
		}else  
			s=dir_name;
		
		dir =new File(app_file+"/"+s); 
		
		if (dir.exists()) {
			path=dir.getPath();
		}else {
			if (dir.mkdirs()) {
				path=dir.getPath();
				Log("[Created Directory]","" + path,Log.ERROR);
				}
		}
	
		return path;
	}
	
	
	
	/**
	 * Wraps the string's bytes in the given encoding in an in-memory stream; an unknown encoding
	 * name throws.
	 */
	public static InputStream StringToInputStream(String st,String encoding) throws UnsupportedEncodingException
		{
			return new ByteArrayInputStream(st.getBytes(encoding));
		}
	
	public static InputStream StringToInputStream_UTF8(String st) throws UnsupportedEncodingException
	{
		return StringToInputStream(st, "UTF-8");
	}
	
	
	/**
	 * Writes an icon into the app files directory. It rewrites when replace is set, the file is
	 * missing, or the existing file doesn't decode as a bitmap. Empty icons and all errors are
	 * ignored.
	 */
	public static void SaveIcon(Context cxt, String icon, String fileName,boolean replace) {
		
		try {
			if (!IsNullOrEmpty(icon)) {

				File file = new File(cxt.getFilesDir().getPath(), fileName);

				if (replace || !file.exists() || BitmapFactory.decodeFile(file.getPath())==null) {

					InputStream is;

					// Values starting with "http" are downloaded; anything else, such as base64
					// text, is written as its UTF-8 bytes.
					if (icon.startsWith("http")) {
						is=RemoteUtilityClass.getHttpResponseStream(cxt,icon);
					} else {
						is = StringToInputStream_UTF8(icon);
					}

					if (is != null) {
						saveFile(file, is);
					}
					}
			}
		} catch (Exception e) {
		}
	}

		
	/**
	 * Deletes each listed absolute path that is an existing regular file; directories and missing
	 * paths are skipped, and a null list does nothing.
	 */
	public static  void _ClearCachedFileList(ArrayList<String> files) {

		try {
			String fileName;

			if (files != null) {
				for (String s : files) {

					fileName =s;
							
					File file = new File(fileName);

					if (file.exists() && !file.isDirectory()) {
						file.delete();
						Log("[Destroyed File Directory]","" + file.getPath(),Log.ERROR);
						}
				}
			}
			} catch (Exception e) {
		}

	}
	
	
	/**
	 * Resolves the name through fileExist and deletes the file only when a path was found.
	 */
	public static void deleteFile(Context cxt,String fileName)
	{

		String path = fileExist(cxt, fileName);

		if (!IsNullOrEmpty(path)) {
		new File(path).delete();
		Log("[Destroyed File]","" + path,Log.ERROR);}

	}
		
	/***************************************************files_creation*****************************************/	
	public static String createDirIfNotExists(Context context,String dir_name,boolean external) {

		String path="";

        String dir;
        
		// external=true creates the directory under the external storage root; otherwise it goes
		// under File_Storage. Returns "" when mkdirs fails.
		if (external) {
			dir = Environment.getExternalStorageDirectory().getPath();
		}else
			dir = CMAP_Application.File_Storage;

		File file = new File(dir,dir_name);

		if (file.exists()) {
			path = file.getPath();
		}else
  		if (file.mkdirs())
  		{

  			path= file.getPath();

  			LogE("[External File Directory]","" + path);
  			}
		
        return path;
	}
	
	/**
	 * Sets the splash view's background on the UI thread, so it can be called from any thread with
	 * an Activity context.
	 */
	public static void setSplashScreen(final Context cxt)
	{
		try {
			
			((Activity) cxt).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					View mSpalsh = (View) ((Activity) cxt).findViewById(R.id.splash);
		
					// The downloaded splash file is decoded once and kept in
					// CMAP_Application.mSplashScreen for later calls.
					if (CMAP_Application.mSplashScreen==null) {
					
						File file = new File(cxt.getFilesDir().getPath(),CMAP_Application.splash);
				  
						if (file.exists()) {
							CMAP_Application.mSplashScreen=new BitmapDrawable(cxt.getResources(),file.getPath());
						}
					}
					
					if (CMAP_Application.mSplashScreen!=null) {
						
						
						ViewCompat.setBackground(mSpalsh, CMAP_Application.mSplashScreen);
					}
					
					else{
						// Without a downloaded splash, the bundled res_splash is decoded on every
						// call because it is not cached.
						ViewCompat.setBackground(mSpalsh, new BitmapDrawable(cxt.getResources(),BitmapFactory.decodeResource(cxt.getResources(), CMAP_Application.res_splash)));
				}
					
				}
			});
			
			
			
		} catch (Exception e) {
		}

		
	}
	
	
	
	/**************************GmapByType***********************/
	public static Bitmap getLocationIcon(Context context, String locID) {
		
        File file;
        try {
			// Decodes the icon file named after the location id in the app files directory. It
			// returns null for an empty id, a missing file, an error or an OutOfMemoryError.
			if (!UtilityClass.IsNullOrEmpty(locID)) {
			    file = new File(context.getFilesDir().getPath(), locID);
			    if (file.exists()) {
			        LogD("icon", "" + file.getPath());
			        return BitmapFactory.decodeFile(file.getPath());
			}
			}
		} catch (Exception e) {
			Log.e("[Bitmap]","Error",e);
		}
        catch (OutOfMemoryError e) {
        	Log.e("[Bitmap]","Error",e);
        }
        return null;
    }
	
	
	/**
	 * Prefers the downloaded default icon file and falls back to the bundled icon for the item
	 * type from getEmbeddedIcon.
	 */
	public static Bitmap getDefaultIcon(Context context,String type) {
		
		Bitmap bmp=null;

		
		try {
			bmp=FileToBitmap(context.getFileStreamPath(CMAP_Application.default_icon).getPath());
		} catch (OutOfMemoryError | Exception e) {
		}
		
		if (bmp==null) {
			
			bmp= BitmapFactory.decodeResource(context.getResources(),getEmbeddedIcon(type));	
			
		}
		
		return bmp;
	}
	
	/**
	 * Decodes the user's base64 side-menu icon, or returns null when there is none or decoding
	 * fails.
	 */
	public static Bitmap getSideMenuUserIcon(Context cxt)
	{
		
		try {
			if (!IsNullOrEmpty(CMAP_Application.user.getBase64_UserSideMenuIcon())) {
				
				return FileBase64ToBitmap(CMAP_Application.user.getBase64_UserSideMenuIcon().getBytes("UTF-8"));
			}
		} catch (Exception e) {
			
		}
		
		return null;
	}
	
	/**
	 * Uses the downloaded logo file when it decodes, otherwise the bundled res_logo.
	 */
	public static Bitmap getHeaderBackgroundImage(Context context) {
		
		Bitmap bmp=FileToBitmap(context.getFileStreamPath(CMAP_Application.logo).getPath());
			
			if (bmp==null) {
				bmp=BitmapFactory.decodeResource(context.getResources(),CMAP_Application.res_logo);
			}
		
			return bmp;
			
	}
	
	/**
	 * Reads a downloaded list icon from the app files directory; this method and the five below
	 * return null when the file is missing.
	 */
	public static Bitmap getListIcon(Context context)
	{
		return FileToBitmap(context.getFileStreamPath(CMAP_Application.listIcon).getPath());
	}
	
	public static Bitmap getListIconActivated(Context context)
	{
		return FileToBitmap(context.getFileStreamPath(CMAP_Application.listActivIcon).getPath());
	}
	
	public static Bitmap getSingleListIcon(Context context)
	{
		return FileToBitmap(context.getFileStreamPath(CMAP_Application.singleListIcon).getPath());
	}
	
	public static Bitmap getSingleListIconActivated(Context context)
	{
		return FileToBitmap(context.getFileStreamPath(CMAP_Application.singleListActivIcon).getPath());
	}
	
	public static Bitmap getMultipleListIcon(Context context)
	{
		return FileToBitmap(context.getFileStreamPath(CMAP_Application.multipleListIcon).getPath());
	}
	
	public static Bitmap getMultipleListIconActivated(Context context)
	{
		return FileToBitmap(context.getFileStreamPath(CMAP_Application.multipleListActivIcon).getPath());
	}
	
	/**
	 * Maps a location-detail button id to a downloaded image file name in the app files directory;
	 * any other id returns null.
	 */
	public static Bitmap getButtonIcon(Context context,int id)
	{
		
		String s="";
		
		if (id==R.id.location_phone) {
			s = "phone.png";

		} else if (id==R.id.location_mphone) {
			s = "mobile.png";
			
		} else if (id==R.id.location_email) {
			s = "email.png";
			
		} else if (id==R.id.location_site) {
			s = "web.png";
			
		} else if (id==R.id.map) {
			s = "maps.png";
			
		}
		
		Bitmap bmp = null;
		
		if (!UtilityClass.IsNullOrEmpty(s)) {
			bmp=FileToBitmap(context.getFileStreamPath(s).getPath());
		}
		
		return bmp;
	}
	
	/**
	 * Returns the input unchanged when the encoding is unknown or decoding fails. Example:
	 * "a+b%20c" becomes "a+b c".
	 */
	public static String _DecodeURL(String url,String encodage)
	{
		try {
			url=URLDecoder.decode(url.replace("+", "%2B"), encodage); // a "+" in a URL is a plus, not a space
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e2) {
		}
		 
		return url;
	}
	

	private static String getResourcePath(String url)
	{
		int q=url.indexOf("?");
		if (q>-1) {
			url=url.substring(q);
		}

		int docId=url.indexOf("documentid=");
		if (docId>-1) {
			url=url.substring(docId);
		}
		
		return url;
	}
	
	
	public static String getResourceName(String res_path)
	{
		return removePunc(getResourcePath(res_path));
	}

	public static String removePunc(String sentence) {
		return sentence.replaceAll("\\p{Punct}+", "_");
	}

	/**
	 * Spaces replace underscores; a null input is returned as null.
	 */
	public static String removeUnderScore(String sentence) {

		try {
			sentence = sentence.replaceAll("_", " ");
		} catch (Exception e) {
		}
		return sentence;
	}

	/**
	 * Builds a file name from the last path segment of a URL, plus the extension mapped from the
	 * MIME type.
	 */
	public static String getResourceNameFromUrl(String url,String resourceMimeType)
	{
		if (IsNullOrEmpty(url)) {
			return "";
		}
		
		if (url.endsWith("/")) {
			url=url.substring(0, url.lastIndexOf('/'));
		}
		
		String extension="";
		
		if (!IsNullOrEmpty(resourceMimeType)) {
			
			extension=NavigationsUtilityClass.mExtensionList.get(resourceMimeType);
			
			// The mapped extension is cut at its last occurrence, so that extension must appear in
			// the URL.
			url=url.substring(0, url.lastIndexOf(extension));
		}
		
		return removePunc(url.substring(url.lastIndexOf('/'),url.length()))+extension;
	}
	
	/********VIEW NAV TAG**********/
	
	@SuppressLint("DefaultLocale")
	public static String getViewTagfromDocId(String Id)
	{
		// Punctuation runs become underscores and the result is lower-cased, so ids that differ
		// only in case or punctuation give the same tag.
		return removePunc(Id).toLowerCase();
	}
	
	/**
	 * Decodes base64 bytes and then the image; it returns null for non-image data and throws on
	 * invalid base64.
	 */
	public static Bitmap FileBase64ToBitmap(byte[] icon_data) {

		byte[] imageAsBytes = FileBase64ToByte(icon_data);

		return BitmapFactory.decodeByteArray(imageAsBytes, 0,
				imageAsBytes.length);
	}

	public static byte[] FileBase64ToByte(byte[] icon_data) {

		return Base64.decode(icon_data, Base64.DEFAULT);
	}
	
	
	/**
	 * Relative suffixes are resolved against FILES_URL; suffixes starting with "http" are used as
	 * they are.
	 */
	public static String ItemFileSaveName(Item item)
	{		
		String URLSuffix=item.getURLSuffix();
		String url=URLSuffix.startsWith("http") ? URLSuffix : CMAP_Application.FILES_URL+URLSuffix;
		return ItemFileSaveName(item,url);
	}
	
	public static String ItemFileSaveName(Item item,String url)
	{
		return removePunc(url)+ (item.getItemVersion().equals("") ? "" : "_"+item.getItemVersion())+(item.getItemType().equalsIgnoreCase("application/pdf")?".pdf":"");
	}
	
	/**
	 * Chooses the source that names an item's icon file; only image items add their version.
	 */
	public static String ItemIconSaveName(Item item,String type)
	{
		String url,version="";
		
		if (item.getItemType().startsWith("image")) {
			
			url=CMAP_Application.FILES_URL+item.getURLSuffix();
			version=item.getItemVersion();
			
		} else if (!IsNullOrEmpty(item.getItemLargeIcon())) {
		if (!IsNullOrEmpty(item.getBase64_ItemIcon())) {
				url=item.getURLSuffix()+type;
			}else {
				url=CMAP_Application.EnvBaseUrl+item.getItemLargeIcon();
			}
			
		}else {
			url=item.getURLSuffix()+type;
		}

		// Example: suffix "doc1" with type "_large" and no version gives "doc1_large".
		String SaveName=removePunc(url) + (version.equals("") ? "" : "_"+version);

		LogD("[File Save Name]",SaveName);
		return SaveName;
	}
	
	
	public static Uri FileToUri(Context context,File file)
	{
		Uri uri = null;
		
		 try 
         {
              uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), null, null));
         }
         
         catch (Exception e) 
         {
        	 uri = Uri.fromFile(file);
         }
		  
		 return uri;
	}
	
	
	
	
	/**
	 * Opens a file for writing in the current storage and returns its File and stream together.
	 * The FileOutput object itself is always returned; after an error its fields are whatever had
	 * been set.
	 */
	public static FileOutput getFileDir(Context cxt,String filename,int saveMode)
	{
		FileOutput fileOutput=new FileOutput();
		
		String file_path=CMAP_Application.File_Storage;
		
			try {

				// Inside the package directory, openFileOutput writes by name into the app files
				// directory with the given mode; elsewhere a plain FileOutputStream is opened
				// under File_Storage.
				if(file_path.contains(CMAP_Application.PACKAGE))
				{
					fileOutput.file(new File(file_path,filename));
					fileOutput.outputStream(cxt.openFileOutput(filename, saveMode));
				}else {

					try {
						new File(Environment.getExternalStorageDirectory().getPath(), CMAP_Application.External_Directory);
					} catch (Exception e) {

						new File(Environment.getExternalStorageDirectory().getPath(), CMAP_Application.External_Directory).mkdirs();
					}

					fileOutput.file(new File(file_path,filename));
					fileOutput.outputStream(new FileOutputStream(fileOutput.file));
				}
				
		} catch (Exception e) {
			Log.e("[FILE DOWNLOAD]", "Error",e);
		}
			
		
			return fileOutput;
		
	}
	
	/**
	 * Opens the URI in whatever app handles its type. It raises the external-launch flag read by
	 * checkBg and returns false only for a null URI.
	 */
	public static boolean _LaunchActionViewIntent(Context cxt,Uri dataUri,String dataType)
	{
		if (dataUri!=null) {

			CMAP_Application.isStartActivityForResult=true;
			
			Intent i = new Intent();
			
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(dataUri, dataType);
			StartActivity(cxt, i);
			return true;
		}else 
		return false;
	}
	
	/**
	 * Streams a response body to disk after a space check. It returns "Download_OK", "No_Space"
	 * (also shown as a toast) or "CONN_KO" on any exception.
	 */
	public static String SaveFile(Context cxt,ResponseBody body,String fileName,int saveMode)
	{
		try {
			
		String res="";
		
		boolean hasSpace=true;
		
		long totalSize=  body.contentLength();
		
		// An unknown length (contentLength -1) skips the space check.
		if( totalSize >0)
		{
			// Integer division converts bytes to the kilobytes isSpaceAvailableOnDisk compares:
			// 5000 bytes gives 4.
			hasSpace=isSpaceAvailableOnDisk(cxt,(totalSize / 1024));
		}

        if (hasSpace) 
		{

        	FileOutput fileOutput=getFileDir(cxt,fileName,saveMode);

			if(fileOutput!=null)
			{

			BufferedSink sink = null;
			
			try {
				
				sink = Okio.buffer(Okio.sink(fileOutput.outputStream));
				
		        sink.writeAll(body.source());
		        
			 } finally {
			     Util.closeQuietly(sink);
			 }
			}
						
		// Reached after a successful write; an exception while writing jumps to the catch instead.
		res="Download_OK";
		
		}else 
        {

			show_Toast(cxt, getLabelByUserLanguageName(cxt, "L_No_Space_Text"));
			
			res="No_Space";
		}
        
        return res;
		}
		catch (Exception e) {
			Log.e("[FILE DOWNLOAD]", "Error",e);
		
			try {
				
			return "CONN_KO";
				
			} catch (Exception ex) {
				return null;
			}
		}
		
	}

	
	
	
	/**
	 * Confirms logout with a CustomDialog whose title and message fall back to localized labels
	 * when blank. OK logs out and reopens authentication only when online; Cancel runs
	 * methodWrp.onFinish if one was given.
	 */
	public static void _SetLogOutDialog(final Context cxt,final CmdTransferObject.MethodsWrapper methodWrp,final String title,final String message)
	{

 new CustomDialog(cxt,
		 (IsNullOrEmpty(title)?getLabelByUserLanguageName(cxt, "L_LogOutTitle_Text"):title),
		 (IsNullOrEmpty(message)?getLabelByUserLanguageName(cxt, "L_LogOutDesc_Text"):message),
		 getLabelByUserLanguageName(cxt, "L_Cancel_Text"),"",
		 "OK"){
    	
    	@Override
    	public void onPositiveClick() {
    		super.onPositiveClick();
    		
    		// Without a connection, the logout request isn't sent and an error toast is shown
    		// instead.
    		if (RemoteUtilityClass.isInternetOn(cxt)) {
    			RemoteUtilityClass.LogOut(cxt);
    			Authenticate(cxt, true);
    		} else {
    			ErrorToast(cxt);
    		}

    	}

        	@Override
        	public void onNegativeClick() {
        		super.onNegativeClick();
        		
        		// methodWrp lets the caller resume its own flow when the user declines.
        		if (methodWrp != null) {
        			methodWrp.onFinish();
        		}
        	}

        	
            
        }.show();

	}

	/**
	 * Opens StartManager for logout or UserAccount_Activity for login, passing flags that tell the
	 * target what to do.
	 */
	public static void Authenticate(Context cxt, boolean logOut) {
		Intent i = null;
		Bundle objetbunble = null;

		i = new Intent(cxt,logOut ? StartManager.class : UserAccount_Activity.class);
		objetbunble = new Bundle();

		if (logOut) {

			// In public authentication mode, logout switches back to the public user and closes
			// the current activity; any other mode asks for a login.
			if (CMAP_Application.config.getAuthenticationMode().equalsIgnoreCase("public")) {
				LoginUtilityClass.setPublicUser();
				objetbunble.putBoolean("LogOutPublic", true);
				((Activity) cxt).finish();
			} else {
				objetbunble.putBoolean("LogIn", true);
			}

		} else {
			objetbunble.putBoolean("LogIn", true);
		}

		i.putExtras(objetbunble);

		StartActivity(cxt, i);
	}
	
	
	/**
	 * Copies the stream into the file through an Okio sink and always closes the sink. Errors are
	 * only logged, so a partial file can remain.
	 */
	public static void saveFile(File file,InputStream is) 
	{

		BufferedSink sink = null;
		
		try {
			file.getParentFile().mkdirs(); // names made from a page's URL path have folders
			sink = Okio.buffer(Okio.sink(file));
	        sink.writeAll(Okio.buffer(Okio.source(is)));
		} catch (Exception e) {
			LogE("[File:Save]",e.getMessage());
		}finally {
	        Util.closeQuietly(sink);
		}
	}
	
     /**
      * Loads a whole file into one array; files of 2 GB or more are rejected.
      */
     public static byte[] readFileToByteArray(File file) throws IOException {
	        RandomAccessFile f = new RandomAccessFile(file, "r");
	        try {
	            long longlength = f.length();
	            int length = (int) longlength;
	            // The int cast keeps only the low 32 bits: a 3,000,000,000-byte file casts to a
	            // negative number, which differs from the long length, so this throws.
	            if (length != longlength)
	                throw new IOException("File size >= 2 GB");
	            byte[] data = new byte[length];
	            f.readFully(data);
	            return data;
	        } finally {
	            f.close();
	        }
	    }
	
     
/*********************************TOAST***********************************/     
	
	public static void show_Toast(Context context,String msg)
	{
		// Short toast centered vertically.
		ShowToastOnUiThread(context,msg,Toast.LENGTH_SHORT,Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Posts the toast to the UI thread, so it may be called from background threads. Only Activity
	 * contexts and non-empty messages produce a toast.
	 */
	public static void ShowToastOnUiThread(final Context context,final String msg,final int duration,final int gravity)
	{
		
		try {
			if (!IsNullOrEmpty(msg) &&  context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast toast= Toast.makeText(context,msg, duration);
						toast.setGravity(gravity, 0, 0);
						toast.show();
					}

              });

			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Current local time formatted as "yyyy-MM-dd HH:mm:ss z" in the default time zone, also
	 * logged.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String date() {
		String date="";
		
	Date d=
	    new Date();
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    	date=date+df.format(d);
		
    	LogE("[Date]",date);
	     return date;
    }
	
	/**
	 * True when at least one installed activity accepts ACTION_VIEW for application/pdf.
	 */
	public static boolean canDisplayPdf(Context mContext)
	{
		 PackageManager packageManager = mContext.getPackageManager();
	     Intent testIntent = new Intent(Intent.ACTION_VIEW);
	     testIntent.setType("application/pdf");
	     
	     List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
	     
	     return  list.size() > 0;
	}
	
	 
	
	/**
	 * Shows the connection-aware error text from ErrorString.
	 */
	public static void ErrorToast(Context context) {

		show_Toast(context, ErrorString(context));
}

	/**
	 * Picks the generic error label when online and the no-connection label when offline.
	 */
	public static String ErrorString(Context cxt)
	{
		return getLabelByUserLanguageName(cxt, (RemoteUtilityClass.isInternetOn(cxt)?"L_Error_Text":"L_No_Conn_Text"));
	}

	/**
	 * Warns that a category must be chosen before continuing; it is skipped when the activity is
	 * finishing. The text falls back to English when no label exists, and the only button uses the
	 * platform OK string.
	 */
	public static void ShowSelectCategoryDialog(Context cxt)
	{
		
		if (cxt!=null&&!((Activity) cxt).isFinishing()) {
			String msg=getLabelByUserLanguageName(cxt, "L_CategoryMustSelect_Text");
 
			if (UtilityClass.IsNullOrEmpty(msg)) {
				msg="select a category before you can continue !";
			}
			
		 new CustomDialog(cxt,
				  "",                                       
				  msg, 						
				  "",
				  "",
				  cxt.getResources().getString(android.R.string.ok)).show();	
		}
	}
	
	/**
	 * Starts the Splash activity with "password" and "wantchange" extras, optionally closing the
	 * current activity first.
	 */
	public static void ShowChangePassDialog(Context cxt,boolean wantchange,boolean finish)
	{
		Intent i =new Intent(cxt,Splash.class);
		
		i.putExtra("password",true);
		i.putExtra("wantchange",wantchange);
		
		if (finish) {
			((Activity) cxt).finish();
		}
		
		StartActivity(cxt, i);
	}
	
	/**
	 * Sets the storage location before resolving the start intent, so File_Storage is set for the
	 * code that runs after it.
	 */
	public static Intent getdbExist_Intent(Context context)
	{
		setLocalParameter(context);

		Intent i=get_Start_Intent(context);
		
		return i;
		
	}

	/**
	 * Looks up a label first in the downloaded messages and then in a string resource of the same
	 * name. It returns null when neither exists.
	 */
	public static String getLabelByUserLanguageName(Context mContext,String msgId)
	{
		String result= new Preferences(mContext).getMessage(msgId);
		
		if (IsNullOrEmpty(result)) {
			
			// getIdentifier returns 0 for an unknown name, so only a real resource id is read.
			int id=_GetResourceStringId(mContext, msgId);
			
			if (id!=0) {
				result=mContext.getString(id);
			}
		}
		
	// Downloaded labels carry literal "\n" sequences, which normalizeString turns into real line
	// breaks.
	return normalizeString(result);
	}
	/**
	 * Replaces each two-character "\n" sequence with the system line separator; a null input
	 * returns null.
	 */
	public static String normalizeString(String origin) {
		String result = origin;
		try {
			result = origin.replace("\\n",
					System.getProperty("line.separator"));
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/**
	 * Resolves a string resource by name in this package, or 0 when absent.
	 */
	@SuppressLint("DefaultLocale")
	private static int _GetResourceStringId(Context context, String msgId) {

		int resourceString = 0;
		try {
			resourceString = context.getResources().getIdentifier(msgId,
					"string", context.getPackageName());
		} catch (Exception e) {
		}

		return resourceString;
	}
	
	
	/**
	 * Stores FinishOnBack=true in the fragment's arguments, creating them when absent, so the host
	 * can close it on back; _IsFragmentFinishing reads this flag.
	 */
	public static void _MarkFragmentAsFinish(Fragment mFg)
	{
		if (mFg!=null) {
			Bundle args=mFg.getArguments();
			if (args!=null) {
				mFg.getArguments().putBoolean("FinishOnBack", true);
			}else
			{
				Bundle args1=new Bundle();
				args1.putBoolean("FinishOnBack", true);
				mFg.setArguments(args1);
			}
		}
	}
	
	/**
	 * False for a null fragment, missing arguments or an unset flag.
	 */
	public static boolean _IsFragmentFinishing(Fragment mFg)
	{
		boolean res=false;
		if (mFg!=null) {
			Bundle args=mFg.getArguments();
			if (args!=null) {
				res=mFg.getArguments().getBoolean("FinishOnBack", false);
			}
		}
		return res;
	}
	
	/**
	 * Sets File_Storage from the "saveProperty" preference, which defaults to "Internal".
	 */
	public static void setLocalParameter(Context context)
	{
		// The flag is true when the stored value is "External"; that branch creates
		// External_Directory under the external root and stores there.
		boolean isInternalStorage = PreferenceManager.getDefaultSharedPreferences(context).getString("saveProperty", "Internal").equalsIgnoreCase("External");

		if (isInternalStorage) {
			File file = new File(Environment.getExternalStorageDirectory().getPath(), CMAP_Application.External_Directory);
			file.mkdirs();
			CMAP_Application.File_Storage = file.getPath();
		} else {
			CMAP_Application.File_Storage = context.getFilesDir().getPath();
		}

	}
	
	/**
	 * Opens the system wireless settings screen.
	 */
	public static void WIRELESS_SETTINGS(Context cxt)
	{
		StartActivity(cxt,new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
	
	/**
	 * Restarts the flow at StartManager as a fresh task with no animation, closing the current
	 * activity.
	 */
	public static void _Start(Context cxt)
	{
		Intent i = new Intent(cxt, StartManager.class);
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
         		   Intent.FLAG_ACTIVITY_NO_ANIMATION | 
         		   Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 
		 // Clears the from-background flag so the restart is not treated by _IsAppBg as a return
		 // from the background.
		 new Preferences(cxt).setFromBg(false);
		 
		 ((Activity) cxt).finish();
		 StartActivity(cxt,i);
	}
	
	/**
	 * Restarts the whole process by scheduling StartManager through AlarmManager and then ending
	 * the process.
	 */
	public static void  _ReStart_Application(Context mContext)
	{

		try {
			Log("[Application]", "Restart",Log.ERROR);
			
			   int delay=100;
			   
			   Intent mStartActivity = new Intent(mContext, StartManager.class);
			   
			   int mPendingIntentId = 123456;
			   
			   // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
			   // code, so only one restart is scheduled.
			   PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
			   
			   AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);		 
			   
			   manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, mPendingIntent); 
		} catch (Exception e) {
		}finally
		{
			   // Runs in finally, so the process exits even when scheduling failed; the alarm
			   // fires 100 ms later to relaunch.
			   System.exit(2); 
		}

	}
	
	/**
	 * Returns to UserAccount_Activity with "Settings" set and closes the current activity; errors
	 * are logged.
	 */
	public static void _UpdateData(Context cxt)
	{
		
		try {
		Intent i = new Intent(cxt, UserAccount_Activity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Bundle args=new Bundle();
		args.putBoolean("Settings", true);
		i.putExtras(args);
		
		
		((Activity) cxt).finish();
		StartActivity(cxt, i);
		
		} catch (Exception e) {
			Log.e("[Refresh Data]", "Error", e);
		}

	}
	
	public static void clearData(Context context,boolean shouldDestroydata)
	{
		new Items_Helper(context).Truncate(shouldDestroydata);
	}
	
	
	/**
	 * Resets the state read by _ManageAuthenticatedItem.
	 */
	public static void _ClearItemAuthflags()
	{
		CMAP_Application.Current_Auth_Item_Success=false;
		CMAP_Application.Current_Auth_Item_AnalyticTag="";
		CMAP_Application.Current_Auth_Item=null;
	}
	

	
	/**
	 * Empties the shared icon cache, so icons are reloaded on next use.
	 */
	public static void _ClearBitMapList() {
		
			if (CMAP_Application.mBitmapIcones!=null) {
				CMAP_Application.mBitmapIcones.clear();
				Log("[Truncate]", "All Bitmaps",Log.ERROR);
		}
	}
	
	/**
	 * Keeps digits and '.' and turns ',' into '.': "[Free = (1,20 GB" gives 1.2. Null returns
	 * null.
	 */
	public static Float getOnlyNumerics(String str) 
	 {                                                                                                        
	  if (str == null) 
		  return null;  
	  
	  StringBuffer strBuff = new StringBuffer();                                                               
	  char c;                                                                                                  
	  
	  for (int i = 0; i < str.length(); i++) 
	   {                                                                                                       
	     c = str.charAt(i);                                                                                     
	 
	      if (Character.isDigit(c)||c=='.') 
	        strBuff.append(c);
	      else if(c==',')
	    	  strBuff.append('.');
	                             
	  }       
	 
	// Throws NumberFormatException when nothing numeric remains or the text has more than one dot,
	// such as "1.234.5".
	return Float.parseFloat(strBuff.toString());                                                              
	}   
	
	/**
	 * Kills the app's own process; System.exit is a second attempt to end it.
	 */
	public static void exit() 
    {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
		System.exit(0);
    }
	
	/**
	 * Saves state when the app is no longer in the foreground: workspace, geo data and geo
	 * commands.
	 */
	public static void checkBg(Context cxt) 
	{
		if (!isFg(cxt)) {
			try {
				
			
				Preferences prefs=new Preferences(cxt);
                Items_Helper helper=new Items_Helper(cxt);

                helper.StoreWorkSpace();
				
				prefs.setGeoData();
				prefs.setGeoCommand();
				
				// After an intentional external launch the from-background flag is left alone.
				// Otherwise it is set when the activity is not finishing, so _IsAppBg reports a
				// return later.
				if(!CMAP_Application.isStartActivityForResult)
					prefs.setFromBg(!((Activity) cxt).isFinishing());
				
				Log("[App Data]", "All Stored",Log.VERBOSE);
				
			} catch (Exception e) {
				Log.e("[Store App Data]", "Error", e);
			}
		}
		
		
	}
	
	/**
	 * Clears the from-background flag, moves the task back and then ends the process through exit.
	 */
	public static void movetaskToBg(Context context)
	{
		new Preferences(context).setFromBg(false);

		((Activity) context).moveTaskToBack(true);
		
		 System.gc();
		 
		 UtilityClass.exit();	
	}
	
	/**
	 * True only for an intent with a non-empty extras bundle.
	 */
	public static boolean hasExtras(Intent i)
    {
    	return (i.getExtras()!=null && !i.getExtras().isEmpty());
    }
	
	/**
	 * Screen-on check: isInteractive on API 21+, isScreenOn before. It returns false on any error.
	 */
	private static boolean isInteractive(Context cxt)
	{
		
		try {
			
			PowerManager pm=(PowerManager) cxt.getSystemService(Context.POWER_SERVICE);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return pm.isInteractive();
			}
			else {
				return pm.isScreenOn();
			}
			
		} catch (NoSuchMethodError e) {
			Log.e("[Forground Package]","Error",e);
		} catch (Exception e) {
			Log.e("[Forground Package]","Error",e);
		}	
		
		return false;
	}
	

	/**
	 * True when the screen is on and a foreground-importance process has the same application
	 * label as this app. It returns false for a null context, screen off, no process list or any
	 * error.
	 */
	public static boolean isFg(Context cxt) {

		if (cxt != null) {

			try {
				
				boolean isInteractive=isInteractive(cxt);
				
				Log("[Interactive]", "? "+isInteractive,Log.ERROR);
 
				if (isInteractive) {
					
					
					PackageManager pckm = cxt.getPackageManager();
					
					ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
					
					List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

					if (processes != null) {
						List<CharSequence> fgApps = new ArrayList<CharSequence>();

						for (ActivityManager.RunningAppProcessInfo info : processes) {

							if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								CharSequence fgApp;

								try {

									fgApp = pckm.getApplicationLabel(pckm.getApplicationInfo(info.processName,PackageManager.GET_META_DATA));

									fgApps.add(fgApp);
								} catch (PackageManager.NameNotFoundException e) {
								}

							}

						}

						// Labels are compared, not package names, so another foreground app with
						// the same label also matches.
						return (fgApps.contains(pckm.getApplicationLabel(cxt.getApplicationInfo())));
					}

				}
			} catch (Exception e) {
				
				Log.e("[Forground Package]","Error",e);
			}

		}
		return false;
	}

	
	/**
	 * Opens a URL in an external app, with an optional MIME type.
	 */
	public static void StartSysIntent(Context cxt,String url,String mimeType)
	{
		Intent i=null;
		
		try {
			
			if (!IsNullOrEmpty(url)&&!url.equalsIgnoreCase("file:///android_asset/webkit/")) {
				
				CMAP_Application.isStartActivityForResult=true;

				i = new Intent(Intent.ACTION_VIEW);
				
				if (mimeType!=null) {
					i.setDataAndType(Uri.parse(url),mimeType);
				}
				else {
					i.setData(Uri.parse(url));
				}
		
			StartActivity(cxt,i);
			}
			
		} catch (Throwable e) {
			
			// Any Throwable, such as a missing handler, shows an error toast and sends a crash
			// report.
			_ShowErrorToast(cxt);
		     CMAP_Application.__SendCrashReport(e,CrashReport.Priority.NORMAL);
			 LogE("[Start Intent]","Error -->"+e.getMessage());
		}
	}
	

  /**
   * Opens the dialer with a tel: URI through ACTION_VIEW; a null context or empty number does
   * nothing.
   */
  public static void MAKE_PHONECALL(Context cxt,String mPhoneToCall)
  {
	  if (cxt!=null && !IsNullOrEmpty(mPhoneToCall)) {
		  
		  StartSysIntent(cxt,"tel:"+mPhoneToCall,null);
		  
	}
  }
  
  public static void _ShowErrorToast(Context cxt)
  {
      show_Toast(cxt, getLabelByUserLanguageName(cxt, RemoteUtilityClass.isInternetOn(cxt)?"L_Error_Text":"L_No_Conn_Text"));
  }
  
  /**
   * Builds an AuthDoc_Fragment of type "Auth_Error" showing msg, an optional button labelled
   * btTxt, and the item's caption and suffix for a retry.
   */
  public static Fragment _AuthenticateDocumentFg(Context mContext,Item item,String callerAnalyticTag,String msg,boolean openDocBt,String btTxt)
  {
	  
	  	Fragment fg=new AuthDoc_Fragment();
  		Bundle objetbunble =new Bundle();
  		
		objetbunble.putString("message", msg);
		objetbunble.putBoolean("button", openDocBt);
		objetbunble.putString("buttonTxt", btTxt);
		objetbunble.putString("type","Auth_Error");		
		objetbunble.putBoolean("isFullScreenOnly", true);
		
		objetbunble.putString("title", item.getItemCaption());
		objetbunble.putString("URL_Suffix", item.getURLSuffix());
		objetbunble.putString("analytic_tag",callerAnalyticTag);
		
			fg.setArguments(objetbunble);
		
	  return fg;
  }
  
  /**
   * Shows that fragment in a host, or only an error toast when the context is not a fragment host.
   */
  public static void _OpenAuthenticateDocumentFg(Context cxt,Item item,String callerAnalyticTag,String msg,boolean bt_visible,String btTxt)
  {

	  	Fragment fg=_AuthenticateDocumentFg(cxt, item, callerAnalyticTag, msg, bt_visible, btTxt);
  		
  		if (cxt instanceof IFragmentActivity) {
  			((IFragmentActivity) cxt).pushContent(fg);	
  		}else
	  	_ShowErrorToast(cxt);
		
  		
	  
  }
  
  
  /**
   * Appends "?userLanguage=" with the CCO_ID of CMAP_Application.LN after Preferences loads the
   * language. The base URL is then expected to have no query yet.
   */
  private static String getLostPassWordWebPageUrl(Context cxt)
  {
	  String url=CMAP_Application.LOSTPASSWORD_URL;
	  new Preferences(cxt).getLanguage();
	  
	  if (CMAP_Application.LN!=null&&!IsNullOrEmpty(CMAP_Application.LN.getCCO_ID())) {
		   String CCO_ID=CMAP_Application.LN.getCCO_ID();
		   url=url+"?userLanguage="+CCO_ID;
	  }
	  
	  return url;
  }
  
 /********************WEB_PAGES*****************************/
  
  public static void OpenLostPassWordWebPage(Context cxt,boolean finish)
  {
	  // Lost-password page: localized title, language-aware URL and the lostPwdPage marker, opened
	  // as a single full-screen page.
	  Bundle webExtras=new Bundle();
	  
	  webExtras.putString("title", getLabelByUserLanguageName(cxt, "L_ForgotPwdWebTitle_Text"));
	  webExtras.putString("Item_URL",getLostPassWordWebPageUrl(cxt));
	  
	  webExtras.putBoolean("lostPwdPage", true);
	  
	  OpenBrowserForSinglePage(cxt, webExtras, finish);
  }
  
  public static void OpenAuthenticationWebPage(Context cxt, boolean finish) {

	Bundle webExtras = new Bundle();

	webExtras.putString("title",
			getLabelByUserLanguageName(cxt, "L_Loggin_Text"));
	webExtras.putString("Item_URL", CMAP_Application.WEB_PAGE_AUTH_URL);

	webExtras.putBoolean("loginPage", true);

	OpenBrowserForSinglePage(cxt, webExtras, finish);
}
  
  
  public static void OpenExternalChangePassWordWebPage(Context cxt, boolean finish) {

	Bundle webExtras = new Bundle();

	webExtras.putString("title",
			getLabelByUserLanguageName(cxt, "L_MustChangePass_Title_Text"));

	webExtras.putString("Item_URL", CMAP_Application.EXTERNAL_WEB_PAGE_AUTH_URL);

	OpenBrowserForSinglePage(cxt, webExtras, finish);
}
  
  
  public static void OpenExternalAuthenticationWebPage(Context cxt, boolean finish) {

		Bundle webExtras = new Bundle();

		webExtras.putString("title",
				getLabelByUserLanguageName(cxt, "L_Loggin_Text"));

		webExtras.putString("Item_URL", CMAP_Application.EXTERNAL_WEB_PAGE_AUTH_URL);

		webExtras.putBoolean("loginPage", true);

		OpenBrowserForSinglePage(cxt, webExtras, finish);
	}

 public static void OpenUpdateUserProfileWebPage(Context cxt,boolean finish)
  {
	  Bundle webExtras=new Bundle();
	  
	  webExtras.putString("title", getLabelByUserLanguageName(cxt, "L_UpdateProfileWebTitle_Text"));
	  webExtras.putString("Item_URL",CMAP_Application.WEB_PAGE_UPDATE_USER_PROFILE_URL);
	  
	  OpenBrowserForSinglePage(cxt, webExtras, finish);
  }
  
  /**
   * Opens the configured get-started item when it exists and is visible. Errors are swallowed.
   */
  public static void OpenGetStartedDocument(Context cxt,Preferences prefs,Items_Helper helper,NextItemProvider CPV)
  {
	  
	  try {
		prefs.getAdminConfig();
		  
		  if (!IsNullOrEmpty(CMAP_Application.config.getGetStartedURLSuffix())) {
	
			  Item getStartedItem=helper.getItemByURLSuffix(CMAP_Application.config.getGetStartedURLSuffix());
			
			  if (!IsCatalogItemNullOrEmpty(getStartedItem)&&helper._IsVisibile(getStartedItem)) {
				  // The document is marked as shown for the current user before CPV opens it.
				  UtilityClass.mUpdateGetStartedDocuments(prefs);
				  CPV.openGetStartedDocument(getStartedItem,"");
			}
	
		}
	} catch (Exception e) {
	}
	  
  }
  
  
  /**
   * Adds the full-screen single-page flags to an existing bundle; a null bundle is ignored.
   */
  public static void addSinglePageDocumentFullScreenExtras(Bundle extras)
	{
	  if (extras!=null) {

        
       extras.putBoolean("HeaderVisible",true);

      extras.putBoolean("TitleOnly",true);
      extras.putBoolean("SideMenuVisible",false);
      extras.putBoolean("isFullScreenOnly",true);
      extras.putBoolean("appMenu",false);
      extras.putBoolean("CatalogItemsNavigation",false);
      
		}
	}
  
  /**
   * Opens a bundle as a standalone HTML page in Main_Entry: full screen, title only, online,
   * without side menu, app menu or catalog navigation.
   */
  public static void OpenBrowserForSinglePage(Context cxt,Bundle webExtras,boolean finish)
  {
	  if (webExtras!=null) {

		Intent i =new Intent(cxt,Main_Entry.class);  
		
		// These puts overwrite any same keys in the caller's bundle, which is changed in place.
		webExtras.putString("type","text/html");
        
       webExtras.putBoolean("HeaderVisible",true);
       
      webExtras.putBoolean("TitleOnly",true);
      webExtras.putBoolean("SideMenuVisible",false);
      webExtras.putBoolean("isFullScreenOnly",true);
      webExtras.putBoolean("offline",false);
      webExtras.putBoolean("CatalogItemsNavigation",false);
      webExtras.putBoolean("noUserTruck",true);
          
      webExtras.putBoolean("appMenu",false);
      
      i.putExtras(webExtras);
      
		if (finish) {
			((Activity) cxt).finish();
		}
		
		StartActivity(cxt,i);	
	}
  }

	/**
	 * Refreshes the HTTP client and stores its session cookies, except for classic private
	 * sessions. Internal web cookies also raise SetSessionId.
	 */
	public static void setSessionCookies(Context cxt) {

		if (!CMAP_Application.isClassicPrivate) {

			RemoteUtilityClass.ResetHttpClient(cxt);

			new Preferences(cxt).setSessionCookie(RemoteUtilityClass._SyncHttpClientCookies(cxt, ""));

			if (LoginUtilityClass.isInternalWebCookies()) {
				CMAP_Application.SetSessionId = true;
			}

		}

	}
	
	
	/**
	 * Closes the current activity and opens UserAccount_Activity to fetch the user context after
	 * token validation.
	 */
	public static void GetValidatedUserCxt(final Context cxt) 
	{
		Log("[Authentication]","Web Token Validated",Log.ERROR);

		((Activity) cxt).finish();
		StartActivity(cxt, GetUserCxtIntent(cxt));
		
	}

	/**
	 * Builds the UserAccount_Activity intent with getUserCxt=true, reusing stored private-session
	 * extras when there are any.
	 */
	private static Intent GetUserCxtIntent(Context cxt)
	{
		Intent intent = new Intent(cxt, UserAccount_Activity.class);
		try {
			
			if (CMAP_Application.PrivateSessionWebExtras!=null) {
				
				CMAP_Application.PrivateSessionWebExtras.putBoolean("getUserCxt", true);
				intent.putExtras(CMAP_Application.PrivateSessionWebExtras);
				// The stored extras are consumed once, so a later call falls back to a fresh
				// bundle.
				CMAP_Application.PrivateSessionWebExtras=null;
				
			}else {
				Bundle extras = new Bundle();
				extras.putBoolean("getUserCxt", true);
				intent.putExtras(extras);
			}
			
		} catch (Exception e) {
		}
		
		return intent;
	}
	
	/**
	 * Saves the query in recent search suggestions; mode 1 must match the suggestion provider's
	 * configured mode.
	 */
	public static void setSearchSuggestions(Context cxt,String queryString)
	{
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(cxt,
				CMAP_Application.SEARCH_AUTHORITY, 1);
		
		suggestions.saveRecentQuery(queryString, null);
		
	}
	

	
	/**
	 * Bundle for the query-results list with a fixed English title, a query marker, no connection
	 * needed and the side menu visible.
	 */
	public static Bundle _SearchItemExtras() {
		
		Bundle args=new Bundle();
		
		 args.putString("title", "Query Results");
		 args.putString("type","list");
		 args.putString("analytic_tag","QueryResults");
		 args.putString("URL_Suffix", "URL_Query");
		 
		 args.putBoolean("fromQuery", true);
		 args.putBoolean("isHomeScreen", false);
		 args.putBoolean("needConnection",false);
		 args.putBoolean("SideMenuVisible",true);
		 
		 return args;
		 
	}
	
	/**
	 * Builds a message/rfc822 send intent from the email's recipients, subject and body.
	 */
	public static Intent emailIntent(Command data_cmd,Email email) {
		
		String action=Intent.ACTION_SEND;
		
		try {
			if (data_cmd!=null&&email!=null) {
				if (email.getmFileList()!=null&&email.getmFileList().size()>0) {
					action=Intent.ACTION_SEND_MULTIPLE;
				}
			}
		} catch (Exception e) {
		}
		
		Intent emailIntent = new Intent(action);
				
		emailIntent.setType("message/rfc822");
		
		if (email!=null) {
			
			emailIntent.putExtra(Intent.EXTRA_EMAIL,email.getmTo());
            emailIntent.putExtra(Intent.EXTRA_CC,email.getmCc());
            emailIntent.putExtra(Intent.EXTRA_BCC,email.getmBcc());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, email.getmSubject());
            emailIntent.putExtra(Intent.EXTRA_TEXT,email.getmBody());
            if (data_cmd!=null) {
            	if (email.getmFileList()!=null && email.getmFileList().size()> 0)
	            {
					ArrayList<Uri> uri_list = new ArrayList<Uri>();

					// Attachments come from the command's posted files; the email's file list only
					// decides whether to attach and whether to send multiple.
					for (MultipartFileEntity file : data_cmd.getPost_Files()) {
						uri_list.add(file.uri);
					}
					emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri_list);
				}
            }
            
		}
		return emailIntent;
	}
	
	
	/**
	 * Shows an email-client chooser and raises the external-launch flag; failures are logged.
	 */
	public static void _StartEmail(Context cxt,Command data_cmd,Email email){
		
		try {
			CMAP_Application.isStartActivityForResult=true;
			StartActivity(cxt, Intent.createChooser(emailIntent(data_cmd,email),	"Choose an Email client :"));			
		} catch (Exception e) {
			
			Log.e("[Email Intent]", "Error",e);
		}
	}
	
	/**
	 * Reads and clears the from-background flag, so it returns true only once per background
	 * visit.
	 */
	public static boolean _IsAppBg(Context context)
	{
		Preferences prefs=new Preferences(context);
		
		boolean isBackground=prefs.isFromBg();

		if (isBackground) {
			prefs.setFromBg(false);	
		}
	
		return isBackground;
	}
	
	
	/**
	 * Handles a return from the background: online, it reruns StartManager with finish=true;
	 * offline, it shows a toast. It returns true in both cases and false when not returning.
	 */
	public static boolean _CheckAdminUpdate(Context cxt)
	{
		 if(_IsAppBg(cxt))
	      {
			if (RemoteUtilityClass.isInternetOn(cxt)) {
				Intent i=new Intent(cxt,StartManager.class);
				Bundle extras=new Bundle();
				extras.putBoolean("finish", true);
				i.putExtras(extras);
	  		    StartActivity(cxt, i);
	  	} else {
				show_Toast(cxt, getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));
			}
			return true;
	      }
		 
		 return false;
	}
	
	/**
	 * Reloads the config and opens its download URL: Play Store URLs go through _PlayStoreApp;
	 * others open in a viewer and the process exits. Any exception closes the activity.
	 */
	public static void _UpdateVersion(Context mContext) {
		try {
			new Preferences(mContext).getAdminConfig();
			String url = CMAP_Application.config.getUrlDownload();
			if (url.contains("play.google.com")) {
				_PlayStoreApp(mContext);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				StartActivity(mContext,intent);
				exit();
			}
		} catch (Exception e) {
			((Activity) mContext).finish();
		}

	}
	
	/**
	 * Resets request managers and clears stored preferences, then truncates item data on a
	 * separate thread.
	 */
	public static void InitApplicationData(Context cxt) {
		try {
			
			RemoteUtilityClass.ResetRequestManagers(cxt);
			new Preferences(cxt).clearStoredData();
			
			// The truncation is asynchronous, so this returns, and callers like _ResetApplication
			// continue, before the data is gone.
			Thread t = new Thread() {

				@Override
				public void run() {
					UtilityClass.clearData(cxt, true);
				}
			};
			
			t.start();
			
		} catch (Exception e) {
			Log.e("[Init ]", "Error", e);
		}
	}

	public static boolean IsNullOrEmpty(String str){
		return str == null || str.length() == 0;
	}

	/**
	 * Case-insensitive equality where two nulls or two empty strings are equal. Example: "HTML"
	 * and "html" give true.
	 */
	public static boolean IsEqualString(String newType,String oldType)
	{
		return (newType==null&&oldType==null)||(newType.length() == 0&&oldType.length() == 0) ? true : newType.equalsIgnoreCase(oldType);
	}

	public static boolean IsNullOrEmpty(ArrayList list){
		return list == null || list.size() == 0;
	}

	public static boolean IsNullOrEmpty(CatalogItem catalogItem){
		if (catalogItem == null)
			return true;
		return IsNullOrEmpty(catalogItem.getItems());
	}


	/**
	 * Encodes with the platform charset. Base64.DEFAULT wraps lines and ends with a newline. Null
	 * or empty input, and failures, return the input.
	 */
	public static String _EncodeBase64(String data) {

		try {
			if (data != null && !data.equals("")) {
				data = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
			}
		} catch (Exception e) {
		}

		return data;
	}

	/**
	 * Returns the input unchanged when it is null, empty or not valid base64.
	 */
	public static String _DecodeBase64(String encoded) {

		try {
			if (encoded != null && !encoded.equals("")) {
				encoded = new String(Base64.decode(encoded, Base64.DEFAULT));
			}

		} catch (Exception e) {
		}

		return encoded;
	}
	
	
	/**
	 * Replaces everything in root with one TextView showing the HTML description in the config's
	 * font color, on the UI thread.
	 */
	public static void _ShowTextViewError(final Context cxt,final ViewGroup root,final String description)
	{
		

		((Activity) cxt).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				root.removeAllViews();
				TextView errorTextView=new TextView(cxt);
				
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
				params.setMargins(10, 20, 10, 20);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
					root.addView(errorTextView,params);

					errorTextView.setTextSize(18);
					
					errorTextView.setTextColor(new Preferences(cxt).getAdminConfig().getFontColor());
					errorTextView.setText(Html.fromHtml(description));
					errorTextView.setVisibility(View.VISIBLE);

					
			}
		});
		
		
		
	}
	
	
	public static void _PlayStoreApp(Context cxt)
	{
		
		 Intent intent= new Intent(Intent.ACTION_VIEW);
		 
		 String MARKET_URL="market://details?id=";
		 String GOOGLE_PLAY_URL="http://play.google.com/store/apps/details?id=";
		  

		 if (CMAP_Application.PACKAGE==null) {
			 CMAP_Application.PACKAGE=cxt.getPackageName();
		}
		 try {
			 
		 intent.setData(Uri.parse(MARKET_URL + CMAP_Application.PACKAGE));

		 
		 } catch (ActivityNotFoundException anfe) {
		 intent.setData(Uri.parse(GOOGLE_PLAY_URL + CMAP_Application.PACKAGE));
		 
		 }

		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					   Intent.FLAG_ACTIVITY_CLEAR_TASK
					   );
		 
		 
		 ((Activity) cxt).finish();
		 
		StartActivity(cxt, intent);	
	}
	
	/**
	 * True when the running version is below the configured minimum; a missing or malformed
	 * version gives false.
	 */
	public static boolean _CheckLatestVersion() 
	{
		try {
			Version currentVersion=new Version(CMAP_Application.CMAP_Version);
			Version minVersion=new Version(CMAP_Application.config.getMinVersion());
			LogD("[App Update]"," "+currentVersion.get()+"/"+minVersion.get());
	
			return  _CheckVersionToBool(currentVersion, minVersion);
			
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		
		return false;
	}
	
	private static boolean _CheckVersionToBool(Version currentVersion,Version minVersion)
	{
		// Only compareTo returning exactly -1 triggers an update.
		boolean shouldUpdate= currentVersion.compareTo(minVersion)==-1;
		Log("[CMAP Update ?]",""+shouldUpdate,Log.ERROR);
				return shouldUpdate;
	}

	/**
	 * Non-cancelable update prompt: the update button runs _UpdateVersion, and cancel runs
	 * movetaskToBg, which ends the process.
	 */
	public static AlertDialog _UpdateDialog(final Context mContext) {
		return new AlertDialog.Builder(mContext)  
				.setTitle(getLabelByUserLanguageName(mContext, "L_VersionUpdateTitle_Text"))  
				.setIcon(android.R.drawable.ic_dialog_alert)  
				.setMessage(getLabelByUserLanguageName(mContext, "L_VersionUpdateMsg_Text"))
				.setCancelable(false)
				.setPositiveButton(getLabelByUserLanguageName(mContext, "L_VersionUpdateBt_Text"), new DialogInterface.OnClickListener() {  
	
		public void onClick(DialogInterface dialog, int id) {  
			_UpdateVersion(mContext);
			  
		}  
		})  
		.setNegativeButton(getLabelByUserLanguageName(mContext, "L_Cancel_Text"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {  
				movetaskToBg(mContext);
			}  
		}).create(); 
	}
/******************************Language_Update*********************************/
	public static void UpdateLanguagePopUp() {
			// Refreshes the language popup only while it is showing; HideLanguagePopUp below
			// dismisses it under the same condition.
			if (LanguageUpdateLoader.quickAction != null&& LanguageUpdateLoader.quickAction.isShowing()) {
					LanguageUpdateLoader.quickAction.update();
				}
	}

	public static void HideLanguagePopUp() {
			if (LanguageUpdateLoader.quickAction != null&& LanguageUpdateLoader.quickAction.isShowing()) {
				LanguageUpdateLoader.quickAction.dismiss();
			}
	}

	/**** Encryptage*****/
	
	public static String encrypt(Context cxt,String str)
	{
		try {
			

			// Empty input, or any failure to build the cipher or encrypt, returns the input
			// unchanged.
			if (!IsNullOrEmpty(str)) {
				
				// Create PBE SecretKey	
		        Cipher pbeCipher= getCipher(cxt,Cipher.ENCRYPT_MODE);
		        if (pbeCipher!=null) {
					// UTF-8 bytes are encrypted and base64-encoded without line breaks.
					return new String(Base64.encode(pbeCipher.doFinal(str.getBytes("UTF8")), Base64.NO_WRAP), "UTF8");
				}
			}
			
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Builds a password-based cipher whose password is the telephony device id. Text encrypted on
	 * one device decrypts only with the same id; any failure returns null.
	 */
	private static Cipher getCipher(Context cxt,int mode) {
		Cipher pbeCipher = null;
		
		try {
			 TelephonyManager tManager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
			 String uid = tManager.getDeviceId();
			 
			 pbeCipher = Cipher.getInstance(CMAP_Application.CIPHER_FACTORY);
		     PBEKeySpec keySpec = new PBEKeySpec(uid.toCharArray());
		     SecretKey passwordBasedKey =  SecretKeyFactory.getInstance(CMAP_Application.KEY_FACTORY).generateSecret(keySpec);
		
		     // A fixed salt string and 20 iterations; encrypt and decrypt must use identical
		     // values.
		     AlgorithmParameterSpec  PBEParameterSpec = new PBEParameterSpec("android_id".getBytes("UTF8"), 20);
		     pbeCipher.init(mode,passwordBasedKey,PBEParameterSpec);
		     
		     return pbeCipher;
		} catch (Exception e) {
			Log.e("[Cipher]","",e);
			pbeCipher = null;
		}
	     
		return pbeCipher;
	}

	/**
	 * Reverses encrypt. Empty input, an unavailable cipher, or data that does not decrypt returns
	 * the input unchanged.
	 */
	public static String decrypt(Context cxt,String str)
	{
		try {
			if (!IsNullOrEmpty(str)) {
				
				 Cipher pbeCipher= getCipher(cxt,Cipher.DECRYPT_MODE);
				 
				if (pbeCipher!=null) {
			 
				 return new String(pbeCipher.doFinal(Base64.decode(str, Base64.DEFAULT)), "UTF8");
				
				}
			}
			
		} catch (Exception e) {
		}
		
		return str;
	}
	
	/**
	 * Walks up the Activity parent chain until a context implements IFragmentActivity and returns
	 * it.
	 */
	public static Context _SetMainContext(Context context)
	{
		if (!(context instanceof IFragmentActivity)) {
			return _SetMainContext(((Activity) context).getParent());
		}else return context;
	}
	
	/**
	 * Walks up parents to the Main_Entry activity; with none in the chain it returns the topmost
	 * activity reached.
	 */
	public static Activity getMainEntryActivity(Context cxt) {
	    Activity activity;
	    if (cxt instanceof Main_Entry) {
	    	activity = (Activity) cxt;
	    }
	    else {
	    	Activity parent = ((Activity) cxt).getParent();
	    	if (parent != null) {
	    		activity = getMainEntryActivity(parent);
	    	} else {
	    		activity = (Activity) cxt;
	    	}
	    }
	    return activity;
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest: 10 at density 2.0 gives 20, and 3 at 1.5 gives
	 * (4.5+0.5) = 5.
	 */
	public static int getDimension(Context context,int px) 
	{
		Resources res = context.getResources();
		float scale = res.getDisplayMetrics().density;
		int value = (int) (px * scale + 0.5f);
		
		return value;
	}
	
	/**
	 * TypedValue conversion truncates: 3 dp at density 1.5 gives 4.
	 */
	public static int dpToPx(Resources res,int dp)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
	
	/**
	 * Multiplies the dimension resource's value by density and rounds to the nearest int.
	 */
	public static int _Dimension(Context context,int id) 
	{
		
		Resources res = context.getResources();
		float scale = res.getDisplayMetrics().density;
		int value = (int) (res.getDimension(id) * scale + 0.5f);
		
		return value;
	}
	
	/**
	 * Wraps text in a small HTML page: a viewport with scale 2, and centered grey bold italic text
	 * with line breaks converted.
	 */
	public static String _DocumentText(Context context,String text)
	{
		return "<html><head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=2, user-scalable=no\">"
				+ "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-s8\" /></head><body>"
				+ "<br/>"
				+ "<font text-align=\"center\""
				+ " size=\""+"4"+"\""
				+ " color="+"\"#a8a5a1\""+">"
				+ "<i><b>" + NormalizeHtmlText(text)
				+ "</b></i></font>"
				+ "</body></html>";
	}
	
	/**
	 * Literal "\n" sequences and real line separators both end up as "<br/>".
	 */
	public static String NormalizeHtmlText(String txt)
	{
		try {

			txt=normalizeString(txt);
			txt = txt.replace(System.getProperty("line.separator"), "<br/>");

		} catch (Exception e) {
		}

		
		return txt;
	}
	
	/**
	 * The connection-aware error message as an HTML page.
	 */
	public static String _DocumentErrorText(Context cxt)
	{
		return _DocumentText(cxt,ErrorString(cxt));
	}
	
	/**
	 * Asks for confirmation; Yes sets the shared _Exit flag and closes the activity.
	 */
	public static void _ExitApplication(final Context cxt)
	{
		 new CustomDialog(cxt, getLabelByUserLanguageName(cxt, "L_ExitTitleDg_Text"),
				 getLabelByUserLanguageName(cxt, "L_ExitMsgDg_Text"),
				 getLabelByUserLanguageName(cxt, "L_Cancel_Text"),	
				 "",
				 getLabelByUserLanguageName(cxt, "L_Yes_Text")   
		 ){

			 @Override
			 public void onPositiveClick() {
				 super.onPositiveClick();

				 CMAP_Application._Exit = true;

				 ((Activity) cxt).finish();
			 }
		 	
		 }.show();
	}

	/**
	 * Null-safe prefix test: two nulls match, one null doesn't, and ignoreCase controls case.
	 */
	public static boolean StartsWith(String str, String prefix,boolean ignoreCase) {
		  if ((str != null) && (prefix != null)) {
		    if (prefix.length() > str.length())
		      return false;
		    return str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
		  }

		  return (str == null) && (prefix == null);
		}
	
	/**
	 * Null-safe substring test; an empty string on either side gives false.
	 */
	public static boolean ContainString(String str,String contains,boolean ignoreCase)
	{
		 if ((str != null) &&( contains != null)) {
		    if ((str.length()==0) || (contains.length()==0) || contains.length() > str.length())
		      return false;

		    return (ignoreCase ? str.toLowerCase().contains(contains.toLowerCase()): str.contains(contains));
		  }
		 
		 return false;
	}
	
	
	public static boolean UrlHasQuery(String url,String query)
	{
		return (ContainString(url, "?"+query+"=", true)||ContainString(url, "&"+query+"=", true));
	}
	
	/**
	 * Sends only a back-key down event to the activity; a failure shows an error toast.
	 */
	public static void _CallBackButtonEvent(final Context cxt)
	{
		try {
			((Activity) cxt).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));	
		} catch (Exception e) {
			_ShowErrorToast(cxt);
		}
	}
	
	/********* MANAGE_AUTHENTICATION_ITEM_DOWNLOAD****************/
	
	public static void _ManageAuthenticatedItem(final Context mContext,Items_Helper helper,NextItemProvider CPV) 
	{
			Item Auth_Item;
			
			// Retries the document that needed authentication after login. Without a stored item,
			// an error toast is shown on the UI thread.
			if (CMAP_Application.Current_Auth_Item!=null) {
				// After a user change, the item is looked up again in the new user's data;
				// otherwise the stored item is reused.
				if (CMAP_Application.User_Changed) {
					Auth_Item= helper.getItemByURLSuffix(CMAP_Application.Current_Auth_Item.getURLSuffix());
				}else {
					Auth_Item=CMAP_Application.Current_Auth_Item;
				}

				if(Auth_Item!=null&&helper._IsVisibile(Auth_Item))
				{
					CMAP_Application.Current_Auth_Item_Authenticated=true;
					CPV.setNextByType(null, Auth_Item, CMAP_Application.Current_Auth_Item_AnalyticTag);
				}
				else {
					 
					String ErrorMsg="- Error Loading Document For User - <br/>"+CMAP_Application.user.getUserFullName();

					String ErrorBtMsg="Open Document For A Different User ?";

					_OpenAuthenticateDocumentFg(mContext, CMAP_Application.Current_Auth_Item, CMAP_Application.Current_Auth_Item_AnalyticTag, ErrorMsg,true,ErrorBtMsg);
				}
			}else {
				((Activity) mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_Error_Text"));
					}
				});
			}
	}
	
	/**
	 * Closes a fragment on the UI thread. A host pops it with the error flag, and an
	 * IFragmentManager gets the error description when the fragment implements IFragment.
	 */
	public static void onFragmentFinish(final Context cxt,final Fragment fg,final boolean error,final String errorDesc)
	{
		if (cxt!=null && cxt instanceof Activity) {
			try {
				
				((Activity) cxt).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if (cxt instanceof IFragmentActivity) {
							((IFragmentActivity) cxt).popContent(error);
						}else if (cxt instanceof IFragmentManager &&  fg instanceof IFragment) {
							((IFragmentManager) cxt).delegateFgErrorHandler((IFragment) fg,errorDesc);
						}
						
					}
				});

			} catch (Exception e) {
				Log.e("[Finish Fragment]", "Error", e);
			}
		}
	}
	
	/**
	 * Asks to reset, with wording for public or private users; Yes clears app data and restarts at
	 * StartManager.
	 */
	public static void _ResetApplication(final Context cxt)
	{
		
		String message;

		if (LoginUtilityClass.IsUserPublic()) {
			message=getLabelByUserLanguageName(cxt, "L_ResetDialogPublic_Msg_Text");
		}else {
			message=getLabelByUserLanguageName(cxt, "L_ResetDialogPrivate_Msg_Text");
		}
		
		 new CustomDialog(cxt, getLabelByUserLanguageName(cxt, "L_ResetDialogTitle_Text"),
				 message,
				 getLabelByUserLanguageName(cxt, "L_No_Text"),	
				 "",
				 getLabelByUserLanguageName(cxt, "L_Yes_Text")   
		 ){

			 @Override
			 public void onPositiveClick() {
				 super.onPositiveClick();
				 InitApplicationData(cxt);
				 
				 _Start(cxt);
				
			 }
		 	
		 }.show();
	}
	
	
	/**
	 * Reads a UTF-8 stream fully in 1024-char chunks and closes it. Null streams, exceptions and
	 * OutOfMemoryError give "".
	 */
	public static String InputStreamtoString(InputStream is) throws IOException 

	{ 
		String s="";
		
		try {
			
	if ( is != null ) { 
		Writer writer = new StringWriter(); 

	char[] buffer = new char[1024]; 
	try 
	{ 
	Reader reader = new BufferedReader( 
	new InputStreamReader(is, "UTF-8")); 
	int n; 
	while ((n = reader.read(buffer) ) != -1) 
	{ 
	writer.write(buffer, 0, n); 
	} 
	} 
	finally { 
	is.close(); 
	} 
	s = writer.toString();
	} 
	
		} catch (OutOfMemoryError m) {
			
			Log.e("[Error Time Out]", "",m);
			return"";
		}
	catch (Exception e) {
		Log.e("[Error]", "",e);
		return "";
		}
	return s; 
	}
	
	
	/**
	 * Collects descendants whose tag equals the given tag, depth first; the root's own tag is not
	 * checked.
	 */
	public static List<View> getViewsByTag(ViewGroup root, String tag){
	    List<View> views = new ArrayList<View>();
	    
	    if (root!=null) {
	    	final int childCount = root.getChildCount();
		    for (int i = 0; i < childCount; i++) {
		    	final View child = root.getChildAt(i);
		        // A child group's matches are added before the child itself.
		        if (child instanceof ViewGroup) {
		            views.addAll(getViewsByTag((ViewGroup) child, tag));
		        }

		        final Object tagObj = child.getTag();
		        if (tagObj != null && tagObj.equals(tag)) {
		            views.add(child);
		        }

		    }	
		}
	    
	   return views;
	}
	
	/**
	 * Reports the offline state to analytics when the connection returns; errors are ignored.
	 */
	public static void OnInternetActivated(Context cxt) {
		try {
			AnalyticsHelper._TagOffLine(cxt);
		} catch (Exception e) {}
	}

	public static void OnInternetDisactivated(Context cxt) {
		try {
			// The receiver's context is no Activity, which show_Toast needs; onReceive runs on the UI thread.
			Toast.makeText(cxt, getLabelByUserLanguageName(cxt, "L_No_Conn_Text"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {}
		
	}
	
		
	public static void LogD(String title,String msg)
	{
		Log(title, msg, Log.DEBUG);
	}
	
	public static void LogI(String title,String msg)
	{
		Log(title, msg, Log.INFO);
	}
	
	public static void LogV(String title,String msg)
	{
		Log(title, msg, Log.VERBOSE);
	}
	
	public static void LogE(String title,String msg)
	{
		Log(title, msg, Log.ERROR);
	}


	/**
	 * Writes to logcat only when CMAP_Application.DEBUG is set, prefixing ": ". Modes other than
	 * VERBOSE, DEBUG, WARN and ERROR log at info level.
	 */
	public static void Log(String title, String msg,int mode) {
		if (CMAP_Application.DEBUG) {

			switch (mode) {
			case Log.VERBOSE:
				Log.v(title, ": " + msg);
				break;
			case Log.DEBUG:
				Log.d(title, ": " + msg);
				break;

			case Log.WARN:
				Log.w(title, ": " + msg);
				break;
				
			case Log.ERROR:
				Log.e(title, ": " + msg);
				break;
			default:
				Log.i(title, ": " + msg);
			}

		}
	}

	/**
	 * Fills the cached metrics on the first call only, so later sizes keep the orientation of that
	 * first call.
	 */
	public static DisplayMetrics getScreenMetrics(Activity cxt)
	{
		if (metrics==null) {
			metrics = new DisplayMetrics();
			cxt.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		return metrics;
	}

	public static float getScreenDensity(Context cxt) {
		return getScreenMetrics((Activity) cxt).density;
	}

	public static int getScreenDensityDpi(Context cxt) {
		return getScreenMetrics((Activity) cxt).densityDpi;
	}

	public static int getScreenHeight(Context cxt) {
		return getScreenMetrics((Activity) cxt).heightPixels;
	}

	public static int getScreenWidth(Context cxt) {
		return getScreenMetrics((Activity) cxt).widthPixels;
	}

	/**
	 * Min and max ignore orientation, so they remain correct after rotation despite the cache.
	 */
	public static int getScreenMinWidth(Context cxt) {
		return Math.min(getScreenWidth(cxt), getScreenHeight(cxt));
	}
	
	public static int getScreenMaxWidth(Context cxt) {
		return Math.max(getScreenWidth(cxt), getScreenHeight(cxt));
	}

	/**
	 * True when at least one of the first data.size() list rows is checked; a null list or empty
	 * data gives false.
	 */
	public static <T> boolean isMinimumListItemSelected(ListView list,ArrayList<T> data)
	{
		if (list!=null&&!IsNullOrEmpty(data)) {
			for (int i = 0; i < data.size(); i++) {
				if(list.isItemChecked(i))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Closes the side menu and consumes the touch when the menu's actions are open and the touch
	 * is outside them and not on the menu button; otherwise it returns false.
	 */
	public static boolean preventSideMenuOutSideClick(MotionEvent ev)
	{
		try {
			if ((CMAP_Application.SideMenu_BT==null||!CMAP_Application.SideMenu_BT.isShown()||!isViewContains(CMAP_Application.SideMenu_BT, (int) ev.getRawX(), (int) ev.getRawY()))
					&& CMAP_Application.mSideMenuWrapper!=null
					&& !CMAP_Application.mSideMenuWrapper.isContentShown()
					&&CMAP_Application.mSideMenuWrapper.isActionsShown()
					&&!isViewContains(CMAP_Application.mSideMenuWrapper.getActionsContainer(), (int) ev.getRawX(), (int) ev.getRawY()))
			{
					CMAP_Application.mSideMenuWrapper.showContent();
					return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Closes the side menu if its actions are showing and returns whether it did.
	 */
	public static boolean closeSideMenu()
	{
		if (CMAP_Application.mSideMenuWrapper!=null&&CMAP_Application.mSideMenuWrapper.isActionsShown())
		{
			CMAP_Application.mSideMenuWrapper.showContent();
			return true;
		}

		return false;
	}

	/**
	 * At the task root, back asks to log out (login page in public mode) or to exit; otherwise it
	 * just closes the activity.
	 */
	public static void AppBackClick(Context cxt,boolean isLoginPage)
	{
		if(((Activity) cxt).isTaskRoot())
		{
       	 if (isLoginPage&&CMAP_Application.config.getAuthenticationMode().equalsIgnoreCase("public")) {
       		UtilityClass._SetLogOutDialog(cxt,null,"", "");	
       		       		
		}else
		{
			_ExitApplication(cxt);
		}
		}else
		{
			((Activity) cxt).finish();
		}
	}

	/**
	 * Recognizes a server error document by the presence of all four of its tags.
	 */
	public static boolean isXmlError(String res)
	{
		return (!IsNullOrEmpty(res)
				&&res.contains("<Error>")
		&&res.contains("<Code>")
		&&res.contains("<Source>")
		&&res.contains("<Description>"));
	}
	
	/**
	 * Trims and removes every non-breaking space (U+00A0); null or empty gives "".
	 */
	public static String StringwithNoSpace(String st)
	{
		st = (IsNullOrEmpty(st) ? "" : st.trim().replaceAll("[\\u00A0]", ""));
		return st;
	}
	
	/**
	 * Shows the pending server error dialog once, then drops it so it isn't shown again.
	 */
	public static void ShowServerErrorAlert()
	{
		if (CMAP_Application.error_dialog!=null) {
			CMAP_Application.error_dialog.show();
			CMAP_Application.error_dialog=null;
		}
	}
	
	
	/**
	 * Replaces a cached page's old form token name and value with the current ones from config;
	 * failures are logged and the data is returned unchanged.
	 */
	public static String UpdateCachedWebDocument(String data) {
		try {
			if (data.contains("App.V_KEY_FORM")
					&& data.contains("App.V_VALUE_FORM ")) {

				// The token is the text between the first pair of single quotes after the marker:
				// "App.V_KEY_FORM='k1'" yields "k1".
				String oldformKey = data.substring(data.indexOf("App.V_KEY_FORM"))
						.split("'")[1];
				String oldformValue = data.substring(
						data.indexOf("App.V_VALUE_FORM")).split(
						"'")[1];

				if (!IsNullOrEmpty(oldformKey) && !IsNullOrEmpty(oldformValue)) {
					
					String formKey = CMAP_Application.config.getFormTokenName();
					String formValue = CMAP_Application.config.getFormTokenValue();
					
					
					data = data.replace(oldformKey, formKey).
							
					replace(oldformValue, formValue);

				}
			}
		} catch (Exception e) {
			Log.e("Update Document", "Err", e);
		}
		return data;
	}
	
	/**
	 * Reads the video's URI from VideoView's private mUri field by reflection and opens it
	 * externally; if the field is absent, an error toast is shown.
	 */
	public static void openVideoView(Context cxt,VideoView video)
	{

		try {
				
			Field mUriField = VideoView.class.getDeclaredField("mUri");
			mUriField.setAccessible(true);
			Uri data = (Uri) mUriField.get(video);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(data);
			StartActivity(cxt, intent);

		} catch (Exception e) {
			_ShowErrorToast(cxt);
		}
	
	}

	/**
	 * Loads the domain from Preferences when the base URL is empty, then reports whether one is
	 * now known.
	 */
	public static boolean IsAppReady(Context cxt)
	{
		if (IsNullOrEmpty(CMAP_Application.EnvBaseUrl)) {
			new Preferences(cxt).getDomain();
		}
		
		return !IsNullOrEmpty(CMAP_Application.EnvBaseUrl);
	}
	
	
	/**
	 * Clears saved HTTP-auth credentials, usernames, passwords and form data from WebView storage.
	 */
	public static void clearWebCacheDBs(Context cxt)
	{
		try {
				
				WebViewDatabase webDB = WebViewDatabase.getInstance(cxt);
			    webDB.clearHttpAuthUsernamePassword();
			    webDB.clearUsernamePassword();
			    webDB.clearFormData();
			
		} catch (Exception e) {
			Log.e("[WebCacheDB]", "Delete Error", e);
		}
	}

	/**
	 * True for an empty directory, a non-directory, or any error such as an unreadable listing.
	 */
	public static boolean isDirectoryEmpty(File dir) {

		try {

			if (dir.isDirectory()) {
				String[] files = dir.list();
				
				if (files.length	> 0) 
					return false;
			}
		} catch (Exception e) {
			Log.e("[Directory]", "Error", e);
		}

		return true;
	}
	
	/**
	 * Deletes files recursively but leaves every directory in place.
	 */
	public static void deleteDirectory(File dir) {
		try {
			String[] children = dir.list();
			if (children != null) {

				for (int i = 0; i < children.length; i++) {
					
					File file= new File(dir, children[i]);
					if (!file.isDirectory()) {
						file.delete();
						Log.v("[File Destroyed]", "" + file);
					}else
					{
						// Folders named "databases", in any case, are skipped, keeping their
						// contents.
						if (!file.getName().equalsIgnoreCase("databases")) {
							
							deleteDirectory(file);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("[DeleteFiles]", "Error", e);
		}
	}

}
