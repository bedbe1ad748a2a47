/*
 * Holds the app's runtime settings: server address, start and sign-in modes, feature switches,
 * fonts, colours, sizes, list and image addresses, analytics keys, version gate and a default map
 * location. Setters store values as given. Getters for colours, sizes and styles resolve "unset"
 * markers into values and write the result back into the field, so a value is fixed at its first
 * read. Colour ints count any positive value as unset. Sizes and styles count negatives as unset.
 * A resolved value comes from another getter, and the chains end at getBackgroundColor,
 * getFontColor, getFontSize, getFontStyle or fixed constants. Base values must therefore be set
 * before any derived getter is first read, because a later change to a base does not reach fields
 * that are already resolved.
 */
package mc.bluewave.cmap.models;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;

import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * One mutable instance carries every setting, and there is no constructor beyond the field
 * initialisers. The style getters change state as they read, so two reads of the same getter can
 * differ only if a setter runs between them. The first read of a derived value also resolves and
 * stores every base value it depends on.
 */
public class ApplicationConfig {
	
	/**
	 * Has no initialiser, so it stays null until setPRS_URL is called, unlike most string settings
	 * here, which start as empty strings.
	 */
	private String PRS_URL;
	
	/**
	 * These string settings start as literal defaults or empty strings, so a caller reading them
	 * before any setter runs gets a non-null value. A setter can still store null, because none of
	 * these setters checks its argument.
	 */
	private String StartMode = "launcher";
	private String AuthenticationMode = "public";
	private String ImageFolderUrl = "";
	private String SplashUrl = "";
	private String DefaultIconUrl = "";
	private String LogoUrl = "";
	
	/**
	 * Only TitleActivated has an explicit true here; FastBarActivated, IndexActivated and
	 * CustomizationActivated take Java's false default.
	 */
	private boolean TitleActivated = true;
	private boolean FastBarActivated ;
	private boolean IndexActivated ;
	private boolean CustomizationActivated ;
	private String PublishKey = "";
	private String ResetKey = "";
	private String FormTokenName = "";
	private String FormTokenValue = "";
	/**
	 * All the font-name fields start as null, which the typeface getters treat the same as an
	 * empty string: they fall back to a parent typeface instead of resolving the name.
	 */
	private String FontName;
	private String MenuFontName;
	private String HeaderFontName;
	private String MenuFontNameSelected;
	private String ButtonFontName;
	private String ButtonFontNameClicked;
	private String TitleFontName;
	private String AddressFontName;
	private String DescriptionFontName;
	private String NavigationFontName;
	/**
	 * FontSize starts at 14 and HeaderFontSize at 22. Both are replaced on read only when
	 * negative, so zero is returned as is.
	 */
	private int FontSize = 14;
	private int HeaderFontSize = 22;
	/**
	 * Style fields default to 0. Android's Typeface.NORMAL is 0, and the getters' negative-only
	 * check leaves 0 untouched, so an unset style reads as normal rather than as the fallback
	 * chain.
	 */
	private int FontStyle;
	private int HeaderFontStyle;
	/**
	 * Colour fields start at 1, which the getters treat as unset: any value above zero is swapped
	 * for a fallback on first read. Android packs alpha into the top byte of a colour int, so an
	 * opaque colour such as Color.BLACK is negative and survives the check. A colour whose alpha
	 * is below 0x80 is positive, so it is also replaced by the fallback.
	 */
	private int BackgroundColor = 1;
	private int FontColor = 1;
	private int HeaderBackgroundColor = 1;
	private int HeaderBackgroundColor2 = 1;
	private int HeaderColor = 1;
	private int NavigationColor = 1;
	private int NavigationFontColor = 1;
	private int NavigationFontSize = 12;
	private int NavigationFontStyle;
	/**
	 * The pager line colours are filled at construction from StyleUtilityClass.Color instead of
	 * the marker 1. The getter's fallback to the background colour therefore applies only if that
	 * call returns a positive int, or if a positive value is set later.
	 */
	private int SelectedPagerLineColor = StyleUtilityClass.Color("#e64607");
	private int UnSelectedPagerLineColor = StyleUtilityClass.Color("#000000");
	private int TitleFontColor = 1;
	/**
	 * TitleFontSize starts at 0, and its getter replaces only negatives, so an unset title size
	 * reads as 0 and not as FontSize. ButtonFontSize and ButtonFontSizeClicked below behave the
	 * same way.
	 */
	private int TitleFontSize;
	private int TitleFontStyle;
	private int ItemSelectedBackgroundColor = 1;
	private int ItemSelectedFontColor = 1;
	/**
	 * ItemListMargin and MenuMargin have no fallback logic. Their getters return the stored int
	 * directly, 0 by default.
	 */
	private int ItemListMargin;
	private int ItemListBackgroundColor = 1;
	private int ItemListBorderColor = 1;
	/**
	 * These list image addresses and listUrl and listActivUrl further down are plain pass-through
	 * strings; no getter joins them with ImageFolderUrl or checks them.
	 */
	private String singleListUrl = "";
	private String singleListActivUrl = "";
	private String multipleListUrl = "";
	private String multipleListActivUrl = "";
	private int ButtonBackgroundColor = 1;
	private int ButtonBackgroundColor2 = 1;
	private int ButtonBackgroundColorClicked = 1;
	private int ButtonBackgroundColor2Clicked = 1;
	private int ButtonFontColor = 1;
	private int ButtonFontColorClicked = 1;
	private int ButtonFontSize;
	private int ButtonFontSizeClicked;
	private int ButtonFontStyle;
	private int ButtonFontStyleClicked;
	private int NotificationFontBackgroundColor = 1;
	private int NotificationFontColor = 1;

	private int ButtonBackgroundColorTabUnselected = 1;
	private int ButtonBackgroundColor2TabUnselected = 1;
	private int ButtonFontColorTabUnselected = 1;
	private String ButtonFontNameTabUnselected;
	private int ButtonFontSizeTabUnselected = 14;
	/**
	 * Starts at 14 rather than 0. The getter only redirects negatives to getButtonFontStyle, so 14
	 * is what a caller receives until a setter stores another value.
	 */
	private int ButtonFontStyleTabUnselected = 14;

	private int MenuBackgroundColor = 1;
	private int MenuBackgroundColorSelected = 1;
	private int MenuBorderColor = 1;
	private int MenuFontColor = 1;
	private int MenuFontColorSelected = 1;
	private int MenuFontSize = 14;
	private int MenuFontSizeSelected = 14;
	private int MenuFontStyle;
	private int MenuFontStyleSelected;
	private int MenuMargin;

	private int SliderBackgroundColor = 1;
	private int SliderBackgroundColor2 = 1;
	private int SliderBackgroundColorActive = 1;
	private int SliderBackgroundColorActive2 = 1;
	private int MapPathColor = 1;
	/**
	 * Defaults to 3. getMapPathWidth replaces only negatives, and with 4 rather than 3, so a value
	 * of 0 is returned as 0.
	 */
	private int MapPathWidth = 3;
	private int AddressFontColor = 1;
	private int AddressFontSize = 14;
	private int AddressFontStyle;

	private int DescriptionFontColor = 1;
	private int DescriptionFontSize = 14;
	private int DescriptionFontStyle;

	private String listUrl = "";
	private String listActivUrl = "";
	/**
	 * Defaults to "EN". setDefaultLanguage ignores an empty string, so this default or the last
	 * non-empty value stays in place.
	 */
	private String DefaultLanguage = "EN";
	/**
	 * Holds the string "0" by default rather than a boolean; setter and getter pass the string
	 * through without interpreting it.
	 */
	private String HiddenPopoverLanguage = "0";
	private String AuthenticationType = "classic";
	private boolean ActivateSavePassword = true;
	private boolean ActivateChangeSetting = true;
	private boolean NotificationHidden;
	
	/**
	 * The minimum defaults to 0 and the maximum to 100. Neither setter checks that the minimum
	 * stays at or below the maximum.
	 */
	private int GeolocationDistanceMinimumValue;
	private int GeolocationDistanceMaximumValue = 100;

	/**
	 * MinVersion and UrlDownload are returned as stored; nothing in this class compares versions
	 * or builds a link from them.
	 */
	private String MinVersion = "1.0";
	private String UrlDownload = "play.google.com";
	
	private boolean HiddenUnitSetting;
	private boolean HiddenCurrencySetting;
	private boolean HiddenDateFormatSetting;
	private boolean HiddenLanguageSetting;
	private boolean HiddenSeparatorSetting;

	private boolean HiddenLostPasswordButton;

	private boolean HiddenLoginButtonHeader;
	private boolean HiddenChangePassword;
	private boolean HiddenGoToHomeMenu;
	private boolean HiddenGoToLauncherMenu;

	private boolean HiddenLogginOutMenu;
	private boolean HiddenGoToIndexMenu;

	private String AnalyticsProvider = "";
	private String AnalyticsClientKey = "";
	private String AnalyticsSubDomain = "";
	private String AnalyticsSubSiteId = "";
	private boolean AnalyticsEnabled = true;
	
	/**
	 * Kept as text and parsed only inside getDefaultLocation. They have setters but no getters, so
	 * that method is their only reader.
	 */
	private String GeolocationCurrentLocationDefaultLatitude = "";
	private String GeolocationCurrentLocationDefaultLongitude = "";
    
    private String HeaderAboutURLSuffix = "";
    private String GetStartedURLSuffix = "";
    
    /**
     * Starts true, unlike the Hidden... and Activate... flags declared elsewhere, most of which
     * default to false.
     */
    private boolean LauncherActivated = true;
	
	/**
	 * Stores the value with no null or format check, as the other plain setters in this class do.
	 */
	public void setPRS_URL(String pRS_URL){

		PRS_URL = pRS_URL ;
	}

	public String getPRS_URL(){

		return PRS_URL;
	}

	public void setStartMode(String startMode){

		StartMode = startMode;
	}
	public String getStartMode()
	{
		return StartMode;
	}

	public void setAuthenticationMode(String authenticationMode)
	{	
		AuthenticationMode = authenticationMode;
	}
	public String getAuthenticationMode()
	{
		return AuthenticationMode;
	}


	public void setTitleActivated(boolean titleActivated){
		
		TitleActivated = titleActivated;
	}
	public boolean isTitleActivated()
	{
		return TitleActivated;
	}

	public void setFastBarActivated(boolean fastBarActivated){

		FastBarActivated = fastBarActivated;
	}
	public boolean isFastBarActivated()
	{
		return FastBarActivated;
	}

	public void setIndexActivated(boolean indexActivated){

		IndexActivated = indexActivated ;
	}
	public boolean isIndexActivated(){

		return IndexActivated;
	}

	public void setCustomizationActivated(boolean customizationActivated){

		CustomizationActivated = customizationActivated ;
	}
	public boolean isCustomizationActivated()
	{
		return CustomizationActivated ;
	}

	public void setPublishKey(String publishKey){

		PublishKey = publishKey;
	}
	public String getPublishKey()
	{
		return PublishKey;
	}

	public void setResetKey(String resetKey){

		ResetKey = resetKey;
	}
	public String getResetKey()
	{
		return  ResetKey;
	}

	public void setFormTokenName(String formTokenName){

		FormTokenName = formTokenName ;
	}
	public String getFormTokenName()
	{
		return FormTokenName ;
	}

	public void setFormTokenValue(String formTokenValue){

		FormTokenValue = formTokenValue ;
	}
	public String getFormTokenValue()
	{
		return FormTokenValue ;
	}

	/**
	 * Skips the assignment for an empty string, keeping the previous language. A null argument
	 * throws NullPointerException, because equals is called on the argument itself.
	 */
	public void setDefaultLanguage(String defaultLanguage){
		if (!defaultLanguage.equals(""))
		{
			DefaultLanguage = defaultLanguage;
		}
	}
	public String getDefaultLanguage(){

		return DefaultLanguage;
	}


	public void setFontName(String fontName) {

		FontName = fontName ;
	}
	/**
	 * Root of the typeface chains: a null or empty FontName yields Typeface.DEFAULT, otherwise the
	 * name goes through StyleUtilityClass.Typeface. Unlike the int getters, nothing is cached, so
	 * the lookup runs again on every call.
	 */
	public Typeface getFontName()
	{
		return UtilityClass.IsNullOrEmpty(FontName) 
				? Typeface.DEFAULT 
						: StyleUtilityClass.Typeface(FontName);
	}

	public void setHeaderFontName(String headerFontName){

		HeaderFontName = headerFontName ;
	}
	public Typeface getHeaderFontName()
	{
		// Falls back to getFontName, so with both HeaderFontName and FontName empty the result is
		// Typeface.DEFAULT.
		return UtilityClass.IsNullOrEmpty(HeaderFontName) 
				? getFontName()
						: StyleUtilityClass.Typeface(HeaderFontName);
	}

	public void setFontSize(int fontSize){

		FontSize = fontSize ;
	}
	/**
	 * Root of the size chains. A negative size is replaced with 14 and stored, so later reads skip
	 * the check. For example, after setFontSize(-1) the first read returns 14 and keeps it. Zero
	 * is not negative and is returned unchanged.
	 */
	public int getFontSize()
	{
		if(FontSize < 0 )
			FontSize = 14;
		
		return FontSize ;
	}

	public void setHeaderFontSize(int headerFontSize){

		HeaderFontSize = headerFontSize ;
	}
	public int getHeaderFontSize()
	{
		// A negative header size takes getFontSize, which can resolve FontSize in the same call.
		// For example, HeaderFontSize -1 with FontSize -5 first turns FontSize into 14 and then
		// stores 14 here as well.
		if(HeaderFontSize < 0 )
			HeaderFontSize = getFontSize();
		
		return HeaderFontSize;
	}

	public void setMenuFontName(String menuFontName){

		MenuFontName = menuFontName ;
	}
	public Typeface getMenuFontName()
	{
		// MenuFontName falls back to the base font; getMenuFontNameSelected below builds one more
		// level on top of this getter.
		return UtilityClass.IsNullOrEmpty(MenuFontName)
				?getFontName()
						: StyleUtilityClass.Typeface(MenuFontName);
	}

	public void setMenuFontNameSelected(String menuFontNameSelected){

		MenuFontNameSelected = menuFontNameSelected ;
	}
	public Typeface getMenuFontNameSelected() 
	{
		// Two-level chain: an empty selected-menu font gives the menu font, an empty menu font
		// gives the base font, and an empty base font gives Typeface.DEFAULT.
		return UtilityClass.IsNullOrEmpty(MenuFontNameSelected) 
				?getMenuFontName()
						: StyleUtilityClass.Typeface(MenuFontNameSelected);
	}

	public void setButtonFontName(String buttonFontName){

		ButtonFontName = buttonFontName ;
	}
	public Typeface getButtonFontName()
	{
		// Falls back to the base font; getButtonFontNameTabUnselected chains through this getter.
		return UtilityClass.IsNullOrEmpty(ButtonFontName) 
				?getFontName()
						: StyleUtilityClass.Typeface(ButtonFontName);
	}

	public void setButtonFontNameClicked(String buttonFontNameClicked){

		ButtonFontNameClicked = buttonFontNameClicked;
	}
	public Typeface getButtonFontNameClicked() {

		// The clicked button font falls back to getFontName directly, not to getButtonFontName. A
		// custom button font is therefore not inherited by the clicked state unless it is set here
		// too.
		return UtilityClass.IsNullOrEmpty(ButtonFontNameClicked) 
				?getFontName()
						:StyleUtilityClass.Typeface(ButtonFontNameClicked);
	}

	public void setTitleFontName(String titleFontName){

		TitleFontName = titleFontName ;
	}
	public Typeface getTitleFontName()
	{
		return UtilityClass.IsNullOrEmpty(TitleFontName) 
				? getFontName()
						: StyleUtilityClass.Typeface(TitleFontName);
	}

	public void setAddressFontName(String addressFontName){

		AddressFontName = addressFontName ;
	}
	public Typeface getAddressFontName()
	{
		return UtilityClass.IsNullOrEmpty(AddressFontName) 
				? getFontName()
						: StyleUtilityClass.Typeface(AddressFontName);
	}

	public void setDescriptionFontName(String descriptionFontName){

		DescriptionFontName = descriptionFontName ;
	}
	public Typeface getDescriptionFontName()
	{
		return UtilityClass.IsNullOrEmpty(DescriptionFontName)
				? getFontName()
						: StyleUtilityClass.Typeface(DescriptionFontName);
	}

	public void setBackgroundColor(int backgroundColor){

		BackgroundColor = backgroundColor ;
	}
	/**
	 * Root of most colour chains. A positive value, including the initial marker 1, is replaced
	 * with StyleUtilityClass.Color("#404041") and written back. Many getters below call this one,
	 * so its first call can come from any of them.
	 */
	public int getBackgroundColor()
	{
		if(BackgroundColor > 0  )
			BackgroundColor = StyleUtilityClass.Color("#404041");
		
		return BackgroundColor;
	}

	public void setFontColor(int fontColor){

		FontColor = fontColor;
	}
	public int getFontColor()
	{
		// Root colour for text. A positive value is replaced by the parsed "#FFFFFF" string, and
		// many font-colour getters fall back to it.
		if(FontColor > 0 )
			FontColor = StyleUtilityClass.Color("#FFFFFF");
		
		return FontColor;
	}

	public void setFontStyle(int fontStyle){

		FontStyle = fontStyle;
	}
	public int getFontStyle()
	{
		// A negative style is replaced by whatever StyleUtilityClass.FontStyle returns for
		// "Normal" and stored; other style getters fall back here.
		if(FontStyle < 0)
			FontStyle = StyleUtilityClass.FontStyle("Normal");
		
		return FontStyle;
	}

	public void setHeaderFontStyle(int headerFontStyle) {

		HeaderFontStyle = headerFontStyle;
	}
	public int getHeaderFontStyle()
	{
		// Only negatives fall back to the base style; the default 0 is returned as is.
		if(HeaderFontStyle < 0)
			HeaderFontStyle = getFontStyle();
		
		return HeaderFontStyle;
	}

	public void setItemSelectedBackgroundColor(int itemSelectedBackgroundColor){

		ItemSelectedBackgroundColor = itemSelectedBackgroundColor ;
	}
	public int getItemSelectedBackgroundColor()
	{
		// Worked trace: with both fields still at 1, the first call runs getBackgroundColor, which
		// resolves BackgroundColor. That result is then stored here too. A later
		// setBackgroundColor does not reach this field, which keeps the earlier colour.
		if(ItemSelectedBackgroundColor > 0 )
			ItemSelectedBackgroundColor = getBackgroundColor();
		
		return ItemSelectedBackgroundColor;
	}

	public void setItemSelectedFontColor(int itemSelectedFontColor){

		ItemSelectedFontColor = itemSelectedFontColor ;
	}
	public int getItemSelectedFontColor()
	{
		// Falls back to getFontColor; getItemListDescriptionFontColorSelected chains through this
		// getter.
		if(ItemSelectedFontColor > 0 )
			ItemSelectedFontColor = getFontColor();
		
		return ItemSelectedFontColor;
	}

	public void setHeaderBackgroundColor(int headerBackgroundColor){

		HeaderBackgroundColor = headerBackgroundColor ;
	}
	public int getHeaderBackgroundColor()
	{
		// The header's two background colours each take the base background independently. A
		// two-tone header with both unset therefore ends up with the same colour in both fields.
		if(HeaderBackgroundColor > 0)
			HeaderBackgroundColor = getBackgroundColor();
		
		return HeaderBackgroundColor;
	}

	public void setHeaderBackgroundColor2(int headerBackgroundColor2){

		HeaderBackgroundColor2 = headerBackgroundColor2 ;
	}
	public int getHeaderBackgroundColor2()
	{
		if(HeaderBackgroundColor2 > 0)
			HeaderBackgroundColor2 = getBackgroundColor();
		
		return HeaderBackgroundColor2;
	}

	public void setHeaderColor(int headerColor){

		HeaderColor = headerColor ;
	}
	public int getHeaderColor()
	{
		// Replaced with the font colour when unset or when it equals the raw HeaderBackgroundColor
		// field, not the resolved getter value. For example, if both were set to Color.BLACK, the
		// first read turns HeaderColor into the font colour, so header text never matches that
		// stored background exactly.
		if(HeaderColor > 0 || HeaderColor == HeaderBackgroundColor)
			HeaderColor = getFontColor();
		
		return HeaderColor;
	}


	public void setNavigationColor(int navigationColor){

		NavigationColor = navigationColor ;
	}
	public int getNavigationColor()
	{
		// An unset navigation colour resolves to the base background.
		if(NavigationColor > 0)
			NavigationColor = getBackgroundColor();
		
		return NavigationColor;
	}

	public int getNavigationFontColor(){

		// Like getHeaderColor, this compares against the raw NavigationColor field. If
		// getNavigationColor has not yet run and NavigationColor is still 1, the positive check
		// alone already triggers the fallback.
		if(NavigationFontColor > 0 || NavigationFontColor == NavigationColor )
			NavigationFontColor = getFontColor();
		return NavigationFontColor;	
	}

	public void setNavigationFontColor(int navigationFontColor){

		NavigationFontColor = navigationFontColor ;
	}
	public Typeface getNavigationFontName()
	{
		// NavigationFontName is declared near the other font names and follows the same
		// empty-to-base-font rule.
		return UtilityClass.IsNullOrEmpty(NavigationFontName)
				? getFontName()
				: StyleUtilityClass.Typeface(NavigationFontName);
	}

	public void setNavigationFontName(String navigationFontName){

		NavigationFontName = navigationFontName ;
	}
	public int getNavigationFontStyle()
	{
		// Negative navigation style and size fall back to the base style and size; their defaults,
		// 0 and 12, are kept.
		if(NavigationFontStyle < 0 )
			NavigationFontStyle = getFontStyle();
		
		return NavigationFontStyle;
	}

	public void setNavigationFontStyle(int navigationFontStyle){

		NavigationFontStyle = navigationFontStyle ;
	}
	public int getNavigationFontSize()
	{
		if(NavigationFontSize < 0 )
			NavigationFontSize = getFontSize();
		
		return NavigationFontSize;
	}

	public void setNavigationFontSize(int navigationFontSize){

		NavigationFontSize = navigationFontSize ;
	}

	public void setSelectedPagerLineColor(int selectedPagerLineColor){

		SelectedPagerLineColor = selectedPagerLineColor ;
	}
	public int getSelectedPagerLineColor()
	{
		// A positive pager line colour takes the base background; the same rule applies to the
		// unselected line below.
		if(SelectedPagerLineColor > 0)
			SelectedPagerLineColor = getBackgroundColor();
		
	return SelectedPagerLineColor;
	}

	public void setUnSelectedPagerLineColor(int unSelectedPagerLineColor){

		UnSelectedPagerLineColor = unSelectedPagerLineColor ;
	}
	public int getUnSelectedPagerLineColor()
	{
		if(UnSelectedPagerLineColor > 0)
			UnSelectedPagerLineColor = getBackgroundColor();
		
	return UnSelectedPagerLineColor;
	}

	public void setTitleFontColor(int titleFontColor){

		TitleFontColor = titleFontColor ;
	}
	public int getTitleFontColor() 
	{
		if(TitleFontColor > 0)
			TitleFontColor = getFontColor();
		
	return TitleFontColor;
	}

	public void setTitleFontSize(int titleFontSize){

		TitleFontSize = titleFontSize ;
	}
	public int getTitleFontSize()
	{
		// Only negatives fall back to getFontSize, so the default 0 is returned as 0.
		if(TitleFontSize < 0)
			TitleFontSize = getFontSize();
	return TitleFontSize;
	}

	public void setTitleFontStyle(int titleFontStyle) {

		TitleFontStyle = titleFontStyle ;
	}
	public int getTitleFontStyle()
	{
		// A negative title style takes the base style, which may itself resolve from "Normal" in
		// the same call.
		if(TitleFontStyle < 0)
			TitleFontStyle = getFontStyle();
	return TitleFontStyle;
	}

	public void setButtonBackgroundColor(int buttonBackgroundColor){

		ButtonBackgroundColor = buttonBackgroundColor ;
	}
	public int getButtonBackgroundColor()
	{
		// Both button background colours fall back to the base background independently when
		// positive.
		if(ButtonBackgroundColor > 0)
			ButtonBackgroundColor = getBackgroundColor();
		
		return ButtonBackgroundColor;
	}

	public void setButtonBackgroundColor2(int buttonBackgroundColor2){

		ButtonBackgroundColor2 = buttonBackgroundColor2 ;
	}
	public int getButtonBackgroundColor2() 
	{
		if(ButtonBackgroundColor2 > 0)
			ButtonBackgroundColor2 = getBackgroundColor();
		
		return ButtonBackgroundColor2;	
	}

	public void setButtonBackgroundColorClicked(int buttonBackgroundColorClicked){

		ButtonBackgroundColorClicked = buttonBackgroundColorClicked ;
	}
	public int getButtonBackgroundColorClicked()
	{
		// A positive clicked background becomes 0, which is Color.TRANSPARENT on Android. Since 0
		// is not positive, it stays 0 on later reads. Unlike most colours, it does not inherit the
		// background.
		if(ButtonBackgroundColorClicked > 0)
			ButtonBackgroundColorClicked = 0;
		return ButtonBackgroundColorClicked;
	}

	public void setButtonBackgroundColor2Clicked(int buttonBackgroundColor2Clicked) {

		ButtonBackgroundColor2Clicked = buttonBackgroundColor2Clicked ;
	}
	public int getButtonBackgroundColor2Clicked() 
	{

		// Same rule as the first clicked colour: any positive value becomes 0 and stays there.
		if(ButtonBackgroundColor2Clicked > 0)
			ButtonBackgroundColor2Clicked = 0;
		return ButtonBackgroundColor2Clicked;
	}

	public void setButtonFontColor(int buttonFontColor){

		ButtonFontColor = buttonFontColor ;
	}
	public int getButtonFontColor()
	{
		// Both normal and clicked button text colours fall back to the base font colour.
		if(ButtonFontColor > 0)
			ButtonFontColor = getFontColor();
		
		return ButtonFontColor;
	}

	public void setButtonFontColorClicked(int buttonFontColorClicked){

		ButtonFontColorClicked = buttonFontColorClicked ;
	}
	public int getButtonFontColorClicked()
	{
		if(ButtonFontColorClicked > 0)
			ButtonFontColorClicked = getFontColor();
		
return ButtonFontColorClicked;
	}

	public void setButtonFontStyle(int buttonFontStyle) {

		ButtonFontStyle = buttonFontStyle ;
	}
	public int getButtonFontStyle() 
	{
		// Both button style getters fall back to getFontStyle for negatives; the default 0 is
		// kept.
		if(ButtonFontStyle < 0)
			ButtonFontStyle = getFontStyle();
		
		return ButtonFontStyle;
	}

	public void setButtonFontStyleClicked(int buttonFontStyleClicked){

		ButtonFontStyleClicked = buttonFontStyleClicked ;
	}
	public int getButtonFontStyleClicked()
	{
	if(ButtonFontStyleClicked < 0)
		ButtonFontStyleClicked = getFontStyle();
		
		return ButtonFontStyleClicked;
	}

	public void setButtonFontSize(int buttonFontSize) {

		ButtonFontSize = buttonFontSize ;
	}
	public int getButtonFontSize() 
	{
		// Only a negative button size resolves to getFontSize; the default 0 is returned
		// unchanged.
		if(ButtonFontSize < 0)
			ButtonFontSize = getFontSize();
		
		return ButtonFontSize;
	}

	public void setButtonFontSizeClicked(int buttonFontSizeClicked) {

		ButtonFontSizeClicked = buttonFontSizeClicked ;
	}
	public int getButtonFontSizeClicked(){

		// Chain ButtonFontSizeClicked → ButtonFontSize → FontSize. For example, with the clicked
		// size set to -1 and ButtonFontSize at its default 0, this stores and returns 0, not 14.
		if(ButtonFontSizeClicked < 0)
			ButtonFontSizeClicked = getButtonFontSize();
		return ButtonFontSizeClicked;
	}

	public void setButtonBackgroundColorTabUnselected(int buttonBackgroundColorTabUnselected){

		ButtonBackgroundColorTabUnselected = buttonBackgroundColorTabUnselected ;
	}
	public int getButtonBackgroundColorTabUnselected() 
	{
		// An unset unselected-tab background follows the clicked background, so with both unset it
		// ends as 0 through getButtonBackgroundColorClicked.
		if(ButtonBackgroundColorTabUnselected > 0)
			ButtonBackgroundColorTabUnselected = getButtonBackgroundColorClicked();
		
		return ButtonBackgroundColorTabUnselected;
	}

	public void setButtonBackgroundColor2TabUnselected(int buttonBackgroundColor2TabUnselected) {

		ButtonBackgroundColor2TabUnselected = buttonBackgroundColor2TabUnselected ;
	}
	public int getButtonBackgroundColor2TabUnselected() 
	{
		// Follows the second clicked colour; an unset pair again resolves to 0.
		if(ButtonBackgroundColor2TabUnselected > 0)
			ButtonBackgroundColor2TabUnselected = getButtonBackgroundColor2Clicked();
		
		return ButtonBackgroundColor2TabUnselected;
	}

	public void setButtonFontColorTabUnselected(int buttonFontColorTabUnselected) {

		ButtonFontColorTabUnselected = buttonFontColorTabUnselected ;
	}
	public int getButtonFontColorTabUnselected()
	{
		// Unselected-tab text takes the normal button text colour, which can in turn resolve from
		// the base font colour.
		if(ButtonFontColorTabUnselected > 0)
			ButtonFontColorTabUnselected = getButtonFontColor();
		
		return ButtonFontColorTabUnselected;
	}
	public void setButtonFontNameTabUnselected(String buttonFontNameTabUnselected) {

		ButtonFontNameTabUnselected = buttonFontNameTabUnselected ;
	}
	public Typeface getButtonFontNameTabUnselected() 
	{
		// Empty unselected-tab font → button font → base font → Typeface.DEFAULT, recomputed on
		// every call.
		return UtilityClass.IsNullOrEmpty(ButtonFontNameTabUnselected)
				?  getButtonFontName()
				: StyleUtilityClass.Typeface(ButtonFontNameTabUnselected);
	}

	public void setButtonFontSizeTabUnselected(int buttonFontSizeTabUnselected) 
	{
		ButtonFontSizeTabUnselected = buttonFontSizeTabUnselected ;
	}
	public int getButtonFontSizeTabUnselected() 
	{
		// A negative tab size follows getButtonFontSize, which can itself yield 0 when the button
		// size is unset.
		if(ButtonFontSizeTabUnselected < 0)
			ButtonFontSizeTabUnselected = getButtonFontSize();
		
		return ButtonFontSizeTabUnselected ;
	}
	public void setButtonFontStyleTabUnselected(int buttonFontStyleTabUnselected){

		ButtonFontStyleTabUnselected = buttonFontStyleTabUnselected ;
	}
	public int getButtonFontStyleTabUnselected() 
	{
		// Only a negative value reaches getButtonFontStyle, so the initial 14 is returned
		// unchanged.
		if(ButtonFontStyleTabUnselected < 0)
			ButtonFontStyleTabUnselected = getButtonFontStyle();
		
		return ButtonFontStyleTabUnselected;
	}


	public void setMenuBackgroundColor(int menuBackgroundColor){

		MenuBackgroundColor = menuBackgroundColor ;
	}
	public int getMenuBackgroundColor()
	{
		// Menu background, selected background and border all fall back to the base background
		// when positive, each stored separately.
		if(MenuBackgroundColor > 0)
			MenuBackgroundColor = getBackgroundColor();
		
		return MenuBackgroundColor;
	}

	public void setMenuBackgroundColorSelected(int menuBackgroundColorSelected){

		MenuBackgroundColorSelected = menuBackgroundColorSelected;
	}
	public int getMenuBackgroundColorSelected() 
	{
		if(MenuBackgroundColorSelected > 0)
			MenuBackgroundColorSelected = getBackgroundColor();
		
		return MenuBackgroundColorSelected;
	}

	public void setMenuBorderColor(int menuBorderColor) {

		MenuBorderColor = menuBorderColor ;
	}
	public int getMenuBorderColor() 
	{
		if(MenuBorderColor > 0)
			MenuBorderColor = getBackgroundColor();
		
		return MenuBorderColor;
	}

	public void setMenuFontColor(int menuFontColor){

		MenuFontColor = menuFontColor ;
	}
	public int getMenuFontColor()
	{
		// Menu text colours, normal and selected, both take the base font colour when positive.
		if(MenuFontColor > 0)
			MenuFontColor = getFontColor();
		
		return MenuFontColor;
	}

	public void setMenuFontColorSelected(int menuFontColorSelected){

		MenuFontColorSelected = menuFontColorSelected ;
	}
	public int getMenuFontColorSelected()
	{
		if(MenuFontColorSelected > 0)
			MenuFontColorSelected = getFontColor();
		
		return MenuFontColorSelected;
	}

	public void setMenuFontSize(int menuFontSize) 
	{
		MenuFontSize = menuFontSize ;
	}
	public int getMenuFontSize()
	{
		// MenuFontSize starts at 14 and only a negative value falls back to getFontSize.
		if(MenuFontSize < 0)
			MenuFontSize = getFontSize();
		
		return MenuFontSize;
	}

	public void setMenuFontSizeSelected(int menuFontSizeSelected) 
	{
		MenuFontSizeSelected = menuFontSizeSelected ;
	}
	public int getMenuFontSizeSelected() 
	{
		// A negative selected-menu size follows getMenuFontSize, which may first resolve
		// MenuFontSize from the base size.
		if(MenuFontSizeSelected < 0)
			MenuFontSizeSelected = getMenuFontSize();
		
		return MenuFontSizeSelected;
	}

	public void setMenuFontStyle(int menuFontStyle) {

		MenuFontStyle = menuFontStyle ;
	}
	public int getMenuFontStyle()
	{
		if(MenuFontStyle < 0)
			MenuFontStyle = getFontStyle();
		
		return MenuFontStyle;
	}

	public void setMenuFontStyleSelected(int menuFontStyleSelected) {

		MenuFontStyleSelected = menuFontStyleSelected ;
	}
	public int getMenuFontStyleSelected()
	{
		// Selected-menu style → menu style → base style, each stored as it resolves.
		if(MenuFontStyleSelected < 0)
			MenuFontStyleSelected = getMenuFontStyle();
		
		return MenuFontStyleSelected;
	}

	public void setSliderBackgroundColor(int sliderBackgroundColor){

		SliderBackgroundColor = sliderBackgroundColor ;
	}
	public int getSliderBackgroundColor()
	{
		// The four slider colours each fall back to the base background on their own, so with all
		// unset they share one colour.
		if(SliderBackgroundColor > 0)
			SliderBackgroundColor = getBackgroundColor();
		
		return SliderBackgroundColor;
	}

	public void setSliderBackgroundColor2(int sliderBackgroundColor2){

		SliderBackgroundColor2 = sliderBackgroundColor2 ;
	}
	public int getSliderBackgroundColor2() 
	{
		if(SliderBackgroundColor2 > 0)
			SliderBackgroundColor2 = getBackgroundColor();
		
		return SliderBackgroundColor2;
	}

	public void setSliderBackgroundColorActive(int sliderBackgroundColorActive){

		SliderBackgroundColorActive = sliderBackgroundColorActive ;
	}
	public int getSliderBackgroundColorActive()
	{
		if(SliderBackgroundColorActive > 0)
			SliderBackgroundColorActive = getBackgroundColor();
		
		return SliderBackgroundColorActive;
	}

	public void setSliderBackgroundColorActive2(int sliderBackgroundColorActive2) 
	{
		SliderBackgroundColorActive2 = sliderBackgroundColorActive2 ;
	}
	public int getSliderBackgroundColorActive2()
	{
		if(SliderBackgroundColorActive2 > 0)
			SliderBackgroundColorActive2 = getBackgroundColor();
		
		return SliderBackgroundColorActive2;
	}

	public void setMapPathColor(int mapPathColor){

		MapPathColor = mapPathColor ;
	}
	public int getMapPathColor()
	{
		// An unset path colour becomes Color.BLACK. That value is negative, so later reads keep it.
		if(MapPathColor> 0)
			MapPathColor = Color.BLACK;
		
		return MapPathColor;
	}

	public void setAddressFontColor(int addressFontColor){

		AddressFontColor = addressFontColor ;
	}
	public int getAddressFontColor()
	{
		// Address and description text follow the base font colour, size and style for unset
		// values; their sizes start at 14.
		if(AddressFontColor > 0)
			AddressFontColor = getFontColor();
		
		return AddressFontColor;
	}

	public void setAddressFontSize(int addressFontSize) {

		AddressFontSize = addressFontSize ;
	}
	public int getAddressFontSize()
	{
		if(AddressFontSize < 0)
			AddressFontSize = getFontSize();
		
		return AddressFontSize;
	}

	public void setAddressFontStyle(int addressFontStyle) {

		AddressFontStyle = addressFontStyle ;
	}
	public int getAddressFontStyle() {

		if(AddressFontStyle < 0)
			AddressFontStyle = getFontStyle();
		return AddressFontStyle;
	}

	public void setDescriptionFontColor(int descriptionFontColor){

		DescriptionFontColor = descriptionFontColor ;
	}
	public int getDescriptionFontColor() {

		if(DescriptionFontColor > 0)
			DescriptionFontColor = getFontColor();
		return DescriptionFontColor;
	}

	public void setDescriptionFontSize(int descriptionFontSize) {

		DescriptionFontSize = descriptionFontSize ;
	}
	public int getDescriptionFontSize()
	{
		if(DescriptionFontSize < 0)
			DescriptionFontSize = getFontSize();
		
		return DescriptionFontSize;
	}

	public void setDescriptionFontStyle(int descriptionFontStyle) {

		DescriptionFontStyle =  descriptionFontStyle ;
	}
	public int getDescriptionFontStyle()
	{
		if(DescriptionFontStyle < 0)
			DescriptionFontStyle = getFontStyle();
		
		return DescriptionFontStyle;
	}

	public void setImageFolderUrl(String imageFolderUrl){

		ImageFolderUrl = imageFolderUrl ;
	}
	public String getImageFolderUrl()
	{
		return ImageFolderUrl;
	}

	public void setLogoUrl(String logoUrl) {

		LogoUrl = logoUrl ;
	}
	public String getLogoUrl()
	{
		return LogoUrl;
	}

	public void setSplashUrl(String splashUrl) {

		SplashUrl = splashUrl ;
	}
	public String getSplashUrl()
	{
		return SplashUrl;
	}

	public void setDefaultIconUrl(String defaultIconUrl){

		DefaultIconUrl = defaultIconUrl ;
	}
	public String getDefaultIconUrl()
	{
		return DefaultIconUrl;
	}

	public void setSingleListUrl(String singleListUrl) {

		this.singleListUrl = singleListUrl;
	}
	public String getSingleListUrl()
	{
		return singleListUrl;
	}

	public void setSingleListActivUrl(String singleListActivUrl){

		this.singleListActivUrl = singleListActivUrl ;
	}
	public String getSingleListActivUrl() 
	{
		return singleListActivUrl ;
	}

	public void setMultipleListUrl(String multipleListUrl){

		this.multipleListUrl = multipleListUrl;
	}
	public String getMultipleListUrl()
	{
		return multipleListUrl ;
	}

	public void setMultipleListActivUrl(String multipleListActivUrl){

		this.multipleListActivUrl = multipleListActivUrl ;
	}
	public String getMultipleListActivUrl()
	{
		return multipleListActivUrl ;
	}

	public void setGeolocationDistanceMinimumValue(int geolocationDistanceMinimumValue) {

		GeolocationDistanceMinimumValue = geolocationDistanceMinimumValue ;
	}
	public int getGeolocationDistanceMinimumValue() 
	{
		return GeolocationDistanceMinimumValue ;
	}

	public void setGeolocationDistanceMaximumValue(int geolocationDistanceMaximumValue){

		GeolocationDistanceMaximumValue = geolocationDistanceMaximumValue;
	}
	public int getGeolocationDistanceMaximumValue()
	{
		return GeolocationDistanceMaximumValue ;
	}

	public void setNotificationFontBackgroundColor(int notificationFontBackgroundColor){

		NotificationFontBackgroundColor = notificationFontBackgroundColor ;

	}
	public int getNotificationFontBackgroundColor() 
	{
		// Notification background follows the base background and notification text follows the
		// base font colour, each when positive.
		if(NotificationFontBackgroundColor > 0)
			NotificationFontBackgroundColor = getBackgroundColor();
		
		return NotificationFontBackgroundColor;
	}

	public void setNotificationFontColor(int notificationFontColor){

		NotificationFontColor = notificationFontColor ;

	}
	public int getNotificationFontColor(){

		if(NotificationFontColor > 0)
			NotificationFontColor = getFontColor();
		return NotificationFontColor;
	}

	public void setMenuMargin(int menuMargin){

		MenuMargin = menuMargin ;
	}
	public int getMenuMargin(){return MenuMargin ;}

	public void setItemListMargin(int itemListMargin){

		ItemListMargin = itemListMargin ;
	}
	public int getItemListMargin() 
	{
		return ItemListMargin ;
	}


	public void setItemListBackgroundColor(int itemListBackgroundColor){

		ItemListBackgroundColor = itemListBackgroundColor ;
	}
	public int getItemListBackgroundColor()
	{
		// List background and border both resolve from the base background, so unset they share
		// one colour.
		if(ItemListBackgroundColor > 0)
			ItemListBackgroundColor = getBackgroundColor();
		
		return ItemListBackgroundColor;
	}

	public void setItemListBorderColor(int itemListBorderColor){

		ItemListBorderColor = itemListBorderColor ;
	}
	public int getItemListBorderColor()
	{
		if(ItemListBorderColor > 0 )
			ItemListBorderColor = getBackgroundColor();
		
		return ItemListBorderColor;
	}
	//	ItemList Title
	private int ItemListTitleFontColor = 1;
	/**
	 * The title size starts at 20 and is the only size besides the description size below that has
	 * its own constant fallback instead of following FontSize.
	 */
	private int ItemListTitleFontSize = 20;
	private int ItemListTitleFontStyle;
	private String ItemListTitleFontName;

	public void setItemListTitleFontColor(int itemListTitleFontColor) {

		ItemListTitleFontColor = itemListTitleFontColor ;
	}
	public int getItemListTitleFontColor() 
	{
		if(ItemListTitleFontColor > 0 )
			ItemListTitleFontColor = getFontColor();
		
		return ItemListTitleFontColor ;
	}

	public void setItemListTitleFontSize(int itemListTitleFontSize){

		ItemListTitleFontSize = itemListTitleFontSize ;
	}
	public int getItemListTitleFontSize()
	{
		// Unlike the other size getters, this one replaces zero too. For example, setting 0 or -3
		// makes the next read store and return 20.
		if(ItemListTitleFontSize <= 0 )
			ItemListTitleFontSize = 20;
		return ItemListTitleFontSize ;
	}

	public void setItemListTitleFontStyle(int itemListTitleFontStyle){

		ItemListTitleFontStyle = itemListTitleFontStyle ;
	}
	public int getItemListTitleFontStyle()
	{
		if(ItemListTitleFontStyle < 0 )
			ItemListTitleFontStyle = getFontStyle();
		return ItemListTitleFontStyle ;
	}
	//	ItemList Description
	private int ItemListDescriptionFontColor = 1;
	private int ItemListDescriptionFontSize = 14;
	private int ItemListDescriptionFontStyle;
	private int ItemListDescriptionFontColorSelected = 1;
	private String ItemListDescriptionFontName;

	public void setItemListDescriptionFontColor(int itemListDescriptionFontColor) {

		ItemListDescriptionFontColor = itemListDescriptionFontColor ;
	}
	public int getItemListDescriptionFontColor()
	{
		// Three-level chain: description colour → list title colour → base font colour.
		if(ItemListDescriptionFontColor > 0 )
			ItemListDescriptionFontColor = getItemListTitleFontColor();
		
		return ItemListDescriptionFontColor ;
	}

	public void setItemListDescriptionFontSize(int itemListDescriptionFontSize){

		ItemListDescriptionFontSize = itemListDescriptionFontSize ;
	}
	public int getItemListDescriptionFontSize(){

		// Zero or negative becomes 14, independent of FontSize.
		if(ItemListDescriptionFontSize  <= 0 )
			ItemListDescriptionFontSize = 14;
		return ItemListDescriptionFontSize ;
	}

	public void setItemListDescriptionFontStyle(int itemListDescriptionFontStyle){

		ItemListDescriptionFontStyle = itemListDescriptionFontStyle ;
	}
	public int getItemListDescriptionFontStyle(){

		// Description style → list title style → base style.
		if(ItemListDescriptionFontStyle < 0 )
			ItemListDescriptionFontStyle = getItemListTitleFontStyle();
		
		return ItemListDescriptionFontStyle ;
	}
	public void setItemListDescriptionFontColorSelected(int itemListDescriptionFontColorSelected){

		ItemListDescriptionFontColorSelected = itemListDescriptionFontColorSelected ;
	}
	public int getItemListDescriptionFontColorSelected() 
	{
		// Follows the selected-item font colour, which in turn follows the base font colour.
		if(ItemListDescriptionFontColorSelected > 0)
			ItemListDescriptionFontColorSelected = getItemSelectedFontColor();
		
		return ItemListDescriptionFontColorSelected ;
	}

	public void setItemListTitleFontName(String itemListTitleFontName) {

		ItemListTitleFontName = itemListTitleFontName ;
	}
	public Typeface getItemListTitleFontName()
	{
		// Empty list title font → base font; the description font below chains through this
		// getter.
		return UtilityClass.IsNullOrEmpty(ItemListTitleFontName) 
				?getFontName()
				: StyleUtilityClass.Typeface(ItemListTitleFontName);
	}

	public void setItemListDescriptionFontName(String itemListDescriptionFontName){

		ItemListDescriptionFontName = itemListDescriptionFontName ;
	}
	public Typeface getItemListDescriptionFontName()
	{
		return UtilityClass.IsNullOrEmpty(ItemListDescriptionFontName)
				?getItemListTitleFontName()
				: StyleUtilityClass.Typeface(ItemListDescriptionFontName);
	}

	/**
	 * List icon and description flags default to true, so both show until a setter turns them off.
	 */
	private boolean ItemListIcon = true;
	private boolean ItemListDescription = true;
	public void setItemListIcon(boolean itemListIcon){

		ItemListIcon = itemListIcon ;
	}
	public boolean isItemListIcon() {return ItemListIcon ;}

	public void setItemListDescription(boolean itemListDescription){

		ItemListDescription = itemListDescription ;
	}
	public boolean isItemListDescription(){return ItemListDescription ;}

	public void setListUrl(String listUrl){

		this.listUrl = listUrl ;
	}
	public String getListUrl()
	{
		return listUrl;
	}

	public void setListActivUrl(String listActivUrl) {

		this.listActivUrl = listActivUrl;
	}
	public String getListActivUrl()
	{
		return listActivUrl;
	}

	public void setAuthenticationType(String authenticationType){

		AuthenticationType = authenticationType ;
	}
	public String getAuthenticationType() 
	{
		return AuthenticationType ;
	}

	public boolean isActivateSavePassword() {

		return ActivateSavePassword;
	}
	public void setActivateSavePassword(boolean activateSavePassword){
		ActivateSavePassword = activateSavePassword ;
	}

	public boolean isActivateChangeSetting(){

		return ActivateChangeSetting;
	}
	public void setActivateChangeSetting(boolean activateChangeSetting){

		ActivateChangeSetting = activateChangeSetting ;
	}

	public void setNotificationHidden(boolean notificationHidden) {

		NotificationHidden = notificationHidden ;
	}
	public boolean isNotificationHidden()
	{
		return NotificationHidden ;
	}

	public void setMapPathWidth(int mapPathWidth)
	{
		MapPathWidth = mapPathWidth ;
	}
	public int getMapPathWidth()
	{
		// Negative widths become 4 and are stored; 0 passes through.
		if(MapPathWidth < 0)
			MapPathWidth = 4;
		return MapPathWidth ;
	}

	/**
	 * Side-menu font names start as "SansSerif" instead of null.
	 */
	private String SideMenuUserFontName ="SansSerif";
	private String SideMenuHomeFontName = "SansSerif";
	private String SideMenuCategoryFontName ="SansSerif";
	private String SideMenuItemFontName = "SansSerif";
	private String SideMenuNotifFontName = "SansSerif";

	public void setSideMenuUserFontName(String sideMenuUserFontName){

		SideMenuUserFontName = sideMenuUserFontName ;
	}
	public Typeface getSideMenuUserFontName()
	{
		// No empty-name fallback here: whatever the setter stored, including null or an empty
		// string, goes straight to StyleUtilityClass.Typeface. The other side-menu font getters
		// below behave the same way.
		return StyleUtilityClass.Typeface(SideMenuUserFontName);
	}

	public void setSideMenuHomeFontName(String sideMenuHomeFontName){

		SideMenuHomeFontName = sideMenuHomeFontName ;
	}
	public Typeface getSideMenuHomeFontName()
	{
		return StyleUtilityClass.Typeface(SideMenuHomeFontName);
	}

	public void setSideMenuCategoryFontName(String sideMenuCategoryFontName){

		SideMenuCategoryFontName = sideMenuCategoryFontName ;
	}
	public Typeface getSideMenuCategoryFontName()
	{
		return StyleUtilityClass.Typeface(SideMenuCategoryFontName);
	}

	public void setSideMenuItemFontName(String sideMenuItemFontName){

		SideMenuItemFontName = sideMenuItemFontName ;
	}
	public Typeface getSideMenuItemFontName()
	{
		return StyleUtilityClass.Typeface(SideMenuItemFontName);
	}

	public void setSideMenuNotifFontName(String sideMenuNotifFontName){

		SideMenuNotifFontName = sideMenuNotifFontName ;
	}
	public Typeface getSideMenuNotifFontName()
	{
		return StyleUtilityClass.Typeface(SideMenuNotifFontName);
	}

	/**
	 * Side-menu colours start from parsed strings rather than the marker 1, so their getters'
	 * fallbacks apply only when the parsed or later stored value is positive.
	 */
	private int SideMenuBackgroundColor = StyleUtilityClass.Color("#333333");
	private int SideMenuUserBackgroundColor = StyleUtilityClass.Color("#333333");
	private int SideMenuHomeTopBackgroundColor = StyleUtilityClass.Color("#292929");
	private int SideMenuHomeBottomBackgroundColor = StyleUtilityClass.Color("#000000");
	private int SideMenuFontColorSelected = StyleUtilityClass.Color("#ffffff"); 

	public void setSideMenuBackgroundColor(int sideMenuBackgroundColor){

		SideMenuBackgroundColor = sideMenuBackgroundColor ;
	}
	public int getSideMenuBackgroundColor()
	{
		// Positive side-menu backgrounds fall back to the base background, like the user, home and
		// category backgrounds below.
		if(SideMenuBackgroundColor > 0)
			SideMenuBackgroundColor = getBackgroundColor();
		
		return SideMenuBackgroundColor;
	}

	public void setSideMenuUserBackgroundColor(int sideMenuUserBackgroundColor){

		SideMenuUserBackgroundColor = sideMenuUserBackgroundColor ;
	}
	public int getSideMenuUserBackgroundColor(){

		if(SideMenuUserBackgroundColor > 0)
			SideMenuUserBackgroundColor = getBackgroundColor();
		return SideMenuUserBackgroundColor;
	}

	public void setSideMenuHomeTopBackgroundColor(int sideMenuHomeTopBackgroundColor){

		SideMenuHomeTopBackgroundColor = sideMenuHomeTopBackgroundColor ;
	}
	public int getSideMenuHomeTopBackgroundColor()
	{
		if(SideMenuHomeTopBackgroundColor > 0)
			SideMenuHomeTopBackgroundColor = getBackgroundColor();
		return SideMenuHomeTopBackgroundColor ;
	}

	public void setSideMenuHomeBottomBackgroundColor(int sideMenuHomeBottomBackgroundColor){

		SideMenuHomeBottomBackgroundColor = sideMenuHomeBottomBackgroundColor ;
	}
	public int getSideMenuHomeBottomBackgroundColor() 
	{
		if(SideMenuHomeBottomBackgroundColor > 0)
			SideMenuHomeBottomBackgroundColor = getBackgroundColor();
		return SideMenuHomeBottomBackgroundColor ;
	}

	public void setSideMenuFontColorSelected(int sideMenuFontColorSelected){

		SideMenuFontColorSelected = sideMenuFontColorSelected ;
	}
	public int getSideMenuFontColorSelected(){

		// Falls back to the clicked button text colour, so an unset selected side-menu text
		// matches pressed buttons.
		if(SideMenuFontColorSelected > 0)
			SideMenuFontColorSelected = getButtonFontColorClicked();
		return SideMenuFontColorSelected;
	}

	private int SideMenuCategoryBackgroundColor = StyleUtilityClass.Color("#333333");
	private int SideMenuItemTopBackgroundColor  = StyleUtilityClass.Color("#292929");
	private int SideMenuItemBottomBackgroundColor = StyleUtilityClass.Color("#000000");
	private int SideMenuNotifBackgroundColor = StyleUtilityClass.Color("#f5821e");

	public void setSideMenuCategoryBackgroundColor(int sideMenuCategoryBackgroundColor){

		SideMenuCategoryBackgroundColor = sideMenuCategoryBackgroundColor ;
	}
	public int getSideMenuCategoryBackgroundColor()
	{
		if(SideMenuCategoryBackgroundColor > 0)
			SideMenuCategoryBackgroundColor = getBackgroundColor();
		return SideMenuCategoryBackgroundColor;
	}

	public void setSideMenuItemTopBackgroundColor(int sideMenuItemTopBackgroundColor){

		SideMenuItemTopBackgroundColor = sideMenuItemTopBackgroundColor ;
	}
	public int getSideMenuItemTopBackgroundColor(){

		if(SideMenuItemTopBackgroundColor > 0)
			SideMenuItemTopBackgroundColor = getBackgroundColor();
		return SideMenuItemTopBackgroundColor ;
	}

	public void setSideMenuItemBottomBackgroundColor(int sideMenuItemBottomBackgroundColor) {

		SideMenuItemBottomBackgroundColor = sideMenuItemBottomBackgroundColor ;
	}
	public int getSideMenuItemBottomBackgroundColor(){

		if(SideMenuItemBottomBackgroundColor > 0)
			SideMenuItemBottomBackgroundColor = getBackgroundColor();
		return SideMenuItemBottomBackgroundColor ;
	}

	public void setSideMenuNotifBackgroundColor(int sideMenuNotifBackgroundColor){

		SideMenuNotifBackgroundColor = sideMenuNotifBackgroundColor ;
	}
	public int getSideMenuNotifBackgroundColor()
	{
		// Falls back to the normal button background and not to the base background, tying the
		// notification badge to button styling.
		if(SideMenuNotifBackgroundColor > 0)
			SideMenuNotifBackgroundColor = getButtonBackgroundColor();
		return SideMenuNotifBackgroundColor ;
	}

	private int SideMenuTopBorderColor = StyleUtilityClass.Color("#333333");
	private int SideMenuBottomBorderColor = StyleUtilityClass.Color("#000000");

	public void setSideMenuTopBorderColor(int sideMenuTopBorderColor){

		SideMenuTopBorderColor = sideMenuTopBorderColor ;
	}
	public int getSideMenuTopBorderColor()
	{
		// A positive border colour becomes 0 and stays 0, the same rule as the clicked button
		// backgrounds.
		if(SideMenuTopBorderColor > 0 )
			SideMenuTopBorderColor = 0;
		return SideMenuTopBorderColor;
	}

	public void setSideMenuBottomBorderColor(int sideMenuBottomBorderColor){

		SideMenuBottomBorderColor = sideMenuBottomBorderColor ;
	}
	public int getSideMenuBottomBorderColor()
	{
		if(SideMenuBottomBorderColor > 0)
			SideMenuBottomBorderColor = 0;
		return SideMenuBottomBorderColor;
	}

	private int SideMenuUserFontColor = StyleUtilityClass.Color("#f5821e");
	private int SideMenuHomeFontColor = StyleUtilityClass.Color("#dddddd");
	private int SideMenuCategoryFontColor = StyleUtilityClass.Color("#777777");
	private int SideMenuItemFontColor = StyleUtilityClass.Color("#dddddd");
	/**
	 * Stored as a string rather than a parsed int, so no positive-value fallback applies. The
	 * getter returns the text unchanged.
	 */
	private String SideMenuNotifRefreshFontColor = "#ffffff";
	private int SideMenuNotifFontColor = StyleUtilityClass.Color("#ffffff");

	public void setSideMenuUserFontColor(int sideMenuUserFontColor) {

		SideMenuUserFontColor = sideMenuUserFontColor ;
	}
	public int getSideMenuUserFontColor()
	{
		// Side-menu text colours for user, home, category and item each fall back to the base font
		// colour when positive.
		if(SideMenuUserFontColor > 0 )
			SideMenuUserFontColor = getFontColor();
		return SideMenuUserFontColor ;
	}

	public void setSideMenuHomeFontColor(int sideMenuHomeFontColor) {

		SideMenuHomeFontColor = sideMenuHomeFontColor ;
	}
	public int getSideMenuHomeFontColor(){

		if(SideMenuHomeFontColor > 0)
			SideMenuHomeFontColor = getFontColor();
		return SideMenuHomeFontColor ;
	}

	public void setSideMenuCategoryFontColor(int sideMenuCategoryFontColor){

		SideMenuCategoryFontColor = sideMenuCategoryFontColor ;
	}
	public int getSideMenuCategoryFontColor(){

		if(SideMenuCategoryFontColor > 0)
			SideMenuCategoryFontColor = getFontColor();
		return SideMenuCategoryFontColor ;
	}

	public void setSideMenuItemFontColor(int sideMenuItemFontColor){

		SideMenuItemFontColor = sideMenuItemFontColor ;
	}
	public int getSideMenuItemFontColor(){

		if(SideMenuItemFontColor > 0)
			SideMenuItemFontColor = getFontColor();
		return SideMenuItemFontColor ;
	}

	public void setSideMenuNotifRefreshFontColor(String sideMenuNotifRefreshFontColor){

		// A null or empty argument is ignored, keeping "#ffffff" or the last value set. This
		// differs from most setters, which accept anything.
		if(!UtilityClass.IsNullOrEmpty(sideMenuNotifRefreshFontColor))
			SideMenuNotifRefreshFontColor = sideMenuNotifRefreshFontColor ;
	}
	public String getSideMenuNotifRefreshFontColor() 
	{
		return SideMenuNotifRefreshFontColor ;
	}

	public void setSideMenuNotifFontColor(int sideMenuNotifFontColor){

		SideMenuNotifFontColor = sideMenuNotifFontColor ;
	}
	public int getSideMenuNotifFontColor() {

		// Notification text in the side menu follows the normal button text colour.
		if(SideMenuNotifFontColor > 0 )
			SideMenuNotifFontColor = getButtonFontColor();
		return SideMenuNotifFontColor;
	}

	/**
	 * Side-menu sizes start at 15, or 14 for notifications. Negatives fall back to getFontSize.
	 */
	private int SideMenuUserFontSize = 15;
	private int SideMenuHomeFontSize = 15;
	private int SideMenuCategoryFontSize = 15;
	private int SideMenuItemFontSize = 15;
	private int SideMenuNotifFontSize = 14;

	public void setSideMenuUserFontSize(int sideMenuUserFontSize) {

		SideMenuUserFontSize = sideMenuUserFontSize ;
	}
	public int getSideMenuUserFontSize()
	{
		if(SideMenuUserFontSize < 0 )
			SideMenuUserFontSize = getFontSize();
		return SideMenuUserFontSize;
	}

	public void setSideMenuHomeFontSize(int sideMenuHomeFontSize){

		SideMenuHomeFontSize = sideMenuHomeFontSize ;
	}
	public int getSideMenuHomeFontSize()
	{
		if(SideMenuHomeFontSize< 0 )
			SideMenuHomeFontSize = getFontSize();
		return SideMenuHomeFontSize;
	}

	public void setSideMenuCategoryFontSize(int sideMenuCategoryFontSize){

		SideMenuCategoryFontSize = sideMenuCategoryFontSize ;
	}
	public int getSideMenuCategoryFontSize() {

		if(SideMenuCategoryFontSize< 0)
			SideMenuCategoryFontSize = getFontSize();
		return SideMenuCategoryFontSize ;
	}

	public void setSideMenuItemFontSize(int sideMenuItemFontSize){

		SideMenuItemFontSize = sideMenuItemFontSize ;

	}
	public int getSideMenuItemFontSize() 
	{
		if(SideMenuItemFontSize< 0)
			SideMenuItemFontSize = getFontSize();
		return SideMenuItemFontSize ;
	}

	public void setSideMenuNotifFontSize(int sideMenuNotifFontSize){

		SideMenuNotifFontSize = sideMenuNotifFontSize ;

	}
	public int getSideMenuNotifFontSize(){

		if(SideMenuNotifFontSize< 0)
			SideMenuNotifFontSize = getFontSize();
		return SideMenuNotifFontSize ;
	}

	/**
	 * Side menu styles start at Typeface.BOLD, which the < 0 checks leave as is.
	 */
	private int SideMenuUserFontStyle = Typeface.BOLD;
	private int SideMenuHomeFontStyle = Typeface.BOLD;
	private int SideMenuCategoryFontStyle = Typeface.BOLD;
	private int SideMenuItemFontStyle = Typeface.BOLD;
	private int SideMenuNotifFontStyle = Typeface.BOLD;

	public void setSideMenuUserFontStyle(int sideMenuUserFontStyle) {

		SideMenuUserFontStyle = sideMenuUserFontStyle ;
	}
	public int getSideMenuUserFontStyle() 
	{
		if(SideMenuUserFontStyle< 0)
			SideMenuUserFontStyle = getFontStyle();
		return SideMenuUserFontStyle;
	}

	public void setSideMenuHomeFontStyle(int sideMenuHomeFontStyle){

		SideMenuHomeFontStyle = sideMenuHomeFontStyle ;

	}
	public int getSideMenuHomeFontStyle() {

		if(SideMenuHomeFontStyle< 0)
			SideMenuHomeFontStyle = getFontStyle();
		return SideMenuHomeFontStyle ;
	}

	public void setSideMenuCategoryFontStyle(int sideMenuCategoryFontStyle){

		SideMenuCategoryFontStyle = sideMenuCategoryFontStyle ;
	}
	public int getSideMenuCategoryFontStyle(){

		if(SideMenuCategoryFontStyle< 0)
			SideMenuCategoryFontStyle = getFontStyle();
		return SideMenuCategoryFontStyle ;
	}

	public void setSideMenuItemFontStyle(int sideMenuItemFontStyle){

		SideMenuItemFontStyle = sideMenuItemFontStyle ;
	}
	public int getSideMenuItemFontStyle()
	{
		if(SideMenuItemFontStyle< 0)
			SideMenuItemFontStyle = getFontStyle();
		return SideMenuItemFontStyle ;
	}

	public void setSideMenuNotifFontStyle(int sideMenuNotifFontStyle){

		SideMenuNotifFontStyle = sideMenuNotifFontStyle ;

	}
	public int getSideMenuNotifFontStyle() 
	{
		// Unlike the other side-menu styles, a negative notification style follows
		// getButtonFontStyle, which itself falls back to the base style.
		if(SideMenuNotifFontStyle< 0)
			SideMenuNotifFontStyle = getButtonFontStyle();
		return SideMenuNotifFontStyle ;
	}

	public void setMinVersion(String minVersion){

		MinVersion = minVersion ;
	}
	public String getMinVersion(){

		return MinVersion ;
	}

	public void setUrlDownload(String urlDownload) {

		UrlDownload = urlDownload ;
	}
	public String getUrlDownload() 
	{
		return UrlDownload ;
	}

	public void setAnalyticsProvider(String analyticsProvider)  {

		AnalyticsProvider = analyticsProvider ;
	}
	public String getAnalyticsProvider() 
	{
		return AnalyticsProvider ;
	}

	public void setAnalyticsClientKey(String analyticsClientKey){

		AnalyticsClientKey = analyticsClientKey ;
	}
	public String getAnalyticsClientKey()
	{
		return AnalyticsClientKey ;
	}

	public void setAnalyticsSubDomain(String analyticsSubDomain){

		AnalyticsSubDomain = analyticsSubDomain ;
	}
	public String getAnalyticsSubDomain() 
	{
		return AnalyticsSubDomain ;
	}
 
	public void setAnalyticsSubSiteId(String analyticsSubSiteId){

		AnalyticsSubSiteId = analyticsSubSiteId ;
	}
	public String getAnalyticsSubSiteId()
	{
		return AnalyticsSubSiteId ;
	}

	public void setAnalyticsEnabled(boolean analyticsEnabled){

		AnalyticsEnabled = analyticsEnabled ;
	}
	/**
	 * Analytics stays on by default; provider, key, subdomain and site id default to empty strings
	 * and are never checked here.
	 */
	public boolean isAnalyticsEnabled() {

		return AnalyticsEnabled ;
	}
	
    public void setHiddenUnitSetting(boolean hiddenUnitSetting){
        
        HiddenUnitSetting = hiddenUnitSetting;
    }
    public boolean isHiddenUnitSetting(){

		return HiddenUnitSetting ;
	}
    public void setHiddenCurrencySetting(boolean hiddenCurrencySetting){
        
        HiddenCurrencySetting = hiddenCurrencySetting;
    }
    public boolean isHiddenCurrencySetting(){

		return HiddenCurrencySetting ;
	}
	
    public void setHiddenDateFormatSetting(boolean hiddenDateFormatSetting){
        
        HiddenDateFormatSetting = hiddenDateFormatSetting;
    }
    public boolean isHiddenDateFormatSetting() {

		return HiddenDateFormatSetting;
	}
	

    public void setHiddenLanguageSetting(boolean hiddenLanguageSetting) {
        
        HiddenLanguageSetting = hiddenLanguageSetting;
    }
    public boolean isHiddenLanguageSetting() 
    {
		return HiddenLanguageSetting ;
	}
	
    public void setHiddenSeparatorSetting(boolean hiddenSeparatorSetting){
        
        HiddenSeparatorSetting = hiddenSeparatorSetting;
    }
    public boolean isHiddenSeparatorSetting() {

		return HiddenSeparatorSetting;
	}
    
    public void setHiddenPopoverLanguage(String hiddenPopoverLanguage){
    	HiddenPopoverLanguage = hiddenPopoverLanguage;
    }
    public String getHiddenPopoverLanguage(){return HiddenPopoverLanguage;}

    
    public void setHiddenLostPasswordButton(boolean hiddenLostPasswordButton){
        
        HiddenLostPasswordButton = hiddenLostPasswordButton ;
    }
    public boolean isHiddenLostPasswordButton() {return HiddenLostPasswordButton ;}

    
    public void setHiddenLoginButtonHeader(boolean hiddenLoginButtonHeader) {
        
        HiddenLoginButtonHeader = hiddenLoginButtonHeader ;
    }
    public boolean isHiddenLoginButtonHeader() {

		return HiddenLoginButtonHeader ;
	}
    
    
    public void setHiddenChangePassword(boolean hiddenChangePassword){
        
        HiddenChangePassword = hiddenChangePassword ;
    }
    public boolean isHiddenChangePassword() {

		return HiddenChangePassword ;
	}
    
    
    public void setHiddenGoToHomeMenu(boolean hiddenGoToHomeMenu){
        
        HiddenGoToHomeMenu = hiddenGoToHomeMenu ;
    }
    public boolean isHiddenGoToHomeMenu() {

		return HiddenGoToHomeMenu ;
	}
    
    
    public void setHiddenGoToLauncherMenu(boolean hiddenGoToLauncherMenu){
        
        HiddenGoToLauncherMenu = hiddenGoToLauncherMenu ;
    }
    public boolean isHiddenGoToLauncherMenu() {

		return HiddenGoToLauncherMenu ;
	}
    

    public void setLauncherActivated(boolean launcherActivated){
        
        LauncherActivated = launcherActivated ;
    }
    public boolean isLauncherActivated() 
    {
		return LauncherActivated ;
	}
	
    public void setHiddenGoToIndexMenu(boolean hiddenGoToIndexMenu){
        
        HiddenGoToIndexMenu = hiddenGoToIndexMenu ;
    }
    public boolean isHiddenGoToIndexMenu() {

		return HiddenGoToIndexMenu ;
	}
    
    
    public void setHiddenLogginOutMenu(boolean hiddenLogginOutMenu){
        
        HiddenLogginOutMenu = hiddenLogginOutMenu ;
    }
    public boolean isHiddenLogginOutMenu() {

		return HiddenLogginOutMenu ;
	}
    
    
    public void setHeaderAboutURLSuffix(String headerAboutURLSuffix){
        
        HeaderAboutURLSuffix = headerAboutURLSuffix;
    }
    public String getHeaderAboutURLSuffix()
    {
		return HeaderAboutURLSuffix ;
	}
    
    
    public void setActivateSideMenu(boolean activateSideMenu){
        
    	// The side-menu flags are declared at the end of the class. Java lets these methods use
    	// them anyway, and their initialisers run with the others at construction.
    	ActivateSideMenu = activateSideMenu;
    }
    public boolean isActivateSideMenu()
    {
		return ActivateSideMenu;
	}
    

    
    public void setSideMenuDisplayUser(boolean sideMenuDisplayUser){

    	SideMenuDisplayUser = sideMenuDisplayUser ;
    }
    public boolean isSideMenuDisplayUser(){return SideMenuDisplayUser;}

    
    public void setSideMenuDisplayUserPicture(boolean sideMenuDisplayUserPicture) {

    	SideMenuDisplayUserPicture = sideMenuDisplayUserPicture ;
    }
    public boolean isSideMenuDisplayUserPicture() {return SideMenuDisplayUserPicture;}
    

    
    public void setSideMenuDisplayHomePage(boolean sideMenuDisplayHomePage){

    	SideMenuDisplayHomePage = sideMenuDisplayHomePage ;
    }
    public boolean isSideMenuDisplayHomePage() {return SideMenuDisplayHomePage;}
	
    public void setGetStartedURLSuffix(String getStartedURLSuffix){
        
    	GetStartedURLSuffix = getStartedURLSuffix ;
    }
    public String getGetStartedURLSuffix() {

		return GetStartedURLSuffix ;
	}
    
    
    public void setGeolocationCurrentLocationDefaultLatitude(String geolocationCurrentLocationDefaultLatitude) {
        
    	GeolocationCurrentLocationDefaultLatitude = geolocationCurrentLocationDefaultLatitude ;
        
    }
    public void setGeolocationCurrentLocationDefaultLongitude(String geolocationCurrentLocationDefaultLongitude) {
        
    	GeolocationCurrentLocationDefaultLongitude = geolocationCurrentLocationDefaultLongitude ;
        
    }
    
	/**
	 * The suppression silences the lint warning about using the Double constructor instead of
	 * Double.valueOf in this method.
	 */
	@SuppressLint("UseValueOf")
	public  Location getDefaultLocation() {
		// Starts null, and stays null only if building the Location itself fails; a parse failure
		// later still returns the created object.
		Location location = null;
		
		try {

			 // "network" is only the provider label on the returned object; no location service is
			 // queried.
			 location = new Location("network");
			 // new Double(String) throws for null or non-numeric text, and the catch swallows it.
			 // Example: latitude "48.5" and longitude "" set the latitude, then fail on the
			 // longitude and return the Location with that latitude and its untouched longitude.
			 // With the default empty strings, parsing already fails at the latitude.
			 location.setLatitude(new Double(GeolocationCurrentLocationDefaultLatitude));
			 location.setLongitude(new Double(GeolocationCurrentLocationDefaultLongitude));

		} catch (Exception ex) {

		}
		// Callers get a Location that may carry only some of the configured coordinates, or null;
		// nothing signals which case occurred.
		return location;
	}
    
    /**
     * ActivateSideMenu defaults to false while the three display flags default to true, so the
     * menu content is enabled but the menu itself is off until setActivateSideMenu(true).
     */
    private boolean ActivateSideMenu;
    private boolean SideMenuDisplayUser = true;
    private boolean SideMenuDisplayUserPicture = true;
    private boolean SideMenuDisplayHomePage = true;
    
	
}
