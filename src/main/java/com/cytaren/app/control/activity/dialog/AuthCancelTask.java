package com.cytaren.app.control.activity.dialog;

import android.widget.Toast;

final class AuthCancelTask implements Runnable {
	final WeiboAuthListener owner;

	AuthCancelTask(WeiboAuthListener listener) {
		owner = listener;
	}

	/**
	 * Shown with duration 1, which is Toast.LENGTH_LONG.
	 */
	public final void run() {
		Toast.makeText(owner.activity, "Auth cancel", 1).show();
	}
}
