/*
 * Shows the visible sub-items of one item as swipeable pages. onCreate reads the URL_Suffix and
 * analytic_tag extras, finds the parent item by that suffix, filters its sub-items and hands them
 * to a FlipDirAdapter on the pager. When UtilityClass.IsAppReady reports the app is not ready, it
 * restarts the whole app instead. As the IFragmentManager for its pages, it forwards back, menu,
 * touch, result and replace calls to the adapter for the current page. onResume rebuilds the pager
 * when CMAP_Application.shouldRefreshFlipViewAfterSession is set.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.FlipDirAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.animatedviewpager.CustomViewPager;
import mc.bluewave.cmap.ui.dialog.ApplicationMenu_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;
import mc.bluewave.cmap.ui.viewpagerindicator.TitlePageIndicator;

public class FlipView_Activity extends FragmentActivity implements IFragmentManager, ViewPager.OnPageChangeListener {

	private CustomViewPager mPager;
	private FlipDirAdapter mAdapter;
	private FragmentManager fm;
	/**
	 * Handed to the adapter when it is created and reused when onResume rebuilds it; set to null
	 * in onDestroy.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String analytic_tag,URL_Suffix;
	private Items_Helper mHelper;
	private Activity mContext;
	private ArrayList<Item> mItems;
	private Item parent;
	private   TitlePageIndicator mIndicator;
	/**
	 * Set through setHostedFragment and released in onDestroy.
	 */
	private HostFragment mHostedFragment;//fragment de reference
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// Order matters: setExtras supplies URL_Suffix for initContent, and initView and the
		// fragment manager must exist before fillPager uses mPager and fm.
		if (UtilityClass.IsAppReady(this)){
			setExtras();
			mHelper  = new Items_Helper(mContext);
			fm = getSupportFragmentManager();
			initView();
			initContent();
			fillPager();
		}else UtilityClass._ReStart_Application(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//if App is ready
		if (UtilityClass.IsAppReady(this)){
			// Detaches the old adapter before building a new one over the same fragments list,
			// then clears the shared flag so the rebuild happens only once.
			if(CMAP_Application.shouldRefreshFlipViewAfterSession) {
				mAdapter = null;
				mPager.setAdapter(null);
				fillPager();
				CMAP_Application.shouldRefreshFlipViewAfterSession=false;
			}
			else {
				// The analytic tag is recorded only on resumes that don't rebuild the pager.
				if (analytic_tag != null) AnalyticsHelper._TagDocument(mContext,analytic_tag);
			}  
		}else UtilityClass._ReStart_Application(this);
		
	}
	
	private void initView() {
		setContentView(R.layout.titlepageview);
		mPager =  (CustomViewPager) findViewById(R.id.pager);
		mIndicator =  (TitlePageIndicator)findViewById(R.id.indicator);
		// Colors the pager's parent view, not the pager itself.
		StyleUtilityClass.setBackgroundColor(mContext,(View)mPager.getParent());
	}
	
	/**Reads the URL suffix and analytic tag from the intent extras*/
	private void setExtras() {
		Bundle args = getIntent().getExtras();
		if (args != null) {
			URL_Suffix = args.getString("URL_Suffix");
			analytic_tag = args.getString("analytic_tag");
		}
	}
	
	private void initContent(){
		parent = new Items_Helper(mContext).getItemByURLSuffix(URL_Suffix);
		if (parent != null && parent.getURLSuffix() != null) {
				// Only the sub-items that _GetVisibileItems keeps become pages.
				mItems = mHelper._GetVisibileItems(parent.getSubItems());
		}
		// An unknown suffix or a parent without one leaves the pager empty.
		if (mItems == null) mItems = new ArrayList<Item>();
	}
	
	private void fillPager(){
		
			mAdapter = new FlipDirAdapter(mContext,fm,fragments,mPager,mItems,analytic_tag);
			mPager.setTransitionEffect(CustomViewPager.TransitionEffect.Tablet);
			// Keeps every page alive offscreen; ViewPager raises values below 1 to 1, so an empty
			// list still works here.
			mPager.setOffscreenPageLimit(mItems.size());
			mPager.setAdapter(mAdapter);
			// The title indicator appears only with two or more pages; otherwise it is hidden and
			// the pager's margins are zeroed, which requires the pager's layout params to be
			// margin params.
			if (mItems.size() > 1){
				StyleUtilityClass.setPagerTextColor(mContext,mIndicator);
				mIndicator.setOnPageChangeListener(this);
				mIndicator.setViewPager(mPager);
			}else {
				mIndicator.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mPager.getLayoutParams();
				mlp.setMargins(0,0, 0, 0);
			}
		
	}
	
	@Override
	public void replace(Fragment oldFragment, Fragment newFragment) {
		Log.e("[FlipView]","Replace Fragments");
		mAdapter.updateFragment(oldFragment,newFragment);
		
	}
	
	@Override
	public void delegateFgErrorHandler(final IFragment fg, final String description) {
		// Runs the fragment's error handler on the UI thread, whatever thread this is called from.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fg.onReceivedError(description);
			}
		});
	
	}
	
	@Override
	public void onReceivedError(String description) {}

	@Override
	public void sendUserTruck() {}

	@Override
	public void remove(Fragment fragment) {}

	@Override
	public boolean onFgBack() {
		return mAdapter.backOnCurrentPage(mPager.getCurrentItem());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false before super runs, so the key is reported as unhandled here; menu
		// gives the current page first refusal, shows the app menu only if the page declines, and
		// then still calls super.
		switch (keyCode) {
	      case KeyEvent.KEYCODE_BACK:
	    	  
	        return false;
	      case KeyEvent.KEYCODE_MENU: 
	    	  if (!onFgMenu()) new ApplicationMenu_Dialog(this).show();
	        break;
	      }
		return super.onKeyDown(keyCode, event);
	}
	
	/**Touch Event Management*/
	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		mAdapter.touchOnCurrentPage(mPager.getCurrentItem(), ev);
		
	}
	
	@Override
	public boolean onFgMenu() {
		return mAdapter.MenuCurrentPage(mPager.getCurrentItem());
	}

	@Override
	public void reloadDocument() {}

	@Override
	public void onFragmentResult(int requestCode,int resultCode, Intent data) {
		mAdapter.onCurrentFragmentResult(mPager.getCurrentItem(),requestCode, resultCode, data);
	}
	
	public void setHostedFragment(HostFragment mHostedFragment) {
		this.mHostedFragment = mHostedFragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int selectedPosition) {
		// Relies on the adapter's fragment list being indexed the same way as the pager; the newly
		// selected page gets a sendUserTruck call.
		Fragment selectedFg= mAdapter.getFragments().get(selectedPosition);
		if (selectedFg != null && selectedFg instanceof IFragment) ((IFragment)selectedFg).sendUserTruck();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the references to the hosted fragment and the shared fragments list once the
		// activity is destroyed.
		mHostedFragment = null;
		 fragments  = null ;
		UtilityClass.Log("[Flip View]","Destroyed", Log.DEBUG);
	}
}
