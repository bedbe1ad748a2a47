package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.models.Environment;

public class StartTest extends AppTest {

	@Test
	public void environmentListLeadsToTheChosenEnvironment() {
		StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		ListView list = start.getListView();
		waitFor("the licence list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(0);
		waitFor("the environment list", () -> list.getAdapter().getItem(0) instanceof Environment);
		shadowOf(list).performItemClick(0);
		assertEquals(server.envUrl("Prod"), CMAP_Application.EnvBaseUrl);
		UserAccount_Activity account = follow(UserAccount_Activity.class);
		assertTrue(account != null);
	}
}
