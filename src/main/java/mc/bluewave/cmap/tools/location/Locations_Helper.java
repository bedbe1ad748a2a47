/*
 * Static helpers for the location screens. They cover geometry on LatLng points (great-circle
 * distance in kilometres, flat offsets in metres, polyline decoding), Geocoder lookups, opening
 * map fragments, and building the points-of-interest query from the selected categories, the
 * search distance and the current point. The class keeps no instance state. Shared state lives in
 * static fields of CMAP_Application, such as geoCommand, geoData, locations, currentPoint,
 * routeFrom and config. Many methods first call a Preferences loader such as getGeoData() or
 * getGeoCommand(), ignore its return value and then read the static field, so that loader must run
 * before the field is read. getPoiPath needs currentPoint to be set beforehand, for example by
 * _SetUpLocations, and ResetGeoValues clears all of it.
 */
package mc.bluewave.cmap.tools.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.location.MapDataList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataTab_Fragment;
import mc.bluewave.cmap.fragments.location.Map_Fragment;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.CustomDialog;

public class Locations_Helper {

    /**
     * Earth radius in metres, used only by the metre-to-degree conversions below;
     * HaverSineDistance uses its own kilometre radius.
     */
    private static final double EARTHRADIUS = 6366198;
    public static final CharSequence DISTANCE_UNIT = "Km";

    /**
     * Measures the great-circle distance between the south-west and north-east corners of the
     * visible region, which is the diagonal of the view, in kilometres. The cast to int truncates
     * toward zero, so a view about 0.8 km across yields 0.
     */
    public static int getVisibleMapRadius(GoogleMap mMap)
    {
        VisibleRegion vr = mMap.getProjection().getVisibleRegion();
        return  (int) HaverSineDistance(vr.latLngBounds.southwest, vr.latLngBounds.northeast);
    }

    //Calculate the distance between two point using Haversine formula
    public static double HaverSineDistance(LatLng startP, LatLng endP) {
        // Stays 0 when either point is null, so null input yields 0 and does not throw.
        double distance = 0;
        if (startP != null && endP != null) {
            double lat1 = startP.latitude;
            double lat2 = endP.latitude;
            double lon1 = startP.longitude;
            double lon2 = endP.longitude;
            // Mean Earth radius in kilometres, so the result is in kilometres. For example, two
            // points one degree of latitude apart give dLat ≈ 0.017453 rad, a ≈ 7.615e-5, c ≈
            // 0.017453, and a distance ≈ 111.19 km.
            double R = 6371;
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            // atan2(sqrt(a), sqrt(1 - a)) equals asin(sqrt(a)) but stays well defined as a
            // approaches 1 for nearly antipodal points.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            distance = R * c;
        }
        return Math.abs(distance);
    }


    /**
     * moveByDistance reads distance / 2 as metres, and distanceTo also returns metres, so the
     * short hop is scaled up by 1000: distance 10 moves 5 m and returns about 5000, and distance
     * 5 moves 2.5 m and returns about 2500.
     */
    public static float getSearchCircleRadius(LatLng searchCenter, int distance) {
        Location baseLoc = new Location("");
        baseLoc.setLatitude(searchCenter.latitude);
        baseLoc.setLongitude(searchCenter.longitude);
        LatLng destLatLng = moveByDistance(searchCenter, distance / 2d, 0);
        Location dest = new Location("");
        dest.setLatitude(destLatLng.latitude);
        dest.setLongitude(destLatLng.longitude);
        return baseLoc.distanceTo(dest) * 1000;
    }

    /**
     * Offsets a point by distance metres on a bearing given in degrees clockwise from north: 0 is
     * north, 90 is east and 180 is south. It treats the neighbourhood as flat, splitting the move
     * into north and east components. For example, 1000 m at angle 0 gives latDiff = 1000 /
     * 6366198 rad ≈ 0.0090 degrees, and lonDiff = 0.
     */
    public static LatLng moveByDistance(LatLng startGp, double distance, double angle) {
        double arc = Math.toRadians(angle);
        double toNorth = distance * Math.cos(arc);
        double toEast = distance * Math.sin(arc);
        double lonDiff = meterToLongitude(toEast, startGp.latitude);
        double latDiff = meterToLatitude(toNorth);
        return new LatLng(startGp.latitude + latDiff, startGp.longitude + lonDiff);
    }

    /**
     * A metre east spans more degrees of longitude away from the equator because the parallel's
     * radius shrinks by cos(latitude). At latitude 60, cos = 0.5, so 1000 m east is about 0.018
     * degrees instead of 0.009. Near the poles the cosine approaches zero and the degree change
     * grows without bound.
     */
    private static double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTHRADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    private static double meterToLatitude(double meterToNorth) {
        double rad = meterToNorth / EARTHRADIUS;
        return Math.toDegrees(rad);
    }

    /**
     * Frames the camera so that distance kilometres north and south of center fit the view.
     * newLatLngBounds with padding needs the map view to have a size, so the work waits for the
     * next global layout pass.
     */
    public static void fitToScreen(final View mapView, final GoogleMap mMap, final LatLng center, final int distance) {
        try {
            // A dead ViewTreeObserver cannot take listeners, so the camera is left unchanged in
            // that case.
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        // distance is in kilometres and moveByDistance takes metres, hence the
                        // factor 1000. The three points lie on one meridian, so the bounds cover 2
                        // × distance vertically and have no width.
                        LatLng north = moveByDistance(center, distance * 1000, 0d);
                        LatLng south = moveByDistance(center, distance * 1000, 180d);

                        LatLngBounds bounds = new LatLngBounds.Builder().include(north).include(center).include(south).build();

                        // The listener removes itself so the camera moves only on the first
                        // layout, not on every later layout. This removal call needs API 16 or
                        // later.
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (bounds != null)
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));


                    }
                });
            }
        } catch (Exception e) {
            // The catch covers only registering the listener; exceptions thrown later inside
            // onGlobalLayout are not caught here.
            Log.e("[Fit Map View]", "Error", e);
        }
    }

    //Calculate the position from Address String
    public static LatLng AddressToLatLng(Context context, String locationName) {
        // Only the best match is requested, and only the first result is used.
        int maxResults = 1;

        LatLng point = null;
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        try {
            // Geocoder does network I/O and blocks, so this belongs off the main thread. Returns
            // null on IOException, and when a second try finds nothing either.
            List<Address> geoResults = geoCoder.getFromLocationName(locationName, maxResults);
            if (geoResults.size() == 0) {
                geoResults = geoCoder.getFromLocationName(locationName, maxResults);
            }
            if (geoResults.size() > 0) {
                Address addr = geoResults.get(0);
                double lat = addr.getLatitude();
                double lng = addr.getLongitude();
                point = new LatLng(lat, lng);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return point;
    }

    //Get Address String from Position
    public static String LatLngToAddress(Context context, LatLng point) {
        // The result stays empty when there is no match or the lookup throws IOException, so
        // callers get "" rather than null.
        String address = "";
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(point.latitude, point.longitude, 1);

            // Lines are joined with a trailing space after each line, so the lines "A" and "B"
            // give "A B ".
            if (addresses.size() > 0) {
                // getMaxAddressLineIndex() is the index of the last line, so it is included
                for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++)
                    address += addresses.get(0).getAddressLine(index) + " ";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /*#############################Map_Helper############################*/
    public static mc.bluewave.cmap.models.location.Location getLocationById(Preferences prefs, String Id) {
        //Get the list of locations
         prefs.getLocations();
        // The return value of prefs.getLocations() is ignored and the loop reads
        // CMAP_Application.locations instead, so this relies on that call to load the static list.
        // The first location whose ID matches is returned; if none match or the list is empty, the
        // method returns null.
        if (!UtilityClass.IsNullOrEmpty(CMAP_Application.locations))
            for (mc.bluewave.cmap.models.location.Location location : CMAP_Application.locations)
                if (location.getmId().equals(Id))
                    return location;


        return null;
    }

    //Decode String to polyline points
    public static ArrayList<LatLng> decodePolyLine(final String poly) {
        // Decodes the encoded polyline format: each character minus 63 is a 6-bit chunk, whose low
        // 5 bits carry data and whose 0x20 bit means another chunk follows. The values are deltas
        // from the previous point, scaled by 100000. An empty string yields an empty list, and a
        // string cut off mid-value makes charAt throw.
        ArrayList<LatLng> lines = new ArrayList<LatLng>();
        int len = poly.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Chunks arrive least significant first, so each chunk is shifted 5 bits further
                // left. For example, 'A' (65) gives 2 with no continuation bit, so result = 2.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The sign is stored in the lowest bit. The even value 2 decodes to +1, and '@' gives
            // 1, which is odd, so it decodes to ~0 = -1. The string "AA" therefore decodes to the
            // single point (0.00001, 0.00001).
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // lat and lng accumulate across iterations because every point is encoded relative to
            // the previous one.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            lines.add(new LatLng(lat / 100000d, lng / 100000d));
        }
        return lines;
    }

    /**
     * Request code passed to startActivityForResult when the GPS dialog opens the location
     * settings.
     */
    public static final int LOCATION_SETTINGS = 6;




    public static final String City_Tag = "City";
    public static final String Country_Tag = "Country";
    public static final String PhoneNumber_Tag = "PhoneNumber";
    public static final String FaxNumber_Tag = "FaxNumber";
    public static final String MobileNumber_Tag = "MobileNumber";
    public static final String Website_Tag = "Website";
    public static final String Directions_Tag = "Directions";
    public static final String Description_Tag = "Description";
    public static final String Itinerary_Tag = "Itinerary";
    public static final String Email_Tag = "Email";
    public static final String Email_Subject_Tag = "EmailSubject";
    public static final String Email_Body_Tag = "EmailBody";
    public static final String ZipCode_Tag = "ZipCode";
    public static final String ImageId_Tag = "ImageId";

    /**
     * Opens Map_Fragment with a copy of the caller's arguments, so removing "FinishOnBack" leaves
     * the caller's own Bundle untouched; Bundle.clone makes a shallow copy. If the caller has no
     * arguments, the map fragment gets none.
     */
    public static void StartMap(Context mContext, Fragment caller) {
        Fragment mapFg = new Map_Fragment();
        Bundle arguments = caller.getArguments();
        Bundle bundle = arguments != null ? (Bundle) arguments.clone() : null;
        if (bundle != null) {
            bundle.remove("FinishOnBack");
            mapFg.setArguments(bundle);
        }
        UtilityClass._StartFragment(mContext, caller, mapFg, false);
    }

    /**
     * Same as StartMap, except that "fromFlipView" is read from the copied arguments and passed to
     * _StartFragment, then removed so the new fragment does not inherit it.
     */
    public static void StartMapDataTab(Context mContext, Fragment caller) {
        Fragment mapFg = new MapDataTab_Fragment();
        boolean fromFlipView = false;
        Bundle arguments = caller.getArguments();
        Bundle bundle = arguments != null ? (Bundle) arguments.clone() : null;
        if (bundle != null) {
            fromFlipView = bundle.getBoolean("fromFlipView", false);
            bundle.remove("FinishOnBack");
            bundle.remove("fromFlipView");
            mapFg.setArguments(bundle);
        }
        UtilityClass._StartFragment(mContext, caller, mapFg, fromFlipView);
    }

    public static void StartMapDataList(Context mContext, Fragment caller, String destination) {
        Fragment mapFg = new MapDataList_Fragment();
        boolean fromFlipView = false;
        Bundle arguments = caller.getArguments();
        Bundle bundle = arguments != null ? (Bundle) arguments.clone() : null;
        if (bundle != null) {
            fromFlipView = bundle.getBoolean("fromFlipView", false);
            bundle.remove("FinishOnBack");
            bundle.remove("fromFlipView");
            mapFg.setArguments(bundle);
        } else {
            bundle = new Bundle();
            mapFg.setArguments(bundle);
        }
        mapFg.getArguments().putString("destination", destination);
        UtilityClass._StartFragment(mContext, caller, mapFg, fromFlipView);
    }

    /**
     * Clears both the static geo state and the persisted geo data. After this, currentPoint is
     * null until _SetUpLocations sets it again, and LocationsToString must not run before then.
     */
    public static void ResetGeoValues(Context mContext) {
        CMAP_Application.refresh = false;
        CMAP_Application.GeoEnd = false;
        CMAP_Application.geoCommand = null;
        CMAP_Application.geoData = null;
        CMAP_Application.locations = null;
        new Preferences(mContext).resetGeoData();
        CMAP_Application.currentPoint = null;
        CMAP_Application.routeFrom = null;
        UtilityClass.LogE("[GeoLocation]", "Reset Values");
    }

    public static String LocationsToString(Context mContext) {
        // Builds a query fragment from currentPoint using Double.toString, so (45.5, -73.6) gives
        // "&Latitude=45.5&Longitude=-73.6". currentPoint must be non-null.
        String MyLocationST = "&" + "Latitude" + "=" + CMAP_Application.currentPoint.latitude + "&" + "Longitude" + "=" + CMAP_Application.currentPoint.longitude;
        return MyLocationST;
    }

    /**
     * Loads geoCommand, and when its distance is 0 or negative replaces it with the midpoint of
     * the configured range. The chosen distance stays in geoCommand, so later calls reuse it.
     */
    public static int SearchDistance(Context mContext) {
        Preferences prefs = new Preferences(mContext);
        //Get Distance from Intent
        prefs.getGeoCommand();
        if (CMAP_Application.geoCommand.getDistance() <= 0)
            _SetDefaultDistanceIntervals(prefs, mContext);

        return CMAP_Application.geoCommand.getDistance();
    }


    public static String DistanceToString(Context mContext) {
        String DistanceST = "&" + "Distance" + "=" + SearchDistance(mContext);
        return DistanceST;
    }

    public static void _SetDefaultDistanceIntervals(Preferences prefs, Context context) {
        //The Range starts from the Minimum to the maximum 
        try {
            // The same check as in SearchDistance is repeated so that a direct call never
            // overwrites a distance that is already set.
            if (CMAP_Application.geoCommand.getDistance() <= 0) {
                prefs.getAdminConfig();
                int MIN_DISTANCE = 0;
                int MAX_DISTANCE = 100;
                // Falls back to the range 0 to 100 when reading the configuration throws. If only
                // the maximum fails, the configured minimum is kept with a maximum of 100.
                try {
                    MIN_DISTANCE = CMAP_Application.config.getGeolocationDistanceMinimumValue();
                    MAX_DISTANCE = CMAP_Application.config.getGeolocationDistanceMaximumValue();
                } catch (Exception ex) {
                }

                // Integer midpoint: a range of 0 to 100 gives 50, and 5 to 50 gives 55 / 2 = 27.
                CMAP_Application.geoCommand.setDistance((MAX_DISTANCE + MIN_DISTANCE) / 2);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one "&ID=<id>" fragment for each selected category. When geoData is loaded, the
     * selection flags on the categories are used, and with isShouldRemoveCategories a selected
     * top-level category that also has a selected child is left out. For example, parent 3 and its
     * child 7 both selected give "&ID=7" with the flag and "&ID=3&ID=7" without it, in geoData
     * order. Without geoData, the IDs come straight from geoCommand.
     */
    public static String _IDString(Context mContext, Preferences prefs) {
        String ID_Query = "";
        prefs.getGeoCommand();
        prefs.getGeoData();
        if (CMAP_Application.geoData != null) {
            // Membership in this list is checked with list.contains, which uses Categorie.equals.
            ArrayList<Categorie> list = CMAP_Application.geoCommand.isShouldRemoveCategories() ? _RemoveParents(mContext) : new ArrayList<Categorie>();
            for (Categorie cat : CMAP_Application.geoData)
                if (cat.isSelected() && !list.contains(cat))
                    ID_Query += "&" + "ID" + "=" + cat.getcID();
        } else
            for (String id : CMAP_Application.geoCommand.getSelectedIDs())
                ID_Query += "&" + "ID" + "=" + id;

        return ID_Query;
    }

    /**
     * True if a selected category has this parent ID.
     */
    private static boolean isSubsSelected(ArrayList<Categorie> geoData, String parentID) {
        for (Categorie subCat : geoData)
            if (subCat.getcParentID().equals(parentID) && subCat.isSelected())
                return true;
        return false;
    }

    /**
     * This reloads geoData through its own Preferences before reading the static field.
     */
    private static ArrayList<Categorie> _RemoveParents(Context mContext) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();
        ArrayList<Categorie> selected = new ArrayList<Categorie>();

        // Collects selected top-level, non-tag categories that have at least one selected child.
        // _IDString leaves these out of the query.
        for (Categorie cat : CMAP_Application.geoData) {
            //Select only parent ID for categories (Tags can't have parents)
            if (cat.isSelected() && cat.getcParentID().equals("0") && !cat.isTag() && isSubsSelected(CMAP_Application.geoData, cat.getcID()))
                selected.add(cat);
        }
        return selected;
    }

    /**
     * Checks the selection held in geoCommand's ID list, unlike isSelected, which checks the flags
     * on the stored categories.
     */
    public static boolean _IsSelected(Context mContext, String id) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoCommand();
        if (CMAP_Application.geoCommand.getSelectedIDs() != null)
            return CMAP_Application.geoCommand.getSelectedIDs().contains(id);

        return false;
    }

    public static boolean isSelected(Context mContext, String id) {
        Preferences prefs = new Preferences(mContext);
        // Uses the list returned by getGeoData() rather than the static field; the loop does not
        // guard against a null list.
        ArrayList<Categorie> geoData = prefs.getGeoData();

        for (Categorie cat : geoData)
            if (cat.getcID().equals(id) && cat.isSelected())
                return true;

        return false;
    }

    /**
     * This only clears the flags on the objects in CMAP_Application.geoData; nothing here writes
     * them back through prefs.
     */
    public static void _ClearSelection(Context mContext) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();
        for (Categorie categorie : CMAP_Application.geoData)
            categorie.setSelected(false);
    }




    /**
     * Deselects every category in geoData whose ID matches an entry of currentList, comparing by
     * ID rather than by object.
     */
    public static void _ClearCurrentSelectedIDs(Context mContext,
                                                ArrayList<Categorie> currentList) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();

        for (Categorie cat : CMAP_Application.geoData) {
            for (int i = 0; i < currentList.size(); i++)
                if (cat.getcID().equals(currentList.get(i).getcID()))
                    cat.setSelected(false);

        }
    }

    /**
     * This only sets flags to true and never clears them, so categories that were already selected
     * stay selected unless _ClearSelection runs first.
     */
    public static void _SetCurrentSelectedIDs(Context mContext) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();
        prefs.getGeoCommand();

        for (Categorie cat : CMAP_Application.geoData)
            if (CMAP_Application.geoCommand.getSelectedIDs().contains(cat.getcID()))
                cat.setSelected(true);
    }

    /**
     * Gives radio-button behaviour among siblings: every category with the same parent ID as
     * selectedCat is set to selected exactly when its ID matches. Categories under other parents
     * are untouched.
     */
    public static void _SetOnlySelectedId(Context mContext, Categorie selectedCat) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();
        for (Categorie cat : CMAP_Application.geoData)
            if (cat.getcParentID().equals(selectedCat.getcParentID()))
                cat.setSelected(cat.getcID().equals(selectedCat.getcID()));

    }


    /**
     * The URL is the base, then "cmd=getinterestplaces", then IdString, then the distance and
     * location fragments. IdString is expected to begin with "&", as _IDString output does.
     * DistanceToString may set a default distance as a side effect, and currentPoint must already
     * be set.
     */
    public static String getPoiPath(Context mContext, String IdString) {
        String MyLocationST = LocationsToString(mContext);
        String distance = DistanceToString(mContext);

        return CMAP_Application.LOCATIONS_BASE_URL + "cmd=" + "getinterestplaces" + IdString + distance + MyLocationST;
    }

    public static ArrayList<Categorie> _Tags(Context mContext) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();
        ArrayList<Categorie> Tags = new ArrayList<Categorie>();
        for (Categorie cat : CMAP_Application.geoData)
            if (cat.isTag())
                Tags.add(cat);
        return Tags;
    }

    /**
     * Top-level categories are those with parent ID "0" that are not tags.
     */
    public static ArrayList<Categorie> _Categories(Context mContext) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();
        ArrayList<Categorie> categories = new ArrayList<Categorie>();
        for (Categorie cat : CMAP_Application.geoData)
            if (cat.getcParentID().equals("0") && !cat.isTag())
                categories.add(cat);
        return categories;
    }

    /**
     * For each ID selected in geoCommand, addSubs adds every category under that ID's top-level
     * parent. Duplicates are skipped, so the result keeps first-seen order with no repeats.
     */
    public static ArrayList<Categorie> _SubCategory(Context mContext) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoCommand();

        ArrayList<Categorie> subCategories = new ArrayList<Categorie>();
        for (String idParent : CMAP_Application.geoCommand.getSelectedIDs())
            addSubs(mContext, idParent, subCategories);

        return subCategories;
    }


    /**
     * Returns the category's parent ID when it has one. It returns id itself when the category is
     * top-level ("0") or is not found in geoData.
     */
    public static String _ParentID(Context mContext, String id) {
        String parentID = id;
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();
        for (Categorie cat : CMAP_Application.geoData)
            if (cat.getcID().equals(id)) {
                if (!cat.getcParentID().equals("0")) {
                    parentID = cat.getcParentID();
                }
                break;
            }
        return parentID;
    }

    /**
     * Resolves id to its top-level parent and then adds all children of that parent. Selecting
     * child 7 of parent 3 therefore adds every child of 3, including 7. Selecting 3 itself adds
     * its children, but not 3.
     */
    public static void addSubs(Context mContext, String id,
                               ArrayList<Categorie> subCategories) {
        Preferences prefs = new Preferences(mContext);
        prefs.getGeoData();

        String parent = _ParentID(mContext, id);
        for (Categorie cat : CMAP_Application.geoData)
            if (cat.getcParentID().equals(parent))
                if (!subCategories.contains(cat))
                    subCategories.add(cat);
    }

    /**
     * Unlike its neighbours, this reads geoData without reloading it, and returns "" when geoData
     * is null or the ID is absent.
     */
    public static String getCategoryName(String id) {
        if (CMAP_Application.geoData != null)
            for (Categorie cat : CMAP_Application.geoData)
                if (cat.getcID().equals(id))
                    return cat.getcName();

        return "";
    }


    /**
     * Chooses the mode by priority: an explicit destination wins, then "map" if any IDs are
     * selected, otherwise "tabs". geoCommand must be non-null.
     */
    public static String getGeoCmdMode() {
        if (!UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getDestination()))
            return CMAP_Application.geoCommand.getDestination();
        else if (!UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getSelectedIDs()))
            return "map";

        return "tabs";
    }


    public static void _SetUpLocations(double latitude, double longitude) {
        try {
            // routeFrom is always updated to the given coordinates. currentPoint is set only once,
            // while it is still null.
            CMAP_Application.routeFrom = new LatLng(latitude, longitude);
            if( CMAP_Application.currentPoint ==null)
            {
                // The coordinates from geoCommand take precedence only when both are non-empty. If
                // either fails to parse, the exception is swallowed and currentPoint stays null,
                // although routeFrom has already been set.
                if(CMAP_Application.geoCommand.getLatitude().equals("") || CMAP_Application.geoCommand.getLongitude().equals(""))
                    CMAP_Application.currentPoint = new LatLng(latitude, longitude);
                else
                    CMAP_Application.currentPoint = new LatLng(Double.valueOf(CMAP_Application.geoCommand.getLatitude()),Double.valueOf(CMAP_Application.geoCommand.getLongitude()));
            }


        } catch (Exception ex) {
        }
    }

    public static boolean IsGpsActivated(final Context cxt) {
        LocationManager mgr = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
        // Reports true when no LocationManager is available, and false when querying the provider
        // throws.
        boolean gps_enabled = true;
        if (mgr != null) {
            gps_enabled = false;
            try {
                gps_enabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
        }
        return gps_enabled;
    }

    public static Location getLastKnownLocation(LocationManager manager) {
        Location loc = null;
        if (manager == null)
            return null;

        // Tries GPS, then the network provider, then the configured default location. If a lookup
        // throws, for example a SecurityException without location permission, the method returns
        // whatever was found before the throw, possibly null.
        try {
            loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null)
                loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc == null)
                loc = CMAP_Application.config.getDefaultLocation();
        } catch (Exception ex) {
        }
        return loc;
    }

    public static CustomDialog _Enable_GPS_Dialog(final Context cxt, final boolean finishOnCancel){
        return new CustomDialog(cxt,
                UtilityClass.getLabelByUserLanguageName(cxt, "L_GpsTitle_Text"),
                UtilityClass.getLabelByUserLanguageName(cxt, "L_EnableGpsMsg_Text"),
                UtilityClass.getLabelByUserLanguageName(cxt, "L_Cancel_Text"),
                UtilityClass.getLabelByUserLanguageName(cxt, "L_GpsBt_Text"), "") {


            @Override
            public void onNegativeClick() {
                super.onNegativeClick();

                // Cancelling closes the current content only when asked to and when the context is
                // an IFragmentActivity; otherwise only the dialog's default handling runs.
                if (finishOnCancel && cxt instanceof IFragmentActivity)
                    ((IFragmentActivity) cxt).popContent(true);
            }

            @Override
            public void onNeutralClick() {
                super.onNeutralClick();
                // The neutral button opens the system location settings, and the result comes back
                // with request code LOCATION_SETTINGS.
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                UtilityClass.startActivityForResult(cxt, i, LOCATION_SETTINGS);
            }
        };
    }

    /**
     * Keeps the caller's mode unless geoCommand exists and has parameters, in which case its
     * isMultiple flag chooses between multiple and single choice.
     */
    public static int getListChoiceMode(int mode) {
        if(CMAP_Application.geoCommand!=null && CMAP_Application.geoCommand.hasParameters())
            if(CMAP_Application.geoCommand.isMultiple())
                mode = ListView.CHOICE_MODE_MULTIPLE;
            else
                mode = ListView.CHOICE_MODE_SINGLE;

        return mode;
    }

    /**
     * When geoCommand restricts data, keeps only the entries whose IDs are selected in the stored
     * geoData. If none match, the full list comes back unfiltered rather than an empty one. Each
     * isSelected call creates a new Preferences and reloads geoData, once per element.
     */
    public static ArrayList<Categorie> getListWithRestriction(final Context cxt, ArrayList<Categorie> list)
    {
        if(!UtilityClass.IsNullOrEmpty(list) && CMAP_Application.geoCommand.isDataRestricted())
        {
            ArrayList<Categorie> filtered = new ArrayList<>();
            for(Categorie c : list)
                if(Locations_Helper.isSelected(cxt, c.getcID()))
                    filtered.add(c);

            if(!UtilityClass.IsNullOrEmpty(filtered))
                return filtered;
        }

        return list;
    }

    /**
     * Base of the Directions web service JSON endpoint; it ends with "?" so query parameters can
     * be appended directly.
     */
    public static final String Directions_Base_URL = "http://maps.googleapis.com/maps/api/directions/json?";

    /**
     * Travel-mode values accepted by the Directions web service.
     */
    public static final String TravelModeBicycling = "bicycling";
    public static final String TravelModeDriving = "driving";
    public static final String TravelModeTransit = "transit";
    public static final String TravelModeWalking = "walking";
}
