package com.cytaren.app.control.activity.dialog;

import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.load.download.DownloadManager;

import java.util.List;

final class ShareDataTask implements Runnable {

	final ShareDialogActivity activity;

	ShareDataTask(ShareDialogActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		List list = SceneApi.getMusicUrl(ShareDialogActivity.track.musicCode, true);
		// Only the first URL is kept. Without one the message shares the song's page alone.
		activity.musicUrl = list.isEmpty() ? null : (String)list.get(0);
		// musicUrl is set before this call, so it is already filled in when the album picture
		// download is started.
		DownloadManager.getInstance().downloadImage(activity.handler, ShareDialogActivity.track.musicCode, ShareDialogActivity.track.image);
	}
}
