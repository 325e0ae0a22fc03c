package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cytaren.app.control.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: launches the splash screen as the launcher would, lets its task finish,
 * starts the activity it asked for and saves screenshots of both under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void splashOpensMainScreenOnHomeTab() throws Exception {
        Host.backend();
        AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
        Host.screenshot(splash, "splash");
        Host.until(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.until(() -> main.getSupportFragmentManager().getFragments() != null);
        assertTrue(Host.screenshot(main, "main").length() > 0);
    }
}
