/*
 * Draws the bound pager's titles as a strip. The page nearest the centre is drawn in the selected
 * colour with fake bold, and only its two neighbours are drawn in the plain colour. Each title is
 * placed from the scroll position the base class keeps (mCurrent plus mOffset) and clamped inside
 * the padded width, so titles slide with every scroll callback. A neighbour is drawn only if it
 * clears the selected title by mPadding, so drawn titles never overlap. Below the titles, a
 * full-width footer bar carries an upward triangle at the horizontal centre.
 */
package mc.bluewave.cmap.ui.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Shows the adapter's page titles: the current one centred in the selected colour and bold, its
 * neighbours slid towards the edges (hidden where they would overlap it), all moving with the
 * pager's scroll; below them a footer line with a small triangle under the centre.
 */
public class TitlePageIndicator extends BasePageIndicator {
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final float mPadding, mTopPadding, mFooterLine, mTriangle;
	private int mTextColor = 0xFFAAAAAA, mSelectedColor = 0xFFFFFFFF;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPadding = dp(5);
		mTopPadding = dp(6);
		mFooterLine = dp(2);
		mTriangle = dp(4);
		// The text size is 15 scaled pixels, so it follows the user's font scale as well as the
		// screen density.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		mFooterPaint.setColor(0xFF33B5E5);
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	public void setSelectedColor(int color) {
		mSelectedColor = color;
		invalidate();
	}

	public void setFooterColor(int color) {
		mFooterPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stacks the parts from top to bottom: top padding above and below the text, the text
		// height (ascent is negative, hence the minus), the triangle, the footer line and the view
		// padding. The result is rounded up so nothing is clipped.
		float h = mTopPadding * 2 - mTextPaint.ascent() + mTextPaint.descent() + mTriangle + mFooterLine
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) Math.ceil(h), heightMeasureSpec));
	}

	private String title(int position) {
		CharSequence t = mPager.getAdapter().getPageTitle(position);
		// A page with no title gets an empty string, so measureText and drawText still work.
		return t == null ? "" : t.toString();
	}

	/** Left edge of a title: centred at its page's place, kept inside the view. */
	private float left(String title, int position) {
		float w = getWidth(), tw = mTextPaint.measureText(title);
		// Neighbouring pages are half a view width apart, and the title is centred on its page's
		// place. For example, with w=400, page 2, mCurrent 1 and mOffset 0.5, the centre is
		// 200+0.5·200=300.
		float x = w / 2 + (position - mCurrent - mOffset) * w / 2 - tw / 2;
		// Keeps the whole title between the padded edges. Because max is applied last, a title
		// wider than the space is pinned to the left edge.
		return Math.max(getPaddingLeft() + mPadding, Math.min(x, w - getPaddingRight() - mPadding - tw));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0)
			return;
		int selected = getSelected();
		float y = getPaddingTop() + mTopPadding - mTextPaint.ascent();
		// One paint serves every title, so the colour and bold are reset on each draw before the
		// neighbours are drawn.
		mTextPaint.setColor(mTextColor);
		mTextPaint.setFakeBoldText(false);
		String st = title(selected);
		// The selected title is measured before fake bold is switched on; the gap test below uses
		// this position and width.
		float sx = left(st, selected), sw = mTextPaint.measureText(st);
		// Visits only selected−1 and selected+1 (i steps by 2) and skips either one if it falls
		// outside the adapter's range.
		for (int i = selected - 1; i <= selected + 1; i += 2) {
			if (i < 0 || i >= count)
				continue;
			String t = title(i);
			float x = left(t, i);
			// A neighbour is drawn only if it ends mPadding before the selected title starts, or
			// starts mPadding after it ends.
			if (x + mTextPaint.measureText(t) + mPadding < sx || x > sx + sw + mPadding)
				canvas.drawText(t, x, y, mTextPaint);
		}
		mTextPaint.setColor(mSelectedColor);
		mTextPaint.setFakeBoldText(true);
		canvas.drawText(st, sx, y, mTextPaint);

		// The footer spans the full width, ignores horizontal padding and sits on the bottom
		// padding.
		float bottom = getHeight() - getPaddingBottom(), top = bottom - mFooterLine, cx = getWidth() / 2f;
		canvas.drawRect(0, top, getWidth(), bottom, mFooterPaint);
		// The path is reused across draws, so it is reset first. The apex rises mTriangle above
		// the footer's top, over a base 2·mTriangle wide.
		mPath.reset();
		mPath.moveTo(cx, top - mTriangle);
		mPath.lineTo(cx + mTriangle, top);
		mPath.lineTo(cx - mTriangle, top);
		mPath.close();
		canvas.drawPath(mPath, mFooterPaint);
	}
}
