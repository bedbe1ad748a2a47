/*
 * Drives a report's criteria wizard through the app's screens against the test portal and checks
 * each step heading, the Cmd that Reset and Refresh send to ExecuteMobilityReport.asp, and the
 * final report page. step() holds each action until its heading shows with no loading dialog over
 * it, and choose() clicks list rows by their adapter item. Two more tests cover losing the
 * connection between steps and turning a report that was opened offline.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mc.bluewave.cmap.activities.SQLv_Activity;
import mc.bluewave.cmap.tools.RemoteUtilityClass;

/** SQLv reports: the criteria wizard of ExecuteMobilityReport.asp, then the report's page. */
public class ReportTest extends ItemTest {

	/** Waits for the step whose heading starts with the label, once its request is answered. */
	private void step(String label) {
		// Both conditions are needed: the heading can already match while the loading dialog of
		// its request still shows, and a tap then would act on a step that has not been answered.
		waitFor(label, () -> text(screen, label) != null && ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && d.findViewById(R.id.loading_dialog) != null));
	}

	/**
	 * Clicks every row whose adapter item equals the value, so duplicates are each clicked; if no
	 * row matches, nothing is clicked and the following step wait fails.
	 */
	private void choose(String value) {
		ListView list = shown(screen, ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (value.equals(list.getAdapter().getItem(i)))
				shadowOf(list).performItemClick(i);
	}

	@Test
	public void wizardStepsToTheReport() {
		open("Fuel report");
		step("Vehicle type   [Step : 1/2 ]");
		choose("Van");
		tap("Next");
		step("Minimum litres   [Step : 2/2 ]");
		tap("Reset");
		step("Vehicle type");
		// Reset goes back to step 1 and is seen on the server as Cmd 3.
		assertEquals("3", server.lastRequest("ExecuteMobilityReport.asp").form.get("Cmd"));
		choose("Truck");
		tap("Next");
		step("Minimum litres");
		tap("Back");
		step("Vehicle type");
		choose("Truck");
		tap("Next");
		step("Minimum litres");
		shown(screen, EditText.class).setText("100");
		tap("Refresh");
		step("Minimum litres");
		// Refresh stays on the same step and sends Cmd 2 with the typed minimum.
		assertEquals("2", server.lastRequest("ExecuteMobilityReport.asp").form.get("Cmd"));
		tap("Next");
		waitFor("the report", () -> shown(screen, WebView.class) != null);
		// The HTML is fetched again from the WebView's last URL, so the assertion reads the
		// report's content: with Truck and at least 100 litres, one row, TR-101.
		String page = RemoteUtilityClass.getHTML(home, shadowOf(shown(screen, WebView.class)).getLastLoadedUrl());
		assertTrue(page, page.contains("<td>TR-101</td>") && page.contains("1 rows"));
	}

	@Test
	public void offlineStepEndsWithTheErrorInPlace() {
		open("Fuel report");
		step("Vehicle type");
		offline();
		tap("Next");
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		// The error text starts with a newline and replaces the step heading rather than sitting
		// beside it.
		waitFor("the error", () -> text(screen, "Vehicle type") == null && text(screen, "\nNo connection") != null);
	}

	@Test
	public void aReportOpenedOfflineTurnsWithTheDevice() {
		start();
		offline();
		SQLv_Activity report = Robolectric.buildActivity(SQLv_Activity.class,
				new Intent().putExtra("URL_Suffix", "report_mobility")).setup().get();
		// A copy of the current configuration is passed, so the activity handles a configuration
		// change with nothing actually changed; the offline error must still be on screen
		// afterwards.
		report.onConfigurationChanged(new Configuration(report.getResources().getConfiguration()));
		assertTrue(text(report.getWindow().getDecorView(), "\nNo connection") != null);
	}
}
