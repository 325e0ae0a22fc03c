/*
 * Static helpers that copy a string map into a Bundle and then either open DetailActivity with it
 * or broadcast it as a refresh. openDetail sends the map as "fragment_bundle" along with
 * "fragment_type". sendRefresh broadcasts "com.cytaren.app.refresh", which ActivityReceiver and
 * FragmentReceiver handle.
 */
package com.cytaren.app.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cytaren.app.control.activity.DetailActivity;

import java.util.HashMap;

public final class IntentHelper
{
    public static void openDetail(final Activity source, final int type, final HashMap<String, String> params)
    {
        final Bundle bundle = new Bundle();
        // A null map still yields an empty bundle that gets attached.
        if (params != null)
        {
            for (final String key : params.keySet())
            {
                bundle.putString(key, params.get(key));
            }
        }
        final Intent intent = new Intent();
        intent.putExtra("fragment_type", type);
        intent.putExtra("fragment_bundle", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(source, DetailActivity.class);
        source.startActivity(intent);
    }
    
    public static void sendRefresh(final int type, final HashMap<String, String> params)
    {
        final Bundle bundle = new Bundle();
        if (params != null)
        {
            for (final String key : params.keySet())
            {
                bundle.putString(key, params.get(key));
            }
        }
        final Intent intent = new Intent("com.cytaren.app.refresh");
        // Receivers read this extra with a default of 0, so type 0 looks the same as a missing
        // extra.
        intent.putExtra("refresh_type", type);
        intent.putExtra("refresh_bundle", bundle);
        // Uses the application context so no activity is needed. CytarenApplication.onCreate must
        // have run first.
        CytarenApplication.getAppContext().sendBroadcast(intent);
    }
}
