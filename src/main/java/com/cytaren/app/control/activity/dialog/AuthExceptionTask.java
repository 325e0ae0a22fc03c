package com.cytaren.app.control.activity.dialog;

import android.widget.Toast;

import com.weibo.sdk.android.i;

final class AuthExceptionTask implements Runnable {

	private final i exception;

	final WeiboAuthListener owner;

	AuthExceptionTask(WeiboAuthListener listener, i error) {
		owner = listener;
		exception = error;
	}

	/**
	 * Shows the error's getMessage() after a fixed prefix in a long toast.
	 */
	public final void run() {
		Toast.makeText(owner.activity,
				"Auth exception : " + exception.getMessage(), Toast.LENGTH_LONG).show();
	}
}
