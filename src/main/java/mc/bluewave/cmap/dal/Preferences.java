/*
 * Stores the app's state in the default SharedPreferences and mirrors it in static fields of
 * CMAP_Application, which serve as an in-memory cache. Most getters read storage only while their
 * static field is null (or empty, for some strings), then parse the stored text with Gson,
 * decrypting it through UtilityClass first for the encrypted keys. The no-argument setters
 * serialize whatever the matching static field holds, so callers must assign that field before
 * calling them. Every write goes through StoreData, and clearStoredData resets most cached fields
 * along with all stored keys.
 */
package mc.bluewave.cmap.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.models.GetStartedDocument;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.models.SettingList;
import mc.bluewave.cmap.models.User;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.models.location.GeoCommand;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class Preferences {
	/**
	 * The single default preferences store that every key in this class is read from and written
	 * to.
	 */
	private SharedPreferences app_prefs;
	/**
	 * Kept only for UtilityClass.encrypt and decrypt, which both take the context.
	 */
	private Context context;

	public Preferences(Context context) {
		super();

		this.context = context;
		this.app_prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// GETTERS and SETTERS

	public ArrayList<License> getLicenses() {

		// Storage is read only while the cached list is null. An empty stored string, or any
		// exception while parsing, leaves the cache unchanged, so null can be returned.
		try {
			if (CMAP_Application.licenses == null) {
				String licencesString = app_prefs.getString("licenses", "");

				if (!UtilityClass.IsNullOrEmpty(licencesString)) {
					CMAP_Application.licenses = new Gson().fromJson(licencesString, new TypeToken<ArrayList<License>>() {
					}.getType());

					UtilityClass.Log("[licenses]", "loaded", Log.VERBOSE);
				}

			}
		} catch (Exception e) {
		}

		return CMAP_Application.licenses;
	}

	public void setLicenses() {

		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			// An explicit list type token is passed so Gson writes each element as a License.
			String licenses_st = new Gson().toJson(CMAP_Application.licenses, new TypeToken<ArrayList<License>>() {
			}.getType());
			editor.putString("licenses", licenses_st);
			StoreData(editor);
			UtilityClass.Log("[licenses]", "Stored", Log.VERBOSE);
		} catch (Exception e) {
		}
	}

	// Environment
	public String getDomain() {

		// The check is for null, not empty. After an empty "base_url" has been loaded once,
		// storage is not read again until the field is set back to null.
		if (CMAP_Application.EnvBaseUrl == null) {
			CMAP_Application.EnvBaseUrl = app_prefs.getString("base_url", "");
			if (!UtilityClass.IsNullOrEmpty(CMAP_Application.EnvBaseUrl)) {
				// Derived URLs are set up only when a non-empty base URL was loaded.
				CMAP_Application.InitiateEnvironmentUrls();
			}
		}

		UtilityClass.LogE("[EnvBaseUrl]", "" + CMAP_Application.EnvBaseUrl);
		return CMAP_Application.EnvBaseUrl;
	}


	/**
	 * Writes the label and base URL in one commit, so getEnvironment and getDomain read back a
	 * matching pair.
	 */
	public void setEnvironment() {

		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			editor.putString("cName", CMAP_Application.EnvLabel);
			editor.putString("base_url", CMAP_Application.EnvBaseUrl);
			StoreData(editor);
			UtilityClass.LogE("[Environment]", "Stored");
		} catch (Exception e) {
		}
	}

	public String getEnvironment() {

		// Uses the same null-only caching rule as getDomain.
		if (CMAP_Application.EnvLabel == null)
			CMAP_Application.EnvLabel = app_prefs.getString("cName", "");

		UtilityClass.LogE("[EnvLabel]", "" + CMAP_Application.EnvLabel);
		return CMAP_Application.EnvLabel;
	}


	// Admin Configuration getter and setter
	public synchronized ApplicationConfig getAdminConfig() {
		try {

			// Synchronized, so concurrent first calls cannot decrypt and parse the config twice. A
			// decrypt or parse failure is swallowed and null is returned.
			if (CMAP_Application.config == null) {

				String encrypted = app_prefs.getString("config", "");

				if (!encrypted.equals("")) {
					// The "config" value is stored encrypted, so it is decrypted before Gson
					// parses it.
					String config_string = UtilityClass.decrypt(context, encrypted);
					CMAP_Application.config = new Gson().fromJson(config_string, ApplicationConfig.class);

					UtilityClass.Log("[Config]", "loaded", Log.VERBOSE);
				}
			}

		} catch (Exception e) {
		}

		return CMAP_Application.config;
	}

	public void setAdminConfig() {
		// Unlike most setters, this one has no try block, so an exception from toJson or encrypt
		// reaches the caller.
		SharedPreferences.Editor editor = app_prefs.edit();
		String configString = new Gson().toJson(CMAP_Application.config);
		String saveST = UtilityClass.encrypt(context, configString);
		editor.putString("config", saveST);
		StoreData(editor);

		UtilityClass.Log("[Config]", "Stored", Log.VERBOSE);
	}

	public int getVersionCode() {
		// Returns 1 when no version code has ever been stored.
		return app_prefs.getInt("versionCode", 1);
	}

	public void setVersionCode() {
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putInt("versionCode", CMAP_Application.VersionCode);
		StoreData(editor);

		UtilityClass.Log("[Version]", "Stored", Log.VERBOSE);
	}

	public boolean isLN_Loaded() {
		// The flag is kept per language. With a language ID of "EN" the key is "EN_exist".
		// getLanguage may create the default language as a side effect.
		return app_prefs.getBoolean(getLanguage().getID() + "_exist", false);
	}

	public void setLN_Loaded() {
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putBoolean(getLanguage().getID() + "_exist", true);
		StoreData(editor);
		UtilityClass.Log("[Massage]", "Stored", Log.VERBOSE);
	}

	public LN_Key getLanguage() {
		// First tries to parse "Language" as LN_Key JSON. Only JsonParseException is caught; it
		// leaves LN null and falls through to the second step.
		if (CMAP_Application.LN == null) {

			String language_string = app_prefs.getString("Language", "");
			if (!language_string.equals("")) {
				try {

					CMAP_Application.LN = new Gson().fromJson(language_string, LN_Key.class);

				} catch (JsonParseException e) {
				}
			}
		}

		if (CMAP_Application.LN == null) {
			// Fallback when nothing was parsed: the raw stored string becomes the key's ID, or
			// "EN" if "Language" is absent. An empty stored string, being present, is passed
			// through as-is.
			String LN = app_prefs.getString("Language", "EN");
			CMAP_Application.LN = new LN_Key(LN);
		}

		return CMAP_Application.LN;
	}

	public void setLanguage() {
		SharedPreferences.Editor editor = app_prefs.edit();
		// Stored as JSON, which the first step of getLanguage expects.
		String language_st = new Gson().toJson(CMAP_Application.LN);
		editor.putString("Language", language_st);
		StoreData(editor);

		UtilityClass.Log("[language" + CMAP_Application.LN + "]", "Updated", Log.VERBOSE);
	}

	public String getMessage(String key) {
		// Called so that CMAP_Application.LN is non-null before its ID is used below.
		getLanguage();
		String defaultLN = "EN";

		try {
			// If config is null, the resulting exception is caught and the fallback language stays
			// "EN".
			defaultLN = CMAP_Application.config.getDefaultLanguage();
		} catch (Exception e) { }

		// Lookup order for key "welcome", current ID "FR" and default "EN": "FR_welcome", then
		// "EN_welcome", then "". The fallback read runs on every call, even when the first key
		// exists.
		return app_prefs.getString(CMAP_Application.LN.getID() + "_" + key, app_prefs.getString(defaultLN + "_" + key, ""));
	}

	public void setMessage(String LN, String key, String value) {
		// Each call commits separately, so loading many messages performs one commit per message.
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putString(LN + "_" + key, value);
		StoreData(editor);
	}

	// User
	public User getUser() {
		try {
			// "user" is stored encrypted. Decrypt or parse failures are swallowed and leave the
			// cached user null.
			if (CMAP_Application.user == null) {

				String user_string = app_prefs.getString("user", "");
				if (!user_string.equals("")) {

					String userDecryt = UtilityClass.decrypt(context, user_string);
					CMAP_Application.user = new Gson().fromJson(userDecryt, User.class);

					UtilityClass.Log("[User]", "Loaded", Log.VERBOSE);
				}
			}

		} catch (Exception e) {
		}

		return CMAP_Application.user;
	}

	public void updateUserLN() {

		// Loads the user if needed and does nothing when no user exists. Otherwise it copies the
		// current language into the user and persists the result.
		getUser();
		if (CMAP_Application.user != null) {

			CMAP_Application.user.setLanguage(getLanguage());
			setUser();
		}
	}

	public void setUser() {
		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			// Serializes the cached user, encrypts it and stores it under "user". Any failure is
			// swallowed.
			String new_user_st = new Gson().toJson(CMAP_Application.user);
			String saveST = UtilityClass.encrypt(context, new_user_st);
			editor.putString("user", saveST);
			StoreData(editor);

			UtilityClass.LogE("[User]", "Stored");
		} catch (Exception e) {
		}

	}

	public String getLogin() {

		// Always re-reads storage and overwrites the cached login, unlike the null-guarded
		// getters.
		CMAP_Application.LOGGIN = app_prefs.getString("loggin", "");
		return CMAP_Application.LOGGIN;
	}

	public String login() {
		// Returns the same stored value without touching the cached field.
		return app_prefs.getString("loggin", "");
	}

	public String getPassWord() {

		// Decrypts the stored password only while the cached one is null or empty.
		if (UtilityClass.IsNullOrEmpty(CMAP_Application.PASSWORD))
			CMAP_Application.PASSWORD = UtilityClass.decrypt(context, app_prefs.getString("password", ""));

		return CMAP_Application.PASSWORD;
	}

	public void _CredentialsSync() {

		CMAP_Application.LOGGIN = app_prefs.getString("loggin", "");

		// A stored login that is non-empty and not "anonymous" (case-insensitive) gets its
		// password restored. Otherwise the cached and stored passwords are both blanked.
		if (!UtilityClass.IsNullOrEmpty(CMAP_Application.LOGGIN) && !CMAP_Application.LOGGIN.equalsIgnoreCase("anonymous"))
			CMAP_Application.PASSWORD = UtilityClass.decrypt(context, app_prefs.getString("password", ""));
		else {
			CMAP_Application.PASSWORD = "";
			SharedPreferences.Editor editor = app_prefs.edit();
			editor.putString("password", CMAP_Application.PASSWORD);

			StoreData(editor);
		}

	}

	public boolean isStayConnected() {
		// On the first call the key is missing, so true is stored and returned. Later calls return
		// the stored flag.
		boolean stayConnected = true;

		if (!app_prefs.contains("stay_connected")) {
			setStayConnected(true);

		} else {
			stayConnected = shouldStayConnected(true);
		}

		return stayConnected;
	}

	public void setStayConnected(boolean shouldStayConnected) {
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putBoolean("stay_connected", shouldStayConnected);
		StoreData(editor);
		UtilityClass.Log("[Resseion Rememeber]", "Stored", Log.VERBOSE);
	}

	public Boolean shouldStayConnected(boolean defaultValue) {
		// The default applies only when "stay_connected" is absent. It is returned boxed.
		return app_prefs.getBoolean("stay_connected", defaultValue);
	}

	/**
	 * Synchronized so a concurrent call cannot interleave its login and password writes with this
	 * one.
	 */
	public synchronized void saveCredentials() {

		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putString("loggin", CMAP_Application.LOGGIN);

		// Defaults to false here, while isStayConnected defaults to true. If the flag was never
		// written, the password is stored as "" rather than encrypted.
		if (shouldStayConnected(false))
			editor.putString("password", UtilityClass.encrypt(context, CMAP_Application.PASSWORD));
		else
			editor.putString("password", "");

		StoreData(editor);

		UtilityClass.Log("[Credentials]", "Stored", Log.VERBOSE);
	}

	// User Settings
	public SettingList getSettingList() {

		try {
			// Encrypted like the config. Failures are swallowed and leave the cached settings
			// null.
			if (CMAP_Application.settings == null) {
				String encoded = app_prefs.getString("settings", "");

				if (!UtilityClass.IsNullOrEmpty(encoded)) {
					String config_string = UtilityClass.decrypt(context, encoded);
					CMAP_Application.settings = new Gson().fromJson(config_string, SettingList.class);

					UtilityClass.Log("[User Settings]", "Loaded", Log.VERBOSE);
				}
			}

		} catch (Exception e) {
		}

		return CMAP_Application.settings;
	}

	public void setSettingList() {

		// Skipped while settings are null, so the last stored settings remain.
		if (CMAP_Application.settings != null) {
			SharedPreferences.Editor editor = app_prefs.edit();
			String config_string = new Gson().toJson(CMAP_Application.settings);
			String saveST = UtilityClass.encrypt(context, config_string);
			editor.putString("settings", saveST);
			StoreData(editor);

			UtilityClass.Log("[Preferences]", "Stored", Log.VERBOSE);
		}
	}

	// Language list
	public ArrayList<Language> getLanguageList() {

		// Here the try block sits inside the null check, so storage is not touched when the list
		// is already cached.
		if (CMAP_Application.languages == null) {

			try {
				String encrypted = app_prefs.getString("languages", "");

				if (!UtilityClass.IsNullOrEmpty(encrypted)) {
					String list_string = UtilityClass.decrypt(context, encrypted);
					CMAP_Application.languages = new Gson().fromJson(list_string, new TypeToken<ArrayList<Language>>() {
					}.getType());

					UtilityClass.Log("[Language List]", "Loaded", Log.VERBOSE);
				}

			} catch (Exception e) {
			}
		}

		return CMAP_Application.languages;
	}

	public void setLanguageList() {

		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			// The list type token keeps Gson writing Language elements. Any failure is swallowed
			// and the stored list is left unchanged.
			String config_string = new Gson().toJson(CMAP_Application.languages, new TypeToken<ArrayList<Language>>() {
			}.getType());
			String saveST = UtilityClass.encrypt(context, config_string);
			editor.putString("languages", saveST);
			StoreData(editor);

			UtilityClass.Log("[Language List]", "Stored", Log.VERBOSE);
		} catch (Exception e) {
		}
	}

	public void _SetNotificationsList() {
		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			// Writes the notification list encrypted under "document_notifs", the key
			// getNotificationsList reads.
			String config_string = new Gson().toJson(CMAP_Application.mDocumentNotification, new TypeToken<ArrayList<DocumentNotification>>() {
			}.getType());
			String saveST = UtilityClass.encrypt(context, config_string);
			editor.putString("document_notifs", saveST);
			StoreData(editor);

			UtilityClass.Log("[Doc Notif Counter]", "Stored", Log.VERBOSE);
		} catch (Exception e) {
		}
	}

	public ArrayList<DocumentNotification> getNotificationsList() {

		try {
			// Decrypted and parsed only while the cached list is null. Failures return whatever
			// the cache holds.
			if (CMAP_Application.mDocumentNotification == null) {
				String configString = app_prefs.getString("document_notifs", "");
				if (!UtilityClass.IsNullOrEmpty(configString)) {

					String config_string = UtilityClass.decrypt(context, configString);
					CMAP_Application.mDocumentNotification = new Gson().fromJson(config_string, new TypeToken<ArrayList<DocumentNotification>>() {
					}.getType());

					UtilityClass.Log("[Doc Notif Counter]", "Loaded", Log.VERBOSE);
				}
			}
		} catch (Exception e) {
		}

		return CMAP_Application.mDocumentNotification;
	}

	public String getPassWordSecurityPolicy() {

		// Always re-reads storage and replaces the cached policy, defaulting to "".
		CMAP_Application.PASSWORD_SECURITY_POLICY = app_prefs.getString("password_policy", "");
		return CMAP_Application.PASSWORD_SECURITY_POLICY;

	}

	public void setPassWordSecurityPolicy() {
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putString("password_policy", CMAP_Application.PASSWORD_SECURITY_POLICY);

		StoreData(editor);

		// The stored policy is logged at ERROR level.
		UtilityClass.Log("[PassWord Security Policy]", "Stored :" + CMAP_Application.PASSWORD_SECURITY_POLICY, Log.ERROR);
	}

	// Position Data
	public ArrayList<Categorie> getGeoData() {


		try {
			// "geo_data" is decrypted and parsed into a category list. Failures leave the cache
			// unchanged.
			if (CMAP_Application.geoData == null) {

				String encrypted = app_prefs.getString("geo_data", "");

				if (!UtilityClass.IsNullOrEmpty(encrypted)) {

					String list_string = UtilityClass.decrypt(context, encrypted);
					CMAP_Application.geoData = new Gson().fromJson(list_string, new TypeToken<ArrayList<Categorie>>() {
					}.getType());
					UtilityClass.Log("[Position Data]", "Loaded", Log.VERBOSE);
				}
			}

		} catch (Exception e) {
		}

		return CMAP_Application.geoData;
	}

	public void setGeoData() {


		// A null or empty list is not written, so emptying the list in memory keeps the old stored
		// data. resetGeoData removes it instead.
		if (CMAP_Application.geoData != null && !CMAP_Application.geoData.isEmpty()) {

			SharedPreferences.Editor editor = app_prefs.edit();
			String config_string = new Gson().toJson(CMAP_Application.geoData, new TypeToken<ArrayList<Categorie>>() {
			}.getType());
			String saveST = UtilityClass.encrypt(context, config_string);
			editor.putString("geo_data", saveST);
			StoreData(editor);

			UtilityClass.Log("[Position Data]", "Stored", Log.VERBOSE);

		}
	}

	public GeoCommand getGeoCommand() {

		try {
			// Read from "cmd_geo" only while the cached command is null.
			if (CMAP_Application.geoCommand == null) {
				String encrypted = app_prefs.getString("cmd_geo", "");

				if (!UtilityClass.IsNullOrEmpty(encrypted)) {
					String config_string = UtilityClass.decrypt(context, encrypted);
					CMAP_Application.geoCommand = new Gson().fromJson(config_string, GeoCommand.class);
					UtilityClass.Log("[Location Cmd]", "Loaded", Log.VERBOSE);
				}
			}
		} catch (Exception e) {
		}

		return CMAP_Application.geoCommand;
	}

	public void setGeoCommand() {

		// Nothing is stored while the command is null.
		if (CMAP_Application.geoCommand != null) {

			SharedPreferences.Editor editor = app_prefs.edit();
			String config_string = new Gson().toJson(CMAP_Application.geoCommand);
			String saveST = UtilityClass.encrypt(context, config_string);
			editor.putString("cmd_geo", saveST);
			StoreData(editor);

			UtilityClass.Log("[Location Cmd]", "Stored", Log.VERBOSE);
		}
	}

	public ArrayList<Location> getLocations() {

		try {
			// Encrypted location points are loaded from "locations" only while the cache is null.
			if (CMAP_Application.locations == null) {
				String encrypted = app_prefs.getString("locations", "");

				if (!UtilityClass.IsNullOrEmpty(encrypted)) {
					String config_string = UtilityClass.decrypt(context, encrypted);
					CMAP_Application.locations = new Gson().fromJson(config_string, new TypeToken<ArrayList<Location>>() {
					}.getType());

					UtilityClass.Log("[Location points]", "Loaded", Log.VERBOSE);
				}
			}

		} catch (Exception e) {
		}

		return CMAP_Application.locations;
	}

	/**
	 * Catches OutOfMemoryError as well as exceptions, so a failure while serializing or encrypting
	 * the list leaves the stored value as it was.
	 */
	public void setLocations() {
		try {

			SharedPreferences.Editor editor = app_prefs.edit();
			String config_string = new Gson().toJson(CMAP_Application.locations, new TypeToken<ArrayList<Location>>() {
			}.getType());
			String saveST = UtilityClass.encrypt(context, config_string);
			editor.putString("locations", saveST);
			StoreData(editor);

			UtilityClass.Log("[Location points]", "Stored", Log.VERBOSE);
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	public void resetGeoData() {
		// Removes the three geo keys in one commit. The cached geoCommand, geoData and locations
		// fields are not nulled, so the getters keep returning the in-memory values.
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.remove("cmd_geo");
		editor.remove("geo_data");
		editor.remove("locations");

		StoreData(editor);
	}

	// Web cache
	public boolean webCacheLoaded() {
		// False until setWebCache(true) is stored.
		return app_prefs.getBoolean("web_cache", false);
	}

	public void setWebCache(boolean exist) {
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putBoolean("web_cache", exist);
		StoreData(editor);
	}

	// Background Session
	public boolean isFromBg() {
		// False when the flag was never written.
		boolean isBackground = app_prefs.getBoolean("from_bg", false);
		UtilityClass.LogD("[isBackground]", "Get:: " + isBackground);

		return isBackground;
	}

	public void setFromBg(boolean isBackground) {
		SharedPreferences.Editor editor = app_prefs.edit();
		editor.putBoolean("from_bg", isBackground);
		StoreData(editor);
		UtilityClass.Log("[app on Bg]", "Stored:" + isBackground, Log.VERBOSE);
	}

	// Session Cookie
	public String getSessionCookie() {

		try {
			// Reloaded whenever the cached cookie is null or empty, so an empty cache always
			// triggers a storage read.
			if (UtilityClass.IsNullOrEmpty(CMAP_Application.PrivateSessionWebCookie)) {
				CMAP_Application.PrivateSessionWebCookie = app_prefs.getString("cookies", "");

				UtilityClass.LogD("[cookies]", "Get");
			}
		} catch (Exception e) {
		}

		return CMAP_Application.PrivateSessionWebCookie;
	}

	public void emptySessionCookie() {
		// Goes through setSessionCookie, so the cached cookie becomes "" and "" is stored.
		setSessionCookie("");
	}

	public void setSessionCookie(String cookies) {

		// The cache always takes the new value. A cookie set while the web session is not private
		// therefore exists only in memory, and storage holds "".
		CMAP_Application.PrivateSessionWebCookie = cookies;

		SharedPreferences.Editor editor = app_prefs.edit();
		// Only persisted when the web session is private
		editor.putString("cookies", CMAP_Application.isWebPrivate ? CMAP_Application.PrivateSessionWebCookie : "");
		StoreData(editor);

		UtilityClass.LogE("[cookies]", "Save");
	}

	// Get Started Document
	public ArrayList<GetStartedDocument> getGetStartedDocuments() {

		try {
			// Encrypted under the "getStartedLoaded" key. Failures are swallowed and leave the
			// cached list as it was.
			if (CMAP_Application.mGetStartedDocuments == null) {
				String configString = app_prefs.getString("getStartedLoaded", "");
				if (!UtilityClass.IsNullOrEmpty(configString)) {

					String config_string = UtilityClass.decrypt(context, configString);
					CMAP_Application.mGetStartedDocuments = new Gson().fromJson(config_string, new TypeToken<ArrayList<GetStartedDocument>>() {
					}.getType());

					UtilityClass.Log("[StartDocument]", "Loaded:", Log.VERBOSE);
				}
			}
		} catch (Exception e) {
		}

		return CMAP_Application.mGetStartedDocuments;
	}

	public void saveGetStartedDocuments() {
		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			// Also catches OutOfMemoryError, so a failed save leaves the previous stored list.
			String config_string = new Gson().toJson(CMAP_Application.mGetStartedDocuments, new TypeToken<ArrayList<GetStartedDocument>>() {
			}.getType());
			String saveST = UtilityClass.encrypt(context, config_string);
			editor.putString("getStartedLoaded", saveST);
			StoreData(editor);

			UtilityClass.LogE("[StartDocument]", "Stored:");
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	/**
	 * Removes one key in its own commit. Any cached static copy of that value is left as it is.
	 */
	public void remove(String key) {

		SharedPreferences.Editor editor = app_prefs.edit();
		editor.remove(key);
		StoreData(editor);
	}

	// aux functions

	public static <T> String objectToJson(T object) {

		Type type = new TypeToken<T>() {
		}.getType();
		return new Gson().toJson(object, type);
	}

	@SuppressWarnings("unchecked")
	public static <T> T jsonToObject(Class c, String json) {

		// The cast is unchecked, so a T that does not match class c fails with ClassCastException
		// at the caller's assignment.
		return (T) new Gson().fromJson(json, c);
	}

	public void clearStoredData() {

		// Clear cached values
		CMAP_Application.licenses = null;
		// Settings, languages, geo data, geo command, locations, the session cookie and the
		// password policy are not nulled here. They stay cached in memory after their stored keys
		// are cleared.
		CMAP_Application.EnvLabel = null;
		CMAP_Application.EnvBaseUrl = null;
		CMAP_Application.config = null;
		CMAP_Application.LN = null;
		CMAP_Application.user = null;
		CMAP_Application.LOGGIN = "";
		CMAP_Application.PASSWORD = "";
		CMAP_Application.SideMenu_BT = null;
		CMAP_Application.mSplashScreen = null;
		CMAP_Application.mSideMenuWrapper = null;
		CMAP_Application.SideMenuReady = false;
		CMAP_Application.mDocumentNotification = null;
		CMAP_Application.mGetStartedDocuments = null;

		// The remote session and its cookies are cleared before local storage is wiped.
		RemoteUtilityClass._ClearSession();
		RemoteUtilityClass._ClearSessionCookies();

		// Clear Preferences
		SharedPreferences.Editor editor = app_prefs.edit();
		// Removes every key in the default preferences, including the stay-connected flag, so the
		// next isStayConnected call stores true again.
		editor.clear();
		StoreData(editor);

		UtilityClass.LogE("[Stored Data]", "All Cleared:");
	}

	// Commits on the calling thread (run() is invoked directly)
	private void StoreData(SharedPreferences.Editor editor) {

		// commit writes synchronously and returns a success flag, which is ignored here. Any
		// Throwable is swallowed, so callers never see a failed write.
		try {
			new Thread() {
				public void run() {
					editor.commit();
				}
			}.run();
		} catch (Throwable e) {
		}

	}

}
