/*
 * Shows the images of one catalog item as swipeable pages in a ViewPager with a title indicator,
 * and sends analytics tags for the album and for each photo the user swipes to. Arguments are read
 * first, then the item is loaded, and its image files are decoded into a shared bitmap list that
 * feeds the ImageAdapter. The page index from the arguments is stored in currentIndex, the pager
 * opens on it, and onPageSelected keeps it current. onDestroy drops the bitmap list and the
 * adapter.
 */
package mc.bluewave.cmap.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.ImageAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;
import mc.bluewave.cmap.ui.viewpagerindicator.TitlePageIndicator;

public class Photo_Fragment extends Fragment implements IFragment,ViewPager.OnPageChangeListener {

	private Items_Helper mHelper;
	private Item parent;
	private ViewPager mPager;
	private TitlePageIndicator mIndicator;
	private ImageAdapter mAdapter;
	/**
	 * URL_Suffix is the key used to look up the album item; when Parent_URL_Suffix is given, it
	 * replaces URL_Suffix.
	 */
	private String URL_Suffix,Parent_URL_Suffix;
	private String analytic_tag;
	/**
	 * Filled by getImages and passed to the adapter, so the pager shows exactly the images in this
	 * list.
	 */
	private ArrayList<Bitmap> bitmaps;
	/**
	 * Zero-based index of the shown page, set from the arguments and then by each page change.
	 */
	private int currentIndex=0;
	/**
	 * When true, onResume sends no document tag.
	 */
	private boolean noUserTruck=false;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setExtras must run before setContent because setContent looks the item up by the
		// URL_Suffix that setExtras reads.
		if(UtilityClass.IsAppReady(getActivity())){
			setExtras();
			setContent();
		}else
			UtilityClass._ReStart_Application(getActivity());
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(UtilityClass.IsAppReady(getActivity())){
			// The document tag is sent on every resume, not only on first display, unless the
			// arguments turned it off.
			if (!noUserTruck)
				sendUserTruck();
		}else
			UtilityClass._ReStart_Application(getActivity());
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The framework calls this before onActivityCreated, so mPager and mIndicator already
		// exist when setAlbum uses them.
		View root = inflater.inflate(R.layout.album_viewer,container, false);
		mPager = (ViewPager) root.findViewById(R.id.pager);
		mIndicator = (TitlePageIndicator) root.findViewById(R.id.indicator);
		StyleUtilityClass.setBackgroundColor(getActivity(), root);
		return root;
	}

	private void setContent() {
		mHelper = new Items_Helper(getActivity());
		// A null result, or an item with no URL suffix, skips the album and shows the localized
		// error toast instead.
		parent =mHelper.getItemByURLSuffix(URL_Suffix);
		if(parent != null  && parent.getURLSuffix() != null){
			boolean isImageView=parent.getItemType().equalsIgnoreCase("ImagesView");
			if(isImageView)
				_RefreshCurrentPhoto(false);
				setAlbum();
		
		}else
			UtilityClass.show_Toast(getActivity(),UtilityClass.getLabelByUserLanguageName(getActivity(), "L_Error_Text"));
	}

	private void setExtras() {
			Bundle objetbundle =this.getArguments();
				if(objetbundle!=null){
					URL_Suffix=objetbundle.getString("URL_Suffix");
					Parent_URL_Suffix=objetbundle.getString("Parent_URL_Suffix");
					// An item opened from inside an album gives its parent suffix, so the viewer
					// loads the whole album rather than the single image.
					if(Parent_URL_Suffix!=null)
						URL_Suffix=Parent_URL_Suffix;
					// Defaults to an empty string, which getCurrentPhotoTag treats as having no
					// tag prefix.
					analytic_tag=objetbundle.getString("analytic_tag", "");
					noUserTruck =objetbundle.getBoolean("noUserTruck",false);
					_SetCurrentPhotoIndex(objetbundle);
				}
	}

    private void _SetCurrentPhotoIndex(Bundle objetbundle) {
        // The incoming index is one-based. For example, 3 becomes page 2 and 1 becomes page 0,
        // while 0 or a negative value such as -1 falls back to page 0.
        currentIndex=objetbundle.getInt("currentIndex");
        currentIndex =(currentIndex!=0 && currentIndex-1>=0)?currentIndex=currentIndex-1:0;
    }

	/**
	 * Gets the Bitmap list from a list of Image Item  
	 * @return list of first level images Items
	 */
	public ArrayList<Bitmap> getImages(){
		// A new list replaces the previous one on each call, and the result is also kept in the
		// bitmaps field.
		bitmaps=new ArrayList<Bitmap>();
		// An ImagesView item shows its visible sub-items, one page each, and any other item shows
		// its own image as a single page. Images that fail to load are skipped, so the list can be
		// shorter than the sub-item list.
		if(parent.getItemType().equalsIgnoreCase("ImagesView")){
			for (Item subItem : parent.getSubItems())
				if(mHelper._IsVisibile(subItem))
					add(bitmaps, getImage(subItem));
		}else
			add(bitmaps, getImage(parent));
		return bitmaps;  
	}
	/**
	 * Adds the item to a list of item after bein successfully decoded as a bitmap
	 * @param bitmaps
	 * @param image
	 */
	private void add(ArrayList<Bitmap> bitmaps, Bitmap image){
		if(image!=null)
			bitmaps.add(image);
	}

	private Bitmap getImage(Item currentItem){
		try {
			// The saved file name comes from the item with the "cn" variant. An empty path means
			// no file was found and yields null.
			String path =UtilityClass.fileExist(getActivity(),UtilityClass.ItemIconSaveName(currentItem, "cn"));
			if(!path.equalsIgnoreCase(""))
				return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			Log.e("[Bitmap]","Error",e);
		} 
		catch (OutOfMemoryError e){
			Log.e("[Bitmap]","Error",e);
		}
		return null;

	}

	/**
	 * Set the Adapter to the View Pager
	 */
	private void setAlbum() {
		// Fills the bitmaps field that the adapter is built from next.
		getImages();
		mAdapter = new ImageAdapter(getActivity(),parent,bitmaps);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		// Runs after the adapter and indicator are attached, so the requested page exists when the
		// pager moves to it.
		mPager.setCurrentItem(currentIndex, true);	
		// With one sub-item or fewer there is nothing to swipe, so the indicator is hidden and no
		// per-photo tagging is registered.
		if(parent.getSubItems().size()>1){
			mIndicator.setOnPageChangeListener(this);
		}else
			mIndicator.setVisibility(View.GONE);
	}


	/**
	 *  shouldTag used to avoid unLogical TAG
	 */
	public void _RefreshCurrentPhoto(boolean shouldTag) {
		// Passing false does nothing. Tagging runs only for real page changes, through
		// onPageSelected.
		if(shouldTag)
			try {
				// The caption is read from the sub-item at currentIndex, and any failure while
				// reading or tagging is only logged.
				_TrackCurrentPhoto(parent.getSubItem(currentIndex).getItemCaption());
			} catch (Exception e) {
				Log.e("[Photo Tag]","Error",e);
			}	
	}

	private void _TrackCurrentPhoto(String currentPhotoName) {
		AnalyticsHelper._TagDocument(getActivity(),getCurrentPhotoTag(currentPhotoName));
	}

	/**
	 * @param currentPhotoName Current image Name
	 * @return the current image TAG
	 */
	public String getCurrentPhotoTag(String currentPhotoName) {
		String currentPhotoTag="";
		// For an analytic_tag of "A::B::C", the prefix "A::B" is combined with the photo name. A
		// tag without "::" returns just the photo name, and an empty tag combines an empty prefix.
		if(!analytic_tag.equals("")){
			if(analytic_tag.contains("::"))
				currentPhotoTag =analytic_tag.substring(0, analytic_tag.lastIndexOf("::"));
			else
				return currentPhotoName;
		}
		return AnalyticsHelper.getDocumentTag(currentPhotoTag, currentPhotoName);
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFgBack()
	 */
	@Override
	public boolean onFgBack() {
		return false;
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFgTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public void onFgTouchEvent(MotionEvent ev) {
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFgMenu()
	 */
	@Override
	public boolean onFgMenu() {
		return false;
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#sendUserTruck()
	 */
	@Override
	public void sendUserTruck() {
		if(analytic_tag!=null)
			AnalyticsHelper._TagDocument(getActivity(),analytic_tag);
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#reloadDocument()
	 */
	@Override
	public void reloadDocument() {
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onReceivedError(java.lang.String)
	 */
	@Override
	public void onReceivedError(String description) {
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFragmentResult(int, int, android.content.Intent)
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		// Stored before tagging so _RefreshCurrentPhoto reads the caption of the newly shown page.
		currentIndex=position;
		_RefreshCurrentPhoto(true);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the list references are dropped here. The bitmaps themselves are not recycled.
		if(bitmaps!=null){
			bitmaps.clear();
			bitmaps=null;
		}
		mAdapter=null;
		UtilityClass.Log("[Photo Album Viewer]", "Destroyed", Log.DEBUG);
	}

}
