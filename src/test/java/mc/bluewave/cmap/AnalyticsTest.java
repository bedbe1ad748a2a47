/*
 * Checks the page tags the app records in ATTag.offlineHits as a signed-in user moves through the
 * catalogue, and that stored hits move to ATTag.sentHits only once the network comes back. Both
 * lists are static, so they are emptied before each test. Each test drives the app through
 * AppTest's startApp and waitFor, and reads the recorded page names through pages.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.tools.UtilityClass;

public class AnalyticsTest extends AppTest {

	/**
	 * The hit lists are static, so hits left by an earlier test would otherwise satisfy this
	 * test's waits.
	 */
	@Before
	public void noHits() {
		ATTag.offlineHits.clear();
		ATTag.sentHits.clear();
	}

	/**
	 * Copies the page names while holding the list's own lock, so no other holder of that lock can
	 * change the list during the copy.
	 */
	private static List<String> pages(List<ATParams> hits) {
		List<String> l = new ArrayList<>();
		synchronized (hits) {
			for (ATParams p : hits)
				l.add(p.page);
		}
		return l;
	}

	/** Taps the row or tile of the current page that shows the text. */
	static void tap(Main_Entry home, String text) {
		// The matching view is usually a TextView inside its row, so the loop climbs parents until
		// it reaches the one that reacts to clicks.
		View v = PushTest.find(home.findViewById(R.id.content_frame), TextView.class, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		// Runs what the click posted on the main looper, so the next screen is set up before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screensAreTaggedWithTheirPathInTheCatalogue() {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// A page under a folder is tagged with its path joined by "::": tapping Library and then
		// Driver guide yields "Library::Driver guide".
		waitFor("the home tag", () -> pages(ATTag.offlineHits).contains("Home EN"));
		tap(home, "Library");
		waitFor("the folder tag", () -> pages(ATTag.offlineHits).contains("Library"));
		tap(home, "Driver guide");
		waitFor("the document tag", () -> pages(ATTag.offlineHits).contains("Library::Driver guide"));
		// Every hit of these screens stays in the offline list and none has been sent.
		assertTrue(ATTag.sentHits.isEmpty());
	}

	@Test
	public void storedHitsGoOutWhenTheNetworkReturnsAndItsLossIsSaid() {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		waitFor("a stored hit", () -> pages(ATTag.offlineHits).contains("Welcome"));
		// The network info is kept so that it can be put back after the loss.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the broadcast makes the app see the connection as lost; it
		// answers with a toast in the user's language.
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UtilityClass.getLabelByUserLanguageName(home, "L_No_Conn_Text"), ShadowToast.getTextOfLatestToast());
		assertTrue(ATTag.sentHits.isEmpty());

		// Restoring the network and broadcasting again should flush the stored Welcome hit into
		// sentHits and leave the offline list empty.
		shadowOf(cm).setActiveNetworkInfo(network);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the stored hits sent", () -> pages(ATTag.sentHits).contains("Welcome") && ATTag.offlineHits.isEmpty());
	}
}
