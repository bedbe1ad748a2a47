/*
 * Represents a place shown on the map. The ID and position are fixed at construction, and the
 * address and contact fields, including an Email object, are filled in through setters. Name,
 * address and description pass through UtilityClass.normalizeString when set through their
 * setters. Every other string is stored exactly as given.
 */
package mc.bluewave.cmap.models.location;

import com.google.android.gms.maps.model.LatLng;

import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.tools.UtilityClass;

public class Location {

	private String mId;
	private LatLng mPosition;
	
	private String mName;
	private String mAdress;
	private String mDescription;
	private String mZipCode;
	private String mURL_Site;
	private String mCity;
	private String mCountry;
	private String mPhone;
	private String mFax;
	private String mMarker_Id;

	private String mMobilePhone;

	private Email mEmail;

	public Location(String id, LatLng position) {
		mId = id;
		mPosition = position;
	}
	
	/**
	 * This constructor assigns name and address directly. Values passed here are therefore kept as
	 * given, unlike values passed later to setmName or setmAdress, which are normalized.
	 */
	public Location(String id, LatLng position, String name, String address) {
		mId = id;
		mPosition = position;
		mName = name;
		mAdress = address;
	}
	
	/* SETTERS AND GETTERS METHODS */
	
	public String getmId() {
		return mId;
	}

	public LatLng getmPosition() {
		return mPosition;
	}

	public void setmName(String name) {
		// Runs the same normalization as setmAdress and setmDescription. The getters then return
		// the normalized text, not the caller's input.
		mName = UtilityClass.normalizeString(name);
	}
	public String getmName() {
		return mName;
	}

	public void setmAdress(String adress) {
		mAdress = UtilityClass.normalizeString(adress);
	}
	public String getmAdress() {
		return mAdress;
	}

	public void setmDescription(String description) {
		mDescription = UtilityClass.normalizeString(description);
	}
	public String getmDescription() {
		return mDescription;
	}

	/**
	 * Zip code, URL, city, country, phone, fax, marker ID and mobile phone are stored unchanged.
	 */
	public void setmZipCode(String zipCode) {
		mZipCode = zipCode;
	}
	public String getmZipCode() {
		return mZipCode;
	}

	public void setmURL_Site(String uRL_Site) {
		mURL_Site = uRL_Site;
	}
	public String getmURL_Site() {
		return mURL_Site;
	}

	public void setmCity(String city) {
		mCity = city;
	}
	public String getmCity() {
		return mCity;
	}

	public void setmCountry(String country) {
		mCountry = country;
	}
	public String getmCountry() {
		return mCountry;
	}

	public void setmPhone(String phone) {
		mPhone = phone;
	}
	public String getmPhone() {
		return mPhone;
	}

	public void setmFax(String fax) {
		mFax = fax;
	}
	public String getmFax() {
		return mFax;
	}

	public void setmMarker_Id(String marker_Id) {
		mMarker_Id = marker_Id;
	}
	public String getmMarker_Id() {
		return mMarker_Id;
	}

	public void setmEmail(Email email) {
		mEmail = email;
	}
	public Email getmEmail() {
		return mEmail;
	}

	public void setmMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
	}
	public String getmMobilePhone() {
		return mMobilePhone;
	}
	
	
}
