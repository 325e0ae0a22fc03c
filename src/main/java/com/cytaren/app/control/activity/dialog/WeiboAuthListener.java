/*
 * Handles the Weibo authorization callbacks for ShareDialogActivity. On success it builds a token
 * from the bundle's access_token and expires_in, saves it with the uid, stores it on the activity
 * and posts the share. Each of the other three callbacks posts a task built around this listener
 * onto the activity's handler.
 */
package com.cytaren.app.control.activity.dialog;

import android.os.Bundle;

import com.cytaren.app.model.weibo.WeiboAuth;
import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.d_2;
import com.weibo.sdk.android.h;
import com.weibo.sdk.android.i;

final class WeiboAuthListener implements d_2 {

	final ShareDialogActivity activity;
	
	WeiboAuthListener(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(Bundle values) {
		String accessToken = values.getString("access_token");
		String expiresIn = values.getString("expires_in");

		String weiboUid = values.getString("uid");

		// 保存新Token
		activity.weiboAuth = new a_2(
				accessToken, expiresIn);

		WeiboAuth.saveToken(activity,
				activity.weiboAuth, weiboUid);

		activity.shareToWeibo();
	}

	@Override
	public final void a(h e) {
		activity.handler.post(new AuthErrorRunnable(this, e));
	}

	@Override
	public final void a(i e) {
		activity.handler.post(new AuthExceptionTask(this, e));
	}

	@Override
	public final void g() {
		activity.handler.post(new AuthCancelTask(this));
	}
}
