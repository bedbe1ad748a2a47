package mc.bluewave.cmap.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.TagRule;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.animatedviewpager.CustomViewPager;

/**
 * FlipDirAdapter - This Class is an Adapter responsible to get the Fragments Handled by the View Pager in Flip View Mode
 *
 */
@SuppressWarnings("unused")
public class FlipDirAdapter extends FragmentStatePagerAdapter {
	
	private NextItemProvider CPV;
	private ArrayList<Fragment> fragments;
	private ArrayList<Item> mItems;
	private CustomViewPager mPager;
	private Context mContext;
	private FragmentManager fm;
	private String callerAnalyticTag = "";
	
	private Fragment oldFragment;
	private Fragment newFragment;
	private boolean isFragmentReplace = false;
	
	
	/**
	 * The fragments list is shared with the caller. Each page built here is put at its item's
	 * position, so a page that is built again replaces the old one.
	 */
	public FlipDirAdapter(Context con, FragmentManager fm, ArrayList<Fragment> fragments, CustomViewPager customViewPager, ArrayList<Item> itemList, String tag) {
		super(fm);
		_Initiate(con, fm, fragments, customViewPager, itemList, tag);
	}
	/**
	 * _Initiate - This Method is the initializing method to set the required setting before rendering
	 * @param con { Context}
	 * @param fm { FragmentManager}
	 * @param fragments { ArrayList<Fragment>}
	 * @param customViewPager { CustomViewPager}
	 * @param itemList { ArrayList<Item>}	
	 * @param tag { String}
	 */
	private void _Initiate(Context con, FragmentManager fm, ArrayList<Fragment> fragments, CustomViewPager customViewPager, ArrayList<Item> itemList, String tag){
		this.mContext = con;
		this.fm = fm;
		this.fragments = fragments;
		mPager = customViewPager;
		mItems = itemList;
		this.callerAnalyticTag = tag;
		CPV = new NextItemProvider(con);
	}
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fg = null;
		// A pending replacement answers the next getItem call with newFragment, whatever the
		// position. The list swap and the reset happen here so that only one call uses it.
		if (isFragmentReplace && (newFragment != null)) {
			fg = newFragment;
			_ReplaceFragment();
			_ClearUpdatedData();
		} else {
			fg = _GetItemFragment(position, fg);
		}

		if (fg != null) {
			// Registers the fragment with the pager by position so destroyItem can later find its
			// view.
			mPager.setObjectForPosition(fg, position);
			_FlipArgument(fg, position);
		}
		return fg;
	}
	/**
	 * _GetItemFragment - This Method returns the Fragment to be assigned to a given position item
	 * @param position { int}
	 * @param fg { Fragment}
	 * @return fg { Fragment}
	 */
	private Fragment _GetItemFragment(int position, Fragment fg){
		// Any exception, such as a position past the end of mItems, leaves fg null. getItem then
		// returns null without registering or flagging it.
		try {
			Item item = mItems.get(position);
			TagRule itemTag = item.getRuleByAction("authenticate");
			
			if (itemTag != null) {
				fg = _GetAuthenticateFragment(item, fg);
			} else {
				fg = _GetItemFragment(item, fg);
			}
		} catch (Exception ex) {
			
		}
		return fg;
	}
	/**
	 * _GetAuthenticateFragment - This Method returns the Authentication Fragment for the given item
	 * @param item { Item}
	 * @param fg { Fragment}
	 * @return fg { Fragment}
	 */
	private Fragment _GetAuthenticateFragment(Item item, Fragment fg){
		String msg  = "- Authentiocation Is Required to Open this Document -";
		String btMsg = "Log On ?";
		fg =  UtilityClass._AuthenticateDocumentFg(mContext, item, callerAnalyticTag, msg, true, btMsg);
		// Authentication fragments go into the same list as content fragments, so both count for
		// position lookups.
		_PutFragment(mItems.indexOf(item), fg);
		return fg;
	}
	/**
	 * _GetItemFragment - This Method returns the Generated Fragment and adds it to the fragments list
	 * @param item { Item}
	 * @param fg { Fragment}
	 */
	private Fragment _GetItemFragment(Item item, Fragment fg){
		String type = item.getItemType();
		fg = CPV.getFragmentByType(type);
		if (fg != null) {
			Bundle args = CPV.getExtras(item, callerAnalyticTag);
			if (args != null) {
				fg.setArguments(args);
			}
			_PutFragment(mItems.indexOf(item), fg);
		}
		return fg;
	}
	/**
	 * _PutFragment - This Method puts the Fragment of a page at the page's position in the fragments list
	 * @param position { int}
	 * @param fg { Fragment}
	 */
	private void _PutFragment(int position, Fragment fg){
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fg);
	}
	/**
	 * _FlipArgument - This Method Attaches the flip view Indication to the Fragment
	 * @param fg { Fragment}
	 * @param position { int}
	 */
	private void _FlipArgument(Fragment fg, int position){
		// Arguments are created when missing so the flip flags below always have a Bundle to go
		// into.
		if (fg.getArguments() == null) {
			fg.setArguments(new Bundle());
		}
		fg.getArguments().putBoolean("fromFlipView", true);
		// Only page 0 lacks "noUserTruck"; every later page gets it.
		if (position > 0) {
			fg.getArguments().putBoolean("noUserTruck", true);
		}
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return "" + mItems.get(position).getItemCaption();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view registered for this position before the state adapter destroys the
		// fragment.
		container.removeView(mPager.findViewFromObject(position));
		super.destroyItem(container, position, object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE only for the pending old fragment makes the pager drop that page and call
		// getItem for its slot; every other page is kept.
		return (oldFragment != null && object.equals(oldFragment))? POSITION_NONE : POSITION_UNCHANGED;
	}
	
	/**
	 * updateFragment - This Method is used to replace the Old Fragment by the New Fragment in the Pager Adapter
	 * @param oldFragment { Fragment}
	 * @param newFragment { Fragment}
	 */
	@SuppressLint("Recycle")
	public void updateFragment(Fragment oldFragment, Fragment newFragment) {
		 this.oldFragment = oldFragment;
		 this.newFragment = newFragment;
		 // Order matters: the old fragment is removed, then the flag is set before
		 // notifyDataSetChanged, so the getItem call it triggers sees the replacement.
		 FragmentTransaction ft = fm.beginTransaction();
		 ft.remove(oldFragment);
		 ft.commitAllowingStateLoss();
		 isFragmentReplace = true;
		 notifyDataSetChanged();
	}
	
	/**
	 * backOnCurrentPage - This Method redirects the Back Event to the relative Fragment by position
	 * @param position { int}
	 */
	public boolean backOnCurrentPage(int position) {
		try {
			// An out-of-range position or an exception thrown by the fragment's handler gives
			// false.
			Fragment currentFragment = fragments.get(position);
			if (currentFragment != null) {
				if (currentFragment instanceof IFragment) {
					return ((IFragment) currentFragment).onFgBack();
				}
			}
		} catch (Exception ex) {
			
		}
		return false;
	}
	/**
	 * touchOnCurrentPage - This Method redirects the Touch Event to the relative Fragment by position
	 * @param position { int}
	 * @param m { MotionEvent}
	 */
	public void touchOnCurrentPage(int position, MotionEvent m) {
		try {
			Fragment currentFragment = fragments.get(position);
			if (currentFragment != null) {
				if (currentFragment instanceof IFragment) {
					((IFragment) currentFragment).onFgTouchEvent(m);
				}
			}
		} catch (Exception ex) {
			
		}
	}
	/**
	 * MenuCurrentPage - This Method redirects the Menu Event to the relative Fragment by position
	 * @param position { int}
	 */
	public boolean MenuCurrentPage(int position) {
		try {
			Fragment currentFragment = fragments.get(position);
			if (currentFragment != null) {
				if (currentFragment instanceof IFragment) {
					return ((IFragment) currentFragment).onFgMenu();
				}
			}
		} catch (Exception ex) {
			
		}
		return false;
	}
	
	/**
	 * onCurrentFragmentResult - This Method redirects the Result Event to the relative Fragment by position
	 * @param position { int}
	 * @param requestCode { int}
	 * @param resultCode { int}
	 * @param data { Intent}
	 * 
	 */
	public void onCurrentFragmentResult(int position, int requestCode, int resultCode, Intent data) {
		try {
			Fragment currentFragment = fragments.get(position);
			if (currentFragment != null) {
				if (currentFragment instanceof IFragment) {
					((IFragment) currentFragment).onFragmentResult(requestCode, resultCode, data);
				}
			}
		} catch (Exception ex) {
			
		}
	}
	
	public ArrayList<Fragment> getFragments() {
        return  fragments;
    }
	/**
	 * _ReplaceFragment - This Method replace old fragment value with the new Fragment
	 */
	private void _ReplaceFragment(){
		 // oldFragment must still be in the list; otherwise indexOf gives -1 and set throws.
		 int currentIndex = fragments.indexOf(oldFragment);
		 fragments.set(currentIndex, newFragment);
	}
	/**
	 * _ClearUpdatedData - This Method clear replacing fragments object
	 * 
	 */
	private void _ClearUpdatedData(){
		oldFragment = null;
		newFragment = null;
		isFragmentReplace = false;
	}
	
}
