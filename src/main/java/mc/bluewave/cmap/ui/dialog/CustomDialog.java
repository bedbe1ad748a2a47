/*
 * A general message dialog with up to three buttons, built from a title, a message that may hold
 * HTML, and three button labels. Although it extends AlertDialog, it shows an inner AlertDialog
 * built around an inflated layout, and its show, dismiss and isShowing act on that inner dialog.
 * The constructor works in a fixed order: store the context, prepare the labels, inflate the
 * layout, fill the message and buttons, then create the inner dialog. This order matters because
 * the label step needs the context, the content step needs the view, and the builder needs the
 * finished view. A button with an empty label is hidden; a visible one calls its matching onXClick
 * hook, and cancelling the dialog also goes through onNegativeClick. An optional edit field can be
 * shown with setEditText and read back with getEditTextValue.
 */
package mc.bluewave.cmap.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.util.TypedValue;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class CustomDialog extends AlertDialog{

	private String mTitleTxt, mMesssageTxt = "", mNegativeTxt = "", mNeutralTxt = "",
			mPositiveTxt = "";
	
	
	/**
	 * Public so callers can reach the buttons after construction; they are assigned from the
	 * layout in _SetDialogButtons.
	 */
	public StyledButton mPositive, mNeutral, mNegative;

	private View dView;
	private LayoutInflater mInflater;
	/**
	 * The dialog actually displayed; the outer AlertDialog is never shown through these overrides.
	 */
	private AlertDialog mBuilder;
	TextView mMessage;
	private EditText mEditText;
	private Context mCxt;
	
	public CustomDialog(Context cxt, String pTitle, String pMessage,
						String pNegativeTxt, String pNeutralTxt,
						String pPositiveTxt) {
		super(cxt);	
		try{				  
		  _INIT(cxt);
		  _SetDialogLabels(pTitle,pMessage, pNegativeTxt, pNeutralTxt, pPositiveTxt);		  
		  _SetDialogLayout();
		  _SetDialogContent();
		  _CreateDialog();
		}catch(Exception ex){}
	  }  

	

	/**
	 * Public hooks that a subclass can override to act on each button. By default each one only
	 * dismisses the inner dialog.
	 */
	public void onPositiveClick() {
		dismiss();		
	}

	public void onNegativeClick() {
		dismiss();		
	}

	public void onNeutralClick() {
		dismiss();		
	}	

	  private void _INIT(Context cxt) {			
		mCxt = cxt;	
	}

	private void _SetDialogLayout() {
	  // Each dialog has its own inflater in its own context, so no earlier activity is kept.
	  mInflater = (mInflater != null) ? mInflater.cloneInContext(mCxt) : LayoutInflater.from(mCxt);
	  dView = mInflater.inflate(R.layout.dialog, null);	 
	  StyleUtilityClass.setBackgroundColor(mCxt, dView);
	}
	
	/**
	 * The message goes through _DocumentText with the context, while the title and button labels
	 * are only normalized. An empty button label here later hides that button.
	 */
	private void _SetDialogLabels(String pTitle, String pMessage, String pNegativeTxt, String pNeutralTxt, String pPositiveTxt){
	  mTitleTxt = UtilityClass.normalizeString(pTitle);
	  mMesssageTxt = UtilityClass._DocumentText(mCxt,pMessage);
	  mNegativeTxt = UtilityClass.normalizeString(pNegativeTxt);
	  mNeutralTxt = UtilityClass.normalizeString(pNeutralTxt);
	  mPositiveTxt = UtilityClass.normalizeString(pPositiveTxt);
	}
	
	private void _CreateDialog() {
	  
	  // Cancelling, for example with the back key, calls onNegativeClick, so an override treats a
	  // cancel the same as a negative answer.
	  mBuilder = new AlertDialog.Builder(mCxt)			
	          .setView(dView)
	          .setInverseBackgroundForced(false)
	          .setCancelable(true)	 
	          .setOnCancelListener(new DialogInterface.OnCancelListener(){						
						@Override
						public void onCancel(DialogInterface dialog) {
							onNegativeClick();
						}
					}).create();
	  // The title and alert icon are set only for a non-empty title; the two leading spaces pad
	  // the title away from the icon.
	  if(!UtilityClass.IsNullOrEmpty(mTitleTxt)){
	    mBuilder.setTitle("  "+mTitleTxt);
	    mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	  }
	}
	
	
	private void _SetDialogContent(){		
	  _SetDialogMessage();
	  _SetDialogButtons();
	}
	
	private void _SetDialogMessage(){
	  // The message is parsed as HTML. An empty message leaves the layout's own text in place.
	  mMessage = ((TextView) dView.findViewById(R.id.dialog_msg));	  	  
	  if(!UtilityClass.IsNullOrEmpty(mMesssageTxt))     
	    mMessage.setText(Html.fromHtml(mMesssageTxt));	    
	}
	
	private void _SetDialogButtons(){
	   _SeyDialogNegativeBT();
	   _SetDialogNeutralBT();
	   _SetPositiveBT();	      
	}
	
    /**
     * All three button setters follow one rule. An empty label sets the button to GONE so it takes
     * no space; otherwise the button gets its label and a listener that calls the matching hook.
     */
    private void _SeyDialogNegativeBT() {
      mNegative = ((StyledButton) dView.findViewById(R.id.negative));
      if(UtilityClass.IsNullOrEmpty(mNegativeTxt)){
        mNegative.setVisibility(View.GONE);
      }
      else{
        mNegative.setText(mNegativeTxt);          
        mNegative.setOnClickListener(new View.OnClickListener(){
          
            @Override
            public void onClick(View v) {
              onNegativeClick();
            }        
          });   
      }
    }
	
    private void _SetDialogNeutralBT() {
      mNeutral = ((StyledButton) dView.findViewById(R.id.neutral));
      if(UtilityClass.IsNullOrEmpty(mNeutralTxt)){
        mNeutral.setVisibility(View.GONE);
      }
      else{
        mNeutral.setText(mNeutralTxt);          
        mNeutral.setOnClickListener(new View.OnClickListener(){     
            @Override
            public void onClick(View v) {
              onNeutralClick();
            }       
          });
      }
    }
    
    private void _SetPositiveBT() {
      mPositive = ((StyledButton) dView.findViewById(R.id.positive));
      if(UtilityClass.IsNullOrEmpty(mPositiveTxt)){
        mPositive.setVisibility(View.GONE);
      }else{
        mPositive.setText(mPositiveTxt);          
        mPositive.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onPositiveClick();
            
          }
        });
      }      
    }  
    
    /**
     * Forces the positive button visible with a new label and the txt_vsmall dimension, applied as
     * pixels. The caller's listener replaces the onPositiveClick path, so any dismissing is up to
     * that listener. Call it only after construction, because mPositive is looked up there.
     */
    public void _SetPositiveBT(String posTxt,View.OnClickListener listner ){
      mPositiveTxt = UtilityClass.normalizeString(posTxt);
      mPositive.setText(mPositiveTxt);
      mPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCxt.getResources().getDimension(R.dimen.txt_vsmall));
      mPositive.setVisibility(View.VISIBLE);
      mPositive.setOnClickListener(listner);
    }
    
	@Override
	public void show() {		
	  try{			
  		// The context is cast to Activity. A non-Activity context throws inside the try, so
  		// nothing is shown. The dialog is also skipped while the Activity is finishing.
  		if(mCxt != null && !((Activity)mCxt).isFinishing()){
  		  mBuilder.show();
  		  StyleUtilityClass.setDialogStyle(mCxt, mBuilder, true, true);		
    	}
	  }catch(Exception ex){}
	}	

	@Override
	public boolean isShowing() {
	    return mBuilder.isShowing();
	}
	
	@Override
	public void dismiss() {
	  try{
	    mBuilder.dismiss();
	  }catch(Exception ex){
	    
	  }
	}
	
	/**
	 * Shows the layout's edit field with the given input type and a localized phone-number hint.
	 * When there is no default value, the depond button starts INVISIBLE. The watcher then shows
	 * it only while the text is non-empty: with an empty default, the button appears after the
	 * first typed character and hides again once the field is cleared.
	 */
	public void setEditText(String defValue, int inputType, final StyledButton depond){
	  if(dView != null){
	    mEditText = ((EditText) dView.findViewById(R.id.dialog_edit));
	    mEditText.setInputType(inputType);
	    if(!UtilityClass.IsNullOrEmpty(defValue))
	      mEditText.setText(defValue);
	    else
	      if(depond != null)
	        depond.setVisibility(View.INVISIBLE);
	    
	    mEditText.setHint(UtilityClass.getLabelByUserLanguageName(mCxt, "L_PhoneNmbrHint_Text"));
	    mEditText.performClick();
	    if(depond != null)
	      _HideButtonOnEditTextEmpty(mEditText, depond);
	    
	    mEditText.setVisibility(View.VISIBLE);
     }
   }
	
   private void _HideButtonOnEditTextEmpty(EditText mEditText, final StyledButton depond) {
       mEditText.addTextChangedListener(new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          
        }
        
        @Override
        public void afterTextChanged(Editable s) {
          if(UtilityClass.IsNullOrEmpty(s.toString()))
            depond.setVisibility(View.INVISIBLE);
          else
            depond.setVisibility(View.VISIBLE);
        }
      
      });
       
    }

    /**
     * Returns "" when setEditText never found the field; otherwise appending "" turns the Editable
     * into a String.
     */
    public  String getEditTextValue(){
     return (mEditText != null) ? mEditText.getText()+"":"";
   }
    
}
