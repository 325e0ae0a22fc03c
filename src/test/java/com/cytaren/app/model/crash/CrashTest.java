package com.cytaren.app.model.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cytaren.app.Host;
import com.cytaren.app.ShadowExitApp;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.activity.CrashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An uncaught exception on any thread is reported: crash log, crash dialog, exit. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void uncaughtExceptionShowsTheCrashDialogAndWritesTheLog() throws Exception {
        ShadowExitApp.exits.clear();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // The handler as this process's Application.onCreate installs it (the test JVM keeps
            // the one of the first application).
            Field instance = CrashHandler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            CrashHandler handler = CrashHandler.getInstance((CytarenApplication) RuntimeEnvironment.getApplication());

            Thread worker = new Thread(() -> {
                throw new IllegalStateException("broken on purpose");
            });
            worker.start();
            worker.join();
            Host.until(() -> !ShadowExitApp.exits.isEmpty());
            assertEquals(Arrays.asList(1), ShadowExitApp.exits);
            Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CrashActivity.class.getName(), report.getComponent().getClassName());

            Robolectric.buildActivity(CrashActivity.class, report).setup();
            Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("程序异常崩溃, 点击确定退出应用!", shadowOf(dialog).getMessage().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(1, 1), ShadowExitApp.exits);

            // Robolectric adds an instance field to android.os.Build, which collectDeviceInfo
            // reads as static, so here no device info is found and the report above saved no
            // log. The log as a device writes it, with the causes, only the newest one kept:
            Map<String, String> infos = new HashMap<>();
            infos.put("versionName", "3.0.0");
            infos.put("MODEL", "host");
            assertTrue(handler.saveCrashLog(infos, new IllegalStateException("first")));
            Thread.sleep(5);
            assertTrue(handler.saveCrashLog(infos, new RuntimeException("outer", new IllegalStateException("inner"))));
            File log = new File(handler.logName);
            assertEquals(Arrays.asList(log.getName()), Arrays.asList(log.getParentFile().list()));
            String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
            assertTrue(text.contains("versionName: 3.0.0\r\n"));
            assertTrue(text.contains("IllegalStateException: inner"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
