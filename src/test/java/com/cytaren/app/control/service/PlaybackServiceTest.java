/*
 * Drives the playback controller and its media player service under Robolectric. Every test starts
 * from the static state that freshPlayback resets, and tearDown stops services and clears the user
 * and the song limit. A test queues songs with PlaybackController.setPlaylist, then polls, through
 * Host.until or the playing helper, until the service's player holds the expected code and reports
 * playing. The main looper clock is moved by hand to reach the 20 s listen report and the end of a
 * song. Files become playable by registering their data sources with ShadowMediaPlayer in plays,
 * and server-side listens and pings are read by reflection through Host.field.
 */
package com.cytaren.app.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cytaren.app.Host;
import com.cytaren.app.ShadowExitApp;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.receiver.AutoCloseReceiver;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.app.model.notify.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The playback service: online play streamed from the backend stand-in (bit rate, cache, song
 * limit, listen report and pings), local play, the notification, pausing for a call and on focus
 * loss, and the daily auto-close alarm. The host's media player "plays" each file it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * The Robolectric application of the running test, used to reach the connectivity and
     * notification managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The controller keeps its playlist and state in statics, so each test sets them back
        // before it starts.
        freshPlayback();
    }

    /**
     * The host: a mounted card with room, the backend stand-in, and the playback state of a new
     * process (the app computes these when it loads the classes).
     */
    public static void freshPlayback() {
        Host.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage directory with 300000 total, free and available blocks,
        // so any free-space check before caching sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300000, 300000, 300000);
        // Points the app's storage root at the cache folder, so cached songs land under
        // storagePath + "music/", as the first test expects.
        AppConstants.storagePath = FileUtil.getCacheDirPath();
        NotificationHelper.notificationManager = null;
        NotificationHelper.powerManager = null;
        // These are statics, so a song, index or state left by an earlier test would otherwise
        // still be set when the next one begins.
        PlaybackController.playlist.clear();
        PlaybackController.playlistIndex = -1;
        PlaybackController.currentSong = null;
        PlaybackController.playState = PlaybackController.IS_STOPPED;
        PlaybackController.playMode = -1;
        PlaybackController.playOrder = 2;
        PlaybackController.lastSongId = "";
        PlaybackController.musicUrlIndex = -1;
        CurrentUser.currentUser = null;
    }

    @After
    public void tearDown() {
        // Stops the services the test started, so no MediaPlayerService is still running when the
        // next test begins.
        Host.stopServices();
        CurrentUser.currentUser = null;
        // The first test sets "maxnumber" to 1; clearing it keeps that one-song limit from
        // reaching later tests.
        PropertyStore.getInstance().putString("maxnumber", null);
    }

    @Test
    public void onlineSongsStreamWithTheirBitRateAndLikedOnesAreCachedUpToTheLimit() throws Exception {
        Host.signIn("alice@example.com", "alice123");
        // Stores the liked songs and returns the library rows with userid 1 and type 2 that the
        // playlist below is built from.
        List<SongInfo> likes = syncedLikes();
        SongInfo first = find(likes, "s1003");
        SongInfo second = find(likes, "s1007");
        // A copy of a real song under a code the server has no song for, placed first so the
        // player has to skip it.
        SongInfo unknown = first.copy();
        unknown.musicCode = "s9999";
        List<SongInfo> list = new ArrayList<SongInfo>();
        list.add(unknown);
        list.add(first);
        list.add(second);
        // Only the two known songs' temp files get media info; nothing is registered for s9999.
        plays("temp/s1003.mp3", "temp/s1007.mp3");
        // Caps caching at one song: s1003 is saved, and s1007, played second, is not.
        PropertyStore.getInstance().putString("maxnumber", "1");

        // With no network nothing is fetched.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, setPlaylist only shows a toast, and the check below confirms
        // that no service was started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PlaybackController.setPlaylist(2, list, 1);
        assertEquals("没有可用的网络，只能播放本地和已缓存歌曲", ShadowToast.getTextOfLatestToast());
        Host.until(() -> true);
        assertEquals(null, Host.services(MediaPlayerService.class));

        // On mobile data the server knows no s9999: the player moves on to City Road.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Index 0 picks the unknown copy, so reaching s1003 proves the player skipped to index 1.
        PlaybackController.setPlaylist(2, list, 0);
        MediaPlayerService service = playing("s1003");
        assertEquals("您正在使用移动流量", ShadowToast.getTextOfLatestToast());
        File cached = new File(AppConstants.storagePath + "music/s1003.mp3");
        // The song is copied into the music folder while it plays, so this polls until the file
        // appears.
        Host.until(cached::exists);
        long bytes = new File(FileUtil.getCacheDirPath() + "temp/s1003.mp3").length();
        assertTrue(bytes > 200000);
        // The expected length is the size in bits divided by 128, which gives milliseconds at 128
        // kbit/s: 240000 bytes give 240000 * 8 / 128 = 15000 ms.
        assertEquals(bytes * 8 / 128, service.player.estimatedLength);
        // Waits until the cached copy is as long as the temp download and one library row for
        // s1003 has status "1".
        Host.until(() -> cached.length() == bytes
                && DbOperations.count(app, "library", "musiccode = ? and status = ?", new String[] {"s1003", "1"}) == 1);
        // The service posts its notification under id 13, with a ticker of the form 《name》-singer.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13);
        assertEquals("《City Road》-The Drivers", shown.tickerText.toString());

        // Past 20 s the listen is reported once; the pings tell the server when the song began.
        int listens = (Integer) Host.field(song("s1003"), "listens");
        // Moving the clock 21 s passes the 20 s mark at which the listen is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Host.until(() -> (Integer) Host.field(song("s1003"), "listens") == listens + 1);
        Host.until(() -> pings().stream().anyMatch(p -> p.contains("\"begin\"") && p.contains("s1003")));

        // At its end the next song plays; one song is the limit, so it is not cached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        service = playing("s1007");
        MusicPlayer player = service.player;
        // Waits for the player's cacheSaved flag, then sleeps 500 ms so that a copy written late
        // would already exist when the assertion runs.
        Host.until(() -> player.cacheSaved);
        Thread.sleep(500);
        assertFalse(new File(AppConstants.storagePath + "music/s1007.mp3").exists());
    }

    @Test
    public void anOnlineSongThePlayerCannotReadMovesOnToTheNext() {
        List<SongInfo> list = new ArrayList<SongInfo>();
        list.add(song("s1007", "Broken", "", 0));
        list.add(song("s1003", "City Road", "The Drivers", 0));
        // Preparing the s1007 temp file throws an IOException, so the player has to move on to
        // s1003 at index 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileUtil.getCacheDirPath() + "temp/s1007.mp3"), new IOException("corrupt"));
        plays("temp/s1003.mp3");
        PlaybackController.setPlaylist(2, list, 0);
        playing("s1003");
    }

    @Test
    public void localSongsPauseForACallAndOnFocusLossAndTheAutoCloseAlarmStopsThem() throws Exception {
        // Only "one" and "two" are written below, so the path for "gone" points at no file.
        File dir = Files.createTempDirectory("local").toFile();
        List<SongInfo> list = new ArrayList<SongInfo>();
        for (String name : new String[] {"gone", "one", "two"}) {
            list.add(song(new File(dir, name + ".mp3").getPath(), name, "Local", 3));
        }
        Files.write(new File(dir, "one.mp3").toPath(), new byte[1000]);
        Files.write(new File(dir, "two.mp3").toPath(), new byte[1000]);
        // Local codes are absolute paths, so plays uses them whole instead of joining them to the
        // cache folder.
        plays(list.get(1).musicCode, list.get(2).musicCode);

        // The first file is gone: the player says so and moves on.
        PlaybackController.setPlaylist(3, list, 0);
        MediaPlayerService service = playing(list.get(1).musicCode);
        assertEquals("SD卡被拔出或该资源不存在", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("《one》-Local", shadowOf(notifications).getNotification(13).tickerText.toString());

        // A ringing phone pauses; the focus coming back after the call resumes.
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Waits for a pause rather than a stop: the service must still exist while playState is
        // IS_PAUSED.
        Host.until(() -> Host.services(MediaPlayerService.class) != null && PlaybackController.playState == PlaybackController.IS_PAUSED);
        assertFalse(service.player.isPlaying());
        // Pausing also removes notification 13.
        assertEquals(null, shadowOf(notifications).getNotification(13));
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the service's last focus request, so the test can send focus
        // changes the way the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        playing(list.get(1).musicCode);

        // Another app taking the focus pauses too; the play button then resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackController.IS_PAUSED, PlaybackController.playState);
        assertFalse(service.player.isPlaying());
        // Resumes the same paused song; the check below expects the same code to be playing again.
        PlaybackController.playOrLoad();
        playing(list.get(1).musicCode);

        // The daily auto-close alarm fires: Android hands its broadcast to the receiver the
        // manifest declares, and the app stops playing and exits.
        PropertyStore.getInstance().putString("autoclosetime", "23:30");
        AutoCloseReceiver.scheduleAutoClose(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);
        ShadowExitApp.exits.clear();
        // Robolectric does not fire alarms, so the test takes the saved intent of the alarm's
        // PendingIntent and hands it to a new receiver itself.
        new AutoCloseReceiver().onReceive(app, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        // ShadowExitApp records exit codes, and "[0]" means exactly one exit, with code 0.
        assertEquals("[0]", ShadowExitApp.exits.toString());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, shadowOf(notifications).getNotification(13));
        PropertyStore.getInstance().putString("autoclosetime", null);
    }

    /** The host's media player plays these files (paths relative to the cache folder or whole). */
    public static void plays(String... paths) {
        for (String path : paths) {
            // Paths starting with "/" are used as they are; others are joined to the cache folder,
            // so "temp/s1003.mp3" becomes the cache path followed by temp/s1003.mp3.
            String whole = path.startsWith("/") ? path : FileUtil.getCacheDirPath() + path;
            // MediaInfo(30000, 0) gives each file a duration of 30000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(whole), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    /** Waits, handing the app's commands to the service, until it plays the song. */
    public static MediaPlayerService playing(String code) {
        Host.until(() -> {
            MediaPlayerService s = Host.services(MediaPlayerService.class);
            // A service alone is not enough: its player must exist, hold this code and be playing.
            return s != null && s.player != null && code.equals(s.player.musicCode) && s.player.isPlaying();
        });
        assertEquals(PlaybackController.IS_PLAYING, PlaybackController.playState);
        return Host.services(MediaPlayerService.class);
    }

    /** Alice's My likes after a sync: the songs of her activities, stored as the sync does. */
    public static List syncedLikes() {
        // Each song returned by fetchUserAct(0, 1) is stored with addDynamicMusic using 1, before
        // the library is queried.
        for (Object song : SceneApi.fetchUserAct(0, 1)) {
            MusicDbHelper.addDynamicMusic(RuntimeEnvironment.getApplication(), 1, (SongInfo) song);
        }
        return DbOperations.query(RuntimeEnvironment.getApplication(), "library", "userid = ? and type = ?", new String[] {"1", "2"}, null);
    }

    public static SongInfo song(String code, String name, String singer, int type) {
        SongInfo song = new SongInfo();
        song.musicCode = code;
        song.musicName = name;
        song.singerName = singer;
        song.sourceType = type;
        return song;
    }

    private static SongInfo find(List<SongInfo> songs, String code) {
        for (SongInfo song : songs) {
            if (code.equals(song.musicCode)) {
                return song;
            }
        }
        // Fails the test and names the code that is missing, instead of returning null.
        throw new AssertionError("no " + code);
    }

    private static Object song(String code) {
        // Reaches the backend's store, then its songs map, by reflection, and looks the song up by
        // its code.
        return ((Map<?, ?>) Host.field(Host.field(Host.backend(), "store"), "songs")).get(code);
    }

    @SuppressWarnings("unchecked")
    private static List<String> pings() {
        // Copies the pings while holding the store's lock, so the caller iterates a snapshot
        // rather than the live list.
        synchronized (Host.field(Host.backend(), "store")) {
            return new ArrayList<String>((List<String>) Host.field(Host.field(Host.backend(), "store"), "pings"));
        }
    }
}
