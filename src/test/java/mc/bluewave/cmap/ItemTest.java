package mc.bluewave.cmap;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mc.bluewave.cmap.activities.Main_Entry;

/** Opens catalogue items as a user does: from the launcher's tiles, once the start-up document is left. */
public abstract class ItemTest extends AppTest {

	protected Main_Entry home;
	/** Main_Entry's content frame, where the items' screens show. */
	protected View screen;

	/** Signs in, goes back from the get-started document to the launcher and taps the tile. */
	protected View open(String tile) {
		home = startApp("jdoe", "Fleet2024");
		back();
		screen = home.findViewById(R.id.content_frame);
		waitFor("the launcher", () -> text(screen, tile) != null);
		tap(tile);
		return screen;
	}

	protected void back() {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the shown text, or the view around it that takes taps. */
	protected void tap(String text) {
		View v = text(screen, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The shown text view whose text starts with the given text, or null. */
	protected static TextView text(View root, String text) {
		TextView t = shown(root, TextView.class, text);
		return t;
	}

	/** The first shown view of the type (whose text starts with the given text, for a TextView), or null. */
	protected static <T extends View> T shown(View root, Class<T> type, String... text) {
		if (type.isInstance(root) && root.isShown()
				&& (text.length == 0 || String.valueOf(((TextView) root).getText()).startsWith(text[0])))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = shown(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
