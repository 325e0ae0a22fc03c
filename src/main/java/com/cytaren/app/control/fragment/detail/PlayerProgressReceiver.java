/*
 * Forwards media-progress broadcasts to the player fragment's updateProgress, with position,
 * duration and buffered position, but only while a song is current.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaren.app.control.service.PlaybackController;

final class PlayerProgressReceiver extends BroadcastReceiver {
	final FragmentPlayer fragment;

	PlayerProgressReceiver(FragmentPlayer fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS")) {
			if (PlaybackController.currentSong != null) {
				// Each missing extra defaults to 0.
				int position = intent.getIntExtra("pos", 0);
				int duration = intent.getIntExtra("dur", 0);
				int bufferPosition = intent.getIntExtra("down", 0);
				fragment.updateProgress(position, duration,
						bufferPosition);
			}
		}
	}

}
