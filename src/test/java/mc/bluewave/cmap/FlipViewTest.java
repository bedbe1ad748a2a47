package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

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
		for (int i = 0; i < 2; i++)
			assertEquals(server.envUrl("Prod") + "dcview.asp?documentid=flip_mobility/tip" + (i + 1),
					shadowOf(shown(pager.getChildAt(i), WebView.class)).getLastLoadedUrl());
		shown(screen, TitlePageIndicator.class).setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		back();
		waitFor("the launcher", () -> text(screen, "Safety tips") != null);
	}
}
