/*
 * Holds localization keys as public string constants, so callers refer to a message by a named
 * constant instead of a literal key. Nearly every value follows the pattern L_<words>_Text, but
 * the words often differ from the constant name, so search by value, not by name, to find a key's
 * resource entry. These are compile-time constants, which Java copies into every class that reads
 * them, so a changed value reaches callers only once they are recompiled.
 */
package mc.bluewave.cmap.models;

/**
 * <b>File:</b> mc.bluewave.cmap.models.MessageIDs.java
 *         <p>
 *         <b>Description:</b>
 *         <p>
 *         This class contains all the ids used to localize the software messages.
 */
public class MessageIDs {

	/**
	 * The error keys show the naming gap: DetailsErrorButton maps to L_DetailsErrorBt_Text and
	 * Error_NoContent to L_NoContentAvailable_Text, so the constant name cannot be turned into the
	 * key by a fixed rule.
	 */
	public static final String DetailsErrorButton = "L_DetailsErrorBt_Text";
	public static final String Error_Title = "L_Error_Title_Text";
	public static final String Error_NoContent = "L_NoContentAvailable_Text";
	public static final String Error_Search = "L_Error_Search_Text";
	public static final String Error = "L_Error_Text";
	public static final String Loading = "L_Loading_Text";
	public static final String SSLErrorTitle = "L_SSLErrorTitle_Text";
	public static final String SSLErrorMessage = "L_SSLErrorMessage_Text";
	public static final String No_Conn_Title = "L_NoConnTitle_Text";
	public static final String No_Conn = "L_No_Conn_Text";
	/**
	 * Three keys share the ResetDialog prefix, one title and two separate message keys, Public and
	 * Private, each its own string.
	 */
	public static final String ResetDialogTitle = "L_ResetDialogTitle_Text";
	public static final String ResetDialogPublicMsg = "L_ResetDialogPublic_Msg_Text";
	public static final String ResetDialogPrivateMsg = "L_ResetDialogPrivate_Msg_Text";
	public static final String CMAP_VersionTitle = "L_CMAP_Version_Text";
	public static final String VersionUpdateButton = "L_VersionUpdateBt_Text";
	public static final String AuthTitle = "L_AuthTitle_Text";
	public static final String HomeTitle = "L_HomeTitle_Text";
	public static final String CreatingDashboard = "L_CreatingDashboard_Text"; 
	public static final String AuthDesc = "L_AuthDesc_Text";
	public static final String HomeDesc = "L_HomeDesc_Text";
	/**
	 * The value reorders the name's words (UserResetAppNoRight), so a search for the constant
	 * name's wording will not find the key.
	 */
	public static final String NoResetAppRight = "L_UserResetAppNoRight_Text";
	public static final String LauncherDesc = "L_LauncherDesc_Text";
	public static final String SelectType = "L_SelectType_Text";
	public static final String No_PDFViewer = "L_No_PDFViewer_Text";
	public static final String ProductLanguage = "L_ProductLanguage_Text";
	public static final String CategoryMustSelect_Msg = "L_CategoryMustSelect_Text";
	/**
	 * App_Domain maps to L_Domain_Text, without the App part of the name.
	 */
	public static final String App_Domain = "L_Domain_Text";
	public static final String Fastbar = "L_Fastbar_Text";
	public static final String Launcher = "L_Launcher_Text";
	public static final String EmptyFields = "L_EmptyFields_Text";
	public static final String Password = "L_Password_Text";
	public static final String All = "L_All_Text";
	public static final String NoPlaces = "L_NoPlaces_Text";
	/**
	 * The key is a plain string, so its exact spelling, Loggin here, is part of the key: a
	 * respelled value would be a different key.
	 */
	public static final String Loggin = "L_Loggin_Text";
	public static final String LogginFail = "L_LogginFail_Text";
	/**
	 * NoItinerary maps to L_NoRoad_Text; the name and the key share no word.
	 */
	public static final String NoItinerary = "L_NoRoad_Text";
	/**
	 * ExitTitleD and ExitMsgD end in D, while their keys end in Dg.
	 */
	public static final String ExitTitleD = "L_ExitTitleDg_Text";
	public static final String ExitMsgD = "L_ExitMsgDg_Text";
	public static final String No_Notifications = "L_No_Notifications_Text";
	public static final String ConnectionFail = "L_ConnectionFail_Text";
	public static final String Yes = "L_Yes_Text";
	public static final String No = "L_No_Text";
	public static final String Ignorer = "L_Ignorer_Text";
	public static final String RegisterAccounts = "L_RegisterAccounts_Text";
	public static final String UnregisterAccounts = "L_UnregisterAccounts_Text";
	public static final String LogOutDesc = "L_LogOutDesc_Text";
	public static final String LogOutTitle = "L_LogOutTitle_Text";
	public static final String AccountsTitle = "L_AccountsTitle_Text";
	public static final String RegisterAccountsTitle = "L_RegisterAccountsTitle_Text";
	public static final String ConnectB = "L_ConnectB_Text";
	public static final String SearchHint = "L_SearchHint_Text";
	/**
	 * SearchReasults, and Refrerences below, keep the same spelling in name and value; a respelled
	 * value would name a different key.
	 */
	public static final String SearchReasults = "L_SearchReasults_Text";
	public static final String PushTitle = "L_PushTitle_Text";
	public static final String PushEnable = "L_PushEnable_Text";
	public static final String PushDisable = "L_PushDisable_Text";
	public static final String PushCategorieTitle = "L_PushCategorieTitle_Text";
	public static final String Refrerences = "L_Refrerences_Text";
	public static final String Index = "L_Index_Text";
	public static final String IndexDesc = "L_IndexDesc_Text";
	public static final String ShortCuts = "L_ShortCuts_Text";
	public static final String SearchTitle = "L_SearchTitle_Text";
	public static final String SearchDesc = "L_SearchDesc_Text";
	public static final String NotificationsTitle = "L_NotificationsTitle_Text";
	public static final String NotificationsDesc = "L_NotificationsDesc_Text";
	/**
	 * ForgotPwd and UpdateProfile map to keys that also carry WebTitle, which the constant names
	 * leave out.
	 */
	public static final String ForgotPwd = "L_ForgotPwdWebTitle_Text";
	public static final String UpdateProfile = "L_UpdateProfileWebTitle_Text";
	public static final String VolumeUnit = "L_VolumeUnit_Text";
	public static final String DistanceUnit = "L_DistanceUnit_Text";
	public static final String SettingsTitle = "L_SettingsTitle_Text";
	public static final String SettingsDesc = "L_SettingsDesc_Text";
	public static final String NewPass = "L_NewPass_Text";
	public static final String ChangePass_KO = "L_ChangePass_KO_Text";
	/**
	 * VersionTitle (L_Version_Text) is a separate key from CMAP_VersionTitle (L_CMAP_Version_Text)
	 * above.
	 */
	public static final String VersionTitle = "L_Version_Text";
	public static final String VersionUpdateMessage = "L_VersionUpdateMsg_Text";
	public static final String VersionUpdateTitle = "L_VersionUpdateTitle_Text";
	public static final String SettingsUpdateKO = "L_SettingsUpdateKO_Text";
	public static final String DomainChoose = "L_DomainChoose_Text";
	public static final String GpsTitle = "L_GpsTitle_Text";
	public static final String GpsButton = "L_GpsBt_Text";
	public static final String EnableGpsMessage = "L_EnableGpsMsg_Text";
	public static final String LastKnownLocation = "L_LastKnownLocation_Text";
	/**
	 * The value reads NoLocPrvider, so the key is spelled differently from the constant name.
	 */
	public static final String NoLocProvider = "L_NoLocPrvider_Text";
	public static final String ReloadB = "L_ReloadB_Text";
	public static final String RefreshB = "L_RefreshB_Text";
	public static final String NextB = "L_NextB_Text";
	public static final String BackB = "L_BackB_Text";
	public static final String OldPwdError = "L_OldPwdError_Text";
	public static final String PwdConfirmError = "L_PwdConfirmError_Text";
	/**
	 * Abouttitle maps to L_About_Text, with no Title in the key.
	 */
	public static final String Abouttitle = "L_About_Text";
	public static final String SelectFileQ = "L_SelectFileQ_Text";
	/**
	 * SelectFileSizeMode is followed by four size keys, OriginalFile through SmallFile, each a
	 * distinct string.
	 */
	public static final String SelectFileSizeMode = "L_SelectFileSizeMode_Text";
	public static final String OriginalFile = "L_OriginalFile_Text";
	public static final String LargeFile = "L_LargeFile_Text";
	public static final String MediumFile = "L_MediumFile_Text";
	public static final String SmallFile = "L_SmallFile_Text";
	public static final String No_Space = "L_No_Space_Text";
	public static final String No_File = "L_No_File_Text";
	public static final String Required = "L_Required_Text";
	public static final String CreatingCache = "L_CreatingCache_Text";
	public static final String Initializing = "L_Initializing_Text";
	public static final String StorageTitle = "L_StorageTitle_Text";
	public static final String StorageInternal = "L_StorageInternal_Text";
	public static final String StorageExternal = "L_StorageExternal_Text";
	public static final String StorageDesc = "L_StorageDesc_Text";
	/**
	 * WebSite maps to L_Site_Text.
	 */
	public static final String WebSite = "L_Site_Text";
	public static final String Distance = "L_Distance_Text";
	public static final String Duration = "L_Duration_Text";
	public static final String WithoutGps = "L_WithoutGps_Text";
	public static final String ShowMap = "L_Map_Text";
	/**
	 * The only value in this class without the _Text suffix, and it shares no word with the
	 * constant name, so the name gives no way to find it.
	 */
	public static final String ValidatePhoneDialogMsg = "L_cmdCallMeAlertTitle";
	public static final String LostPassword_BT = "L_LostPassword_BT_Text";
	public static final String MediaSelectionTitle = "L_MediaSelectionTitle_Text";
	public static final String MediaCancel = "L_MediaCancel_Text";
	public static final String SideMenuLoginTitle = "L_SideMenuLoginTitle_Text";
	public static final String SideMenuPullToRefresh = "L_SideMenuPullToRefresh_Text";
	public static final String SideMenuReleaseToRefresh = "L_SideMenuReleaseToRefresh_Text";
	public static final String DataSeparator = "L_DataSeparator_Text";
	public static final String DecimalSeparator = "L_DecimalSeparator_Text";
	public static final String GroupingSeparator = "L_GroupingSeparator_Text";
	public static final String Currency = "L_Currency_Text";
	public static final String Localization = "L_Localization_Text";
	public static final String MapNormalView = "L_MapNormalView_Text";
	/**
	 * The satellite, street and traffic keys drop the Map and View parts of their names, while
	 * MapNormalView, MapHybridView and MapBuildings keep them.
	 */
	public static final String MapSatelliteView = "L_Satellite_Text";
	public static final String MapStreetView = "L_Street_Text";
	public static final String MapTraficView = "L_Trafic_Text";
	public static final String MapHybridView = "L_MapHybridView_Text";
	public static final String MapBuildings = "L_MapBuildings_Text";
	/**
	 * MustChangePassMsg and ChangePassMsg are distinct keys, yet ChangePassDesc and
	 * ChangePassTitle map to MustChangePass keys, so the name alone does not show which prefix a
	 * key uses.
	 */
	public static final String MustChangePassMsg = "L_MustChangePass_Msg_Text";
	public static final String ChangePassMsg = "L_ChangePass_Msg_Text";
	public static final String ChangePassDesc = "L_MustChangePass_Desc_Text";
	public static final String ChangePassTitle = "L_MustChangePass_Title_Text";
	public static final String Photo = "L_Photo_Text";
	public static final String Video = "L_Video_Text";
	public static final String Cancel = "L_Cancel_Text";
	public static final String Save = "L_Save_Text";
	public static final String Validate = "L_Validate_Text";
	public static final String Confirm_NewPass = "L_Confirm_NewPass_Text";
	public static final String DateFormat = "L_DateFormat_Text";
	public static final String PhoneNmbrHint = "L_PhoneNmbrHint_Text";
	/**
	 * Text and Number map to hint keys (L_Text_Hint_Text and L_Number_Hint_Text); the constant
	 * names leave out Hint.
	 */
	public static final String Text = "L_Text_Hint_Text";  
	public static final String Number = "L_Number_Hint_Text";
	public static final String PostDataErrorMsg = "L_PostDataErrorMsg_Text";
	/**
	 * PostDataSuccessMsg maps to L_PostDataSuccess_Text, without Msg.
	 */
	public static final String PostDataSuccessMsg = "L_PostDataSuccess_Text";
	public static final String City = "L_City_Text";
	public static final String Country = "L_Country_Text";
	public static final String ZipCode = "L_ZipCode_Text";
	public static final String Step = "L_Step_Text";
	public static final String OldPass = "L_OldPass_Text";
	public static final String LikeContains = "L_LikeContains_Text";
	public static final String LikeStart = "L_LikeStart_Text";
	public static final String LikeEnd = "L_LikeEnd_Text";
	public static final String	None = "L_None_Text";
	public static final String	 Cat = "L_Cat_Text";
	public static final String	 SubCat = "L_SubCat_Text";
	/**
	 * Tag here is a String field; inside MessageIDs the simple name Tag as an expression means
	 * this field, while as a type it still means the Tag class used by TagRule.
	 */
	public static final String	 Tag= "L_Tag_Text";
}
