package com.cytaren.app.control.service;

import android.telephony.PhoneStateListener;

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
        // 1 is ringing and 2 is off-hook. If playing, the flag is set for a later resume, and
        // restartIfPlaying sends the toggle command, which pauses. Idle does nothing here.
        if (state == 1) {
            if (PlaybackController.playState == PlaybackController.IS_PLAYING)
                service.pausedForFocus = true;
            PlaybackController.restartIfPlaying();
        } else if (state == 2) {
            if (PlaybackController.playState == PlaybackController.IS_PLAYING)
                service.pausedForFocus = true;
            PlaybackController.restartIfPlaying();
        }
    }
}
