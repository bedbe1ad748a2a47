package mc.bluewave.cmap.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Side-menu container inflated from XML with two children: first the "actions" pane (the side
 * menu), then the content pane, which lies over it. showActions slides the content to the right,
 * leaving a strip of it visible, to uncover the actions pane; showContent slides it back. While a
 * slide runs neither isContentShown nor isActionsShown is true.
 */
public class ActionsContentView extends ViewGroup {
	private static final int SPACING_DP = 60;
	private static final int SLIDE_DURATION = 250;

	private final Scroller mScroller;
	private final int mSpacing;
	private ViewGroup mActions;
	private View mContent;
	/** Left edge of the content pane. */
	private int mOffset;
	private boolean mActionsWanted;

	private final Runnable mSlide = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			mContent.offsetLeftAndRight(mScroller.getCurrX() - mOffset);
			mOffset = mScroller.getCurrX();
			invalidate();
			if (more)
				postDelayed(this, 16);
		}
	};

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mSpacing = (int) (SPACING_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mActions = (ViewGroup) getChildAt(0);
		mContent = getChildAt(1);
	}

	public ViewGroup getActionsContainer() {
		return mActions;
	}

	public boolean isActionsShown() {
		return mActionsWanted && mScroller.isFinished();
	}

	public boolean isContentShown() {
		return !mActionsWanted && mScroller.isFinished();
	}

	public void showActions() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	private void slide(boolean actions) {
		mActionsWanted = actions;
		removeCallbacks(mSlide);
		mScroller.forceFinished(true);
		int to = actions ? mActions.getMeasuredWidth() : 0;
		mScroller.startScroll(mOffset, 0, to - mOffset, 0, SLIDE_DURATION);
		post(mSlide);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mActions.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mSpacing), MeasureSpec.EXACTLY), hs);
		mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mScroller.isFinished())
			mOffset = mActionsWanted ? mActions.getMeasuredWidth() : 0;
		mActions.layout(0, 0, mActions.getMeasuredWidth(), b - t);
		mContent.layout(mOffset, 0, mOffset + r - l, b - t);
	}
}
