/*
 * Handles FragmentMineLike's download messages, with the song id in msg.obj. Codes 100 and 103
 * delete the mp3 temp file and set state 1 or 4. Code 101 finishes the download and sets state 1,
 * and code 102 asks DownloadManager for the next download.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Handler;
import android.os.Message;

import com.cytaren.app.model.load.download.DownloadManager;

final class MineLikeHandler extends Handler {
	final FragmentMineLike owner;

	MineLikeHandler(FragmentMineLike owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			String songId = (String) msg.obj;
			DownloadManager.getInstance().deleteTempFile(songId, "mp3");
			owner.updateDownloadState(songId, 1);
			break;
		case 101:
			songId = (String) msg.obj;
			DownloadManager.getInstance().finishDownload(owner.handler, songId, "mp3");
			owner.updateDownloadState(songId, 1);
			break;
		case 102:
			songId = (String) msg.obj;
			DownloadManager.getInstance().downloadNext(owner.handler, songId,
					"mp3");
			break;
		case 103:
			songId = (String) msg.obj;
			DownloadManager.getInstance().deleteTempFile(songId, "mp3");
			owner.updateDownloadState(songId, 4);
			break;
		}

	}
}
