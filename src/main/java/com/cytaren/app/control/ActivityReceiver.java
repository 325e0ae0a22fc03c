/*
 * Receiver that BaseActivity registers for its own activity. It sends refresh broadcasts to
 * onRefresh with "refresh_type" (0 when absent), media-change broadcasts to onMediaChanged, and a
 * home-key system-dialog close to finish().
 */
package com.cytaren.app.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityReceiver extends BroadcastReceiver 
{
    final BaseActivity activity;
    
    ActivityReceiver(final BaseActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.cytaren.app.refresh")) {
            this.activity.onRefresh(intent.getIntExtra("refresh_type", 0));
            return;
        }
        // Each branch returns, so only one handler runs per broadcast.
        if (intent.getAction().equals("com.cytaren.app.MediaPlayerService.MEDIA_CHANGED")) {
            this.activity.onMediaChanged();
            return;
        }
        // Close the activity when the home key is pressed
        if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS") && intent.getStringExtra("reason") != null && intent.getStringExtra("reason").equals("homekey")) {
            // CLOSE_SYSTEM_DIALOGS broadcasts with any other reason are ignored.
            this.activity.finish();
        }
    }
}
