/*
 * Feeds a cut-short command link to the welcome page's WebViewClient and waits until a crash
 * report written to the app's files directory names a JSONException and carries the app's keys:
 * the Production domain, the root navigation and the priority level. written reads the reports
 * again on each poll, since they appear while the app's threads run.
 */
package mc.bluewave.cmap;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import mc.bluewave.cmap.activities.Main_Entry;

public class CrashReportTest extends AppTest {

	/** The crash-*.txt files that ACRA_Reporter wrote in the app's files dir, joined. */
	private static String written() {
		StringBuilder s = new StringBuilder();
		// Only files named with the crash- prefix are read, and their contents are joined in the
		// order listFiles gives them.
		for (File f : app().getFilesDir().listFiles((d, n) -> n.startsWith("crash-")))
			try {
				s.append(Files.readString(f.toPath()));
			} catch (java.io.IOException e) {
				// The IOException becomes an AssertionError so that written can be called inside
				// waitFor's lambda.
				throw new AssertionError(e);
			}
		return s.toString();
	}

	@Test
	public void aPagesMalformedCommandIsReportedWithTheAppsKeys() throws Exception {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		WebView web = PushTest.find(home.getWindow().getDecorView(), WebView.class, null);
		// The test calls the WebViewClient directly, so it waits until the page has one.
		waitFor("the welcome page", () -> shadowOf(web).getWebViewClient() != null);
		// a link whose command parameters are cut short, as a page may have one
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cmd:OpenURL{\"url\":");
		waitFor("the report on file with the stack trace and the app's keys", () -> {
			String r = written();
			return r.contains("STACK_TRACE=org.json.JSONException") && r.contains("DOMAIN = " + server.envUrl("Prod"))
					&& r.contains("ROOT_DOCUMENT_NAVIGATION = Welcome") && r.contains("PRIORITY_LEVEL = 2");
		});
	}
}
