/*
 * Opens the email app for a parsed email command, first downloading any attachments. Without
 * attachments, Redirect opens the app at once. Otherwise _SetAttachment queues one download per
 * listed URL into external storage, and the listener adds each finished file to the command's post
 * files. The queued and ended counters decide when the last download has ended and the app can
 * open, and finish then pops the content outside navigation.
 */
package mc.bluewave.cmap.commandstrategies;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.MultipartFileEntity;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.http.DownloadStatusListener;
import mc.bluewave.cmap.tools.http.ThinDownloadManager;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;

public class SendEmailStrategy implements ICommandStrategy {
	// fields
	private Command data_cmd;
	private CmdTransferObject cmd_data;
	private LoadingDialog dialog;
	/**
	 * Lets only the first failed download dismiss the dialog and then either save the session or
	 * show the error toast.
	 */
	private boolean errHandled = false;
	// The downloads queued and those that have ended, completed or failed.
	private int queued = 0, ended = 0;

	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		this.cmd_data = cmd_data;
		String cmd_txt = cmd_data.cmdParameters();
		boolean proceed = true;
		if (!UtilityClass.IsNullOrEmpty(cmd_txt)) {
			data_cmd = WebCommands_Parser.get_Email_Cmd_Params(cmd_data.cxt(),
					new Command(), cmd_txt);
			// Downloads start only when a command was parsed and reports an attachment; with a
			// null parse the email step runs directly, skips the app and only finishes.
			proceed = ((data_cmd == null || !data_cmd.hasEmailAttachement()));
		}
		if (proceed)
			startEmailApp();
		else
			_SetAttachment();
	}

	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {
	}

	private void _SetAttachment() {
		if (RemoteUtilityClass.isInternetOn(cmd_data.cxt())) {
			dialog = new LoadingDialog(cmd_data.cxt());
			dialog.show();
			data_cmd.setPost_Files(new ArrayList<MultipartFileEntity>());
			// One pool thread per URL key, which also counts URLs whose filename is later skipped.
			final int threadpoolsize = data_cmd.getmEmail().getmFileList()
					.keySet().size();
			final ThinDownloadManager manager = new ThinDownloadManager(
					threadpoolsize);
			DownloadStatusListener listener = new DownloadStatusListener() {
				@Override
				public void onDownloadComplete(int id, Uri destinationUri) {
					File destinationFile = new File(destinationUri.getPath());
					data_cmd.getPost_Files().add(
							new MultipartFileEntity(destinationFile.getName(),
									destinationUri));
					// The downloads run in parallel: the last one to end opens the email app.
					if (++ended == queued) {
						dialog.dismiss();
						startEmailApp();
					}
				}

				@Override
				public void onDownloadFailed(int id, int errorCode,
						String errorMessage) {
					boolean last = ++ended == queued;
					if (!errHandled) {
						dialog.dismiss();
						// A failure message containing "cmd:authenticate" saves the session
						// instead of showing the toast or opening the email app.
						if (errorMessage.contains("cmd:authenticate"))
							RemoteUtilityClass._SaveSession(cmd_data.cxt());
						else {
							UtilityClass.show_Toast(cmd_data.cxt(),
									UtilityClass.getLabelByUserLanguageName(
											cmd_data.cxt(), "L_Error_Text"));
							if (last)
								startEmailApp();
						}
						errHandled = true;
					}
				}

				@Override
				public void onProgress(int id, long totalBytes,
						long downloadedBytes, int progress) {
					dialog.setProgress(progress);
				}
			};
			for (String url : data_cmd.getmEmail().getmFileList().keySet()) {
				String filename = data_cmd.getmEmail().getmFileList().get(url);
				// Entries without a filename are not downloaded and not counted.
				if (UtilityClass.IsNullOrEmpty(filename))
					continue;
				File destination = resolveAttachmentFile(
						Environment.getExternalStorageDirectory(), filename);
				if (destination != null)
					queued = manager.add(RemoteUtilityClass.getDownloadRequest(
							cmd_data.cxt(), url, Uri.fromFile(destination),
							RemoteUtilityClass.gethttpCookies(cmd_data.cxt(), url),
							listener));
			}
			// With no attachment to download, the email app opens at once.
			if (queued == 0) {
				dialog.dismiss();
				startEmailApp();
			}
		} else {
			UtilityClass.show_Toast(cmd_data.cxt(),
					UtilityClass.getLabelByUserLanguageName(cmd_data.cxt(),
							"L_No_Conn_Text"));

			finish();
		}

	}

	/**
	 * Returns the canonical file for filename inside baseDir, or null when it resolves to baseDir
	 * itself, lands outside it, or canonicalising throws. Example: with base /base, "docs/a.pdf"
	 * gives /base/docs/a.pdf, while "../a.pdf" gives /a.pdf, which lacks the "/base/" prefix and
	 * yields null.
	 */
	private static File resolveAttachmentFile(File baseDir, String filename) {
		try {
			File base = baseDir.getCanonicalFile();
			File target = new File(base, filename).getCanonicalFile();
			if (target.getPath().startsWith(base.getPath() + File.separator))
				return target;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * With a null command no email app is started, but finish still runs.
	 */
	private void startEmailApp() {
		if (data_cmd != null)
			UtilityClass._StartEmail(cmd_data.cxt(), data_cmd,
					(data_cmd != null) ? data_cmd.getmEmail() : null);
		finish();
	}

	private void finish() {
		if ((null != cmd_data) && (cmd_data.isNav() == false)
				&& (cmd_data.cxt() instanceof IFragmentActivity))
			((IFragmentActivity) cmd_data.cxt()).popContent(true);
	}

	@Override
	public boolean doNeedConnection() {
		return true;
	}
}
