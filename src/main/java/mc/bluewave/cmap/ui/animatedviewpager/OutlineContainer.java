package mc.bluewave.cmap.ui.animatedviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame holding one pager page as its only child; adapters then compare that child with their
 * page object (see GridPagerAdapter.isViewFromObject).
 */
public class OutlineContainer extends FrameLayout {
	public OutlineContainer(Context context) {
		super(context);
	}
}
