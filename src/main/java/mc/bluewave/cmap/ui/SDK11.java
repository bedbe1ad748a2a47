/*
 * Calls View.setLayerType, added in API 11, with a null Paint; callers must check the device
 * version first.
 */
package mc.bluewave.cmap.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SDK11
{
	public static void setLayerType(View v, int layerType)
	{
		v.setLayerType(layerType, null);
	}
}
