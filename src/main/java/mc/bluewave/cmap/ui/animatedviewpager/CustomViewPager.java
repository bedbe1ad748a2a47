package mc.bluewave.cmap.ui.animatedviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that animates its pages with a TransitionEffect while they scroll, and remembers the
 * page object of each position so an adapter's destroyItem can find the view to remove.
 */
public class CustomViewPager extends ViewPager {
	public enum TransitionEffect {
		Standard, Tablet, RotateUp
	}

	private final HashMap<Integer, Object> mObjects = new HashMap<Integer, Object>();
	private TransitionEffect mEffect = TransitionEffect.Standard;

	/** position runs from -1 (page fully left) through 0 (centred) to 1 (fully right). */
	private final PageTransformer mTransformer = new PageTransformer() {
		@Override
		public void transformPage(View page, float position) {
			page.setPivotX(page.getWidth() / 2f);
			page.setPivotY(mEffect == TransitionEffect.RotateUp ? 0 : page.getHeight() / 2f);
			page.setRotationY(mEffect == TransitionEffect.Tablet ? 30f * position : 0);
			page.setRotation(mEffect == TransitionEffect.RotateUp ? -15f * position : 0);
		}
	};

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
		setPageTransformer(false, mTransformer);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjects.put(position, obj);
	}

	/** The child view that the adapter says belongs to the object registered for position, or null. */
	public View findViewFromObject(int position) {
		Object obj = mObjects.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null)
			return null;
		for (int i = 0; i < getChildCount(); i++) {
			if (adapter.isViewFromObject(getChildAt(i), obj))
				return getChildAt(i);
		}
		return null;
	}
}
