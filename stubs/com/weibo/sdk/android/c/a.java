// Stand-in for the Weibo SDK's single sign-on handler (obfuscated names kept). The Weibo app can't
// run here, so authorising answers at once as it would: a result with a new token for this
// install's Weibo user, passed through the activity-result path.
package com.weibo.sdk.android.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.d_2;
import com.weibo.sdk.android.h;

import java.util.UUID;

public class a {
	static final int REQUEST_CODE = 32973;
	/** Token lifetime in seconds. */
	static final long EXPIRES_IN = 7L * 24 * 3600;

	private final Activity activity;
	private final b_2 config;
	private d_2 listener;

	public a(Activity activity, b_2 config) {
		this.activity = activity;
		this.config = config;
	}

	/**
	 * Starts authorising; the listener hears the outcome on the main thread.
	 */
	public void a(d_2 listener) {
		this.listener = listener;
		final Intent result = new Intent();
		if (config.appKey == null || config.appKey.length() == 0) {
			result.putExtra("error", "no app key");
		} else {
			SharedPreferences prefs = activity.getSharedPreferences("weibo_sso", Context.MODE_PRIVATE);
			String uid = prefs.getString("uid", null);
			if (uid == null) {
				uid = Long.toString(UUID.randomUUID().getLeastSignificantBits() & 0xffffffffffL);
				prefs.edit().putString("uid", uid).commit();
			}
			result.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
			result.putExtra("expires_in", Long.toString(EXPIRES_IN));
			result.putExtra("uid", uid);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				a(REQUEST_CODE, Activity.RESULT_OK, result);
			}
		});
	}

	/**
	 * Hands an authorisation result to the listener; results of other requests are ignored.
	 */
	public void a(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.g();
		} else if (data.getStringExtra("error") != null) {
			listener.a(new h(data.getStringExtra("error")));
		} else {
			Bundle values = new Bundle();
			values.putString("access_token", data.getStringExtra("access_token"));
			values.putString("expires_in", data.getStringExtra("expires_in"));
			values.putString("uid", data.getStringExtra("uid"));
			listener.a(values);
		}
	}
}
