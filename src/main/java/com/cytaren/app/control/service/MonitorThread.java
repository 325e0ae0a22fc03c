package com.cytaren.app.control.service;

import android.content.Context;

import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.dao.LibraryDao;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.file.FileUtil;

import java.io.File;

/**
 * Once a second, while an online song is still downloading and not stopped: updates bufferedLength,
 * pauses playback near the buffered end and resumes it afterwards.
 */
final class MonitorThread extends Thread {

	final PreparedListener preparer;

	MonitorThread(PreparedListener preparedListener) {
		super();
		preparer = preparedListener;
	}

	@Override
	public final void run() {
	try {
		MusicPlayer player = this.preparer.player;
		while ((player.sourceType == 2)
				&& (!player.downloadComplete) && (!player.stopped)) {
			// Maps the downloaded fraction onto estimatedLength. For example, 1,000,000 of 4,000,000
			// bytes with estimatedLength 250,000 gives 62,500.
			int buffered = (int) ((float) player.downloader.getDownloadedBytes() / player.downloader.getTotalSize() * player.estimatedLength);
			player.bufferedLength = buffered;
			// Set once, when the scaled size reaches estimatedLength. The loop then ends after this
			// pass.
			if (player.estimatedLength == buffered) {
				player.downloadComplete = true;
				player.cacheSaved = true;
				int userId = 0;
				if (CurrentUser.currentUser != null) {
					userId = CurrentUser.currentUser.userId;
				}
				if ((MusicDbHelper
						.existsInLibrary(
								CytarenApplication
										.getAppContext(), userId,
								player.musicCode))) {
					// Copies only for library songs with external storage, more than 0.5 MB free,
					// and fewer downloaded liked songs than maxNumber (300 unless stored). A
					// non-numeric stored value throws and ends this thread.
					if (FileUtil
							.ensureExternalDir()) {
						String maxNumberText = PropertyStore
								.getInstance()
								.getString(
										"maxnumber");
						int maxNumber = 300;
						if (maxNumberText != null) {
							maxNumber = Integer
									.parseInt(maxNumberText);
						}
						if (FileUtil.getAvailableSdSpace()
								/ 1024.0 / 1024.0 > 0.5) {
							Context context = CytarenApplication
									.getAppContext();
							LibraryDao.whereArgs = new String[] {
									String.valueOf(userId), "2", "1" };
							if (maxNumber > (LibraryDao.matchCount = DbOperations
									.count(
											context,
											"library",
											"userid = ? and type = ? and status = ?",
											LibraryDao.whereArgs))) {
								String destName = AppConstants.storagePath
										+ "music/"
										+ player.musicCode
										+ ".mp3";
								File destFile = new File(
										destName);
								// An existing file is kept. A failed copy leaves the music status
								// unchanged.
								if (!destFile.exists()) {
									try {
										FileUtil.copyFile(
												new File(
														player.tempPath),
												destFile);
										MusicDbHelper
												.updateMusicStatus(
														CytarenApplication
																.getAppContext(),
														player.song.musicCode,
														1);
									} catch (Exception e) {
									}
								}
							}

						}
					}
				}
			}

			long pos = 0;
			if (player.sourceType == 1) {
				pos = player.getCurrentPosition();
			} else if (player.sourceType == 2) {
				if (player.getCurrentPosition() == 0) {
					pos = player.savedPosition;
				} else {
					pos = player.getCurrentPosition();
				}
			}
			// pause while playback is within 5 seconds of the buffered part
			if (pos + 5000 > buffered) {
				// No pause once less than 5 s remains to download, so the tail plays through.
				if (buffered + 5000 <= player.estimatedLength) {
					if (player.isPlaying()) {
						PlaybackController.playState = PlaybackController.IS_PAUSED;
						player.pause();
						player.pausedForBuffering = true;
					}
				}

			} else {
				// Only resumes a pause this thread made.
				if (!player.isPlaying() && player.pausedForBuffering) {
					PlaybackController.playState = PlaybackController.IS_PLAYING;
					player.start();
					player.pausedForBuffering = false;
				}
			}
			MonitorThread.sleep(1000);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
}
