package com.cytaren.app.model.load.download;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class ImageLoadTask implements Runnable {

	private final String imageKey;
	private final Handler handler;
	private final String imageId;

	final DownloadManager owner;

	ImageLoadTask(DownloadManager owner, String imageKey,
			Handler handler, String imageId) {
		this.owner = owner;
		this.imageKey = imageKey;
		this.handler = handler;
		this.imageId = imageId;
	}

	/**
	 * Replaces the shared pending list with just this image URL and resets the index. A later
	 * downloadNext therefore finds the list used up and sends what=103. imageKey is the URL and
	 * imageId is the file name.
	 */
	public final void run() {

		this.owner.currentIndex = 0;
		
		this.owner.pendingIds = new ArrayList();
		this.owner.pendingIds.add(imageKey);	
		
		if (this.owner.pendingIds != null && this.owner.pendingIds.size() > 0) {
			this.owner.downloadFile(handler, (String) this.owner.pendingIds
					.get(this.owner.currentIndex), this.imageId,
					"img");
			this.owner.currentIndex++;
		} else {
			Message msg = Message.obtain();
			msg.what = 103;
			msg.obj = this.imageId;
			handler.sendMessage(msg);
		}
	}

}
