package mc.bluewave.cmap.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture into the view, zooms it with a pinch or a double tap and pans
 * it while zoomed. It reports a horizontal scroll only while the zoomed picture extends past the
 * edge in that direction, so an enclosing ViewPager takes horizontal drags otherwise.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

	/** mBase fits the picture into the view, mZoom is the user's zoom and pan on top of it. */
	private final Matrix mBase = new Matrix(), mZoom = new Matrix(), mDraw = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				mZoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mZoom.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f)
					mZoom.reset();
				else
					mZoom.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				apply();
				return true;
			}
		});
	}

	private float getScale() {
		mZoom.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed)
			reset();
		return changed;
	}

	private void reset() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mZoom.reset();
		apply();
	}

	/** Shows base and zoom, keeping the picture centred where smaller than the view and edge to edge where larger. */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		mDraw.set(mBase);
		mDraw.postConcat(mZoom);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDraw.mapRect(mRect);
		float dx = fit(mRect.left, mRect.right, getWidth()), dy = fit(mRect.top, mRect.bottom, getHeight());
		mZoom.postTranslate(dx, dy);
		mDraw.postTranslate(dx, dy);
		mRect.offset(dx, dy);
		setImageMatrix(mDraw);
	}

	private static float fit(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		return end < size ? size - end : 0;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return direction < 0 ? mRect.left < -1 : mRect.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1 && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}
}
