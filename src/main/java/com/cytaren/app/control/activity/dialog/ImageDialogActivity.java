package com.cytaren.app.control.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;

import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.model.constants.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Base of screens that let the user pick an avatar or a cover. The picked image goes back to the
 * fragments as refresh 2 ("refresh_icon") or 3 ("refresh_cover"), JPEG bytes in an ISO-8859-1
 * string. It sets no layout of its own, so its hooks leave the subclass's views alone.
 */
public class ImageDialogActivity extends BaseActivity {

	/** Where the camera writes; set by ImageSourceListener. */
	File tempFile;

	/**
	 * Opens the camera/gallery chooser.
	 * 
	 * @param mode 0 for the avatar, 1 for the cover
	 */
	public void selectImage(int mode) {
		new File(Environment.getExternalStorageDirectory()
				+ AppConstants.relativeStoragePath).mkdirs();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mode == 0 ? "设置头像" : "设置封面");
		builder.setItems(new String[] { "拍照", "从相册选择" },
				new ImageSourceListener(this, mode));
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Codes 0/1 are the avatar (camera/gallery), 3/4 the cover.
		Uri source;
		if (requestCode == 0 || requestCode == 3) {
			source = tempFile == null ? null : Uri.fromFile(tempFile);
		} else if (requestCode == 1 || requestCode == 4) {
			source = data == null ? null : data.getData();
		} else {
			return;
		}
		boolean avatar = requestCode < 3;
		byte[] bytes = readJpeg(source, avatar ? 180 : 640);
		if (bytes == null) {
			return;
		}
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(avatar ? "refresh_icon" : "refresh_cover",
					new String(bytes, "ISO-8859-1"));
			IntentHelper.sendRefresh(avatar ? 2 : 3, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the image scaled down to about maxSize pixels on its longer side and encodes it as
	 * JPEG, so the bytes fit in a broadcast. Null when it cannot be read.
	 */
	private byte[] readJpeg(Uri source, int maxSize) {
		if (source == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(source);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = Math.max(1,
					Math.max(options.outWidth, options.outHeight) / maxSize);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			bitmap.recycle();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void bindViews() {
	}

	@Override
	public void setupViews(LayoutInflater inflater) {
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onRefresh(int type) {
	}

	@Override
	public void onPreExecute(int taskId) {
	}

	@Override
	public void doInBackground(int taskId) {
	}

	@Override
	public void onPostExecute(int taskId) {
	}

	@Override
	public void bindListeners() {
	}

	@Override
	public void preInit() {
	}

	@Override
	public void releaseResources() {
	}
}
