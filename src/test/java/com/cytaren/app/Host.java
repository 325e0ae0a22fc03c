package com.cytaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cytaren.app.model.bpush.PushReceiver;
import com.cytaren.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part in the tests: the backend stand-in, reached through the JVM proxy settings,
 * the main looper turning while worker threads finish, and screenshots under target/.
 */
public final class Host {
    private static Backend backend;

    private Host() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
        }
        return backend;
    }

    /**
     * Adds records to the backend stand-in, each written as a line of its seed.txt, and returns
     * what takes out again the songs, scenes and activities made since (its state is shared by
     * every test in the JVM).
     */
    public static Runnable seed(String... lines) {
        try {
            Object store = field(backend(), "store");
            Method seed = store.getClass().getDeclaredMethod("seed", String[].class);
            seed.setAccessible(true);
            Map<?, ?> songs = (Map<?, ?>) field(store, "songs");
            List<?> scenes = (List<?>) field(store, "scenes");
            List<?> acts = (List<?>) field(store, "acts");
            Set<Object> oldSongs = new HashSet<Object>(songs.keySet());
            int oldScenes = scenes.size();
            int oldActs = acts.size();
            for (String line : lines) {
                seed.invoke(store, (Object) line.split("\\|", -1));
            }
            return () -> {
                songs.keySet().retainAll(oldSongs);
                scenes.subList(oldScenes, scenes.size()).clear();
                acts.subList(oldActs, acts.size()).clear();
            };
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The value of an object's own field, private ones included. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The URLs the app opens from now on, as the JVM's proxy selector sees them. */
    public static List<URI> urls() {
        List<URI> urls = new CopyOnWriteArrayList<URI>();
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                urls.add(uri);
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        return urls;
    }

    /** The schemes of the requests among the URLs opened whose API method matches the pattern. */
    public static String schemes(List<URI> urls, String methods) {
        return urls.stream().filter(u -> String.valueOf(u.getQuery()).matches("method=(" + methods + ")&.*"))
                .map(URI::getScheme).collect(Collectors.toList()).toString();
    }

    /** Signs in as the login dialog does: the login request to the backend, then the saved user. */
    public static UserInfo signIn(String email, String password) {
        backend();
        UserInfo user = ResponseParser.parseLoginResult(HttpHelper.fetchText(UrlBuilder.loginUrl(email, password)));
        MusicDbHelper.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Registers the app's push receiver for the actions its manifest entry names, as Android does
     * at install: Robolectric here delivers no broadcast to manifest receivers.
     */
    public static void pushReceiver() {
        IntentFilter filter = new IntentFilter(FrontiaPushMessageReceiver.ACTION_MESSAGE);
        filter.addAction(FrontiaPushMessageReceiver.ACTION_RECEIVE);
        filter.addAction(FrontiaPushMessageReceiver.ACTION_CLICK);
        RuntimeEnvironment.getApplication().registerReceiver(new PushReceiver(), filter);
    }

    /** Starts the app from its launcher screen and returns the main screen it opens. */
    public static Activity launch() {
        backend();
        AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
        until(splash::isFinishing);
        return next(splash);
    }

    /** Creates and resumes the activity that the given one last started, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment of the given class that the activity shows. */
    public static <T> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static final Map<String, ServiceController<?>> services = new java.util.HashMap<String, ServiceController<?>>();

    /**
     * Hands the start commands the app sent to their services, as Android would: each service is
     * created once and gets its commands in order. Returns the running service of the given class.
     */
    public static <T extends Service> T services(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController<?> controller = services.get(intent.getComponent().getClassName());
            try {
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                    services.put(intent.getComponent().getClassName(), controller);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
        ServiceController<?> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** Destroys the services that services() created, as Android does when they are stopped. */
    public static void stopServices() {
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** The first TextView under root whose text equals the given one, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Turns the main looper until the condition holds; fails after thirty seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Renders the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
