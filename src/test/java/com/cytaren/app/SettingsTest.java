/*
 * Tests the settings detail as a freshly created, signed-in account reaches it from the More tab.
 * openSettings resets CurrentUser, signs in, launches main and follows the setup row. The first
 * test seeds the music cache with a file, sets auto-close time through synthetic slider touches
 * and checks the preference and alarm. It then picks a song limit, clears the cache and follows
 * the profile row. The second test binds, syncs and unbinds Sina, watching the flag strings on
 * CurrentUser, and the third makes the backend report newer and then equal versions.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.view.slider.SliderContainer;
import com.cytaren.appwyq.R;
import com.cytaren.backend.Backend;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, opened from the More tab: the profile link, the auto-close time and song limit
 * dialogs, the cache row, Sina bind / sync / unbind and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Settings as the More tab opens them for the user, signed in. */
    static Activity openSettings(UserInfo user) {
        // Clears any earlier user so signIn starts from a signed-out state.
        CurrentUser.currentUser = null;
        Accounts.signIn(user);
        Activity main = Host.launch();
        AccountTest.tab(main, R.id.main_relative_more);
        main.findViewById(R.id.more_relative_setup).performClick();
        // Host.next(main) returns the activity the setup click started from main.
        return Host.next(main);
    }

    @Test
    public void timeAndSongLimitDialogsCacheRowAndProfileLink() throws Exception {
        // One file of 2 × 1024 × 1024 bytes in the music folder makes the cache size row read 2M.
        File cached = new File(AppConstants.storagePath, AppConstants.musicFolderName + "/s1001.mp3");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
        Activity setup = openSettings(Accounts.create("Zoe"));
        TextView time = (TextView) setup.findViewById(R.id.setup_text_time);
        setup.findViewById(R.id.setup_relative_time).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SliderContainer slider = (SliderContainer) dialog.findViewById(R.id.time_slider_container);
        // The dialog is not laid out in this test, so the slider is measured 400 px wide and laid
        // out by hand for the touch coordinates to land on its rows.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        slider.layout(0, 0, 400, slider.getMeasuredHeight());
        float density = setup.getResources().getDisplayMetrics().density;
        // The test takes the track to run from 64 dp to 400 px minus 12 dp, with rows 56 dp tall.
        // At density 1 that gives left 64, right 388 and a row height of 56.
        float left = 64 * density, right = 400 - 12 * density, row = 56 * density;
        // Touching the right end of the first row, at y 28 for density 1, sets the hour to 23.
        touch(slider, right, row / 2); // hours: the end of the row, 23
        // Minute 30 of 0–59 lies at 64 + 324 × 30 / 59 ≈ 228.7 at density 1, at y 84, the middle
        // of the second row.
        touch(slider, left + (right - left) * 30 / 59f, row * 1.5f); // minutes: 30
        AccountTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("23:30", time.getText().toString());
        assertEquals("23:30", PropertyStore.getInstance().getString("autoclosetime"));
        // Only the next scheduled alarm is read; its trigger time is turned back into local hour
        // and minute.
        AlarmManager alarms = (AlarmManager) setup.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        setup.findViewById(R.id.setup_relative_maxnumber).performClick();
        // Item 3 is the fourth choice, shown as 500首 and stored as "500".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("500首", ((TextView) setup.findViewById(R.id.setup_text_maxnumber)).getText().toString());
        assertEquals("500", PropertyStore.getInstance().getString("maxnumber"));

        TextView cacheSize = (TextView) setup.findViewById(R.id.setup_text_cachesize);
        // The cache size is filled in later, so this waits for the seeded 2M before cleaning.
        Host.until(() -> "2M".equals(cacheSize.getText().toString()));
        setup.findViewById(R.id.setup_relative_clean).performClick();
        assertEquals("缓存已清空!", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("0M", cacheSize.getText().toString());

        setup.findViewById(R.id.setup_relative_user).performClick();
        Activity person = Host.next(setup);
        // The profile row opens detail type 10 with the current user's nickname.
        assertEquals(10, person.getIntent().getIntExtra("fragment_type", 0));
        assertEquals(CurrentUser.currentUser.nickname,
                ((TextView) person.findViewById(R.id.person_text_name)).getText().toString());
    }

    /**
     * A DOWN and an UP at the same point and time form a tap with no movement.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Scans every live thread's stack for a frame whose class name ends in FragmentTaskRunnable,
     * so the wait below ends only once both sync tasks are off every stack.
     */
    private static boolean tasksRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("FragmentTaskRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sinaBindThenSyncThenUnbind() {
        Activity setup = openSettings(Accounts.create("Zoe"));
        // Taken before any action and passed to Host.schemes at the end.
        List<URI> urls = Host.urls();
        View sync = setup.findViewById(R.id.setup_relative_sinasync);
        // While unbound, the sync row is hidden.
        Host.until(() -> sync.getVisibility() == View.GONE);
        // Not bound: the switch opens the Weibo bind, which has no layout of its own
        setup.findViewById(R.id.setup_image_sinabind).performClick();
        Activity bind = Host.next(setup);
        // The bind activity finishes by itself once binding succeeds.
        Host.until(bind::isFinishing);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        // The first character of snsBind is "1" once Sina is bound and "0" after unbinding.
        assertTrue(CurrentUser.currentUser.snsBind.startsWith("1"));
        Host.until(() -> sync.getVisibility() == View.VISIBLE);

        // Two quick taps: each shows a progress dialog, and none stays up once both tasks are done
        setup.findViewById(R.id.setup_image_sinasync).performClick();
        setup.findViewById(R.id.setup_image_sinasync).performClick();
        // The fourth character of snsSave (substring 3 to 4) is the sync flag checked here.
        Host.until(() -> "1".equals(CurrentUser.currentUser.snsSave.substring(3, 4)) && !tasksRunning());
        // Every dialog shown since the test began must be closed, including both progress dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // A further tap turns the same flag back to "0".
        setup.findViewById(R.id.setup_image_sinasync).performClick();
        Host.until(() -> "0".equals(CurrentUser.currentUser.snsSave.substring(3, 4)));

        setup.findViewById(R.id.setup_image_sinabind).performClick();
        Host.until(() -> sync.getVisibility() == View.GONE);
        assertTrue(CurrentUser.currentUser.snsBind.startsWith("0"));
        // Sync and unbind carry the user's id and session code, over https only
        assertEquals("[https, https, https, https]", Host.schemes(urls, "saveSNS|unbindSNS"));
    }

    @Test
    public void updateCheckOffersANewerVersionAndSaysWhenCurrent() {
        // This runner's own backend, the one whose version is set here, answers the app
        Backend backend = Host.backend().select();
        Activity setup = openSettings(Accounts.create("Zoe"));
        try {
            // 301 is above the 300 restored in finally, so an update offer is expected.
            backend.setVersion(301, "3.0.1");
            // The count is taken first so the wait ends on a new toast as well as on a dialog. The
            // assert then fails with that toast's text as its message if a toast came instead.
            int toasts = ShadowToast.shownToastCount();
            setup.findViewById(R.id.setup_relative_update).performClick();
            Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.shownToastCount() > toasts);
            assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(setup.getString(R.string.soft_update_title), String.valueOf(shadowOf(offer).getTitle()));
            // Accepting downloads the apk behind the progress dialog and hands it to the installer
            AccountTest.press(offer, DialogInterface.BUTTON_POSITIVE);
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(progress.findViewById(R.id.update_progress));
            // peek waits without consuming, so getNextStartedActivity then takes the installer
            // intent.
            Host.until(() -> shadowOf(setup).peekNextStartedActivity() != null);
            Intent install = shadowOf(setup).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The standard MIME type of an Android package file.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertFalse(progress.isShowing());

            // Reset so getLatestAlertDialog stays null unless the second check shows a new dialog.
            ShadowAlertDialog.reset();
            backend.setVersion(300, "3.0.0");
            setup.findViewById(R.id.setup_relative_update).performClick();
            Host.until(() -> setup.getString(R.string.soft_update_no).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Puts 300 back whether or not the asserts above pass.
            backend.setVersion(300, "3.0.0");
        }
    }
}
