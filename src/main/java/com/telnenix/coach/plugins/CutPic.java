/*
 * Crops an image for the web layer. execute sends the system crop intent for the given URI with
 * the requested aspect ratio and a fixed 104-pixel square output, and asks for the bitmap back in
 * the result. onActivityResult saves that bitmap as a PNG named by the current time in
 * milliseconds. The file goes on external storage when it is mounted and under the app's files
 * directory otherwise. The path is returned through the callback that execute stored, and any
 * missing result or write failure reports error code 0.
 */
package com.telnenix.coach.plugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CutPic extends CordovaPlugin {

	private CallbackContext callbackContext;
	private final static String local_sd = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/dengbuqi/";
	// under the app's own files folder, which it can write without a card
	private final static String local_folder = "/dengbuqi/";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException 
    {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The callback is kept in a field because the result arrives later in onActivityResult. A
		// second call before the first result returns replaces it.
		this.callbackContext = callbackContext;
		Uri uri = Uri.parse(args.getString(0));

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", args.getInt(1));
		intent.putExtra("aspectY", args.getInt(2));
		int size = 104;
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		cordova.startActivityForResult(this, intent, 200);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null) {
			Bitmap bm = intent.getParcelableExtra("data");
			if (bm != null) {
				File file;
				Date date = new Date();
				if (hasSDCard()) {
					file = new File( local_sd + date.getTime() + ".png");
				} else {
					file = new File(cordova.getActivity().getFilesDir().getAbsolutePath()
							+ local_folder + date.getTime() + ".png");
				}
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					// mkdir creates only the last directory level, so this step depends on the
					// parent of the dengbuqi folder already existing.
					parentFile.mkdir();
				}
				try {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					if (fos != null) {
						try {
							// PNG is lossless, so Android ignores the quality value of 90 here.
							bm.compress(Bitmap.CompressFormat.PNG, 90, fos);// 把数据写入文件
							fos.flush();
						} finally {
							fos.close();
						}
					}

					callbackContext.success(Uri.parse(file.getPath()).toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(0);
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(0);
				}
			}else {
				callbackContext.error(0);
			}
		}else {
			callbackContext.error(0);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public static boolean hasSDCard() {
		// get the state of sdcard
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		} else
			return false;
	}
}
