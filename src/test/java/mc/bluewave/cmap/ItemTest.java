package mc.bluewave.cmap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.junit.After;

import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.tools.http.CmapHttpClient;

/** Opens catalogue items as a user does: from the launcher's tiles, once the start-up document is left. */
public abstract class ItemTest extends AppTest {

	protected Main_Entry home;
	/** Main_Entry's content frame, where the items' screens show. */
	protected View screen;

	/** Signs in and goes back from the get-started document to the launcher. */
	protected void start() {
		home = startApp("jdoe", "Fleet2024");
		back();
		screen = home.findViewById(R.id.content_frame);
	}

	/** From the launcher, taps the tile. */
	protected void open(String tile) {
		start();
		tap(tile);
	}

	/** The device loses its network: none is reported, open connections drop and new ones are refused. */
	protected static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CmapHttpClient.getInstance().setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
		com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
	}

	@After
	public void online() {
		CmapHttpClient.getInstance().setProxy(null);
	}

	protected void back() {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the text once it shows, or the view around it that takes taps. */
	protected void tap(String text) {
		waitFor(text, () -> text(screen, text) != null);
		View v = text(screen, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The shown text view whose text starts with the given text, or null. */
	protected static TextView text(View root, String text) {
		return shown(root, TextView.class, text);
	}

	/** The first shown view of the type (whose text starts with the given text, for a TextView), or null. */
	protected static <T extends View> T shown(View root, Class<T> type, String... text) {
		return first(root, v -> type.isInstance(v) && v.isShown()
				&& (text.length == 0 || String.valueOf(((TextView) v).getText()).startsWith(text[0])));
	}
}
