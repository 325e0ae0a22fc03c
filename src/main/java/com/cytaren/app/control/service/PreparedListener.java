/*
 * When the player is prepared it starts playback; for streams it also starts a new MonitorThread
 * on each prepare.
 */
package com.cytaren.app.control.service;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final MusicPlayer player;

	PreparedListener(MusicPlayer musicPlayer) {
		player = musicPlayer;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		if (player.sourceType == 2) {
			new MonitorThread(this).start();
		}
		mediaPlayer.start();
	}
}
