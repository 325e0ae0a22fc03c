/*
 * Runs ActivityReporter.reportActivity for one track copy on its own thread, so
 * ShareDialogActivity can start it and finish immediately.
 */
package com.cytaren.app.control.activity.dialog;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.file.ActivityReporter;

final class ShareTrackThread extends Thread {

	final ShareDialogActivity activity;
	
	private final SongInfo track;

	ShareTrackThread(ShareDialogActivity activity, SongInfo info) {
		this.activity = activity;
		
		track = info;
	}

	@Override
	public final void run() {
		ActivityReporter.reportActivity(track);
	}
}
