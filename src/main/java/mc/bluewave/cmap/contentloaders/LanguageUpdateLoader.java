/*
 * Lets the user pick a data language from a popup and pushes that choice to the server. work shows
 * the list with the current language preselected. A click stores its position, takes that
 * language's key, and posts it as the DataLanguage setting to PARAM_URL. On "XML_OK" the language
 * list is fetched from LN_PARAM_URL, and on "AUTH_OK" the app data is updated. Either request is
 * repeated when the reply is "SESSION_NEXT". The popup is static, so each new loader replaces the
 * one shared by all instances.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;
import mc.bluewave.cmap.ui.dialog.QuickAction;

public class LanguageUpdateLoader
{
    public static QuickAction<Language> quickAction;

    private Preferences prefs;
    private LoadingDialog progress;
    private Context mContext;
    /**
     * Defaults to the first language until a click sets it. A "SESSION_NEXT" retry reuses the last
     * clicked position.
     */
    private int position = 0;
    /**
     * Stays null until _SetLanguage runs. UpdateLanguageRequest reads it, so it must be set first.
     */
    private LN_Key ln_key;

    public LanguageUpdateLoader(Context cxt, View view)
    {
        this.mContext = cxt;

        quickAction = new QuickAction<Language>(mContext, view, 0);
        prefs = new Preferences(mContext);
        prefs.getLanguage();
    }

    public void work()
    {
        setLN_Dialog();
    }

    private void _UpdateLN_List()
    {
        if (RemoteUtilityClass.isInternetOn(mContext))
        {
            showProgress();
            RemoteUtilityClass.performOnBackgroundThread(mContext, mUpdateLN_Handler, "Languages", CMAP_Application.LN_PARAM_URL, null, null, null);
        }
        else
        {
            hideProgress();
            UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_Conn_Text"));
        }
    }

    private final Handler mUpdateLN_Handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String bundleResult = msg.getData().getString("RESPONSE");
            Log.i("[Update LN' Response]", "" + bundleResult);

            // The dialog is hidden before branching; a retry shows it again through
            // _UpdateLN_List.
            hideProgress();

            if (bundleResult.equalsIgnoreCase("AUTH_OK"))
            {
                UtilityClass._UpdateData(mContext);
            }
            else if (bundleResult.equalsIgnoreCase("SESSION_NEXT"))
            {
                // "SESSION_NEXT" here asks for the language list again, with no limit on retries.
                _UpdateLN_List();
            }
            else if (bundleResult.equalsIgnoreCase("CONN_KO"))
            {
                UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectionFail_Text"));
            }
            else
            {
                UtilityClass.show_Toast(mContext, bundleResult);
            }
        }
    };

    private void _UpdateLN()
    {
        if (RemoteUtilityClass.isInternetOn(mContext))
        {
            showProgress();
            UpdateLanguageRequest();
        }
        else
        {
            UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_No_Conn_Text"));
        }
    }

    private void UpdateLanguageRequest()
    {
        // The key's id is logged at error level so the request shows up in filtered logs.
        UtilityClass.Log("[Update Data LN]", ln_key.getCCO_ID() + "", Log.ERROR);
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new NameValuePair("DataLanguage", ln_key.getCCO_ID()));
        RemoteUtilityClass.performOnBackgroundThread(mContext, mUpdate_Handler, "Settings", CMAP_Application.PARAM_URL, RemoteUtilityClass.FormBody("Settings", form), "DataLanguage", ln_key.getCCO_ID() + "");
    }

    private final Handler mUpdate_Handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String bundleResult = msg.getData().getString("RESPONSE");
            Log.i("[Parameters' Response]", "" + bundleResult);

            // Hidden first because each branch either finishes or starts a request that shows it
            // again.
            hideProgress();

            if (bundleResult.equalsIgnoreCase("XML_OK"))
            {
                _UpdateLN_List();
            }
            else if (bundleResult.equalsIgnoreCase("SESSION"))
            {
                UtilityClass.show_Toast(mContext, "Session Expired !");
            }
            else if (bundleResult.equalsIgnoreCase("SESSION_NEXT"))
            {
                // Sends the same language again by re-reading the stored position.
                _SetLanguage();
            }
            else
            {
                UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext, "L_SettingsUpdateKO_Text"));
            }
        }
    };

    // get Current Language Saved Position
    private int getLnCurrentIndex()
    {
        // Stays -1 when no language matches CMAP_Application.LN, and -1 is then passed on as the
        // selected index.
        int index = -1;
        // Called before the loop because the loop reads CMAP_Application.languages.
        prefs.getLanguageList();
        for (int i = 0; i < CMAP_Application.languages.size(); i++)
        {
            if (CMAP_Application.languages.get(i).getLN_Key().equals(CMAP_Application.LN))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    // show languages popup
    private void setLN_Dialog()
    {
        quickAction.setOnItemClickListener(getListener());
        int currentIndex = getLnCurrentIndex();
        // The same index goes to the adapter, which marks the row, and to the popup.
        quickAction.addItems(new ListAdapter<Language>(mContext, CMAP_Application.languages, "list-language", false, currentIndex, true), currentIndex);
        quickAction.show();
    }

    // language list itemClick Listener
    private AdapterView.OnItemClickListener getListener()
    {
        return new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id)
            {
                onClickItem(clickedPosition);
            }
        };
    }

    // fire itemClick action
    private void onClickItem(int clickedPosition)
    {
        try
        {
            position = clickedPosition;
            _SetLanguage();
            // If _SetLanguage throws, the popup stays open because this line is skipped.
            quickAction.dismiss();
        }
        catch (Exception e)
        {
        }
    }

    // set selected language and send update
    private void _SetLanguage()
    {
        ln_key = CMAP_Application.languages.get(position).getLN_Key();
        _UpdateLN();
    }

    // show loading bar
    protected void showProgress()
    {
        // Created on first use and then reused, so repeated requests share one dialog.
        if (progress == null)
            progress = new LoadingDialog(mContext);
        progress.show();
    }

    // hide loading bar
    protected void hideProgress()
    {
        if (progress != null)
        {
            progress.dismiss();
        }
    }
}
