package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;

public class StartTest extends AppTest {

	@Test
	public void signedInUserReachesTheHomeScreen() {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		assertEquals(server.envUrl("Prod"), CMAP_Application.EnvBaseUrl);
		assertNotNull(home);
	}
}
