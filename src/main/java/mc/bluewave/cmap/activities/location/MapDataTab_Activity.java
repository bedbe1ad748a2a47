/*
 * Lets the user pick categories, subcategories or tags and a search radius, and writes the choice
 * into the shared CMAP_Application.geoCommand before a map is opened. Views and the distance range
 * are set up in onCreate, but list data loads only when setHostedFragment is first called. That
 * call runs _GetData and then fillTabHost, which rebuild the tabs, the checked rows and the
 * seekbar. The search button stores the checked ids and then either loads subcategories into the
 * category tab or starts the map, and onFgBack undoes the subcategory step. Tab identity is the
 * localized label text, and row i of each list must match index i of its backing list.
 */
package mc.bluewave.cmap.activities.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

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

public class MapDataTab_Activity extends Activity implements OnSeekBarChangeListener, IFragment
{

	private TextView rayon_value;
	private SeekBar seekbar;
	private TabHost tabHost;
	private Preferences prefs;
	/**
	 * Holds the rows that back currentList; setCurrentList points it at CatlistView, or at
	 * TaglistView when there is no category tab.
	 */
	private ListView listView;
	private ListView CatlistView;
	private ListView TaglistView;
	private StyledButton none,search , all;
	private RelativeLayout distance_RL;
	private ArrayList<Categorie> categories;
	/**
	 * Static, so every instance shares the range; setDistanceIntervals rewrites it from the admin
	 * config.
	 */
	private static int MAX_DISTANCE = 0;
	private static int MIN_DISTANCE = 0;
	private ArrayList<Categorie> subCategories;
	private ArrayList<Categorie> Tags;
	private ArrayList<Categorie> currentList;
	private String SUB_CAT_TAG;
	private static String CAT_TAG;
	private static String TAG_TAG;
	private static String TAG_ALL;
	private static String TAG_NONE;
	private static String SEARCH_TXT;
	/**
	 * Set once by setHostedFragment, whose first assignment triggers the data load; StartMap
	 * receives it.
	 */
	private HostFragment mHostedFragment;
	private ScrollView root;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the app is not ready, the application is restarted and every view and field stays
		// unset; onResume repeats the same check.
		if(UtilityClass.IsAppReady(this))
		{
			// prefs must exist before initContent, because setDistanceIntervals calls
			// prefs.getAdminConfig.
			prefs = new Preferences(this);
			prefs.getGeoCommand();
			initView();
			initContent();
		}
		else
		{
			UtilityClass._ReStart_Application(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(UtilityClass.IsAppReady(this))
		{
			// Before setHostedFragment has loaded data, both conditions are false, so a resume
			// does not touch selection or distance.
			if(shouldRefresh())
			{
				_ClearSelection();
				setSelection();
				initDistance();
			}
		}
		else
		{
			UtilityClass._ReStart_Application(this);
		}
	}

	private void initView()
	{	
		setContentView(R.layout.map_data_tab_fragment);
		root = (ScrollView)findViewById(R.id.scroll);
		StyleUtilityClass.setBackgroundColor(this, root);
		StyleUtilityClass.setPadding(this, getResources().getConfiguration().orientation, root);
	}

	private void _GetData(String type)
	{
		// Any other type string loads nothing but still rebuilds the tabs from the lists already
		// held.
		if(type.equals("categories"))
		{
			categories = Locations_Helper._Categories(this);
			Tags = Locations_Helper._Tags(this);
		}
		else if(type.equals("subcategories"))
		{
			subCategories = Locations_Helper._SubCategory(this);
		}
		fillTabHost();
	}

	private boolean shouldRefresh()
	{
		return (listView != null && currentList != null) || (TaglistView != null && Tags != null && Tags.size() > 0);
	}

	private void setCurrentList()
	{
		// Reads the current tab tag, so this must run after the tabs are added; the first tab
		// added becomes current, which is the category or subcategory tab when one exists and
		// otherwise the tag tab.
		String tag = tabHost.getCurrentTabTag();
		if(tag.equals(TAG_TAG))
		{
			listView = TaglistView;
			currentList = Tags;
		}
		else if(tag.equals(SUB_CAT_TAG))
		{
			listView = CatlistView;
			currentList = subCategories;
		}
		else if(tag.equals(CAT_TAG))
		{
			listView = CatlistView;
			currentList = categories;
		}
		// The rows show the restricted list (see getCatTab), so restricting here keeps listView
		// row i aligned with currentList index i.
		currentList = Locations_Helper.getListWithRestriction(this, currentList);
	}

	private void set_Local_Labels()
	{
		// These strings serve both as tab captions and as tab ids compared with equals later, so
		// two labels with the same text could not be told apart. The fields are static and each
		// onCreate rewrites them.
		SUB_CAT_TAG = UtilityClass.getLabelByUserLanguageName(this, "L_SubCat_Text");
		CAT_TAG = UtilityClass.getLabelByUserLanguageName(this, "L_Cat_Text");
		TAG_TAG = UtilityClass.getLabelByUserLanguageName(this, "L_Tag_Text");
		TAG_ALL = UtilityClass.getLabelByUserLanguageName(this, "L_All_Text");
		TAG_NONE = UtilityClass.getLabelByUserLanguageName(this, "L_None_Text");
		SEARCH_TXT = UtilityClass.getLabelByUserLanguageName(this, "L_SearchTitle_Text");
	}

	private void initContent()
	{
		 
		 set_Local_Labels();
		 setUpTabView();
		 CatlistView = (ListView) root.findViewById(R.id.catlist);
		 CatlistView.setItemsCanFocus(false);
		 StyleUtilityClass.setMenuListShape(this, CatlistView);
         TaglistView = (ListView) root.findViewById(R.id.taglist);
         TaglistView.setItemsCanFocus(false);
         StyleUtilityClass.setMenuListShape(this, TaglistView);
         distance_RL =(RelativeLayout)root.findViewById(R.id.rayonlayout) ;
         rayon_value = (TextView)root.findViewById(R.id.rayon_value) ;
         seekbar = (SeekBar)root.findViewById(R.id.slider);
         StyleUtilityClass.setSeekBar(this, seekbar);
         search = (StyledButton)root.findViewById(R.id.Next);
         search.setText(SEARCH_TXT);
         all = (StyledButton)root.findViewById(R.id.All);
         all.setText(TAG_ALL);
         none = (StyledButton)root.findViewById(R.id.None);
         none.setText(TAG_NONE);

         setDistanceIntervals();// set interval for seekbar
	}

	private void setUpTabView()
	{
		tabHost = (TabHost)root.findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
		      @Override
		      public void onTabChanged(String tabId) {
		    	  // Category tabs ask for single choice, the others for multiple choice. "All" is shown
		    	  // only when the resulting mode is ListView.CHOICE_MODE_MULTIPLE.
		    	  all.setVisibility(Locations_Helper.getListChoiceMode((tabId.equals(CAT_TAG) ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE)) == ListView.CHOICE_MODE_MULTIPLE ? View.VISIBLE :View.GONE);
		    	  none.setVisibility(View.VISIBLE);
		      }
		});
	}
	
	private void setDistanceIntervals()
	{
		try
        {
            prefs.getAdminConfig();
            // Any exception from the config read falls back to a range of 0 to 100.
            MIN_DISTANCE = CMAP_Application.config.getGeolocationDistanceMinimumValue();
            MAX_DISTANCE = CMAP_Application.config.getGeolocationDistanceMaximumValue();
        }
        catch (Exception e)
        {
            MIN_DISTANCE = 0;
            MAX_DISTANCE = 100;
        }
        
        // A distance of zero counts as unset and becomes the midpoint by integer division: 5 and
        // 20 give 12, and the fallback range gives 50.
        if(CMAP_Application.geoCommand.getDistance() == 0)
    		CMAP_Application.geoCommand.setDistance((MAX_DISTANCE + MIN_DISTANCE) / 2);
	}

	private void setRealDistance()
	{
		// Only the upper bound is clamped, so a distance below MIN_DISTANCE is kept. The two lines
		// after it run on every call, not only when clamping.
		if(CMAP_Application.geoCommand.getDistance() > MAX_DISTANCE)
			CMAP_Application.geoCommand.setDistance(MAX_DISTANCE);
			distance_RL.setVisibility(View.VISIBLE);
			StyleUtilityClass.setDefaultTextStyle(this, rayon_value, CMAP_Application.geoCommand.getDistance() + " " + Locations_Helper.DISTANCE_UNIT);

	}

	private void initDistance()
	{
		setRealDistance();
		// The seekbar works in offsets from MIN_DISTANCE. With 5 to 20 and a distance of 12, max
		// is 15 and progress is 7, and onProgressChanged adds MIN_DISTANCE back.
		seekbar.setMax(MAX_DISTANCE - MIN_DISTANCE);
		seekbar.setProgress(CMAP_Application.geoCommand.getDistance() - MIN_DISTANCE);
		// On the first call the listener is attached after setProgress, so that initial
		// setProgress does not reach onProgressChanged.
		seekbar.setOnSeekBarChangeListener(this);
	}

	private boolean checkData()
	{
		boolean result = false;
		// A non-null but empty subCategories means the subcategory load found nothing, so the map
		// opens at once and false leaves the tabs unchanged; null means no subcategory step has
		// happened yet.
		if(subCategories != null && subCategories.isEmpty())
		{
			CMAP_Application.geoCommand.setShouldRemoveCategories(false);
			UtilityClass.StartMap(this, mHostedFragment);
		}
		else
			if((categories != null && !categories.isEmpty()) || (Tags != null && !Tags.isEmpty()))
				result = true;
			else
			{
				// With neither categories nor tags, the host fragment is marked finished and an
				// error text is shown before the map starts anyway.
				CMAP_Application.geoCommand.setShouldRemoveCategories(false);
				onFragmentFinish(false);
				UtilityClass.StartMap(this, mHostedFragment);
			}
		return result;
	}
	
	private void fillTabHost()
	{		
		boolean proceed = checkData();
		if(proceed)
		{
			_ClearSelection();		
			clearTabs();
			// The category tab is added before the tag tab, so it gets index 0 and becomes
			// current.
			getCatTab();
			getTagTab();
			// Order matters: setCurrentList needs the tabs to exist, and setSelection indexes rows
			// by the currentList it sets.
			setCurrentList();
			setSelection();
			initDistance();
			search.setVisibility(View.VISIBLE);
			StyleUtilityClass.setPadding(this, getResources().getConfiguration().orientation, root);
		}
	}
	
	private void _ClearSelection()
	{
		CMAP_Application.geoCommand.setSelectedIDs(new ArrayList<String>());
	}
	
	private void setSelection()
	{
		setSelection(CatlistView, currentList);
		if(Tags != null && !Tags.isEmpty())
			setSelection(TaglistView, Tags);
	}
	
	private void setSelection(ListView list, ArrayList<Categorie> items)
	{
		Categorie cat;
		// Assumes row i shows items.get(i); rows found selected are checked, and no row is
		// unchecked here.
		for(int i = 0 ; i < items.size(); i++)
		{
			cat = items.get(i);
			if(Locations_Helper.isSelected(this, cat.getcID()))
			{
				list.setItemChecked(i, true);
				list.invalidate();
			}
		}
	}
	
	private void clearTabs()
	{
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
	}
	
	private void getTagTab()
	{
		setTabView(TAG_TAG, TaglistView, Tags, Locations_Helper.getListChoiceMode(ListView.CHOICE_MODE_MULTIPLE), true);
	}

	private boolean setTabView(String tag, ListView list, ArrayList<Categorie> data , int choiceMode, boolean right)
	{
		// A null or empty list adds no tab and returns false.
		if( !UtilityClass.IsNullOrEmpty(data))
		{
			ArrayList<String> dataList = new ArrayList<String>();
			for(Categorie cat : data)
			{
				dataList.add(cat.getcName());
			}
			list.setChoiceMode(choiceMode);
			// Multiple-choice lists pass true as the adapter's last argument.
			list.setAdapter(new ListAdapter(this , dataList, "list-map", choiceMode == ListView.CHOICE_MODE_MULTIPLE ? true : false));
			setupTab(list, tag, right);
			return true;
		}
		return false;
	}

	private void getCatTab()
	{
		// Subcategories, once loaded, replace categories in the shared CatlistView. Its rows are
		// the restricted list, as currentList is, so that row i is currentList.get(i).
		if(!UtilityClass.IsNullOrEmpty(subCategories))
			setTabView(SUB_CAT_TAG, CatlistView, Locations_Helper.getListWithRestriction(this, subCategories), Locations_Helper.getListChoiceMode(ListView.CHOICE_MODE_MULTIPLE), false);
		else if(!UtilityClass.IsNullOrEmpty(categories))
			setTabView(CAT_TAG, CatlistView, Locations_Helper.getListWithRestriction(this, categories), Locations_Helper.getListChoiceMode(ListView.CHOICE_MODE_SINGLE), false);
	}

	private void setAllSelection()
	{
		try
		{
			// In search this runs after setSelectedIDs, so geoCommand already holds the gathered
			// ids when _SetCurrentSelectedIDs is called; any exception is only logged and the
			// search goes on.
			Locations_Helper._ClearCurrentSelectedIDs(this, currentList);
			if(Tags != null)
				Locations_Helper._ClearCurrentSelectedIDs(this, Tags);
			Locations_Helper._SetCurrentSelectedIDs(this);
		}
		catch(Exception e)
		{
			Log.e("[Selection]", "Error" , e);
		}
	}
	
	private void setSelectedIDs()
	{
		if(currentList.size()>0)
		{
			for(int i = 0; i < currentList.size(); ++i)
			{
			        if (listView.isItemChecked(i))
					CMAP_Application.geoCommand._AddSelectedId(currentList.get(i).getcID());
			}
			// ArrayList.equals compares elements in order, so a current list holding the same
			// categories as categories is tracked as a category search, and anything else as a
			// subcategory search.
			String trackingName = (currentList.equals(categories) ? "Searchcategory" : "Searchsubcategory");
			AnalyticsHelper._TagGeoCategory(this, CatlistView, currentList, trackingName);
		}
                        
		if(Tags != null)
		{
			// Tags are read row by row whichever tab is shown, so checked tags are kept alongside
			// the checked categories.
			for(int i = 0; i < Tags.size(); ++i)
					if(TaglistView.isItemChecked(i))
						CMAP_Application.geoCommand._AddSelectedId(Tags.get(i).getcID());	
			AnalyticsHelper._TagGeoCategory(this, TaglistView, Tags, "Searchbrands");
		}
	}
	
	private void setSelection(boolean selected)
	{
		ListView view;
		ArrayList<Categorie> data;
		String tag = tabHost.getCurrentTabTag();
		if(tag.equals(TAG_TAG))
		{
			view = TaglistView;
			data = Tags;
		}
		else
		{
			view = listView;
			data = currentList;
		}
		// With false, _ClearSelection empties every id in geoCommand, including those from the
		// other tab, and an empty list clears nothing. With true, each row's id is appended as a
		// string.
		for (int i = 0; i < data.size(); i++) 
		{
			view.setItemChecked(i, selected);
			if(selected)
			{
				String id_st = "" + data.get(i).getcID();
				CMAP_Application.geoCommand._AddSelectedId(id_st);
			}
			else
				_ClearSelection();
		}
		view.invalidate();
	}
	

	private void setupTab(final ListView view, String tag, boolean right) 
	{
		
		View tabview = createTabView(tabHost.getContext(), tag, right);
		// The factory returns the list view already in the layout, so each tab shows that same
		// instance rather than a new view.
		TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new TabContentFactory() {
					public View createTabContent(String tag) {
						return view;
					}
				});
		tabHost.addTab(tabSpec);

	}

	private View createTabView(final Context context, final String text, boolean right) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		LinearLayout ln = (LinearLayout) view.findViewById(R.id.tabsLayout);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		setUpTabShape(context, ln, right, tv, text);
		return view;
	}
	
	private void setUpTabShape(final Context context, LinearLayout ln, boolean right, TextView tv, final String text)
	{
		// The final flag is true only when both tags and categories are non-empty, which is when
		// two tabs share the header.
		if(Tags != null && !Tags.isEmpty() && categories != null && !categories.isEmpty())
			StyleUtilityClass.setTabShape(context, ln, right, tv, text, true);
		else
			StyleUtilityClass.setTabShape(context, ln, right, tv, text, false);
		
	}
	
	// seekbar listener

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress ,boolean fromUser)
	{
		// fromUser is ignored, so setProgress calls made in code also rewrite the distance and its
		// label.
		CMAP_Application.geoCommand.setDistance(MIN_DISTANCE + progress);
	        rayon_value.setText(CMAP_Application.geoCommand.getDistance() + " " + Locations_Helper.DISTANCE_UNIT);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){}

	// life cycle
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{		
		super.onConfigurationChanged(newConfig);
		// Padding depends on orientation, so it is recomputed from the new configuration.
		StyleUtilityClass.setPadding(this, newConfig.orientation, root);
	}

	private boolean isMinimumListItemSelected(String tag)
	{
		ListView list;
		ArrayList<Categorie> data;
		if(tag.equals(TAG_TAG))
		{
			list = TaglistView;
			data = Tags;
		}
		else
		{
			list = listView;
			data = currentList;
		}
		// Chooses the tag list on the tag tab and otherwise the current category or subcategory
		// list, then leaves the minimum test to UtilityClass.
		return UtilityClass.isMinimumListItemSelected(list, data);
	}

	public void search(View view)
	{
		String tag = tabHost.getCurrentTabTag();
		if(isMinimumListItemSelected(tag))
		{
			setSelectedIDs();
			setAllSelection();
			// On the category tab a search is only a first step: subcategories are loaded and
			// fillTabHost shows them, or checkData opens the map when none come back.
			if(tag.equals(CAT_TAG))
				_GetData("subcategories");
			else
			{
				// Categories are flagged for removal only after a subcategory step: on the
				// subcategory tab the flag is true, and on the tag tab before any subcategory load
				// it is false.
				CMAP_Application.geoCommand.setShouldRemoveCategories(!UtilityClass.IsNullOrEmpty(subCategories));
				UtilityClass.StartMap(this, mHostedFragment);
			}
		}
		else
		{
			UtilityClass.ShowSelectCategoryDialog(this);
		}
	}

	public void selectAll(View view)
	{
		setSelection(true);
	}

	public void unSelectAll(View view)
	{
		setSelection(false);
	}
	
	public void setHostedFragment(HostFragment mHostedFragment) 
	{
		// Only the first host is kept, and only that call loads categories; later calls do
		// nothing.
		if(this.mHostedFragment == null)
		{
			this.mHostedFragment = mHostedFragment;
			_GetData("categories");
		}
	}


	@Override
	public boolean onFgMenu() {
		return false;
	}


	@Override
	public void sendUserTruck() {}


	@Override
	public boolean onFgBack() {
		boolean result = false;
		// Back is consumed only while subcategories are shown. Their stored ids are cleared, the
		// list is set to null so checkData treats it as not loaded, and fillTabHost brings back
		// the category tab; otherwise false lets the host handle back.
		if(!UtilityClass.IsNullOrEmpty(subCategories))
		{
			Locations_Helper._ClearCurrentSelectedIDs(this, currentList);
			subCategories.clear();
			subCategories = null;
			fillTabHost();
			result = true;
		}
		return result;
	}


	@Override
	public void reloadDocument() {}


	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		try{
		boolean insideList;
		// Any exception thrown in this method is caught and ignored.
		String tag = tabHost.getCurrentTabTag();
		if(tag.equals(TAG_TAG))
			insideList = UtilityClass.isViewContains(TaglistView ,(int)ev.getRawX(),(int)ev.getRawY());
		else
			insideList = UtilityClass.isViewContains(CatlistView ,(int)ev.getRawX(),(int)ev.getRawY());
		
		// A touch inside the shown list stops the scroll view from taking the gesture so the list
		// can scroll; otherwise the request is made on the list itself.
		if(insideList)
		{
			root.requestDisallowInterceptTouchEvent(true);
		}
		else{
			if(tag.equals(TAG_TAG))
				TaglistView.requestDisallowInterceptTouchEvent(true);
			else
				CatlistView.requestDisallowInterceptTouchEvent(true);
		}
		}catch(Exception e){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		// Back is reported unhandled without calling super, and onFgBack handles back for the
		// host. Other keys go to the parent activity when this one is embedded.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		if(getParent() != null)
		{
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);	
	}

	private void onFragmentFinish(boolean error)
	{
		// Does nothing when there is no parent activity.
		Activity parent = getParent();
		if(parent != null)
		{	
			UtilityClass._MarkFragmentAsFinish(mHostedFragment);
			UtilityClass._ShowTextViewError(this, root,UtilityClass._DocumentErrorText(this));
		}
	}
	
	@Override
	public void onReceivedError(String description) {}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Releases the host reference and the tabs built around the shared list views.
		mHostedFragment = null;
		if(tabHost != null)
			tabHost.clearAllTabs();
		UtilityClass.Log("[GeoLocation Data]", "Destroyed", Log.DEBUG);
	}
	
}
