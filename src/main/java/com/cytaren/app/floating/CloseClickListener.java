/*
 * Finishes the edge panel activity when its close button is clicked.
 */
package com.cytaren.app.floating;

import android.view.View;

class CloseClickListener implements android.view.View.OnClickListener {

	final EdgeTabActivity activity;

	CloseClickListener(EdgeTabActivity ac) {
		activity = ac;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
