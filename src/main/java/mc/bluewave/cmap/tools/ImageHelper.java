/*
 * File helpers for image uploads: writing bitmaps to temporary JPEG files, reading image
 * dimensions without decoding pixels, and loading scaled-down bitmaps. Temporary paths go into the
 * shared CMAP_Application.mTempUpoaldFiles list, filled by WriteBmpToTempFile and released by
 * _RemoveTempFileToDelate. setResizeModeList reads ResizeMode's constants by reflection and keeps,
 * for the resize dialog, only the modes narrower than the original image.
 */
package mc.bluewave.cmap.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.ui.dialog.ImageResizeDialog;

@SuppressLint("UseSparseArrays")
public class ImageHelper {

	public static Uri WriteBmpToTempFile(Context context, Bitmap image) {
		try {
			// Create the new file
			File file = new File(context.getFilesDir(), System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			// Compress the bitmap as JPEG and write it to the file
			image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			fos.write(bytes.toByteArray());
			fos.close();

			UtilityClass.LogD("Upload File Resized", " " + file.getPath());
			// Recorded so that _RemoveTempFileToDelate can clear it later.
			_AddTempFileToDelate(file);
			return UtilityClass.FileToUri(context, file);
		} catch (FileNotFoundException e) {
			Log.e("[Upload File]", "Error", e);
		} catch (IOException e) {
			Log.e("[Upload File]", "Error", e);
		}
		// Reached only after a file error, so callers get null instead of a Uri.
		return null;
	}

	public static void _AddTempFileToDelate(File file) {
		if (CMAP_Application.mTempUpoaldFiles == null) {
			CMAP_Application.mTempUpoaldFiles = new ArrayList<String>();
		}
		CMAP_Application.mTempUpoaldFiles.add(file.getPath());
	}

	public static void _RemoveTempFileToDelate() {
		UtilityClass._ClearCachedFileList(CMAP_Application.mTempUpoaldFiles);
		// Dropping the list after handing it to _ClearCachedFileList makes the next
		// _AddTempFileToDelate start a new one.
		CMAP_Application.mTempUpoaldFiles = null;
	}

	/**
	 * Width threshold for IsLargeBitmap; it matches ResizeMode.SMALL's width.
	 */
	private static int MIN_BITMAP_WIDTH = 240; // SMALL Size

	public static Options BitmapOptions(String filename) throws IOException {
		File file = new File(filename);
		Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		FileInputStream fis = new FileInputStream(file);
		BitmapFactory.decodeStream(fis, null, opts);
		fis.close();
		return opts;
	}

	public static boolean IsLargeBitmap(String filename) throws IOException {
		Options opts = BitmapOptions(filename);
		// For example, an image 240 pixels wide is not large, but one 241 pixels wide is.
		return opts != null && opts.outWidth > MIN_BITMAP_WIDTH;
	}

	// cutting perf on load of images
	public static Bitmap LoadPrescaledBitmap(String file, int dstWidth, int dstHeight) throws IOException {
		return getResizedBitmap(file, dstWidth, dstHeight);
	}

	public static String UriToFilePath(Context context, Uri uri) {
		String s = "";
		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			// The context must be an Activity; a failed cast, a missing column or an empty cursor
			// throws, and the empty string is returned.
			Cursor cursor = ((Activity) context).managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		} catch (Exception e) {
		}
		return s;
	}

	public static void setResizeModeList(ImageResizeDialog dialog) {
		try {
			Options opts = BitmapOptions(dialog.originalFilePath);
			int width = opts.outWidth;
			int height = opts.outHeight;
			dialog.originalSize = width + " x " + height;
			dialog.mResizeModeList = new ArrayList<Integer>();
			// Every static field of ResizeMode is read as an int mode. For example, an
			// 800-pixel-wide original gets MEDIUM (640) and SMALL (240) but not LARGE (1024).
			Field[] globalResizeModes = ResizeMode.class.getDeclaredFields();
			for (Field field : globalResizeModes) {
				if (Modifier.isStatic(field.getModifiers())) {
					int value = field.getInt(null);
					if (width > ResizeMode.getWidth(value)) {
						dialog.mResizeModeList.add(value);
					}
				}
			}
		} catch (Exception e) {
			Log.e("[Upload File]", "Error", e);
		}
	}

	public static Bitmap getresizedBitMap(Bitmap bMap, int newWidth, int newHeight) {
		int width = bMap.getWidth();
		int height = bMap.getHeight();
		// Each axis is scaled on its own, so the aspect ratio is not kept: 2000x1000 to 1000x1000
		// gives factors of 0.5 and 1.0.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		return Bitmap.createBitmap(bMap, 0, 0, width, height, matrix, true);
	}

	public static Bitmap getResizedBitmap(String path, int dstWidth, int dstHeight) throws IOException {
		try {
			int inWidth = 0;
			int inHeight = 0;

			InputStream in = new FileInputStream(path);

			// decode image size (decode metadata only, not the whole image)
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			in = null;

			// save width and height
			inWidth = options.outWidth;
			inHeight = options.outHeight;

			// decode full image pre-resized
			in = new FileInputStream(path);
			options = new BitmapFactory.Options();
			// set inSampleSize = 8 for example, decoder will decode every 8th pixel in
			// each dimension and create a image 8
			// times smaller in size
			options.inSampleSize = Math.max(inWidth / dstWidth, inHeight / dstHeight);
			Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

			// calculate exact scaling using ScaleToFit so at least one axis fits
			// exactly
			Matrix m = new Matrix();
			RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
			RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
			// CENTER uses the smaller ratio so the image fits inside the box: 1000x750 into
			// 1024x683 gives min(1.024, 0.911), about 910x683, with values[0] and values[4]
			// holding the x and y scales.
			m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
			float[] values = new float[9];
			m.getValues(values);

			// resize bitmap
			return Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]),
					(int) (roughBitmap.getHeight() * values[4]), true);
		} catch (Exception e) {
			// fall back to loading the file as is
			return UtilityClass.FileToBitmap(path);
		}
	}


}
