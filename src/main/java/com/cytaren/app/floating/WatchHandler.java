package com.cytaren.app.floating;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on WatchService's thread. Message 0 checks the app in front and comes again after
 * INTERVAL ms while the service is running.
 */
class WatchHandler extends Handler {

	static final int INTERVAL = 1000;

	final WatchService service;

	WatchHandler(WatchService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && service.running) {
			service.checkForeground();
			sendEmptyMessageDelayed(0, INTERVAL);
		}
	}
}
