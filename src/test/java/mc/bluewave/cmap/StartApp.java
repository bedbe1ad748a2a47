package mc.bluewave.cmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.models.Environment;

/**
 * The app's start, not a test: starts the portal server's stand-in, then the app from its launcher
 * activity (StartManager) in Robolectric, pointed at that server by -Dcmap.environment (AppTest
 * sets it to the server's list URL), and goes through the real start to the home screen. Each
 * screen's texts are printed and its window written as a PNG under target/start/.
 *
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dcmap.licence="Fleet RU" -Dcmap.env=Production -Dcmap.user=jdoe -Dcmap.password=Fleet2024]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	private final File out = new File("target/start");
	private int shot, toasts;

	@Test
	public void start() throws Exception {
		String licence = System.getProperty("cmap.licence", "Fleet RU"), env = System.getProperty("cmap.env", "Production");
		String user = System.getProperty("cmap.user", "jdoe"), password = System.getProperty("cmap.password", "Fleet2024");
		out.mkdirs();
		System.out.println("Portal server: " + server.baseUrl() + "   environment list (cmap.environment): " + System.getProperty("cmap.environment"));
		StartManager start = Robolectric.buildActivity(StartManager.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		ListView list = start.getListView();
		waitFor("the environment list or the next screen",
				() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 || shadowOf(app()).peekNextStartedActivity() != null);
		if (shadowOf(app()).peekNextStartedActivity() == null) {
			show(start, null);
			if (!(list.getAdapter().getItem(0) instanceof Environment)) {
				System.out.println("> tap " + licence);
				pick(list, licence);
				waitFor("the environments or the next screen",
						() -> list.getAdapter().getItem(0) instanceof Environment || shadowOf(app()).peekNextStartedActivity() != null);
				if (shadowOf(app()).peekNextStartedActivity() == null)
					show(start, null);
			}
			if (shadowOf(app()).peekNextStartedActivity() == null) {
				System.out.println("> tap " + env);
				pick(list, env);
			}
		}
		Activity a = start;
		while (!(a instanceof Main_Entry)) {
			Activity current = a;
			waitFor("the next screen", () -> shadowOf(app()).peekNextStartedActivity() != null || signInForm() != null
					|| current.isFinishing() && shadowOf(app()).peekNextStartedActivity() != null);
			Dialog form = signInForm();
			if (form != null && shadowOf(app()).peekNextStartedActivity() == null) {
				show(a, form);
				System.out.println("> sign in as " + user);
				((EditText) form.findViewById(R.id.loggin)).setText(user);
				((EditText) form.findViewById(R.id.passwd)).setText(password);
				form.findViewById(R.id.Signin).performClick();
				waitFor("the reply", () -> shadowOf(app()).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != form);
				if (shadowOf(app()).peekNextStartedActivity() == null) { // the sign-in failed: the app shows why
					show(a, ShadowDialog.getLatestDialog());
					return;
				}
				continue;
			}
			a = launch(shadowOf(app()).getNextStartedActivity());
			if (!(a instanceof Main_Entry))
				show(a, null);
		}
		// the home screen, once its fragments have loaded their content
		long until = System.currentTimeMillis() + 3000;
		waitFor("the home screen to settle", () -> System.currentTimeMillis() > until);
		show(a, null);
		Main_Entry home = (Main_Entry) a;
		if (home.getSupportFragmentManager().getBackStackEntryCount() > 1) { // the get-started document, shown once over it
			System.out.println("> back");
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			show(home, null);
		}
	}

	/** The sign-in form, while it shows. */
	private static Dialog signInForm() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.loggin) != null ? d : null;
	}

	/** Prints the texts of the activity's window (and of the dialog over it) and writes them as a PNG. */
	private void show(Activity a, Dialog dialog) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // animations end
		System.out.println("\n=== " + a.getClass().getSimpleName() + (dialog == null ? "" : " + " + dialog.getClass().getSimpleName()));
		List<String> lines = new ArrayList<>();
		texts(a.getWindow().getDecorView(), lines, "");
		if (dialog != null) {
			lines.add("[dialog]");
			texts(dialog.getWindow().getDecorView(), lines, "  ");
		}
		List<Toast> shown = shadowOf(app()).getShownToasts();
		for (; toasts < shown.size(); toasts++)
			lines.add("[toast] " + ShadowToast.getTextOfLatestToast());
		lines.forEach(System.out::println);
		String name = String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName());
		png(a.getWindow().getDecorView(), dialog == null ? null : dialog.getWindow().getDecorView(), new File(out, name));
		System.out.println("(window: target/start/" + name + ")");
	}

	private static void texts(View v, List<String> lines, String indent) {
		if (!v.isShown())
			return;
		int id = v.getId();
		if (id == R.id.header || id == R.id.actions || id == R.id.sculiste || id == R.id.content_frame)
			lines.add(indent + (id == R.id.header ? "[title bar]" : id == R.id.actions ? "[side menu, slid in by its title-bar button]"
					: id == R.id.sculiste ? "[fast bar]" : "[content]"));
		if (v instanceof WebView)
			lines.add(indent + "[web page] " + shadowOf((WebView) v).getLastLoadedUrl());
		else if (v instanceof EditText)
			lines.add(indent + "[field] " + ((EditText) v).getHint() + ": " + ((EditText) v).getText());
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			lines.add(indent + ((TextView) v).getText().toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), lines, indent);
	}

	/** The views' animations (e.g. list rows sliding in) as they end: drawn by hand, the window's frame time stands still. */
	private static void endAnimations(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			((ViewGroup) v).setLayoutAnimation(null);
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				endAnimations(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Draws the window, with the dialog's window centred over it, into a PNG. */
	private static void png(View window, View dialog, File file) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		endAnimations(window);
		window.draw(c);
		if (dialog != null) {
			c.drawColor(0x99000000);
			c.translate((b.getWidth() - dialog.getWidth()) / 2f, (b.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(c);
		}
		try (FileOutputStream f = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}
}
