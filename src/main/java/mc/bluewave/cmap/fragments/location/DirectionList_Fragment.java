/*
 * Shows one itinerary as a list of direction steps under a header with its name, total duration
 * and total distance. The itinerary is handed in through newInstance and kept in a field.
 * onCreateView inflates the layout and binds the header text views in initContent;
 * onActivityCreated then fills them and attaches a ListAdapter over the itinerary's segments. That
 * order is needed because SetContentViews writes into the views initContent found and calls
 * getListView, which needs the created view. If the application is not ready, the fragment
 * restarts the application instead of filling anything.
 */
package mc.bluewave.cmap.fragments.location;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Segment;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * 
 * Class qui gère l'affiche des directions
 * 
 */
public class DirectionList_Fragment extends ListFragment {

	/**
	 * Set only by newInstance and not stored in the arguments Bundle, so an instance built any
	 * other way has null here and SetContentViews leaves every view unfilled.
	 */
	private Itinerary mItinerary;
	private TextView roadTitle;
	private TextView roadDuration;
	private TextView roadDistance;
	private TextView roadDurationTitle;
	private TextView roadDistanceTitle;
	private ListView listView;
	private RelativeLayout root;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This callback runs after onCreateView, so the views bound in initContent already exist
		// when SetContentViews writes to them.
		if (UtilityClass.IsAppReady(getActivity())) {
			SetContentViews();
		} else
			UtilityClass._ReStart_Application(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the fragment manager attaches the returned view
		// itself.
		root = (RelativeLayout) inflater.inflate(R.layout.directionlist_fragment, container, false);
		StyleUtilityClass.setBackgroundColor(getActivity(), root);
		initContent();
		return root;
	}

	/**
	 * create new instance of the fragment
	 * 
	 * @param itinerary
	 *            itinerary to display
	 * @return DirectionList_Fragment
	 */
	public static ListFragment newInstance(Itinerary itinerary) {
		DirectionList_Fragment f = new DirectionList_Fragment();
		f.mItinerary = itinerary;
		return f;
	}

	/**
	 * Init text views
	 */
	private void initContent() {
		roadTitle = (TextView) root.findViewById(R.id.roadTitle);

		roadDurationTitle = (TextView) root.findViewById(R.id.roadDuration_title);
		// Both caption labels share the configured title font color, and each shows the localized
		// text for its key followed by ": ".
		int color = CMAP_Application.config.getTitleFontColor();
		roadDurationTitle.setTextColor(color);
		roadDurationTitle.setText(UtilityClass.getLabelByUserLanguageName(getActivity(), "L_Duration_Text") + ": ");
		roadDurationTitle.setVisibility(View.VISIBLE);

		roadDuration = (TextView) root.findViewById(R.id.roadDuration);

		roadDistanceTitle = (TextView) root.findViewById(R.id.roadDistance_title);
		roadDistanceTitle.setTextColor(color);
		roadDistanceTitle.setText(UtilityClass.getLabelByUserLanguageName(getActivity(), "L_Distance_Text") + ": ");
		roadDistanceTitle.setVisibility(View.VISIBLE);

		roadDistance = (TextView) root.findViewById(R.id.roadDistance);
	}

	/**
	 * set direction values to text views
	 */
	private void SetContentViews() {
		// With no itinerary, the header keeps its layout defaults and no adapter is set.
		if (mItinerary != null) {
			if (!UtilityClass.IsNullOrEmpty(mItinerary.getmName())) {
				StyleUtilityClass.setLocationTitle(getActivity(), roadTitle, mItinerary.getmName());
			} else {
				roadTitle.setVisibility(View.GONE);
				roadDurationTitle.setVisibility(View.GONE);
				roadDistanceTitle.setVisibility(View.GONE);
			}
			StyleUtilityClass.setDefaultTextStyle(getActivity(), roadDuration, mItinerary.getmTotalDuration());
			StyleUtilityClass.setDefaultTextStyle(getActivity(), roadDistance, mItinerary.getmTotalDistance());

			populateDirectionList();
		}
	}

	/**
	 * Populate the list of segments using the list adapter
	 */
	private void populateDirectionList() {
		// getListView needs the content view to exist, which is why this runs from
		// onActivityCreated rather than from onCreateView.
		listView = getListView();
		// The adapter is built over the itinerary's segment list together with the
		// "list-direction" key; the list shows whatever that list holds.
		ListAdapter<Segment> adapter = new ListAdapter<Segment>(this.getActivity(), mItinerary.getSegmentList(), "list-direction");
		StyleUtilityClass.setMenuListShape(getActivity(), listView);
		setListAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only logs the destruction; no state is released here.
		UtilityClass.Log("[Direction Page]", "Destroyed", Log.DEBUG);
	}
}
