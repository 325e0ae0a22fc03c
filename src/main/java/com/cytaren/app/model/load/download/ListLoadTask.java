/*
 * Runs on its own thread for downloadSongs. It asks SceneApi for the candidate URLs of songId,
 * passing whether fileType is mp3, stores them as DownloadManager's shared pending list and starts
 * the first download. A null or empty list sends what=103 instead.
 */
package com.cytaren.app.model.load.download;

import android.os.Handler;
import android.os.Message;

import com.cytaren.app.model.data.api.SceneApi;

final class ListLoadTask implements Runnable {

	private final String songId;
	private final String fileType;
	private final Handler handler;

	final DownloadManager owner;

	ListLoadTask(DownloadManager owner, String songId, String fileType,
			Handler handler) {
		this.owner = owner;
		this.songId = songId;
		this.fileType = fileType;
		this.handler = handler;
	}

	@SuppressWarnings("unchecked")
	public final void run() {

		try {
			this.owner.currentIndex = 0;
			this.owner.pendingUrls = SceneApi.getMusicUrl(songId, 
					fileType.equals("mp3"));

			if (this.owner.pendingUrls != null && this.owner.pendingUrls.size() > 0) {
				
				this.owner.downloadFile(handler, (String) this.owner.pendingUrls
						.get(this.owner.currentIndex), this.songId,
						this.fileType);

				this.owner.currentIndex++;
				
			} else {				
				Message msg = Message.obtain();
				msg.what = 103;
				msg.obj = this.songId;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// An exception, such as one from getMusicUrl, only prints its stack trace, and no
			// message reaches the handler.
			e.printStackTrace();
		}
	}
}
