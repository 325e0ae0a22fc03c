/*
 * Runs on the thread that created its MusicPlayer; message 9, sent when PrepareThread fails,
 * counts a repeated failure of lastSongId and moves on with playNext.
 */
package com.cytaren.app.control.service;

import android.os.Handler;
import android.os.Message;

final class PlayerHandler extends Handler {

	final MusicPlayer player;

	PlayerHandler(MusicPlayer musicPlayer) {
		super();
		player = musicPlayer;
	}

	@Override
	public final void handleMessage(Message msg) {
		try{
		switch (msg.what) {
		case 9: {
			if (PlaybackController.lastSongId.equals(player.musicCode)) {
				PlaybackController.failCount++;
			}
			PlaybackController.playNext();
		}
			break;
		default:
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
