/*
 * Offers a single-choice list of image sizes, with the original file first and then one row per
 * resize mode, and turns the chosen row into a file Uri. The constructor passes itself to
 * ImageHelper.setResizeModeList before building the rows, which are then read from
 * mResizeModeList. It wraps a separate AlertDialog around the resize_bmp layout, and show and
 * dismiss act on that inner dialog rather than on this one. Picking a row scales the bitmap at
 * originalFilePath to that mode's width and height and writes it to a temporary file. If that
 * yields nothing or throws, the original Uri is used instead.
 */
package mc.bluewave.cmap.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.ResizeMode;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ImageResizeDialog extends AlertDialog implements
	AdapterView.OnItemClickListener
{
	private Context		mContext;
	private ListView	mResizeList;
	private		ArrayAdapter<String>	mAdapter;
	private		AlertDialog		mBuilder;
	private	Uri				original;
	/**
	 * Shown under the first row when non-empty; each later row shows the size ResizeMode reports
	 * for its own mode instead.
	 */
	public	String			originalSize;
	public String			originalFilePath;
	/**
	 * Row n, for n of 1 or more, is read as entry n-1 of this list, both for its size caption and
	 * for the mode applied on click, so row order has to follow list order.
	 */
	public ArrayList<Integer>	mResizeModeList;
	
	/**
	 * Reached with null on cancel and with the picked Uri on a click; in both cases it only closes
	 * the inner dialog.
	 */
	public void			onFileSelected( Uri aResizedDataUri )
	{
		dismiss();
	}
	
	public ImageResizeDialog(Context c,Uri original, String originalFilePath)
	{
		super(c);
		mContext= c;
		this.original = original;
		this.originalFilePath = originalFilePath;

		// Must run before setUpData, which reads mResizeModeList when adding rows.
		ImageHelper.setResizeModeList(this);
		setUpData();
	}

	private void setUpData()
	{
		LayoutInflater	inflater= LayoutInflater.from(mContext);
		final View	v= inflater.inflate(R.layout.resize_bmp,null);
		
		mResizeList	=(ListView)v.findViewById(R.id.resizelist);
		mAdapter= new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_checked)
		{
			public 		
			View 		getView(int position, View v, ViewGroup parent)
			{
				// Builds a bold italic label as HTML; for row 0 the grey second line comes from
				// originalSize.
				String	text	=getItem(position), taille= originalSize, row= "<i><b><small><font color=\"#000000\">"+text+"</font></small></b></i>";
				
				if(position>=1)
				{
					try
					{
						if(!UtilityClass.IsNullOrEmpty(mResizeModeList) )
							taille	=ResizeMode.getSize(mResizeModeList.get(position-1));
					}
					catch(Exception exc){taille=null;}
				}
					
				if(!UtilityClass.IsNullOrEmpty(taille))
					row+= "<br/>"+"<i><small><font color=\"#b8b8b8\">("+taille+")</font></small></i>";
			
				LayoutInflater	i= LayoutInflater.from(mContext);
				
				View view= i.inflate(android.R.layout.simple_list_item_checked,parent,false);
				((TextView)view).setText(Html.fromHtml(row));

				return view;
		   }
		};
		
		mResizeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		_AddResizeModes();
		
		mBuilder	=new AlertDialog.Builder(mContext)
						.setView(v)
						.setTitle(UtilityClass.getLabelByUserLanguageName(mContext, "L_SelectFileSizeMode_Text"))
						.setInverseBackgroundForced(false)
						.setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener(){ public void onCancel(DialogInterface arg0)
						{
							// Cancelling shows a localized toast and closes with no Uri.
							UtilityClass.show_Toast(mContext,UtilityClass.getLabelByUserLanguageName(mContext,"L_MediaCancel_Text"));
							onFileSelected(null);
						}})
						.create();
	}
	
	private void		_AddResizeModes()
	{		
		mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_OriginalFile_Text"));

		// Only LARGE, MEDIUM and SMALL add a row; any other mode adds none.
		if( !UtilityClass.IsNullOrEmpty(mResizeModeList) )
		for(int mode: mResizeModeList)
			if(mode==ResizeMode.LARGE)
				mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_LargeFile_Text"));
			else if(mode==ResizeMode.MEDIUM)
				mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_MediumFile_Text"));
			else if(mode==ResizeMode.SMALL)
				mAdapter.add(UtilityClass.getLabelByUserLanguageName(mContext, "L_SmallFile_Text"));
		
		mResizeList.setAdapter(mAdapter);
		mResizeList.setOnItemClickListener(this);
	}
		
	public void			show()
	{
		try
		{
			// Shows only while the context, cast to Activity, is not finishing; any exception,
			// such as a failed cast, is swallowed and nothing is shown.
			if( mContext!=null && !((Activity) mContext).isFinishing())
			{
				mBuilder.show();
				// Styling is applied after show, once the inner dialog's views exist.
				StyleUtilityClass.setDialogStyle(mContext, mBuilder, false,false);
			}
		}
		catch(Exception exc){}

	}
	
	public void			dismiss()
	{	
		try{ mBuilder.dismiss();}catch(Exception e){}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id)
	{
		CheckedTextView textview= (CheckedTextView)v;
		
		textview.setChecked(!textview.isChecked());
		textview.toggle();
		
		// Defaults to the original Uri, which is what row 0 and any failed or empty resize return.
		Uri	fileUri= original;
		
		if( position>=1 && !UtilityClass.IsNullOrEmpty(mResizeModeList) )
		try
		{
			// Example: clicking row 2 applies mode mResizeModeList.get(1).
			int mode= mResizeModeList.get(position-1);
			Log.e("[Image Resize Mode ]",(""+mode));
			
			Uri resizeUri = ImageHelper.WriteBmpToTempFile(mContext, 
					ImageHelper.LoadPrescaledBitmap(originalFilePath, ResizeMode.getWidth(mode), ResizeMode.getHeight(mode))); // Can be null
			if(resizeUri!= null) fileUri=resizeUri;
		}
		catch(Exception exc)
		{
			Log.e("[Image Resize]","Error"+(position-1),exc);
		}
		
		onFileSelected(fileUri);	
	}

}
