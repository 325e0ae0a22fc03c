package com.cytaren.app.control.activity;

import android.content.DialogInterface;

import com.cytaren.app.control.CytarenApplication;

/**
 * Neutral "hide" button of the back dialog. It calls finishAll instead of exitApp.
 */
final class HideAppListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	HideAppListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CytarenApplication.finishAll();
	}
}
