package mc.bluewave.cmap;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's ShadowTabHost keeps a tab list of its own that clearAllTabs() leaves full, and tells the listener of a tab that isn't there; these let Android's own TabHost and TabSpec run. */
@Implements(TabHost.class)
public class ShadowAndroidTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
