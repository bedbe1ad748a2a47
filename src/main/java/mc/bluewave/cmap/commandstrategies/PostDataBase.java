/*
 * Sends a parsed POST command to its URL on a background thread while a loading dialog shows, then
 * reports the outcome through overridable hooks. Redirect parses through setCommandParameters.
 * RedirectDiffered then starts the send, either at once or later, once device parameters arrive.
 * The background thread reports to mHandler with a RESPONSE string. mHandler hides the dialog,
 * picks the error, session or success branch, and always calls finish, which runs onPostFinish and
 * pops the content outside navigation.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;

public class PostDataBase implements ICommandStrategy {
	// fields
	protected Command data_cmd;
	protected Context mCxt;
	protected String ContentType;
	private LoadingDialog dialog;
	private Thread mThread;
	private boolean isConsumed = false;
	protected Fragment fragment;
	private CmdTransferObject cmd_data;

	/**
	 * A Handler built without a Looper binds to the constructing thread, so this strategy must be
	 * created on a thread that has a Looper, normally the UI thread.
	 */
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String res = msg.getData().getString("RESPONSE");
			UtilityClass.LogD("[PostData Result]", res + "");
			_HideProgress();
			// Only "CONN_KO" is treated as an error; "SESSION" stores the activity's intent in the
			// application's sessionIntent, "Server-Error" gets no toast, and any other text counts
			// as success.
			if (res.equalsIgnoreCase("CONN_KO")) {
				onPostError(res);
			} else if (res.equalsIgnoreCase("SESSION"))
				CMAP_Application.sessionIntent = ((Activity) mCxt).getIntent();
			else if (!res.equals("Server-Error"))
				onPostSuccess();
			finish();
		}
	};

	// Methods
	
	protected void onPostSuccess() {
		UtilityClass.show_Toast(mCxt, UtilityClass.getLabelByUserLanguageName( mCxt, "L_PostDataSuccess_Text"));
	}
	
	protected void onPostError(String error) {
		UtilityClass.show_Toast(mCxt, UtilityClass.getLabelByUserLanguageName( mCxt, "L_PostDataErrorMsg_Text"));
	}
	
	/**
	 * Hook that finish runs after success, error, a missing connection or a failed parse; it is
	 * empty here.
	 */
	protected void onPostFinish() {}

	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		mCxt = cmd_data.cxt();
		fragment = cmd_data.fragment();
		this.cmd_data = cmd_data;
		if (!UtilityClass.IsNullOrEmpty(cmd_data.cmdParameters()))
			setCommandParameters(cmd_data.cmdParameters());
		if (null == data_cmd)
			_Error();
		else if (!data_cmd.shouldWaitForDeviceParams())
			RedirectDiffered(data_cmd);
	}
	
	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {
		// The first call that completes marks the strategy consumed, whether it sent or failed, so
		// a second deferred call does nothing.
		if (!isConsumed) {
		try {
				data_cmd = cmd;
				if (null != cmd && !UtilityClass.IsNullOrEmpty(cmd.getUrl()))
					_SendPostData();
				else
					_Error();
				isConsumed = true;
			} catch (Exception e) {
				_Error();
				
			}
		}
	}
	
	private void _SendPostData() {
		// Connectivity is checked again here, because the deferred path can run well after
		// RedirectHandler's check.
		if (RemoteUtilityClass.isInternetOn(mCxt)) {
			try {
				dialog = new LoadingDialog(mCxt);
				dialog.show();
				sendPostData();
			} catch (Exception ex) {
				_HideProgress();
				_Error();
			}
		} else {
			if (mThread != null && mThread.isAlive()) // thread running and he
														// must finish now
				mThread.interrupt();
			UtilityClass.show_Toast(mCxt, UtilityClass.getLabelByUserLanguageName( mCxt, "L_No_Conn_Text"));
			finish();
		}
	}
	
	/**
	 * Overridable; the query string becomes name-value pairs in a form body, and the returned
	 * thread is kept so a later offline send can interrupt it.
	 */
	protected void sendPostData() {
		mThread = RemoteUtilityClass.performOnBackgroundThread(mCxt, mHandler, "Cmd:PostData"
				, data_cmd.getUrl(), RemoteUtilityClass.FormBody("Cmd:PostData"
				, WebCommands_Parser._QueryToNameValuePair(data_cmd.getQueryString())), null, null);
	}
	
	protected void setCommandParameters(String cmd_txt) {
		data_cmd =  WebCommands_Parser.get_PostData_Cmd_Params(mCxt, fragment, new Command(), cmd_txt, this);
	}
	
	private void _Error() {
		UtilityClass._ShowErrorToast(mCxt);
		finish();
	}
	
	private void finish() {
		onPostFinish();
		if (!cmd_data.isNav() && (mCxt instanceof IFragmentActivity))
			((IFragmentActivity) mCxt).popContent(true);
	}
	
	private void _HideProgress() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public boolean doNeedConnection() {
		return true;
	}
}
