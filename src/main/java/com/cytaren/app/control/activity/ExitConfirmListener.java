package com.cytaren.app.control.activity;

import android.content.DialogInterface;

import com.cytaren.app.control.CytarenApplication;

/**
 * Confirm button of the back-press dialog. It passes false to exitApp, unlike the crash dialogs.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CytarenApplication.exitApp(false);
	}
}
