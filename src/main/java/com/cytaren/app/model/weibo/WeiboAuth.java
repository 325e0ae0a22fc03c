package com.cytaren.app.model.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.d_2;

/**
 * 新浪微博认证
 *
 */
public final class WeiboAuth {
	/**
	 * Replaced on every authorize call, so it always holds the authenticator bound to the most
	 * recent activity.
	 */
	public static com.weibo.sdk.android.c.a authenticator;
	private static b_2 authConfig;
	
	/**
	 * 用微博认证
	 * @param activity Activity
	 * @param listener 认证监听
	 */
	public static void authorize(Activity activity, d_2 listener) {
		// The config and authenticator are rebuilt on each call rather than reused.
		authConfig = b_2.a("YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
		authenticator = new com.weibo.sdk.android.c.a(activity, authConfig);
		authenticator.a(listener);
	}
	
	/**
	 * 清理本地的Token
	 * @param context 上下文语境
	 */
	public static void clearToken(Context context) {
		// clearToken, saveToken and loadToken all use the same "cytaren" preferences file, so they
		// read and write the same keys.
		SharedPreferences prefs = context.getSharedPreferences("cytaren", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		// This removes every key in the file, not only the token entries.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 保存认证的Token
	 * @param context 上下文语境
	 * @param mToken 请求Token
	 * @param uid 用户ID
	 */
	public static void saveToken(Context context, a_2 mToken, String uid) {
		SharedPreferences prefs = context.getSharedPreferences("cytaren", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("uid", uid);
		editor.putString("token", mToken.a);
		editor.putLong("expiresTime", mToken.c);
		editor.commit();
	}

	/**
	 * 读取授权的Token
	 * @param context 上下文语境
	 * @return 请求Token
	 */
	public static a_2 loadToken(Context context) {
		a_2 mToken = new a_2();
		SharedPreferences prefs = context.getSharedPreferences("cytaren", Context.MODE_APPEND);
		mToken.a=prefs.getString("token", "");
		// If nothing was saved, these defaults are used. The uid is written by saveToken but never
		// read back here.
		mToken.c=prefs.getLong("expiresTime", 0);
		return mToken;
	}
}
