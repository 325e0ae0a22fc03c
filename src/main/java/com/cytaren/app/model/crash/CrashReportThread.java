/*
 * Runs on its own thread after a crash. It saves the crash log when there is a throwable, then
 * opens CrashActivity with the saved flag, log path and log text, and exits the app.
 */
package com.cytaren.app.model.crash;

import android.content.Intent;

import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.activity.CrashActivity;

import java.util.Map;

/**
 * 包装报错线程
 * 
 */
final class CrashReportThread extends Thread {
	final CrashHandler handler;
	private final Throwable throwable;

	CrashReportThread(CrashHandler handler, Throwable throwable) {
		super();
		this.handler = handler;
		this.throwable = throwable;
	}

	@Override
	public final void run() {
		// log日志文件保存到本地
		boolean crashSaved = false;
		if (throwable != null) {
			Map infos = handler.collectDeviceInfo();
			// A null or empty device map skips saving and leaves crashSaved false.
			if (infos != null && infos.size() > 0) {
				crashSaved = handler.saveCrashLog(infos, throwable);
			}
		}
		handler.crashSaved = crashSaved;
		// NEW_TASK is needed because the application context is not an activity.
		Intent intent = new Intent(handler.application, CrashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isSave", handler.crashSaved);
		intent.putExtra("logName", handler.logName);
		intent.putExtra("logContent", handler.logContent.toString());
		handler.application.startActivity(intent);
		// 直接关闭程序
		CytarenApplication.exitApp(true);
	}
}
