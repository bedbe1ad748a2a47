/*
 * Pages through a list of bitmaps, each shown in a PhotoView, with each page's title taken from
 * the caption of the parent item's sub-item at the same index. The page count is fixed from the
 * list size when the adapter is built.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.ui.photoview.PhotoView;

public class ImageAdapter extends PagerAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private Item parent;
	private ArrayList<Bitmap> images;
	private int pagesCount = 1;
	
	public ImageAdapter(Context con, Item it, ArrayList<Bitmap> bitmaps ) {
		mContext = con;
		parent = it;
		images = bitmaps;
		// Later changes to the bitmap list do not change this count.
		pagesCount = bitmaps.size();
		inflater = (inflater == null) ? LayoutInflater.from(con) : inflater.cloneInContext(con);
		
	}
   @Override
    public CharSequence getPageTitle(int position) {
        return  "" + parent.getSubItem(position).getItemCaption();
    }

	 @Override
    public int getCount() {
        return pagesCount;
    }
	 @Override
	public Object instantiateItem(ViewGroup container, int position) {
     	PhotoView photoView = new PhotoView(container.getContext());
		photoView.setImageBitmap(images.get(position));
       container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return photoView;
    }
	 @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	 @Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		try{
		// instantiateItem returns the PhotoView itself, so the object passed back here is the view
		// to remove.
		container.removeView((View) obj);
		}catch(Exception ignored){}
	}


}
