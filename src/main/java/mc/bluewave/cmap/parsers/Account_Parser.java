/*
 * Parses an account XML string in its constructor and makes the result the app-wide current user.
 * It first records the previous user name and data-language ID, then replaces
 * CMAP_Application.user with an empty User. A SAX handler fills that user's fields from element
 * text and attributes. The user, language and credentials are then written to Preferences, and the
 * session cookie is saved or emptied. Finally, comparing against the recorded values sets flags
 * such as User_Changed, Refresh_xml_catalogItem and Session_Down. Any Throwable stops the
 * remaining steps and is sent as a HIGH-priority crash report.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.User;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All work happens inside the constructor, and the object exposes no other public member.
 */
public class Account_Parser  {

	private Context mContext;
	
	/* Tags */
	private static final String USER_RIGHT_TAG = "Right";
	/**
	 * A "Tag" element carries its data in its Code and Value attributes, not in its text.
	 * setItemTag reads both.
	 */
	private static final String USER_ITEM_TAG = "Tag";
	private static final String USER_ITEM_CODE_TAG = "Code";
	private static final String USER_ITEM_VALUE_TAG = "Value";
	/**
	 * The text of this element becomes the user's base64 side-menu icon.
	 */
	private static final String USER_ICON_TAG = "PictureData";

	
	private Preferences prefs;

	/**
	 * Holds the previous user's tags only when that user existed and had tags. Otherwise it stays
	 * null and is passed as null to _UserTagRuleChanged.
	 */
	private ArrayList<String> oldTags;

	
	
	
	public Account_Parser(String in, Context cxt){
		try
		{
			// Must run before _NewUser. It reads the name of the user that _NewUser is about to
			// replace.
			_Initialize(cxt);
			
			/* Classes init. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities; ignored where the parser lacks these features
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) { }
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			SaxHandler dataHandler = new SaxHandler();
			xr.setContentHandler(dataHandler);
			
			// Replaces the global user just before parsing, so every setter the handler calls
			// lands on the new object.
			_NewUser();
			xr.parse(new InputSource(UtilityClass.StringToInputStream_UTF8(in)));
			
			//Store 
			_StoreUser();
			
			_SetWebSessionId();
			
			// Must come before _UserTagRuleChanged, which reads the User_Changed flag set here.
			_CheckUserChanged();
			_UserTagRuleChanged();
			_AddGetStartedDocument();
			
			
						
		}catch(Throwable e){
			// Catching Throwable also traps errors, not just exceptions. If a later step fails,
			// preferences may already hold the newly parsed user.
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.HIGH);
			UtilityClass.LogE("[User-Context Parser]", "Error -->" + e.getMessage());
		}
	}

	private void _Initialize(Context cxt)
	{
		mContext = cxt;
		prefs = new Preferences(mContext);
		prefs.getUser();
		
		if(CMAP_Application.user != null)
		{	
			// When there is no current user, the saved name stays "". This is how
			// _UserTagRuleChanged recognises a first sign-in.
			mLast_Saved_UserName = CMAP_Application.user.getUserName();
		}
		
		if(CMAP_Application.LN.getCCO_ID() != null)
		{	
			mLast_Saved_CCO_ID = CMAP_Application.LN.getCCO_ID();
		}
	}
	
	private void _SetWebSessionId()
	{
		// Only non-public users outside classic-private mode keep a web cookie. In that case a
		// pending SetSessionId flag is consumed once, skipping the save on that pass. Every other
		// user has the stored session cookie emptied.
		if(!LoginUtilityClass.IsUserPublic() && !CMAP_Application.isClassicPrivate)
		{
			if(CMAP_Application.SetSessionId)
				CMAP_Application.SetSessionId = false;
			else
				RemoteUtilityClass.saveWebCookie(mContext, prefs);
			
		}
		else
			prefs.emptySessionCookie();
	}
	

	/**
	 * The new user gets an empty LN_Key. The handler's product- and data-language setters call
	 * getLanguage() and need that object to exist.
	 */
	private void _NewUser()
	{
		// If current user and tags -> compare tags
		if(CMAP_Application.user != null &&  CMAP_Application.user._HasTags())
			oldTags = CMAP_Application.user.Tags();

		CMAP_Application.user = new User();
		CMAP_Application.user.setLanguage(new LN_Key());
		
	}
	
	/**
	 * Acts only when the same user signs in again. If the tag rules changed, the session is marked
	 * down, cached bitmaps are cleared and an intent is stored. Otherwise the side menu user view
	 * is refreshed, but only when all its parts exist. Exceptions are ignored.
	 */
	private void _UserTagRuleChanged()
	{
		try {
			// The first sign-in has no previous user to compare with: its intent would be left for
			// the next session expiry.
			if(!CMAP_Application.User_Changed && !mLast_Saved_UserName.isEmpty())
			{	
				if(CMAP_Application.user._UserTagRuleChanged(oldTags))
				{
		
					CMAP_Application.Session_Down = true;
					UtilityClass._ClearBitMapList();
					CMAP_Application.sessionIntent = UtilityClass.getdbExist_Intent(mContext);
					
				}
				else if(CMAP_Application.config.isSideMenuDisplayUser() && CMAP_Application.SideMenuReady && CMAP_Application.SideMenu_BT != null && CMAP_Application.mSideMenuWrapper != null)
				{
					SideMenuContentLoader._UpdateSideMenuUser(mContext, true, false);
				}
						
			}
		
		} catch (Exception e) { }
	
	}
	
	/**
	 * These initializers run before the constructor body, so the values _Initialize assigns are
	 * not overwritten. With no previous user or CCO_ID they remain "".
	 */
	private String mLast_Saved_UserName = "";
	private String mLast_Saved_CCO_ID = "";
	
	private void _StoreUser()
	{
		if(CMAP_Application.user.getLanguage() != null)
		{
			// The parsed language becomes the app-wide LN before prefs.setLanguage persists it.
			CMAP_Application.LN = CMAP_Application.user.getLanguage();
			prefs.setLanguage();
		}
		
		prefs.setUser();
		
		_StoreAccount();
	}
	
	private void _StoreAccount() {
		
		// LOGGIN is set to the parsed user name before saveCredentials runs.
		CMAP_Application.LOGGIN = CMAP_Application.user.getUserName();
		prefs.saveCredentials();
		
	}

	/**
	 * Called while parsing, before the new CCO_ID is stored. It compares the new value against the
	 * value recorded by _Initialize, ignoring case. For example, a saved "FR" with a parsed "fr"
	 * changes nothing, while "EN" sets a refresh. A pending refresh is never cleared here.
	 */
	private void _CheckUserLanguageChanged(String value)
	{
		if(!CMAP_Application.Refresh_xml_catalogItem)
		{
			if(!mLast_Saved_CCO_ID.equalsIgnoreCase(value))
				CMAP_Application.Refresh_xml_catalogItem = true;
		}
	}
	
	/**
	 * A user name that differs, ignoring case, from the saved one forces a catalog refresh and
	 * marks the user as changed, whether or not a refresh was already pending.
	 */
	private void _CheckUserChanged() {
		try {
			// For example, a saved "" on first sign-in compared with a parsed "jdoe" differs, so
			// the user counts as changed. A parsed name of null also compares as different.
			if(!mLast_Saved_UserName.equalsIgnoreCase(CMAP_Application.user.getUserName()))
			{
				CMAP_Application.Refresh_xml_catalogItem = true;
				CMAP_Application.User_Changed = true;
				CMAP_Application.ShouldDisplayPushNotificationPage = false;
			}

			else CMAP_Application.User_Changed = false;

		}catch (Exception e) {}
	}

	
	private void _AddGetStartedDocument(){
		try {
			// The public-user check uses the newly parsed user name.
			if(!LoginUtilityClass.IsUserPublic(CMAP_Application.user.getUserName()))
			{	
				UtilityClass.mAddGetStartedDocuments(prefs, CMAP_Application.user.getUserName());
			}
		}catch (Exception e) {

		}
	}
	

/********************************************************************************************************************************************************/	
/*																	SAX MODEL DECLARATION METHODS														*/
/********************************************************************************************************************************************************/
	
	class SaxHandler extends DefaultHandler
	{
		
		// SAX XML...

		boolean bUserFullName = false;
		/**
		 * startElement sets one of these flags when it opens a recognised element, and endElement
		 * consumes it at that element's end.
		 */
		boolean bUserName = false;
		boolean bUserProductLang = false;
		boolean bUserDataLang = false;		
		boolean bUserDistantUnit = false;
		boolean bUserVolumeUnit = false;
		boolean bUserTransfertDateFormat = false;
		boolean bUserTransfertDecimalSeparator = false;
		boolean bUserTransfertGroupingSeparator = false;
		boolean bUserTransfertDataSeparator = false;
		boolean bUserCurrency = false;
		boolean bTRight = false;
		boolean bMobilityStartMode =  false;
		boolean bPictureData = false;
		// The text of the current element, which the parser may hand over in several pieces.
		private final StringBuilder text = new StringBuilder();
		
		public void startDocument() throws SAXException {}

		
		public void endDocument() throws SAXException {}
		
		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			// Appends rather than assigns, because the parser may deliver one element's text in
			// several calls.
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			// At most one pending flag is handled per element, and it is cleared right away. The
			// element's whole text therefore goes to the field whose start tag set the flag.
			String value = text.toString();
			// Clearing here means the next element's text does not start with this element's
			// leftovers.
			text.setLength(0);
			
			if(bUserFullName) {
				CMAP_Application.user.setUserFullName(value);   
				bUserFullName = false;
			}
			else if(bUserName) {
				CMAP_Application.user.setUserName(value);
				bUserName = false;
			}
			else if(bUserProductLang) {
				CMAP_Application.user.getLanguage().setID(value);
				bUserProductLang = false;
			}
			else if(bUserDataLang) {
				
				// Runs before setCCO_ID, so the catalog-refresh check sees the new value while the
				// saved ID from _Initialize is still what it is compared against.
				_CheckUserLanguageChanged(value);
					
				CMAP_Application.user.getLanguage().setCCO_ID(value);
				bUserDataLang = false;
			}

			else if(bUserDistantUnit) {
				CMAP_Application.user.setDistanceUnit(value);
				bUserDistantUnit = false;
			}
			else if(bUserVolumeUnit) {
				CMAP_Application.user.setVolumeUnit(value);
				bUserVolumeUnit = false;
			}
			else if(bUserTransfertDateFormat) {
				CMAP_Application.user.setDateFormat(value);
				bUserTransfertDateFormat = false;
			}
			else if(bUserTransfertDecimalSeparator) {
				CMAP_Application.user.setDecimalSeparator(value);
				bUserTransfertDecimalSeparator = false;
			}
			else if(bUserTransfertGroupingSeparator) {
				CMAP_Application.user.setGroupingSeparator(value);
				bUserTransfertGroupingSeparator = false;
			}
			else if(bUserTransfertDataSeparator) {
				CMAP_Application.user.setDataSeparator(value);
				bUserTransfertDataSeparator = false;
			}
			else if(bUserCurrency) {
				CMAP_Application.user.setCurrency(value);
				bUserCurrency = false;
			}
			else if(bMobilityStartMode) {
				CMAP_Application.user.setMobilityStartMode(value);
				bMobilityStartMode = false;
			}
			else if (bTRight) {
				// Each Right element adds one entry, so several Right elements give several
				// rights.
				CMAP_Application.user.addRight(value);
				bTRight = false;  
			}
			else if (bPictureData) {
				CMAP_Application.user.setBase64_UserSideMenuIcon(value);
				bPictureData = false;
			}
		}//fin endElement()
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

			// Also discards any text a parent element had before this child began.
			text.setLength(0);
			// Element names match ignoring case, so "USERNAME" and "userName" are treated alike.
			if (qName.equalsIgnoreCase("userFullName")) {
				bUserFullName = true;
			}
			else if (qName.equalsIgnoreCase("userName")) {
				bUserName = true;
			}
			else if (qName.equalsIgnoreCase("userProductLang")) {
				bUserProductLang = true;
			}
			else if (qName.equalsIgnoreCase("userDataLang")) {
				bUserDataLang = true;
			}
			else if (qName.equalsIgnoreCase("UserDistantUnit")) {
				bUserDistantUnit = true;
			}
			else if (qName.equalsIgnoreCase("UserVolumeUnit")) {
				bUserVolumeUnit = true;
			}
			else if (qName.equalsIgnoreCase("UserTransfertDateFormat")) {
				bUserTransfertDateFormat = true;
			}
			else if (qName.equalsIgnoreCase("UserTransfertDecimalSeparator")) {
				bUserTransfertDecimalSeparator = true;
			}
			else if (qName.equalsIgnoreCase("UserTransfertGroupingSeparator")) {
				bUserTransfertGroupingSeparator = true;
			}
			else if (qName.equalsIgnoreCase("UserTransfertDataSeparator")) {
				bUserTransfertDataSeparator = true;
			}
			else if (qName.equalsIgnoreCase("UserCurrency")) {
				bUserCurrency = true;
			}
			else if (qName.equalsIgnoreCase("MobilityStartMode")) {
				bMobilityStartMode = true;
			}
			else if (qName.equalsIgnoreCase(USER_RIGHT_TAG)) {
				bTRight = true;
			}
			else if (qName.equalsIgnoreCase(USER_ITEM_TAG)) {
				// Tag elements set no flag, because everything they need is in their attributes.
				setItemTag(atts);
			}
			else if (qName.equalsIgnoreCase(USER_ICON_TAG)) {
				bPictureData = true;
			}
			
			super.startElement(uri, localName, qName, atts);
		}

		
		private void setItemTag(Attributes atts) {
			String code = atts.getValue(USER_ITEM_CODE_TAG);
			String value = atts.getValue(USER_ITEM_VALUE_TAG);
			// A Value that UtilityClass._IsFalse accepts removes the Code from the user's item
			// tags. Any other value, including a missing one, adds it.
			if(UtilityClass._IsFalse(value))
			{
				CMAP_Application.user.removeItemTag(code);
			}
			else
				CMAP_Application.user.addItemTag(code);
			}
		
	}// fin classe SaxHandler
	
}
