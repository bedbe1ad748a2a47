/*
 * Describes one computed route. It holds an ID fixed at construction, a name, the route's polyline
 * as map coordinates, its list of segments, and its total distance and duration as text.
 */
package mc.bluewave.cmap.models.location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Itinerary {

	private String mId;
	private String mName;
	
	/**
	 * The polyline and the segment list are null until their setters run. The setters store the
	 * caller's lists without copying, and the getters return those same lists.
	 */
	private ArrayList<LatLng> mPolyline;
	private ArrayList<Segment> mSegmentList;
	
	/**
	 * The totals start as empty strings rather than null, so reading them before they are set
	 * gives "".
	 */
	private String mTotalDistance = "";
	private String mTotalDuration = "";
	
	public Itinerary(String id) {
		mId = id;
	}
	
	public void setmName(String name){
		mName = name;
	}
	public String getmName(){
		return mName;
	}
	public String getmId() {
		return mId;	
	}
	
	public void setSegmentList (ArrayList<Segment> segmentList ) {
		mSegmentList = segmentList;
	}
	public ArrayList<Segment> getSegmentList (){
		return mSegmentList;
	}

	public void setmPolyline(ArrayList<LatLng> polyline) {
		mPolyline = polyline;
	}
	public ArrayList<LatLng> getmPolyline() {
		return mPolyline;
	}

	public void setmTotalDistance(String totalDistance) {
		mTotalDistance = totalDistance;
	}
	public String getmTotalDistance() {
		return mTotalDistance;
	}

	public void setmTotalDuration(String totalDuration) {
		mTotalDuration = totalDuration;
	}
	public String getmTotalDuration() {
		return mTotalDuration;
	}
	
}
