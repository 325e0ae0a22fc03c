/*
 * Reads one string from the application's manifest meta-data bundle by key. It returns null when
 * the context or key is null, when the package lookup fails, or when no bundle or entry exists.
 */
package com.cytaren.app.model.bpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 访问APP应用的meta-data的工具类
 */
public final class AppMetaData {
	public static String getMetaData(Context context, String key) {
		String metaData = null;
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != applicationInfo) {
				Bundle bundle = applicationInfo.metaData;
				if (null != bundle) {
					// getString gives null when the key is absent.
					metaData = bundle.getString(key);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			return metaData;
		}
		return metaData;
	}
}
