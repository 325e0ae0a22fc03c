package com.cytaren.app.model.load.download;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class ImageLoadTask implements Runnable {

	private final String imageUrl;
	private final Handler handler;
	private final String fileName;

	final DownloadManager owner;

	ImageLoadTask(DownloadManager owner, String imageUrl,
			Handler handler, String fileName) {
		this.owner = owner;
		this.imageUrl = imageUrl;
		this.handler = handler;
		this.fileName = fileName;
	}

	/**
	 * Replaces the shared pending list with just this image URL and resets the index. A later
	 * downloadNext therefore finds the list used up and sends what=103.
	 */
	public final void run() {

		this.owner.currentIndex = 0;
		
		this.owner.pendingUrls = new ArrayList();
		this.owner.pendingUrls.add(imageUrl);	
		
		if (this.owner.pendingUrls != null && this.owner.pendingUrls.size() > 0) {
			this.owner.downloadFile(handler, (String) this.owner.pendingUrls
					.get(this.owner.currentIndex), this.fileName,
					"img");
			this.owner.currentIndex++;
		} else {
			Message msg = Message.obtain();
			msg.what = 103;
			msg.obj = this.fileName;
			handler.sendMessage(msg);
		}
	}

}
