/*
 * Declares setters for the pull, release, refreshing and last-updated labels, the loading drawable
 * and the text typeface of a pull-to-refresh loading layout.
 */
package mc.bluewave.cmap.ui.pulltorefreshview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface for the view that makes up the Loading Layout. 
 *
 */
public interface ILoadingLayout {
	
	public void setPullLabel(CharSequence pullLabel);
	
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLoadingDrawable(Drawable drawable);
	
	public void setTextTypeface(Typeface tf);

	public void setLastUpdatedLabel(CharSequence label);
}
