/*
 * Dispatches a geo command. It shows a loading indicator, checks connectivity and GPS, optionally
 * downloads category data, then hands off to a map, a tab view or a list according to the
 * destination in CMAP_Application.geoCommand. onViewCreated reads the arguments and calls
 * getGeoCommand on a new Preferences; onResume then runs startLocator while _ShouldProceed is
 * true. The download reply arrives on mHandler, which routes "All OK" to setUpMapDataDelegate,
 * "SESSION" to a session save, and anything else to the error text. onFragmentFinish clears
 * _ShouldProceed, so later resumes start nothing.
 */
package mc.bluewave.cmap.fragments.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class MapDataController_Fragment extends Fragment implements IFragment {

	private RelativeLayout root;
	private ProgressBar prg;
	private TextView prgTxt;
	/**
	 * Set once an error has been shown; onFgBack then returns false.
	 */
	private boolean Error = false;
	private Preferences prefs;
	/**
	 * Read from the "fromFlipView" argument, default false; when true and the activity is an
	 * IFragmentManager, StartMap asks for the flip view to refresh after the session.
	 */
	private boolean fromFlipView = false;
	/**
	 * Cleared by onFragmentFinish and onDestroy and never set back to true in this class; while
	 * false, onResume starts nothing and mHandler drops replies.
	 */
	private boolean _ShouldProceed = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needs onCreateView to have run, since showProgress touches prg and prgTxt.
		if (UtilityClass.IsAppReady(getActivity())) {
			getExtras();
			showProgress();
			prefs = new Preferences(getActivity());
			// Runs before onResume, where the dispatch that reads CMAP_Application.geoCommand
			// starts.
			prefs.getGeoCommand();
		} else
			UtilityClass._ReStart_Application(getActivity());
	}

	private void getExtras() {
		Bundle args = getArguments();
		if (args != null) {
			fromFlipView = args.getBoolean("fromFlipView", false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (UtilityClass.IsAppReady(getActivity())) {
			// Each resume before a finish shows progress again and redoes the connectivity and GPS
			// checks.
			if (_ShouldProceed) {
				showProgress();
				startLocator();
			}
		} else
			UtilityClass._ReStart_Application(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (RelativeLayout) inflater.inflate(R.layout.map_controller_fragment, container, false);
		StyleUtilityClass.setBackgroundColor(getActivity(), root);
		prg = (ProgressBar) root.findViewById(R.id.progress);
		prgTxt = (TextView) root.findViewById(R.id.progress_text);

		prgTxt.setText(UtilityClass.getLabelByUserLanguageName(getActivity(), "L_Loading_Text"));
		prgTxt.setTextColor(CMAP_Application.progressColor);

		StyleUtilityClass.adjustTextSize(prgTxt);
		return root;

	}

	/**
	 * launch
	 */
	private void startLocator() {
		// No connection finishes with an error at once. With a connection but GPS off, the
		// enable-GPS dialog is shown and the fragment stays unfinished, so the next resume checks
		// again.
		if (RemoteUtilityClass.isInternetOn(getActivity())) {
			// if GPS activated..start locator
			if (Locations_Helper.IsGpsActivated(getActivity())) {
				_SetUpGeoData();
			} else
				Locations_Helper._Enable_GPS_Dialog(getActivity(), true).show();
		} else
			onFragmentFinish(true); // no data connection
	}

	private void setUpMapDataDelegate() {
		AnalyticsHelper._TagGeoCommand(getActivity());
		// Destinations are compared case-insensitively: "tabs" opens the tab view; "categories",
		// "subcategories" and "brands" open a list for that destination; anything else goes to
		// setUpDefault. Every branch finishes this fragment, so a later resume never dispatches
		// twice.
		if (CMAP_Application.geoCommand.getDestination().equalsIgnoreCase("tabs")) {
			onFragmentFinish(false);
			UtilityClass.StartMapDataTab(getActivity(), this);
		} else if (CMAP_Application.geoCommand.getDestination().equalsIgnoreCase("categories") || CMAP_Application.geoCommand.getDestination().equalsIgnoreCase("subcategories")
				|| CMAP_Application.geoCommand.getDestination().equalsIgnoreCase("brands")) {
			onFragmentFinish(false);
			UtilityClass.StartMapDataList(getActivity(), this, CMAP_Application.geoCommand.getDestination());
		} else {
			setUpDefault();
		}
	}

	private void setUpDefault() {
		// With parameters, categories are kept and the map opens; without them, the tab view opens
		// instead.
		if (CMAP_Application.geoCommand.hasParameters()) {
			CMAP_Application.geoCommand.setShouldRemoveCategories(false);
			StartMap();
		} else {
			onFragmentFinish(false);
			UtilityClass.StartMapDataTab(getActivity(), this);
		}
	}

	private void getRemoteData() {
		// Requests "AllGeoData" from LOCATIONS_BASE_URL with cmd=getcategories&ID=-1 on a
		// background thread; the reply comes back through mHandler.
		if (RemoteUtilityClass.isInternetOn(getActivity()))
			RemoteUtilityClass.performOnBackgroundThread(getActivity(), mHandler, "AllGeoData", CMAP_Application.LOCATIONS_BASE_URL + "cmd=getcategories&ID=-1", null, null, null);
		else
			onFragmentFinish(true); // no data connection
	}

	/**
	 * start the map directly or load the geo data first
	 */
	private void _SetUpGeoData() {
		// "map" skips the download; any other destination fetches the data first, and dispatch
		// resumes in mHandler.
		if (CMAP_Application.geoCommand.getDestination().equalsIgnoreCase("map"))
			StartMap();
		else {
			getRemoteData();
		}
	}

	private void StartMap() {
		// GeoEnd is raised and the fragment finished before the map starts.
		CMAP_Application.GeoEnd = true;
		onFragmentFinish(false);
		if (fromFlipView && getActivity() instanceof IFragmentManager)
			CMAP_Application.shouldRefreshFlipViewAfterSession = true;
		UtilityClass.StartMap(getActivity(), this);
	}

	/**
	 * handle for download event
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment finished or was destroyed is dropped.
			if (!_ShouldProceed)
				return;
			Bundle b = msg.getData();
			String res = b.getString("RESPONSE");
			UtilityClass.Log("[Map Data Response]", "" + res, Log.DEBUG);
			// Progress is hidden for every reply, including "SESSION", which saves the session
			// without finishing or dispatching.
			hideProgress();
			if (res.equalsIgnoreCase("All OK"))
				setUpMapDataDelegate();
			else if (res.equalsIgnoreCase("SESSION"))
				RemoteUtilityClass._SaveSession(getActivity());
			else
				onFragmentFinish(true);
		}
	};

	/**
	 * Shows the progress UI.
	 */

	protected void showProgress() {
		prgTxt.setVisibility(View.VISIBLE);
		prg.setVisibility(View.VISIBLE);
	}

	/**
	 * Fin d'un chargement aSynchrone
	 * */
	protected void hideProgress() {
		prgTxt.setVisibility(View.GONE);
		prg.setVisibility(View.GONE);
	}

	public void onFragmentFinish(boolean error) {
		// Both success and error paths call this; only an error sets Error, which makes onFgBack
		// return false, and shows the document error text in root.
		UtilityClass._MarkFragmentAsFinish(this);
		_ShouldProceed = false;
		if (error) {
			Error = true;
			UtilityClass._ShowTextViewError(getActivity(), root, UtilityClass._DocumentErrorText(getActivity()));
		}
	}

	/**
	 * get event from activity if fragment error not null then fail
	 */
	@Override
	public boolean onFgBack() {
		// Returns false once an error was shown, true otherwise.
		return !Error;
	}

	@Override
	public boolean onFgMenu() {
		return false;
	}

	@Override
	public void onFgTouchEvent(MotionEvent event) {
	}

	@Override
	public void onReceivedError(String error) {
		// Unlike onFragmentFinish, this shows the error without clearing _ShouldProceed, so a
		// later resume still retries; the message is wrapped in <i> tags.
		Error = true;
		UtilityClass._ShowTextViewError(getActivity(), root, "<i>" + error + "</i>");
	}

	@Override
	public void sendUserTruck() {
	}

	@Override
	public void reloadDocument() {
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that a download reply arriving after destruction is dropped by mHandler.
		_ShouldProceed = false;
		UtilityClass.Log("[Map Dispatcher]", "Destroyed", Log.DEBUG);
	}
}
