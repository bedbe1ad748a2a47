/*
 * Holds the parameters of one map command as mutable state filled in through setters. These
 * parameters are the title, road and view modes, zoom, distance, coordinates, point and
 * destination strings, a list of selected IDs, and several flags. Only two members do more than
 * store a value. getRoadMode rewrites the road mode into one of four lowercase values, and
 * _AddSelectedId skips IDs already in the list. Most string fields start as empty strings rather
 * than null, but the title stays null until set.
 */
package mc.bluewave.cmap.models.location;

import java.util.ArrayList;

public class GeoCommand {
	
	private String title;
	private String RoadMode = "";
	private String ViewMode = "";
	private int Zoom = -1;
	private int Distance = 0;
	
	private String latitude = "";
	private String longitude = "";
	private String PointId = "";
	private String poiToRoad ="";
	private boolean hasParameters = false;
	/**
	 * This flag starts true, while every other boolean field here starts false.
	 */
	private boolean shouldRemoveCategories = true;
	private boolean DataRestricted = false;
	private ArrayList<String> selectedIDs = new ArrayList<String>();
	private String Destination = "";
	private boolean multiple = false;
	
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setRoadMode(String roadMode) {
		this.RoadMode = roadMode;
	}
	public String getRoadMode() {
		// The mode is normalized when it is read, not when it is set, and the result is written
		// back to the field. Later reads therefore return the normalized value. An empty mode is
		// returned unchanged.
		if(!RoadMode.equals("")) this.normalizeRoadMode();
		return RoadMode;
	}
	
	
	/**
	 * Exact lowercase values pass through untouched. Other casings are lowered to match, so
	 * "Walking" becomes "walking". Any other text, for example "boat", becomes "driving", as does
	 * any exception raised during the checks.
	 */
	private void normalizeRoadMode(){
		try {
			if (!RoadMode.equals("transit") && !RoadMode.equals("driving") && !RoadMode.equals("bicycling") && !RoadMode.equals("walking")) {
				if (RoadMode.equalsIgnoreCase("transit")) RoadMode = "transit";
				else if (RoadMode.equalsIgnoreCase("driving")) RoadMode = "driving";
				else if (RoadMode.equalsIgnoreCase("bicycling")) RoadMode = "bicycling";
				else if (RoadMode.equalsIgnoreCase("walking")) RoadMode = "walking";
				else RoadMode = "driving";
			}
		}catch (Exception e) {
			RoadMode = "driving";
		}
	}
	
	public void setViewMode(String viewMode) {
		this.ViewMode = viewMode;
	}
	public String getViewMode() {
		return ViewMode;
	}
	
	public void setZoom(int zoom) {
		this.Zoom = zoom;
	}

	public int getZoom() {
		return Zoom;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLongitude() {
		return longitude;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLatitude() {
		return latitude;
	}
	
	public void setPoiToRoad(String poiToRoad) {
		this.poiToRoad = poiToRoad;
	}
	public String getPoiToRoad() {
		return poiToRoad;
	}
	
	public void setDistance(int distance) {
		this.Distance = distance;
	}
	public int getDistance() {
		return Distance;
	}
	public String getDestination() {
		return Destination;
	}
	public void setDestination(String destination) {
		Destination = destination;
	}
	
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	
	public boolean isMultiple() {
		return multiple;
	}
	
	/**
	 * Returns the list object itself, so callers that add to it or clear it change this command's
	 * selection directly.
	 */
	public ArrayList<String> getSelectedIDs() {
		return selectedIDs;
	}
	public void setSelectedIDs(ArrayList<String> selectedIDs) {
		this.selectedIDs = selectedIDs;
	}

	/**
	 * Adds the ID only if no equal string is already present. The check is case-sensitive, so "a1"
	 * and "A1" are both kept. It works on whichever list setSelectedIDs last installed.
	 */
	public void _AddSelectedId(String id) {
		if (!getSelectedIDs().contains(id)) {
			getSelectedIDs().add(id);	
		}
	}
	/**
	 * Overloaded by arity: this form sets the flag, and the no-argument form below reads it.
	 */
	public void hasParameters(boolean p){
		hasParameters = p;
	}
	public boolean hasParameters(){
		return hasParameters;
	}
	
	public void setShouldRemoveCategories(boolean shouldRemoveCategories){
		this.shouldRemoveCategories = shouldRemoveCategories;
	}
	
	public boolean isShouldRemoveCategories(){
		return this.shouldRemoveCategories;
	}
	public void setDataRestricted(boolean restricted) {
		this.DataRestricted = restricted;
	}
	
	public boolean isDataRestricted() {
		return DataRestricted;
	}
}
