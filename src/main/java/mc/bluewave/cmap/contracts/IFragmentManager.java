/*
 * Extends the fragment callbacks with replacing and removing fragments and delegating a fragment's
 * error message.
 */
package mc.bluewave.cmap.contracts;

import android.support.v4.app.Fragment;

public interface IFragmentManager extends IFragment {
	void replace(Fragment fragment, Fragment currentFg);
	void delegateFgErrorHandler(IFragment fg, String message);
	void remove(Fragment currentFg);
}
