/*
 * Opens photo screens through ItemTest and checks the album grid, the paged viewer and recycled
 * album cells. open and start fill home and screen, and every lookup here searches screen with
 * ItemTest's shown.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;

import mc.bluewave.cmap.adapters.GridViewAdapter;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.ui.photoview.PhotoView;
import mc.bluewave.cmap.ui.viewpagerindicator.TitlePageIndicator;

/** A photo album: its grid, then the tapped photo in the viewer, paged with the other photos. */
public class PhotoTest extends ItemTest {

	@Test
	public void albumOpensTheTappedPhoto() {
		open("Photos");
		// The Photos album must show exactly two cells; the second one, Truck, is tapped.
		waitFor("the album", () -> shown(screen, GridView.class) != null && shown(screen, GridView.class).getChildCount() == 2);
		shown(screen, GridView.class).getChildAt(1).performClick();
		waitFor("the viewer", () -> shown(screen, ViewPager.class) != null);
		ViewPager pager = shown(screen, ViewPager.class);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Truck", pager.getAdapter().getPageTitle(1));
		assertTrue(shown(screen, TitlePageIndicator.class) != null);
		PhotoView inView = null;
		// The page in view is the child whose left edge equals the pager's scroll offset, and its
		// bitmap's source path shows which file was loaded.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				inView = (PhotoView) pager.getChildAt(i);
		String file = shadowOf(((BitmapDrawable) inView.getDrawable()).getBitmap()).getCreatedFromPath();
		assertTrue(file, file.endsWith("photos_mobility_truck_png"));
	}

	@Test
	public void imageItemShowsItsPhotoAlone() {
		start(); // as a tile, a list row or a page's cmd:launchCatalogItem opens an item:
		// With the launcher showing, setNextByType opens the poster item directly; an image item
		// gets a one-page viewer with no title indicator.
		new NextItemProvider(home).setNextByType(null, new Items_Helper(home).getItemByURLSuffix("poster_mobility"), "");
		waitFor("the viewer", () -> shown(screen, ViewPager.class) != null);
		ViewPager pager = shown(screen, ViewPager.class);
		assertEquals(1, pager.getAdapter().getCount());
		assertNull(shown(screen, TitlePageIndicator.class));
		String file = shadowOf(((BitmapDrawable) ((PhotoView) pager.getChildAt(0)).getDrawable()).getBitmap()).getCreatedFromPath();
		assertTrue(file, file.endsWith("poster_mobility"));
	}

	@Test
	public void anAlbumCellRecycledFromOneWithoutIconShowsItsPhoto() {
		open("Photos");
		waitFor("the album", () -> shown(screen, GridView.class) != null && shown(screen, GridView.class).getChildCount() == 2);
		GridView album = shown(screen, GridView.class);
		GridViewAdapter blank = new GridViewAdapter(home, false);
		blank.addGridItem(new Item("Blank"), ""); // no icon saved
		android.view.View cell = blank.getView(0, null, album);
		assertEquals(android.view.View.GONE, cell.findViewById(R.id.imagepart).getVisibility());
		// A cell built for an item with no icon hides imagepart, and reusing it for album position
		// 1 must show imagepart again.
		album.getAdapter().getView(1, cell, album);
		assertEquals(android.view.View.VISIBLE, cell.findViewById(R.id.imagepart).getVisibility());
	}
}
