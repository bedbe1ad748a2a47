package mc.bluewave.cmap;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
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
