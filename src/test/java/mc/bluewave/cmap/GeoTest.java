/*
 * Tests the geolocation screens that links on the Public portal's home page open: choosing
 * categories and brands, the map of places around a simulated GPS fix, a place's details with its
 * call, mail and site buttons, the route in a chosen travel mode with its steps, and the question
 * asked when GPS is off. publicHome starts the app on the Public licence and stores the home
 * screen in the home field, which top and screen read, so each test first goes through tapLink or
 * command. screen waits until the fragment on top hosts an activity, and map then feeds a GPS fix
 * to the shadow LocationManager and waits until the places are drawn.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.location.DirectionList_Fragment;
import mc.bluewave.cmap.fragments.location.LocationDescription_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataTab_Fragment;
import mc.bluewave.cmap.fragments.location.Map_Fragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import stubs.server.PortalServer;

/** Geolocation: places by category on the map, a place's details, the route to it, GPS off. */
public class GeoTest extends AppTest {

	/**
	 * Set by publicHome; top and screen read it, so it is null until tapLink or command has run.
	 */
	private Main_Entry home;

	/**
	 * The shadow of this manager lets map simulate a fix and the GPS test turn the provider off
	 * and on.
	 */
	private final LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

	@Test
	public void categoriesThenPlacesAroundTheDeviceOnTheMap() {
		tapLink("geolocation-plain");
		Activity tabs = screen(MapDataTab_Fragment.class);
		TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
		ListView list = (ListView) tabs.findViewById(R.id.catlist);
		// Tab 0 lists categories, and tab 1 lists brands in a separate list.
		assertEquals("[Stations, Depots]", rows(list));
		tabHost.setCurrentTab(1);
		assertEquals("[NordFuel]", rows((ListView) tabs.findViewById(R.id.taglist)));
		tabHost.setCurrentTab(0);
		// Next with nothing checked must refuse and say why in a dialog, which is dismissed before
		// going on.
		tabs.findViewById(R.id.Next).performClick();
		assertEquals("Please select at least one category.", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(list).performItemClick(0);
		tabs.findViewById(R.id.Next).performClick();
		// Choosing Stations and going on replaces the rows with its subcategories, and the All and
		// None buttons appear for them.
		assertEquals("[Fuel, Charging]", rows(list));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.All).getVisibility());
		tabs.findViewById(R.id.All).performClick();
		assertEquals(2, list.getCheckedItemCount());
		tabs.findViewById(R.id.None).performClick();
		assertEquals(0, list.getCheckedItemCount());
		tabs.findViewById(R.id.All).performClick();
		((SeekBar) tabs.findViewById(R.id.slider)).setProgress(24);
		// The slider's label reads one more than its progress: progress 24 shows "25 Km".
		assertEquals("25 Km", ((TextView) tabs.findViewById(R.id.rayon_value)).getText().toString());
		tabs.findViewById(R.id.Next).performClick();
		GoogleMap map = map(55.7558, 37.6173);
		assertEquals("[NordFuel Tverskaya, Charging Park]", titles(map.markers));
		assertEquals(55.7558, map.circles.get(0).options.center.latitude, 1e-9);
		// The 25 Km choice becomes a circle of about 12500 metres, checked within 100.
		assertEquals(12500, map.circles.get(0).options.radius, 100); // half the distance
	}

	@Test
	public void aBrandChosenInTheListShowsItsPlaces() {
		tapLink("geolocation-brands");
		ListView list = (ListView) screen(MapDataList_Fragment.class).findViewById(android.R.id.list);
		assertEquals("[NordFuel]", rows(list));
		// Tapping the only brand goes straight to the map, which shows that brand's single place.
		shadowOf(list).performItemClick(0);
		assertEquals("[NordFuel Tverskaya]", titles(map(55.7558, 37.6173).markers));
	}

	@Test
	public void aPlaceShowsItsDetailsAndCallsMailsOrOpensItsSite() {
		// The Public environment's analytics keys are set before tapLink starts the app, so that
		// the app has them when the email button is tapped.
		for (String[] kv : new String[][] { { "AnalyticsProvider", "xiti" }, { "AnalyticsClientKey", "512345" }, { "AnalyticsSubDomain", "logc1" } })
			server.setConfig("Public", kv[0], kv[1]);
		tapLink("geolocation-map");
		FragmentActivity mapScreen = (FragmentActivity) screen(Map_Fragment.class);
		GoogleMap map = map(55.7558, 37.6173);
		// Clicking the marker selects the place that the descriptions button then opens.
		map.onMarkerClickListener.onMarkerClick(marker(map, "Charging Park"));
		mapScreen.findViewById(R.id.descriptions).performClick();
		waitFor("the place", () -> top() instanceof LocationDescription_Fragment && top().getView() != null);
		View place = top().getView();
		assertEquals("Charging Park", text(place, R.id.location_name));
		assertEquals("Eight fast chargers", text(place, R.id.location_desc));
		assertEquals("Krymsky Val 9", text(place, R.id.location_address));
		assertEquals("Moscow", text(place, R.id.location_city));
		assertEquals(View.VISIBLE, place.findViewById(R.id.location_image).getVisibility());
		place.findViewById(R.id.location_mphone).performClick();
		assertEquals("tel:+79160000002", nextStarted().getDataString());
		place.findViewById(R.id.location_email).performClick();
		// The mail intent comes wrapped in the EXTRA_INTENT of the intent that is started, as a
		// chooser carries it.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("park@fleetprovider.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Charger booking", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		waitFor("the email button's action tag", () -> {
			// An action hit named by the screen, the place and the button, joined by "::", must be
			// among the recorded hits.
			for (int i = 0; i < com.at.ATTag.offlineHits.size(); i++)
				if ("Geolocation::Charging Park::Email".equals(com.at.ATTag.offlineHits.get(i).clickName)
						&& com.at.ATTag.offlineHits.get(i).clickType == com.at.ATParams.clicType.action)
					return true;
			return false;
		});
		place.findViewById(R.id.location_site).performClick();
		WebView site = (WebView) screen(HTML_Fragment.class).findViewById(R.id.web);
		// The site button opens the place's link in an HTML screen of the Public environment.
		assertEquals(server.envUrl("Public") + "dcview.asp?documentid=library_mobility/guide", shadowOf(site).getLastLoadedUrl());
	}

	@Test
	public void theRouteToAPlaceInTheChosenTravelModeAndItsSteps() {
		tapLink("geolocation-road");
		FragmentActivity mapScreen = (FragmentActivity) screen(Map_Fragment.class);
		GoogleMap map = map(55.70, 37.50);
		// The command in this link already names a destination and the bicycling mode, so a route
		// is drawn without a marker click.
		waitFor("the command's route", () -> !map.polylines.isEmpty());
		PortalServer.Request ride = server.lastRequest(PortalServer.DIRECTIONS_PATH);
		// The fix 55.70, 37.50 is sent as origin=55.7,37.5.
		assertTrue(ride.query.matches("origin=55.7,37.5&destination=55.764,37.606&.*&mode=bicycling"));
		assertEquals(1, map.polylines.size());
		mapScreen.findViewById(R.id.refresh).performClick();
		waitFor("the places again", () -> !map.markers.isEmpty() && mapScreen.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		// Refreshing reloads the places, removes the drawn route and sends no new directions
		// request, so the last request is still the same object.
		assertTrue(map.polylines.isEmpty() && server.lastRequest(PortalServer.DIRECTIONS_PATH) == ride);
		map.onMarkerClickListener.onMarkerClick(marker(map, "NordFuel Tverskaya"));
		// The extra travel modes are revealed before walking can be chosen, and then a new walking
		// route is requested.
		mapScreen.findViewById(R.id.travel_more).performClick();
		mapScreen.findViewById(R.id.walking).performClick();
		waitFor("the route", () -> !map.polylines.isEmpty());
		assertTrue(server.lastRequest(PortalServer.DIRECTIONS_PATH).query.matches("origin=55.7,37.5&destination=55.764,37.606&.*&mode=walking"));
		List<LatLng> route = map.polylines.get(0).options.points;
		// The route's last point is at the destination's latitude, 55.764, within 1e-5.
		assertEquals(55.764, route.get(route.size() - 1).latitude, 1e-5);
		// Driving stays hidden once the other modes are shown.
		assertEquals(View.GONE, mapScreen.findViewById(R.id.driving).getVisibility());
		mapScreen.findViewById(R.id.directions).performClick();
		waitFor("the directions", () -> top() instanceof DirectionList_Fragment && top().getView() != null);
		View steps = top().getView();
		// The title joins origin and destination with "to", and the list holds the route's single
		// step numbered "1/1".
		assertEquals("55.7,37.5 to 55.764,37.606", text(steps, R.id.roadTitle));
		assertEquals("1 hour 57 mins", text(steps, R.id.roadDuration)); // on foot
		assertEquals("[1/1. Head to 55.764,37.606]", rows((ListView) steps.findViewById(android.R.id.list)));
	}

	@Test
	public void withGpsOffItAsksToTurnItOnThenGoesOn() {
		// With the GPS provider off, the geolocation link must ask to turn it on before showing
		// anything.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tapLink("geolocation");
		waitFor("the GPS question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("GPS is off. Turn it on now?", dialogMessage());
		// The neutral button opens the system's location settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.neutral).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Pausing and resuming the home screen, as when coming back from settings, makes the app
		// check GPS again and go on to the category list.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		assertEquals("[Stations, Depots]", rows((ListView) screen(MapDataTab_Fragment.class).findViewById(R.id.catlist)));
	}

	@Test
	public void aCategoryWhoseSubcategoriesAreNotChosenStaysInTheSearch() {
		tapLink("geolocation-plain");
		Activity tabs = screen(MapDataTab_Fragment.class);
		// Row 0 is Stations.
		shadowOf((ListView) tabs.findViewById(R.id.catlist)).performItemClick(0); // Stations
		tabs.findViewById(R.id.Next).performClick();
		assertEquals("[Fuel, Charging]", rows((ListView) tabs.findViewById(R.id.catlist)));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf((ListView) tabs.findViewById(R.id.taglist)).performItemClick(0); // NordFuel, and no subcategory
		// A category whose subcategories are shown but none chosen still counts, so the map holds
		// both the Stations place and the brand's place.
		tabs.findViewById(R.id.Next).performClick();
		assertEquals("[NordFuel Tverskaya, Charging Park]", titles(map(55.7558, 37.6173).markers)); // Stations and NordFuel
	}

	@Test
	public void inAMultipleListTheCheckedRowsAreTheWholeSelection() {
		// The command is handed over directly, as it is not among the page's links; "multiple"
		// makes the list's rows checkable.
		command("cmd:geolocation{\"destination\":\"categories\",\"multiple\":\"true\"}");
		Activity list = screen(MapDataList_Fragment.class);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		assertEquals("[Stations, Depots]", rows(rows));
		// All checks both rows and tapping row 1 unchecks Depots, so only Stations is carried on.
		list.findViewById(R.id.All).performClick();
		shadowOf(rows).performItemClick(1); // Depots unchecked again
		list.findViewById(R.id.Next).performClick();
		// The next step opens a new list screen, so it is looked up again rather than reusing the
		// first one.
		assertEquals("[Fuel, Charging]", rows((ListView) screen(MapDataList_Fragment.class).findViewById(android.R.id.list)));
		screen(MapDataList_Fragment.class).findViewById(R.id.All).performClick();
		screen(MapDataList_Fragment.class).findViewById(R.id.Next).performClick();
		assertEquals("[NordFuel Tverskaya, Charging Park]", titles(map(55.7558, 37.6173).markers)); // no depot
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// The message is trimmed so that surrounding whitespace in the dialog text does not affect
		// the comparison.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString().trim();
	}

	/** Starts the Public portal, whose home page carries the geo commands, and taps the page's link of that id. */
	private void tapLink(String id) {
		WebView web = publicHome();
		// Reads the page from the same URL the WebView last loaded; the \A delimiter makes the
		// scanner return the whole body as one token.
		String html = new Scanner(RemoteUtilityClass.getHttpResponseStream(web.getContext(), shadowOf(web).getLastLoadedUrl())).useDelimiter("\\A").next();
		// The link must carry its id before an href in single quotes, and group 1 is that href.
		Matcher link = Pattern.compile("id=\"" + id + "\" href='([^']*)'").matcher(html);
		assertTrue(id, link.find());
		// Handing the href to the WebViewClient acts as a tap on the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
	}

	/** Starts the Public portal and hands the command to its home page, as a link of the page would. */
	private void command(String href) {
		WebView web = publicHome();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
	}

	/** The WebView of the Public portal's home page. */
	private WebView publicHome() {
		ListView licences = Robolectric.buildActivity(StartManager.class).setup().get().getListView();
		waitFor("the licence list", () -> licences.getAdapter() != null && licences.getAdapter().getCount() > 0);
		// Picking the Public licence leads straight to the home screen here, without the
		// environment list or sign-in that startApp goes through.
		pick(licences, "Public");
		home = follow(Main_Entry.class);
		return (WebView) screen(HostFragment.class).findViewById(R.id.web);
	}

	/** The activity that the fragment of that kind on top of the home screen hosts. */
	private Activity screen(Class<? extends HostFragment> kind) {
		// A fragment of the right kind is not enough: its hosted activity must also exist before
		// the test reads views from it.
		waitFor(kind.getSimpleName(), () -> kind.isInstance(top()) && ((HostFragment) top()).getHostedActivity() != null);
		return ((HostFragment) top()).getHostedActivity();
	}

	private Fragment top() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The map once it has searched around the device's GPS fix. */
	private GoogleMap map(double latitude, double longitude) {
		FragmentActivity activity = (FragmentActivity) screen(Map_Fragment.class);
		// getMap gives the map whose markers, circles and polylines lists the tests read.
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The fix starts the search around it, and the wait ends once at least one marker exists
		// and the progress indicator is hidden.
		shadowOf(gps).simulateLocation(here);
		waitFor("the places", () -> !map.markers.isEmpty() && activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		return map;
	}

	/**
	 * Joins the adapter's items with List.toString, giving the "[A, B]" form the asserts compare.
	 */
	private static String rows(ListView list) {
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i));
		return rows.toString();
	}

	/**
	 * Matches a marker's title exactly; with no match the test fails with the title it looked for.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.markers)
			if (m.options.title.equals(title))
				return m;
		throw new AssertionError("no marker " + title);
	}

	/**
	 * Lists the marker titles in the order of the markers list, so the asserts also check the
	 * order.
	 */
	private static String titles(List<Marker> markers) {
		List<String> titles = new ArrayList<>();
		for (Marker m : markers)
			titles.add(m.options.title);
		return titles.toString();
	}
}
