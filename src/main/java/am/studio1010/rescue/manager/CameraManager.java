/*
 * Tracks one photo path for the camera flow. toCamera creates a temp JPEG in the external cache
 * directory, or in the internal cache when external storage is not mounted. It records the file's
 * absolute path and asks the camera app to write there. After the caller's result arrives, the
 * getCurrImage methods read or decode that same path, and saveIntoGallery asks the media scanner
 * to index it. The path is shared state in a lazily created single instance, so each successful
 * toCamera call replaces the path the readers see.
 */
package am.studio1010.rescue.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraManager {
	private static final String JPEG_FILE_PREFIX = "baobao_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	private static CameraManager me = null;

	/**
	 * Stays empty until toCamera has created a file; the readers use whatever path is stored at
	 * the moment they are called.
	 */
	private String currImagePath = "";

	public static CameraManager instance() {
		if (me == null) {
			me = new CameraManager();
		}

		return me;
	}

	public String getCurrImagePath() {
		return currImagePath;
	}

	public void toCamera(Activity from) {
		try {
			if (from != null) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(createImageFile()));
				// 999 is the request code the calling Activity receives back in onActivityResult;
				// if the file cannot be created, the IOException is only logged and no camera is
				// launched.
				from.startActivityForResult(cameraIntent, 999);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveIntoGallery() {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(currImagePath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		ContextManager.getAppContext().sendBroadcast(mediaScanIntent);
	}

	/**
	 * 该方法会占用系统内存，用完后需要释放。
	 */
	@Deprecated
	public Bitmap getCurrImage() {
		return BitmapFactory.decodeFile(currImagePath);
	}

	public Bitmap getCurrImageAsBitMap() {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(currImagePath);
			// Returns null when the file cannot be opened or decoded, since the IOException is
			// only logged.
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public File getCurrImageAsFile() {
		return new File(currImagePath);
	}

	private File createImageFile() throws IOException {
		// 用日期作为文件名
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File image = null;
		File dir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = ContextManager.getAppContext().getExternalCacheDir();
		} else {
			dir = ContextManager.getAppContext().getCacheDir();
		}
		// createTempFile inserts a unique number between prefix and suffix, so two shots in the
		// same second still get different files, such as baobao_<stamp>_<number>.jpg.
		image = File.createTempFile(imageFileName, /* prefix */
				JPEG_FILE_SUFFIX, /* suffix */
				dir /* directory */
		);
		image.deleteOnExit(); //程序退出时自动删除这个文件
		// 保存文件路径
		currImagePath = image.getAbsolutePath();
		return image;
	}
}
