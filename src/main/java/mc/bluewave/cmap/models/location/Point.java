/*
 * Plain mutable holder for a point of interest, with no constructor arguments and no logic in any
 * accessor. It keeps a name, a description, two address lines, contact details, an icon given both
 * as a URL and as a loaded Bitmap, and latitude and longitude as doubles.
 */
package mc.bluewave.cmap.models.location;

import android.graphics.Bitmap;

public class Point {
	private String mName;
	private String mDescription;
	private String mAdress1;
	private String mAdress2;
	/**
	 * The zip code is an int here, unlike the string used in Location, so a leading zero cannot be
	 * kept. It reads 0 until set.
	 */
	private int mZipCode;
	private String mPhone;
	private String mFax;
	private String mURL_Site;
	private String mCity;
	private String mCountry;
	private String mIconURL;
	/**
	 * The URL and the Bitmap are independent fields. Setting one does not load or clear the other.
	 */
	private Bitmap mIconBmp;
	/**
	 * Latitude and longitude default to 0.0 until set, which is indistinguishable from a real
	 * point at those coordinates.
	 */
	private double mLatitude;
	private double mLongitude;
	
	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public String getmDescription() {
		return mDescription;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmName() {
		return mName;
	}

	public void setmAdress1(String mAdress1) {
		this.mAdress1 = mAdress1;
	}
	public String getmAdress1() {
		return mAdress1;
	}

	public void setmAdress2(String mAdress2) {
		this.mAdress2 = mAdress2;
	}
	public String getmAdress2() {
		return mAdress2;
	}

	public void setmZipCode(int mZipCode) {
		this.mZipCode = mZipCode;
	}
	public int getmZipCode() {
		return mZipCode;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}
	public String getmPhone() {
		return mPhone;
	}

	public void setmFax(String mFax) {
		this.mFax = mFax;
	}
	public String getmFax () {
		return mFax;
	}

	public void setmURL_Site(String mURL_Site) {
		this.mURL_Site = mURL_Site;
	}
	public String getmURL_Site() {
		return mURL_Site;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}
	public String getmCity() {
		return mCity;
	}

	public void setmCountry(String mCountry) {
		this.mCountry = mCountry;
	}
	public String getmCountry() {
		return mCountry;
	}

	public void setmIconURL(String mIconURL) {
		this.mIconURL = mIconURL;
	}
	public String getmIconURL() {
		return mIconURL;
	}

	public void setmIconBmp(Bitmap mIconBmp) {
		this.mIconBmp = mIconBmp;
	}
	public Bitmap getmIconBmp() {
		return mIconBmp;
	}

	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	public double getmLatitude() {
		return mLatitude;
	}

	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}
	public double getmLongitude() {
		return mLongitude;
	}

}
