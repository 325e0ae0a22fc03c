/*
 * Becomes the process's default uncaught-exception handler when its single instance is first
 * created, and passes each crash to a CrashReportThread. That thread calls collectDeviceInfo to
 * gather the package version and every declared field of Build. It then calls saveCrashLog, which
 * appends those pairs and the stack traces to logContent and writes them to a millisecond-named
 * file in the crash directory. crashSaved, logName and logContent are package-visible so the
 * report thread can pass them on.
 */
package com.cytaren.app.model.crash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 处理程序崩溃信息，日志信息保存到手机本地以便开发者调试。
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	CytarenApplication application;

	boolean crashSaved;
	/**
	 * Stays null until saveCrashLog builds a path.
	 */
	String logName;
	StringBuffer logContent;

	private static CrashHandler instance = null;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler(CytarenApplication application) {
		this.application = application;
		Thread.setDefaultUncaughtExceptionHandler(this);
		crashSaved = false;
		logName = null;
		logContent = new StringBuffer();
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance(CytarenApplication application) {
		// Not synchronized; the application from the first call is kept and later arguments are
		// ignored.
		if (instance == null) {
			instance = new CrashHandler(application);
		}
		return instance;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		new CrashReportThread(CrashHandler.this, throwable).start();
	}

	/**
	 * 收集设备参数信息
	 */
	final Map collectDeviceInfo() {
		Map infos = null;
		try {
			infos = new HashMap();
			PackageManager pm = application.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(application.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionCode = String.valueOf(pi.versionCode);
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				infos.put("versionCode", versionCode);
				infos.put("versionName", versionName);
			}
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				// For static fields the argument to get is ignored. An exception from any field
				// makes the whole map null, and then CrashReportThread skips saving.
				infos.put(field.getName(), field.get("").toString());
			}
		} catch (Exception e) {
			infos = null;
		}
		return infos;
	}

	/**
	 * 保存错误信息到文件中
	 */
	final boolean saveCrashLog(Map infos, Throwable ex) {
		// The String casts hold because collectDeviceInfo stores only String values.
		for (Map.Entry entry : ((Set<Map.Entry>) infos.entrySet())) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			logContent.append(key + ": " + value + "\r\n");
		}
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String value = result.toString();
		logContent.append(value);
		Log.i("AAA", "result: " + value);
		boolean saveSdFile = false;
		// The name is the current millisecond clock, e.g. crash/1700000000000.txt under
		// storagePath.
		logName = AppConstants.storagePath + "crash/"
				+ System.currentTimeMillis() + ".txt";
		try {
			File dir = new File(AppConstants.storagePath + "crash/");
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				// The directory is handed to FileUtil.deleteChildren only when it already exists,
				// before the new file is written.
				FileUtil.deleteChildren(AppConstants.storagePath + "crash/");
			}
			File logFile = new File(logName);
			FileOutputStream fileOutputStream = new FileOutputStream(logFile);
			try {
				fileOutputStream.write(logContent.toString().getBytes());
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			// Reached only if the write and the close succeed; any exception leaves the result
			// false.
			saveSdFile = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveSdFile;
	}
}
