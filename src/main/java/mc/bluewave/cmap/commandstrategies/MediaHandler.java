/*
 * Collects photos and videos for a media web command and uploads them in one multipart post.
 * setNextMediaIntent opens the camera or a gallery picker, _HandleResult receives the result, and
 * each file is appended to the command's post files while its Max counter goes down. While Max
 * stays above zero the user is asked for another file; after that, or on a no, the files are
 * posted on a background thread that replies through mHandler.
 */
package mc.bluewave.cmap.commandstrategies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.MultipartFileEntity;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.CustomDialog;
import mc.bluewave.cmap.ui.dialog.ImageResizeDialog;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;

public class MediaHandler {

	/**
	 * These request codes are sent with each capture or picker intent and compared again in
	 * _HandleResult.
	 */
	public static final int CAMERA_PHOTO=0;
	public static final int CAMERA_VIDEO=1;
	public static final int CAMERA_GALLERY_PHOTO=2;
	public static final int CAMERA_GALLERY_VIDEO=3;

	private  LoadingDialog dialog;
	private  Context context;
	private Thread mThread;

	/**
	 * Static, so an instance built with the one-argument constructor still works on the command
	 * last passed to the three-argument one.
	 */
	private static Command cmd;
	private static CmdTransferObject cmd_data;


	public MediaHandler(Context context) {
		this.context=UtilityClass._SetMainContext(context);
	}

	public MediaHandler(Context context, Command cmd, CmdTransferObject cmd_data) {
		this.context=context;
		MediaHandler.cmd = cmd;
		MediaHandler.cmd_data = cmd_data;
	}

	//Uploads the collected media files in the background
	private  void _SendMediaFile(){
		// The progress dialog opens before the background post, and mHandler hides it when the
		// reply arrives.
		if(RemoteUtilityClass.isInternetOn(context)){
			_ShowProgress();
			mThread = RemoteUtilityClass.performOnBackgroundThread(context, mHandler, "Cmd:Media",
					cmd.getUrl(), RemoteUtilityClass.setPostMultipartEntity(context, cmd), null, null);
		}else{
			if(mThread != null && mThread.isAlive())
				mThread.interrupt();
			UtilityClass._ShowErrorToast(context);
			finish();
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			// RESPONSE holds the outcome: Post_OK shows a success toast, CONN_KO an error toast,
			// and SESSION saves the session; any other value only closes the progress and
			// finishes.
			String res = msg.getData().getString("RESPONSE");
			UtilityClass.LogD("[PostMedia Result]", "" + res);	

			_HideProgress();
			if(res.equalsIgnoreCase("Post_OK"))
				UtilityClass.show_Toast(context, context.getString(R.string.L_Upload_OK_Texts));
			else if(res.equalsIgnoreCase("CONN_KO"))
				UtilityClass._ShowErrorToast(context);
			else if(res.equalsIgnoreCase("SESSION"))
				RemoteUtilityClass._SaveSession(context);

			finish();
		}
	};


	public void _HandleResult(final int requestCode, int resultCode, final Intent intent){
		try {
			// Results other than OK or CANCELED are ignored; an exception, such as a null intent,
			// is only logged, with no toast and no finish call.
			if (resultCode == Activity.RESULT_OK) {

				boolean proceed = true;
				if(requestCode == CAMERA_PHOTO){
					// Without an output uri the capture intent returns a small bitmap in the data
					// extra, and setPostMedia writes it to a file.
					final Bitmap bmp = (Bitmap) intent.getExtras().get("data");
					setPostMedia(bmp);
				}else if(requestCode == CAMERA_VIDEO || requestCode == CAMERA_GALLERY_PHOTO
						|| requestCode == CAMERA_GALLERY_VIDEO){

					Uri uri = intent.getData();
					final String file_path = getPath(context, uri);
					Log.d("[Media File]", ""+file_path);
					
					String fileKeyBase="file_";
					final String name = requestCode == CAMERA_GALLERY_PHOTO
							? "mediafile.jpg" : "mediafile.mp4";

					// proceed is false only for gallery photos; their next step may have to wait
					// for the resize dialog, so it cannot run here.
					proceed = requestCode == CAMERA_GALLERY_PHOTO ? false
							: proceed;
					if(requestCode == CAMERA_GALLERY_PHOTO)
						SetPhotoUri(uri, file_path, name, fileKeyBase);
					else
						addMediaPostFile(uri, name, fileKeyBase);
				}

				if(proceed) //Gallery photos continue from SetPhotoUri instead
					sendMediaPostFile();

			}else if (resultCode == Activity.RESULT_CANCELED) 
				UtilityClass.show_Toast(context, UtilityClass.getLabelByUserLanguageName(context, "L_MediaCancel_Text"));
		}catch (Exception e) { 
			Log.e("[Media Post]", "Error", e);
		}
	}





	private void sendMediaPostFile(){
		// Max counts how many more files may be added, and putRowData has already lowered it.
		// Example: Max 2 asks once for another file, and the second file brings it to 0, which
		// starts the upload.
		if(cmd.Max > 0) //Need to upload another file?
			_SelectFileDialog();	
		else
			_SendMediaFile();
	}


	private void addMediaPostFile(Uri uri, String name, String fileKeyBase){
		MultipartFileEntity file =new MultipartFileEntity(name, uri, 
				fileKeyBase + cmd.File_Num++);
		putRowData(file);
	}


	private void SetPhotoUri(Uri uri, String imageFilePath, String name, String fileKeyBase) {
		try {
			if(!UtilityClass.IsNullOrEmpty(imageFilePath)) {
				Log.v("Upload URI File Path", " " + imageFilePath);

				// Large images go through the resize dialog, which adds the resized uri and
				// continues; smaller ones are added unchanged.
				if (ImageHelper.IsLargeBitmap(imageFilePath)) //need to resize high quality images
					new ImageResizeDialog(context, uri, imageFilePath){
						@Override
						public void onFileSelected(Uri resizedDataUri) {
							super.onFileSelected(resizedDataUri);
							addMediaPostFile(resizedDataUri, name, fileKeyBase);
							sendMediaPostFile();
						}
					}.show();
				else{
					addMediaPostFile(uri, name, fileKeyBase);
					sendMediaPostFile();
				}
			} else {
				// Without a file path the size is unknown: the photo is sent as it is.
				addMediaPostFile(uri, name, fileKeyBase);
				sendMediaPostFile();
			}
		} catch (Exception e) {
			addMediaPostFile(uri, name, fileKeyBase);
			sendMediaPostFile();
		}
	}


	public static String getPath(Context context, Uri uri) {

		// Both constants name the same _data column, which the lookup below reads by name.
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA };

		// A provider that gives no file path (no row, no column or no value) gives "": the file is
		// then read through its uri.
		try {
			// The context must be an Activity here; any other gives "" too.
			Cursor cursor = ((Activity) context)
					.managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow("_data");

			cursor.moveToFirst();
			String path = cursor.getString(column_index);

			if(path.equals("")){
				column_index = cursor.getColumnIndexOrThrow("_data");
				cursor.moveToFirst();
				path = cursor.getString(column_index); 
			}

			return  path;
		} catch (Exception e) {
			return "";
		}
	}

	private void putRowData(MultipartFileEntity file){
		cmd.Max--;
		cmd.getPost_Files().add(file);
	}


	private void setPostMedia(Bitmap bmp){
		try {

			// When the bitmap is null nothing is added and Max stays the same, but _HandleResult
			// still calls sendMediaPostFile afterwards.
			if (bmp != null) {

				// The number is taken before the increment, so the file name mediafile<n>.png and
				// the key file_<n> share it.
				int file_n= cmd.File_Num++;
				String file_path = CMAP_Application.File_Storage+"/Pictures";
				File dir = new File(file_path);

				if(!dir.exists())
					dir.mkdirs();

				File file = new File(dir, "mediafile" + file_n + ".png");
				FileOutputStream fout = new FileOutputStream(file);

				// PNG is lossless, so Bitmap.compress ignores the quality value 85.
				bmp.compress(Bitmap.CompressFormat.PNG, 85, fout);

				fout.flush();
				fout.close();

				MultipartFileEntity uploadFile =new MultipartFileEntity("mediafile.jpg", Uri.fromFile(file), 
						"file_"+file_n);

				putRowData(uploadFile);
			}
		} catch (Exception e) { Log.e("Could not save", e.toString()); }
	}



	private  void _SelectFileDialog(){

		// No uploads the files gathered so far; Yes opens the next capture or picker.
		CustomDialog dialog = new CustomDialog(context, 
				UtilityClass.getLabelByUserLanguageName(context, "L_MediaSelectionTitle_Text"), 
				UtilityClass.getLabelByUserLanguageName(context, "L_SelectFileQ_Text"), 
				UtilityClass.getLabelByUserLanguageName(context, "L_No_Text"), "", 
				UtilityClass.getLabelByUserLanguageName(context, "L_Yes_Text")){

			@Override
			public void onNegativeClick() {
				super.onNegativeClick();	
				_SendMediaFile();
			}
			@Override
			public void onPositiveClick() {
				super.onPositiveClick();
				
				setNextMediaIntent();}

		};
		dialog.show();
	}



	public void setNextMediaIntent(){

		try {

			// Default_View 2 lets the user choose a photo or a video from the gallery, 1 records a
			// video, and any other value takes a photo.
			if(cmd.getDefault_View() == 2)
				GalleryDialog().show();
			else{
					int requestCode;
					Intent intent;
					if(cmd.getDefault_View() == 1){
						requestCode = CAMERA_VIDEO;
						intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					}else{
						requestCode = CAMERA_PHOTO;
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					}
					UtilityClass.startActivityForResult(context, intent, requestCode);
			}
		} catch (Exception e) { Log.e("[Web Redirect]", "", e); }}


	public AlertDialog GalleryDialog(){

		CharSequence[] medias = {
				UtilityClass.getLabelByUserLanguageName(context, "L_Photo_Text"), 
				UtilityClass.getLabelByUserLanguageName(context, "L_Video_Text")
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(UtilityClass.getLabelByUserLanguageName(context, "L_SelectType_Text"))
		.setItems(medias, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0)
					_OpenMediaGallery(dialog, "image/*");
				else
					_OpenMediaGallery(dialog, "video/*");
			}
		});
		return builder.create();
	}


	private void _OpenMediaGallery(DialogInterface dialog, String type){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);

		// A type that matches neither prefix keeps 0, which _HandleResult treats as a camera
		// photo.
		int requestCode = 0;
		if(type.startsWith("image"))
			requestCode = CAMERA_GALLERY_PHOTO;
		else if(type.startsWith("video"))
			requestCode = CAMERA_GALLERY_VIDEO;

		dialog.dismiss();
		UtilityClass.startActivityForResult(context, Intent.createChooser(intent, "Media"),
				requestCode);

	}

	private  void _ShowProgress(){
		// The loading dialog is created once and reused for later uploads by this instance.
		if(dialog == null)
			dialog = new LoadingDialog(context);
		dialog.show();
	}


	private  void _HideProgress(){
		if(dialog != null)
			dialog.dismiss();
	}


	private void finish(){
		// Outside navigation, content is popped with the error flag set, on the context itself or
		// else on its parent activity.
		if(!cmd_data.isNav()){
			if(context instanceof IFragmentActivity)
				((IFragmentActivity)context).popContent(true);
			else{
				final Activity parent = ((Activity) context).getParent();
				if (parent != null && parent instanceof IFragmentActivity)
					((IFragmentActivity)parent).popContent(true);
			}
		}
		// Temporary files are removed whether or not content was popped.
		ImageHelper._RemoveTempFileToDelate();
	}
}
