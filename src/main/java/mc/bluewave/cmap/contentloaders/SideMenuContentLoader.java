/*
 * Builds the navigation side menu and refreshes parts of it later. The constructor loads
 * preferences, category items and notification data, clears and styles the given layout and wraps
 * it in a SideMenuAdapter. run() then adds, in order, the user section, the home entry and a
 * two-level folder/item list, each gated by config or by data being present. The static _Update
 * methods post to the UI thread and locate their views by tag inside
 * CMAP_Application.mSideMenuWrapper's actions container, so that wrapper must already hold the
 * built menu. _ResetSideMenu clears the shared application fields that hold the menu.
 */
package mc.bluewave.cmap.contentloaders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.SideMenuAdapter;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.pulltorefreshview.PullToRefreshBase;
import mc.bluewave.cmap.ui.pulltorefreshview.PullToRefreshScrollView;
import mc.bluewave.cmap.ui.styles.SideMenuStyle;

public class SideMenuContentLoader implements Runnable
{

	private Context mContext;
	private PullToRefreshScrollView mScroll;
	private LinearLayout mSide;

	/**
	 * Every item listener created in setOnClickListener routes taps through this single provider,
	 * which the constructor flags as coming from the side menu before any listener exists.
	 */
	private NextItemProvider CPV;
	private Preferences prefs;
	private SideMenuAdapter mAdapter;
	private Items_Helper mHelper;

	public SideMenuContentLoader(Context context,PullToRefreshScrollView ptrSV, LinearLayout sideMenu)
	{
		mContext = context;
		mScroll = ptrSV;
		mSide = sideMenu;
		/* Init Local Preferences Element & Singletons */
		prefs = new Preferences(mContext);
		prefs.getAdminConfig();
		mHelper = new Items_Helper(mContext);
		mHelper.getCategoryItems();
		prefs.getNotificationsList();
		/* Init Local Builds */
		CPV = new NextItemProvider(mContext);
		CPV.setFromSideMenuItem(true);

		// Views from an earlier build are removed first so that styling and the adapter start from
		// an empty layout instead of appending a second copy of each section.
		mSide.removeAllViewsInLayout();
		SideMenuStyle.setSideMenu(mContext, mSide);
		mAdapter = new SideMenuAdapter(mContext,mSide );

		UtilityClass.LogV("[SideMenu]", "init");
	}

	@Override
	public void run()
	{
		try{
			// Sections are appended in this order: user, then home, then categories, so the order
			// of these checks is the order on screen.
			if(CMAP_Application.config.isSideMenuDisplayUser())
				_SetUserSection();
			if(CMAP_Application.config.isSideMenuDisplayHomePage())
				_SetHomeSection();
			// With no categories the pull-to-refresh is switched off, and _SetPullToRefreshWrapper
			// never runs, so no refresh listener gets attached.
			if(CMAP_Application._categories != null && !UtilityClass.IsNullOrEmpty(CMAP_Application._categories.getItems()))
				_SetItemsSection();
			else if(mScroll!= null)
				mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		catch(Exception e){Log.e("[SideMenu]", "something went wrong",e);}
	}
	
	private void _SetItemsSection()
	{
		// Pull-to-refresh is configured before the rows exist; notification counts are applied
		// last because they look up rows that _SetCategories has just added.
		_SetPullToRefreshWrapper();
		/* set categories */
		_SetCategories();
		/* Set notifications  */	
		_SetItemsNotificationsSection();

	}

	/**
	 * Only two levels are rendered: visible top-level folders, and under each one its visible
	 * direct children; deeper sub-items are not walked.
	 */
	private void _SetCategories()
	{
		//level 0
		for (Item folder : CMAP_Application._categories.getItems()){
			if(mHelper._IsVisibile(folder))
			{
				//add parent level folder
				mAdapter.addFolderItem(folder);
				//get children
				ArrayList<Item> folderSubList = mHelper._GetVisibileItems(folder.getSubItems());
				// A folder whose children are all hidden still gets its own row but no child
				// container, so an empty wrapper is never added.
				if(folderSubList.size() > 0 )
				{
					// The container key is the string form of the folder's sub-item list followed
					// by "_wrapper".
					ViewGroup container = mAdapter.addFolderItemContainer(folder.getSubItems()+"_wrapper");
					//add children
					// level 1
					for (Item item : folderSubList){
						// The listener is attached to the Item before the row is built, presumably
						// so addItem can take it from the item.
						setOnClickListener(item);
						mAdapter.addItem(container, item, setIcon(item));
					}
				}
			}
		}
	}


	private void _SetItemsNotificationsSection()
	{
		// Public (not logged-in) users get no per-document counts, which matches the wrapper
		// disabling pull-to-refresh for them.
		if(! LoginUtilityClass.IsUserPublic())
		{	
			//update item notification counts in the side menu
			_UpdateSideMenuNotifications(mContext);
		}
	}

	private void _SetPullToRefreshWrapper()
	{		
		if(mScroll != null)
		{
			if( LoginUtilityClass.IsUserPublic())
				mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
			else
			{
				SideMenuStyle.setSideMenuPullToRefresh(mContext, mScroll);
				mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView){
						// A pull asks the remote side for fresh document notification counts; the
						// scroll view is passed along with them.
						RemoteUtilityClass.getDocumentsNotifsCounts(mContext,mScroll, null);
					}
				});
			}
		}
	}

	private void _SetHomeSection()
	{
		mAdapter.setMenuHome();
		_UpdateSideMenuHome(mContext);
	}

	private void _SetUserSection()
	{
		/* Init Local Preferences Element & Singletons */
		prefs.getUser();

		// setUserSection is called before the static update so that the view tagged "User" exists
		// when the posted Runnable searches for it.
		mAdapter.setUserSection();
		_UpdateSideMenuUser(mContext,true,true);
	}

	private String setIcon(Item item)
	{
		// The icon is stored under a name derived from the item plus the "_ctrg" suffix, and that
		// same name is handed to the adapter so the row can find the saved bitmap.
		String IconSaveName =  UtilityClass.ItemIconSaveName(item, "_ctrg");
		UtilityClass.mAddBitmapIcone(mContext,item, IconSaveName);
		return IconSaveName;
	}

	private void setOnClickListener(final Item item)
	{
		item.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				CPV.setNextByType(v,item,"");
			}});

	}

	/**
	 * cxt must be an Activity; any other Context fails the cast, which the outer catch logs. data
	 * controls loading the picture and setting plain text, while style controls full restyling
	 * through SideMenuStyle.setUser. Example: data=false, style=true restyles the row with the
	 * name but leaves the picture untouched.
	 */
	public static void _UpdateSideMenuUser(final Context cxt,final boolean data,final boolean style)
	{
		try
		{
			((Activity) cxt).runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					View user_cntr =  CMAP_Application.mSideMenuWrapper.getActionsContainer().findViewWithTag("User");
					if(user_cntr != null)
					{
						if(CMAP_Application.config.isSideMenuDisplayUser() )
						{
							TextView userName = (TextView )user_cntr.findViewById(R.id.label);
							ImageView userImage = (ImageView) user_cntr.findViewById(R.id.rightImage);
							
							String name;
							// A public user sees the login label instead of a name, and the
							// picture is always hidden for them.
							if(LoginUtilityClass.IsUserPublic())
							{
								name = UtilityClass.getLabelByUserLanguageName(cxt,"L_SideMenuLoginTitle_Text");
								userImage.setVisibility(View.GONE);
							}
							else
							{
								name = CMAP_Application.user.getUserFullName();
								
								if(CMAP_Application.config.isSideMenuDisplayUserPicture())
								{
									if(data)
									{
										Bitmap bmp = UtilityClass.getSideMenuUserIcon(cxt);
										if(bmp == null )
											userImage.setVisibility(View.GONE);
										else
											userImage.setImageBitmap(bmp);
									}
								}
								else
									userImage.setVisibility(View.GONE);
							}

							// When style is true the name goes in through SideMenuStyle.setUser;
							// only with style false and data true is it set here, upper-cased.
							// With both false the label text is left as it was.
							if(style)
							{
								View top = user_cntr.findViewById(R.id.topBorder);
								View bottom = user_cntr.findViewById(R.id.bottomBorder);
								SideMenuStyle.setUser(cxt,user_cntr,top,bottom,userName, name);
							}
							else if(data) 
								userName.setText(name.toUpperCase());
						}
						else
							user_cntr.setVisibility(View.GONE);
					}
					UtilityClass.LogE("[Side Menu User]","Updated");
				}
			});
		}
		catch(Exception e){ Log.e("[Side Menu User]","Error", e);	}
	}
	
	/**
	 * The home row is styled and made clickable only when a start item exists; tapping it reuses
	 * that start item's own listener. cxt must be an Activity.
	 */
	public static void _UpdateSideMenuHome(final Context cxt)
	{
		try
		{
			((Activity) cxt).runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					View home_cntr =  CMAP_Application.mSideMenuWrapper.getActionsContainer().findViewWithTag("Home");
					if(home_cntr != null)
					{
						if(CMAP_Application.config.isSideMenuDisplayHomePage() )
						{
							Item startItem= UtilityClass.getStartItem(cxt);
							if(startItem != null)
							{
								TextView home = (TextView )home_cntr.findViewById(R.id.label);
								ImageView homeImage = (ImageView) home_cntr.findViewById(R.id.leftImage);
								View top = home_cntr.findViewById(R.id.topBorder);
								View bottom = home_cntr.findViewById(R.id.bottomBorder);
								homeImage.setImageResource(R.drawable.home);
								SideMenuStyle.setHome(cxt,home_cntr,top,bottom,home, UtilityClass.getLabelByUserLanguageName(cxt, "L_HomeTitle_Text"));
								home_cntr.setOnClickListener(startItem.getListener());
							}
						}
						else
								home_cntr.setVisibility(View.GONE);
					}
					UtilityClass.LogE("[Side Menu Home]","Updated");
				}
			});
		}
		catch(Exception e){ Log.e("[Side Menu User]","Error", e);	}
	}

	/**
	 * Failures in the outer call are swallowed without logging; errors for a single document are
	 * logged inside the loop and do not stop the others.
	 */
	public static void _UpdateSideMenuNotifications(final Context cxt)
	{
		try{

			((Activity) cxt).runOnUiThread(new Runnable() 
			{
				public void run() 
				{
						for (DocumentNotification doc : CMAP_Application.mDocumentNotification)
						{
							try
							{	
								// Several views can share one document's tag, for example when the
								// same document appears under more than one folder, and all of
								// them are updated.
								for(View v: UtilityClass.getViewsByTag(CMAP_Application.mSideMenuWrapper.getActionsContainer() , UtilityClass.getViewTagfromDocId(doc.documentId)))
								{
									if(v != null)
									{
										TextView t = (TextView) v.findViewById(R.id.notif);
										if(t!= null)
										{									
											// A count of zero or less hides the badge instead of
											// showing 0.
											if(doc.count > 0)	
												SideMenuStyle.setItemNotificationCount(cxt, t, doc.count);
											else 
												t.setVisibility(View.GONE);
										}
									}
								}
							}
							catch(Exception e){
								Log.e("[Document Notif Count]","Error", e);
							}
						}
					UtilityClass.LogE("[Side Menu Document Notif Count]","Updated");
				}
			});
		}
		catch (Exception e) {}
	}

	/**
	 * Only the static references and the ready flag are cleared; the views themselves are left
	 * alone.
	 */
	public static void _ResetSideMenu()
	{
		CMAP_Application.mSideMenuWrapper = null;
		CMAP_Application.SideMenu_BT = null;
		CMAP_Application.SideMenuReady = false;
	}
	
}
