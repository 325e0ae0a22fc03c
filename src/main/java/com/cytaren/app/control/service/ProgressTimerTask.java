/*
 * Timer task that MediaPlayerService runs every second to broadcast MEDIA_PROGRESS with position,
 * duration, buffered length and volume. While playing, it reads fresh values from the player and
 * caches them in the service; otherwise it resends the cached values. Once the player is null, it
 * sends nothing.
 */
package com.cytaren.app.control.service;

import android.content.Intent;

import com.cytaren.app.control.CytarenApplication;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {

    final MediaPlayerService service;

    ProgressTimerTask(MediaPlayerService mediaPlayerService) {
        super();
        this.service = mediaPlayerService;
    }

    /**
     * 发送播放进度广播
     */
    public final void run() {
        if (service.player != null) {
            try {
                if (service.player.isPlaying()) {
                    Intent intent = new Intent("com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS");
                    service.position = service.player.getCurrentPosition();
                    service.duration = service.player.getDuration();
                    service.downloadProgress = service.player.bufferedLength;
                    intent.putExtra("pos", service.player.getCurrentPosition());
                    intent.putExtra("dur", service.player.getDuration());
                    intent.putExtra("down", service.player.bufferedLength);
                    intent.putExtra("vol", service.volume);
                    // Position is in milliseconds, so listening is recorded from 21000 ms on (21 >
                    // 20) but not at 20999 ms (20), and again on every later tick.
                    if ((service.position / 1000) > 20) {
                        service.player.recordListen();
                    }
                    CytarenApplication.getAppContext().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS");
                    intent.putExtra("pos", service.position);
                    intent.putExtra("dur", service.duration);
                    intent.putExtra("down", service.downloadProgress);
                    intent.putExtra("vol", service.volume);
                    CytarenApplication.getAppContext().sendBroadcast(intent);
                }
            } catch (Exception e) {
                // A player exception is printed, and the rest of that tick is skipped, including
                // its broadcast.
                e.printStackTrace();
            }
        }

    }
}
