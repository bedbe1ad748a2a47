/*
 * Refreshes the current user's tag rules on the server and repaints the app when they change.
 * Redirect shows a loading dialog, snapshots the user's tags, and posts a "refreshtaguser" request
 * in the background; mHandlerUserTagRules receives the reply and either rebuilds the content views
 * or just reloads the current document. When shouldRefreshCache is set, a separate thread also
 * downloads the document HTML into the WebCache folder and reloads it. In that case that thread,
 * not UpdateAppContentViews, dismisses the dialog.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;
import mc.bluewave.cmap.ui.pulltorefreshview.PullToRefreshScrollView;

public class UserTagRulesStrategy implements ICommandStrategy
{
    private LoadingDialog prg;
    private Activity activity;
    private CmdTransferObject cmd_data;
    private ArrayList<String> oldTags;

    @Override
    public void RedirectDiffered(Command cmd)
    {
    }

    @Override
    public void Redirect(CmdTransferObject cmd_data)
    {
        this.cmd_data = cmd_data;
        // Kept as a field because the handler and the cache thread use it later to reload the
        // document and repaint the footer.
        activity = UtilityClass.getMainEntryActivity(cmd_data.cxt());
        prg = new LoadingDialog(cmd_data.cxt());
        prg.show();

        // Snapshot taken before the request so the handler can compare against it: a copy, since
        // the parser refills the user's own list. It stays null when there is no user or the user
        // has no tags.
        if (CMAP_Application.user != null && CMAP_Application.user._HasTags())
            oldTags = new ArrayList<String>(CMAP_Application.user.Tags());

        ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
        nvp.add(new NameValuePair("cmd", "refreshtaguser"));
        // The reply arrives in mHandlerUserTagRules under the "RESPONSE" key of the message
        // bundle.
        RemoteUtilityClass.performOnBackgroundThread(cmd_data.cxt(), mHandlerUserTagRules, "User_Tag", CMAP_Application.PROVIDER_URL, RemoteUtilityClass.FormBody("User_Tag", nvp), null, null);

        // Runs at the same time as the tag request, so the cache thread and the handler can finish
        // in either order.
        if (cmd_data.shouldRefreshCache)
            refreshCachedDocument();
    }

    private void refreshCachedDocument()
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    if (RemoteUtilityClass.isInternetOn(cmd_data.cxt()))
                    {
                        // The file name comes from both the document URL and its version, so a new
                        // version is saved under a different name.
                        File file = new File(UtilityClass.createDir(cmd_data.cxt(), "WebCache") + "/" + NavigationsUtilityClass.setItemSaveName(cmd_data.documentUrl, cmd_data.documentVersion));
                        UtilityClass.saveFile(file, UtilityClass.StringToInputStream_UTF8(RemoteUtilityClass.getHTML(cmd_data.cxt(), cmd_data.documentUrl)));
                        UtilityClass.LogE("[WebFile:Saved]", " " + file.getPath());

                        // Reloads only after the file is written, so the page picks up the fresh
                        // copy. When the device is offline nothing is saved and this thread
                        // neither reloads nor hides the dialog.
                        reloadWebPage();
                        hidePrg();
                    }
                }
                catch (Exception e)
                {
                    Log.e("[WebFile:Error]", "Save", e);
                    hidePrg();
                }
            }
        }.start();
    }

    private void UpdateAppContentViews()
    {
        // Resets the stored item data before the views are rebuilt from it.
        new Items_Helper(cmd_data.cxt()).resetData();

        if (activity instanceof Main_Entry && (((Main_Entry) activity).isHomeScreen))
        {
            // With cache refresh on, the cache thread reloads after saving, so the page is not
            // reloaded twice.
            if (!cmd_data.shouldRefreshCache)
                reloadWebPage();

            // Footer and side menu are views, so they are rebuilt on the UI thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The flag is set before SetFooter so that the footer is rebuilt rather than
                    // kept.
                    CMAP_Application._ShouldRefreshFooter = true;
                    ((Main_Entry) activity).SetFooter();

                    if (CMAP_Application.mSideMenuWrapper != null)
                    {
                        new SideMenuContentLoader(activity, (PullToRefreshScrollView) activity.findViewById(R.id.side_wrap), (LinearLayout) activity.findViewById(R.id.actions)).run();

                    }
                }
            });
        }
        else
        {
            // Off the home screen, the start activity is launched again instead of patching views
            // in place.
            UtilityClass.StartActivity(cmd_data.cxt(), UtilityClass.get_Start_Intent(cmd_data.cxt()));
        }

        if (!cmd_data.shouldRefreshCache)
            hidePrg();

        UtilityClass.LogI("[Main Layout]", "rePainted !");
    }

    private void hidePrg()
    {
        if (prg != null && prg.isShowing())
            prg.dismiss();
    }

    private void reloadWebPage()
    {
        if (activity != null && activity instanceof Main_Entry)
        {
            ((Main_Entry) activity).reloadDocument();
            UtilityClass.LogI("[current document]", "reLoaded !");
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this strategy.
     */
    private Handler mHandlerUserTagRules = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String res = msg.getData().getString("RESPONSE");
            UtilityClass.LogD("[User Tag Rules]", "" + res);

            if (res.equals("User_Tags_OK"))
            {
                // Compares the tags the parser has just refilled against the snapshot taken in
                // Redirect. Only a change triggers the full repaint.
                if (CMAP_Application.user._UserTagRuleChanged(oldTags))
                {
                    UpdateAppContentViews();
                }
                else
                {
                    reloadWebPage();
                    hidePrg();
                }
            }
            else
            {
                reloadWebPage();
                hidePrg();
                // Only a connection failure shows a toast. Any other reply just reloads the page
                // quietly.
                if (res.equals("CONN_KO"))
                    UtilityClass._ShowErrorToast(cmd_data.cxt());
            }
        }
    };

    @Override
    public boolean doNeedConnection()
    {
        return true;
    }
}
