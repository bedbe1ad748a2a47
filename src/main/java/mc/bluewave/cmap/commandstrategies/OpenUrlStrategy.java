/*
 * Loads a parsed URL into the command's web view. Redirect parses the parameters, and openUrl
 * moves to the UI thread and starts CookiesManager. Its pre-execute step syncs cookies for the web
 * view, and its post-execute step then loads the URL. Parse failures and empty URLs show an error
 * toast and, outside navigation, pop the current content.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class OpenUrlStrategy implements ICommandStrategy {
	
	// fields
	private Context cxt;
	private CmdTransferObject cmd_data;
	private Command open_url_cmd;

	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		this.cmd_data = cmd_data;
		cxt = cmd_data.cxt();
		String cmd_txt = cmd_data.cmdParameters();
		// Empty parameters skip parsing, which leaves the command null so the error path runs.
		if (!cmd_txt.equals(""))
			open_url_cmd = WebCommands_Parser.get_openURL_Cmd_Params(cxt, new Command(), cmd_txt);
		if (null == open_url_cmd || UtilityClass.IsNullOrEmpty(open_url_cmd.getUrl())) {
			_Error();
		} else {
			openUrl();
		}
	}
	
	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {};
	
	private void openUrl() {
		((Activity) cxt).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!UtilityClass.IsNullOrEmpty(open_url_cmd.getUrl())) {
						new CookiesManager().execute();
					} else
						_Error();
				} catch (Exception e) {
					_Error();
				}
			}
		});
	}

	private void _Error() {
		UtilityClass._ShowErrorToast(cxt);
		if (!cmd_data.isNav()
				&& (cxt instanceof IFragmentActivity))
			((IFragmentActivity) cxt).popContent(true);
	}
	
	@Override
	public boolean doNeedConnection() {
		return true;
	}

	// Async Task
	private class CookiesManager extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			RemoteUtilityClass._SyncCookieManager(cmd_data.web().getContext());
			super.onPreExecute();
		}

		/**
		 * Does no work, and onPostExecute ignores its result; the task is used for its ordering:
		 * cookie sync in onPreExecute, then the URL load in onPostExecute, both on the UI thread.
		 */
		@Override
		protected Boolean doInBackground(Void... param) {
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cmd_data.web().loadUrl(open_url_cmd.getUrl());
		}
	}
}
