/*
 * Exits the app when a daily alarm fires at the time stored under "autoclosetime".
 * scheduleAutoClose parses that "hour:minute" value and arms a repeating RTC_WAKEUP alarm whose
 * broadcast carries the same action string that onReceive checks; onReceive then calls
 * CytarenApplication.exitApp.
 */
package com.cytaren.app.control.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.data.prefs.PropertyStore;

import java.util.Calendar;

/**
 * 自动退出广播接收
 */
public class AutoCloseReceiver extends BroadcastReceiver {

    /**
     * 自动关闭时触发退出
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if("com.cytaren.app.musicclose.action".equals(intent.getAction())){
            CytarenApplication.exitApp(false);
        }
    }

    /**
     * 定时关闭闹钟
     */
    public static void scheduleAutoClose(Context context) {
        String autoCloseTime = PropertyStore.getInstance().getString("autoclosetime");
        // A missing value, or one without a colon, leaves any earlier alarm in place.
        if (autoCloseTime != null) {
            if (autoCloseTime.contains(":")) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(autoCloseTime.split(":")[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(autoCloseTime.split(":")[1]));
                calendar.set(Calendar.SECOND, 0);
                // A time already past today moves to tomorrow: at 23:10, a setting of "22:30"
                // first fires tomorrow at 22:30.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                long firstTime = calendar.getTimeInMillis();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent("com.cytaren.app.musicclose.action");
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // This PendingIntent matches any earlier one with the same request code and
                // action, so cancelling first replaces the old schedule instead of adding a second
                // alarm.
                am.cancel(pi);
                // Repeats daily from the first fire time.
                am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, pi);
            }
        }
    }
}
