/*
 * Handles push service callbacks. A successful bind stores the returned user id in AppConstants
 * and starts a PushBindThread, which reconciles it with the saved cid away from the callback
 * thread. A notification click reads an optional "type" field from the custom JSON and opens the
 * main screen with it as an extra. The tag, message and unbind callbacks are empty.
 */
package com.cytaren.app.model.bpush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cytaren.app.MeizuFlags;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.MainMeizuActivity;
import com.cytaren.app.model.constants.AppConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class PushReceiver extends FrontiaPushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelid, String requestId) {
		// Only a successful bind stores userId in pushUserId. PushBindThread then compares it with
		// the saved cid away from this callback.
		if (errorCode == 0) {// 绑定成功
			AppConstants.pushUserId = userId;
			new PushBindThread(PushReceiver.this, context).start();
		}
	}

	@Override
	public void onDelTags(Context context, int errorCode, List sucessTags,
			List failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List tags,
			String requestId) {
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		try {
			if ((customContentString != null)
					& customContentString != "") {
				// Malformed JSON throws JSONException, which is caught below, so no activity is
				// started.
				JSONObject customJson = new JSONObject(customContentString);
				String type = null;
				// isNull is true both for a missing key and for a JSON null, and in either case
				// type stays null.
				if (!customJson.isNull("type")) {
					type = customJson.getString("type");
				}
				Intent intent = new Intent();
				if (Build.BRAND.equalsIgnoreCase("meizu")
						&& "wandoujia".equals("meizu")) {
					MeizuFlags.isMeizu = true;
				} else {
					MeizuFlags.isMeizu = false;
				}

				intent.setClass(context,
						MeizuFlags.isMeizu ? MainMeizuActivity.class
								: MainActivity.class);
				// NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
				// removes any activities above an existing instance of the target.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", type);
				context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List sucessTags,
			List failTags, String requestId) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}
}
