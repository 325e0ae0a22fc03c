/*
 * Reacts to audio focus changes for MediaPlayerService. A permanent loss pauses the player
 * directly, and regaining focus resumes playback only if a phone call had paused it, using the
 * pausedForCall flag that CallStateListener sets.
 */
package com.cytaren.app.control.service;

import android.media.AudioManager;

/**
 * 负责处理在音乐播放过程中的一些非正常事件（非程序正常触发）引起的音频播放变化（仅对音频焦点变化进行响应，暂不对音量本身进行控制）
 */
final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final MediaPlayerService service;

    AudioFocusListener(MediaPlayerService mediaPlayerService) {
        service = mediaPlayerService;
    }

    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                //音频焦点从暂时缺失或闪避中恢复
                if (service.pausedForCall) {
                    //恢复播放
                    PlaybackController.resumeIfPaused();
                    // Clearing the flag keeps a later focus gain from resuming a second time.
                    service.pausedForCall = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    if (service.player != null && service.player.isPlaying()) {
                        service.pausePlayer();
                        // Setting IS_PAUSED lets the next play command resume rather than reload.
                        // pausedForCall stays unset here, so regaining focus after this loss does
                        // not resume.
                        PlaybackController.playState = PlaybackController.IS_PAUSED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }
}
