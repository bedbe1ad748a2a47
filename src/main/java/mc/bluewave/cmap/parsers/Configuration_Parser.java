package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.ServiceLocator;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Configuration_Parser {
	/**
	 * Created anew by initiate() on every run; later used to load and save the admin config, the
	 * version code, the language and the stay-connected flag.
	 */
	private Preferences prefs;
	/**
	 * Publish key of the configuration present before parsing. It stays "" when there was none, so
	 * any non-empty new key then counts as a change in _CheckPublishKey.
	 */
	private String old_publish_key =  "";
	/**
	 * Reset key of the configuration present before parsing, or the marker "firstAppInstall" when
	 * none existed, which makes _CheckResetKey answer false.
	 */
	private String old_reset_key =  "";
	/**
	 * Set at the start of run() and read later by Preferences, analytics registration, URL
	 * resolution and the icon-saving threads.
	 */
	private Context mContext;

	/**
	 * Returns "_ResetApp" or "_UpdateVersion" before anything is stored, "_LabelList" when labels
	 * must be reloaded, and otherwise "XML_OK". Any Throwable, including a parse failure or a
	 * missing Configuration element, is reported and logged, and the method then returns "XML_OK".
	 */
	public String run(String XML, Context con) {
		try {
			// Stored before initiate() because the Preferences built there take this context.
			mContext = con;
			initiate();
			// - Document 
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities are never loaded
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Each external entity resolves to an empty stream, so a DOCTYPE reference
					// parses as empty text instead of being fetched.
					return new InputSource(new StringReader(""));
				}
			});
			// The XML string is turned into a UTF-8 byte stream for the parser.
			InputStream is = UtilityClass.StringToInputStream_UTF8(XML);
			org.w3c.dom.Document doc = db.parse(is);
			// Merges adjacent text nodes across the tree before it is walked.
			doc.getDocumentElement().normalize();
			// - Node
			NodeList nodeList = doc.getElementsByTagName("Configuration");
			Node node = nodeList.item(0);
			Element el = (Element) node;
			// Create ConfigurationModel
			CMAP_Application.config = new ApplicationConfig();
			_SetConfiguration(el.getChildNodes());
			// The reset check runs before _StoreAppConfig, so on a reset the new config is not
			// saved and no icons are fetched.
			if(_CheckResetKey())
				return "_ResetApp";
			// Also returns before anything is stored when UtilityClass reports a newer required
			// version.
			if(UtilityClass._CheckLatestVersion())
				return "_UpdateVersion";
			
			// Order matters: _CheckPublishKey and _CheckAppVersion may set Refresh_xml_catalogItem
			// and AppisUpgrade, and both _SaveIcons and the test below read those flags.
			_StoreAppConfig();
			_CheckPublishKey();
			_CheckAppVersion();
			// Passes true when an upgrade or a catalog refresh is flagged, false otherwise.
			_SaveIcons((CMAP_Application.AppisUpgrade || CMAP_Application.Refresh_xml_catalogItem) ? true : false);  
			// Labels are reloaded after an upgrade, after a catalog refresh, or when the
			// preferences say labels were never loaded.
			if(CMAP_Application.AppisUpgrade || CMAP_Application.Refresh_xml_catalogItem || !prefs.isLN_Loaded())
				return "_LabelList";
		} catch (Throwable e) {
			// Catches Throwable, so Errors as well as exceptions are reported with HIGH priority.
			CMAP_Application.__SendCrashReport(e,CrashReport.Priority.HIGH);
			UtilityClass.LogE("[Admin-Config Parser]", "Error -->" + e.getMessage());
		}
		// Reached both after a normal pass with no earlier return and after any caught failure.
		return "XML_OK";
	}
	
	/**
	 * Derives dependent flags from the parsed values, then persists the config. It sets the
	 * language, analytics and preferences as side effects.
	 */
	private void _StoreAppConfig(){
		// Guards against a null config; nothing is derived or saved then.
		if(CMAP_Application.config==null)
			return;
		// Must run before saving so a default language is applied to the global LN and
		// preferences.
		initLN();
		// Only ever clears stay-connected. A config that allows saving passwords leaves the stored
		// choice as it was.
		if(!CMAP_Application.config.isActivateSavePassword())
			prefs.setStayConnected(false);
		// StartMode is compared case-insensitively, and "index" forces IndexActivated on whatever
		// the IndexActivated key said.
		if(CMAP_Application.config.getStartMode().equalsIgnoreCase("index"))
			CMAP_Application.config.setIndexActivated(true);
		// Likewise "Launcher" or "launcher" forces LauncherActivated on.
		if(CMAP_Application.config.getStartMode().equalsIgnoreCase("launcher"))
			CMAP_Application.config.setLauncherActivated(true);
		// Runs after the start-mode lines so a launcher start counts. Example: FastBarActivated
		// false and StartMode "index" with LauncherActivated false turn customization off;
		// StartMode "launcher" keeps the parsed value.
		if(!CMAP_Application.config.isFastBarActivated() && !CMAP_Application.config.isLauncherActivated())
			CMAP_Application.config.setCustomizationActivated(false);
		// Analytics is set up from the final config before it is saved.
		initAnalytics();
		// Persists after every derived flag above is set.
		prefs.setAdminConfig();
	}
	
	/*-------------------
	 | Parses an integer and passes it on only when it is valid (not -1)
	 * -----------------*/
	private abstract class ToInteger{
		/**
		 * The constructor does all the work: each anonymous subclass is built and discarded at
		 * once. Example: "14" gives 14 and setValue(14) runs. Any input _StringToInteger turns
		 * into -1, including "-1" itself, leaves the setting untouched.
		 */
		public ToInteger(String val){
			int value = UtilityClass._StringToInteger(val);
			if(value!=-1)
				setValue(value);
		}
		/**
		 * Called from the superclass constructor; the subclasses here only touch static config, so
		 * no subclass field is read before it is initialised.
		 */
		public abstract void setValue(int Value); 
	}
	
	/**
	 * Compares the stored version code with the running one. Example: stored 5 and running 6 set
	 * AppisUpgrade and Refresh_xml_catalogItem to true. This method never sets either flag back to
	 * false.
	 */
	private void _CheckAppVersion(){
		int oldVersion = prefs.getVersionCode();
	    // Logged at ERROR level so the pair "old/new" shows up in filtered logs.
	    UtilityClass.Log("[Version]", " "+oldVersion+"/"+CMAP_Application.VersionCode, Log.ERROR);
	    if(CMAP_Application.VersionCode > oldVersion){
	    		CMAP_Application.AppisUpgrade = true;
	    		CMAP_Application.Refresh_xml_catalogItem = true;
	    }
	    // Stored on every run, so the next run sees equal codes and raises no upgrade.
	    prefs.setVersionCode();
	}
	
	/**
	 * A publish key that differs from the old one, ignoring case, forces a catalog refresh.
	 * Example: old "" and new "k2" refresh; old "K2" and new "k2" do not. The flag is never
	 * cleared here.
	 */
	private void _CheckPublishKey() {
		String new_key = CMAP_Application.config.getPublishKey();
		UtilityClass.LogE("[publish_key]", " "+old_publish_key+"/"+new_key);
		if (!new_key.equalsIgnoreCase(old_publish_key))
			CMAP_Application.Refresh_xml_catalogItem = true;		
	}
	
	/**
	 * Returns true only when a previous config existed, the new reset key is non-empty, and it
	 * differs from the old one ignoring case. Example: old "r1" and new "R1" give false; old "r1"
	 * and new "" give false; old "r1" and new "r2" give true.
	 */
	private boolean _CheckResetKey() {
		// On first install there is no earlier key to compare with, so a reset is never requested.
		if(old_reset_key.equals("firstAppInstall"))
			return false;
		String new_key =   CMAP_Application.config.getResetKey();
		UtilityClass.Log("[reset_key]", " "+old_reset_key+"/"+new_key,Log.ERROR);
		return !UtilityClass.IsNullOrEmpty(new_key) && (!new_key.equalsIgnoreCase(old_reset_key));
    }
	/*-------------------
	 | init LN
	 * -----------------*/
	private void initLN(){
		if(CMAP_Application.config.getDefaultLanguage()==null)
			return;
		if(prefs.getUser()!=null)
			return;
		// Replaces the global LN, then saves the language to preferences.
		CMAP_Application.LN = new LN_Key(CMAP_Application.config.getDefaultLanguage());
		prefs.setLanguage();
	}
    /*-------------------
     | init  Preferences
     * -----------------*/
    private void initiate(){
    	prefs = new Preferences(mContext);
    	prefs.getAdminConfig();
    	// No config after loading is treated as the first install.
    	if(CMAP_Application.config == null){
    		this.old_reset_key = "firstAppInstall";
    		return;
    	}
    		
    	this.old_publish_key = CMAP_Application.config.getPublishKey();
    	this.old_reset_key =  CMAP_Application.config.getResetKey();
    }
    
    /*----------------------------------------------------------------------
	 | method initAnalytics
	 | Registers the Analytics Service 
	 *---------------------------------------------------------------------*/
	private void initAnalytics(){
		// Must come first: it can turn analytics off, which the next test reads.
		_CheckAnalyticsEnabled();
		if(CMAP_Application.config.isAnalyticsEnabled()){
			// The service list and the initialised flag are reset so registration starts from an
			// empty list.
			CMAP_Application.services.clear();
			CMAP_Application.isAnalyticProviderInitialized = false;
			ServiceLocator.RegisterAnalyticsService(mContext);
		}
	} 
    
    /**
     * Turns analytics off when any of provider, client key or sub-domain is empty. It never turns
     * analytics on, so a complete set keeps whatever value the config already holds.
     */
    private void _CheckAnalyticsEnabled(){
		if(CMAP_Application.config.getAnalyticsProvider().equals("") ||
			CMAP_Application.config.getAnalyticsClientKey().equals("") ||
			CMAP_Application.config.getAnalyticsSubDomain().equals(""))
			CMAP_Application.config.setAnalyticsEnabled(false);
	}
	
	
	/**
	 * Walks the direct children of the given node, skipping non-element nodes. Each "add"
	 * element's key is matched case-insensitively against fixed names, and unknown keys are
	 * ignored. A repeated key is applied again in document order, so the last one wins.
	 */
	private void _SetConfiguration(NodeList childNodes) {
		NodeList nodeList = childNodes;
		for (int y = 0; y < nodeList.getLength(); y++) {
			Node node = nodeList.item(y);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) node;
				if (node.getNodeName().equalsIgnoreCase("add")) {
					// getAttribute returns "" for a missing attribute, so KEY and VALUE are never
					// null here. A missing value reaches the converters as "".
					String KEY = currentElement.getAttribute("key");
					// Values go to typed converters: colours through StyleUtilityClass.Color, font
					// styles through FontStyle, flags through _StringToBoolean (second argument
					// per key), and sizes through ToInteger. Names and URLs are stored as raw
					// strings.
					String VALUE = currentElement.getAttribute("value");
					// Customization Configuration
					if (KEY.equalsIgnoreCase("AddressFontColor")) CMAP_Application.config.setAddressFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("AddressFontName")) CMAP_Application.config.setAddressFontName(VALUE);
					else if (KEY.equalsIgnoreCase("AddressFontSize")) {
						new ToInteger(VALUE) {
							@Override
							public void setValue(int Value) {
								// Example: <add key="AddressFontSize" value="14"/> calls
								// setAddressFontSize(14).
								CMAP_Application.config.setAddressFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("BackgroundColor")) CMAP_Application.config.setBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ButtonBackgroundColor"))CMAP_Application.config.setButtonBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ButtonBackgroundColor2"))CMAP_Application.config.setButtonBackgroundColor2(StyleUtilityClass.Color(VALUE));
					// The matching is split into several separate if/else runs; a key falls out of
					// one run and is compared again in the next. Each key is still handled by the
					// setter whose name matches it.
					if (KEY.equalsIgnoreCase("ButtonBackgroundColorClicked"))CMAP_Application.config.setButtonBackgroundColorClicked(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ButtonBackgroundColorClicked2"))CMAP_Application.config.setButtonBackgroundColor2Clicked(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ButtonBackgroundColorTabUnselected"))CMAP_Application.config.setButtonBackgroundColorTabUnselected(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ButtonBackgroundColorTabUnselected2"))CMAP_Application.config.setButtonBackgroundColor2TabUnselected(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ButtonFontColor")) CMAP_Application.config.setButtonFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ButtonFontColorClicked"))CMAP_Application.config.setButtonFontColorClicked(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("NotificationFontBackgroundColor"))CMAP_Application.config.setNotificationFontBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("NotificationFontColor"))CMAP_Application.config.setNotificationFontColor(StyleUtilityClass.Color(VALUE));
					if (KEY.equalsIgnoreCase("ButtonFontColorTabUnselected"))CMAP_Application.config.setButtonFontColorTabUnselected(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("DescriptionFontColor"))CMAP_Application.config.setDescriptionFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("DescriptionFontName"))CMAP_Application.config.setDescriptionFontName(VALUE);
					else if (KEY.equalsIgnoreCase("DescriptionFontSize")){
						new ToInteger(VALUE){
							public void setValue(int Value){
								CMAP_Application.config.setDescriptionFontSize(Value);
							};
						};
					} else if (KEY.equalsIgnoreCase("DescriptionFontStyle"))CMAP_Application.config.setDescriptionFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("FontColor"))CMAP_Application.config.setFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("FontName"))CMAP_Application.config.setFontName(VALUE);
					if (KEY.equalsIgnoreCase("FontSize")){
						new ToInteger(VALUE){
							public void setValue(int Value){
								CMAP_Application.config.setFontSize(Value);
							};
						};
					} else if (KEY.equalsIgnoreCase("FontStyle"))CMAP_Application.config.setFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("HeaderColor"))CMAP_Application.config.setHeaderColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("HeaderFontName"))CMAP_Application.config.setHeaderFontName(VALUE);
					if (KEY.equalsIgnoreCase("HeaderFontSize")){
						new ToInteger(VALUE){
							public void setValue(int Value){
								CMAP_Application.config.setHeaderFontSize(Value);
							};
						};
					} else if (KEY.equalsIgnoreCase("HeaderFontStyle"))CMAP_Application.config.setHeaderFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("HeaderBackgroundColor"))CMAP_Application.config.setHeaderBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("HeaderBackgroundColor2"))CMAP_Application.config.setHeaderBackgroundColor2(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("MenuBackgroundColor"))CMAP_Application.config.setMenuBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("MenuBackgroundColorSelected"))CMAP_Application.config.setMenuBackgroundColorSelected(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("MenuBorderColor"))CMAP_Application.config.setMenuBorderColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("MenuFontColor"))CMAP_Application.config.setMenuFontColor(StyleUtilityClass.Color(VALUE));
					if (KEY.equalsIgnoreCase("MenuFontColorSelected"))CMAP_Application.config.setMenuFontColorSelected(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("MenuFontName"))CMAP_Application.config.setMenuFontName(VALUE);
					else if (KEY.equalsIgnoreCase("MenuFontSize")){
						new ToInteger(VALUE){
							public void setValue(int Value){
								CMAP_Application.config.setMenuFontSize(Value);
							};
						};
					} else if (KEY.equalsIgnoreCase("MenuFontStyle"))CMAP_Application.config.setMenuFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("MenuFontNameSelected"))CMAP_Application.config.setMenuFontNameSelected(VALUE);
					else if (KEY.equalsIgnoreCase("MenuFontSizeSelected")){
						new ToInteger(VALUE){
							public void setValue(int Value){
								CMAP_Application.config.setMenuFontSizeSelected(Value);
							};
						};
					} else if (KEY.equalsIgnoreCase("MenuFontStyleSelected")){
						// This style key is parsed as a plain integer through ToInteger, while the
						// other *FontStyle keys go through StyleUtilityClass.FontStyle.
						new ToInteger(VALUE){
							public void setValue(int Value){
								CMAP_Application.config.setMenuFontStyleSelected(Value);
							};
						};
					} else if (KEY.equalsIgnoreCase("MenuMargin")){
						new ToInteger(VALUE){
							public void setValue(int Value){
								CMAP_Application.config.setMenuMargin(Value);
							};
						};
					} else if (KEY.equalsIgnoreCase("NavigationColor"))CMAP_Application.config.setNavigationColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("NavigationFontColor"))CMAP_Application.config.setNavigationFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("NavigationFontName"))CMAP_Application.config.setNavigationFontName(VALUE);
					else if (KEY.equalsIgnoreCase("NavigationFontStyle"))CMAP_Application.config.setNavigationFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("NavigationFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setNavigationFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("SelectedPagerLineColor"))CMAP_Application.config.setSelectedPagerLineColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("UnSelectedPagerLineColor"))CMAP_Application.config.setUnSelectedPagerLineColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SliderBackgroundColor"))CMAP_Application.config.setSliderBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SliderBackgroundColor2"))CMAP_Application.config.setSliderBackgroundColor2(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SliderBackgroundColorActive"))CMAP_Application.config.setSliderBackgroundColorActive(StyleUtilityClass.Color(VALUE));
					if (KEY.equalsIgnoreCase("SliderBackgroundColorActive2"))CMAP_Application.config.setSliderBackgroundColorActive2(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("TitleFontColor"))CMAP_Application.config.setTitleFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("TitleFontName"))CMAP_Application.config.setTitleFontName(VALUE);
					else if (KEY.equalsIgnoreCase("TitleFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setTitleFontSize(Value);
							}
						};
					}
					if (KEY.equalsIgnoreCase("TitleFontStyle"))CMAP_Application.config.setTitleFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListBackgroundColorSelected"))CMAP_Application.config.setItemSelectedBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListTitleFontColorSelected"))CMAP_Application.config.setItemSelectedFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListBackgroundColor"))CMAP_Application.config.setItemListBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListMargin")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setItemListMargin(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("ItemListBorderColor")) CMAP_Application.config.setItemListBorderColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListTitleFontColor")) CMAP_Application.config.setItemListTitleFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListTitleFontName")) CMAP_Application.config.setItemListTitleFontName(VALUE);
					else if (KEY.equalsIgnoreCase("ItemListTitleFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setItemListTitleFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("ItemListTitleFontStyle")) CMAP_Application.config.setItemListTitleFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListDescriptionFontColor")) CMAP_Application.config.setItemListDescriptionFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListDescriptionFontName")) CMAP_Application.config.setItemListDescriptionFontName(VALUE);
					else if (KEY.equalsIgnoreCase("ItemListDescriptionFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setItemListDescriptionFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("ItemListDescriptionFontStyle")) CMAP_Application.config.setItemListDescriptionFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListDescriptionFontColorSelected")) CMAP_Application.config.setItemListDescriptionFontColorSelected(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("ItemListIcon")) CMAP_Application.config.setItemListIcon(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("ItemListDescription")) CMAP_Application.config.setItemListDescription(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("MapPathColor")) CMAP_Application.config.setMapPathColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("MapPathWidth")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setMapPathWidth(Value);
							}
						};
					}
					// Default Icons
					// ==============================================
					else if (KEY.equalsIgnoreCase("ImageFolderUrl")) CMAP_Application.config.setImageFolderUrl(VALUE);
					else if (KEY.equalsIgnoreCase("SplashScreen")) CMAP_Application.config.setSplashUrl(VALUE);
					else if (KEY.equalsIgnoreCase("DefaultIcon")) CMAP_Application.config.setDefaultIconUrl(VALUE);
					else if (KEY.equalsIgnoreCase("HeaderBackgroundImage")) CMAP_Application.config.setLogoUrl(VALUE);
					else if (KEY.equalsIgnoreCase("ItemListImage")) CMAP_Application.config.setListUrl(VALUE);
					else if (KEY.equalsIgnoreCase("ItemListImageActive")) CMAP_Application.config.setListActivUrl(VALUE);
					else if (KEY.equalsIgnoreCase("MenuImageExclusive")) CMAP_Application.config.setSingleListUrl(VALUE);
					else if (KEY.equalsIgnoreCase("MenuImageExclusiveActive")) CMAP_Application.config.setSingleListActivUrl(VALUE);
					else if (KEY.equalsIgnoreCase("MenuImageMultiple")) CMAP_Application.config.setMultipleListUrl(VALUE);
					else if (KEY.equalsIgnoreCase("MenuImageMultipleActive")) CMAP_Application.config.setMultipleListActivUrl(VALUE);
					// ==============================================

					// Geolocalisation Configurations
					else if (KEY.equalsIgnoreCase("GeolocationCurrentLocationDefaultLatitude")) CMAP_Application.config.setGeolocationCurrentLocationDefaultLatitude(VALUE);
					else if (KEY.equalsIgnoreCase("GeolocationCurrentLocationDefaultLongitude")) CMAP_Application.config.setGeolocationCurrentLocationDefaultLongitude(VALUE);
					else if (KEY.equalsIgnoreCase("GeolocationDistanceMinimumValue")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setGeolocationDistanceMinimumValue(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("GeolocationDistanceMaximumValue")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setGeolocationDistanceMaximumValue(Value);
							}
						};
					}
					// Authentification Configuration
					else if (KEY.equalsIgnoreCase("AuthenticationType")) CMAP_Application.config.setAuthenticationType(VALUE);
					else if (KEY.equalsIgnoreCase("AuthenticationMode")) CMAP_Application.config.setAuthenticationMode(VALUE);
					else if (KEY.equalsIgnoreCase("FormTokenValue")) CMAP_Application.config.setFormTokenValue(VALUE);
					else if (KEY.equalsIgnoreCase("FormTokenName")) CMAP_Application.config.setFormTokenName(VALUE);
					// Publishing
					else if (KEY.equalsIgnoreCase("PublishKey")) CMAP_Application.config.setPublishKey(VALUE);
					else if (KEY.equalsIgnoreCase("ResetKey")) CMAP_Application.config.setResetKey(VALUE);
					else if (KEY.equalsIgnoreCase("TitleActivated")) CMAP_Application.config.setTitleActivated(UtilityClass._StringToBoolean(VALUE,true));
					else if (KEY.equalsIgnoreCase("FastBarActivated")) CMAP_Application.config.setFastBarActivated(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("IndexActivated")) CMAP_Application.config.setIndexActivated(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("LauncherActivated")) CMAP_Application.config.setLauncherActivated(UtilityClass._StringToBoolean(VALUE,true));
					else if (KEY.equalsIgnoreCase("CustomizationActivated")) CMAP_Application.config.setCustomizationActivated(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("StartMode")) CMAP_Application.config.setStartMode(VALUE);
					else if (KEY.equalsIgnoreCase("DefaultLanguage")) CMAP_Application.config.setDefaultLanguage(VALUE);
					else if (KEY.equalsIgnoreCase("ActivateSavePassword")) {
						// Only the exact value "0" switches saving passwords off; any other value
						// leaves the ApplicationConfig default.
						if (VALUE.equals("0")) CMAP_Application.config.setActivateSavePassword(false);
					} else if (KEY.equalsIgnoreCase("ActivateChangeSetting")) {
						// Same rule: only "0" disables changing settings, and no value enables it
						// here.
						if (VALUE.equals("0")) CMAP_Application.config.setActivateChangeSetting(false);
					} 
					// Parameters
					else if (KEY.equalsIgnoreCase("NotificationHidden")) CMAP_Application.config.setNotificationHidden(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenUnitSetting")) CMAP_Application.config.setHiddenUnitSetting(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenCurrencySetting")) CMAP_Application.config.setHiddenCurrencySetting(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenDateFormatSetting")) CMAP_Application.config.setHiddenDateFormatSetting(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenLanguageSetting")) CMAP_Application.config.setHiddenLanguageSetting(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenSeparatorSetting")) CMAP_Application.config.setHiddenSeparatorSetting(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenPopoverLanguage")) CMAP_Application.config.setHiddenPopoverLanguage(VALUE);
					// User Menu
					else if (KEY.equalsIgnoreCase("HiddenLostPasswordButton")) CMAP_Application.config.setHiddenLostPasswordButton(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenLoginButtonHeader")) CMAP_Application.config.setHiddenLoginButtonHeader(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenChangePassword")) CMAP_Application.config.setHiddenChangePassword(UtilityClass._StringToBoolean(VALUE,false));
					// Side Menu
					else if (KEY.equalsIgnoreCase("HiddenGoToHomeMenu")) CMAP_Application.config.setHiddenGoToHomeMenu(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenGoToLauncherMenu")) CMAP_Application.config.setHiddenGoToLauncherMenu(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenGoToIndexMenu")) CMAP_Application.config.setHiddenGoToIndexMenu(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("HiddenLogginOutMenu")) CMAP_Application.config.setHiddenLogginOutMenu(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("ActivateSideMenu")) CMAP_Application.config.setActivateSideMenu(UtilityClass._StringToBoolean(VALUE,false));
					else if (KEY.equalsIgnoreCase("SideMenuDisplayUser")) CMAP_Application.config.setSideMenuDisplayUser(UtilityClass._StringToBoolean(VALUE,true));
					else if (KEY.equalsIgnoreCase("SideMenuDisplayUserPicture")) CMAP_Application.config.setSideMenuDisplayUserPicture(UtilityClass._StringToBoolean(VALUE,true));
					else if (KEY.equalsIgnoreCase("SideMenuDisplayHomePage")) CMAP_Application.config.setSideMenuDisplayHomePage(UtilityClass._StringToBoolean(VALUE,true));
					else if (KEY.equalsIgnoreCase("SideMenuBackgroundColor")) CMAP_Application.config.setSideMenuBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuUserBackgroundColor")) CMAP_Application.config.setSideMenuUserBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuUserFontColor")) CMAP_Application.config.setSideMenuUserFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuHomeTopBackgroundColor")) CMAP_Application.config.setSideMenuHomeTopBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuHomeBottomBackgroundColor")) CMAP_Application.config.setSideMenuHomeBottomBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuHomeFontColor")) CMAP_Application.config.setSideMenuHomeFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuCategoryBackgroundColor")) CMAP_Application.config.setSideMenuCategoryBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuCategoryFontColor")) CMAP_Application.config.setSideMenuCategoryFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuItemTopBackgroundColor")) CMAP_Application.config.setSideMenuItemTopBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuItemBottomBackgroundColor")) CMAP_Application.config.setSideMenuItemBottomBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuItemFontColor")) CMAP_Application.config.setSideMenuItemFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuNotifBackgroundColor")) CMAP_Application.config.setSideMenuNotifBackgroundColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuNotifRefreshFontColor")) CMAP_Application.config.setSideMenuNotifRefreshFontColor(VALUE);
					else if (KEY.equalsIgnoreCase("SideMenuNotifFontColor")) CMAP_Application.config.setSideMenuNotifFontColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuTopBorderColor")) CMAP_Application.config.setSideMenuTopBorderColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuBottomBorderColor")) CMAP_Application.config.setSideMenuBottomBorderColor(StyleUtilityClass.Color(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuUserFontName")) CMAP_Application.config.setSideMenuUserFontName(VALUE);
					else if (KEY.equalsIgnoreCase("SideMenuHomeFontName")) CMAP_Application.config.setSideMenuHomeFontName(VALUE);
					else if (KEY.equalsIgnoreCase("SideMenuCategoryFontName")) CMAP_Application.config.setSideMenuCategoryFontName(VALUE);
					else if (KEY.equalsIgnoreCase("SideMenuItemFontName")) CMAP_Application.config.setSideMenuItemFontName(VALUE);
					else if (KEY.equalsIgnoreCase("SideMenuNotifFontName")) CMAP_Application.config.setSideMenuNotifFontName(VALUE);
					else if (KEY.equalsIgnoreCase("SideMenuUserFontStyle")) CMAP_Application.config.setSideMenuUserFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuHomeFontStyle")) CMAP_Application.config.setSideMenuHomeFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuCategoryFontStyle")) CMAP_Application.config.setSideMenuCategoryFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuItemFontStyle")) CMAP_Application.config.setSideMenuItemFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuNotifFontStyle")) CMAP_Application.config.setSideMenuNotifFontStyle(StyleUtilityClass.FontStyle(VALUE));
					else if (KEY.equalsIgnoreCase("SideMenuUserFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setSideMenuUserFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("SideMenuHomeFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setSideMenuHomeFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("SideMenuCategoryFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setSideMenuCategoryFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("SideMenuItemFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setSideMenuItemFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("SideMenuNotifFontSize")) {
						new ToInteger(VALUE) {
							public void setValue(int Value) {
								CMAP_Application.config.setSideMenuNotifFontSize(Value);
							}
						};
					} else if (KEY.equalsIgnoreCase("HeaderAboutURLSuffix")) CMAP_Application.config.setHeaderAboutURLSuffix(VALUE);
					else if (KEY.equalsIgnoreCase("GetStartedURLSuffix")) CMAP_Application.config.setGetStartedURLSuffix(VALUE);
					// ==============================================
					else if (KEY.equalsIgnoreCase("Version")) CMAP_Application.config.setMinVersion(VALUE);
					else if (KEY.equalsIgnoreCase("ApplicationURLDownload")) CMAP_Application.config.setUrlDownload(VALUE);
					else if (KEY.equalsIgnoreCase("AnalyticsProvider")) CMAP_Application.config.setAnalyticsProvider(VALUE);
					else if (KEY.equalsIgnoreCase("AnalyticsClientKey")) CMAP_Application.config.setAnalyticsClientKey(VALUE);
					else if (KEY.equalsIgnoreCase("AnalyticsSubDomain")) CMAP_Application.config.setAnalyticsSubDomain(VALUE);
				} else if (node.getNodeName().equalsIgnoreCase("Android"))
				{
					// An "Android" element carries PRS_URL as an attribute, and its own "add"
					// children go through this same method. They are applied at the element's
					// position, so generic keys appearing after it override them.
					CMAP_Application.config.setPRS_URL(currentElement.getAttribute("PRS_URL"));
					_SetConfiguration(currentElement.getChildNodes());
				}
			}
		}
	}
	
	/**
	 * The splash image is fetched from a URL made absolute by _Url_Abs. Every other icon is
	 * fetched from the image folder URL joined to the icon name with plain concatenation, adding
	 * no separator. For example "img/" plus "logo.png" gives "img/logo.png". Each icon is saved
	 * under the file name held in the matching CMAP_Application field; for Buttons_Icons, the icon
	 * name is used both as the URL suffix and as the file name.
	 */
	private void _SaveIcons(boolean replace) {
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getSplashUrl())){
			__SaveOrLoadIcon(NavigationsUtilityClass._Url_Abs(mContext,CMAP_Application.config.getSplashUrl()), CMAP_Application.splash,replace);
			// Called right after the saving thread starts, without waiting for the file to be
			// written.
			UtilityClass.setSplashScreen(mContext);
		}
		// The icons below are all read from the image folder, so without one none is fetched.
		if(UtilityClass.IsNullOrEmpty(CMAP_Application.config.getImageFolderUrl()))
			return;
		//============================================================================================
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getLogoUrl())) 
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getLogoUrl(), CMAP_Application.logo,replace);
		// Each icon is fetched only when its name is non-empty.
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getDefaultIconUrl()))
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getDefaultIconUrl(), CMAP_Application.default_icon,replace);
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getListUrl())) 
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getListUrl(), CMAP_Application.listIcon,replace);
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getListActivUrl()))
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getListActivUrl(), CMAP_Application.listActivIcon,replace);
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getSingleListUrl()))
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getSingleListUrl(),  CMAP_Application.singleListIcon,replace);
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getSingleListActivUrl()))
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getSingleListActivUrl(),  CMAP_Application.singleListActivIcon,replace);
		
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getMultipleListUrl()))
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getMultipleListUrl(),  CMAP_Application.multipleListIcon,replace);
		if(!UtilityClass.IsNullOrEmpty(CMAP_Application.config.getMultipleListActivUrl()))
			__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + CMAP_Application.config.getMultipleListActivUrl(),  CMAP_Application.multipleListActivIcon,replace);
		//============================================================================================
		for(String icon : CMAP_Application.Buttons_Icons)
			if(!UtilityClass.IsNullOrEmpty(icon))
				__SaveOrLoadIcon(CMAP_Application.config.getImageFolderUrl() + icon, icon, replace);
	}
	/*------------------
	 | Save icon to Application storage
	 * 		Sotring the ressource icons as file Globally inside the Application 
	 * -----------------*/
	private void __SaveOrLoadIcon(final String icon, final String fileName, final boolean replace) {
		new Thread(){
			public void run() {
				// The replace flag is passed through unchanged for SaveIcon to act on.
				UtilityClass.SaveIcon(mContext, icon, fileName,replace);
			};
		}.start();
	}
}
