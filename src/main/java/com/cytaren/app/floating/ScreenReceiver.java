/*
 * Handles system broadcasts for the floating tab: package installs go to
 * FloatUtils.onPackageAdded, unlock reapplies the tab state, and screen off stops WatchService.
 * Connectivity changes are ignored, and SCREEN_ON, which WatchService also registers for, falls
 * through without action. The service class is resolved once and kept in a static field.
 */
package com.cytaren.app.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cytaren.app.floating.util.FloatUtils;
import com.cytaren.app.floating.view.TabWindow;

public class ScreenReceiver extends BroadcastReceiver {

	private static Class serviceClass = null;
	private Context context;

	public static Class getServiceClass(Context context) {
		// Resolved on first use and then reused for the life of the process.
		if (serviceClass == null) {
			serviceClass = FloatUtils.resolveServiceClass(context,
					WatchService.class);
		}
		return serviceClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
			FloatUtils.onPackageAdded(context, intent);
		} else if ("android.intent.action.USER_PRESENT".equals(action)) {
			// Unlock is handled only with external storage mounted and a non-empty config.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (!"".equals(FloatUtils.readConfig(
							context))) {
						FloatUtils.onUnlock(context);
						// The tab is restored to shown unless TabWindow.hidden is set.
						FloatUtils.applyWindowState(
								context, !TabWindow.hidden);
						FloatUtils.afterUnlock(context);
					}
			}
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
		} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
			Intent service = new Intent(context, getServiceClass(context));
			context.stopService(service);
		}
	}
}
