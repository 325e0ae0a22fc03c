/*
 * Handles a choice from a two-item image source dialog and starts a camera or gallery activity on
 * ImageDialogActivity for a result. The mode given at construction picks one of two sets of
 * request codes and intents, so the activity can tell the two dialogs' results apart. Mode 0 uses
 * 0 for the camera and 1 for an ACTION_GET_CONTENT picker; any other mode uses 3 and 4 with an
 * ACTION_PICK picker.
 */
package com.cytaren.app.control.activity.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cytaren.app.model.constants.AppConstants;

import java.io.File;

final class ImageSourceListener implements DialogInterface.OnClickListener {

	final ImageDialogActivity activity;
	
	private final int mode;

	ImageSourceListener(ImageDialogActivity activity, int choice) {
		this.activity = activity;

		this.mode = choice;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		if (mode == 0) {
			if (item == 0) {
				// The file is kept on the activity and also passed as EXTRA_OUTPUT, so the camera
				// writes its picture to the same file the activity holds.
				activity.tempFile = new File(
						Environment.getExternalStorageDirectory()
								+ AppConstants.relativeStoragePath,
						"temp.jpg");

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(activity.tempFile));
				intent.putExtra("orientation", "portrait");
				activity.startActivityForResult(intent,
						0);
			} else {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
						null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				activity.startActivityForResult(intent,
						1);
			}
		} else {
			if (item == 0) {
				activity.tempFile = new File(
						Environment.getExternalStorageDirectory()
								+ AppConstants.relativeStoragePath,
						"temp.jpg");

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(activity.tempFile));
				activity.startActivityForResult(intent,
						3);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				activity.startActivityForResult(intent,
						4);
			}
		}
	}
}
