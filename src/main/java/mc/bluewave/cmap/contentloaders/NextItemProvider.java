/*
 * Turns a tapped catalog item into the screen or file that shows it. Click handlers feed
 * setNextByType, which may first send the user to UserAccount_Activity for authentication, then
 * either builds a fragment with a Bundle of extras or makes sure the item's video or PDF files are
 * saved locally before launching them. Downloads run on a worker thread and report back through a
 * Handler by message code: 1 launches, 0 repeats the attempt, and any other code shows an error
 * toast. Instance flags isGetStartedDoc and isFromSideMenu shape the extras and the authentication
 * check, and one lazily created LoadingDialog is shown before each download and hidden when its
 * handler receives a result.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.FlipView_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.Photo_Album_Fragment;
import mc.bluewave.cmap.fragments.Photo_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.fragments.SQLv_Fragment;
import mc.bluewave.cmap.fragments.Video_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataTab_Fragment;
import mc.bluewave.cmap.fragments.location.Map_Fragment;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.TagRule;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;
import mc.bluewave.cmap.ui.dialog.ShortCuts_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * Get fragment, extras or context to start fragment when an item is clicked
 * 
 */
public class NextItemProvider {

	/**
	 * Used for dialogs, toasts and intents; when it implements IFragmentActivity, fragments are
	 * pushed into it instead of starting Main_Entry.
	 */
	private Context mContext;

	private Items_Helper helper;
	
	/**
	 * True only while openGetStartedDocument runs; it skips the authentication check and adds
	 * full-screen extras in getExtras.
	 */
	private boolean isGetStartedDoc = false;
	
	/**
	 * Copied into every Bundle as SideMenuVisible and kept until setFromSideMenuItem changes it.
	 */
	private boolean isFromSideMenu = false;
	
	private LoadingDialog dialog;

	public NextItemProvider(Context cxt) {
		mContext = cxt;
		(new Preferences(mContext)).getAdminConfig();
		helper = new Items_Helper(mContext);
	}

	/**
	 * Nothing is wired when getLauncherItems returns null; the long-press shortcut dialog is
	 * attached only if customization is activated when this runs.
	 */
	public void onclickLauncher(final Fragment fg) {
		final CatalogItem launcher=helper.getLauncherItems();
		if (launcher!=null) {
			for (final Item item : launcher.getItems()) {
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setNextByType(v,item,"");
					}
				});
				if(CMAP_Application.config.isCustomizationActivated())
					item.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							new ShortCuts_Dialog(mContext, fg, item);
							return true;
						}
					});
			}
		}
	}

	/**
	 * Same wiring as onclickLauncher, for a single item passed in by the caller.
	 */
	public void onclickFastBar(final Item item, final Fragment fg) {
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextByType(v, item, "");
			}
		});
		if(CMAP_Application.config.isCustomizationActivated())
			item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new ShortCuts_Dialog(mContext, fg, item);
				return true;
			}
		});
	}

	/**
	 * Matching is case-insensitive through toUpperCase; LIST and RICHLIST share RichList_Fragment,
	 * and any unlisted type returns null, which _LaunchItem treats as a file to open.
	 */
	public Fragment getFragmentByType(String type) {
		Fragment fg = null;
		switch (type.toUpperCase()) {
			case "LAUNCHER":
				fg = new DashBoard_Fragment();
				break;
			case "LIST":
			case "RICHLIST":
				fg = new RichList_Fragment();
				break;
			case "IMAGESVIEW":
				fg = new Photo_Album_Fragment();
				break;
			case "IMAGE":
				fg = new Photo_Fragment();
				break;
			case "VIDEO":
				fg = new Video_Fragment();
				break;
			case "TEXT/HTML":
				fg = new HTML_Fragment();
				break;
			case "SQLV":
				fg = new SQLv_Fragment();
				break;
			case "FLIPVIEW":
				fg = new FlipView_Fragment();
				break;
			case "MAP":
				fg = new Map_Fragment();
				break;
			case "MAPDATACONTROLLER":
				fg = new MapDataController_Fragment();
				break;
			case "MAPDATATAB":
				fg = new MapDataTab_Fragment();
				break;
			case "MAPDATALIST":
				fg = new MapDataList_Fragment();
				break;
		}
		return fg;
	}
	
	public void setAlbumCurrentPhoto(Item item, String callerAnalyticTag){
		Fragment fg = new Photo_Fragment();
		Bundle objetbunble = getPhotoExtras(item, callerAnalyticTag);
		
		if ( objetbunble != null ) {
			fg.setArguments(objetbunble);
		}
		
		_Start(fg);
	}
	
	/**
	 * Starts from getExtras and adds album context; any exception, including a null parent, is
	 * swallowed and the plain extras are returned.
	 */
	private Bundle getPhotoExtras(Item item, String callerAnalyticTag) {
		Bundle extras = getExtras(item,callerAnalyticTag);
		try {
			Item parent = helper.getItemParent(item);
			if (parent.getURLSuffix() != null
					&& parent.getItemType().equalsIgnoreCase("ImagesView")) {
				// With three photos in the album the title becomes the album caption; with one it
				// stays the photo's own caption.
				if (parent.getSubItems().size() > 1)
					extras.putString("title", parent.getItemCaption());
				extras.putInt("currentIndex", item.getItemOrder());
				extras.putString("Parent_URL_Suffix", item.getParentURLSuffix());
			}
		} catch (Exception e) {

		}
		
		return extras;
		
	}

	/**
	 * Open Fragment according to item type received in item Example if
	 * item_Type=image you will call the photo fragment ...etc
	 * 
	 * @param item
	 *            item of catalog
	 */
	public void setNextByType(final View v, final Item item, String callerAnalyticTag) {
		// The view is disabled for 1000 ms so a double tap cannot open the item twice; new
		// Handler() binds to the calling thread's looper, so this needs a looper thread.
		if(v!=null){
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 1000);
		}
		boolean _ShouldAuthenticate = false; 
		// Current_Auth_Item_Authenticated works as a one-shot pass: when set, this call skips the
		// check and clears it, so only one open goes through unchecked.
		if ( !isGetStartedDoc ) {
			if ( !CMAP_Application.Current_Auth_Item_Authenticated )
				_ShouldAuthenticate = _CheckItemAuthenticate(item, callerAnalyticTag);	
			else 
				CMAP_Application.Current_Auth_Item_Authenticated = false;
		}
		if ( !_ShouldAuthenticate) {		
			if ( callerAnalyticTag == null )
				callerAnalyticTag = "";
			// The prefix checks are case-sensitive while the others ignore case, so "image/png"
			// goes to _OpenFolderItem but "Image/png" matches no branch and nothing opens.
			if (item.getItemType().equalsIgnoreCase("list")
					|| item.getItemType().equalsIgnoreCase("RichList")
					|| item.getItemType().equalsIgnoreCase("FlipView")
					|| item.getItemType().equalsIgnoreCase("ImagesView")
					|| item.getItemType().startsWith("image")) {
				_OpenFolderItem(item,callerAnalyticTag);
			} else if (item.getItemType().equalsIgnoreCase("text/html")
					|| item.getItemType().equalsIgnoreCase("SQLv")) {
				_LaunchItem(item, callerAnalyticTag);
			} else if (item.getItemType().startsWith("video")
					|| item.getItemType().equalsIgnoreCase("application/pdf")) {
				getFile(item, callerAnalyticTag);
			}
		}
		// Runs on every path, including when authentication diverted the item or no branch
		// matched.
		StyleUtilityClass.HideActionMenu();
	}
	
	/**
	 * Check if the current item in taped needs to be authenticated first
	 * @param item
	 * @return true if the item should be authenticated - Else, return false
	 */
	private boolean _CheckItemAuthenticate(Item item, String callerAnalyticTag) {
		// A failing rule lookup counts as needing no authentication, so the item opens directly.
		boolean  res = false;
		try {
			TagRule itemTag = item.getRuleByAction("authenticate");
			if ( itemTag != null ) {
				_AuthenticateItem(item, callerAnalyticTag);
				res = true;
			} 
		} catch (Exception e) {
		}
		return res;
	}
	
	public void _AuthenticateItem(Item item, String callerAnalyticTag) {
		// The item and tag go into application-wide static fields so they outlive this call;
		// offline, only an error toast shows and setNextByType does not open the item either.
		if (RemoteUtilityClass.isInternetOn(mContext)) {
			CMAP_Application.Current_Auth_Item = item;
			CMAP_Application.Current_Auth_Item_AnalyticTag = callerAnalyticTag;
			Intent intent = new Intent(mContext,UserAccount_Activity.class);
			intent.putExtra("Item_Auth", true);
			UtilityClass.StartActivity(mContext, intent);
			UtilityClass.LogD("[Item Authenticate]", "" + item.getURLSuffix());
		} else {
			UtilityClass._ShowErrorToast(mContext);
		}
		
		
	}
	
	private void _OpenFolderItem(final Item item,final String callerAnalyticTag) {
		// The progress dialog is hidden on every message; code 0 rescans with this same handler, 1
		// launches the folder, anything else shows an error toast.
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				hideProgress();
				switch (msg.what) {
				case 0:
					_GetSubDocuments(item,this);
					break;
				case 1:
					_LaunchItem(item,callerAnalyticTag);
					break;
				default:
					UtilityClass._ShowErrorToast(mContext);
					break;
				}
			}
		};
		_GetSubDocuments(item,handler);
	}
	
	/**
	 * Only video and PDF sub-items without a saved file are queued; for a folder with two PDFs,
	 * one already saved, one download starts.
	 */
	private void _GetSubDocuments(Item item, Handler handler) {
		CatalogItem download_items = new CatalogItem();
		for (Item subItem : item.getSubItems()) {
			if (subItem.getItemType().startsWith("video")
					|| subItem.getItemType().equalsIgnoreCase("application/pdf")) {
				String file_loaded_path = UtilityClass.fileExist(mContext, UtilityClass.ItemFileSaveName(subItem));
				if (UtilityClass.IsNullOrEmpty(file_loaded_path)) {
					download_items.add(subItem);
				}
			}

		}
		if (!UtilityClass.IsNullOrEmpty(download_items.getItems())) {
			download_File(download_items.getItems(), handler);
		} else {
			// With nothing to fetch, code 1 goes straight to the handler, so the folder opens
			// without a progress dialog.
			handler.sendEmptyMessage(1);
		}
	}

	private void _LaunchItem(Item item,String callerAnalyticTag) {
		if (item != null) {
			// An URL suffix starting with "http" means a saved file opened through a view intent,
			// not a fragment; so does a type that no fragment shows (a PDF, a MIME-typed image or video).
			if (item.getURLSuffix().startsWith("http")) {
				_OpenFile(item);
			} else {
				Fragment fg = getFragmentByType(item.getItemType());
				if (fg != null) {
					Bundle extras = getExtras(item,callerAnalyticTag);
					if (extras != null) {
						fg.setArguments(extras);
						_Start(fg);
					}
				} else
					_OpenFile(item);
			}
		}
	}

	/**
	 * Every fragment gets title, header, side-menu, type and analytic extras; HTML and SQLv items
	 * also get a full URL and offline flags, other types a URL suffix with needConnection false.
	 */
	public Bundle getExtras(Item item,String callerAnalyticTag) {
		Bundle extras = new Bundle();
		extras.putString("title", item.getItemCaption());
		extras.putBoolean("HeaderVisible",item.isHeaderVisible());
		extras.putBoolean("SideMenuVisible", isFromSideMenu);
		extras.putBoolean("isHomeScreen", false);
		String type = item.getItemType();
		extras.putString("type", type);

		extras.putString("analytic_tag", AnalyticsHelper.getDocumentTag(callerAnalyticTag, item.getItemCaption()));		

		if (type.equalsIgnoreCase("text/html") || type.equalsIgnoreCase("SQLv") ) {
			String URLSuffix = item.getURLSuffix();
			String url ="";
			if (type.equalsIgnoreCase("text/html")){
				url = CMAP_Application.HTML_URL+URLSuffix;
			}else if(type.equalsIgnoreCase("SQLv")){
				extras.putInt("Cmd", 3);
				extras.putString("xmlProps", "");
				// For suffix S, SQLv yields FILES_URL + S + "&DocQualifier=DOCQ1_MOBILITY"; a
				// query string Q then adds "&" + Q.
				url=CMAP_Application.FILES_URL+URLSuffix+"&DocQualifier=DOCQ1_MOBILITY";
			}
			
			// The query string is joined with "&" for HTML as well, so HTML_URL + S + "&" + Q when
			// Q is non-empty.
			url += UtilityClass.IsNullOrEmpty(item.getURLQueryString())?"":("&"+item.getURLQueryString())  ;
			extras.putString("Item_URL", url);
			extras.putString("URL_Suffix", URLSuffix);
			extras.putBoolean("offline",item.isOffLine());
			extras.putBoolean("resource_only",item.isOffLineResourceOnly());
			extras.putBoolean("last_cached",item.isOffLineLastCached());
			extras.putString("version",item.getItemVersion());
		} else {
			if (type.startsWith("image")) {//special case image extras
				extras.putBoolean("needConnection", false);
				extras.putString("URL_Suffix", item.getURLSuffix());
			} else {
				extras.putBoolean("needConnection", false);
				extras.putString("URL_Suffix", item.getURLSuffix());
				if (type.equalsIgnoreCase("list"))
					extras.putBoolean("simple_list", true);
			}

		}
		
		// Applied after all other extras have been set.
		if ( isGetStartedDoc ) {
			UtilityClass.addSinglePageDocumentFullScreenExtras(extras);
		}

		return extras;
	}

	/**
	 * Outside an IFragmentActivity the fragment itself is dropped; Main_Entry receives only its
	 * arguments as intent extras.
	 */
	private void _Start(Fragment fg) {
		if (mContext instanceof IFragmentActivity)
			((IFragmentActivity) mContext).pushContent(fg);
		else {
			Intent i = new Intent(mContext, Main_Entry.class);
			i.putExtras(fg.getArguments());
			UtilityClass.StartActivity(mContext, i);
		}

	}

	/**
	 * Launch the item if its file is already saved, otherwise download it first
	 * 
	 * @param item
	 *            item of catalog that will be saved & open
	 */
	private void getFile(final Item item, final String callerAnalyticTag) {
		// fileExist yields an empty result when the file is not saved, which triggers a download.
		String path = UtilityClass.fileExist(mContext, UtilityClass.ItemFileSaveName(item));
		if ( !UtilityClass.IsNullOrEmpty( path ) ) {
			_LaunchItem(item,callerAnalyticTag) ;
		} else {
			_DownloadFile(item, callerAnalyticTag);
		}
	}
	
	/**
	 * Bound to the main looper so results arrive on the UI thread whichever thread calls; code 0
	 * restarts the whole download, 1 launches, anything else shows a toast.
	 */
	public void _DownloadFile(final Item item,final String callerAnalyticTag){
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				hideProgress();
				switch (msg.what) {
				case 0:
					_DownloadFile(item,callerAnalyticTag);
					break;
				case 1:
					_LaunchItem(item,callerAnalyticTag);
					break;
				default:
					UtilityClass._ShowErrorToast(mContext);
					break;
				}
			}
		};
		ArrayList<Item> items= new ArrayList<>();
		items.add(item);
		download_File(items, handler);
	}

	/**
	 * The error toast shows both when no saved file exists and when _LaunchActionViewIntent
	 * reports it could not launch the view intent.
	 */
	private void _OpenFile(Item item) {
		String filename = UtilityClass.fileExist(mContext, UtilityClass.ItemFileSaveName(item));
		if (UtilityClass.IsNullOrEmpty(filename) || !UtilityClass._LaunchActionViewIntent(mContext, Uri.fromFile(new File(filename)), item.getItemType())){
			Toast.makeText(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_Error_Text"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One Download_OK among the results sends 1 even if others failed; otherwise one SESSION_NEXT
	 * sends 0; otherwise, including an empty list, 2 is sent. An exception stops the loop and
	 * sends 2.
	 */
	public void download_File(final ArrayList<Item> items, final Handler handler) {
		showProgress();
		new Thread(new Runnable() {
			public void run() {
				boolean Download_OK = false;
				boolean session = false;
				try {
					for (Item subItem : items) {
						String url;
						// Absolute URLs are used as given; suffixes are prefixed with FILES_URL.
						if (subItem.getURLSuffix().startsWith("http"))
							url = subItem.getURLSuffix();
						else
							url = CMAP_Application.FILES_URL+subItem.getURLSuffix();
						// The handler is also passed into SaveFile, so it may receive messages
						// beyond the final result code.
						String res= RemoteUtilityClass.SaveFile(mContext, handler, url, UtilityClass.ItemFileSaveName(subItem,url),1);
						if (res.equalsIgnoreCase("Download_OK")){
							Download_OK=true;
						}else if (res.equalsIgnoreCase("SESSION_NEXT")) {
							session=true;
						}
					}
					
					if (Download_OK)
						handler.sendEmptyMessage(1);
					else if(session)
						handler.sendEmptyMessage(0);
					else
						handler.sendEmptyMessage(2);
				} catch (Exception e) {
					Log.e("[FILE DOWNLOAD]", "Error",e);
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	public void openGetStartedDocument(Item item, String callerAnalyticTag) {
		
		// The flag holds only for the synchronous part of setNextByType; work finished later from
		// a download callback runs after it is reset.
		isGetStartedDoc = true;
		
		setNextByType(null, item, callerAnalyticTag);
		
		isGetStartedDoc = false;
	}
	
	/**
	 * Stays in effect for all later calls until changed again.
	 */
	public void setFromSideMenuItem(boolean fromMenu) {
		
		isFromSideMenu = fromMenu;
	}
	
	/**
	 * The dialog is created on first use and reused for every later download.
	 */
	private void showProgress() {
		if (dialog == null)
			dialog = new LoadingDialog(mContext);
		dialog.show();
	}
	
	/**
	 * Safe to call when no download ever started, since a null or hidden dialog is left alone.
	 */
	private void hideProgress() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
