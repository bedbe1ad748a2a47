/*
 * Checks the app's push messaging over the C2DM intents: registration with the project's sender
 * id, the token reaching the server, and a message turning into a notification that opens the
 * notifications page. It also checks that the settings switch unregisters and re-registers, and
 * that the Public licence never registers. pushService installs the push service's package before
 * each test. gcm delivers a push intent as a broadcast, looks for the GCMIntentService start it
 * causes and runs that service's handler directly. register takes started services off the queue
 * until a REGISTER request. Both helpers consume the same queue of started services, so their call
 * order matters.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.receivers.GCMIntentService;

public class PushTest extends AppTest {

	/** The device has Google's push service, as Robolectric's has not. */
	@Before
	public void pushService() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		gsf.applicationInfo = new ApplicationInfo();
		gsf.applicationInfo.packageName = gsf.packageName;
		shadowOf(app().getPackageManager()).installPackage(gsf);
	}

	/** What the push service sends to the app: the broadcast reaches the app's receiver, which starts the service. */
	private static void gcm(Intent intent) {
		// The app's package as category and as target routes the broadcast to the app's own
		// receiver; idling the main looper lets the receiver run before its service start is
		// looked for.
		app().sendBroadcast(intent.addCategory(app().getPackageName()).setPackage(app().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		// Started services that are not GCMIntentService, such as a queued registration request,
		// are taken off the queue and skipped.
		while ((service = shadowOf(app()).getNextStartedService()) != null)
			if (GCMIntentService.class.getName().equals(service.getComponent() == null ? null : service.getComponent().getClassName()))
				break;
		assertNotNull("the push service started", service);
		// Robolectric records service starts without running them, so the intent service is built
		// and handleIntent runs here, on this thread.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
	}

	private static Intent register() {
		Intent i;
		// Services queued ahead of the REGISTER request are consumed, so a later call only sees
		// starts made after it.
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			if ("com.google.android.c2dm.intent.REGISTER".equals(i.getAction()))
				return i;
		throw new AssertionError("no registration asked");
	}

	@Test
	public void aMessageBecomesANotificationThatOpensTheNotificationsPage() throws Exception {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		// The registration request must name the project's id as its sender.
		assertEquals(CMAP_Application.Project_ID, register().getStringExtra("sender"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		waitFor("the token on the server", () -> "reg-42".equals(server.pushToken("jdoe")));
		closeWelcome(home);
		TextView count = home.findViewById(R.id.title_notif);
		waitFor("the unread count", () -> count.isShown() && "2".equals(String.valueOf(count.getText())));

		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New fuel cards"));
		// The message must become notification 1, carrying the message as its text.
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("New fuel cards", shadowOf(n).getContentText());
		// Firing the content intent must start a Main_Entry whose WebView is given the
		// notifications page through loadDataWithBaseURL.
		n.contentIntent.send();
		Main_Entry page = follow(Main_Entry.class);
		WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
		waitFor("the notifications page", () -> web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Your new fuel card is waiting"));
	}

	@Test
	public void pushTurnedOffInSettingsUnregistersAndTurnedOnRegistersAgain() {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		register();
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		closeWelcome(home);
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
		String settings = UtilityClass.getLabelByUserLanguageName(home, "L_SettingsTitle_Text");
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (settings.equals(((Item) menu.getAdapter().getItem(i)).getItemCaption()))
				shadowOf(menu).performItemClick(i);
		Setting setting = follow(Setting.class);
		waitFor("the push switch", () -> setting.findPreference("registerpush") != null);
		CheckBoxPreference push = (CheckBoxPreference) setting.findPreference("registerpush");
		assertTrue(push.isChecked());

		// Unchecking the switch must request UNREGISTER; after the unregistered reply, a message
		// that arrives must give no notification.
		tap(setting, push);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app()).getNextStartedService().getAction());
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.jalneno.ru"));
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Dropped"));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		// Checking it again must request registration anew, and the new token must reach the
		// server.
		tap(setting, push);
		register();
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-2"));
		waitFor("the new token on the server", () -> "reg-2".equals(server.pushToken("jdoe")));
	}

	@Test
	public void aPublicUserIsNotRegisteredAndItsMessagesAreDropped() {
		// A fresh StartManager lists the licences; after Public is chosen, neither a notification
		// nor a REGISTER request may follow.
		ListView licences = Robolectric.buildActivity(StartManager.class).setup().get().getListView();
		waitFor("the licence list", () -> licences.getAdapter() != null && licences.getAdapter().getCount() > 0);
		pick(licences, "Public");
		follow(Main_Entry.class);
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Dropped"));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			assertFalse("com.google.android.c2dm.intent.REGISTER".equals(i.getAction()));
	}

	/** Back from the get-started document that the first sign-in shows over the home screen. */
	private static void closeWelcome(Main_Entry home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Taps the row of a settings screen that shows the preference. */
	private static void tap(Setting setting, Preference p) {
		ListView list = setting.getListView();
		// Rows are matched by identity with the Preference object and then clicked; idling lets
		// the click's handlers run.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == p)
				shadowOf(list).performItemClick(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the class in the tree (a TextView showing the text, if one is given). */
	static <T extends View> T find(View root, Class<T> c, String text) {
		// Unlike ItemTest's shown, this ignores visibility and compares the whole text; a null
		// text accepts any view of the class.
		return first(root, v -> c.isInstance(v) && (text == null || text.equals(String.valueOf(((TextView) v).getText()))));
	}
}
