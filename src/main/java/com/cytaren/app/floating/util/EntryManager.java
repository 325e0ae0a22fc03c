package com.cytaren.app.floating.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.cytaren.app.floating.EdgeTabActivity;
import com.cytaren.app.floating.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of the edge panel: the launchable apps, loaded again at each load(), and the default
 * entries, which open a system settings screen by name.
 */
public class EntryManager {

	private static EntryManager instance;

	private static final String[] DEFAULT_NAMES = { "设置", "WLAN", "蓝牙", "应用" };
	private static final String[] DEFAULT_ACTIONS = { Settings.ACTION_SETTINGS,
			Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
			Settings.ACTION_APPLICATION_SETTINGS };

	public List defaultNames = new ArrayList();
	/** AppEntry list from the last load(); the panel shows this same list. */
	List entries;

	public static synchronized EntryManager getInstance(Context context) {
		if (instance == null) {
			instance = new EntryManager();
		}
		return instance;
	}

	public void load(Context context) {
		defaultNames.clear();
		for (int i = 0; i < DEFAULT_NAMES.length; i++) {
			defaultNames.add(DEFAULT_NAMES[i]);
		}
		entries = new ArrayList();
		List list = queryLaunchable(context, null);
		for (int i = 0; i < list.size(); i++) {
			entries.add(list.get(i));
		}
	}

	/** Appends the launchable activities of a package; returns the number added. */
	int add(Context context, String packageName) {
		if (entries == null) {
			return 0;
		}
		List list = queryLaunchable(context, packageName);
		for (int i = 0; i < list.size(); i++) {
			entries.add(list.get(i));
		}
		return list.size();
	}

	/** Settings action of a default entry, null for other names. */
	public String getAction(String name) {
		for (int i = 0; i < DEFAULT_NAMES.length; i++) {
			if (DEFAULT_NAMES[i].equals(name)) {
				return DEFAULT_ACTIONS[i];
			}
		}
		return null;
	}

	private static List queryLaunchable(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (packageName != null) {
			intent.setPackage(packageName);
		}
		List result = new ArrayList();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo info : infos) {
			// The panel itself is left out.
			if (EdgeTabActivity.class.getName().equals(info.activityInfo.name)) {
				continue;
			}
			AppEntry entry = new AppEntry();
			entry.name = String.valueOf(info.loadLabel(pm));
			entry.packageName = info.activityInfo.packageName;
			entry.className = info.activityInfo.name;
			result.add(entry);
		}
		return result;
	}
}
