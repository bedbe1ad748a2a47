/*
 * Plays one catalog video in a VideoView. It prefers a locally saved file over a streaming URL,
 * and shows a buffering dialog until the player is prepared. Arguments are read first, the video
 * item is then built or loaded, and playback is started last, all in onActivityCreated. Each
 * resume sends the document analytics tag unless the arguments disable it. onDestroy closes the
 * dialog and stops playback.
 */
package mc.bluewave.cmap.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;

public class Video_Fragment extends Fragment implements IFragment {

	private String URL_Suffix,title="";
	private MediaController mediaController;
	private Item video;
	private VideoView mVideoView;
	private String analytic_tag;
	private ProgressDialog pDialog;
	private boolean noUserTruck=false;
	/**
	 * Holds the stream address from the arguments. When it is non-empty, the item is built locally
	 * instead of loaded from the database.
	 */
	private String VideoURL="";


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(UtilityClass.IsAppReady(getActivity())){
			// The order matters: startVideo needs the item from initVideo, and initVideo needs the
			// suffix and URL from setExtras.
			setExtras();
			initVideo();
			startVideo();
		}else
			UtilityClass._ReStart_Application(getActivity());
	}
	
	
	


	@Override
	public void onResume()  {
		super.onResume();
		if(UtilityClass.IsAppReady(getActivity())){
			if (!noUserTruck)
				sendUserTruck();
		}else
			UtilityClass._ReStart_Application(getActivity());
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout's root view is the VideoView itself, so the cast is on the inflated root.
		mVideoView = (VideoView) inflater.inflate(R.layout.video_fragment, container,false);
		return mVideoView ;
	}

	private void initVideo() {
		if(!VideoURL.equals("")){
			// A stream needs no database entry. A new item with the title, the suffix and type
			// "video" is enough to derive the file name checked in startVideo.
			video=new Item(title);
			video.setURLSuffix(URL_Suffix);
			video.setItemType("video");
		}else{
			video = new Items_Helper(getActivity()).getItemByURLSuffix(URL_Suffix);
		}
		UtilityClass.Log("[video]", ""+video.getItemCaption(), Log.DEBUG);
	}

	private void setExtras() {
		Bundle bundle = getArguments();
		if(bundle!=null){
			title=bundle.getString("title");
			URL_Suffix=bundle.getString("URL_Suffix");
			// empty when no stream URL is given
			VideoURL=bundle.getString("Item_URL","");
			analytic_tag=bundle.getString("analytic_tag");
			noUserTruck=bundle.getBoolean("noUserTruck",false);
		}
	}

	private void startVideo() {

		try {
			
			// The dialog is shown before a source is chosen. It is dismissed in onPrepared, or below
			// when there is no source.
			setProgress();
			// An empty path means no saved copy exists.
			String video_path = UtilityClass.fileExist(getActivity(), UtilityClass.ItemFileSaveName(video));
			 
			if(!video_path.equals("")){
				File file = new File(video_path);
				UtilityClass.LogE("[video file]", video_path+"");
				playVideo(file.getPath());
			}else if(!VideoURL.equals("")){
				// An empty path tells playVideo to use VideoURL as the source.
				playVideo("");
			}else
				throw new java.io.FileNotFoundException(URL_Suffix);

		} catch (Exception e) {
			Log.e("[Video]","Error",e);
			// No source, or any failure while choosing one, closes the dialog and shows the no-file
			// message.
			if(pDialog != null) pDialog.dismiss();
			UtilityClass.show_Toast(getActivity(),UtilityClass.getLabelByUserLanguageName(getActivity(), "L_No_File_Text"));
		}

	}


	private void setProgress() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setTitle(getString(R.string.__streamVidTitle));
		pDialog.setMessage(getString(R.string.__buffering));
		pDialog.setIndeterminate(false);
		// Not cancelable, so the user cannot dismiss it before onPrepared or the error path does.
		pDialog.setCancelable(false);
		pDialog.show();		
	}

	
    private void playVideo(String path) {
        try {
            mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(mVideoView);      
            mVideoView.setMediaController(mediaController);
            // A non-empty path plays the local file. Otherwise VideoURL is parsed as a URI.
            if(!path.equals(""))
            	mVideoView.setVideoPath(path);
            else
            	mVideoView.setVideoURI(Uri.parse(VideoURL));
            mVideoView.requestFocus();
		   // Playback starts only once the player has prepared the source, and the buffering
		   // dialog is dismissed at the same moment.
		   mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mVideoView.start();
					pDialog .dismiss();
				}
			});
		} catch (Exception e) {
			 // Failures here are only logged and do not reach the error path in startVideo.
			 Log.e("TAG", "error: " + e.getMessage(), e);
		}
		
    }




	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFgBack()
	 */
	@Override
	public boolean onFgBack() {
		return false;
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFgTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public void onFgTouchEvent(MotionEvent ev) {}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFgMenu()
	 */
	@Override
	public boolean onFgMenu() {
		return false;
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#sendUserTruck()
	 */
	@Override
	public void sendUserTruck() {
		if(analytic_tag!=null)
			AnalyticsHelper._TagDocument(getActivity(),analytic_tag);
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#reloadDocument()
	 */
	@Override
	public void reloadDocument() {
	}

	@Override
	public void onReceivedError(String description) {}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#onFragmentResult(int, int, android.content.Intent)
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroyed before the video was prepared, the buffering dialog is still open.
		if(pDialog != null) pDialog.dismiss();
		if(mVideoView!=null){
			// Playback is stopped before the view reference is dropped.
			mVideoView.stopPlayback();
			if(mediaController!=null)
				mediaController.destroyDrawingCache();
			mVideoView.destroyDrawingCache();			
			mVideoView = null;
			mediaController=null;
		}
		UtilityClass.Log("[Video]","Destroyed",Log.DEBUG);
	}
	
	

}
