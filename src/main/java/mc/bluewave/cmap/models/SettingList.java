/*
 * Holds four separate lists of strings, for distance units, volume units, date formats and
 * currencies, each stored and returned by reference through its own setter and getter. No list is
 * created up front, so every getter returns null until its setter has been called.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class SettingList {

	private ArrayList<String> DistanceUnitList;
	private ArrayList<String> VolumeUnitList;
	private ArrayList<String> DateFormatList;
	private ArrayList<String> CurrencyList;
	
	public void setDistanceUnitList(ArrayList<String> DistanceUnitList) {
		this.DistanceUnitList = DistanceUnitList;
	}
	public ArrayList<String> getDistanceUnitList() {
		return DistanceUnitList;
	}
	
	public void setVolumeUnitList(ArrayList<String> VolumeUnitList) {
		this.VolumeUnitList = VolumeUnitList;
	}
	public ArrayList<String> getVolumeUnitList() {
		return VolumeUnitList;
	}
	
	public void setDateFormatList(ArrayList<String> DateFormatList) {
		this.DateFormatList = DateFormatList;
	}
	public ArrayList<String> getDateFormatList() {
		return DateFormatList;
	}
	
	public void setCurrencyList(ArrayList<String> CurrencyList) {
		this.CurrencyList = CurrencyList;
	}
	public ArrayList<String> getCurrencyList() {
		return CurrencyList;
	}	
}
