/*
 * Host activity contract for pushing fragments, optionally with an entry point, and popping them.
 */
package mc.bluewave.cmap.contracts;

import android.support.v4.app.Fragment;

public interface IFragmentActivity {
	void pushContent(Fragment fragment);
	void pushContent(Fragment fragment, Fragment entryPoint);
	void popContent(boolean error);
}
