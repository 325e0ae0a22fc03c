/*
 * Updates PlaybackController.lyricsState from lyric download messages. Each message carries the
 * song id as a String in obj, which is passed to DownloadManager with the "lrc" type before the
 * state is set.
 */
package com.cytaren.app.control.service;

import android.os.Handler;
import android.os.Message;

import com.cytaren.app.model.load.download.DownloadManager;

/**
 * 歌词下载Handler，只对歌词下载的状态发生变化时改变PlaybackController中对应的歌词状态
 */
final class LyricsHandler extends Handler {
    @Override
    public final void handleMessage(Message message) {
        String songId = null;
        // Codes 100 and 101 end in lyricsOK, and 102 and 103 in lyricsDownloading; unknown codes
        // change nothing.
        switch (message.what) {
            case 100:
                songId = (String) message.obj;
                DownloadManager.getInstance().deleteTempFile(songId, "lrc");
                PlaybackController.lyricsState = PlaybackController.lyricsOK;
                break;
            case 101:
                songId = (String) message.obj;
                DownloadManager.getInstance().finishDownload(PlaybackController.lyricsHandler, songId, "lrc");
                PlaybackController.lyricsState = PlaybackController.lyricsOK;
                break;
            case 102:
                songId = (String) message.obj;
                // Passes the shared PlaybackController handler so that further messages for this
                // download come back here.
                DownloadManager.getInstance().downloadNext(PlaybackController.lyricsHandler, songId, "lrc");
                PlaybackController.lyricsState = PlaybackController.lyricsDownloading;
                break;
            case 103:
                songId = (String) message.obj;
                DownloadManager.getInstance().deleteTempFile(songId, "lrc");
                PlaybackController.lyricsState = PlaybackController.lyricsDownloading;
                break;
        }
    }
}
