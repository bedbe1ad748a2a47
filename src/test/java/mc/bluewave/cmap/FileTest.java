/*
 * Tests items that are files: a video is downloaded and shown in a VideoView with a buffering
 * dialog until it is prepared, a PDF is handed to another app through an ACTION_VIEW intent, and
 * when offline each kind ends with its own toast. The tests use ItemTest's helpers to open a
 * folder and tap an item.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Items that are files: downloaded, then played by the video screen or handed to the app that opens them. */
public class FileTest extends ItemTest {

	@Test
	public void videoPlaysItsDownloadedFile() throws Exception {
		open("Library");
		tap("Safety video");
		waitFor("the video screen", () -> shown(screen, VideoView.class) != null);
		ShadowVideoView video = shadowOf(shown(screen, VideoView.class));
		// The buffering dialog is shown while the video prepares and must close once onPrepared is
		// called.
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertTrue(buffering.isShowing());
		// The path given to the VideoView is the downloaded file, which must hold the 24 bytes
		// served.
		assertEquals(24, new File(video.getVideoPath()).length());
		// Calling the prepared listener by hand stands for the player finishing its preparation.
		video.getOnPreparedListener().onPrepared(null);
		assertFalse(buffering.isShowing());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void pdfGoesToTheAppThatOpensIt() throws Exception {
		open("Library");
		tap("Vehicle manual");
		Intent view = nextStarted();
		// Action and type are joined so a mismatch in either shows both in one failure message.
		assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
		// The file handed on must match byte for byte the PDF in the server's data folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/docs/library_mobility/manual.pdf")),
				Files.readAllBytes(Paths.get(view.getData().getPath())));
	}

	@Test
	public void offlineFilesEndWithAMessage() {
		open("Library");
		offline();
		tap("Safety video");
		waitFor("the video's message", () -> "File not found.".equals(ShadowToast.getTextOfLatestToast()));
		// The video's buffering dialog must not stay open after the download fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		back();
		tap("Vehicle manual");
		// A failed file other than a video ends with a different, general message.
		waitFor("the file's message", () -> "An error occurred.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
