/*
 * Fills a ListView with items. The constructor reads whether list icons are enabled in the admin
 * config and binds a ListAdapter labelled with the category. run then adds every item, caching its
 * icon first when icons are on.
 */
package mc.bluewave.cmap.contentloaders;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

public class ListContentLoader implements Runnable
{
    private ArrayList<Item> items;
    private Context mContext;
    private ListAdapter<Item> adapter;
    /**
     * Starts as true and keeps that value if reading the admin config throws.
     */
    private boolean iconExist = true;

    public ListContentLoader(Context mContext, ListView lst, ArrayList<Item> itms, String catLabel)
    {
        this.mContext = mContext;
        try
        {
            this.items = itms;
            iconExist = new Preferences(mContext).getAdminConfig().isItemListIcon();
        }
        catch (Exception e)
        {
        }
        // A null or empty category label becomes "" before it reaches the adapter.
        adapter = new ListAdapter<Item>(mContext, "item-list", UtilityClass.IsNullOrEmpty(catLabel) ? "" : catLabel);
        lst.setAdapter(adapter);
    }

    @Override
    public void run()
    {
        for (Item item : items)
        {
            // Stays null when icons are off, so the adapter gets the item without an icon name.
            String IconSaveName = null;
            if (iconExist)
            {
                IconSaveName = UtilityClass.ItemIconSaveName(item, "cn");
                UtilityClass.mAddBitmapIcone(mContext, item, IconSaveName);
            }
            adapter.addListItem(item, IconSaveName);
        }
    }

    /**
     * Gives callers the adapter that run fills.
     */
    public ListAdapter<Item> getAdapter()
    {
        return adapter;
    }

}
