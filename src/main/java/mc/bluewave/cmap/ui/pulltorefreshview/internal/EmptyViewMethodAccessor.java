/*
 * Declares a public and an internal setter for a view's empty view.
 */
package mc.bluewave.cmap.ui.pulltorefreshview.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
