/*
 * Positive-button handler for showAlert that reports RESULT_OK to an optional callback; without a
 * callback the click only closes the dialog.
 */
package com.cytaren.app.model.dialog;

import android.app.Activity;
import android.content.DialogInterface;

final class AlertConfirmListener implements DialogInterface.OnClickListener {
	private final ChoiceCallback callback;

	AlertConfirmListener(ChoiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if (callback != null)
			callback.onResult(Activity.RESULT_OK);
	}
}
