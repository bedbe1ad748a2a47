/*
 * Holds a user's profile, meaning name, language, unit, date, separator and currency preferences
 * and a base64 side-menu icon, plus two string lists of rights and item tags. Rights and tags are
 * added, removed and checked through the same three private helpers, which create a list on first
 * use and ignore values that UtilityClass.IsNullOrEmpty rejects.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class User implements Cloneable {

	// ======================================================================================
	// Intent Rights
	// ======================================================================================	
	public final static String DisplaySofwareVersion = "CMAP_DisplaySofwareVersion_Access"; // User right to display the app version
	public final static String ResetEnvironment = "CMAP_ResetEnvironment_Access"; // User right to reset the application environment
	// ======================================================================================
	private String Base64_UserSideMenuIcon = "";
	/**
	 * Fields without a modifier have package access, so classes in this package can read them
	 * without the getters.
	 */
	String MobilityStartMode;
	String DistanceUnit;
	String VolumeUnit;
	private String UserName;
	private LN_Key Language;
	private String UserFullName;
	String DateFormat;
	String DataSeparator;
	String DecimalSeparator;
	String GroupingSeparator;
	String Currency;
	private ArrayList<String> UserRights;
	private ArrayList<String> UserItemTags;
	
	/**
	 * Fast mode to use just the shallow cloner
	 * @return A shallow copy of this user.
	 * @throws CloneNotSupportedException
	 */
	public User clone() throws CloneNotSupportedException
	{
		// Object.clone copies each field by reference, so an existing rights or tags list is
		// shared with the copy and an add on either shows in both; a list that is still null gets
		// created separately in each object.
		return (User) super.clone();
	}
	   
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	public String getUserName() {
		return UserName;
	}
	
	public void setLanguage(LN_Key Language) {
		this.Language = Language;
	}
	public LN_Key getLanguage() {
		return Language;
	}
	
	public void setDistanceUnit(String DistanceUnit) {
		this.DistanceUnit = DistanceUnit;
	}
	public String getDistanceUnit() {
		return DistanceUnit;
	}
	
	public void setVolumeUnit(String VolumeUnit) {
		this.VolumeUnit = VolumeUnit;
	}
	public String getVolumeUnit() {
		return VolumeUnit;
	}
	
	public void setDateFormat(String DateFormat) {
		this.DateFormat = DateFormat;
	}
	public String getDateFormat() {
		return DateFormat;
	}
	
	public void setDataSeparator(String DataSeparator) {
		this.DataSeparator = DataSeparator;
	}
	public String getDataSeparator() {
		return DataSeparator;
	}
	
	public void setDecimalSeparator(String DecimalSeparator) {
		this.DecimalSeparator = DecimalSeparator;
	}
	public String getDecimalSeparator() {
		return DecimalSeparator;
	}
	
	public void setGroupingSeparator(String GroupingSeparator) {
		this.GroupingSeparator = GroupingSeparator;
	}
	public String getGroupingSeparator() {
		return GroupingSeparator;
	}
	
	public void setCurrency(String Currency) {
		this.Currency = Currency;
	}
	public String getCurrency() {
		return Currency;
	}
	
	public void setMobilityStartMode(String MobilityStartMode) {
		this.MobilityStartMode = MobilityStartMode;
	}
	public String getMobilityStartMode() {
		return MobilityStartMode;
	}

	public void setUserFullName(String UserFullName) {
		this.UserFullName = UserFullName;
	}

	public String getUserFullName() {
		return UserFullName;
	}

	public void addRight(String right)
	{
		// The helper's result is stored back because it creates the list on the first valid add; a
		// rejected value leaves the field as it was, possibly null.
		UserRights = _AddToList(UserRights,right);
	}

	public void removeRight(String right)
	{
		UserRights = _RemoveFromList(UserRights,right);
	}

	public boolean _HasRight(String right)
	{
		// Returns false when UtilityClass.IsNullOrEmpty reports the list as null or empty;
		// otherwise it is a contains check using String.equals.
		return _HasItemList(UserRights, right);
	}

	public void setBase64_UserSideMenuIcon(String UserSideMenuIcon) {
		this.Base64_UserSideMenuIcon = UserSideMenuIcon;
	}

	public String getBase64_UserSideMenuIcon() {
		return Base64_UserSideMenuIcon;
	}
	
	public void addItemTag(String tag)
	{
		UserItemTags = _AddToList(UserItemTags, tag);
	}

	public void removeItemTag(String tag)	
	{
		// Like removeRight, this creates an empty list when none existed, so _HasTags becomes true
		// even though no tag was ever added.
		UserItemTags = _RemoveFromList(UserItemTags, tag);
	}
	
	public boolean _HasTag(String tag)
	{
		return _HasItemList(UserItemTags, tag);
	}
	
	public void _ClearTagRules()
	{
		// Clears the list in place instead of nulling it, so _HasTags stays true afterwards and a
		// clone sharing the list is cleared too.
		if(UserItemTags != null)
			UserItemTags.clear();
	}
	
	public boolean _UserTagRuleChanged(ArrayList<String> rule)
	{
		// Reports a change whenever either list is null, even when both are. Otherwise it uses
		// ArrayList.equals, which is order-sensitive: a rule [a, b] against stored tags [b, a]
		// counts as changed.
		if(UserItemTags == null || rule == null  || !rule.equals(UserItemTags))
			return true;
		return false;
	}
	
	public boolean _HasTags()
	{
		// Tests only whether the list exists, not whether it holds entries, so it returns true for
		// an empty list after a clear or remove.
		return UserItemTags != null;
	}
	
	public ArrayList<String> Tags()
	{
		// Returns the internal list itself, so a caller's edits change this user's tags.
		return UserItemTags ;
	}
	
	private ArrayList<String> _AddToList(ArrayList<String> list,String value)
	{
		// Duplicates are not checked, so adding "x" twice stores it twice. A single remove then
		// leaves one "x", since ArrayList.remove(Object) drops only the first match.
		if(!mc.bluewave.cmap.tools.UtilityClass.IsNullOrEmpty(value))
		{
			if(list == null)
				list = new ArrayList<String>();
			list.add(value);
		}
		return list;
	}

	private ArrayList<String> _RemoveFromList(ArrayList<String> list,String value)
	{
		if(!mc.bluewave.cmap.tools.UtilityClass.IsNullOrEmpty(value))
		{
			if(list == null)
				list = new ArrayList<String>();
			list.remove(value);
		}			
		return list;
	}

	private boolean _HasItemList(ArrayList<String> list,String value)
	{
		if(!mc.bluewave.cmap.tools.UtilityClass.IsNullOrEmpty(list))
			return  list.contains(value);
		return false;
	}
}
