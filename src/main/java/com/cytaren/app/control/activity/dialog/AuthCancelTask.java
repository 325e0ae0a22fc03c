/*
 * Shows a long "Auth cancel" toast on the owning listener's activity when run, and does nothing
 * else.
 */
package com.cytaren.app.control.activity.dialog;

import android.widget.Toast;

final class AuthCancelTask implements Runnable {
	final WeiboAuthListener owner;

	AuthCancelTask(WeiboAuthListener listener) {
		owner = listener;
	}

	public final void run() {
		Toast.makeText(owner.activity, "Auth cancel", Toast.LENGTH_LONG).show();
	}
}
