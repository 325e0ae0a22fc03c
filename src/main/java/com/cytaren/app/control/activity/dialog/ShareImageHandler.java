/*
 * Handles messages whose obj is a URL and drives the WeChat share to its end. Code 102 requests
 * the next download with this same handler. Codes 101, 100 and 103 each tidy up the file entry and
 * call shareToWeixin, which finishes the activity. 101 and 100 pass the stored file path, while
 * 103 passes an empty path so that the app icon is used.
 */
package com.cytaren.app.control.activity.dialog;

import android.os.Handler;
import android.os.Message;

import com.cytaren.app.model.load.download.DownloadManager;

final class ShareImageHandler extends Handler {

	final ShareDialogActivity activity;
	
	ShareImageHandler(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		String url;

		// message codes come from the thumbnail download for the WeChat share
		switch (msg.what) {
		case 102:
			url = (String) msg.obj;

			DownloadManager.getInstance().downloadNext(activity.handler, url,
					"img");

			break;
		case 101:
			url = (String) msg.obj;
			DownloadManager.getInstance().finishDownload(activity.handler, url,
					"img");

			String refreshPath = DownloadManager.getInstance().getFilePath(url,
					"img");

			activity.shareToWeixin(refreshPath);

			break;
		case 103:
			url = (String) msg.obj;
			DownloadManager.getInstance().deleteTempFile(url,
					"img");

			activity.shareToWeixin("");

			break;

		case 100:
			url = (String) msg.obj;

			DownloadManager.getInstance().deleteTempFile(url,
					"img");

			String path = DownloadManager.getInstance().getFilePath(url,
					"img");
			activity.shareToWeixin(path);

			break;
		}
	}
}
