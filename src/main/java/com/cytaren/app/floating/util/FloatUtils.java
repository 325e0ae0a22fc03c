package com.cytaren.app.floating.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.cytaren.app.floating.FloatManager;
import com.cytaren.app.floating.WatchService;
import com.cytaren.app.floating.view.TabListView;

import java.util.List;

/**
 * Helpers of the floating tab: classes to start, entries, the saved tab position and config
 * ("mode,edge"), the foreground app, and what happens on install and unlock.
 */
public class FloatUtils {

	/** Mode used until a config is saved: the tab shows everywhere. */
	private static final int DEFAULT_MODE = 7;

	/** Class to start for the watcher service; the given one. */
	public static Class resolveServiceClass(Context context, Class cls) {
		return cls;
	}

	/** Class to register for screen broadcasts; the given one. */
	public static Class resolveReceiverClass(Context context, Class cls) {
		return cls;
	}

	/** The panel takes the tab's place: the floating tab is taken off the screen. */
	public static void prepareTab(Context context) {
		FloatManager.hide();
	}

	/** Launchable apps loaded by EntryManager.load; null when there are none. */
	public static List loadEntries(Context context) {
		List entries = EntryManager.getInstance(context).entries;
		if (entries == null || entries.isEmpty()) {
			return null;
		}
		return entries;
	}

	/** {x offset from the edge, vertical centre}; the middle of the screen when none is saved. */
	public static int[] getTabPosition(Context context) {
		SharedPreferences sp = prefs(context);
		int x = sp.getInt(FloatConstants.tabXKey, 0);
		int y = sp.getInt(FloatConstants.tabYKey, DisplayUtils.getMetrics(context).heightPixels / 2);
		return new int[] { x, y };
	}

	public static void saveTabPosition(Context context, int x, int y) {
		prefs(context).edit().putInt(FloatConstants.tabXKey, x).putInt(FloatConstants.tabYKey, y).commit();
	}

	/** "mode,edge" of the last tab created, "" while no tab was set up. */
	public static String readConfig(Context context) {
		return prefs(context).getString(FloatConstants.configKey, "");
	}

	public static void saveConfig(Context context, int mode, int edge) {
		prefs(context).edit().putString(FloatConstants.configKey, mode + "," + edge).commit();
	}

	/** When the tab shows, 0..7; see WatchService.checkForeground. */
	public static int getMode(Context context) {
		return readConfigPart(context, 0, DEFAULT_MODE);
	}

	/** Edge of the tab: 1 left, 2 right. */
	public static int getEdge(Context context) {
		return readConfigPart(context, 1, 1);
	}

	/**
	 * {package, full class name, "true"/"false"} of the activity in front. The flag is true when
	 * it belongs to a home screen.
	 */
	public static String[] getTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String pack = "";
		String cls = "";
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			pack = tasks.get(0).topActivity.getPackageName();
			cls = tasks.get(0).topActivity.getClassName();
		}
		boolean home = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : homes) {
			if (info.activityInfo.packageName.equals(pack)) {
				home = true;
			}
		}
		return new String[] { pack, cls, String.valueOf(home) };
	}

	/** A newly installed app joins the entries; an open panel shows it at once. */
	public static void onPackageAdded(Context context, Intent intent) {
		if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		if (EntryManager.getInstance(context).add(context, packageName) > 0 && TabListView.adapter != null) {
			TabListView.adapter.notifyDataSetChanged();
		}
	}

	/** The tab is built again with the saved mode and edge. */
	public static void onUnlock(Context context) {
		FloatManager.create(context, getMode(context), getEdge(context));
	}

	/** Shows (message 1) or hides (message 2) the tab. */
	public static void applyWindowState(Context context, boolean shown) {
		if (FloatManager.handler != null) {
			FloatManager.handler.sendEmptyMessage(shown ? 1 : 2);
		}
	}

	/** Screen-off stopped the watcher; it starts again. */
	public static void afterUnlock(Context context) {
		context.startService(new Intent(context, resolveServiceClass(context, WatchService.class)));
	}

	private static int readConfigPart(Context context, int index, int def) {
		String[] parts = readConfig(context).split(",");
		try {
			return Integer.parseInt(parts[index]);
		} catch (Exception e) {
			return def;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FloatConstants.prefsName, Context.MODE_PRIVATE);
	}
}
