/*
 * Started service that tracks the foreground app to decide whether the floating tab shows. Each
 * start command registers ScreenReceiver once and replaces the background HandlerThread, whose
 * WatchHandler gets message 0. checkForeground applies the saved mode and sends message 1 (show)
 * or 2 (hide) to FloatManager.handler. Both a start and onDestroy send 2 first. START_STICKY asks
 * the system to restart the service after it is killed.
 */
package com.cytaren.app.floating;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.cytaren.app.floating.util.FloatConstants;
import com.cytaren.app.floating.util.FloatUtils;

public class WatchService extends Service {

	private Looper looper;
	private BroadcastReceiver screenReceiver;
	private boolean firstStart = true;
	private boolean enabled = true;
	Context context;
	boolean running = true;
	private int mode = 0;
	private PowerManager powerManager;
	/**
	 * The last package a command was sent for; a command goes out only when it changes.
	 */
	private String lastPackage = null;
	public Handler handler;
	WatchHandler worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Copied once; when it is null, sendCommand builds and shows the tab directly.
		handler = FloatManager.handler;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the tab, then releases the receiver and the worker thread's looper.
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
		running = false;
		if (screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
		}
		if (looper != null) {
			looper.quit();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cleared so the first check after a start sends a command even if the foreground app is
		// unchanged.
		lastPackage = null;
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
		// The first start command registers the receiver; each one starts a new HandlerThread and
		// quits the one before. onDestroy releases both.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		try {
			Class clazz = FloatUtils.resolveReceiverClass(
					this.context,
					ScreenReceiver.class);
			if (screenReceiver == null) {
				screenReceiver = (BroadcastReceiver) clazz.newInstance();
				this.context.registerReceiver(screenReceiver, filter);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		this.mode = FloatUtils.getMode(this.context);
		powerManager = (PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE);
		// Quitting the old looper ends the previous worker thread before a new one starts.
		if (looper != null) {
			looper.quit();
		}
		HandlerThread thread = new HandlerThread(FloatConstants.threadName, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		looper = thread.getLooper();
		worker = new WatchHandler(this, looper);
		worker.sendEmptyMessage(0);
		if (firstStart) {
			firstStart = false;
		}
		return Service.START_STICKY;
	}

	@SuppressWarnings("deprecation")
	final void checkForeground() {
		if (handler != null) {
			// The result holds package, class name and a home flag as text.
			String topActivity[] = FloatUtils.getTopActivity(this.context);
			String pack = topActivity[0];
			String cls = topActivity[1];
			boolean home = Boolean.valueOf(topActivity[2]);
			boolean ownApp=pack.equals(this.context.getPackageName());
			// While the panel activity itself is on top, no command is sent and lastPackage keeps
			// its value.
			String parts[] = cls.split(FloatConstants.classSeparator);
			boolean notPanel=true;
			if(parts.length>0){
				if(parts[parts.length-1].equals(EdgeTabActivity.class.getSimpleName())){
					notPanel=false;
				}
			}
			if ((!pack.equals(this.lastPackage)) & notPanel) {
				this.lastPackage = pack;
				// Show rule per mode: 0 none, 1 this app, 2 other app not home, 3 home, 4 home
				// or this app, 5 home or other app, 6 not home, 7 always.
				switch (this.mode) {
				case 0:
					break;
				case 1:
					sendCommand(this.handler, ownApp);
					break;
				case 2:
					sendCommand(this.handler, ((!ownApp) & (!home)));
					break;
				case 3:
					sendCommand(this.handler, home);
					break;
				case 4:
					sendCommand(this.handler, ((home) | (ownApp)));
					break;
				case 5:
					sendCommand(this.handler, ((home) | (!ownApp)));
					break;
				case 6:
					sendCommand(this.handler, (!home));
					break;
				case 7:
					sendCommand(this.handler, true);
					break;
				}
			}
		}
	}

	/**
	 * A null handler, or one whose looper can no longer take the message, leads to creating and
	 * showing the tab directly.
	 */
	public void sendCommand(Handler hand, boolean shown) {
		if (hand == null) {
			FloatManager.create(
					this.context, FloatUtils.getMode(this.context), FloatUtils.getEdge(this.context));
			FloatManager.show();
		} else {
			if (shown) {
				if (!hand.sendEmptyMessage(1)) {
					FloatManager.create(
							this.context, FloatUtils.getMode(this.context), FloatUtils.getEdge(this.context));
					FloatManager.show();
				}
			} else {
				hand.sendEmptyMessage(2);
			}
		}
	}
}
