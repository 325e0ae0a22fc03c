/*
 * Holds notification and wake-lock handles in static fields shared across the app, and clears them
 * in one call.
 */
package com.cytaren.app.model.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.PowerManager;

public final class NotificationHelper
{
    public static Notification notification;
    public static NotificationManager notificationManager = null;
    public static PowerManager.WakeLock wakeLock;
    public static PowerManager powerManager;

    public static void cancelAndRelease()
    {
        if(notificationManager != null)
            notificationManager.cancel(13);

        // isHeld is checked first because releasing a lock that is not held throws; clearing the
        // field turns repeat calls into no-ops.
        if(wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
