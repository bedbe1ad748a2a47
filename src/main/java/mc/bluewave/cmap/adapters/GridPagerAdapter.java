/*
 * Shows the shared launcher item list as pages of grids in a CustomViewPager. The list size is
 * read once, when the adapter is built, and each page takes the next slice of at most
 * dashbordsPerPage items, which a GridContentLoader fills in. Each page's grid is registered with
 * the pager by its position, and destroyItem uses that registration to find the view to remove.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.GridContentLoader;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.ui.animatedviewpager.CustomViewPager;
import mc.bluewave.cmap.ui.animatedviewpager.OutlineContainer;

/**
 * GridPagerAdapter - This Class is an Adapter responsible to get the Grid Views generated from the received item's list 
 *
 */
public class GridPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private CustomViewPager mPager;
	private int NumColumns;
	private int pagesCount = 1;
	private int launcherSize = 0;
	private int  dashbordsPerPage;
	
	public GridPagerAdapter(Context pContext, CustomViewPager pager, int numPages, int col , int dashs) {
		mContext = pContext;
		mPager = pager;
		pagesCount = numPages;
		NumColumns = col;
		dashbordsPerPage = dashs; 
		
		inflater = (inflater == null) ? LayoutInflater.from(pContext) : inflater.cloneInContext(pContext);
		_SetDataList();
	}
	/**
	 * _SetDataList- This Method set the Launcher grid data for GridContent Loader
	 */
	private void _SetDataList(){
		launcherSize = CMAP_Application._launcher.size();
	}
	/**
	 * getList- This Method return a Sub Item's List for the given position 
	 */
	private ArrayList<Item> getList(int counter) {
		// With 10 launcher items and 4 per page, page 0 gets items 0 to 4 and page 1 gets 4 to 8.
		// Page 2 gets 8 to 10, because only 2 items remain there.
		int first = counter * dashbordsPerPage;
		int end = 0;
		if ((launcherSize - first) > dashbordsPerPage) {
			end = first + dashbordsPerPage;
		} else {
			end = launcherSize;
		}
		return CMAP_Application._launcher.subList(first, end);
	} 

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = (GridView) inflater.inflate(R.layout.gridview, container, false);
		gridView.setNumColumns(NumColumns);
		GridContentLoader data = new GridContentLoader(mContext, gridView, getList(position) , true);
		data.run();
		// The grid is added to the pager and mapped to its position, so destroyItem can find it
		// again by position alone.
		mPager.addView(gridView);
		mPager.setObjectForPosition(gridView, position);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView(mPager.findViewFromObject(position));
	}

	@Override
	public int getCount() {
		return pagesCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The pager may wrap a page in an OutlineContainer, so the wrapper's first child is what
		// instantiateItem returned.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}

}
