/*
 * Builds a horizontal row of the state image and a small spinner side by side, with a vertical
 * column of the main label and the "last updated" line to their right. setState, called by
 * PullToRefreshBase, shows the label stored for that state and swaps the image for the spinner
 * only while refreshing. The label setters overwrite one entry of mLabels and then re-apply the
 * current state, so a changed label shows at once if it is the current one.
 */
package mc.bluewave.cmap.ui.pulltorefreshview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header shown above a pulled PullToRefreshBase: an image (or a spinner while refreshing), the
 * label of the current state and an optional "last updated" line.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	/**
	 * These values index mLabels, so they must stay 0, 1 and 2 in the order of its entries.
	 */
	static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	/**
	 * Each header holds its own array, so setLabel changes the labels of this header only.
	 */
	private final CharSequence[] mLabels = {"Pull to refresh", "Release to refresh", "Loading..."};
	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText, mSubText;
	private int mState;

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// 10 dp in pixels; at density 2 this gives 20 px of padding.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mImage = new ImageView(context);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		mText = new TextView(context);
		mSubText = new TextView(context);
		// Hidden until setLastUpdatedLabel is given non-empty text.
		mSubText.setVisibility(GONE);
		texts.addView(mText);
		texts.addView(mSubText);
		addView(mImage);
		addView(mProgress);
		addView(texts);
		// Starts showing the pull label, with the image visible and the spinner hidden.
		setState(PULL);
	}

	void setState(int state) {
		mState = state;
		// A state outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
		mText.setText(mLabels[state]);
		mImage.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
	}

	private void setLabel(int state, CharSequence label) {
		mLabels[state] = label;
		// Re-applying mState refreshes the visible text when the replaced label belongs to the
		// state now shown.
		setState(mState);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setLabel(PULL, pullLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setLabel(REFRESHING, refreshingLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setLabel(RELEASE, releaseLabel);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
		mSubText.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		// Null or empty text hides the line, so it takes no space in the header.
		mSubText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}
}
