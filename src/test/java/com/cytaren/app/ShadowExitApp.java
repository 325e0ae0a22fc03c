package com.cytaren.app;

import com.cytaren.app.control.CytarenApplication;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's end of the process (robolectric.properties names this shadow): the real exitApp runs,
 * and only its System.exit, which would end the test JVM, is refused by a security manager that
 * stands for the call; the status it asked for is recorded.
 */
@Implements(value = CytarenApplication.class, isInAndroidSdk = false)
public class ShadowExitApp extends ShadowApplication {
    /** The status of each System.exit that exitApp reached, in order. */
    public static final List<Integer> exits = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void exitApp(boolean reset) {
        SecurityManager host = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Shadow.directlyOn(CytarenApplication.class, "exitApp", ClassParameter.from(boolean.class, reset));
        } catch (SecurityException refused) {
            // The JVM goes on; the status is in exits.
        } finally {
            System.setSecurityManager(host);
        }
    }
}
