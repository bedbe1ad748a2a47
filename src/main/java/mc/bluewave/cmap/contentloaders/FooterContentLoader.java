/*
 * Fills the footer fast bar from CMAP_Application._fastBar. The constructor creates a
 * FooterAdapter and adds its view to the given layout, centred horizontally. run then handles each
 * fast-bar item in turn: it caches the item's icon, wires its click through the NextItemProvider
 * for the given fragment, and adds it to the adapter. Afterwards it scrolls the bar once if
 * _RefreshFSB is set.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.RelativeLayout;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.FooterAdapter;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

public class FooterContentLoader implements Runnable
{
    private Context mContext;
    private FooterAdapter adapter;
    private NextItemProvider CPV;
    private Fragment fg;

    public FooterContentLoader(RelativeLayout rl, NextItemProvider CPV, Context context, Fragment fg, Items_Helper ih)
    {
        this.mContext = context;
        this.fg = fg;
        this.CPV = CPV;
        this.adapter = new FooterAdapter(mContext, ih);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addView(adapter._FSB(), lp);
    }

    @Override
    public void run()
    {
        try
        {
            // A null or empty item list adds nothing, but the _RefreshFSB scroll below can still
            // run.
            if (CMAP_Application._fastBar != null && !UtilityClass.IsNullOrEmpty(CMAP_Application._fastBar.getItems()))
            {
                for (Item item : CMAP_Application._fastBar.getItems())
                {
                    String IconSaveName = UtilityClass.ItemIconSaveName(item, "fsb");
                    UtilityClass.mAddBitmapIcone(mContext, item, IconSaveName);
                    CPV.onclickFastBar(item, fg);
                    adapter.addFooterItem(item, IconSaveName);
                }
            }

            if (CMAP_Application._RefreshFSB)
            {
                adapter.ScrollTo();
                // Cleared after scrolling, so later runs don't scroll again until the flag is set
                // once more.
                CMAP_Application._RefreshFSB = false;
            }
        }
        catch (Exception e)
        {
            Log.e("[Footer]", "Error", e);
        }
    }
}
