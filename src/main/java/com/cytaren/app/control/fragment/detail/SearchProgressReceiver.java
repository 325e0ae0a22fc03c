/*
 * Passes media-progress broadcasts to the search fragment's updatePlayProgress as position,
 * duration and buffered position, each 0 when its extra is missing.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SearchProgressReceiver extends BroadcastReceiver {
	final FragmentSearch fragment;

     SearchProgressReceiver(FragmentSearch searchFragment) {
		fragment = searchFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unlike the player's receiver, no current-song check gates this update.
		if (intent.getAction().equals("com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS")) {
			int position = intent.getIntExtra("pos", 0);
			int duration = intent.getIntExtra("dur", 0);
			int bufferPosition = intent.getIntExtra("down", 0);
			fragment.updatePlayProgress(position, duration, bufferPosition);
		}
	}

}
