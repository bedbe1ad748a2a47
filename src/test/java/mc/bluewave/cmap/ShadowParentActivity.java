package mc.bluewave.cmap;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's ShadowActivity answers getParent() from its own field; this answers the framework's mParent. */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
	@RealObject private Activity real;

	@Implementation
	protected Activity getParent() {
		Activity p = super.getParent();
		return p != null ? p : ReflectionHelpers.getField(real, "mParent");
	}
}
