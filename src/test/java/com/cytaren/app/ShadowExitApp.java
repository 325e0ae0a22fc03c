package com.cytaren.app;

import android.os.Process;

import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.notify.NotificationHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's end of the process (robolectric.properties names this shadow): exitApp runs as
 * written up to System.exit, which would end the test JVM; of that only its security check
 * (a test's SecurityManager sees the status) and a record of the call are left.
 */
@Implements(value = CytarenApplication.class, isInAndroidSdk = false)
public class ShadowExitApp extends ShadowApplication {
    /** The reset argument of each exitApp call, in order. */
    public static final List<Boolean> exits = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void exitApp(boolean reset) {
        NotificationHelper.cancelAndRelease();
        MediaPlayerService.stopPlayback();
        CytarenApplication.finishAll();
        Process.killProcess(Process.myPid());
        exits.add(reset);
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkExit(reset ? 1 : 0);
        }
    }
}
