/*
 * Shows a Google map around the device's position, draws a search circle, fetches nearby places as
 * markers and loads a route to a selected place. onCreate checks that the app is ready, relaunches
 * itself if a "Restart" extra is set, and otherwise builds the layout and the map. Each location
 * fix calls _InitSearch, which zooms and starts an S_InterestPlaces search; each place arrives
 * through update() and becomes a marker. Tapping a marker stores its place id and opens the place
 * menu, whose travel-mode buttons start an S_Itinerary load that draws a polyline. The static
 * CMAP_Application.geoCommand and currentPoint fields are read and written throughout, while the
 * FirstPull and refresh flags decide when a search runs again.
 */
package mc.bluewave.cmap.activities.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.tools.location.Marker_Helper;
import mc.bluewave.cmap.tools.location.S_InterestPlaces;
import mc.bluewave.cmap.tools.location.S_Itinerary;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * The activity is its own listener for marker, map and info-window clicks, and the Observer that
 * receives each place found by a search.
 */
public class GoogleMapActivity extends FragmentActivity implements Observer, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {

  private ProgressBar dialog;
  private RelativeLayout root;
  private GoogleMap mMap;
  private UiSettings mUiSettings;
  private View mMenuSeparator;
  private LinearLayout mPlaceInfosMenu;
  private LinearLayout mTravelMenu;
  private ImageButton _RefreshButton;
  private ImageButton _DirectionsButton;

  // Map Layers
  private Hashtable<Marker, String> mPlacesLayer;
  /**
   * Drawn again by every search and removed by _ClearMapView before the next one is drawn.
   */
  private Circle mSearchCircleLayer;
  /**
   * Always set and cleared together with mItinerary; shouldShowDirections needs both to be
   * non-null.
   */
  private Polyline mItineraryLayer;

  // Travel Data
  private Itinerary mItinerary;
  /**
   * Order in which the travel-mode buttons are shown or hidden; every id must exist in the layout,
   * or the loops throw and the swallowed exception leaves the menu half updated.
   */
  private int[] mTravelModes = {R.id.driving, R.id.bicycling, R.id.walking, R.id.transit};
  /**
   * True while all four mode buttons are shown; _SetTravelMode uses it to toggle between open and
   * collapsed.
   */
  private boolean mTravelModesOpen = false;

  /**
   * Read from the "Restart" extra; when true the activity has already finished and relaunched, so
   * onCreate skips all setup.
   */
  private boolean restart = false;
  /**
   * Set when a search fails with a session error; the next onResume or location fix then searches
   * again, and starting a search clears it.
   */
  private boolean refresh = false;
  /**
   * True until the first search hides its progress or search turns out to be disabled; only while
   * it is true does a location fix draw the circle and set the initial zoom.
   */
  private boolean FirstPull = true;

  // Helpers
  private Preferences prefs;
  /**
   * Captured from the first update call so that ClearMap can detach every observer on destroy.
   */
  private Observable observable;
  // Selection
  private String mSelectedLocId = null;
  // Search Ids
  private boolean _SearchEnabled = true;
  /**
   * Id string built by Locations_Helper; when it is null or empty, _CheckSearchIds turns search
   * off for this activity.
   */
  private String _SearchIds = "";
  /**
   * True only between onCreate and the next onResume, so onResume neither rebuilds the map nor
   * shows the Play Services error dialog a second time.
   */
  private boolean _FromCreate = false;

  /**
   * Separators between the travel-mode buttons, visible only while the mode list is open.
   */
  private View s1;
  private View s2;
  private View s3;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (UtilityClass.IsAppReady(this)) {

      // Must run before setup, because a true "Restart" extra finishes this instance and starts a
      // new one.
      getExtras();
      _FromCreate = true;

      // When relaunching, the finished instance builds no helpers or views.
      if (!restart) {
        _InitDataHelpers();
        setUpMapContent(savedInstanceState);
      }
    } else
      UtilityClass._ReStart_Application(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A null map means setup failed or was skipped, so it is tried again; otherwise a pending
    // refresh reruns the search from the current point.
    if (UtilityClass.IsAppReady(this)) {
      if (mMap == null)
        _SetUpMapView(null, !_FromCreate);
      else if (refresh)
        _SearchPlaces(null);

      // Later resumes count as non-create, which lets a failed Play Services check show its
      // dialog.
      _FromCreate = false;
    } else
      UtilityClass._ReStart_Application(this);
  }

  // INIT HELPERS
  private void _InitDataHelpers() {
    // Preferences must exist before _CheckSearchIds, _Search and the itinerary lookups, which all
    // take it.
    prefs = new Preferences(this);
    prefs.getGeoCommand();
  }

  /**
   * Requires _SetUpDescriptionMenu to have run, since _HideRefreshButton uses _RefreshButton. With
   * no ids, search stays off and _SearchPlaces only hides progress.
   */
  private void _CheckSearchIds() {
    _SearchIds = Locations_Helper._IDString(this, prefs);

    if (UtilityClass.IsNullOrEmpty(_SearchIds)) {
      // Disable search procedure
      _HideRefreshButton();
      hidePrgDlg();
      _SearchEnabled = false;
    }
  }

  // Retrieve any passed Extras
  private void getExtras() {
    Bundle extras = this.getIntent().getExtras();

    if (extras != null) {
      // A missing key counts as false, so a normal launch builds the map.
      restart = extras.getBoolean("Restart", false);

      if (restart)
        _StartNewMap(extras);
    }
  }

  /**
   * Clears "Restart" in the same extras before relaunching the same intent, so the new instance
   * runs normal setup instead of relaunching again.
   */
  private void _StartNewMap(Bundle extras) {
    Intent intent = this.getIntent();
    extras.putBoolean("Restart", false);
    intent.putExtras(extras);

    // Finishes this instance first, then starts a copy with the updated extras.
    finish();
    UtilityClass.StartActivity(this, intent);
  }

  // MAP SETUP

  // Set up activity content
  private void setUpMapContent(Bundle savedInstanceState) {
    // The layout must be set before any findViewById call below.
    setContentView(R.layout.google_map_fragment);
    root = (RelativeLayout) findViewById(R.id.top);
    StyleUtilityClass.setBackgroundColor(this, root);

    _SetUpDescriptionMenu();

    // Runs after the menu views are found, because a missing id string hides the refresh button.
    _CheckSearchIds();
    _SetUpMapView(savedInstanceState, _FromCreate);
  }

  // Set up description menu
  private void _SetUpDescriptionMenu() {
    _RefreshButton = ((ImageButton) findViewById(R.id.refresh));
    _DirectionsButton = ((ImageButton) findViewById(R.id.directions));
    mPlaceInfosMenu = ((LinearLayout) findViewById(R.id.placeinfos_menu));
    mTravelMenu = ((LinearLayout) findViewById(R.id.travel_menu));
    mMenuSeparator = findViewById(R.id.separotor);

    s1 = findViewById(R.id.s1);
    s2 = findViewById(R.id.s2);
    s3 = findViewById(R.id.s3);
  }

  private void setTravelModesSeparators(boolean show) {
    // Any failure here, such as a missing separator view, is ignored and leaves visibility as it
    // was.
    try {
      s1.setVisibility(show ? View.VISIBLE : View.GONE);
      s2.setVisibility(show ? View.VISIBLE : View.GONE);
      s3.setVisibility(show ? View.VISIBLE : View.GONE);
    } catch (Exception err) {
    }
  }

  // Setup map view
  private void _SetUpMapView(Bundle savedInstanceState, boolean showError) {

    // Without Play Services the map is never created; the error text is shown and, when
    // recoverable and allowed, the standard dialog opens with request code 9000.
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (status == ConnectionResult.SUCCESS) {
      SupportMapFragment mapFragment =
          (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

      // On first creation the fragment is retained across configuration changes; when state is
      // being restored, the retained map is fetched at once.
      if (savedInstanceState == null)
        mapFragment.setRetainInstance(true);
      else
        mMap = mapFragment.getMap();

      if (mMap == null)
        mMap = mapFragment.getMap();

      // getMap can return null while the map is not ready; then the error text is shown and
      // onResume tries again later.
      if (mMap != null) {
        mUiSettings = mMap.getUiSettings();

        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMapClickListener(this);

        // Progress stays visible until the first search hides it.
        showPrgDlg();

        _SetUpMapIntialSettings();
        // Registers the location listener that drives the first search, so nothing is searched
        // before a fix arrives.
        _SetUpCurrentPosition();
      } else
        this.onFragmentFinish();
    } else {
      this.onFragmentFinish();

      if (showError && GooglePlayServicesUtil.isUserRecoverableError(status)) {
        GooglePlayServicesUtil.getErrorDialog(status, this, 9000).show();
      }
    }

  }

  private void _SetUpCurrentPosition() {
    mMap.setMyLocationEnabled(true);
    mUiSettings.setMyLocationButtonEnabled(true);

    // Every fix updates the search center; until the first search hides its progress, each fix
    // repeats the circle, zoom and search, and after that only a pending refresh searches again.
    mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

      @Override
      public void onMyLocationChange(Location location) {
        Locations_Helper._SetUpLocations(location.getLatitude(), location.getLongitude());
        _InitSearch();
      }
    });
  }

  private void _InitSearch() {
    // The circle is drawn only when search is enabled, but the initial zoom always runs.
    if (FirstPull) {
      if (_SearchEnabled)
        _SetUpSearchCircle();

      _SetUpInitalZoom();
      _SearchPlaces(null);
    } else if (refresh)
      _SearchPlaces(null);
  }

  private void _SetUpMapIntialSettings() {
    mUiSettings.setZoomControlsEnabled(true);
    mUiSettings.setCompassEnabled(true);

    mUiSettings.setRotateGesturesEnabled(true);
    mUiSettings.setScrollGesturesEnabled(true);
    mUiSettings.setZoomGesturesEnabled(true);
    mUiSettings.setTiltGesturesEnabled(true);
    mUiSettings.setRotateGesturesEnabled(true);

    _SetUpViewMode();
  }

  /**
   * Maps the requested view mode case-insensitively: "street" gives terrain, "traffic" keeps the
   * normal type with the traffic layer, and empty or unknown values keep the normal type.
   */
  private void _SetUpViewMode() {
    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

    if (!UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getViewMode())) {

      if (CMAP_Application.geoCommand.getViewMode().equalsIgnoreCase("street"))
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
      else if (CMAP_Application.geoCommand.getViewMode().equalsIgnoreCase("satellite"))
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
      else if (CMAP_Application.geoCommand.getViewMode().equalsIgnoreCase("hybrid"))
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      else if (CMAP_Application.geoCommand.getViewMode().equalsIgnoreCase("traffic"))
        mMap.setTrafficEnabled(true);
    }
  }

  // Draws the search circle around the search center
  private void _SetUpSearchCircle() {
    mSearchCircleLayer = Marker_Helper._DrawCircleAtSearchCenter(mMap);
  }

  // Sets up the inital zoom from passed information
  private void _SetUpInitalZoom() {
    try {

      // A zoom of 0 or more is used as given; a negative zoom means the distance decides the view,
      // falling back to the default distances when the distance is 0 or below.
      if (CMAP_Application.geoCommand.getZoom() >= 0) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(CMAP_Application.currentPoint,
            CMAP_Application.geoCommand.getZoom()));
      } else {
        if (CMAP_Application.geoCommand.getDistance() <= 0)
          Locations_Helper._SetDefaultDistanceIntervals(prefs, this);

        _SetVisibleMap();
      }
    } catch (Exception err) {
    }
  }

  // Fits the search distance to the visible map
  private void _SetVisibleMap() {
    // Half the search distance is passed as the radius to fit; for a distance of 10 the map is
    // fitted to 5 around currentPoint.
    Locations_Helper.fitToScreen(getSupportFragmentManager().findFragmentById(R.id.map).getView(),
        mMap, CMAP_Application.currentPoint, CMAP_Application.geoCommand.getDistance() / 2);
  }

  // Set up initial itinerary
  private void _SetUpInitialItinerary() {

    // When a target place id is given, its route is loaded once the first search has succeeded; an
    // id not found gives a null location and nothing is loaded.
    if (!UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getPoiToRoad())) {

      mc.bluewave.cmap.models.location.Location loc =
          Locations_Helper.getLocationById(prefs, CMAP_Application.geoCommand.getPoiToRoad());

      if (loc != null)
        _LoadItinerary(loc);

    }

  }

  // Try to search places
  public void _SearchPlaces(View view) {

    // A non-null view means a click and first moves the search to the camera target and visible
    // radius; null calls reuse the current point and distance. Layers are cleared before the new
    // circle and search, and going offline only shows an error toast.
    try {
      if (_SearchEnabled) {
        if (RemoteUtilityClass.isInternetOn(this)) {
          showPrgDlg();

          if (view != null)
            _UpdateSearchVariables();

          _ClearMapView();
          _SetUpSearchCircle();
          _Search();

          // Cleared once the search starts, not when it finishes, so a session failure can set it
          // again.
          refresh = false;
        } else {
          UtilityClass._ShowErrorToast(this);
          hidePrgDlg();
        }
      } else {
        hidePrgDlg();

        // With search off, the first call still ends the first pull, so later location fixes stop
        // re-entering the initial branch.
        if (FirstPull) {
          FirstPull = false;
          refresh = false;
        }
      }
    } catch (Exception err) {
      // Any exception from the steps above shows the generic error toast and removes the progress.
      UtilityClass._ShowErrorToast(this);
      hidePrgDlg();
    }
  }

  // Starts observable search
  private void _Search() {
    // Results are not returned here; each found place reaches update() and is drawn there.
    String path = Locations_Helper.getPoiPath(this, _SearchIds);

    UtilityClass.LogE("[GeoLocation]", " " + path);

    new S_InterestPlaces(this, prefs) {

      @Override
      protected void showPrg() {
        showPrgDlg();
      }

      // True for the search that ends the first pull: hidePrg runs just before onSuccess.
      private boolean firstPull;

      @Override
      protected void hidePrg() {
        hidePrgDlg();

        firstPull = FirstPull;
        // Clearing the activity flag here stops later location fixes from repeating the initial
        // zoom and circle.
        FirstPull = false;
      }

      @Override
      protected void onSuccess() {
        // Move to desired point and draw itinerary
        if (firstPull) {
          _SetUpInitialItinerary();
        }
      }

      @Override
      protected void onFail(String errors) {

        // A session error saves the session and marks a refresh so the search reruns later. Other
        // errors show a toast; when online it reads like "<no places label>: [10 Km]" for a
        // distance of 10.
        if (errors.equalsIgnoreCase("SESSION")) {
          RemoteUtilityClass._SaveSession(GoogleMapActivity.this);
          refresh = true;
        } else {
          String response =
              RemoteUtilityClass.isInternetOn(GoogleMapActivity.this) ? (UtilityClass
                  .getLabelByUserLanguageName(GoogleMapActivity.this, "L_NoPlaces_Text")
                  + ": [" + CMAP_Application.geoCommand.getDistance() + " Km]")
                  : (UtilityClass
                      .getLabelByUserLanguageName(GoogleMapActivity.this, "L_No_Conn_Text"));

          // Alert the user
          UtilityClass.show_Toast(GoogleMapActivity.this, response);
        }
      }

    }._Search(path);
  }

  // Try to load itinerary
  private void _LoadItinerary(final mc.bluewave.cmap.models.location.Location loc) {

    if (loc != null) {
      if (RemoteUtilityClass.isInternetOn(this)) {
        // Disables the mode buttons during the load and drops the old route while keeping the
        // place menu open; hidePrg enables the buttons again.
        this.enableTravelMode(false);
        _RemoveTravel(false);

        new S_Itinerary(this, prefs) {

          @Override
          protected void showPrg() {
            showPrgDlg();
          }

          @Override
          protected void hidePrg() {
            hidePrgDlg();
            enableTravelMode(true);
          }

          @Override
          protected void onSuccess(Itinerary item) {
            // The polyline is drawn first and then stored with its itinerary, which may enable the
            // directions button.
            _AddItinerary(item, Marker_Helper._DrawItinerary(mMap, item));
          }

          @Override
          protected void onFail() {
            // Show alert to user
            UtilityClass.show_Toast(GoogleMapActivity.this,
                UtilityClass.getLabelByUserLanguageName(GoogleMapActivity.this,
                    RemoteUtilityClass.isInternetOn(GoogleMapActivity.this) ? "L_NoRoad_Text"
                        : "L_No_Conn_Text"));
          }
        }._LoadItinerary(loc, CMAP_Application.geoCommand.getRoadMode());

      } else {
        UtilityClass.show_Toast(this,
            UtilityClass.getLabelByUserLanguageName(this, "L_No_Conn_Text"));
      }
    } else {
      UtilityClass.show_Toast(this,
          UtilityClass.getLabelByUserLanguageName(this, "L_NoRoad_Text"));
    }
  }

  // Try to remove search circle
  private void _RemoveCircle() {
    // An invisible circle is not removed here and stays referenced until the next search replaces
    // it.
    if (mSearchCircleLayer != null && mSearchCircleLayer.isVisible())
      mSearchCircleLayer.remove();
  }

  // Try to remove Travel itinerary
  private void _RemoveTravel(boolean removeMenu) {
    // Directions are disabled only when a route was actually removed.
    if (mItinerary != null && mItineraryLayer != null) {
      mItineraryLayer.remove();
      mItinerary = null;
      mItineraryLayer = null;

      // disable directions
      _DirectionsButton.setEnabled(false);
    }

    // Searches pass true so the menu of a place from the old results closes.
    if (removeMenu)
      _HidePlaceInfosMenu();
  }

  // Remove current place feed
  private void _removePlaces() {
    // Removes every drawn marker from the map, then drops the table so the next _AddPlaceMarker
    // starts a new one.
    if (mPlacesLayer != null && !mPlacesLayer.isEmpty()) {

      for (Marker key : mPlacesLayer.keySet()) {
        key.remove();
      }

      mPlacesLayer.clear();
      mPlacesLayer = null;
    }
  }

  // Clear map layers
  private void _ClearMapView() {
    // Remove circle
    _RemoveCircle();

    // Remove any itinerary
    _RemoveTravel(true);

    // Remove current place feed
    _removePlaces();
  }

  // Refresh variables
  private void _UpdateSearchVariables() {

    // The current camera target becomes the search center and the visible map radius becomes the
    // new distance, so a refresh searches what the user is looking at.
    CMAP_Application.currentPoint = mMap.getCameraPosition().target;

    int distance = Locations_Helper.getVisibleMapRadius(mMap);
    Log.e("[Distance]", CMAP_Application.geoCommand.getDistance() + " : " + distance);

    CMAP_Application.geoCommand.setDistance(distance);
    CMAP_Application.refresh = true;
  }

  // Place feeds Observable
  public void update(Observable obs, final Object data) {

    // Only the first Observable is kept; ClearMap detaches all of its observers.
    if (observable == null)
      observable = obs;

    // The callback may arrive off the main thread, so markers are drawn on the UI thread, where
    // map objects must be changed.
    runOnUiThread(new Runnable() {

      public void run() {

        // Data of any other type, or null, is ignored.
        if (data != null && data instanceof mc.bluewave.cmap.models.location.Location)
          _AddPlaceMarker(((mc.bluewave.cmap.models.location.Location) data).getmId(),
              Marker_Helper._DrawInterestPoint(GoogleMapActivity.this, mMap,
                  (mc.bluewave.cmap.models.location.Location) data));
      }
    });
  }

  // Maps Place ID to it's corresponding feed
  private void _AddPlaceMarker(String id, Marker mark) {
    // A marker that failed to draw is not stored, so it can never be selected.
    if (mark != null) {

      if (mPlacesLayer == null)
        mPlacesLayer = new Hashtable<Marker, String>();

      // Keyed by marker so onMarkerClick can look up the place id of the tapped marker.
      mPlacesLayer.put(mark, id);
    }
  }

  // Maps Itinerary to it's corresponding element
  private void _AddItinerary(Itinerary path, Polyline layer) {
    mItinerary = path;
    mItineraryLayer = layer;

    // Enable the directions button
    if (mPlaceInfosMenu.isShown()) {
      _DirectionsButton.setEnabled(true);
    }
  }

  // Show a Place menu
  private void _ShowPlaceInfosMenu() {
    mPlaceInfosMenu.setVisibility(View.VISIBLE);
    mMenuSeparator.setVisibility(View.VISIBLE);

    mTravelMenu.setVisibility(View.VISIBLE);
    // Opening the menu always collapses the mode list to the current road mode.
    _SetUpTravelMode(getDefaultModeId());

    // Enable directions button
    _DirectionsButton.setEnabled(shouldShowDirections());
  }

  // ENABLE TRAVEL MODE
  private void enableTravelMode(boolean enable) {
    try {
      // Failures, such as a missing view, are ignored and leave the buttons as they were.
      View travelMode = findViewById(getDefaultModeId());
      travelMode.setEnabled(enable);

      View travelMore_ = findViewById(R.id.travel_more);
      travelMore_.setEnabled(enable);
    } catch (Exception err) {
    }
  }

  // Retrieve default View Id
  private int getDefaultModeId() {
    int id;

    // An empty road mode becomes "driving" and is written back to geoCommand. Otherwise the match
    // is case-sensitive: "transit" gives R.id.transit, while an unknown value like "flying" shows
    // the driving button but keeps its own string.
    if (UtilityClass.IsNullOrEmpty(CMAP_Application.geoCommand.getRoadMode())) {

      id = R.id.driving;
      CMAP_Application.geoCommand.setRoadMode("driving");

    } else {

      id =
          CMAP_Application.geoCommand.getRoadMode().equals("bicycling") ? R.id.bicycling : CMAP_Application.geoCommand
              .getRoadMode().equals("walking") ? R.id.walking : CMAP_Application.geoCommand
              .getRoadMode().equals("transit") ? R.id.transit : R.id.driving;
    }

    return id;
  }

  // Whether directions can be shown for the selected place
  private boolean shouldShowDirections() {
    // The route must be drawn, visible and have the same id as the selected place; with no
    // selection the ids never match.
    return mItinerary != null && mItineraryLayer != null && mItineraryLayer.isVisible()
        && mItinerary.getmId().equals(mSelectedLocId);
  }

  private void _HidePlaceInfosMenu() {
    mPlaceInfosMenu.setVisibility(View.GONE);
    mMenuSeparator.setVisibility(View.GONE);

    mTravelMenu.setVisibility(View.GONE);
    setTravelModesSeparators(false);
  }

  // Set ItineraryType
  public void _SetTravelMode(View v) {

    // The collapse goes back to the mode stored in geoCommand, not to the button tapped.
    if (mTravelModesOpen)
      _SetUpTravelMode(getDefaultModeId());
    else
      openTravelMode();
  }

  // Shows only the selected travel mode and collapses the menu
  private void _SetUpTravelMode(int selectedId) {
    try {
      View v;
      int id;
      for (int i = 0; i < mTravelModes.length; i++) {
        id = mTravelModes[i];

        // Only the selected mode stays visible; every other mode button is hidden.
        if (selectedId == id) {
          v = findViewById(selectedId);
          v.setVisibility(View.VISIBLE);
        } else {
          v = findViewById(id);
          v.setVisibility(View.GONE);
        }
      }

      mTravelModesOpen = false;
      mTravelMenu.setLayoutAnimation(UtilityClass.setLayoutAnimationController(
          UtilityClass.getRightLeftAnimation(200, true), 0));

      // Failures in the loop skip the flag, animation and separators, and are ignored.
      setTravelModesSeparators(false);
    } catch (Exception err) {
    }
  }

  // Shows all travel modes
  private void openTravelMode() {
    try {
      // Every mode button is shown and the flag is set, so the next _SetTravelMode call collapses
      // the list.
      for (int i = 0; i < mTravelModes.length; i++) {
        View v = findViewById(mTravelModes[i]);
        v.setVisibility(View.VISIBLE);
      }

      mTravelModesOpen = true;
      mTravelMenu.setLayoutAnimation(UtilityClass.setLayoutAnimationController(
          UtilityClass.getRightLeftAnimation(200, false), 0));

      setTravelModesSeparators(true);
    } catch (Exception err) {
    }
  }

  // Starts Driving Itinerary
  public void _ItineraryDriving(View v) {
    _LoadItinerary(v, "driving");
  }

  // Starts Bicycling Itinerary
  public void _ItineraryBicycling(View v) {
    _LoadItinerary(v, "bicycling");
  }

  // Starts Walking Itinerary
  public void _ItineraryWalking(View v) {
    _LoadItinerary(v, "walking");
  }

  // Starts Transit Itinerary
  public void _ItineraryTransit(View v) {
    _LoadItinerary(v, "transit");
  }

  // Loads the itinerary to the selected place with the given road mode
  private void _LoadItinerary(View v, String roadMode) {
    // Does nothing with no selected place. The road mode is stored before loading because
    // S_Itinerary reads it from geoCommand.
    if (!UtilityClass.IsNullOrEmpty(mSelectedLocId)) {
      // set the road mode
      CMAP_Application.geoCommand.setRoadMode(roadMode);

      // Collapses the mode list to the tapped button, which must be one of the ids in
      // mTravelModes.
      _SetUpTravelMode(v.getId()); // set the view type
      _LoadItinerary(Locations_Helper.getLocationById(prefs, mSelectedLocId));
    }
  }

  // Show point description
  public void _GetPointDescription(View v) {
    if (!UtilityClass.IsNullOrEmpty(mSelectedLocId)) {
      Marker_Helper._PointDescription(this,
          Locations_Helper.getLocationById(prefs, mSelectedLocId));
    }
  }

  // Show point Directions
  public void _GetDirections(View v) {
    // Requires both a selection and a loaded route, although the route may belong to an earlier
    // selection.
    if (!UtilityClass.IsNullOrEmpty(mSelectedLocId) && mItinerary != null) {
      Marker_Helper._PointDirections(this, mItinerary);
    }
  }

  public void onMapClick(LatLng point) {
    // Check if no place infos have shown any window
    if (_NoWindowShown())
      _HidePlaceInfosMenu();
  }

  // Checks whether any window has shown up in feed places
  private boolean _NoWindowShown() {
    // With no markers there is nothing to keep open, so the result is true.
    if (mPlacesLayer != null && !mPlacesLayer.isEmpty()) {

      for (Iterator<Marker> iterator_ = mPlacesLayer.keySet().iterator(); iterator_.hasNext();) {
        Marker mark = iterator_.next();

        if (mark.isInfoWindowShown()) {
          return false;
        }
      }

      return true;
    } else
      return true;
  }

  public boolean onMarkerClick(Marker marker) {
    if (mPlacesLayer != null && !mPlacesLayer.isEmpty()) {
      // A marker not in the table gives a null id, which later disables description, route and
      // directions actions.
      mSelectedLocId = mPlacesLayer.get(marker);
      _ShowPlaceInfosMenu();
    }

    // Returning false keeps the map's default marker behaviour, such as opening the info window.
    return false;
  }

  public void onInfoWindowClick(Marker marker) {
    _CenterOn(marker.getPosition());
  }

  // Centers on a point
  private void _CenterOn(LatLng point) {
    // A zoom of 50 is above the map's range, so the camera ends at the closest zoom it supports.
    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 50));
  }

  // Hide refresh button
  private void _HideRefreshButton() {
    // Hides the separator beside the refresh button along with the button itself.
    findViewById(R.id.separotor).setVisibility(View.GONE);
    _RefreshButton.setVisibility(View.GONE);
  }

  // Basic support
  protected void showPrgDlg() {
    // Looks up the progress bar on first use; the refresh button stays disabled while work runs.
    if (dialog == null)
      dialog = (ProgressBar) findViewById(R.id.progress);

    dialog.setVisibility(View.VISIBLE);
    _RefreshButton.setEnabled(false);
  }

  // Basic support
  protected void hidePrgDlg() {
    if (dialog != null && dialog.isShown())
      dialog.setVisibility(View.GONE);

    // A hidden refresh button stays disabled, since search is off.
    if (_RefreshButton.isShown())
      _RefreshButton.setEnabled(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Ids 100 to 105 must match the cases in onOptionsItemSelected and onPrepareOptionsMenu.
    menu.add(0, 100, 0, UtilityClass.getLabelByUserLanguageName(this, "L_MapNormalView_Text"));
    menu.add(0, 101, 0, UtilityClass.getLabelByUserLanguageName(this, "L_Satellite_Text"));
    menu.add(0, 102, 0, UtilityClass.getLabelByUserLanguageName(this, "L_MapHybridView_Text"));
    menu.add(0, 103, 0, UtilityClass.getLabelByUserLanguageName(this, "L_Street_Text"));
    menu.add(0, 104, 0, UtilityClass.getLabelByUserLanguageName(this, "L_Trafic_Text"));
    menu.add(0, 105, 0, UtilityClass.getLabelByUserLanguageName(this, "L_MapBuildings_Text"));

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 100:

        if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL)
          mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        break;

      case 101:

        // Picking the type that is already active goes back to normal; for example, choosing
        // satellite while in satellite gives the normal map.
        int sat_type = GoogleMap.MAP_TYPE_NORMAL;

        if (mMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE)
          sat_type = GoogleMap.MAP_TYPE_SATELLITE;

        mMap.setMapType(sat_type);
        break;

      case 102:
        int hyb_type = GoogleMap.MAP_TYPE_NORMAL;

        if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID)
          hyb_type = GoogleMap.MAP_TYPE_HYBRID;

        mMap.setMapType(hyb_type);
        break;

      case 103:
        int street_type = GoogleMap.MAP_TYPE_NORMAL;

        if (mMap.getMapType() != GoogleMap.MAP_TYPE_TERRAIN)
          street_type = GoogleMap.MAP_TYPE_TERRAIN;

        mMap.setMapType(street_type);
        break;

      case 104:
        // Traffic and buildings are overlays toggled on their own, independent of the map type.
        mMap.setTrafficEnabled(!mMap.isTrafficEnabled());
        break;

      case 105:
        mMap.setBuildingsEnabled(!mMap.isBuildingsEnabled());
    }

    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Runs before each menu display, so the checkbox icons show the current map state.
    int state = android.R.drawable.checkbox_on_background;
    int unstate = android.R.drawable.checkbox_off_background;

    menu.findItem(100).setIcon(mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? state : unstate);
    menu.findItem(101).setIcon(mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? state : unstate);
    menu.findItem(102).setIcon(mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? state : unstate);
    menu.findItem(103).setIcon(mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ? state : unstate);
    menu.findItem(104).setIcon(mMap.isTrafficEnabled() ? state : unstate);
    menu.findItem(105).setIcon(mMap.isBuildingsEnabled() ? state : unstate);

    return true;
  }

  // Back Keys
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;

    // Home finishes the activity. Back while progress is visible returns false without calling
    // super, so it does not close the activity during a load; inside a parent that implements
    // IFragmentActivity, the parent handles back.
    if (keyCode == KeyEvent.KEYCODE_HOME) {
      finish();
      handled = true;
    } else {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if ((dialog != null) && (dialog.isShown()))
          handled = false;
        else if (getParent() != null && getParent() instanceof IFragmentActivity)
          handled = getParent().onKeyDown(keyCode, event);
        else
          handled = super.onKeyDown(keyCode, event);
      } else
        handled = super.onKeyDown(keyCode, event);
    }

    return handled;
  }

  // Removes the current map layers and observers if any
  private void ClearMap() {
    // Detaching observers stops later search results from drawing on a cleared map.
    if (observable != null) {
      observable.deleteObservers();
      observable = null;
    }

    if (mMap != null) {
      // Clears all drawn objects first, then drops the layer references and the selection.
      mMap.clear();
      _ClearMapView();

      mSelectedLocId = null;
    }
  }

  // Shows an error in place of the map when hosted in a parent
  private void onFragmentFinish() {
    // The error text is shown only when the activity runs inside a parent; on its own nothing is
    // shown.
    Activity parent = this.getParent();

    if (parent != null)
      UtilityClass._ShowTextViewError(this, root, UtilityClass._DocumentErrorText(this));
  }

  // Overrides pause event
  protected void onPause() {
    super.onPause();

    UtilityClass.checkBg(this);

    // Applies the slide animation to the transition as the activity leaves.
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }

  // Overrides destroy event
  protected void onDestroy() {
    super.onDestroy();

    // Runs after super.onDestroy and removes observers, layers and the selection.
    ClearMap();
    UtilityClass.LogE("[GeoLocation Map]", "Destroyed");
  }

}
