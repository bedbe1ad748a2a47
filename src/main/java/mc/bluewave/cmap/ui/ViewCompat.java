package mc.bluewave.cmap.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Sets a view's background with the call each platform level offers.
 */
public class ViewCompat {

	@SuppressWarnings("deprecation")
	public static void setBackground(View v, Drawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(d);
		else
			v.setBackgroundDrawable(d);
	}
}
