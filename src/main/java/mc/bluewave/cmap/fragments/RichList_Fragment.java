/*
 * Displays a list of catalog items, each opening its next screen when tapped, and optionally
 * opening a shortcuts dialog on long press. Items come either from the static factories or, when
 * none are given, from the item database by the URL suffix in the arguments, with "index" meaning
 * the first catalog entry. Only visible items are kept. An empty result shows the empty view
 * instead of the list. Each resume sends a home-page or document analytics tag.
 */
package mc.bluewave.cmap.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.ShortCuts_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class RichList_Fragment extends ListFragment {

	private ArrayList<Item> listItems;
	private String title;
	private ListView list;
	private String URL_Suffix;
	private Items_Helper mHelper;
	/**
	 * Special suffix for the root list, which is read from the catalog rather than looked up as an
	 * item.
	 */
	private static final String INDEX_URL_SUFFIX="index";
	private ListAdapter<Item> adapter;
	private NextItemProvider CPV;
	private View empty;
	private boolean simple_list=false;
	private String analytic_tag;
	/**
	 * Passed to the list adapter. Only newSearchInstance sets it.
	 */
	private String prefix="";
	private boolean isHomeScreen=false;
	private Preferences prefs;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The helpers are created before setExtras and populate_list because SetList and the click
		// listeners use them.
		if(UtilityClass.IsAppReady(getActivity())){
			CPV=new NextItemProvider(getActivity());
			prefs=new Preferences(getActivity());
			mHelper = new Items_Helper(getActivity());
			setExtras();
			populate_list();
		}else
			UtilityClass._ReStart_Application(getActivity());
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(UtilityClass.IsAppReady(getActivity()))
			sendDocumentTag();
		else
			UtilityClass._ReStart_Application(getActivity());
	}

	private void sendDocumentTag() {
			// The home-page tag takes precedence, so a home-screen list never sends its
			// analytic_tag.
			if(isHomeScreen)
				AnalyticsHelper._TagHomePage(getActivity());
			else if(analytic_tag!=null)
			AnalyticsHelper._TagDocument(getActivity(),analytic_tag);
	
	}

	private void setExtras() {
		Bundle bundle = getArguments();
		if(bundle!=null){
			title=bundle.getString("title");
			URL_Suffix=bundle.getString("URL_Suffix");
			simple_list=bundle.getBoolean("simple_list");
			analytic_tag=bundle.getString("analytic_tag");
			isHomeScreen=bundle.getBoolean("isHomeScreen",false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.liste_fragment, container, false);
		StyleUtilityClass.setBackgroundColor(getActivity(), root);
		list = (ListView)root.findViewById(android.R.id.list);
		empty=root.findViewById(R.id.empty);
		return root;
	}
	public static ListFragment newInstance(ArrayList<Item> listItems){
	   RichList_Fragment f=new RichList_Fragment();
	   // Presetting listItems makes SetList skip the database lookup, although visibility
	   // filtering still applies.
	   f.listItems=listItems;
	   return f;
	}
	
	
	public static ListFragment newSearchInstance(ArrayList<Item> listItems,String prefix){
		   RichList_Fragment f=new RichList_Fragment();
		   f.listItems=listItems;
		   f.prefix=prefix;
		   return f;
	}
	private void SetList() {
			try {
				// For "index", the sub-items of the first catalog item are used, and an empty or
				// missing catalog gives an empty list.
				if(listItems==null){
					if(URL_Suffix.equals(INDEX_URL_SUFFIX)){
					    CatalogItem items  = mHelper.getMobilityItems();
						if(items!=null && items.getItems().size()>0)
							listItems =items.getItem(0).getSubItems();
						else
							listItems=new ArrayList<Item>();
					}else
						listItems=mHelper.getItemByURLSuffix(URL_Suffix).getSubItems();
				}
				// Any exception in this block is swallowed, leaving listItems as it was before the
				// failing step.
				listItems=mHelper._GetVisibileItems(listItems);
			} catch (Exception e) {}
	}

	private void populate_list() {

		SetList();
		if (!UtilityClass.IsNullOrEmpty(listItems)) {
			StyleUtilityClass.setListShape(getActivity(), list);
			// Each item gets its own listener, which captures that item, so a tap always opens the
			// item it was set on.
			for(final Item item:listItems){
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CPV.setNextByType(v, item,analytic_tag);
					}
				});

				// Long press is attached only when admin customization is on. Otherwise a long
				// press has no handler from here.
				if(prefs.getAdminConfig().isCustomizationActivated())
					item.setOnLongClickListener(new View.OnLongClickListener() {
						/* (non-Javadoc)
						 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
						 */
						@Override
						public boolean onLongClick(View v) {
							new ShortCuts_Dialog(getActivity(),RichList_Fragment.this,item);
							// Consumed, so the press does not also open the item.
							return true;
						}
					});
				}
		// The adapter is built after every item has its listeners.
		adapter=UtilityClass._SetListAdapter(getActivity(),listItems, list,simple_list,prefix);
		} else {
			list.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
	}
	
	  /* (non-Javadoc)
	  	 * @see android.support.v4.app.Fragment#onDestroy()
	  	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		listItems=null;
	    CPV=null;
	    // The adapter is released only if populate_list created one, which does not happen when
	    // the list was empty.
	    if(adapter!=null){
	    	adapter.dispose();
			adapter=null;
	    }
		UtilityClass.Log("[Ritch list]","Destroy",Log.DEBUG);
	}
}
