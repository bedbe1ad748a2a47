/*
 * Tests the settings screen against the test portal. settings() signs in, opens the screen from
 * the menu and waits for its preferences. choose() acts like a preference dialog: it asks the
 * change listener first and stores the value only if the listener accepts it. The tests check that
 * each value reaches the portal for that user and the default shared preferences, that an expired
 * session signs in again and resends, and that a language change from the settings or from the
 * title-bar popup reloads labels and the catalogue.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import mc.bluewave.cmap.contentloaders.LanguageUpdateLoader;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.tools.UtilityClass;

public class SettingsTest extends AppTest {

	/** The settings screen, opened from the app's menu, once it shows its preferences. */
	static Setting settings(String user, String password) {
		// Signs in as the given user and taps the menu entry whose label key is
		// L_SettingsTitle_Text. The settings activity that this starts is then launched.
		AccountTest.menu(AccountTest.home(user, password), "L_SettingsTitle_Text");
		Setting s = launch(nextStarted());
		// Currency is used as the sign that the preference hierarchy has been built.
		waitFor("the preferences", () -> s.findPreference("Currency") != null);
		return s;
	}

	/** Picks a value as the preference's dialog (or check box) does when closed with it. */
	@SuppressWarnings("deprecation")
	static void choose(Setting s, String key, Object value) {
		Preference p = s.findPreference(key);
		// Every key passed here must have a change listener. If the listener rejects the value,
		// the preference stays unchanged, as it would after a real dialog.
		if (!p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
			return;
		// List and edit-text preferences take a String. Any other preference is cast to
		// CheckBoxPreference and needs a Boolean.
		if (p instanceof android.preference.ListPreference)
			((android.preference.ListPreference) p).setValue((String) value);
		else if (p instanceof android.preference.EditTextPreference)
			((android.preference.EditTextPreference) p).setText((String) value);
		else
			((android.preference.CheckBoxPreference) p).setChecked((Boolean) value);
	}

	@Test
	public void eachSettingIsSentAndKept() {
		Setting s = settings("jdoe", "Fleet2024");
		// The values include separators such as a pipe and a space, so values that are not letters
		// are covered too.
		String[][] values = { { "Currency", "EUR" }, { "DateFormat", "yyyy-MM-dd" }, { "VolumeUnit", "gal" }, { "DistanceUnit", "mi" },
				{ "DataSeparator", "|" }, { "DecimalSeparator", "." }, { "GroupingSeparator", " " } };
		for (String[] v : values) {
			choose(s, v[0], v[1]);
			// The local stored value is awaited first. The portal's copy for jdoe is then expected
			// to be equal already.
			waitFor(v[0], () -> v[1].equals(PreferenceManager.getDefaultSharedPreferences(s).getString(v[0], null)));
			assertEquals(v[1], server.settings("jdoe").get(v[0]));
		}
		// The in-memory user follows the last currency chosen, EUR.
		assertEquals("EUR", CMAP_Application.user.getCurrency());
		// saveProperty and registerpush are only checked locally, with no server assertion.
		choose(s, "saveProperty", "External");
		assertEquals("External", PreferenceManager.getDefaultSharedPreferences(s).getString("saveProperty", null));
		choose(s, "registerpush", false);
		// Unticking registerpush clears the application's static push flag.
		assertFalse(CMAP_Application._ShouldReceivePushNotifications);
	}

	@Test
	public void anExpiredSessionSignsInAgainAndSendsTheSettingAgain() {
		Setting s = settings("jdoe", "Fleet2024");
		server.expireSessions();
		choose(s, "Currency", "USD");
		launch(nextStarted()); // StartManager, with session_expired
		launch(nextStarted()); // UserAccount_Activity signs in with the kept credentials
		// The same Currency change must reach the portal after the new sign-in and then be kept
		// locally.
		waitFor("the setting", () -> "USD".equals(server.settings("jdoe").get("Currency")));
		waitFor("the setting kept", () -> "USD".equals(PreferenceManager.getDefaultSharedPreferences(s).getString("Currency", null)));
	}

	@Test
	public void languageFromTheSettingsReloadsLabelsAndCatalogue() {
		Setting s = settings("jdoe", "Fleet2024");
		// Request objects are compared by identity, so any new catalogue fetch counts, even one
		// with the same content.
		Object catalogue = server.lastRequest("CatalogItemMobile.asp");
		// Picks the entry value that contains ru-ru. If none does, nothing is chosen and the
		// assertions below fail.
		for (CharSequence v : ((android.preference.ListPreference) s.findPreference("Language")).getEntryValues())
			if (v.toString().contains("ru-ru"))
				choose(s, "Language", v.toString());
		// The language change restarts the home screen, which is followed to reach the new
		// activity.
		Main_Entry home = follow(Main_Entry.class);
		assertEquals("ru-ru", server.settings("jdoe").get("DataLanguage"));
		// The application's language id becomes RU, and the labels are read back in Russian.
		assertEquals("RU", CMAP_Application.LN.getID());
		assertEquals("Загрузка...", UtilityClass.getLabelByUserLanguageName(home, "L_Loading_Text"));
		assertNotSame(catalogue, server.lastRequest("CatalogItemMobile.asp"));
	}

	@Test
	public void languageFromTheTitleBarPopupReloadsLabelsAndCatalogue() {
		Main_Entry home = AccountTest.home("jdoe", "Fleet2024");
		Object catalogue = server.lastRequest("CatalogItemMobile.asp");
		home.findViewById(R.id.title_language).performClick();
		// quickAction is a static field of LanguageUpdateLoader, filled by the click on the
		// title-bar language button above.
		android.widget.ListView list = LanguageUpdateLoader.quickAction.getListView();
		// Rows are matched on their language key's CCO_ID rather than their shown text.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("ru-ru".equals(((Language) list.getAdapter().getItem(i)).getLN_Key().getCCO_ID()))
				org.robolectric.Shadows.shadowOf(list).performItemClick(i);
		home = follow(Main_Entry.class);
		assertEquals("ru-ru", server.settings("jdoe").get("DataLanguage"));
		assertEquals("Загрузка...", UtilityClass.getLabelByUserLanguageName(home, "L_Loading_Text"));
		assertNotSame(catalogue, server.lastRequest("CatalogItemMobile.asp"));
	}
}
