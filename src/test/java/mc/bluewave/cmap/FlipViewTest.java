/*
 * Tests the FlipView item, whose documents appear side by side in a CustomViewPager with a
 * TitlePageIndicator over it, each page loading its document into a WebView. One test shows that
 * flagging a refresh after a session rebuilds the pages when the activity resumes, and one that an
 * item name with no match gives an empty pager. Each test reaches the home screen through
 * ItemTest's helpers.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.FlipView_Activity;
import mc.bluewave.cmap.adapters.FlipDirAdapter;
import mc.bluewave.cmap.fragments.FlipView_Fragment;

import mc.bluewave.cmap.ui.animatedviewpager.CustomViewPager;
import mc.bluewave.cmap.ui.viewpagerindicator.TitlePageIndicator;

/** A FlipView item: its documents side by side, each page's HTML in its own HostFragment. */
public class FlipViewTest extends ItemTest {

	@Test
	public void documentsSideBySide() {
		open("Safety tips");
		waitFor("the flip view", () -> shown(screen, CustomViewPager.class) != null);
		CustomViewPager pager = shown(screen, CustomViewPager.class);
		assertEquals("Tip 1 Tip 2", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1));
		// Page i loads its document by number: with i = 0 the URL ends in
		// documentid=flip_mobility/tip1, with i = 1 in tip2.
		for (int i = 0; i < 2; i++)
			assertEquals(server.envUrl("Prod") + "dcview.asp?documentid=flip_mobility/tip" + (i + 1),
					shadowOf(shown(pager.getChildAt(i), WebView.class)).getLastLoadedUrl());
		// Moving the indicator to the second title must move the pager to the same page.
		shown(screen, TitlePageIndicator.class).setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		back();
		waitFor("the launcher", () -> text(screen, "Safety tips") != null);
	}

	@Test
	public void pagesBuiltAgainAfterASessionTakeTheirPlaces() {
		open("Safety tips");
		waitFor("the flip view", () -> shown(screen, CustomViewPager.class) != null);
		// The FlipView activity lives inside the FlipView_Fragment that fills the home screen's
		// content frame.
		FlipView_Activity flip = (FlipView_Activity) ((FlipView_Fragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getHostedActivity();
		// With the flag set, the next onResume builds the pages again; onResume is called directly
		// to run that path.
		CMAP_Application.shouldRefreshFlipViewAfterSession = true;
		flip.onResume();
		waitFor("the pages built again", () -> shown(screen, CustomViewPager.class).getChildCount() == 2);
		FlipDirAdapter pages = (FlipDirAdapter) shown(screen, CustomViewPager.class).getAdapter();
		assertEquals(2, pages.getFragments().size());
		// Both rebuilt fragments must be attached, not only listed in the adapter.
		assertTrue(pages.getFragments().get(0).isAdded() && pages.getFragments().get(1).isAdded());
	}

	@Test
	public void anUnknownItemShowsAnEmptyFlipView() {
		start();
		// The activity is built directly with an item suffix that matches nothing, so no page can
		// be found.
		FlipView_Activity flip = Robolectric.buildActivity(FlipView_Activity.class, new Intent().putExtra("URL_Suffix", "no_such_item")).setup().get();
		assertEquals(0, ((CustomViewPager) flip.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
