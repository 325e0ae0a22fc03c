package com.cytaren.app.control.service;

import android.os.Handler;
import android.os.Looper;

import com.cytaren.app.model.data.api.SceneApi;

import java.util.List;

/**
 * Runs the network URL lookup off the caller's thread, then continues playback from this thread;
 * after a failed lookup the next song is picked on the main thread.
 */
final class MusicUrlLoadThread extends Thread {
    public final void run() {
        super.run();

        // Starting a different song resets failCount.
        if (!PlaybackController.lastSongId.equals(PlaybackController.currentSong.musicCode)) {
            PlaybackController.lastSongId = PlaybackController.currentSong.musicCode;
            PlaybackController.failCount = 0;
        }

        // A non-empty list is tried from index 0 in online mode. A null or empty list clears the
        // URL and moves to the next song, subject to the failCount limit.
        List urls = SceneApi.getMusicUrl(PlaybackController.currentSong.musicCode, true);
        if (urls != null && urls.size() > 0) {
            PlaybackController.musicUrls.clear();
            for (int i = 0; i < urls.size(); i++) {
                PlaybackController.musicUrls.add(urls.get(i));
            }
            PlaybackController.musicUrlIndex = 0;
            MediaPlayerService.playMode = 2;
            PlaybackController.playSelected();
        } else {
            PlaybackController.currentUrl = "";
            PlaybackController.playState = PlaybackController.IS_STOPPED;
            PlaybackController.musicUrlIndex = -1;
            // playSelected may show toasts, which need the main thread's Looper.
            new Handler(Looper.getMainLooper()).post(PlaybackController::playNext);
        }
    }
}
