/*
 * Builds a cancelable menu dialog whose entries depend on the signed-in user's rights, the
 * application configuration, network state and stored items. The constructor loads preferences,
 * gathers the entries by calling the add helpers in a fixed order, and wraps a ListView of them in
 * an inner AlertDialog. The show, isShowing and dismiss overrides all act on that inner
 * AlertDialog, not on this Dialog's own window. Tapping an entry runs its click listener, if it
 * has one, and then closes the menu.
 */
package mc.bluewave.cmap.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ApplicationMenu_Dialog extends Dialog {
	/**
	 * The dialog that is actually displayed; it is created once in the constructor, and every
	 * override relies on it being set.
	 */
	private AlertDialog mBuilder;	
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Incremented by the add helpers each time they append certain entries.
	 */
	private int menuCount = 0;
	private Preferences prefs;
	private Items_Helper helper;

	public ApplicationMenu_Dialog(Context context) {
		super(context);
		this.context = context;
		helper = new Items_Helper(context);
		prefs = new Preferences(context);
		// Runs before the entries are gathered, because the add helpers read the application
		// configuration and user state.
		prefs.getAdminConfig();
		createMainMenuDialog(get_MainMenu_Items());
	}

	@Override
	public void show() {
		try {
			// The cast requires the context to be an Activity; when that activity is finishing,
			// the show step is skipped.
			if (context != null && !((Activity) context).isFinishing()) {
				mBuilder.show();
				// apply Styling on dialog
				StyleUtilityClass.setDialogStyle(context, mBuilder, true, false);
			}
		} catch (Exception ex) {

		}

	}

	@Override
	public boolean isShowing() {
		return mBuilder.isShowing();
	}

	@Override
	public void dismiss() {
		mBuilder.dismiss();
	}

	private void createMainMenuDialog(final ArrayList<Item> menu) {
		// get a inflater
		mInflater = mInflater != null ? mInflater.cloneInContext(context) : LayoutInflater.from(context);

		// get listView
		ListView dView = (ListView) mInflater.inflate(R.layout.main_menu, null);
		// A transparent list background lets the dialog styling applied in show remain visible.
		dView.setBackgroundResource(android.R.color.transparent);

		// attach data to listview
		dView.setAdapter(new ListAdapter(context, menu, "item-main-menu", true, true));
		dView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes the same list that was handed to the adapter, so the
				// on-screen order matches the list order.
				Item current = menu.get(position);
				if (current.getListener() != null) {
					current.getListener().onClick(view);
				}
				// The menu closes after every tap, including taps on entries with no listener,
				// such as the version entry.
				dismiss();
			}
		});

		mBuilder = new AlertDialog.Builder(context).setView(dView)
			.setCancelable(true)
			.create();
	}

	/**
	 * The order of these calls sets the display order: about, connection, reset, settings or
	 * authentication, home and launcher, index, and finally logout.
	 */
	private ArrayList<Item> get_MainMenu_Items() {
		ArrayList<Item> menu = new ArrayList<Item>();

		addVersionInfos(menu);

		addConnectionSettings(menu);

		addResetOption(menu);

		addSettingOption(menu);

		addHomeLauncherOptions(menu);

		addIndexOption(menu);

		addLogOutOption(menu);

		return menu;
	}

	private void addVersionInfos(ArrayList<Item> menu) {
		String details = "<i>" + UtilityClass.getLabelByUserLanguageName(context, "L_Version_Text") + "</i> : <b>[" + CMAP_Application.Version + "]</b>";
		// The second version line is added only when a user is stored and has the display-version
		// right.
		if (prefs.getUser() != null && CMAP_Application.user._HasRight("CMAP_DisplaySofwareVersion_Access")) {
			details += "<br/><i>" + UtilityClass.getLabelByUserLanguageName(context, "L_CMAP_Version_Text") + "</i> : <b>[" + CMAP_Application.CMAP_Version + "]</b>";
		}

		// The null listener makes this entry informational only; tapping it just closes the menu.
		menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context, "L_About_Text"), R.drawable.about, details, null));
		menuCount++;
	}

	private void addConnectionSettings(ArrayList<Item> menu) {
		// This entry appears only while the device is offline, and tapping it opens the wireless
		// settings.
		if (!RemoteUtilityClass.isInternetOn(context)) {
			menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context, "L_NoConnTitle_Text"), R.drawable.connct, UtilityClass.getLabelByUserLanguageName(context, "L_NoConnTitle_Text"), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilityClass.WIRELESS_SETTINGS(context);
				}
			}));
			menuCount++;
		}
	}

	private void addResetOption(ArrayList<Item> menu) {
		// Reset Option
		prefs.getUser();
		if (CMAP_Application.user != null && CMAP_Application.user._HasRight("CMAP_ResetEnvironment_Access")) {
			menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context, "L_Localization_Text"), R.drawable.globalization, UtilityClass.getLabelByUserLanguageName(context, "L_DomainChoose_Text"),

			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connectivity is checked again at click time, because it may have changed
					// since the menu was built.
					if (RemoteUtilityClass.isInternetOn(context)) {
						UtilityClass._ResetApplication(context);
					}
					else
						UtilityClass.ErrorToast(context);
				}
			}));
			menuCount++;
		}
	}

	private void addSettingOption(ArrayList<Item> menu) {
		// Settings Option
		if (!LoginUtilityClass.IsUserPublic()) {
			if (CMAP_Application.config.isActivateChangeSetting()) {
				menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context, "L_SettingsTitle_Text"), R.drawable.parameters, UtilityClass.getLabelByUserLanguageName(context, "L_SettingsDesc_Text"), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilityClass.GoSettings(context);
					}
				}));
			}

			// Change Password
			if (!CMAP_Application.config.isHiddenChangePassword() && !CMAP_Application.isExternalPrivate) {
				menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context, "L_Password_Text"), R.drawable.pass, UtilityClass.getLabelByUserLanguageName(context, "L_MustChangePass_Desc_Text"), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (RemoteUtilityClass.isInternetOn(context)) {
							UtilityClass.ShowChangePassDialog(context, true, false);
						}
						else {
							UtilityClass.ErrorToast(context);
						}
					}
				}));
				menuCount++;
			}

			// Notifications:
			if (!CMAP_Application.config.isNotificationHidden() && CMAP_Application.Notif_Count > 0) {
				menu.add(UtilityClass.get_NotificationItem(context));
			}
		}
		else {
			// Authentication option:
			menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context, "L_AuthTitle_Text"), R.drawable.key, UtilityClass.getLabelByUserLanguageName(context, "L_AuthDesc_Text"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RemoteUtilityClass.isInternetOn(context)) {
						UtilityClass.Authenticate(context, false);
					}
					else
						UtilityClass.ErrorToast(context);
				}
			}));
		}
	}

	private void addHomeLauncherOptions(ArrayList<Item> menu) {
		// Home menu
		if (CMAP_Application.config.isLauncherActivated()) {
			// The home entry reuses the shared home item and gives it a menu-specific description
			// and icon.
			if (!CMAP_Application.config.isHiddenGoToHomeMenu() && UtilityClass.isHomeOnly(context, false)) {
				Item Home = UtilityClass.get_HomeItem(CMAP_Application.config.isFastBarActivated(), context);
				Home.setItemDesc(UtilityClass.getLabelByUserLanguageName(context, "L_HomeDesc_Text"));
				Home.setMenu_Icon(R.drawable.home);
				menu.add(Home);
				menuCount++;
			}

			// launcher menu
			if (CMAP_Application.config.isLauncherActivated() && !UtilityClass.IsNullOrEmpty(helper.getLauncherItems()) && !CMAP_Application.config.isHiddenGoToLauncherMenu()) {
				Item Launcher = UtilityClass.get_LauncherItem(CMAP_Application.config.isFastBarActivated(), context);
				Launcher.setItemDesc(UtilityClass.getLabelByUserLanguageName(context, "L_LauncherDesc_Text"));
				Launcher.setMenu_Icon(R.drawable.dashbord);
				menu.add(Launcher);
				menuCount++;
			}
		}
	}

	private void addIndexOption(ArrayList<Item> menu) {
		// All four conditions must hold. For example, a start mode of "index" is enough even when
		// index is not activated, but the fast bar must still be on and mobility items must exist.
		if( !CMAP_Application.config.isHiddenGoToIndexMenu()
			&& !UtilityClass.IsNullOrEmpty(helper.getMobilityItems())
			&& (CMAP_Application.config.getStartMode().equals("index")||CMAP_Application.config.isIndexActivated())
			&& CMAP_Application.config.isFastBarActivated()
			){
			Item Index = UtilityClass.get_IndexItem(false, context);
			Index.setItemDesc(UtilityClass.getLabelByUserLanguageName(context, "L_IndexDesc_Text"));
			Index.setMenu_Icon(UtilityClass.getEmbeddedIcon("index"));
			menu.add(Index);
			menuCount++;
		}
	}

	private void addLogOutOption(ArrayList<Item> menu) {
		if (!LoginUtilityClass.IsUserPublic()&&!CMAP_Application.config.isHiddenLogginOutMenu()) {
			// The labels are final so the listener can reuse them as the title and text of the
			// logout confirmation dialog.
			final String log_Out_Txt = UtilityClass.getLabelByUserLanguageName(context, "L_LogOutTitle_Text");
			final String log_Out_Desc_Txt = UtilityClass.getLabelByUserLanguageName(context, "L_LogOutDesc_Text");
			// Logout item
			menu.add(new Item(log_Out_Txt, R.drawable.logout, log_Out_Desc_Txt, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilityClass._SetLogOutDialog(context, null, log_Out_Txt, log_Out_Desc_Txt);
				}
			}));
			menuCount++;
		}

	}
}
