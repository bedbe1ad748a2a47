/*
 * Builds an Itinerary from a directions JSON stream, reading only the first route and its first
 * leg: the leg's addresses, total distance and duration, one Segment per step, and the route's
 * overview polyline decoded through Locations_Helper. Any failure, such as a missing key or an
 * empty array, is reported as a crash and logged; the result is then null if it happened before
 * the Itinerary was created, otherwise a partly filled one.
 */
package mc.bluewave.cmap.parsers;

import java.io.InputStream;
import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Segment;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;

import org.json.JSONArray;
import org.json.JSONObject;

public class Itinerary_Parser {

	public static Itinerary get(String id, InputStream is) {
		Itinerary mItinerary = null;

		try {
			String result = UtilityClass.InputStreamtoString(is);

			JSONObject jsonRoot = new JSONObject(result);

			JSONObject jsonRoute = jsonRoot.getJSONArray("routes")
					.getJSONObject(0);

			JSONObject leg = jsonRoute.getJSONArray("legs").getJSONObject(0);

			JSONArray steps = leg.getJSONArray("steps");

			JSONObject step;

			int numSteps = steps.length();

			mItinerary = new Itinerary(id);
			mItinerary.setmName(leg.getString("start_address") + " to "
					+ leg.getString("end_address"));
			mItinerary.setmTotalDistance(leg.getJSONObject("distance")
					.getString("text"));
			mItinerary.setmTotalDuration(leg.getJSONObject("duration")
					.getString("text"));

			// With zero steps no segment list is set at all.
			if (numSteps > 0) {

				mItinerary.setSegmentList(new ArrayList<Segment>());

				for (int i = 0; i < numSteps; i++) {

					Segment s = new Segment();

					step = steps.getJSONObject(i);

					s.setDistance(step.getJSONObject("distance").getString(
							"text"));

					s.setDuration(step.getJSONObject("duration").getString(
							"text"));

					// Step 2 of 5 reads "2/5. " followed by the step's HTML instructions as given.
					s.setInstruction((i + 1) + "/" + numSteps + ". "
							+ step.getString("html_instructions"));

					mItinerary.getSegmentList().add(s);
				}
			}

			// Decoded last, so a bad polyline leaves an Itinerary with segments but no polyline.
			mItinerary.setmPolyline(Locations_Helper
					.decodePolyLine(jsonRoute.getJSONObject("overview_polyline")
							.getString("points")));

		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[Itinerary Parser]",
					"Error -->" + e.getMessage());
		}
		return mItinerary;
	}

}
