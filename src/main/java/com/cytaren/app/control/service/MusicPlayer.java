/*
 * Plays one song at a time as a MediaPlayer, either from a local file (sourceType 1) or as a
 * stream (sourceType 2). For a stream, playOnline points a DownloadTask at a temp cache file and
 * starts a PrepareThread. That thread prepares the player once enough bytes have arrived.
 * PreparedListener then starts playback and, for streams, a MonitorThread that pauses and resumes
 * around the buffered end. The play and report methods send begin, play, pause and end pings
 * through ActivityReporter. A failure skips to PlaybackController.playNext, adding to failCount
 * when the song is lastSongId, and finishPlayback ends the helper thread and the download.
 */
package com.cytaren.app.control.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Toast;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.file.ActivityReporter;
import com.cytaren.app.model.file.FileUtil;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.exceptions.CannotReadException;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicPlayer extends MediaPlayer {

	public SongInfo song;
	// 1 = local file, 2 = online stream
	int sourceType;
	/**
	 * Set by recordListen, so a listen is reported at most once while this stays true.
	 */
	public boolean logged = false;
	/**
	 * For local files this is the whole duration; for streams MonitorThread rescales the
	 * downloaded fraction onto estimatedLength each second.
	 */
	public int bufferedLength;
	/**
	 * Set by PrepareThread as totalSize * 8 / bitrate, so 4,000,000 bytes at 128 gives 250,000,
	 * compared with positions in milliseconds.
	 */
	public int estimatedLength;
	public int savedPosition;
	/**
	 * Marks pauses made by MonitorThread, so only those are resumed by it and a user's pause stays
	 * in place.
	 */
	public boolean pausedForBuffering = false;
	/**
	 * True from the start for local files; for streams MonitorThread sets it, which also ends its
	 * loop and allows seeking.
	 */
	public boolean downloadComplete = false;
	public boolean cacheSaved = false;
	/**
	 * Set by finishPlayback; MonitorThread's loop checks it every second.
	 */
	public boolean stopped = false;
	public int volume = 50;

	/**
	 * Created by the first playOnline and restarted on later calls; PrepareThread and
	 * MonitorThread read its byte counts.
	 */
	DownloadTask downloader;
	/**
	 * Cleared by finishPlayback, so the next playOnline starts a fresh thread.
	 */
	PrepareThread prepareThread = null;

	public String musicCode = "";

	String tempPath = "";

	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that built this
	 * player and receives message 9 from PrepareThread.
	 */
	Handler handler = new PlayerHandler(this);

	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
	public MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);

	/**
	 * Returns 0 when the file can't be read; PrepareThread then falls back to 128.
	 */
	static int readBitrate(String filePath) {
		AudioFile af = null;
		File f = new File(filePath);
		try {
			af = AudioFileIO.read(f);
		} catch (CannotReadException e) {
			e.printStackTrace();
		}
		return af == null ? 0 : af.getBitrate();
	}

	/**
	 * The end ping goes out first; then stopped ends MonitorThread, stopRequested ends
	 * PrepareThread's wait, and the download is cancelled and reset.
	 */
	public final void finishPlayback() {
		int userId = 0;
		if (CurrentUser.currentUser != null) {
			userId = CurrentUser.currentUser.userId;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("musiccode", this.musicCode);
			obj.put("userid", userId);
			obj.put("state", "end");
			obj.put("time", System.currentTimeMillis());
			ActivityReporter.sendPing(0, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.cacheSaved = false;
		this.stopped = true;
		if (prepareThread != null) {
			prepareThread.stopRequested = true;
			prepareThread = null;
		}
		this.setOnCompletionListener(null);
		this.stop();
		if (downloader != null) {
			downloader.cancel();
			downloader.reset();
		}
	}

	/**
	 * 拖动
	 */
	public final void seekByPercent(int percent) {
		// Ignored unless playing; 25 percent of a 200,000 ms duration seeks to 50,000.
		if (isPlaying()) {
			if (sourceType == 1) {
				int targetPosition = (int) (percent * 1.0 / 100 * getDuration());
				seekTo(targetPosition);
			} else if (sourceType == 2) {
				// A stream can be seeked only once fully downloaded; before that a short toast is
				// shown instead.
				if (downloadComplete) {
					int targetPosition = (int) (percent * 1.0 / 100 * getDuration());
					seekTo(targetPosition);
				} else {
					Toast.makeText(CytarenApplication.getAppContext(), "下载完成才可拖动",
							Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	public final void playLocal(String filePath, String id) {
		try {
			sourceType = 1;
			this.musicCode = id;
			// A local file counts as fully available, so seeking is allowed at once.
			downloadComplete = true;
			setOnPreparedListener(preparedListener);
			setOnCompletionListener(completionListener);
			setDataSource(filePath);
			// prepare is synchronous here, and the registered PreparedListener starts playback.
			prepare();
			PlaybackController.playState = PlaybackController.IS_PLAYING;
			bufferedLength = this.getDuration();
			int userId = 0;
			if (CurrentUser.currentUser != null) {
				userId = CurrentUser.currentUser.userId;
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("musiccode", this.musicCode);
				obj.put("userid", userId);
				obj.put("state", "begin");
				obj.put("time", System.currentTimeMillis());
				ActivityReporter.sendPing(0, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Toast.makeText(CytarenApplication.getAppContext(), "SD卡被拔出或该资源不存在", Toast.LENGTH_SHORT)
					.show();
			// Only repeated failures of the same song raise failCount.
			if (PlaybackController.lastSongId.equals(musicCode)) {
				PlaybackController.failCount++;
			}
			PlaybackController.playNext();
		}
	}

	public final void reportPlay() {
		int userId = 0;
		if (CurrentUser.currentUser != null) {
			userId = CurrentUser.currentUser.userId;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("musiccode", this.musicCode);
			obj.put("userid", userId);
			obj.put("state", "play");
			obj.put("time", System.currentTimeMillis());
			ActivityReporter.sendPing(0, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void playOnline(String url, String id) {
		this.musicCode = id;
		this.sourceType = 2;
		PlaybackController.playState = PlaybackController.IS_PREPARING;
		this.downloadComplete = false;
		int userId = 0;
		if (CurrentUser.currentUser != null) {
			userId = CurrentUser.currentUser.userId;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("musiccode", this.musicCode);
			obj.put("userid", userId);
			obj.put("state", "begin");
			obj.put("time", System.currentTimeMillis());
			ActivityReporter.sendPing(0, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String cacheDir = FileUtil.getCacheDirPath();
			if (cacheDir != null) {
				// The temp directory is emptied on every stream, so only the current song's temp
				// file remains there.
				File tempDir = new File(cacheDir + "temp");
				if (!tempDir.exists()) {
					tempDir.mkdirs();
				} else {
					FileUtil.deleteChildren(cacheDir + "temp");
				}
				File musicDir = new File(cacheDir + "music");
				if (!musicDir.exists()) {
					musicDir.mkdirs();
				}
				tempPath = cacheDir + "temp/" + this.musicCode + ".mp3";
				// One downloader is reused across songs through restart.
				if (downloader == null) {
					downloader = new DownloadTask(
							handler,
							new URL(url),
							new File(tempPath));
				} else {
					downloader.restart(
							new URL(url),
							new File(tempPath));
				}
				// A still-running PrepareThread is not replaced; finishPlayback clears it first.
				if (prepareThread == null) {
					prepareThread = new PrepareThread(this);
					prepareThread.start();
				}
			} else {
				Toast.makeText(CytarenApplication.getAppContext(), "无法缓存歌曲", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (PlaybackController.lastSongId.equals(musicCode)) {
				PlaybackController.failCount++;
			}
			PlaybackController.playNext();
		}
	}

	public final void reportPause() {
		int userId = 0;
		if (CurrentUser.currentUser != null) {
			userId = CurrentUser.currentUser.userId;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("musiccode", this.musicCode);
			obj.put("userid", userId);
			obj.put("state", "pause");
			obj.put("time", System.currentTimeMillis());
			ActivityReporter.sendPing(0, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void recordListen() {
		// Songs of sourceType 3 or 5 are marked as logged without a request.
		if (song.sourceType == 3 || song.sourceType == 5) {
			logged = true;
		}
		if (!logged) {
			SongInfo s = song;
			// Without a signed-in user nothing is sent, yet logged is still set below.
			if (CurrentUser.currentUser != null) {
				try {
					JSONObject songMes = ActivityReporter.buildClientJson(s);
					HttpHelper.fetchTextWithToken(UrlBuilder
							.listenedUrl(
									s,
									CurrentUser.currentUser.token,
									songMes));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			logged = true;
		}
	}
}
