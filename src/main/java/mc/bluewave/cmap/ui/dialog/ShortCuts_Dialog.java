/*
 * Edits one Item's shortcut entry in either the launcher list or the fast bar list, both held as
 * static CatalogItem fields on CMAP_Application and shared with the rest of the app. The
 * constructor loads helpers, builds the inner AlertDialog and shows it at once. The radio group
 * then swaps the order spinner's adapter and the save and delete handlers between the two lists.
 * Saving inserts the item at the chosen position, renumbers each item's order to its index, and
 * closes the dialog. It then refreshes the view of whichever list is selected and writes that list
 * out on a background thread.
 */
package mc.bluewave.cmap.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.FooterContentLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ShortCuts_Dialog extends Dialog
{
	private RadioGroup				choice;
	private RadioButton				ln,fsb;
	private ArrayAdapter			ln_Adapter,fsb_Adapter;
	
	private	AlertDialog				mBuilder;
	private Context					context;
	private View					view;
	private TextView				name_title,order_title;
	private EditText				name;
	private Spinner					order;
	private StyledButton			save,delete;
	private Item					item;
	/**
	 * Target insertion index in the launcher and fast bar lists, set from the spinner choice.
	 */
	private int						orderInLuancher=0,orderInfastBar=0;
	/**
	 * True only when the item is user-made and already in that list; it switches the buttons
	 * between edit/delete and create.
	 */
	private boolean					isFromUserInLauncher 	= false;
	private boolean					isFromUserInFastBar		= false;
	private Items_Helper			helper;
	private Preferences				prefs;
	private Fragment 				fragment;
	private String[]				fsb_order,ln_order;
	
	public ShortCuts_Dialog(Context cxt, Fragment fragment,Item item)
	{
		super(cxt);
		this.context	= cxt;
		this.fragment	= fragment;
		this.item	= item;
	
		_Init();
		
		Create();
		
		show();
	}
	
	private void		_Init()
	{
		helper	= new Items_Helper(context);
		prefs	= new Preferences(context);
		prefs.getAdminConfig();	
	}
	
	private void 	Create()
	{
		LayoutInflater inflater= LayoutInflater.from(context);
		view	= inflater.inflate(R.layout.scu_edit, null);
		
		// Must come before initInLauncher and initInFastBar, which use the radio buttons bound
		// here.
		initChoices();
		
		name_title	=(TextView)view.findViewById(R.id.name_title);
		name_title.setText("Name :");
		
		name		=(EditText)view.findViewById(R.id.name);
		name.setText(item.getItemCaption());
		
		order_title	=(TextView)view.findViewById(R.id.order_title);
		order_title.setText("Order :");
		
		order	=(Spinner)view.findViewById(R.id.order);
		
		save	= (StyledButton)view.findViewById(R.id.save);
		delete	= (StyledButton)view.findViewById(R.id.delete);
		
		
		if(CMAP_Application.config.isLauncherActivated())initInLauncher();
		if(CMAP_Application.config.isIndexActivated())initInFastBar();
		// Checking the launcher button fires the group listener, so the spinner and buttons start
		// in launcher mode; this relies on ln_Adapter and isFromUserInLauncher being set just
		// above.
		ln.setChecked(true);
		
		mBuilder	= new AlertDialog.Builder(context)
							.setTitle(UtilityClass.getLabelByUserLanguageName(context, "L_ShortCuts_Text")+" : "+item.getItemCaption())
							.setView(view)	
							.setIcon(R.drawable.scu)
							.setCancelable(true)
							.setOnCancelListener( new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog){dismiss();}
							})
							.create();
	}
	
	private void	initChoices()
	{
			choice	= (RadioGroup)view.findViewById(R.id.choice);
			ln		= (RadioButton)view.findViewById(R.id.inLuancher);
			ln.setText(UtilityClass.getLabelByUserLanguageName(context, "L_Launcher_Text"));
		
			fsb	= (RadioButton)view.findViewById(R.id.infastBar);

			choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{  
				@Override  
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{  
					// Each check change rebinds the spinner adapter and both button handlers for
					// the chosen list.
					if(checkedId==R.id.infastBar)_FSB_Edit();
					else if(checkedId==R.id.inLuancher)_LN_Edit();
				}  
			});
	}
	
	private void	initInFastBar()
	{
		if(CMAP_Application.config.isFastBarActivated() )
		{
			fsb.setText(UtilityClass.getLabelByUserLanguageName(context, "L_Fastbar_Text"));
			
			helper.getFastBarItems();

			// A null shared list is replaced by an empty CatalogItem, so its size reads as 0
			// below.
			if(CMAP_Application._fastBar_scu==null)
				CMAP_Application._fastBar_scu= new CatalogItem();
			else if(item.isFromUser()&&CMAP_Application._fastBar_scu.getItems().contains(item))
				isFromUserInFastBar	= true;
				
			// A new item gets one extra slot: with 3 shortcuts ord becomes 4 and the spinner shows
			// first, 2, 3, last; an existing item keeps ord at the list size.
			int ord	= CMAP_Application._fastBar_scu.size();
			
			if(!isFromUserInFastBar)ord	+=1;
			
			fsb_order	= getOrder(ord);
			
			fsb_Adapter	= new ArrayAdapter<String>(
	    			context, android.R.layout.simple_spinner_item, fsb_order);
		}
		else
			fsb.setVisibility(View.GONE);
	}
	
	private void	initInLauncher()
	{
		helper.getLauncherItems();

		if(CMAP_Application._launcher_scu==null)
			CMAP_Application._launcher_scu= new CatalogItem();
		else if(item.isFromUser()&&CMAP_Application._launcher_scu.getItems().contains(item))
			isFromUserInLauncher= true;
		
		int ord= CMAP_Application._launcher_scu.size();
		
		if(!isFromUserInLauncher)ord+=1;
		
		ln_order	= getOrder(ord);
		ln_Adapter	= new ArrayAdapter<String>(
    			context, android.R.layout.simple_spinner_item, ln_order);
	}
	
	private void _LN_Edit()
	{
		setLnOrderList();
		setLnButtons();
	}

	private void 	setLnOrderList()
	{
		order.setAdapter(ln_Adapter);
		
		order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		    {
		    	// Labels map to insertion indexes: first is 0, a number k is k-1, and last is the
		    	// list size at selection time, the append position. Example with 3 items and a new
		    	// one: "3" gives 2, "last" gives 3.
		    	String item= parent.getItemAtPosition(pos)+"";
			    	
			    if(item.equalsIgnoreCase("first"))orderInLuancher=0;
				else if(item.equalsIgnoreCase("last"))orderInLuancher=CMAP_Application._launcher_scu.size();
				else orderInLuancher= Integer.parseInt(item)-1;
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		if(isFromUserInLauncher)
		{
			// An existing item preselects its current index; spinner positions equal list indexes
			// because getOrder's labels are positional.
			orderInLuancher	= CMAP_Application._launcher_scu.indexof(item);
			order.setSelection(orderInLuancher);
		}
	}

	private void	setLnButtons()
	{
		if(isFromUserInLauncher)
		{
			save.setText("edit");
			delete.setText("delete");
			
			delete.setOnClickListener(new View.OnClickListener() { @Override
			public void onClick(View v){ deleteLN_SCU();}});
			delete.setVisibility(View.VISIBLE);
		}
		else
		{
			save.setText("create");
			delete.setVisibility(View.GONE);
		}
			
		// Save is rewired on each mode switch, so it acts on the list whose radio button was last
		// checked.
		save.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v){updateLN_SCU(); }});
	}
	
	private void	updateLN_SCU()
	{
		if(isFromUserInLauncher)
		{
			// The same object is removed and re-added so it can move to the newly chosen index.
			CMAP_Application._launcher_scu.removeItem(item);
			updateLN(item,false);
		}
		else createLN();
	}

	private void createLN()
	{
		try
		{
			// A new shortcut is a clone, so the source item is left untouched; a null clone adds
			// nothing and leaves the dialog open.
			Item scu_item	=(item.clone());
			if(scu_item!=null)updateLN(scu_item,true);
		}
		catch(Exception e)
		{
			Log.e("SCU", "Copy Field", e);
		}	
	}

	private void updateLN(Item edit_item,boolean create)
	{
		edit_item.setItemCaption(""+name.getText());
		edit_item.setItemOrder(orderInLuancher);
		edit_item.setFromUser(true);
		
		// Adds at the chosen index; the renumbering that follows makes each itemOrder equal its
		// position 0..size-1, closing any gap left by a removal.
		CMAP_Application._launcher_scu.add(edit_item,orderInLuancher);
		
		resetOrderInLN();
		
		_Dismiss();	
	}
	
	private void	resetOrderInLN()
	{
		 for(int i=0;i<CMAP_Application._launcher_scu.size();i++)
			 CMAP_Application._launcher_scu.getItem(i).setItemOrder(i);
	}
	
	private void	deleteLN_SCU()
	{
		// Deleting also renumbers, so the remaining orders stay contiguous.
		CMAP_Application._launcher_scu.removeItem(item);
		resetOrderInLN();
		_Dismiss();
	}
	
	private void _FSB_Edit()
	{
		setFsbOrderList();
		setFsbButtons();
	}

	private void 	setFsbOrderList()
	{
		order.setAdapter(fsb_Adapter);

		order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		    {
		    	String item= parent.getItemAtPosition(pos)+"";

				if(item.equalsIgnoreCase("first"))orderInfastBar=0;
				else if(item.equalsIgnoreCase("last"))orderInfastBar=CMAP_Application._fastBar_scu.size();
				else orderInfastBar= Integer.parseInt(item)-1;
		    }
		    public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		if(isFromUserInFastBar)
		{
			orderInfastBar	= CMAP_Application._fastBar_scu.indexof(item);
			order.setSelection(orderInfastBar);
		}
	}
	
	private void	setFsbButtons()
	{
		if(isFromUserInFastBar)
		{
			save.setText("edit");
			delete.setText("delete");
			
			delete.setOnClickListener(new View.OnClickListener(){ @Override
			public void onClick(View v){deleteFSB_SCU(); }});
			delete.setVisibility(View.VISIBLE);
		}
		else
		{
			save.setText("create");
			delete.setVisibility(View.GONE);
		}
			
		save.setOnClickListener(new View.OnClickListener(){ @Override
		public void onClick(View v){updateFSB_SCU(); }});
	}

	private void updateFSB(Item edit_item,boolean create)
	{
		edit_item.setItemCaption(""+name.getText());
		edit_item.setItemOrder(orderInfastBar);
		edit_item.setFromUser(true);
		
		CMAP_Application._fastBar_scu.add(edit_item,orderInfastBar);
		
		resetOrderInFsb();
		_Dismiss();	
	}

	private void	resetOrderInFsb()
	{
		 for(int i=0;i<CMAP_Application._fastBar_scu.size();i++)
			 CMAP_Application._fastBar_scu.getItem(i).setItemOrder(i);
	}
	
	private void updateFSB_SCU()
	{
		if(isFromUserInFastBar)
		{
			CMAP_Application._fastBar_scu.removeItem(item);
			updateFSB(item,false);
		}
		else createFSB();
	}

	private void createFSB()
	{
		try
		{
			Item scu_item	=(item.clone());
			if(scu_item!=null)updateFSB(scu_item,true);
				
		}
		catch(Exception e)
		{
			Log.e("SCU", "Copy Field", e);
		}	
	}

	private void deleteFSB_SCU()
	{
		CMAP_Application._fastBar_scu.removeItem(item);
		resetOrderInFsb();
		_Dismiss();
	}
	
	public void		show()
	{
		try
		{
			if( context!=null && !((Activity) context).isFinishing())
			{
				mBuilder.show();
				
				StyleUtilityClass.setDialogStyle(context, mBuilder, true,true);
			}
		}
		catch(Exception exc){}

	}
	
	public void		_Dismiss()
	{
		try
		{
			mBuilder.dismiss();
			// The refresh runs only if dismiss succeeds; an exception in either step is swallowed.
			updateViewHolder();
		}catch(Exception e){}

	}
	
	private void	updateViewHolder()
	{
		// Chooses which view to refresh by the radio button checked at save time.
		if(ln.isChecked())_SetChangesInLauncher();
		else if(fsb.isChecked())_SetChangesInFsb();
	}
	
	private void   _SetChangesInLauncher()
	{
		// Clearing the cached launcher and raising the refresh flag make the launcher rebuild from
		// _launcher_scu.
		CMAP_Application._launcher=null;
		CMAP_Application._RefreshLauncher= true;
		if( fragment instanceof DashBoard_Fragment )
			((DashBoard_Fragment)fragment).populate_launcher();
		_StoreChanges(0);
	}
	
	private void   _SetChangesInFsb()
	{
		// The fast bar cache is cleared and its items reloaded before the footer view is rebuilt.
		CMAP_Application._fastBar= null;
		helper.getFastBarItems();
		updateFSB();
	}
	
	private void	updateFSB()
	{
		// Finds the footer container in the hosting Activity and empties it before the loader
		// refills it.
		RelativeLayout rl = (RelativeLayout)((Activity)context).findViewById(R.id.sculiste);
		rl.removeAllViews();
		
		CMAP_Application._RefreshFSB = true;
		// Stores the edited item's URL suffix in a shared static field alongside the refresh flag.
		CMAP_Application._FSB_SCROLLITEM_URLSUFFIX = item.getURLSuffix();
		
	  	final FooterContentLoader	loader= new FooterContentLoader(rl,new NextItemProvider(context),context,fragment,
	    helper);
		
		// run is called directly, so the loader finishes on the current thread before the list is
		// stored.
		loader.run();
		
		_StoreChanges(1);
	}
	
	// 0 stores the launcher shortcuts, 1 the fast bar shortcuts
	private void	_StoreChanges(final int fsb)
	{
		// The write happens off the calling thread, and the shared list is read when the thread
		// runs, not when it is started.
		Thread t=new Thread()
		{
			public void run()
			{
				switch (fsb) 
				{
					case 0:
					{
						if (CMAP_Application._launcher_scu!=null)
							helper.setCatalogItems("_launcher_scu", CMAP_Application._launcher_scu);
						break;
					}
					case 1:
					{
						if( CMAP_Application._fastBar_scu!= null )
							helper.setCatalogItems("_fastBar_scu",CMAP_Application._fastBar_scu);
						break;
					}
				}
			}
		};
		t.start();
	}	
	
	// Spinner labels: "first", then 2 .. nbr-1, then "last"
	private String[]	getOrder(int nbr)
	{
		// nbr is at least 1 here, because a new item adds one to the size and an existing item
		// implies a non-empty list; nbr 1 gives only first, and nbr 2 gives first and last.
		String[] order= new String[nbr];
		order[0]="first";
		if(nbr>1)order[nbr-1]	= "last";
		if(nbr>2)
		{
			int k	= 2;
			for(int i=1;i<nbr-1;i++)
				order[i]	= ""+k++;
		}
		return order;
	}
}
