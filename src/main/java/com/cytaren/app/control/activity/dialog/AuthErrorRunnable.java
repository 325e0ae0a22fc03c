/*
 * Shows a long toast with the message of the error it was built with, using the activity of the
 * given WeiboAuthListener as its context.
 */
package com.cytaren.app.control.activity.dialog;

import android.widget.Toast;

import com.weibo.sdk.android.h;

final class AuthErrorRunnable implements Runnable {

	final WeiboAuthListener parent;
	
	private final h error;
	
	AuthErrorRunnable(WeiboAuthListener parent, h error) {
		this.parent = parent;
		
		this.error = error;
	}

	@Override
	public final void run() {
		Toast.makeText(parent.activity, "Auth error : " + error.getMessage(),
				Toast.LENGTH_LONG).show();

	}
}
