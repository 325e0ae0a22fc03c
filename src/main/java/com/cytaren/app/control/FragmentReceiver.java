/*
 * Receiver that BaseFragment registers with its host activity. It sends refresh broadcasts to the
 * two-argument onRefresh with "refresh_type" (0 when absent) and the "refresh_bundle" extra, and
 * media-change broadcasts to onMediaChanged.
 */
package com.cytaren.app.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FragmentReceiver extends BroadcastReceiver 
{
    final BaseFragment fragment;
    
    FragmentReceiver(final BaseFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.cytaren.app.refresh")) {
            // The bundle is null if the sender attached none; IntentHelper.sendRefresh always
            // attaches one.
            this.fragment.onRefresh(intent.getIntExtra("refresh_type", 0), intent.getBundleExtra("refresh_bundle"));
            return;
        }
        if (intent.getAction().equals("com.cytaren.app.MediaPlayerService.MEDIA_CHANGED")) {
            this.fragment.onMediaChanged();
        }
    }
}
