package mc.bluewave.cmap;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.models.Environment;

import stubs.server.PortalServer;

/** Runs the app in Robolectric against the portal server's stand-in, as a user would start it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static PortalServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PortalServer.start(0);
		System.setProperty("cmap.environment", server.listUrl());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@org.junit.Before
	public void showLog() {
		if (System.getProperty("cmap.log") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		mc.bluewave.cmap.activities.CMAP_Application.DEBUG = System.getProperty("cmap.log") != null;
	}

	private static java.util.Map<java.lang.reflect.Field, Object> fresh;

	/** Each test starts as a new process would: the app's static state as it was at the first start. */
	@org.junit.Before
	public void freshProcess() throws Exception {
		if (fresh == null) {
			fresh = new java.util.HashMap<>();
			for (java.lang.reflect.Field f : CMAP_Application.class.getDeclaredFields())
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					fresh.put(f, f.get(null));
				}
		} else
			for (java.util.Map.Entry<java.lang.reflect.Field, Object> e : fresh.entrySet())
				e.getKey().set(null, e.getValue());
	}

	/** Lets the app's threads of this test end, and their posts run, before the next test resets its state. */
	@org.junit.After
	public void endBackgroundWork() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
				&& java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("mc.bluewave.cmap."))))
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static Intent next;

	/** The next activity the app starts, as Android would hand it on. */
	protected static Intent nextStarted() {
		next = null;
		waitFor("an activity to start", () -> (next = shadowOf(app()).getNextStartedActivity()) != null);
		return next;
	}

	/** Starts the activity of the intent and runs it to its resumed state. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app from its launcher and picks the licence and environment by their labels. */
	protected static StartManager chooseEnvironment(String licence, String environment) {
		StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		ListView list = start.getListView();
		waitFor("the licence list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		pick(list, licence);
		waitFor("the environment list", () -> list.getAdapter().getItem(0) instanceof Environment);
		pick(list, environment);
		return start;
	}

	/** Taps the row of a list whose text is the label. */
	protected static void pick(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		throw new AssertionError("no row " + label);
	}

	/** The sign-in form that the app shows, filled in and sent. */
	protected static void signIn(String user, String password) {
		waitFor("the sign-in form", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.loggin) != null);
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.loggin)).setText(user);
		((EditText) form.findViewById(R.id.passwd)).setText(password);
		form.findViewById(R.id.Signin).performClick();
	}

	/** From the launcher to the home screen of the Production environment, signed in as the user. */
	protected static Main_Entry startApp(String user, String password) {
		chooseEnvironment("Fleet RU", "Production");
		follow(UserAccount_Activity.class);
		signIn(user, password);
		return follow(Main_Entry.class);
	}

	/** The first view of the tree, depth first, that matches; or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T first(View root, Predicate<View> match) {
		if (match.test(root))
			return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = first(((ViewGroup) root).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Follows the activities the app starts until one of the given class runs. */
	protected static <T extends Activity> T follow(Class<T> target) {
		while (true) {
			Intent i = nextStarted();
			Activity a = launch(i);
			if (target.isInstance(a))
				return target.cast(a);
			assertNotNull(a);
		}
	}
}
