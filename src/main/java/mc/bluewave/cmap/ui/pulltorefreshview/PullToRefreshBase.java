/*
 * Stacks the header, at height 0, above T, which takes all remaining height. onInterceptTouchEvent
 * claims a gesture once the finger has moved down more than the touch slop while T cannot scroll
 * up. From then on, onTouchEvent sets the header height to half the travel and switches its label
 * between pull and release. The threshold for release is the header's natural height, measured at
 * each drag start. While refreshing or in DISABLED mode, both handlers return false and touches go
 * to T.
 */
package mc.bluewave.cmap.ui.pulltorefreshview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Wraps a scrollable view T under a loading header. Pulling down while T is at its top opens the
 * header (half the finger's travel); letting go once the header is fully open starts a refresh:
 * the header stays open showing the refreshing label and the listener is called, until
 * onRefreshComplete. Children declared inside it in XML go into T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing, mDragging;
	private float mDownY;
	private int mPull, mThreshold;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = refreshableView;
		mHeader = new LoadingLayout(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// super.addView skips the override below, which would otherwise put the header into T.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Zero height with weight 1 gives T all the height the header leaves.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * Children inflated from XML end up in this overload, so they go into T; this works only when
	 * T is a ViewGroup, as ScrollView is.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Clearing mRefreshing lets canPull succeed again for the next gesture.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setState(LoadingLayout.PULL);
		setHeaderHeight(0);
	}

	/**
	 * The new layout params trigger a relayout, so T shrinks or grows as the header changes.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	private boolean canPull() {
		return mMode != Mode.DISABLED && !mRefreshing;
	}

	/**
	 * An unspecified height gives the header's natural height; at 120 px the finger must travel
	 * 240 px to reach release.
	 */
	private void startDrag(float y) {
		mDownY = y;
		mPull = 0;
		mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mThreshold = mHeader.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull())
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Cleared on each down, so the previous gesture's drag does not carry over.
			mDragging = false;
			startDrag(ev.getY());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging)
			mDragging = ev.getY() - mDownY > mTouchSlop && !ViewCompat.canScrollVertically(mRefreshableView, -1);
		// Once this returns true, the rest of the gesture goes to onTouchEvent and T's children
		// get a cancel.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull())
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down that no child consumed arrives here directly, so the drag start is recorded
			// here as well.
			startDrag(ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Floored at 0, so moving above the start collapses the header instead of giving a
			// negative height; 300 px down gives 150 px.
			mPull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			setHeaderHeight(mPull);
			mHeader.setState(mPull >= mThreshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Only a release past the threshold refreshes; a cancel always collapses the header.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPull >= mThreshold) {
				mRefreshing = true;
				mHeader.setState(LoadingLayout.REFRESHING);
				// The header settles at its natural height, however far past the threshold it was
				// pulled.
				setHeaderHeight(mThreshold);
				if (mListener != null)
					mListener.onRefresh(this);
			} else
				setHeaderHeight(0);
			break;
		}
		// Returning true keeps the later events of this gesture coming here.
		return true;
	}
}
