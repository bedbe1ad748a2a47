/*
 * Loads items into a GridView. The constructor binds a fresh GridViewAdapter and gives dashboard
 * grids a border. run caches each item's icon and adds the item to the adapter, and onDistroy
 * disposes of that adapter.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.widget.GridView;

import java.util.ArrayList;

import mc.bluewave.cmap.adapters.GridViewAdapter;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class GridContentLoader implements Runnable
{
    private ArrayList<Item> items;
    private Context mContext;
    private GridViewAdapter adapter;
    private boolean dashboard;

    public GridContentLoader(Context mContext, GridView gView, ArrayList<Item> itms, boolean dashboard)
    {
        this.mContext = mContext;
        this.items = itms;
        this.dashboard = dashboard;
        adapter = new GridViewAdapter(mContext, dashboard);
        gView.setAdapter(adapter);

        if (dashboard)
            StyleUtilityClass.setLN_Border(gView, mContext);
    }

    @Override
    public void run()
    {
        try
        {
            String IconSaveName;
            for (Item item : items)
            {
                // Dashboard and ordinary grids use different icon name suffixes, so their icons
                // are cached separately.
                IconSaveName = UtilityClass.ItemIconSaveName(item, dashboard ? "_ln" : "cn");
                UtilityClass.mAddBitmapIcone(mContext, item, IconSaveName);
                adapter.addGridItem(item, IconSaveName);
            }
        }
        catch (Exception e)
        {
        }
    }

    public void onDistroy()
    {
        adapter.dispose();
    }
}
