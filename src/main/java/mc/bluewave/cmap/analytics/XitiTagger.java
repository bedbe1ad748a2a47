package mc.bluewave.cmap.analytics;

import android.content.Context;
import android.util.Log;

import com.at.ATParams;
import com.at.ATTag;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IAnalyticProvider;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * All state is static, so every instance shares one ATTag and one set of site settings.
 */
public class XitiTagger implements IAnalyticProvider 
{
	// app tag
	private static final String TAG = "[XitiTagger]";
	// members data
	private static boolean mSecure = false;

	private static String mSubDomain = "";

	private static String mSiteId = "";

	private static String mSubSiteId = "";
	
	public static ATTag mAttag = null;

	public static XitiTagger getInstance() {
		return new XitiTagger();
	}

	@Override
	public void initialize(Context context) {
		// Parameters and the secure flag must be loaded before ATTag.init and setXitiMode read
		// them.
		try {
			// get xiti parameters
			setXitiParameters(context);
			// get security settings
			setSecure();
			UtilityClass.LogV(TAG, "mSubDomain " + mSubDomain);
			UtilityClass.LogV(TAG, "mSiteId " + mSiteId);
			UtilityClass.LogV(TAG, "mSubSiteId " + mSubSiteId);
			// call xiti init
			mAttag = ATTag.init(context, mSubDomain, mSiteId,mSubSiteId);

			// store sub domain and site id
			mAttag.setSubDomain(mSubDomain);
			mAttag.setSiteId(mSiteId);

			// set Xiti secure mode
			setXitiMode();
			// set Xiti offline mode
			setXitiOffLineMode();
			
			// Reached only after every step succeeds. On an exception the flag stays false, so
			// initialization is attempted again later.
			CMAP_Application.isAnalyticProviderInitialized = true;
		} catch (Exception e) {
			Log.e(TAG, "Initalize Error", e);
		}
	}
	
	/**
	 * Set xiti parameters
	 * @param context
	 */
	private void setXitiParameters(Context context) {
		Preferences prefs = new Preferences(context);
		prefs.getDomain();
		
		// load the Admin Configuration
		prefs.getAdminConfig();
		
		mSubDomain = CMAP_Application.config.getAnalyticsSubDomain();
		mSiteId = CMAP_Application.config.getAnalyticsClientKey();
		mSubSiteId = CMAP_Application.config.getAnalyticsSubSiteId();
	}

	/**
	 * Set XITI Server mode
	 */
	private void setXitiMode() {
		if (mSecure) {
			mAttag.setModeHttps(true);
		} else {
			mAttag.setModeHttps(false);
		}
	}

	/**
	 * Set Xiti OffLine mode
	 */
	private void setXitiOffLineMode()
	{
		// Always store hits offline until they are sent explicitly.
		mAttag.setOfflineMode(ATTag.OfflineMode.OfflineModeRequired);
		// Clear the hits already stored offline.
		mAttag.deleteHitsOffline(mAttag.getNbHitsOffline());			
	}

	/**
	 * Set Security mode according to protocol
	 */
	private void setSecure() {
		// The match is case-sensitive. Any other prefix selects HTTP mode.
		if (CMAP_Application.EnvBaseUrl.startsWith("https://")) {
			mSecure = true;
		} else {
			mSecure = false;
		}

	}

	@Override
	public void tagPage(String name) {
		 tag(name,null);		
	}

	@Override
	public void tagPage(String subSiteId, String name) {
		// Overwrites the shared sub-site ID, which then applies to all later tags.
		mSubSiteId  = subSiteId;
		tagPage(name);
	}


	@Override
	public void tagAction(String name,String type) {
		tag(name,type);
	}

	@Override
	public void tagAction(String name, String type, String subSiteId) {
		mSubSiteId  = subSiteId;
		tagAction(name,type);		
	}


	private void tag(String query,String type)
	{
		if (!UtilityClass.IsNullOrEmpty(query))
		{
			// The click part is added only when type is non-null. The page name is always set.
			ATParams atp = new ATParams();
			// Requires site xiti Id
			if (type != null)
				atp.xt_click(mSubSiteId,query,ATParams.clicType.valueOf(type));
			// Set the page name to be sent.
			atp.setPage(query);
			atp.xt_sendTag();
			// Records the most recently sent tag name.
			CMAP_Application.CurrentAnalyricsTag = query;
			 UtilityClass.LogE(TAG, String.format("Xiti tag sent: %s", query));
		}
	}
	

	@Override
	public void tagOffLine() {
		// Offline mode is required, so hits stay stored until this runs. The count is read before
		// sendNow, and the delete uses that same count.
		int mHitNumber = mAttag.getNbHitsOffline();
		UtilityClass.Log(TAG, String.format("Xiti Offline: %s",mHitNumber), Log.ERROR);	
		if (mHitNumber > 0)
		{
			ATTag.sendNow();
			mAttag.deleteHitsOffline(mHitNumber);
		}				
	}


}
