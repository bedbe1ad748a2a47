/*
 * Shows the visible sub-items of an album, found by the URL suffix argument, in a photo grid.
 * onActivityCreated creates the NextItemProvider and Items_Helper, reads the arguments and runs
 * populate_photos. That method sets the column count by orientation, starts a GridContentLoader
 * and gives each item a tap listener that opens it as the current album photo. When the admin
 * config allows customization, each item also gets a long-press listener that opens a shortcuts
 * dialog. onResume tags analytics unless told not to, and onDestroy releases the loader if one was
 * made.
 */
package mc.bluewave.cmap.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.GridContentLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.ShortCuts_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Photo_Album_Fragment extends Fragment implements IFragment
{
    private GridContentLoader gridLoader;
    private GridView gridView;
    private NextItemProvider CPV;
    private String URL_Suffix, analytic_tag;
    private ArrayList<Item> listItems;
    private Items_Helper mHelper;
    private boolean noUserTruck = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // When the app is not ready, no album is loaded and the application is restarted.
        if (UtilityClass.IsAppReady(getActivity()))
        {
            CPV = new NextItemProvider(getActivity());
            mHelper = new Items_Helper(getActivity());
            setExtras();
            populate_photos();
        }
        else
            UtilityClass._ReStart_Application(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (UtilityClass.IsAppReady(getActivity()))
        {
            // Analytics is tagged on every resume, including the first one after creation, unless
            // the noUserTruck argument is true.
            if (!noUserTruck)
                sendUserTruck();
        }
        else
            UtilityClass._ReStart_Application(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        gridView = (GridView) inflater.inflate(R.layout.album_fragment,
                container, false);
        StyleUtilityClass.setBackgroundColor(getActivity(), gridView);
        return gridView;
    }

    private void setExtras()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Without arguments, URL_Suffix stays null and is passed as it is to the lookup in
            // populate_photos.
            URL_Suffix = bundle.getString("URL_Suffix");
            analytic_tag = bundle.getString("analytic_tag");
            noUserTruck = bundle.getBoolean("noUserTruck", false);
        }
    }

    private void populate_photos()
    {
        // Two columns by default and three in landscape; onConfigurationChanged applies the same
        // rule later.
        int col = 2;
        Item album = mHelper.getItemByURLSuffix(URL_Suffix);
        // An unknown album, an album without a suffix or one with no visible photos leaves the
        // column count unset and gridLoader null.
        if (album != null && album.getURLSuffix() != null)
        {
            listItems = mHelper._GetVisibileItems(album.getSubItems());
            if (listItems.size() > 0)
            {
                col = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3
                        : col;
                gridView.setNumColumns(col);
                gridLoader = new GridContentLoader(getActivity(), gridView,
                        listItems, false);
                gridLoader.run();
                // Each item gets its own listeners; the final loop variable lets the anonymous
                // classes capture that item.
                for (final Item item : listItems)
                {
                    item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            CPV.setAlbumCurrentPhoto(item, analytic_tag);

                        }
                    });
                    // The admin setting is read again for every item; when customization is off,
                    // any earlier long-click listener on the item is cleared.
                    if (new Preferences(getActivity()).getAdminConfig()
                            .isCustomizationActivated())
                        item.setOnLongClickListener(new View.OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View v)
                            {
                                new ShortCuts_Dialog(getActivity(),
                                        Photo_Album_Fragment.this, item);
                                // Returns false after the dialog is created, so the long click is
                                // reported as not consumed.
                                return false;
                            }
                        });
                    else
                        item.setOnLongClickListener(null);
                }
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only the column count changes; the loader and item listeners stay as they were.
        int col = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3
                : 2;
        gridView.setNumColumns(col);
    }

    /**
     * The host's back and menu calls are not handled here, and the touch, error, result and reload
     * callbacks do nothing.
     */
    @Override
    public boolean onFgBack()
    {
        return false;
    }

    @Override
    public void onFgTouchEvent(MotionEvent ev)
    {

    }

    @Override
    public boolean onFgMenu()
    {
        return false;
    }

    @Override
    public void onReceivedError(String description)
    {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void reloadDocument()
    {

    }

    @Override
    public void sendUserTruck()
    {

        // Without an analytic_tag argument, nothing is tagged.
        if (analytic_tag != null)
            AnalyticsHelper._TagDocument(getActivity(), analytic_tag);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // the loader only exists when the album had visible photos
        if (gridLoader != null)
            gridLoader.onDistroy();
        UtilityClass.LogE("[Photo Album]", "Destroy");
    }

}
