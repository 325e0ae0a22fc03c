/*
 * Waits, polling once a second, until 200,000 bytes of the stream are in the temp file. It then
 * reads the bitrate from that partial file and estimates the song length. Finally it prepares the
 * player synchronously from the temp file. A failure sends message 9 to the player's handler
 * unless a stop was requested.
 */
package com.cytaren.app.control.service;

final class PrepareThread extends Thread {

	final MusicPlayer player;
	public boolean stopRequested = false;

	PrepareThread(MusicPlayer musicPlayer) {
		super();
		player = musicPlayer;
	}

	@Override
	public final void run() {
		try {
			while (player.downloader.getDownloadedBytes() < 200000) {
				// Checked each second, so finishPlayback ends the wait within about a second.
				if (stopRequested) {
					return;
				}
				sleep(1000);
			}
			if (stopRequested) {
				return;
			}
			int bitrate = MusicPlayer.readBitrate(player.tempPath);
			if (bitrate == 0) {
				bitrate = 128;
			}
			player.estimatedLength = (int) (player.downloader.getTotalSize() * 8 / bitrate);
			player.setOnPreparedListener(player.preparedListener);
			player.setDataSource(player.tempPath);
			player.setOnCompletionListener(player.completionListener);
			player.prepare();
			PlaybackController.playState = PlaybackController.IS_PLAYING;
		} catch (Exception e) {
			// A source that can't be set or prepared counts as a failed song, unless it was stopped.
			if (!stopRequested) {
				player.handler.sendEmptyMessage(9);
			}
		}
	}
}
