package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ImageDialogActivity;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.load.update.UpdateManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Image loading, the update check and image picking, against a small server of their own that
 * stands in as the HTTP proxy for every host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesAndUpdateTest {
    private HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<byte[]> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile int serverVersion = 300;
    private String oldHost;
    private String oldPort;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        server.stop(0);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body;
        if (path.equals("/android.do") && query != null && query.contains("method=checkVersion")) {
            body = ("{\"returnCode\":\"0000\",\"object\":{\"dn_versioncode\":" + serverVersion
                    + ",\"dc_versionname\":\"3.0.1\",\"dc_url\":\"http://www.musicfeed.example/download/cytaren.apk\"}}")
                    .getBytes("UTF-8");
        } else if (path.equals("/iphoneupload") || path.equals("/android.do")) {
            // Avatar upload, then updateHead.
            byte[] sent = exchange.getRequestBody().readAllBytes();
            if (path.equals("/iphoneupload")) {
                uploads.add(sent);
            }
            body = "{\"returnCode\":\"0000\"}".getBytes("UTF-8");
        } else {
            body = files.get(path);
        }
        if (path.contains("slow")) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void downloaderCachesAvatarsAndCoversByFileName() {
        files.put("/user/um180/a1.png", png(Color.RED));
        files.put("/user/cover/c1.png", png(Color.BLUE));
        ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication());
        assertNull(downloader.getCachedIcon("a1.png"));
        assertNull(downloader.getCachedCover("c1.png"));

        Bitmap icon = downloader.downloadIcon("a1.png");
        Bitmap cover = downloader.downloadCover("c1.png");
        assertNotNull(icon);
        assertEquals(Color.BLUE, cover.getPixel(4, 4));
        // Cached copies are separate bitmaps, so a caller may recycle what it got.
        Bitmap cached = downloader.getCachedIcon("a1.png");
        assertNotNull(cached);
        assertNotSame(icon, cached);
        icon.recycle();
        assertEquals(Color.RED, downloader.getCachedIcon("a1.png").getPixel(4, 4));
        assertEquals(Color.BLUE,
                downloader.getCachedCover("http://www.musicfeed.example/user/cover/c1.png").getPixel(4, 4));
        // A missing image is a failed download.
        assertNull(downloader.downloadCover("missing.png"));
    }

    @Test
    public void listLoaderFillsViewsAndKeepsRecycledRowsOnTheirOwnImage() {
        files.put("/list/slow.png", png(Color.BLUE));
        files.put("/list/fast.png", png(Color.GREEN));
        Context context = RuntimeEnvironment.getApplication();
        ListImageLoader loader = new ListImageLoader(context);
        ImageView row = new ImageView(context);
        // The row first shows an old item, then is recycled for a new one.
        loader.displayImage("http://www.musicfeed.example/list/slow.png", row);
        loader.displayImage("http://www.musicfeed.example/list/fast.png", row);
        Host.until(() -> row.getDrawable() != null);
        assertEquals(Color.GREEN, centre(row));
        // Once the slow image has arrived it still must not replace the new row's image.
        long end = System.currentTimeMillis() + 1500;
        Host.until(() -> System.currentTimeMillis() > end);
        assertEquals(Color.GREEN, centre(row));
        ImageView other = new ImageView(context);
        loader.displayImage("http://www.musicfeed.example/list/slow.png", other);
        Host.until(() -> other.getDrawable() != null);
        assertEquals(Color.BLUE, centre(other));

        ImageView background = new ImageView(context);
        loader.displayBackground("http://www.musicfeed.example/list/fast.png?small", background);
        Host.until(() -> background.getDrawable() != null);
    }

    @Test
    public void updateCheckOffersNewerVersionAndSaysWhenCurrent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        serverVersion = 301;
        new UpdateManager(activity).checkUpdate(false);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.cytaren.appwyq.R.string.soft_update_title),
                shadowOf(offer).getTitle().toString());
        // Accepting downloads the apk behind the progress dialog and hands it to the installer.
        files.put("/download/cytaren.apk", new byte[20000]);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(progress.findViewById(com.cytaren.appwyq.R.id.update_progress));
        Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(!progress.isShowing());

        ShadowAlertDialog.reset();
        serverVersion = 300;
        new UpdateManager(activity).checkUpdate(true);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(com.cytaren.appwyq.R.string.soft_update_no),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void galleryPickSendsJpegBytesAsRefresh() throws Exception {
        List<Intent> refreshes = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("com.cytaren.app.refresh"));
        ImageDialogActivity activity = Robolectric.buildActivity(ImageDialogActivity.class).setup().get();

        activity.selectImage(1);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] image = png(Color.RED);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        Host.until(() -> !refreshes.isEmpty());

        Intent refresh = refreshes.get(0);
        assertEquals(3, refresh.getIntExtra("refresh_type", 0));
        Bundle bundle = refresh.getBundleExtra("refresh_bundle");
        byte[] jpeg = bundle.getString("refresh_cover").getBytes("ISO-8859-1");
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
    }

    @Test
    public void registerScreenShowsPickedAvatar() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        open.putExtra("fragment_type", 1);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        ImageView icon = (ImageView) activity.findViewById(com.cytaren.appwyq.R.id.reg_image_icon);
        icon.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/8");
        byte[] image = png(Color.RED);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        Host.until(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
        // JPEG is lossy, so the colour is only nearly red.
        int colour = centre(icon);
        assertTrue(Color.red(colour) > 200 && Color.green(colour) < 60 && Color.blue(colour) < 60);
    }

    @Test
    public void profileShowsServerAvatarAndUploadsPickedOne() {
        files.put("/user/um180/p1.png", png(Color.BLUE));
        files.put("/user/cover/pc.png", png(Color.GREEN));
        UserInfo user = new UserInfo();
        user.userId = 5;
        user.token = "t5";
        user.nickname = "n5";
        user.city = "北京,朝阳";
        user.avatarUrl = "p1.png";
        user.userCover = "pc.png";
        CurrentUser.currentUser = user;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        open.putExtra("fragment_type", 10);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        ImageView icon = (ImageView) activity.findViewById(com.cytaren.appwyq.R.id.person_image_icon);
        ImageView cover = (ImageView) activity.findViewById(com.cytaren.appwyq.R.id.person_image_cover);
        Host.until(() -> icon.getDrawable() instanceof BitmapDrawable && cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
        assertEquals(Color.BLUE, centre(icon));
        assertEquals(Color.GREEN, centre(cover));

        activity.findViewById(com.cytaren.appwyq.R.id.person_relative_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/9");
        byte[] image = png(Color.RED);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        Host.until(() -> !uploads.isEmpty() && !"p1.png".equals(CurrentUser.currentUser.avatarUrl));
        assertTrue(CurrentUser.currentUser.avatarUrl.endsWith(".jpg"));
        int colour = centre(icon);
        assertTrue(Color.red(colour) > 200 && Color.blue(colour) < 60);
    }
}
