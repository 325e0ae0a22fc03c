/*
 * On completion, finishPlayback sends the end ping and stops the player, the controller's index,
 * URL and state are reset to stopped, and playNext is called; exceptions are only printed.
 */
package com.cytaren.app.control.service;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

	final MusicPlayer player;

	CompletionListener(MusicPlayer musicPlayer) {
		player = musicPlayer;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		try {
			player.finishPlayback();
			PlaybackController.musicUrlIndex = -1;
			PlaybackController.currentUrl = "";
			PlaybackController.playState = PlaybackController.IS_STOPPED;
			PlaybackController.playNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
