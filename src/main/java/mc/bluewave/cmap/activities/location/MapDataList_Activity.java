/*
 * Shows a pickable list of location brands, categories or subcategories and writes the user's
 * picks into the geo command held by the application before the map opens. onCreate builds the
 * layout, the list and the labels. Data is loaded only once a host calls setHostedFragment, which
 * fetches the list named by the destination extra. Picking categories reloads the same list with
 * subcategories, while picking brands or subcategories starts the map. In single-choice mode a tap
 * ends the step; in multiple mode the All, None and Search buttons drive it, and onFgBack steps
 * from subcategories back to categories.
 */
package mc.bluewave.cmap.activities.location;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class MapDataList_Activity extends Activity implements AdapterView.OnItemClickListener, IFragment {

    /**
     * Names which list to show; setExtras replaces a missing or empty extra with "map".
     */
    private String destination = "";
    private Preferences prefs;
    private StyledButton search, all, none;
    /**
     * currentList holds the rows actually shown after restriction, and list positions index into
     * it for both check state and IDs.
     */
    private ArrayList<Categorie> categories, subCategories, Tags, currentList;
    private ListView listView;
    // region Labels
    private static String ALL_TXT;
    private static String NONE_TXT;
    private static String SEARCH_TXT;
    private String currentType;
    private RelativeLayout root;

    /**
     * Set once by setHostedFragment, passed to StartMap, and dropped in onDestroy.
     */
    private HostFragment mHostedFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is not ready, the activity restarts the application instead of building its
        // views.
        if (UtilityClass.IsAppReady(this)) {
            setExtras();
            prefs = new Preferences(this);
            prefs.getGeoCommand();
            initView();
            // The list and the buttons are looked up inside root, so they are skipped if the
            // layout has no such view.
            if (root != null) {
                setUpListView();
                // Labels must be read before _AddButtons, which writes them onto the buttons.
                setLabels();
                _AddButtons();

            }
        } else {
            UtilityClass._ReStart_Application(this);
        }
    }

    private void initView() {
        setContentView(R.layout.map_data_list_fragment);
        root = (RelativeLayout) findViewById(R.id.top);
        StyleUtilityClass.setBackgroundColor(this, root);
        StyleUtilityClass.setPadding(this, getResources().getConfiguration().orientation, root);

    }

    private void setExtras() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            destination = args.getString("destination");
        }
        destination = UtilityClass.IsNullOrEmpty(destination) ? "map" : destination;
    }

    /**
     * Only the list matching type is reloaded into its own field, so loading subcategories keeps
     * categories for going back; any non-empty type still reaches fillListView.
     */
    private void _GetData(String type) {
        if (!UtilityClass.IsNullOrEmpty(type)) {
            if (type.equals("brands")) {
                Tags = Locations_Helper._Tags(this);
            } else if (type.equals("categories")) {
                categories = Locations_Helper._Categories(this);
            } else if (type.equals("subcategories")) {
                subCategories = Locations_Helper._SubCategory(this);
            }
            fillListView(type);
        }
    }

    private void setLabels() {

        ALL_TXT = UtilityClass.getLabelByUserLanguageName(this, "L_All_Text");
        NONE_TXT = UtilityClass.getLabelByUserLanguageName(this, "L_None_Text");
        SEARCH_TXT = UtilityClass.getLabelByUserLanguageName(this, "L_SearchTitle_Text");
    }

    /**
     * The three buttons are looked up only in multiple mode and stay null otherwise;
     * showMultipleSelectionButtons runs under the same isMultiple check.
     */
    private void _AddButtons() {
        if (CMAP_Application.geoCommand.isMultiple()) {
            search = (StyledButton) root.findViewById(R.id.Next);
            search.setText(SEARCH_TXT);
            all = (StyledButton) root.findViewById(R.id.All);
            all.setText(ALL_TXT + " ");
            none = (StyledButton) root.findViewById(R.id.None);
            none.setText(NONE_TXT + " ");
        }
    }

    private void setUpListView() {
        listView = (ListView) root.findViewById(android.R.id.list);
        StyleUtilityClass.setMenuListShape(this, listView);
        listView.setOnItemClickListener(this);
    }

    private void showMultipleSelectionButtons() {
        all.setVisibility(View.VISIBLE);
        none.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);

    }

    private void fillListView(String type) {
       currentType = type;
        // An empty list for the requested type ends the step with an error text instead of showing
        // an empty list.
        if (type.equals("subcategories") && UtilityClass.IsNullOrEmpty(subCategories) ||
                type.equals("categories") && UtilityClass.IsNullOrEmpty(categories) ||
                type.equals("brands") && UtilityClass.IsNullOrEmpty(Tags)) {
            CMAP_Application.geoCommand.setShouldRemoveCategories(false);
            onFragmentFinish(false);

        } else {
            // The geo command's selection is emptied first; checked rows are rebuilt from what
            // Locations_Helper.isSelected reports.
            _ClearSelection();
            currentList = Locations_Helper.getListWithRestriction(this, getCurrentListItems());
            _PopulateDataWithSelection();
        }
    }

    /**
     * Loaded subcategories always win; otherwise categories when the destination asks for them,
     * else the brand Tags. After drilling down from categories this returns subCategories until
     * onFgBack sets it to null.
     */
    private ArrayList<Categorie> getCurrentListItems() {
        return !UtilityClass.IsNullOrEmpty(subCategories) ? subCategories :
                destination.equals("categories") ? categories : Tags;
    }

    /**
     * The adapter is set just before the first row is checked, since checking needs the rows in
     * place; with nothing selected it is set once after the loop.
     */
    private void _PopulateDataWithSelection() {
        boolean dataPopulated = false;
        for (int i = 0; i < currentList.size(); i++) {
            Categorie c = currentList.get(i);
            if (Locations_Helper.isSelected(this, c.getcID())) {
                if (!dataPopulated) {
                    populateList();
                    dataPopulated = true;
                }
                listView.setItemChecked(i, true);
                listView.invalidate();
            }
        }
        if (!dataPopulated) {

            populateList();
        }

    }

    private void setListChoice() {
        if (CMAP_Application.geoCommand.isMultiple()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            showMultipleSelectionButtons();
        } else listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }


    /**
     * Choice mode is applied before the adapter, so the new rows use single or multiple checking
     * from the start.
     */
    private void populateList() {
        ArrayList<String> items = new ArrayList<String>();
        for (Categorie c : currentList) {
            items.add(c.getcName());
        }

        setListChoice();
        listView.setAdapter(new ListAdapter(this, items, "list-map", CMAP_Application.geoCommand.isMultiple()));
        listView.setVisibility(View.VISIBLE);
    }

    private void _ClearSelection() {
        CMAP_Application.geoCommand.setSelectedIDs(new ArrayList<String>());
    }

    /**
     * Clears the stored IDs for the shown rows, then stores the geo command's current selection; a
     * failure is logged and the step continues.
     */
    private void setAllSelection() {

        try {
            Locations_Helper._ClearCurrentSelectedIDs(this, currentList);
            Locations_Helper._SetCurrentSelectedIDs(this);

        } catch (Exception e) {
            Log.e("[Selection]", "Error", e);

        }

    }
    /**
     * A categories pick stays in this activity and loads subcategories. A brands pick starts the
     * map with shouldRemoveCategories false, and a subcategories pick starts it with true. The
     * analytics call runs after either branch.
     */
    private void _Next() {
        setAllSelection();
        String searchType = "";
        if (currentType.equals("categories")) {
            searchType = "Searchcategory";
            _GetData("subcategories");

        } else {
            if (currentType.equals("brands")) {
                searchType = "Searchbrands";
                CMAP_Application.geoCommand.setShouldRemoveCategories(false);
            } else if (currentType.equals("subcategories")){
                searchType = "Searchsubcategory";
                CMAP_Application.geoCommand.setShouldRemoveCategories(true);
            }
            UtilityClass.StartMap(this, mHostedFragment);

        }
        AnalyticsHelper._TagGeoCategory(this, listView, currentList, searchType);
    }

    private void setSelectedIDs() {
        // The checked rows are the whole selection; IDs added by select all are dropped first.
        _ClearSelection();
        for (int i = 0; i < currentList.size(); i++) {
            if (listView.isItemChecked(i)) {
                CMAP_Application.geoCommand._AddSelectedId(currentList.get(i).getcID());
            }
        }
    }

    /**
     * Checks or unchecks every row. Select all appends each row's ID without clearing first;
     * unselect clears the whole selection on each pass, which ends the same as clearing once.
     */
    private void setSelection(boolean selected) {
        for (int i = 0; i < currentList.size(); i++) {
            listView.setItemChecked(i, selected);
            if (selected) {
                String id_st = "" + currentList.get(i).getcID();
                CMAP_Application.geoCommand._AddSelectedId(id_st);
            } else {
                _ClearSelection();
            }
        }
        listView.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only single mode acts on a tap: the tapped ID replaces the selection and the step moves
        // on at once. In multiple mode the list view just toggles the check, and search gathers
        // the IDs.
        if (currentList != null) {
            String id_st = "" + currentList.get(position).getcID();
            if (listView.isItemChecked(position)) {
                if (!CMAP_Application.geoCommand.isMultiple()) {
                    _ClearSelection();
                    CMAP_Application.geoCommand._AddSelectedId(id_st);
                    _Next();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The padding depends on orientation, so it is reapplied for the new one.
        StyleUtilityClass.setPadding(this, newConfig.orientation, root);
    }

    public void search(View v) {
        // The step goes on only when enough rows are checked; the IDs are then rebuilt from the
        // checked rows. Otherwise the user is asked to pick a category.
        if (UtilityClass.isMinimumListItemSelected(listView, currentList)) {
            setSelectedIDs();
            _Next();
        } else {
            UtilityClass.ShowSelectCategoryDialog(this);
        }
    }

    public void selectAll(View v) {
        setSelection(true);
    }

    public void unSelectAll(View v) {
        setSelection(false);
    }



    public void setHostedFragment(HostFragment parent) {
        // Only the first host counts; later calls neither replace it nor reload the data.
        if (mHostedFragment == null) {
            mHostedFragment = parent;
            _GetData(destination);
        }
    }

    @Override
    public boolean onFgBack() {
        boolean result = false;
        // Back is consumed only when subcategories reached from categories are showing. Their
        // stored IDs are cleared, the list is dropped so getCurrentListItems falls back to
        // categories, and categories are shown again. Otherwise false leaves back handling to the
        // host.
        if (destination.equals("categories") && currentList.equals(subCategories)) {
            Locations_Helper._ClearCurrentSelectedIDs(this, currentList);
            subCategories.clear();
            subCategories = null;
            fillListView(destination);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not handled here. Other keys go to the parent activity when this one is
        // embedded, else to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return getParent() != null ? getParent().onKeyDown(keyCode, event)
                : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFgTouchEvent(MotionEvent ev) {
    }

    @Override
    public void sendUserTruck() {
    }

    @Override
    public void reloadDocument() {
    }

    @Override
    public boolean onFgMenu() {
        return false;
    }

    private void onFragmentFinish(boolean error) {
        Activity parent = getParent();


        // The error text is shown only when this activity is embedded in a parent.
        if (parent != null) {

            UtilityClass._ShowTextViewError(this, root, UtilityClass._DocumentErrorText(this));
        }

    }

    @Override
    public void onReceivedError(String description) {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHostedFragment = null;
        UtilityClass.LogE("[GeoLocation Data]", "Destroyed");
    }
}
