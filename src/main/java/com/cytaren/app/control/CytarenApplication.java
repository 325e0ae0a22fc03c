/*
 * Application class holding process-wide state: the application context for static access, the
 * list of live BaseActivity instances, and a Baidu location client. onCreate sets these up,
 * installs CrashHandler and starts one location request through toggleLocation; LocationListener
 * stops that request after the first result. exitApp cancels notifications, stops playback,
 * finishes every registered activity and kills the process.
 */
package com.cytaren.app.control;

import android.content.Context;
import android.os.Process;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.crash.CrashHandler;
import com.cytaren.app.model.notify.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class CytarenApplication extends FrontiaApplication {
	/**
	 * Null until onCreate runs; static callers such as IntentHelper.sendRefresh rely on that
	 * order.
	 */
	private static Context appContext = null;

	public static Context getAppContext() {
		return CytarenApplication.appContext;
	}

	/**
	 * Created in onCreate, which runs before any activity's onCreate calls register.
	 */
	private static List activities;

	public static void register(BaseActivity activity) {
		CytarenApplication.activities.add(activity);
	}

	public static void exitApp(boolean reset) {
		NotificationHelper.cancelAndRelease();
		MediaPlayerService.stopPlayback();
		finishAll();
		Process.killProcess(Process.myPid());
		// The reset flag selects the exit status: 1 when true, 0 otherwise.
		if (reset)
			System.exit(1);
		else
			System.exit(0);
	}

	public static void finishAll() {
		for (BaseActivity activity : (List<BaseActivity>) CytarenApplication.activities) {
			if (activity != null) {
				activity.finish();
			}
		}

		// finish() only schedules destruction; each onDestroy later calls unregister, which finds
		// nothing once the list has been cleared here.
		CytarenApplication.activities.clear();
	}

	public static void unregister(BaseActivity activity) {
		CytarenApplication.activities.remove(activity);
	}

	private LocationClient locationClient;
	boolean locating;
	private LocationListener locationListener;

	public CytarenApplication() {
		this.locationClient = null;
		this.locationListener = new LocationListener(this);
	}

	// Starts a location request when idle, stops it when one is running
	final void toggleLocation() {
		// The package-visible locating flag picks the branch; LocationListener reads it too.
		if (!this.locating) {
			final LocationClientOption locationOption = new LocationClientOption();
			locationOption.setOpenGps(true);
			locationOption.setServiceName("com.baidu.location.service_v2.9");
			locationOption.setPoiExtraInfo(false);
			locationOption.setPriority(2);
			locationOption.setPoiNumber(10);
			locationOption.disableCache(true);
			this.locationClient.setLocOption(locationOption);
			this.locationClient.start();
			this.locating = true;
		} else {
			this.locationClient.stop();
			this.locating = false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CytarenApplication.appContext = this.getApplicationContext();
		CytarenApplication.activities = new ArrayList();
		CrashHandler.getInstance(this);
		this.locating = false;
		// The client must exist before toggleLocation below uses it.
		this.locationClient = new LocationClient(this);
		this.locationClient.registerLocationListener(this.locationListener);
		this.toggleLocation();
	}
}
