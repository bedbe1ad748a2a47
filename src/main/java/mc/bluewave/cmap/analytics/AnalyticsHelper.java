/*
 * Builds page and action tag strings for the home screen, documents, geolocation commands,
 * category selections and venues, and passes them to an analytics provider fetched through
 * ServiceLocator. Each static _Tag method starts a new thread. That thread builds a fresh helper
 * and calls one _Send method, so tagging runs off the calling thread. The constructor loads the
 * admin configuration. When analytics is enabled, it fetches the configured provider and
 * initializes it unless the shared CMAP_Application flag says that already happened. Every _Send
 * method does nothing when no provider was obtained, and segments inside a tag are joined with
 * "::".
 */
package mc.bluewave.cmap.analytics;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IAnalyticProvider;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;

public class AnalyticsHelper {
	
	public static final String QueryTag = "QueryResults";
	/**
	 * Prefix of the geolocation, category and venue tags.
	 */
	private static final String GeoTag = "Geolocation";
	public static final String Searchbrands = "Searchbrands";
	public static final String Searchsubcategory = "Searchsubcategory";
	public static final String Searchcategory = "Searchcategory";
	/**
	 * Prefix of the home tag, followed by a space and the language ID.
	 */
	private static final String HomeTag = "Home";

	private Context						mContext;
	/**
	 * Stays null when analytics is disabled, no provider matches the configured name, or the
	 * constructor throws; each _Send method checks it before use.
	 */
	private IAnalyticProvider 			logger;
	
	/**
	 * get instance of analytics Helper
	 * @param context
	 */
	public AnalyticsHelper(Context context)
	{
		this.mContext = context;
		// Any exception is swallowed, so a failed lookup leaves logger null and the helper
		// silently sends nothing.
		try
		{
			// get provider
			Preferences prefs = new Preferences(context);
			// Loads the admin configuration, which is read from CMAP_Application.config below; the
			// return value is not used.
			prefs.getAdminConfig();
			if (CMAP_Application.config.isAnalyticsEnabled())
			{
				String providerName = CMAP_Application.config.getAnalyticsProvider();
				// On first request for a name, GetService registers the provider in the shared
				// services map before returning it.
				logger = ServiceLocator.GetService(context, providerName);
				
				// initialize provider
				if (logger != null && !CMAP_Application.isAnalyticProviderInitialized)
					logger.initialize(context);				
			}
		}
		catch (Exception e)
		{};
	}
	
	// Home tag
	public void _SendHomeTag() {
		if (logger != null)
		{
			// For a language ID of "en", this yields "Home en".
			String home_tag = _GetHomeTag();
			 logger.tagPage(home_tag);
		}
	}
	
	private String _GetHomeTag()
	{	 
		Preferences prefs = new Preferences(mContext);
		String LN = prefs.getLanguage().getID();
		
		StringBuilder result = new StringBuilder(HomeTag).append(" " + LN);
		return result.toString();
	}
	/**
	 * Building document tag from nodeId title and selected/parent tag
	 * @param parentTag
	 * @param documentName
	 * @return
	 */
	public static String getDocumentTag(String parentTag, String documentName)
	{
		// Example: parent "Guide" and name "Hotels" give "Guide::Hotels". A parent already ending
		// in "Hotels" gives "". An empty or null parent gives just the document name, or "" when
		// that is empty too.
		String current ="";
		
		if (!UtilityClass.IsNullOrEmpty(parentTag))
		{
			if (!parentTag.endsWith(documentName))
			{
				StringBuilder Tag = new StringBuilder(parentTag);
				if (!parentTag.equals(""))
					Tag.append("::");
				Tag.append(documentName);			
				current = Tag.toString();
			}
		}
		else if (!UtilityClass.IsNullOrEmpty(documentName))
			current = documentName;
		return current;
	}
	/**
	 * Send Tag
	 * @param mTag
	 */
	public void _SendDocumentTag(String mTag)
	{
		// The tag is sent as given; the Xiti provider ignores an empty one.
		if (logger != null)
			logger.tagPage(mTag);
	}

	// GeoLoc Tag
	public void _SendGeoCmdTag() {
		if (logger != null)
		{
			String geo_cmd_tag = _GetGeoCmdTag();
			 logger.tagPage(geo_cmd_tag);
		}
	}

	/** build GEOLOC tag*/
	private String _GetGeoCmdTag() {
		// Example: mode m and selected IDs "12" and "34", where only 12 has the category name
		// "Cafes", give "Geolocation::m::Id::[Cafes,34]".
		StringBuilder result = new StringBuilder(GeoTag);
		Preferences prefs = new Preferences(mContext);
		// Loads the geo command and geo data from preferences before CMAP_Application.geoCommand
		// and Locations_Helper are read; the return values are not used.
		prefs.getGeoCommand();
		prefs.getGeoData();
		
		result.append("::" + Locations_Helper.getGeoCmdMode());
		
		// With no selected IDs, the tag ends after the mode segment.
		if (CMAP_Application.geoCommand.getSelectedIDs().size() > 0)
		{	
			result.append("::Id::[");
			// Puts a comma before every entry except the first.
			boolean first = true;
			String name="";
			for(String id : CMAP_Application.geoCommand.getSelectedIDs())
			{
				name = Locations_Helper.getCategoryName(id);				
				if(!first)
					result.append(",");
				
				// An empty category name keeps the raw ID in the tag.
				if (!name.equals(""))
					id = name;
				result.append(id);						
				
				first = false;
				
			}
			result.append("]");
		}
		
		return result.toString();
	}	

	
	/** Send Sub CategoryTag Tag */
	public void _SendCategoryTag(ListView listv, ArrayList<Categorie> currList, String tag) {

		if (logger != null)
		{
			String geo_cat_tag = _GetCategoryTag(listv, currList, tag);
			 logger.tagPage(geo_cat_tag);		 
		}	
	}
	
	
	/** build Sub Category GEOLOC tag*/
	private String _GetCategoryTag(ListView listv, ArrayList<Categorie> currList, String tag) {
		String search = tag;
		ArrayList<String> lst = getSelectedList(listv,currList);
		
		
		// When nothing is checked this returns "". Example: tag "Searchcategory" with "Bars" and
		// "Shops" checked gives "Geolocation::Searchcategory::[Bars,Shops]".
		if (lst.size() > 0)
		{
			StringBuilder result = new StringBuilder(GeoTag);
			result.append("::" + search);
			result.append("::[");
			boolean first = true;
			for(String name : lst)
			{					
				if(!first)
					result.append(",");
				result.append(name);
				
				first = false;				
			}
			
			result.append("]");
			return result.toString();
		}
		else return "";
	}	
	
	
	/**
	 * Assumes entry i of currList is shown as row i of listv; the loop runs over currList's size
	 * and reads each row's checked state.
	 */
	private ArrayList<String> getSelectedList(ListView listv, ArrayList<Categorie> currList)
	{
		ArrayList<String> selected = new ArrayList<String>();
		for(int i=0; i <  currList.size(); i++)
		{
			
			if(listv.isItemChecked(i))
			{		
				selected.add(currList.get(i).getcName());					
			}
		}
		return selected;
	}
	
	
	
	/** Send Search POI Tag Tag */
	public void _SendPoiTag(String VenueName) {

		if (logger != null)
		{
			String geo_poi_tag = _GetPoiTag(VenueName);
			logger.tagPage(geo_poi_tag);			
		}	
	}
	
	
	/** build GEOLOC tag*/
	private String _GetPoiTag(String venueName) {
		// Example: venue "Museum" gives "Geolocation::Museum".
		StringBuilder result = new StringBuilder(GeoTag);
		result.append("::" + venueName);
		return result.toString();
	}

	
	/** Send Search POI Tag Tag */
	public void _SendPoiBtnClickTag(String VenueName,String button) {

		if (logger != null)
		{
			String geo_btn_tag = _GetPoiBtnClickTag(VenueName,button);
			 // The type "action" is passed on to the provider, which Xiti turns into a click type
			 // by enum name.
			 logger.tagAction(geo_btn_tag, "action");			
		}	
	}
	/** build GEOLOC tag*/
	public String _GetPoiBtnClickTag(String venueName,String button) {
		// Extends the venue tag, so venue "Museum" and button "Call" give
		// "Geolocation::Museum::Call".
		StringBuilder result = new StringBuilder(_GetPoiTag(venueName));
		result.append("::" + button);
		return result.toString();
	}	

	/** Send offline tag */
	public void _SendOffline()
	{
		// Asks the provider to send any hits it has stored offline.
		if (logger != null)
			 logger.tagOffLine();			
	}
	
	// Send Stats functions
	public static void _TagHomePage(final Context mContext)
	{
		try {

			// A new thread starts on every call; the sent check happens only inside it.
			Thread t = new Thread() {
				public void run() {
					
					// Sent at most once per process, also when two threads ask at once. The flag is
					// set even when no provider was found.
					synchronized (AnalyticsHelper.class) {
						if (!CMAP_Application.isHomeTagSent) {
							AnalyticsHelper CMAP_AnalyticsHelper = new AnalyticsHelper(mContext);
							CMAP_AnalyticsHelper._SendHomeTag();
							
							CMAP_Application.isHomeTagSent = true;
						}
					}
				
				}
			};
			t.start();
		} catch (Exception ex) {
		}
	}
	
	public static void _TagDocument(final Context mContext, final String documentTag)
	{
		try {

			// Fire-and-forget: each call builds a fresh helper on its own thread, which reloads
			// the configuration before sending.
			Thread t = new Thread() {
				public void run() {
					
					AnalyticsHelper CMAP_AnalyticsHelper = new AnalyticsHelper(mContext);
					CMAP_AnalyticsHelper._SendDocumentTag(documentTag);					
				
				}
			};
			t.start();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Tag geo command
	 * @param mContext
	 */
	public static void _TagGeoCommand(final Context mContext) {
		try {

			Thread t = new Thread() {
				public void run() {
					
					AnalyticsHelper CMAP_AnalyticsHelper = new AnalyticsHelper(mContext);
					CMAP_AnalyticsHelper._SendGeoCmdTag();					
				
				}
			};
			t.start();
		} catch (Exception ex) {
		}
	}
	/**
	 * tag geo category command
	 * @param mContext
	 * @param listv
	 * @param currList
	 * @param tag
	 */
	public static void _TagGeoCategory(final Context mContext, final ListView listv, final ArrayList<Categorie> currList, final String tag) {
		
		try {

			// listv and currList are read when the thread runs, not when this method is called.
			Thread t = new Thread() {
				public void run() {
					
					AnalyticsHelper CMAP_AnalyticsHelper = new AnalyticsHelper(mContext);
					CMAP_AnalyticsHelper._SendCategoryTag(listv, currList, tag);					
				
				}
			};
			t.start();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Tag Poi
	 * @param mContext
	 * @param VenueName
	 */
	public static void _TagPoi(final Context mContext, final String VenueName) {
		try {

			Thread t = new Thread() {
				public void run() {
					
					AnalyticsHelper CMAP_AnalyticsHelper = new AnalyticsHelper(mContext);
					CMAP_AnalyticsHelper._SendPoiTag(VenueName);					
				
				}
			};
			t.start();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Tag Poi
	 * @param mContext
	 * @param VenueName
	 * @param buttonName
	 */
	public static void _TagPoiButton(final Context mContext, final String VenueName, final String buttonName) {
		try {

			Thread t = new Thread() {
				public void run() {
					
					AnalyticsHelper CMAP_AnalyticsHelper = new AnalyticsHelper(mContext);
					CMAP_AnalyticsHelper._SendPoiBtnClickTag(VenueName, buttonName);					
				
				}
			};
			t.start();
		} catch (Exception ex) {
		}
	}

	/**
	 * Tag Off Line
	 * @param mContext
	 */
	public static void _TagOffLine(final Context mContext) {
		try {

			// The Xiti provider flushes and then deletes its stored hits only when at least one is
			// stored.
			Thread t = new Thread() {
				public void run() {
					
					AnalyticsHelper CMAP_AnalyticsHelper = new AnalyticsHelper(mContext);
					CMAP_AnalyticsHelper._SendOffline();					
				
				}
			};
			t.start();
		} catch (Exception ex) {
		}
	}

}
