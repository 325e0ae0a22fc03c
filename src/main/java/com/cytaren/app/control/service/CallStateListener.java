package com.cytaren.app.control.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {

    final MediaPlayerService service;

    public CallStateListener(MediaPlayerService mediaPlayerService) {
        super();
        this.service = mediaPlayerService;
    }

    /**
     * 电话接入通知方法
     */
    public final void onCallStateChanged(int state, String incomingNumber) {
        // If playing, the flag is set for a later resume, and
        // pauseIfPlaying sends the toggle command, which pauses. Idle does nothing here.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (PlaybackController.playState == PlaybackController.IS_PLAYING)
                service.pausedForCall = true;
            PlaybackController.pauseIfPlaying();
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (PlaybackController.playState == PlaybackController.IS_PLAYING)
                service.pausedForCall = true;
            PlaybackController.pauseIfPlaying();
        }
    }
}
