/*
 * Calls ActivityReporter.reportActivity for one song on its own thread once start() is called; the
 * owning callback is only stored.
 */
package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.file.ActivityReporter;

 final class SaveTrackThread extends Thread {

	final PublishConfirmCallback owner;
	private final SongInfo song;

	SaveTrackThread(PublishConfirmCallback callback, SongInfo song) {
		owner = callback;
		this.song = song;
	}

	@Override
	public final void run() {
		ActivityReporter.reportActivity(song);
	}

}
