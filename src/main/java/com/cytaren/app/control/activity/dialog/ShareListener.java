/*
 * Receives the share result calls: a() posts a ShareFailTask and b() posts a ShareSuccessTask onto
 * the activity's handler, and each task holds this listener.
 */
package com.cytaren.app.control.activity.dialog;

import com.weibo.sdk.android.b.h;

final class ShareListener implements h {

	final ShareDialogActivity activity;

	ShareListener(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		activity.handler.post(new ShareFailTask(this));
	}

	@Override
	public final void b() {
		activity.handler.post(new ShareSuccessTask(this));
	}
}
