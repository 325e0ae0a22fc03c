// Stand-in for Baidu push's PushManager: the push service can't run here, so startWork binds this
// device locally and delivers the bind result to the app's push receiver as the service would.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public final class PushManager {
	private PushManager() {
	}

	/**
	 * Binds with the api key (login type 0) and sends onBind to the receivers of the app: error
	 * code 0 with this install's user and channel ids, or 1 without an api key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String userId = prefs.getString("user_id", null);
		if (userId == null) {
			userId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
			prefs.edit().putString("user_id", userId)
					.putString("channel_id", Long.toString(System.nanoTime() & Long.MAX_VALUE)).commit();
		}
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", apiKey == null || apiKey.length() == 0 ? 1 : 0);
		intent.putExtra("app_id", apiKey);
		intent.putExtra("user_id", userId);
		intent.putExtra("channel_id", prefs.getString("channel_id", null));
		intent.putExtra("request_id", Long.toHexString(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
