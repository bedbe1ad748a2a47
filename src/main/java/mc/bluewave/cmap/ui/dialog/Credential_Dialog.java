/*
 * Builds and shows a dialog that works either as a sign-in form or as a change-password form,
 * chosen by a flag. The constructor creates a Preferences object, inflates the layout, lets
 * setContent look up, color and label each field, then wraps the view in an AlertDialog and shows
 * it. If inflation fails, no dialog is built or shown. In sign-in mode it pre-fills the stored
 * login and can add a stay-connected checkbox and a lost-password button. In change-password mode
 * the login field takes the old password and a confirmation field appears. Callers read the
 * entries through getLOG, getPASS and getConfirmPASS, and drive the dialog with reset, hide, show
 * and dismiss.
 */
package mc.bluewave.cmap.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class Credential_Dialog {
	private TextView m_message;
	private StyledButton m_sign;
	private EditText m_pass;
	private EditText m_loggin;
	private TextView m_loggin_text;
	private TextView m_pass_text;
	private TextView m_confirm_text;
	private EditText m_confirm;
	private TextView m_pass_policy;
	/**
	 * Inner dialog created in showDialog; show, hide, dismiss, isShowing and cancel all act on it,
	 * so they need construction to have reached showDialog with a non-null view.
	 */
	private AlertDialog builder;
	private Preferences prefs;
	private Context mContext;
	/**
	 * Appended to every field label, so a label text L is shown as "L : (*)".
	 */
	private String titleSuffix;

	public Credential_Dialog(Context context, String title, String message, boolean isChangePassword, boolean FromItem) {
		

		// Must be set before showDialog, because setContent appends it to the labels.
		titleSuffix = " : (*)";
		try {
			mContext = context;
			prefs = new Preferences(mContext);
			prefs.getAdminConfig();
			View view = setDialogCntView(context);
			showDialog(view, title, message, isChangePassword, FromItem);
			
		} catch (Exception e) {
			
		}
	}

	/**
	 * Inflates the layout with no parent and colors its "auth" view. Any exception returns null,
	 * which showDialog treats as "build nothing".
	 */
	private View setDialogCntView(Context context) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.authentification, null);
			setComponentColor(view.findViewById(R.id.auth));
		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	/**
	 * EditText and CheckBox are TextView subclasses, so they get the configured font color. Any
	 * other view gets the configured background color instead.
	 */
	private void setComponentColor(View view) {
		if (view instanceof TextView)
			((TextView) view).setTextColor(CMAP_Application.config.getFontColor());
		else
			view.setBackgroundColor(CMAP_Application.config.getBackgroundColor());

	}

	/**
	 * The content is filled before the builder takes the view, so the dialog opens fully labelled.
	 * The icon depends on the mode: pass for a password change, key for sign-in.
	 */
	private void showDialog(View view, String pTitle, String pMessage, boolean isChangePassword, boolean FromItem) {
		if (view != null) {
			setContent(view, pMessage, isChangePassword, FromItem);
			builder = new AlertDialog.Builder(mContext).setTitle(UtilityClass.getLabelByUserLanguageName(mContext, pTitle))
					.setView(view).setIcon(isChangePassword ? R.drawable.pass : R.drawable.key).setInverseBackgroundForced(false).setCancelable(true)
					.create();
			show();
		}
	}

	/**
	 * Looks up each view by id and keeps it in a field before any label is written. The confirm
	 * views are looked up only in change-password mode, so getM_confirm_text and getConfirmPASS
	 * have nothing to read in sign-in mode.
	 */
	private void setContent(View view, String pMessage, boolean isChangePassword, boolean FromItem) {
		setM_loggin_text((TextView) view.findViewById(R.id.loggin_text));
		setComponentColor(getM_loggin_text());

		setM_loggin((EditText) view.findViewById(R.id.loggin));
		setComponentColor(getM_loggin());

		setM_pass_text((TextView) view.findViewById(R.id.passwd_text));
		setComponentColor(getM_pass_text());

		setM_pass((EditText) view.findViewById(R.id.passwd));
		setComponentColor(getM_pass());

		// Only change-password mode reveals the policy text and the confirmation field; both are
		// made VISIBLE here.
		if (isChangePassword) {
			_SetPwsPolicyContent(view);
			_SetConfirmNewPwsContents(view);
		}

		m_message = ((TextView) view.findViewById(R.id.message));
		setComponentColor(m_message);

		setM_sign((StyledButton) view.findViewById(R.id.Signin));

		// Label Customization
		if (isChangePassword) {
			getM_loggin_text().setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_OldPass_Text") + titleSuffix);
			getM_pass_text().setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_NewPass_Text") + titleSuffix);
			m_message.setText(UtilityClass.getLabelByUserLanguageName(mContext, pMessage));
			getM_confirm_text().setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Confirm_NewPass_Text") + titleSuffix);
			getM_sign().setText(" " + UtilityClass.getLabelByUserLanguageName(mContext, "L_Save_Text") + " ");
			// The login field holds the old password in this mode, so it is masked. Its input type
			// combines the text class with the password variation and the no-suggestions flag.
			getM_loggin().setTransformationMethod(PasswordTransformationMethod.getInstance());
			getM_loggin().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
			getM_loggin().requestFocus();

		} else {
			getM_loggin_text().setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Loggin_Text") + titleSuffix);
			getM_pass_text().setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_Password_Text") + titleSuffix);
			m_message.setText(UtilityClass.getLabelByUserLanguageName(mContext, pMessage));
			getM_sign().setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectB_Text"));
			boolean StayConnected = prefs.isStayConnected();
			// The checkbox appears only when the dialog was not opened from an item and the config
			// enables saving the password.
			if (!FromItem && CMAP_Application.config.isActivateSavePassword()) {
				setStayConnected(view, StayConnected);

			}

			if (!CMAP_Application.config.isHiddenLostPasswordButton()) {
				setForgotPassword(view);
			}

			String user = prefs.login();
			// A stored login other than "anonymous" (any case) is pre-filled and focus moves to
			// the password field. A null, empty or anonymous login leaves focus on the login
			// field.
			if (!(UtilityClass.IsNullOrEmpty(user)) && !user.equalsIgnoreCase("anonymous")) {
				getM_loggin().setText(user);
				getM_pass().requestFocus();
			} else
				getM_loggin().requestFocus();

			
		}
	}

	/**
	 * The check is made on the stored policy string, but the text shown is
	 * CMAP_Application.PASSWORD_SECURITY_POLICY wrapped in <i> and parsed as HTML.
	 */
	private void _SetPwsPolicyContent(View view) {
		m_pass_policy = ((TextView) view.findViewById(R.id.passwd_policy_text));
		if (!prefs.getPassWordSecurityPolicy().equals("")) {
			String text = "<i>" + CMAP_Application.PASSWORD_SECURITY_POLICY + "</i>";
			m_pass_policy.setText(Html.fromHtml(text));
			setComponentColor(m_pass_policy);
			m_pass_policy.setVisibility(View.VISIBLE);
		}
	}

	private void _SetConfirmNewPwsContents(View view) {
		setM_confirm_text((TextView) view.findViewById(R.id.confirm_passwd_text));
		setComponentColor(getM_confirm_text());
		getM_confirm_text().setVisibility(View.VISIBLE);

		setM_confirm((EditText) view.findViewById(R.id.confirm));
		setComponentColor(getM_confirm());
		getM_confirm().setVisibility(View.VISIBLE);
	}

	private void setForgotPassword(View view) {
		StyledButton m_ForgotPassword = (StyledButton) view.findViewById(R.id.lostpass);
		m_ForgotPassword.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_LostPassword_BT_Text"));
		m_ForgotPassword.setVisibility(View.VISIBLE);

	}

	/**
	 * The checkbox starts from the stored stay-connected value. Each toggle writes to preferences
	 * at once, not when the user signs in.
	 */
	private void setStayConnected(View view, boolean StayConnected) {
		CheckBox save_passeWord = ((CheckBox) view.findViewById(R.id.savepasseword));
		setComponentColor(save_passeWord);
		String remeberMeTxt = UtilityClass.getLabelByUserLanguageName(mContext, "L_RegisterAccountsTitle_Text");
		// Turns a null label into "" so the HTML never contains the word null.
		if (UtilityClass.IsNullOrEmpty(remeberMeTxt))
			remeberMeTxt = "";
		String px = "<i>" + remeberMeTxt + "</i> ";
		save_passeWord.setText(Html.fromHtml(px));

		save_passeWord.setChecked(StayConnected);

		save_passeWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				prefs.setStayConnected(isChecked);

			}
		});

		save_passeWord.setVisibility(View.VISIBLE);
	}

	/**
	 * Blanks the login when it is null or "anonymous", clears the password and resets the message.
	 * The focus test only checks for null or empty, so reset("anonymous") leaves the login empty
	 * while focus goes to the password field.
	 */
	public void reset(String loggin) {
		getM_loggin().setText(loggin != null && !loggin.equalsIgnoreCase("anonymous") ? loggin : "");
		getM_pass().setText("");
		m_message.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_ConnectB_Text"));

		if (loggin != null && !loggin.equals(""))
			getM_pass().requestFocus();
		else
			getM_loggin().requestFocus();

		
	}

	/**
	 * Shows the given message, then clears both fields and puts focus back on the login.
	 */
	public void resetWithMessage(String message) {
		setMessage(message);

		getM_loggin().setText("");
		getM_loggin().requestFocus();
		getM_pass().setText("");

		
	}

	public String getLOG() {
		return getM_loggin().getText().toString();
	}

	public String getPASS() {
		return getM_pass().getText().toString();
	}

	public String getConfirmPASS() {
		return getM_confirm().getText().toString();
	}

	public void setMessage(CharSequence s) {
		m_message.setText(s);
	}

	/**
	 * A null listener makes the dialog non-cancelable. A non-null listener is attached only while
	 * the dialog is showing; otherwise it is ignored.
	 */
	public void cancel(DialogInterface.OnCancelListener listener) {
		if (listener == null) {
			builder.setCancelable(false);
		} else if (builder != null && builder.isShowing()) {
			builder.setOnCancelListener(listener);
		}
	}

	public void setM_sign(StyledButton m_sign) {
		this.m_sign = m_sign;
	}

	public StyledButton getM_sign() {
		return m_sign;
	}

	/**
	 * Hides the dialog without dismissing it, so show can bring the same dialog back, and forces
	 * the soft keyboard hidden.
	 */
	public void hide() {
		if (builder.isShowing()) {
			builder.hide();
			builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	
	}

	/**
	 * Styling is applied only after builder.show(), and the keyboard is forced visible so the
	 * focused field can be typed into. Exceptions are swallowed, so a failed show leaves the
	 * dialog hidden without an error.
	 */
	public void show() {
		try {
			builder.show();
			StyleUtilityClass.setDialogStyle(mContext, builder, true, true);
			builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		} catch (Exception e) {
			

		}
	}

	public boolean isShowing() {
		return builder.isShowing();
	}

	public void dismiss() {
		builder.dismiss();
	}

	public void setM_pass(EditText m_pass) {
		this.m_pass = m_pass;
	}

	public EditText getM_pass() {
		return m_pass;
	}

	public void setM_loggin(EditText m_loggin) {
		this.m_loggin = m_loggin;
	}

	public EditText getM_loggin() {
		return m_loggin;
	}

	public void setM_confirm_text(TextView m_confirm_text) {
		this.m_confirm_text = m_confirm_text;
	}

	public TextView getM_confirm_text() {
		return m_confirm_text;
	}

	public void setM_confirm(EditText m_confirm) {
		this.m_confirm = m_confirm;
	}

	public EditText getM_confirm() {
		return m_confirm;
	}

	public void setM_loggin_text(TextView m_loggin_text) {
		this.m_loggin_text = m_loggin_text;
	}

	public TextView getM_loggin_text() {
		return m_loggin_text;
	}

	public void setM_pass_text(TextView m_pass_text) {
		this.m_pass_text = m_pass_text;
	}

	public TextView getM_pass_text() {
		return m_pass_text;
	}

}
