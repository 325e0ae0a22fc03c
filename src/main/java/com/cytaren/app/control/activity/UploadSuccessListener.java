package com.cytaren.app.control.activity;

import android.content.DialogInterface;

import com.cytaren.app.control.CytarenApplication;

/**
 * OK button of the upload-success dialog. It calls exitApp(true) whichever button was pressed.
 */
final class UploadSuccessListener implements DialogInterface.OnClickListener {
	final CrashActivity activity;

	UploadSuccessListener(CrashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CytarenApplication.exitApp(true);
	}
}
