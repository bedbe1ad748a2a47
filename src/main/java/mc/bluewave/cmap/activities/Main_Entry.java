package mc.bluewave.cmap.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.GcmUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.ApplicationMenu_Dialog;
import mc.bluewave.cmap.ui.dialog.QuickAction;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Main_Entry extends FragmentActivity implements IFragmentActivity{

	private String title, type, item_URL_Suffix;
	private View divider;
	private boolean HeaderVisible, TitleOnly, fromQuery, isFullScreenOnly = false;
	public boolean isHomeScreen, isLoginPage = false;
	private Fragment currentFg, currentListFg;
	private FrameLayout listFrame, detailsFrame;
	private LinearLayout contentRoot;
	private FragmentManager fm;
	private ArrayList<Item> currentListItems;
	private Preferences prefs;
	private NextItemProvider CPV;
	private Items_Helper helper;
	private QuickAction<Item> currentListPopup;
	private boolean SideMenuVisible = false;
	private boolean CatalogItemsNavigation = false;
	private Button currentListButton;
	private ImageButton currentListZoomButton;
	private Animation _DetailsZoomAnimation;
	private String currentListItemCaption = "parent";
	private RelativeLayout fsbContainer;
	private Fragment searchFg;
	private ArrayList<Item> mQueryResultList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		if(UtilityClass.IsAppReady(this)){
			initActivity();
			setContentView();
			InitiateInactivityTimer();
			setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
			// For a search intent, OnSearchRequest returns true even when it shows nothing, so no
			// first fragment is created from the extras.
			if(!OnSearchRequest())
				initFirstFragment(); 
		}else{
			UtilityClass._ReStart_Application(this);
		}  
	}
	
	/**
	 * Override function for save the instance state
	 * @param outState: state of the object to be saved
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		  
	}
	
	/**
	 * This function initializes all object instances needed to be used
	 * during the activity lifecycle execution
	 */
	private void initActivity(){
		fm = getSupportFragmentManager();
		prefs = new Preferences(this);
		CPV = new NextItemProvider(this);
		helper = new Items_Helper(this);
		// The extras must be read before initFirstFragment and onResume use type and the screen
		// flags.
		setExtras(getIntent().getExtras());
		SideMenuContentLoader._ResetSideMenu();
	}
	
	/**
	 * This function initialize and attach the first fragment, according
	 * to the intent bundle extra
	 */
	private void initFirstFragment(){
		if(!UtilityClass.IsNullOrEmpty(type)){
			currentFg = CPV.getFragmentByType(type);
			if(currentFg != null){
				// Passing the intent extras on lets setDetails re-read the same flags from the
				// fragment's arguments.
				currentFg.setArguments(getIntent().getExtras());
				if(isHomeScreen)
					_ClearStack();
				// Set current frag_view
				setFragment(currentFg);
				// Attach fragment
				attachFragment();
			}
		}
	}
	
	/**
	 * This function initialize the layouts attached to this activity
	 */
	private void setContentView(){
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_entry_side_menu);
		contentRoot = (LinearLayout) findViewById(R.id.details);
		listFrame = (FrameLayout) findViewById(R.id.list_frame);
		divider = findViewById(R.id.divider);
		detailsFrame = (FrameLayout) findViewById(R.id.content_frame);
	}
	
	/**
	 * This function initialize all the objects needed to be ready
	 * when the activity's life cycle resumes
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(UtilityClass.IsAppReady(this)){
			if(CatalogItemsNavigation && !UtilityClass._CheckAdminUpdate(this)){
				/**
				 * Open push notification page if the user has push notification rights
				 */
				if(CMAP_Application.ShouldDisplayPushNotificationPage && GcmUtilityClass._HasPushNotificationsRight(prefs)){
					UtilityClass.OpenPushNotificationPage(this);
					// The flag is reset so the push notification page opens only once per request.
					CMAP_Application.ShouldDisplayPushNotificationPage = false;
				}
				/**
				 * Check out If the get Started document Needs to Be Displayed
				 */
				if(UtilityClass.shouldDisplayDocument(prefs))
					UtilityClass.OpenGetStartedDocument(this, prefs, helper, CPV);
				/**
				 * Checking if an authentication process has been executed before
				 */
				if(CMAP_Application.Current_Auth_Item_Success && 
						CMAP_Application.Current_Auth_Item != null)
					UtilityClass._ManageAuthenticatedItem(this, helper, CPV);
				/**
				 * Set home screen context if this is the home activity
				 */
				if(isHomeScreen)
					CMAP_Application.Home_Context = this;
				/**
				 * Clear Item Authentication Flags
				 */
				UtilityClass._ClearItemAuthflags();
			}
			CMAP_Application.isStartActivityForResult = false;
		}else{
			UtilityClass._ReStart_Application(this);
		}
	}
	
	/**
	 * This function handles intent extras
	 * @param b : intent bundle extra
	 */
	private void setExtras(Bundle b){
		if (b != null) {
			item_URL_Suffix =  b.getString("URL_Suffix");
			title = b.getString("title");
			type = b.getString("type");
			// When keys are absent, HeaderVisible and CatalogItemsNavigation default to true and
			// the other flags to false.
			HeaderVisible = b.getBoolean("HeaderVisible", true);
			isHomeScreen = b.getBoolean("isHomeScreen", false);
			SideMenuVisible = b.getBoolean("SideMenuVisible", false);
			TitleOnly = b.getBoolean("TitleOnly", false);
			isLoginPage = b.getBoolean("loginPage", false);
			CatalogItemsNavigation = b.getBoolean("CatalogItemsNavigation", true);
			isFullScreenOnly = b.getBoolean("isFullScreenOnly", false);
			fromQuery = b.getBoolean("fromQuery", false);
		}
	}
	
	/**
	 * This function sets the title, the background and the footer of the screen
	 */
	private void _InitViewsContainer(boolean footer){
		StyleUtilityClass.setTitle(this, title, isHomeScreen, HeaderVisible, 
				TitleOnly, SideMenuVisible, fsbContainer, isLoginPage);
		StyleUtilityClass.setBackgroundColor(this, contentRoot);
		//Set Footer
		if(footer || fsbContainer == null)
			SetFooter();
	}

	
	/**
	 * This function is responsible for setting the Footer at the bottom of
	 * the fragment
	 */
	public void SetFooter(){
		if(CMAP_Application._ShouldRefreshFooter){
			fsbContainer = UtilityClass.setFSB(this, currentFg, CPV, helper);
			CMAP_Application._ShouldRefreshFooter = false;
		}
	}
	
	private void setList(){
		listFrame.removeAllViews();
		//Check for homeScreen
		if(!isHomeScreen && !isFullScreenOnly && isLargeScreen()){
			/**
			 * Set Current List according to the current fragment
			 */
			setCurrentList();
			//Attach the list of items fragment to the screen
			if(!attachListFragment())
				hideListViews();
		}else{
			hideListViews();
		}
	}
	
	/**
	 * This function is responsible for setting up the current list of Items
	 * to be was displayed to the screen
	 */
	private void setCurrentList(){
		// Search results take priority over the item's parent list whenever this screen came from
		// a query.
		if(fromQuery && mQueryResultList != null && searchFg != null){
			currentListItemCaption = "Query Results";
			currentListItems = mQueryResultList;
			currentListFg = searchFg;
		}else if(item_URL_Suffix != null){
			/** Get the current Item */
			Item currentItem = helper.getItemByURLSuffix(item_URL_Suffix);
			if(currentItem != null){
				/** Get the current Parent */
				Item currentParent = helper.getItemByURLSuffix(currentItem.getParentURLSuffix());
				// The list is the parent's visible sub-items. If the parent is hidden or has no
				// URL suffix, the list is cleared and no list fragment is built.
				if(helper._IsVisibile(currentParent)){
					/*** Check if the Parent Is Valid */
					if(currentParent != null && currentParent.getURLSuffix() != null){
						currentListItemCaption = currentParent.getItemCaption();
						currentListItems = helper._GetVisibileItems(currentParent.getSubItems());
					}else
						currentListItems = null;
				}else
					currentListItems = null;
			}
			/** Check fot the current list of items */
			if(currentListItems != null){
				currentListFg = RichList_Fragment.newInstance(currentListItems);
				Bundle args = new Bundle();
				args.putBoolean("simple_list", true);
				currentListFg.setArguments(args);	
			}
		}
	}
	
	private boolean attachListFragment(){
		boolean attached = true;
		// This returns false when there is no list fragment or the list is empty, and the caller
		// then hides all list views. Landscape shows the list inline with a zoom button; portrait
		// shows a button that opens the list as a popup.
		if(currentListFg != null && !UtilityClass.IsNullOrEmpty(currentListItems)){
			if(isLandScapeOrientation()){
				hideListButton();
				attachListFg();
				showListZoomButton();
			}else{
				hideListZoomButton();
				showListButton();
				hideList();
			}
		}else
			attached = false;
		return attached;
	}
	
	private void showListZoomButton(){
		//Set Button
		currentListZoomButton =  StyleUtilityClass._LIST_ZOOM_BT(this);
		// The icon follows the current state: full_screen while the list is visible, because
		// clicking will hide it.
		if(listFrame.isShown())
			currentListZoomButton.setImageResource(R.drawable.full_screen);
		else
			currentListZoomButton.setImageResource(R.drawable.return_from_full_screen);
		//Add Listener
		currentListZoomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listFrame.isShown()){
					hideList();
					zoomDetails(v);
					currentListZoomButton.setImageResource(R.drawable.return_from_full_screen);
				}else{
					showListView();
					zoomDetails(v);
					currentListZoomButton.setImageResource(R.drawable.full_screen);
				}
			}
			private void zoomDetails(View v){
				// The fade animation is loaded once and reused.
				if(_DetailsZoomAnimation == null)
					_DetailsZoomAnimation = AnimationUtils.loadAnimation(Main_Entry.this, android.R.anim.fade_in);
				detailsFrame.startAnimation(_DetailsZoomAnimation);
			}
		});
		//Add it to the layout
		StyleUtilityClass.SetTitleMargins(this, R.dimen.title_bt_width, false);
		//Make it visible
		currentListZoomButton.setVisibility(View.VISIBLE);
	}
	
	private void showListButton(){
		// The button is created once with its listener. Later calls only update its caption,
		// padded with a space on each side.
		if(currentListButton == null){
			currentListButton = StyleUtilityClass._LIST_BT(this, currentListItemCaption);
			currentListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListPopup(v);
				}
			});
		}else if(currentListItemCaption != null){
			currentListButton.setText(" " + currentListItemCaption + " ");
		}
		//Add it to the layout
		StyleUtilityClass.SetTitleMargins(this, R.dimen.title_large_bt_width, false);
		//Make it visible
		currentListButton.setVisibility(View.VISIBLE);
	}
	
	private void attachListFg(){
		FragmentTransaction ft = fm.beginTransaction();
		// Zero resources turn off all transition animations.
		ft.setCustomAnimations(0, 0, 0,0);
		ft.replace(R.id.list_frame, currentListFg, null);
		ft.commitAllowingStateLoss();
		//Set visibility
		showListView();
	}
	
	/**
	 * This function is responsible for the setting an popup window
	 * which hold the list of current items according to the current fragment
	 * @param source: the view the popup is anchored to
	 */
	private void showListPopup(View source){
		currentListPopup = new QuickAction<Item>(this, source, 1);
		setListItemListener(); 
		UtilityClass._SetListAdapter(this, currentListItems, currentListPopup.getListView(), false);
		currentListPopup.show();
	}
	
	/**
	 * This function sets a click listener on each item of the current list,
	 * which dismisses the popup and opens the clicked item
	 */
	private void setListItemListener(){
		// Listeners are reattached each time the popup opens. They read currentListPopup at click
		// time, so they dismiss the popup that is currently showing.
		for(final Item item : currentListItems){
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentListPopup.dismiss();
					CPV.setNextByType(v, item, "");
				}
			}); 
		}
	}
	
	/**
	 * On large, non-home, non-full-screen layouts, a list or query fragment is swapped for the
	 * fragment of its first visible item. The list itself goes to the list pane. If anything
	 * throws, the fragment passed in is kept, and a null fragment never replaces currentFg.
	 */
	private void setFragment(Fragment fg){
		try{
			if(isLargeScreen() && !isHomeScreen && !isFullScreenOnly){
				try{
					Bundle args = fg.getArguments();
					if(args != null){
						String type  = args.getString("type");
						String url_suffix= args.getString("URL_Suffix");
						String analytic_tag = args.getString("analytic_tag");
						Item tempItem = null;
						
						// A missing URL_Suffix or type throws here, and the inner catch keeps the
						// original fragment.
						if(url_suffix.equals("URL_Query")){
							if(!UtilityClass.IsNullOrEmpty(mQueryResultList)){
								tempItem = mQueryResultList.get(0);
							}
						}else if (type.equalsIgnoreCase("list") || type.equalsIgnoreCase("RichList")){
							Item listItem = helper.getItemByURLSuffix(url_suffix);
							ArrayList<Item> items = helper._GetVisibileItems(listItem.getSubItems());
							if(!UtilityClass.IsNullOrEmpty(items))
								tempItem  = items.get(0);
						}
						
						if(tempItem!= null){
							fg = CPV.getFragmentByType(tempItem.getItemType());
							Bundle tempArgs = CPV.getExtras(tempItem, analytic_tag);
							// The prefixed title and fromQuery flag make setCurrentList show the
							// query results in the list pane.
							if(url_suffix.equals("URL_Query")){
								tempArgs.putString("title", 
										"Query Results: " + tempArgs.getString("title"));
								tempArgs.putBoolean("fromQuery", true);
							}
							
							if(tempArgs != null){
								if(url_suffix.equals("index"))
									tempArgs.putBoolean("isHomeScreen", isHomeScreen);
								fg.setArguments(tempArgs);
							}
						}
					}
				}catch(Exception e){
					Log.e("[List Fragment]", "Error", e);
				}
			}
			
			if(fg != null){
				currentFg = fg;
			}
		}catch(Exception e){
			Log.e("[List Item Fragment]", "Error", e);
		}
	}
	
	@Override
	public void pushContent(Fragment fg){
		// _CanPushContent always returns true, but it also updates isHomeScreen from the new
		// fragment's arguments first.
		if(_CanPushContent(fg)){
			setFragment(fg);
			attachFragment();
		}
	}
	
	private void _ClearStack(){
		try{
			// Popping with a null name and INCLUSIVE removes every back-stack entry.
			fm.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}catch(Exception e){
			Log.e("[Fragment Manager]", "Error", e);
		}
	}
	
	private boolean _CanPushContent(Fragment fg){
		Bundle args = fg.getArguments();
		if(args != null){
			isHomeScreen = args.getBoolean("isHomeScreen", false);
		}
		return true;
	}

	@Override
	public void pushContent(Fragment oldFragment, Fragment newFragment) {
		// A current fragment that manages its own children swaps them itself; otherwise the new
		// fragment is pushed normally.
		if(currentFg instanceof IFragmentManager){
			((IFragmentManager)currentFg).replace(oldFragment, newFragment);
		}else
			pushContent(newFragment);
	}
	
	private void attachFragment(){
		try{
			if(currentFg != null){
				setDetails();
				setList();
			}
		}catch (Exception e) {
			Log.e("Current Fragment", "Error", e);
		}
	}
	
	private void setDetails(){
		//Init the current Bundle
		setExtras(currentFg.getArguments());
		if(isHomeScreen)
			_ClearStack();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, 0, 0, 0);
		// The class's simple name is both the fragment tag and the back-stack entry name.
		// _CheckFinish and setCurrentFragment find the top fragment by looking up the entry name
		// as a tag, so the two must stay equal.
		String fgTag = currentFg.getClass().getSimpleName();
		ft.replace(R.id.content_frame, currentFg, fgTag);
		ft.addToBackStack(fgTag);
		// commitAllowingStateLoss lets this commit after onSaveInstanceState without an
		// IllegalStateException. The transaction can be lost if the state is later restored.
		ft.commitAllowingStateLoss();
		//Sets a new title to the page
		_InitViewsContainer(!isHomeScreen ? true : false);
	}

	/**
	 * This function pop out the current fragment from the stack
	 * and init the layout according to the new current fragment
	 */
	@Override
	public void popContent(boolean error){
		int backStackCount = fm.getBackStackEntryCount();
		UtilityClass.LogE("[Fragment Count]", " " + backStackCount);
		// Popping the last entry would leave the content frame empty, so with one entry or fewer
		// the activity leaves instead. A login page goes through AppBackClick, the home screen or
		// task root exits the application, and anything else just finishes.
		if(backStackCount > 1){
			popFgStack(backStackCount,error);
		}else{
			if(isLoginPage)
				UtilityClass.AppBackClick(this, true);
			else{
				if(isHomeScreen || isTaskRoot())
					UtilityClass._ExitApplication(this);
				else
					finish();
			}
		}
				
	} 
	
	/**
	 * This function is responsible for popping out the fragment with
	 * backstack count greater than one or equals to
	 * @param backStackCount : stack entry count
	 * @param error: check if the stack popping was inturrupted due to 
	 * technical error
	 */
	private void popFgStack(final int backStackCount, final boolean error){
		// popBackStackImmediate has to run on the main thread, so the pop is posted through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fm.popBackStackImmediate();

				//here we check if the current fragment is finishing
				_CheckFinish(error);

				// Only the back-key path passes true here. It rebuilds currentFg, the title and
				// the list from the new top entry; a pop with false leaves currentFg unchanged.
				if(error)
					setCurrentFragment();
		}});
	}
	
	/**
	 * This function is responsible for checking if the current fragment is finishing
	 * if yes, it pops it out of the stack
	 * @param error: check if the stack popping was inturrupted due to 
	 * technical error
	 */
	private void _CheckFinish(boolean error){
		try{
			// This runs just after a pop, so the top entry is the new current screen. If that
			// fragment reports it is finishing, popContent is called again, which can pop several
			// finishing screens in a row. An empty back stack gives index -1 and throws here; any
			// exception is ignored.
			String fragmentTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
			Fragment tempFg = fm.findFragmentByTag(fragmentTag);
			if(UtilityClass._IsFragmentFinishing(tempFg))
				popContent(error);	
		}catch(Exception e){}
	}
	
	/**
	 * This function sets the current fragment to the top of the back stack
	 * and refreshes the layout accordingly
	 */
	private void setCurrentFragment(){
		String fragmentTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
		currentFg = fm.findFragmentByTag(fragmentTag);
		setExtras(currentFg.getArguments());
		_InitViewsContainer(false);
		setList();
	}
	
	/** Controller **/
	private void onBack(){
		// An open side menu consumes the back press before the fragment sees it.
		if(!UtilityClass.closeSideMenu()){
			if(currentFg instanceof IFragment){
				// The fragment gets the first chance; returning true means it handled back itself.
				if(!((IFragment)currentFg).onFgBack())
					popContent(true);
			}else{
				popContent(true);
			}
		}
	}
	
	private void onMenu(){
		if(currentFg instanceof IFragment){
			if(!((IFragment)currentFg).onFgMenu())
				(new ApplicationMenu_Dialog(Main_Entry.this)).show();
		}else{
			(new ApplicationMenu_Dialog(Main_Entry.this)).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handledByActivity = false;

		// Back never reaches super.onKeyDown and returns false, so the default back handling is
		// skipped. All back navigation goes through onBack. The menu key still reaches super after
		// onMenu.
		if (keyCode == KeyEvent.KEYCODE_BACK)	{
			onBack();
		}else {
			if(keyCode == KeyEvent.KEYCODE_MENU)
				onMenu();
			handledByActivity = super.onKeyDown(keyCode, event);
		}

		return handledByActivity;
	}
	/** End of Controller **/
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(!isHomeScreen && !isFullScreenOnly && isLargeScreen()){
			attachListFragment();
		}else{
			hideListViews();
		}
		UtilityClass.UpdateLanguagePopUp();
	}

	private boolean OnSearchRequest(){
		Intent queryIntent = getIntent();
		String queryAction = queryIntent.getAction();
		// Every ACTION_SEARCH intent counts as handled, including when catalog navigation is off
		// or there are no mobility items.
		if(Intent.ACTION_SEARCH.equalsIgnoreCase(queryAction)){
			if(CatalogItemsNavigation && !UtilityClass.IsNullOrEmpty((helper.getMobilityItems()))){
				String queryString = queryIntent.getStringExtra(SearchManager.QUERY);
				if(!UtilityClass.IsNullOrEmpty(queryString)){
					helper.getMobilityItems();
					if(CMAP_Application._mobility != null){
						mQueryResultList = helper.getItemsByName(CMAP_Application._mobility.getItems(), queryString);
						
						if(!UtilityClass.IsNullOrEmpty(mQueryResultList)){
							_ShowItemsQuery(queryString);
						}else{
							_NoResultError();
						}
					}else{
						_NoResultError();
					}
					// Suggestions are saved for every non-empty query, whether or not it found
					// anything.
					UtilityClass.setSearchSuggestions(this, queryString);	
				}else{
					_NoResultError();
				}
			}	
			return true;
		}else{
			return false;
		}
	}
	
	private void _ShowItemsQuery(String prefix){
		searchFg = RichList_Fragment.newSearchInstance(mQueryResultList, prefix);
		searchFg.setArguments(UtilityClass._SearchItemExtras());
		pushContent(searchFg);
	}
	
	private void _NoResultError(){
		UtilityClass.show_Toast(this, UtilityClass.getLabelByUserLanguageName(this, "L_Error_Search_Text"));
		// When there are no results, the toast is shown and the search activity closes.
		finish();
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Results go to the fragment when it implements IFragment; super sees them only
		 // otherwise.
		 if(currentFg instanceof IFragment)
			 ((IFragment)currentFg).onFragmentResult(requestCode, resultCode, data);
		 else
			 super.onActivityResult(requestCode, resultCode, data);
	}
	 
	 public void reloadDocument(){
		 if(currentFg != null)
			 if(currentFg instanceof IFragment)
				 ((IFragment)currentFg).reloadDocument();
	 }
	 
	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true adds no items; the menu key is handled in onKeyDown.
		return true;
	}
	 
	 @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 try{
			// A null event and a click outside the side menu are consumed without dispatch. The
			// fragment observes every other touch before normal dispatch, and exceptions drop the
			// event.
			if(ev == null)
				return false;
			else{
				if(UtilityClass.preventSideMenuOutSideClick(ev))
					return false;
				if(currentFg instanceof IFragment)
					((IFragment)currentFg).onFgTouchEvent(ev);
				return super.dispatchTouchEvent(ev);
			}
		 }catch(Exception e){
			 return false;
		 }
	} 
	 
	 
	 
	 private void _FreeResources(){
		 //reset content managers
		 fm = null;
		 CPV = null;
		 //reset the helpr
		 helper = null;
		 //reset frgaments
		 currentListFg = null;
		 currentFg = null;
		 searchFg = null;
		 //popup reset
		 if(currentListPopup != null){
			 currentListPopup.dismiss();
			 currentListPopup = null;
		 }
		 //items reset
		 if(currentListItems != null){
			 currentListItems.clear();
			 currentListItems = null;
		 }
		 if(mQueryResultList != null){
			 mQueryResultList.clear();
			 mQueryResultList = null;
		 }
		 // The shared side-menu state is reset so the next activity builds it again.
		 CMAP_Application.SideMenu_BT = null;
		 CMAP_Application.mSideMenuWrapper = null;
		 CMAP_Application.SideMenuReady = false;
	 }
	 
	 private boolean isLandScapeOrientation(){
		 int orientation = getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
	 }
	 
	 private boolean isLargeScreen(){
		 return false;
	 }
	 
	 private void showListView(){
		 listFrame.setVisibility(View.VISIBLE);
		 divider.setVisibility(View.VISIBLE);
	 }
	 
	 private void hideListViews(){
		 hideList();
		 hideListButton();
		 hideListZoomButton();
	 }
	 
	 private void hideList(){
		 listFrame.setVisibility(View.GONE);
		 divider.setVisibility(View.GONE);
	 }
	 
	 private void hideListButton(){
		 //hide it
		 if(currentListPopup != null && currentListPopup.isShowing())
			currentListPopup.dismiss();
		 // Margins are restored only when the button was visible, so repeated hides never adjust
		 // them twice.
		 if(currentListButton != null && currentListButton.isShown()){
	   		 currentListButton.setVisibility(View.GONE);
	   		 StyleUtilityClass.SetTitleMargins(this, R.dimen.title_large_bt_width, true);
		 }  
	 }
	 
	 private void hideListZoomButton(){
		 if(currentListZoomButton != null && currentListZoomButton.isShown()){
			 currentListZoomButton.setVisibility(View.GONE);
			 StyleUtilityClass.SetTitleMargins(this, R.dimen.title_bt_width, true);
		 }   
	 }
	 
	 /**
	 * InactivityTime: total time (In milli-seconds) that the user can stay inside the application without performing
	 * any user action
	 * InactivityHandler: Handler used to set a 15-minute inactivity timer 
	 */
	private final int InactivityTime = 900000; 
	/**
	 * 900000 ms is 15 × 60 × 1000, which is 15 minutes.
	 */
	private Handler InactivityHandler = new Handler(Looper.getMainLooper()){  
		 @Override
		 public void handleMessage(Message msg) {
			 // When time is up and the app is in the foreground, the timer simply restarts.
			 // Otherwise _Exit is set and the activity finishes, and onDestroy then moves the task
			 // to the background.
			 if(msg.getData().getString("msg").equals("TIME-UP"))
				 if(UtilityClass.isFg(Main_Entry.this))
					 InitiateInactivityTimer();
				 else{
					 CMAP_Application._Exit = true;
					 finish();
				 }
		 }
	 };
	 
	 /**
	  * This function is responsible for returning the message that notifies the inactivity handler that the time is up
	  * @return Message: a specific message needed to notify the inactivity timeHandler
	  **/
	private Message getInactivityMessage(){
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("msg", "TIME-UP");
		msg.setData(b);
		return msg;
	}
	 
	private void InitiateInactivityTimer(){
		// Pending timer messages are removed first, so only one timeout is ever queued.
		InactivityHandler.removeCallbacksAndMessages(null);
		InactivityHandler.sendMessageDelayed(getInactivityMessage(), InactivityTime);
		UtilityClass.LogE("[App Inactivity]", "Initiate Inactivity Timer");
	}
	 
	@Override
	public void onPause(){
		super.onPause();
		if(this.isFinishing()){
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		UtilityClass.HideLanguagePopUp();
		UtilityClass.checkBg(this);
	}
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy(); 
		// A timeout still queued would otherwise fire on this dead screen.
		InactivityHandler.removeCallbacksAndMessages(null);
		if(isHomeScreen)
			CMAP_Application.Home_Context = null;
		_FreeResources();
		// _Exit is set by the inactivity handler before it finishes this activity.
		if(CMAP_Application._Exit)
			UtilityClass.movetaskToBg(this);
		UtilityClass.Log("[Main]", "Destroyed", Log.DEBUG);
	}
	 
}
