/*
 * Exercises the floating edge tab under Robolectric: EdgeTabActivity's panel of apps and
 * shortcuts, the TabWindow that FloatManager shows after the panel closes, and WatchService, which
 * shows or hides the tab as the app in front changes. The tab's window, handler, position and
 * hidden flag live in statics, so clearTab resets them before each test. Tests fake installed
 * launcher apps through the package manager shadow and the app in front through the activity
 * manager shadow. They then read the results from started intents, the window manager shadow and
 * TabWindow.hidden. The watcher runs on the main looper, whose clock moves only when advanced, so
 * watch advances it step by step.
 */
package com.cytaren.app.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cytaren.app.Host;
import com.cytaren.app.floating.model.AppEntry;
import com.cytaren.app.floating.util.FloatConstants;
import com.cytaren.app.floating.util.FloatUtils;
import com.cytaren.app.floating.view.TabWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating edge tab: its panel of entries, the tab it leaves on closing, and the watcher that
 * shows or hides the tab by mode and the app in front.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    private Application app;

    @Before
    public void clearTab() {
        // FloatManager and TabWindow keep the tab in statics; each test starts with none.
        FloatManager.window = null;
        FloatManager.handler = null;
        // Clears the position TabWindow keeps between uses, so the saved-position test reads only
        // what it stores itself.
        TabWindow.resetPosition();
        app = RuntimeEnvironment.getApplication();
    }

    private void addLauncherApp(String pkg, String cls) {
        ComponentName name = new ComponentName(pkg, cls);
        // Registers the activity together with a MAIN/LAUNCHER filter, so the package manager
        // reports it among the launcher apps.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private EdgeTabActivity openPanel(int edge) {
        // The "l" extra carries the edge, and setup runs the activity through create, start and
        // resume.
        return Robolectric.buildActivity(EdgeTabActivity.class,
                new Intent(app, EdgeTabActivity.class).putExtra("l", edge)).setup().get();
    }

    private static int indexOf(ListAdapter adapter, String nameOrPackage) {
        for (int i = 0; i < adapter.getCount(); i++) {
            AppEntry entry = (AppEntry) adapter.getItem(i);
            // Entries with a package match on the package; entries with a null package, such as
            // the defaults, match on the name instead (&& binds before ||).
            if (nameOrPackage.equals(entry.packageName) || entry.packageName == null && nameOrPackage.equals(entry.name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void panelListsAppsAndDefaultsAndTapsOpenThem() {
        addLauncherApp("com.example.notes", "com.example.notes.Main");
        addLauncherApp("com.example.maps", "com.example.maps.Home");
        EdgeTabActivity panel = openPanel(2);
        // The list sits as the first child of the panel's listView container.
        ListView list = (ListView) panel.listView.getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        // Both apps and this app's launcher screen, never the panel itself; under 20 apps the
        // four defaults follow them.
        assertTrue(indexOf(adapter, "com.example.notes") >= 0);
        int maps = indexOf(adapter, "com.example.maps");
        assertTrue(maps >= 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            AppEntry entry = (AppEntry) adapter.getItem(i);
            assertFalse(EdgeTabActivity.class.getName().equals(entry.className));
            names.add(entry.name);
        }
        assertEquals(List.of("设置", "WLAN", "蓝牙", "应用"), names.subList(names.size() - 4, names.size()));
        // 7 entries in all: the two apps added here, this app's launcher screen and the four
        // defaults.
        assertEquals(7, names.size());
        // The panel hid the tab while it is open.
        assertTrue(TabWindow.hidden);

        // Clicks the row at the maps app's own position; the clicked view may be null because only
        // position and id are used.
        list.performItemClick(null, maps, maps);
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Home"), started.getComponent());
        assertTrue(panel.isFinishing());

        // A second panel, on edge 1, checks a default entry: WLAN starts the Wi-Fi settings
        // action.
        EdgeTabActivity again = openPanel(1);
        ListView list2 = (ListView) again.listView.getChildAt(0);
        int wlan = indexOf(list2.getAdapter(), "WLAN");
        list2.performItemClick(null, wlan, wlan);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
        assertTrue(again.isFinishing());
    }

    @Test
    public void closingPanelShowsTabAtSavedPlaceAndTabOpensPanel() {
        // Saves edge 0 and y 300; the panel opened below is on edge 2.
        FloatUtils.saveTabPosition(app, 0, 300);
        ActivityController<EdgeTabActivity> controller = Robolectric.buildActivity(EdgeTabActivity.class,
                new Intent(app, EdgeTabActivity.class).putExtra("l", 2)).setup();
        EdgeTabActivity panel = controller.get();
        panel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(panel.isFinishing());
        // Finishing alone does not run the later lifecycle steps under the controller, so pause,
        // stop and destroy are driven here.
        controller.pause().stop().destroy();
        // The services the closing panel started and stopped run after it, as on Android.
        Host.services(WatchService.class);
        Host.stopServices();
        // Runs the work the closing panel and services posted, after which the tab window should
        // exist.
        shadowOf(Looper.getMainLooper()).idle();

        TabWindow tab = FloatManager.window;
        assertNotNull(tab);
        assertFalse(TabWindow.hidden);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(tab));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) tab.getLayoutParams();
        // The tab is centred on the saved y: with a height of 80, y = 300 - 80 / 2 = 260.
        assertEquals(300 - params.height / 2, params.y);
        // The tab takes edge 2 from the closed panel, not the saved edge 0; the stored config ends
        // in that same 2.
        assertEquals(2, tab.edge);
        assertEquals("7,2", FloatUtils.readConfig(app));

        // Clicking the tab opens the panel on the tab's own edge, carried in the "l" extra.
        tab.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(EdgeTabActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("l", 0));
        // Resets the panel's static created flag, so later tests start without it.
        EdgeTabActivity.created = false;
    }

    private void front(String pkg, String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Replaces the running task list with one task whose top activity is the given component,
        // which the watcher reads as the app in front.
        task.topActivity = new ComponentName(pkg, cls);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Lets the watcher's one-second polls run (the clock moves only when told) until the tab is in the given state. */
    private static void watch(BooleanSupplier tabState) {
        // Up to 100 rounds of 500 ms of looper time, 50 s in all, with a short real sleep in each
        // round so other threads can run between steps.
        for (int i = 0; i < 100 && !tabState.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs anything already due, then fails if the tab never reached the wanted state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabState.getAsBoolean());
    }

    @Test
    public void watcherShowsTabOnlyWhereItsModeSays() {
        front(app.getPackageName(), "com.cytaren.app.control.activity.MainActivity");
        // Mode 1: the tab shows over this app only.
        FloatManager.create(app, 1, 1);
        FloatManager.show();
        // Starts the watcher with flags 0 and start id 1 for mode 1.
        WatchService service = Robolectric.buildService(WatchService.class).create().startCommand(0, 1).get();
        try {
            watch(() -> !TabWindow.hidden && FloatManager.window != null);
            front("com.example.maps", "com.example.maps.Home");
            watch(() -> TabWindow.hidden);
            front(app.getPackageName(), "com.cytaren.app.control.activity.DetailActivity");
            watch(() -> !TabWindow.hidden);
        } finally {
            // Stopping the watcher in finally keeps it from running on into the next part when an
            // assertion fails.
            service.onDestroy();
        }
        // Once the watcher has stopped, the tab ends up hidden.
        watch(() -> TabWindow.hidden);

        // Mode 2: over other apps that are not a home screen.
        FloatManager.create(app, 2, 1);
        WatchService other = Robolectric.buildService(WatchService.class).create().startCommand(0, 2).get();
        try {
            front("com.example.maps", "com.example.maps.Home");
            watch(() -> !TabWindow.hidden);
            front(app.getPackageName(), "com.cytaren.app.control.activity.MainActivity");
            watch(() -> TabWindow.hidden);
        } finally {
            other.onDestroy();
        }
    }

    /** A watcher started twice, as the panel restarts it, and then stopped leaves no screen receiver or thread. */
    @Test
    public void stoppedWatcherLeavesNoReceiverOrThread() {
        // Two start commands before destroy, as when the panel restarts the watcher.
        ServiceController<WatchService> watcher = Robolectric.buildService(WatchService.class).create().startCommand(0, 1).startCommand(0, 2);
        watcher.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof ScreenReceiver));
        // Polls because the watcher's thread may take a moment to end after destroy.
        Host.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> FloatConstants.threadName.equals(t.getName())));
    }
}
