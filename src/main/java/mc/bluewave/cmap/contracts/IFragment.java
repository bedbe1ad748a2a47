/*
 * Callbacks a fragment implements for back and menu presses (returning booleans), reloading,
 * errors, activity results and touch events.
 */
package mc.bluewave.cmap.contracts;

import android.content.Intent;
import android.view.MotionEvent;

public interface IFragment {
	boolean onFgBack();
	void reloadDocument();
	void onReceivedError(String message);
	void onFragmentResult(int requestCode, int resultCode, Intent data);
	boolean onFgMenu();
	void sendUserTruck();
	void onFgTouchEvent(MotionEvent event);
}
