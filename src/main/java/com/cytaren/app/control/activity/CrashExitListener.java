package com.cytaren.app.control.activity;

import android.content.DialogInterface;

import com.cytaren.app.control.CytarenApplication;

/**
 * OK button of the crash dialog. It exits with exitApp(true), like the upload-success dialog.
 */
final class CrashExitListener implements DialogInterface.OnClickListener {
	final CrashActivity activity;

	CrashExitListener(CrashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CytarenApplication.exitApp(true);
	}
}
