package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.fragment.main.FragmentHome;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.prefs.PropertyStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        FragmentHome home = Host.fragment(main, FragmentHome.class);
        Host.until(() -> Host.findText(home.getView(), "起床") != null);
        assertTrue(home.isVisible());
        assertNotNull(Host.findText(home.getView(), "你听热榜"));
        Host.screenshot(main, "main");
    }

    /** The application's location request takes the device's first fix and then stops. */
    @Test
    public void applicationKeepsTheDevicePosition() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(manager).simulateLocation(fix);
        Host.until(() -> AppConstants.latitude == 31.23);
        assertEquals(121.47, AppConstants.longitude, 0);
        Location later = new Location(LocationManager.NETWORK_PROVIDER);
        later.setLatitude(1);
        shadowOf(manager).simulateLocation(later);
        Host.until(() -> true);
        assertEquals(31.23, AppConstants.latitude, 0);
    }

    /**
     * A new install with a signed-in user saved: the first launch clears the leftover files and
     * marks the guide, signs the user in again, binds the push channel at the backend, and holds
     * the splash for a second; a later launch clears nothing.
     */
    @Test
    public void firstLaunchCleansUpAndBindsPushForTheSavedUser() throws Exception {
        PropertyStore.getInstance().clear();
        Host.pushReceiver();
        UserInfo saved = Host.signIn("bob@example.com", "bob123");
        CurrentUser.currentUser = null;
        File leftover = new File(Environment.getExternalStorageDirectory(), "nitinggionee/old.mp3");
        leftover.getParentFile().mkdirs();
        assertTrue(leftover.createNewFile());

        long start = System.nanoTime();
        assertTrue(Host.launch() instanceof MainActivity);
        assertTrue((System.nanoTime() - start) / 1000000 >= 1000);
        assertFalse(leftover.exists());
        assertEquals("", PropertyStore.getInstance().getString("guide"));
        assertEquals(saved.userId, CurrentUser.currentUser.userId);

        // The bind result names this install's channel; PushBindThread keeps it and binds it.
        Host.until(() -> AppConstants.pushUserId.length() > 0 && AppConstants.pushUserId.equals(CurrentUser.currentUser.pushCid)
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("PushBindThread")));
        String cid = CurrentUser.currentUser.pushCid;
        assertEquals(cid, ((UserInfo) DbOperations.query(RuntimeEnvironment.getApplication(), "user", null, null, null).get(0)).pushCid);
        // Already bound at the backend: binding it again changes nothing there.
        assertEquals(304, ResponseParser.parseStatus(HttpHelper.fetchTextWithToken(
                "http://www.musicfeed.example/v2/ping.do?method=bindAndroidPushCID&type=2&cid=" + cid)));

        assertTrue(leftover.createNewFile());
        Host.launch();
        assertTrue(leftover.exists());
    }
}
