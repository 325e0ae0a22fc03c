package com.cytaren.app.model.load.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytaren.app.bean.VersionInfo;

/**
 * Hands worker results to UpdateManager on the UI thread: what 1 is the check result (obj, or
 * null), 2 the download progress (arg1, percent), 3 the end of the download (arg1 1 = complete).
 */
final class UpdateHandler extends Handler {

	private final UpdateManager manager;

	UpdateHandler(UpdateManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			manager.onChecked((VersionInfo) msg.obj);
			break;
		case 2:
			manager.onProgress(msg.arg1);
			break;
		case 3:
			manager.onDownloaded(msg.arg1 == 1);
			break;
		}
	}
}
