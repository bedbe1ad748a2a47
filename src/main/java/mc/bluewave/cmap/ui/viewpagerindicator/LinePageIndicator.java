/*
 * Draws a centred row of equal short lines, one per page of the pager bound through the base
 * class, and gives the page nearest the centre the selected paint. The base class stores the
 * position and offset on each scroll callback and invalidates, so the view redraws as the pager
 * moves. The highlight moves to the next line once the scroll passes halfway.
 */
package mc.bluewave.cmap.ui.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A row of short lines, one per page, centred; the current page's line has the selected colour.
 */
public class LinePageIndicator extends BasePageIndicator {
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineWidth, mGap;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are given in dp and turned into pixels once, using the display density, by the
		// base class's dp.
		mLineWidth = dp(12);
		mGap = dp(4);
		mSelectedPaint.setStrokeWidth(dp(3));
		mUnselectedPaint.setStrokeWidth(dp(3));
		mSelectedPaint.setColor(0xFF33B5E5);
		mUnselectedPaint.setColor(0xFFBBBBBB);
	}

	public void setSelectedColor(int color) {
		mSelectedPaint.setColor(color);
		invalidate();
	}

	public void setUnselectedColor(int color) {
		mUnselectedPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the stroke width rounded up, plus the vertical padding. For example, a 3dp
		// stroke at density 2 gives 6 px plus padding; the width follows the parent's spec.
		int h = (int) Math.ceil(mSelectedPaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0)
			return;
		int selected = getSelected();
		float total = count * mLineWidth + (count - 1) * mGap;
		// Centres the row inside the padded width. For example, 3 pages with 12dp lines and 4dp
		// gaps make a 44dp row; in a 100dp view with no padding, the first line starts at 28dp.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// x steps by one line plus one gap, and each line runs from x to x plus mLineWidth at the
		// vertical centre y.
		for (int i = 0; i < count; i++, x += mLineWidth + mGap)
			canvas.drawLine(x, y, x + mLineWidth, y, i == selected ? mSelectedPaint : mUnselectedPaint);
	}
}
