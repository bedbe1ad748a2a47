package mc.bluewave.cmap.ui.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the indicators share: following the bound pager's page changes and handing each one on to
 * the listener set through setOnPageChangeListener.
 */
abstract class BasePageIndicator extends View implements PageIndicator {
	protected ViewPager mPager;
	/** The page at the left of the visible area, and how far (0..1) the next one has moved in. */
	protected int mCurrent;
	protected float mOffset;
	private int mScrollState;
	private ViewPager.OnPageChangeListener mListener;

	BasePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	protected int getCount() {
		return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
	}

	/** The page nearest to the centre. */
	protected int getSelected() {
		return Math.min(Math.round(mCurrent + mOffset), getCount() - 1);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mPager = view;
		mPager.setOnPageChangeListener(this);
		mCurrent = mPager.getCurrentItem();
		mOffset = 0;
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mPager.setCurrentItem(item);
		mCurrent = mPager.getCurrentItem();
		mOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrent = position;
		mOffset = positionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrent = position;
			mOffset = 0;
			invalidate();
		}
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
