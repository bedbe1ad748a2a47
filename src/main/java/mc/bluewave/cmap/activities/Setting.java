/*
 * Builds and drives a settings screen whose rows are created in code each time the activity
 * starts. The rows are filled from the signed-in user, the admin config flags and the lists held
 * in CMAP_Application static fields. onStart registers the shared-preference listener and posts
 * addViewContent, which adds the account, user-setting, domain, notification and storage
 * categories, then runs initContents to set labels, entries and summaries. Storage and push
 * changes are applied on the device at once; every other accepted edit is held in curr_pref,
 * posted to the server on a background thread, and written to SharedPreferences and the user
 * object only when mUpdate_Handler receives XML_OK. A language change then starts a second
 * request, and its AUTH_OK answer closes this screen and opens UserAccount_Activity.
 */
package mc.bluewave.cmap.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.GcmUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.gcm.GCMRegistrar;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Setting extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
	/**
	 * Serves as the analytics document tag and as the key of the boolean extra passed to
	 * UserAccount_Activity.
	 */
	private static final String _SettingsTag = "Settings";

	/**
	 * Categories are attached to screen in the order they are built; preferences stays null when
	 * every user-setting row is hidden, because addPreference creates it only on first use.
	 */
	private PreferenceCategory countries, storage_categorie, preferences,
			accounts, push_categorie;
	/**
	 * Fields for rows that a config flag hides, or that the credential checks skip, stay null;
	 * later accesses are guarded by the same config check or by a null check.
	 */
	private EditTextPreference DataSeparators, loggin, passWord,
			DecimalSeparators, GroupingSeparators;
	private ListPreference country, languages, VolumeUnits, DistanceUnits,
			Storage, dateFormats, Currencies;
	private CheckBoxPreference stayConnected, register_push;
	/**
	 * Created lazily by showProgress and reused for both the settings request and the language
	 * request.
	 */
	private LoadingDialog dialog;
	/**
	 * Obtained in onStart; setDefaultparameters and refresh_Setting_Value write through it.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The pending change sent to the server. setUserUpdatehandle replaces it with a fresh table
	 * holding one preference and its new value as text, and refresh_Setting_Value reads that same
	 * entry once the server accepts it.
	 */
	private Hashtable<Preference, String> curr_pref;
	private SharedPreferences sharedPrefs;
	private Preferences prefs;
	/**
	 * Latest background request thread; it is interrupted when a later attempt finds no
	 * connection.
	 */
	private Thread mAuthThread = null;
	/**
	 * True from the moment a settings post starts until XML_OK arrives; a SESSION_NEXT answer
	 * resends only while it is set.
	 */
	private boolean update_Settings = false;
	/**
	 * List rows whose value and summary onSharedPreferenceChanged refreshes by key lookup;
	 * initContents also attaches this activity to each as change listener.
	 */
	private ArrayList<ListPreference> mListPreferences = new ArrayList<ListPreference>();
	/**
	 * Rebuilt on every onStart, so the row fields always point at the latest screen.
	 */
	private PreferenceScreen screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features can only be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// When the app is not ready, no views or data are set up and the application restart path
		// runs instead.
		if (UtilityClass.IsAppReady(this)) {
			setContentViews();
			setDataManager();
		} else
			UtilityClass._ReStart_Application(this);
	}

	/**
	 * Runs in onCreate so that sharedPrefs and prefs exist before onStart and the posted screen
	 * build use them.
	 */
	private void setDataManager() {
		prefs = new Preferences(this);
		prefs.getAdminConfig();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (UtilityClass.IsAppReady(this)) {
			// When _CheckAdminUpdate returns true, the listener, the editor and the screen are all
			// skipped for this start.
			if (!UtilityClass._CheckAdminUpdate(this)) {
				AnalyticsHelper._TagDocument(this, _SettingsTag);
				// Paired with the unregister in onPause, so stored changes update rows only while
				// the activity is between onStart and onPause.
				sharedPrefs.registerOnSharedPreferenceChangeListener(this);
				editor = sharedPrefs.edit();
				addViewContent();
			}

		} else
			UtilityClass._ReStart_Application(this);

	}

	private void setContentViews() {
		setContentView(R.layout.setting);
		StyleUtilityClass.setDocTitleTextStyle(this,
				((TextView) findViewById(R.id.title_text)),
				UtilityClass.getLabelByUserLanguageName(this,
						"L_SettingsTitle_Text"));
		StyleUtilityClass.setTitle_BG(this, findViewById(R.id.header));
		StyleUtilityClass.setTitle_BG(this, getListView());
		StyleUtilityClass.setTitle_BG(this, findViewById(R.id.settings));
		StyleUtilityClass
				._Back_BT(this, ((ImageButton) findViewById(R.id.title_back)),
						true, false);
	}

	/**
	 * The build runs on the main looper 100 ms later. All builders must run before initContents,
	 * because setLabels and the summary refreshes touch every row they create. The progress view
	 * is hidden only after the new screen is set.
	 */
	private void addViewContent() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				screen = getPreferenceManager().createPreferenceScreen(
						Setting.this);
				_AddCredentialPreference();
				_AddUserSettingsPreference();
				_AddDomainPreference();
				_AddNotificationPreference();
				_AddStoragePreference();
				setPreferenceScreen(screen);
				initContents();
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		}, 100);

	}

	/**
	 * The login row is always present and is later disabled by _SetAccount. The password row
	 * exists only in classic-private mode with a non-empty stored password. The stay-connected
	 * checkbox also requires that, and in addition that saving the password is enabled.
	 */
	private void _AddCredentialPreference() {
		// Crendentials
		accounts = new PreferenceCategory(this);
		accounts.setKey("account");
		screen.addPreference(accounts);
		loggin = new EditTextPreference(this);
		loggin.setKey("loggin");
		loggin.setOnPreferenceChangeListener(this);
		accounts.addPreference(loggin);
		if (CMAP_Application.isClassicPrivate
				&& !UtilityClass.IsNullOrEmpty(CMAP_Application.PASSWORD)) {
			passWord = new EditTextPreference(this);
			passWord.setKey("password");
			// Masks the typed characters in the dialog's edit field.
			passWord.getEditText().setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			passWord.setOnPreferenceChangeListener(this);
			accounts.addPreference(passWord);
			if (CMAP_Application.config.isActivateSavePassword()) {
				stayConnected = new CheckBoxPreference(this);
				stayConnected.setKey("stay_connected");
				// The default checked state comes from prefs.shouldStayConnected, called with
				// true.
				stayConnected
						.setDefaultValue(prefs.shouldStayConnected(true));
				accounts.addPreference(stayConnected);
			}
		}
	}

	/**
	 * Each row is added only when its config flag does not hide it; volume and distance share one
	 * flag, and so do the three separators. Separator rows get the change listener here, while
	 * list rows get it in initContents after their entries are set.
	 */
	private void _AddUserSettingsPreference() {
		if (!CMAP_Application.config.isHiddenLanguageSetting()) {
			// languages
			languages = new ListPreference(this);
			addPreference(languages, "Language");
		}
		if (!CMAP_Application.config.isHiddenCurrencySetting()) {
			// Currencies
			Currencies = new ListPreference(this);
			addPreference(Currencies, "Currency");
		}
		if (!CMAP_Application.config.isHiddenDateFormatSetting()) {
			// DateFormat
			dateFormats = new ListPreference(this);
			addPreference(dateFormats, "DateFormat");
		}
		if (!CMAP_Application.config.isHiddenUnitSetting()) {
			// Volume
			VolumeUnits = new ListPreference(this);
			addPreference(VolumeUnits, "VolumeUnit");
			// Distance
			DistanceUnits = new ListPreference(this);
			addPreference(DistanceUnits, "DistanceUnit");
		}
		if (!CMAP_Application.config.isHiddenSeparatorSetting()) {
			// DataSeparators
			DataSeparators = new EditTextPreference(this);
			DataSeparators.setOnPreferenceChangeListener(this);
			addPreference(DataSeparators, "DataSeparator");
			// DecimalSeparator
			DecimalSeparators = new EditTextPreference(this);
			DecimalSeparators.setOnPreferenceChangeListener(this);
			addPreference(DecimalSeparators, "DecimalSeparator");
			// Grouping
			GroupingSeparators = new EditTextPreference(this);
			GroupingSeparators.setOnPreferenceChangeListener(this);
			addPreference(GroupingSeparators, "GroupingSeparator");
		}
	}

	/**
	 * Puts pref under the shared "preferences" category, creating and attaching that category on
	 * the first call. Because the lookup is made on the current screen, every rebuilt screen gets
	 * its own new category.
	 */
	private void addPreference(Preference pref, String key) {
		if (screen.findPreference("preferences") == null) {
			preferences = new PreferenceCategory(this);
			preferences.setKey("preferences");
			screen.addPreference(preferences);
		}
		pref.setKey(key);
		preferences.addPreference(pref);
	}

	/**
	 * The domain row is disabled at once and gets no entries; onSharedPreferenceChanged only shows
	 * the environment label in its summary.
	 */
	private void _AddDomainPreference() {
		// country
		countries = new PreferenceCategory(this);
		countries.setKey("Countries");
		screen.addPreference(countries);
		// Domain
		country = new ListPreference(this);
		country.setKey("base_url");
		disable(country);
		countries.addPreference(country);
	}

	/**
	 * Stored values are "Internal" and "External", while the entries are localized labels in the
	 * same order. The summary refresh before attaching also sets CMAP_Application.File_Storage
	 * through getSummary.
	 */
	private void _AddStoragePreference() {
		// Storage
		storage_categorie = new PreferenceCategory(this);
		storage_categorie.setKey("storage");
		screen.addPreference(storage_categorie);
		Storage = new ListPreference(this);
		Storage.setKey("saveProperty");
		Storage.setDefaultValue("Internal");
		Storage.setEntries(getSaveListParameters(false));
		Storage.setEntryValues(getSaveListParameters(true));
		Storage.setOnPreferenceChangeListener(this);
		onSharedPreferenceChanged(sharedPrefs, Storage.getKey());
		storage_categorie.addPreference(Storage);
	}

	/**
	 * When notifications are hidden, neither the category nor the checkbox is created, and
	 * register_push stays null.
	 */
	private void _AddNotificationPreference() {
		if (!CMAP_Application.config.isNotificationHidden()) {
			// Push Notifications
			push_categorie = new PreferenceCategory(this);
			push_categorie.setKey("push");
			screen.addPreference(push_categorie);
			register_push = new CheckBoxPreference(this);
			register_push.setKey("registerpush");
			register_push.setOnPreferenceChangeListener(this);
			push_categorie.addPreference(register_push);
		}

	}

	/**
	 * Order matters here. Labels come first, then setDefaultparameters copies the user's values
	 * into SharedPreferences, then list entries are set, and only then do the explicit refresh
	 * calls read the stored values into texts and summaries.
	 */
	private void initContents() {
		setLabels();
		// The country row is always listed. The others are listed only when their setting is not
		// hidden, mirroring _AddUserSettingsPreference. The rows of an earlier build are dropped.
		mListPreferences.clear();
		mListPreferences.add(country);
		// Get User Values
		prefs.getUser();
		prefs.getSettingList();
		// Default Values
		setDefaultparameters();
		// languages
		if (!CMAP_Application.config.isHiddenLanguageSetting()) {
			mListPreferences.add(languages);
			setLNParmeters();
		}
		// Currency
		if (!CMAP_Application.config.isHiddenCurrencySetting()) {
			mListPreferences.add(Currencies);
			_setListParameter(
					Currencies,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getCurrencyList() : null);
		}
		// Date Format
		if (!CMAP_Application.config.isHiddenDateFormatSetting()) {
			mListPreferences.add(dateFormats);
			_setListParameter(
					dateFormats,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getDateFormatList() : null);
		}
		// units
		if (!CMAP_Application.config.isHiddenUnitSetting()) {
			// VolumeUnits
			mListPreferences.add(VolumeUnits);
			_setListParameter(
					VolumeUnits,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getVolumeUnitList() : null);
			// DistanceUnits
			mListPreferences.add(DistanceUnits);
			_setListParameter(
					DistanceUnits,
					CMAP_Application.settings != null ? CMAP_Application.settings
							.getDistanceUnitList() : null);
		}
		// Account
		onSharedPreferenceChanged(sharedPrefs, "loggin");
		// The password refresh only sets a masked summary, and it does nothing when the row was
		// not created.
		if (CMAP_Application.isClassicPrivate)
			onSharedPreferenceChanged(sharedPrefs, "password");
		if (!CMAP_Application.config.isHiddenSeparatorSetting()) {
			onSharedPreferenceChanged(sharedPrefs, "DataSeparator");
			onSharedPreferenceChanged(sharedPrefs, "DecimalSeparator");
			onSharedPreferenceChanged(sharedPrefs, "GroupingSeparator");
		}
		// Each list row gets its stored value and summary, then this activity as its change
		// listener.
		if (mListPreferences != null && mListPreferences.size() > 0)
			for (ListPreference listPref : mListPreferences) {
				onSharedPreferenceChanged(sharedPrefs, listPref.getKey());
				listPref.setOnPreferenceChangeListener(this);
			}
	}

	/**
	 * Disables LP when CMAP_Application.settings is null; otherwise setParmeters still disables it
	 * when the list is null or empty.
	 */
	private void _setListParameter(ListPreference LP, ArrayList entries) {
		if (CMAP_Application.settings != null)
			setParmeters(entries, null, LP);
		else
			disable(LP);
	}

	/**
	 * Entries are the language labels, and values are each LN_Key serialized to JSON by Gson. A
	 * language is therefore shown as its label but selected, stored and sent as that JSON text,
	 * which sendPostRequest and refresh_Setting_Value decode back. A null or empty language list
	 * disables the row.
	 */
	private void setLNParmeters() {
		prefs.getLanguageList();
		if (UtilityClass.IsNullOrEmpty(CMAP_Application.languages))
			disable(languages);
		else {
			ArrayList entries = null, values = null;
			for (Language lg : CMAP_Application.languages) {
				if (entries == null && values == null) {
					entries = new ArrayList<String>();
					values = new ArrayList<String>();
				}
				entries.add(lg.getLN_Label());
				values.add(new Gson().toJson(lg.getLN_Key()));
			}
			setParmeters(entries, values, languages);
		}

	}

	/**
	 * CLEAR_TOP, plus finish before startActivity, closes this screen; the intent carries a true
	 * extra under the "Settings" key.
	 */
	public void getPrivateData() {
		Intent intent = new Intent(this, UserAccount_Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(_SettingsTag, true);
		finish();
		startActivity(intent);
	}

	/**
	 * Every text comes from getLabelByUserLanguageName, so titles follow the user's current
	 * language each time the screen is rebuilt.
	 */
	private void setLabels() {
		// Credentiels
		_SetAccount();
		// Country
		String env_title = UtilityClass.getLabelByUserLanguageName(this,
						"L_Domain_Text");
		countries.setTitle(env_title);
		country.setTitle(env_title);
		// Notification
		if (CMAP_Application.config.isNotificationHidden()) {
			CMAP_Application._ShouldReceivePushNotifications = false;
		} else
			setPushNotifs();
		// References
		if (preferences != null)
			preferences.setTitle(UtilityClass.getLabelByUserLanguageName(this,
					"L_Refrerences_Text"));
		// LN
		if (!CMAP_Application.config.isHiddenLanguageSetting()) {
			languages.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
					this, "L_ProductLanguage_Text"));
			languages.setTitle(UtilityClass.getLabelByUserLanguageName(this,
					"L_ProductLanguage_Text"));
		}
		// Currency
		if (!CMAP_Application.config.isHiddenCurrencySetting()) {
			Currencies.setTitle(UtilityClass.getLabelByUserLanguageName(this,
					"L_Currency_Text"));
			Currencies.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
					this, "L_Currency_Text"));
		}
		// DateFormat
		if (!CMAP_Application.config.isHiddenDateFormatSetting()) {
			dateFormats.setTitle(UtilityClass.getLabelByUserLanguageName(this,
					"L_DateFormat_Text"));
			dateFormats
					.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
							this, "L_DateFormat_Text"));
		}
		// Volume
		if (!CMAP_Application.config.isHiddenUnitSetting()) {
			VolumeUnits.setTitle(UtilityClass.getLabelByUserLanguageName(this,
					"L_VolumeUnit_Text"));
			VolumeUnits.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
					this, "L_VolumeUnit_Text"));
			// Distance
			DistanceUnits.setTitle(UtilityClass.getLabelByUserLanguageName(this,
					"L_DistanceUnit_Text"));
			DistanceUnits
					.setDialogTitle(UtilityClass.getLabelByUserLanguageName(
							this, "L_DistanceUnit_Text"));
		}
		if (!CMAP_Application.config.isHiddenSeparatorSetting()) {
			// DataSeparators
			DataSeparators.setTitle(UtilityClass.getLabelByUserLanguageName(
					this, "L_DataSeparator_Text"));
			DataSeparators.setDialogTitle(UtilityClass
					.getLabelByUserLanguageName(this, "L_DataSeparator_Text"));
			// DecimalSeparator
			DecimalSeparators.setTitle(UtilityClass
					.getLabelByUserLanguageName(this,
							"L_DecimalSeparator_Text"));
			DecimalSeparators.setDialogTitle(UtilityClass
					.getLabelByUserLanguageName(this,
							"L_DecimalSeparator_Text"));
			// Grouping
			GroupingSeparators.setTitle(UtilityClass
					.getLabelByUserLanguageName(this,
							"L_GroupingSeparator_Text"));
			GroupingSeparators.setDialogTitle(UtilityClass
					.getLabelByUserLanguageName(this,
							"L_GroupingSeparator_Text"));
		}
		// Storage
		storage_categorie.setTitle(UtilityClass.getLabelByUserLanguageName(this,
				"L_StorageTitle_Text"));
		Storage.setTitle(UtilityClass.getLabelByUserLanguageName(this,
				"L_StorageDesc_Text"));
	}

	/**
	 * Both credential rows are titled but disabled, so they cannot be edited from this screen.
	 */
	private void _SetAccount() {
		// Credentiels
		accounts.setTitle(UtilityClass.getLabelByUserLanguageName(this,
				"L_AccountsTitle_Text"));
		loggin.setTitle(UtilityClass
				.getLabelByUserLanguageName(this, "L_Loggin_Text"));
		disable(loggin);
		if (passWord != null) {
			passWord.setTitle(UtilityClass.getLabelByUserLanguageName(this,
					"L_Password_Text"));
			disable(passWord);
			if (CMAP_Application.config.isActivateSavePassword())
				setStayConnectedlabels();
		}
	}

	/**
	 * When checked, the row shows the unregister label; when unchecked, it shows the register
	 * label.
	 */
	private void setStayConnectedlabels() {
		stayConnected
				.setTitle(UtilityClass.getLabelByUserLanguageName(this,
						"L_RegisterAccountsTitle_Text"));
		stayConnected.setSummaryOn(UtilityClass.getLabelByUserLanguageName(
				this, "L_UnregisterAccounts_Text"));
		stayConnected.setSummaryOff(UtilityClass.getLabelByUserLanguageName(
				this, "L_RegisterAccounts_Text"));
	}

	/**
	 * The checked state comes from GCMRegistrar.isRegisteredOnServer rather than from the stored
	 * preference, so the box reflects the current registration.
	 */
	private void setPushNotifs() {
		push_categorie.setTitle(UtilityClass.getLabelByUserLanguageName(this,
				"L_PushCategorieTitle_Text"));
		register_push.setTitle(UtilityClass.getLabelByUserLanguageName(this,
				"L_PushTitle_Text"));
		register_push.setSummaryOn(UtilityClass.getLabelByUserLanguageName(this,
				"L_PushDisable_Text"));
		register_push.setSummaryOff(UtilityClass.getLabelByUserLanguageName(
				this, "L_PushEnable_Text"));
		register_push.setChecked(GCMRegistrar.isRegisteredOnServer(this));
	}

	/**
	 * values true returns the stored keys and false returns the localized labels, in the same
	 * order, so index 0 is always Internal. External is offered only when hasStorage(true) returns
	 * true; otherwise both arrays have length 1.
	 */
	private String[] getSaveListParameters(boolean values) {
		String Internal = UtilityClass.getLabelByUserLanguageName(this,
				"L_StorageInternal_Text");
		String External = UtilityClass.getLabelByUserLanguageName(this,
				"L_StorageExternal_Text");
		String[] saveList;
		if (UtilityClass.hasStorage(true)) {
			UtilityClass.LogE("[SD CART]", "Exist !");
			if (values)
				saveList = new String[] { "Internal", "External" };
			else
				saveList = new String[] { Internal, External };
		} else {
			if (values)
				saveList = new String[] { "Internal" };
			else
				saveList = new String[] { Internal };
		}
		return saveList;
	}

	/**
	 * values defaults to entries, so the shown text and the stored value are the same string, as
	 * for the currency and date lists. Both lists must hold only Strings, or toArray throws
	 * ArrayStoreException. A null or empty entries list, or a null LP, disables the row, and
	 * disable ignores null.
	 */
	private void setParmeters(ArrayList entries, ArrayList values,
			ListPreference LP) {
		if (LP != null && !UtilityClass.IsNullOrEmpty(entries)) {
			if (UtilityClass.IsNullOrEmpty(values))
				values = entries;
			LP.setEntries((String[]) entries.toArray(new String[entries.size()]));
			LP.setEntryValues((String[]) values
					.toArray(new String[values.size()]));
		} else
			disable(LP);
	}

	/**
	 * Copies the user's current values into SharedPreferences under the row keys, so the refresh
	 * calls that follow show them; base_url takes the environment URL. With no user, nothing is
	 * written and the rows show whatever was stored before.
	 */
	private void setDefaultparameters() {
		if (CMAP_Application.user != null) {
			editor.putString("loggin", CMAP_Application.user.getUserName());
			editor.putString("Currency", CMAP_Application.user.getCurrency());
			editor.putString("DateFormat", CMAP_Application.user.getDateFormat());
			editor.putString("VolumeUnit", CMAP_Application.user.getVolumeUnit());
			editor.putString("DistanceUnit",
					CMAP_Application.user.getDistanceUnit());
			editor.putString("DataSeparator", CMAP_Application.user.getDataSeparator());
			editor.putString("DecimalSeparator",
					CMAP_Application.user.getDecimalSeparator());
			editor.putString("GroupingSeparator",
					CMAP_Application.user.getGroupingSeparator());
			editor.putString("base_url", CMAP_Application.EnvBaseUrl);
			editor.commit();
		}

	}

	/**
	 * Called by the framework after a stored change and directly by this class to refresh a row.
	 * Fixed keys are matched ignoring case, while any other key is matched exactly against the
	 * list rows; an unknown key matches nothing. Missing values read as "".
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// getSummary also switches CMAP_Application.File_Storage as a side effect.
		if (key.equalsIgnoreCase("saveProperty"))
			Storage.setSummary(getSummary(sharedPrefs.getString(key, "")));
		else if (key.equalsIgnoreCase("loggin")) {
			loggin.setText(sharedPrefs.getString(key, ""));
			loggin.setSummary(sharedPrefs.getString(key, ""));
		} else if (key.equalsIgnoreCase("password")) {
			if (passWord != null)
				passWord.setSummary("########");
		} else if (key.equalsIgnoreCase("DataSeparator")) {
			if (DataSeparators != null) {
				DataSeparators.setText(sharedPrefs.getString(key, ""));
				DataSeparators.setSummary(sharedPrefs.getString(key, ""));
			}
		} else if (key.equalsIgnoreCase("DecimalSeparator")) {
			if (DecimalSeparators != null) {
				DecimalSeparators.setText(sharedPrefs.getString(key, ""));
				DecimalSeparators.setSummary(sharedPrefs.getString(key, ""));
			}
		} else if (key.equalsIgnoreCase("GroupingSeparator")) {
			if (GroupingSeparators != null) {
				GroupingSeparators.setText(sharedPrefs.getString(key, ""));
				GroupingSeparators.setSummary(sharedPrefs.getString(key, ""));
			}
		} else {
			// The country row shows the environment label and the language row shows the ID of
			// CMAP_Application.LN, because their stored values are a URL and a JSON string; other
			// rows show the raw stored value.
			for (ListPreference listPref : mListPreferences)
				if (listPref.getKey().equals(key)) {
					listPref.setValue(sharedPrefs.getString(key, ""));
					if (listPref.equals(country))
						listPref.setSummary(CMAP_Application.EnvLabel);
					else if (listPref.equals(languages))
						listPref.setSummary(CMAP_Application.LN.getID());
					else
						listPref.setSummary(sharedPrefs.getString(key, ""));
				}
		}
	}

	/**
	 * Returning false rejects the edit, and a null or empty new value is rejected before dispatch.
	 * A checkbox Boolean becomes "true" or "false", so it always passes that check. Storage only
	 * updates its summary, push toggles registration, and every other row goes through the server
	 * round-trip.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean res = false;
		if (newValue != null
				&& !UtilityClass.IsNullOrEmpty(newValue.toString())) {
			if (preference.equals(Storage))
				preference.setSummary(getSummary(newValue.toString()));
			else if (preference.equals(register_push)) {
				if (CMAP_Application.config.isNotificationHidden()) {
					CMAP_Application._ShouldReceivePushNotifications = false;
					GcmUtilityClass.clearNotificationsBar(this);
				} else if ((Boolean) newValue) {
					GcmUtilityClass.CheckRegistionForGCM(this);
				} else {
					CMAP_Application._ShouldReceivePushNotifications = false;
					GcmUtilityClass.unregisterFromGCM(this);
				}
			} else {
				setUserUpdatehandle(preference, newValue);
			}
			res = true;
		}
		return res;
	}

	/**
	 * Turning persistence off stops the framework from saving the new value itself; the value
	 * reaches SharedPreferences only through refresh_Setting_Value after XML_OK. Offline, the edit
	 * is accepted but not stored, any running request thread is interrupted, and an error toast
	 * shows.
	 */
	private void setUserUpdatehandle(Preference preference, Object newValue) {
		preference.setPersistent(false);
		if (RemoteUtilityClass.isInternetOn(this)) {
			showProgress();
			curr_pref = new Hashtable<Preference, String>();
			curr_pref.put(preference, newValue.toString());
			update_Setting();
		} else {
			if (mAuthThread != null)
				mAuthThread.interrupt();
			UtilityClass._ShowErrorToast(this);
		}
	}

	/**
	 * Builds name/value pairs from curr_pref; a language row is sent as "DataLanguage" with the
	 * CCO_ID of the decoded LN_Key instead of its JSON. curr_pref holds one entry, so
	 * focusPostName and focusPostValue end as that pair and are also handed to the background
	 * call, whose answer goes to mUpdate_Handler. For example, choosing EUR in the currency row
	 * posts Currency=EUR.
	 */
	private void sendPostRequest() {
		String focusPostName = "";
		String focusPostValue = "";
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		Set preferences = curr_pref.keySet();
		Iterator iterator = preferences.iterator();
		while (iterator.hasNext()) {
			Preference pf = (Preference) iterator.next();
			focusPostName = pf.getKey();
			focusPostValue = curr_pref.get(pf);
			if (pf.equals(languages)) {
				focusPostName = "DataLanguage";
				LN_Key LN_Key = new Gson().fromJson(focusPostValue,
						LN_Key.class);
				focusPostValue = LN_Key.getCCO_ID();
			}
			parameters.add(new NameValuePair(focusPostName, focusPostValue));
		}
		mAuthThread = RemoteUtilityClass.performOnBackgroundThread(this,mUpdate_Handler,"Settings",CMAP_Application.PARAM_URL,RemoteUtilityClass.FormBody("Settings", parameters),focusPostName,focusPostValue);
	}

	/**
	 * Sets update_Settings before posting so that a SESSION_NEXT answer can resend; any exception
	 * while starting the request is swallowed.
	 */
	private void update_Setting() {
		try {
			update_Settings = true;
			sendPostRequest();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only after XML_OK. Each pending row gets its summary, its value in the editor and its
	 * value on CMAP_Application.user; the commit also fires onSharedPreferenceChanged, and then
	 * prefs.setUser runs. A language change also replaces CMAP_Application.LN, calls
	 * prefs.setLanguage and starts the language data request.
	 */
	private void refresh_Setting_Value() {
		boolean updateDataLanguage = false;
		Set preferences = curr_pref.keySet();
		Iterator iterator = preferences.iterator();
		while (iterator.hasNext()) {
			Preference pf = (Preference) iterator.next();
			if (pf.equals(languages)) {
				String language_st = curr_pref.get(pf);
				CMAP_Application.LN = new Gson().fromJson(language_st,
						LN_Key.class);
				prefs.setLanguage();
				pf.setSummary(CMAP_Application.LN.getID());
				updateDataLanguage = true;
			} else
				pf.setSummary(curr_pref.get(pf));
			editor.putString(pf.getKey(), curr_pref.get(pf));
			updateUser(pf);
		}
		editor.commit();
		prefs.setUser();
		if (updateDataLanguage)
			updateDataByLanguage();
	}

	/**
	 * Rows without a matching branch, such as login, leave the user unchanged. The language branch
	 * reads CMAP_Application.LN, so it must run after LN is replaced, as refresh_Setting_Value
	 * does.
	 */
	private void updateUser(Preference pf) {
		if (pf.equals(languages))
			CMAP_Application.user.setLanguage(CMAP_Application.LN);
		else if (pf.equals(Currencies))
			CMAP_Application.user.setCurrency(curr_pref.get(pf));
		else if (pf.equals(dateFormats))
			CMAP_Application.user.setDateFormat(curr_pref.get(pf));
		else if (pf.equals(VolumeUnits))
			CMAP_Application.user.setVolumeUnit(curr_pref.get(pf));
		else if (pf.equals(DistanceUnits))
			CMAP_Application.user.setDistanceUnit(curr_pref.get(pf));
		else if (pf.equals(DataSeparators))
			CMAP_Application.user.setDataSeparator(curr_pref.get(pf));
		else if (pf.equals(DecimalSeparators))
			CMAP_Application.user.setDecimalSeparator(curr_pref.get(pf));
		else if (pf.equals(GroupingSeparators))
			CMAP_Application.user.setGroupingSeparator(curr_pref.get(pf));
	}

	/**
	 * Requests language data from LN_PARAM_URL with no body; the answer goes to mUpdateLN_Handler,
	 * which calls this method again on SESSION_NEXT.
	 */
	private void updateDataByLanguage() {
		if (RemoteUtilityClass.isInternetOn(this)) {
			showProgress();
			mAuthThread = RemoteUtilityClass.performOnBackgroundThread(this,mUpdateLN_Handler,"Languages",CMAP_Application.LN_PARAM_URL,null,null,null);
		} else {
			if (mAuthThread != null)
				mAuthThread.interrupt();
			UtilityClass._ShowErrorToast(this);
		}
	}

	/**
	 * Null or already disabled rows are left as they are, and exceptions are ignored.
	 */
	private void disable(Preference pref) {
		try {
			if (pref != null && pref.isEnabled()) {
				pref.setEnabled(false);
				pref.setSelectable(false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the value followed by the free-space text for that storage, and points File_Storage
	 * at it. For example, "External" with createDirIfNotExists returning "" falls back to
	 * getSummary("Internal"), so both the summary and File_Storage describe internal storage. Any
	 * other value, including "", comes back unchanged and leaves File_Storage alone.
	 */
	private String getSummary(String value) {
		String res = "" + value;
		if (value.equalsIgnoreCase("Internal")) {
			CMAP_Application.File_Storage = getFilesDir().getPath();
			res += UtilityClass.get_InternalSpaceOnDisk(this);
		} else if (value.equalsIgnoreCase("External")) {
			String External_Path = UtilityClass.createDirIfNotExists(this,CMAP_Application.External_Directory, true);
			if (!External_Path.equals("")) {
				CMAP_Application.File_Storage = External_Path;
				res += UtilityClass.get_ExternalSpaceOnDisk(this);
			} else
				res = getSummary("Internal");
		}
		return res;
	}

	/**
	 * Bound to the main thread that creates the activity. XML_OK applies the change and clears
	 * update_Settings; SESSION_NEXT resends while that flag is set; any other answer shows the
	 * error toast.
	 */
	private final Handler mUpdate_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String res = msg.getData().getString("RESPONSE");
			UtilityClass.Log("[Update User Settings]", "" + res, Log.DEBUG);
			hideProgress();
			if (res
					.equalsIgnoreCase("XML_OK")) {
				refresh_Setting_Value();
				update_Settings = false;
			} else {
				if (res.equalsIgnoreCase("CONN_KO"))
					UtilityClass._ShowErrorToast(Setting.this);
				if (res.equalsIgnoreCase("SESSION_NEXT")) {
					if (update_Settings) {
						if (RemoteUtilityClass.isInternetOn(Setting.this)) {
							showProgress();
							update_Setting();
						} else {
							if (mAuthThread != null)
								mAuthThread.interrupt();
							UtilityClass._ShowErrorToast(Setting.this);
						}
					}
				} else
					UtilityClass._ShowErrorToast(Setting.this);
			}
		}
	};

	/**
	 * AUTH_OK leaves this screen through getPrivateData, SESSION_NEXT repeats the language
	 * request, and any other answer shows the error toast.
	 */
	private final Handler mUpdateLN_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String res = msg.getData().getString("RESPONSE");
			UtilityClass.LogD("[Update User Language]", "" + res);
			hideProgress();
			if (res.equalsIgnoreCase("AUTH_OK"))
				getPrivateData();
			else {
				if (res.equalsIgnoreCase("CONN_KO"))
					UtilityClass._ShowErrorToast(Setting.this);
				if (res.equalsIgnoreCase("SESSION_NEXT"))
					updateDataByLanguage();
				else
					UtilityClass._ShowErrorToast(Setting.this);
			}

		}
	};

	/**
	 * One dialog is reused; hideProgress relies on this method having created it first.
	 */
	protected void showProgress() {
		if (dialog == null)
			dialog = new LoadingDialog(this);
		dialog.show();
	}

	protected void hideProgress() {
		dialog.dismiss();
	}

	/**
	 * Back finishes the activity and still passes the event to super; Menu returns false at once,
	 * so super never sees it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		else if (keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Undoes the registration made in onStart, so stored changes made while paused do not touch
	 * the rows; the transition override sets the slide animation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UtilityClass.checkBg(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UtilityClass.LogE("[Settings]", "Destroyed");
	}

}
