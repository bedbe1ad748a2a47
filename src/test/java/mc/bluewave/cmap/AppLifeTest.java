/*
 * Tests how the app starts and ends: a reset from the menu sends the user back to the licence
 * list, only some users see that menu entry, a quarter hour of background inactivity finishes the
 * home screen, and a crash or low memory schedules a restart of StartManager before exiting. The
 * timing tests move the main looper's clock forward instead of waiting. CMAP_Application's static
 * flags are reset for each test by AppTest.freshProcess, so a flag set in one test does not carry
 * into the next.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.models.Environment;

public class AppLifeTest extends AppTest {

	@Test
	public void resetFromTheMenuChoosesTheEnvironmentAgain() {
		Main_Entry home = AccountTest.home("jdoe", "Fleet2024");
		AccountTest.menu(home, "L_Localization_Text");
		AccountTest.confirm();
		StartManager start = launch(nextStarted());
		ListView list = start.getListView();
		waitFor("the licence list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// After the reset the list shows licences again rather than environments, and the stored
		// base URL has been cleared.
		assertFalse(list.getAdapter().getItem(0) instanceof Environment);
		assertEquals("", CMAP_Application.EnvBaseUrl);
	}

	@Test
	public void resetNeedsTheRight() {
		Main_Entry home = AccountTest.home("asmith", "Sales2024");
		try {
			// AccountTest.menu fails with an AssertionError starting "no menu entry" when the
			// entry is absent; any other failure message breaks the inner assertion instead.
			AccountTest.menu(home, "L_Localization_Text");
		} catch (AssertionError e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("no menu entry"));
			return;
		}
		fail("a user without the right may reset the app");
	}

	@Test
	public void inactivityInTheBackgroundClosesTheApp() {
		Main_Entry home = AccountTest.home("jdoe", "Fleet2024");
		// A non-interactive screen stands for the app being in the background, which starts the
		// inactivity countdown.
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// After 14 minutes the home screen is still open, and one more minute finishes it, so the
		// limit lies after 14 and by 15 minutes of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
		assertFalse(home.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(home.isFinishing());
		assertTrue(CMAP_Application._Exit);
	}

	@Test
	public void aClosedHomeScreenLeavesNoInactivityTimerBehind() {
		Main_Entry home = AccountTest.home("jdoe", "Fleet2024");
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		android.app.Instrumentation screen = new android.app.Instrumentation();
		// Taking the home screen through pause, stop and destroy must cancel its countdown, so 16
		// minutes later the exit flag is still false.
		screen.callActivityOnPause(home);
		screen.callActivityOnStop(home);
		screen.callActivityOnDestroy(home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		assertFalse(CMAP_Application._Exit);
	}

	/** The app's restart ends with System.exit, which is stopped here so that the test can see what was scheduled. */
	@Test
	@SuppressWarnings("removal")
	public void crashAndLowMemoryScheduleARestart() {
		// The previous manager is kept so that the finally block can put it back for the tests
		// that follow.
		SecurityManager before = System.getSecurityManager();
		// Every permission is granted except exit, which throws with the status so that the test
		// can catch it instead of the JVM ending.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		try {
			// Both triggers run in turn, and each must end in System.exit with status 2.
			for (Runnable r : new Runnable[] { () -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException()),
					() -> app().onLowMemory() }) {
				try {
					r.run();
					fail("no exit");
				} catch (SecurityException e) {
					assertEquals("exit 2", e.getMessage());
				}
				// The restart is the next scheduled alarm, whose PendingIntent starts
				// StartManager.
				assertEquals(StartManager.class.getName(),
						shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
				// Clearing the alarms makes the second trigger's alarm the one read next, not the
				// first one's.
				shadowOf(alarms).getScheduledAlarms().clear();
			}
		} finally {
			System.setSecurityManager(before);
		}
	}
}
