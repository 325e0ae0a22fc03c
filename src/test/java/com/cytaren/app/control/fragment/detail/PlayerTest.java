/*
 * Opens the player screen the ways the app does and checks it against the static state of
 * `PlaybackController`. The paths are a home tile through the scene dialog, My likes, My local and
 * the main play button. Before each test, `freshPlayback` resets playback; afterwards, services
 * are stopped and the user signed out. `player` builds the `DetailActivity` from the last intent a
 * screen started. It also destroys earlier players that have finished, waits for the pager's
 * adapter, and registers each playlist song's temp file with `PlaybackServiceTest.plays`. Helpers
 * lay the window out at 480×800 before touching views, because the pager builds its pages only
 * after layout.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytaren.app.Host;
import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.control.service.PlaybackServiceTest;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.file.ActivityReporter;
import com.cytaren.appwyq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen as the app opens it: from a home tile through the scene dialog, from My likes,
 * My local and a search preview. Songs stream from the backend stand-in; the host's media player
 * "plays" each file it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Controllers for the players built by `player`. They are kept so that finished players can be
     * paused, stopped and destroyed on the next open.
     */
    private final List<ActivityController<DetailActivity>> players = new ArrayList<ActivityController<DetailActivity>>();

    @Before
    public void setUp() {
        // `PlaybackController` keeps its playlist and state in statics, so each test resets them
        // through `PlaybackServiceTest` first.
        PlaybackServiceTest.freshPlayback();
    }

    @After
    public void tearDown() {
        // Stops any `MediaPlayerService` a test left running.
        Host.stopServices();
        CurrentUser.currentUser = null;
    }

    @Test
    public void homeTileOpensItsScenePlaylistInThePlayerWithTheSceneLinks() {
        // The seeded line shares the 12 that the search link later reports as `sceneid`. The undo
        // runs in `finally`, so a failed assertion doesn't leave the seed in place.
        Runnable unseed = Host.seed("act|publish|2|12|s1005|2026-12-07 07:00:00");
        try {
            Activity main = Host.launch();
            // Nobody signed in has friends: 朋友圈 has no songs, and the player has none.
            DetailActivity player = openTile(main, "朋友圈");
            assertEquals("暂无数据!", ShadowToast.getTextOfLatestToast());
            assertEquals("你听音乐", player.titleText.getText().toString());
            assertEquals(View.GONE, player.findViewById(R.id.detail_linear_search).getVisibility());
            player.findViewById(R.id.player_image_play).performClick();
            assertEquals("暂无歌曲!", ShadowToast.getTextOfLatestToast());

            Host.signIn("alice@example.com", "alice123");
            player = openTile(main, "起床");
            // `containsAll` ignores order and any other songs in the playlist.
            assertTrue(codes(PlaybackController.playlist).containsAll(List.of("s1005", "s1001")));
            // The index label reads "1/N" for the first of N songs.
            assertEquals("1/" + PlaybackController.playlist.size(), text(player, R.id.player_text_index));
            assertEquals("起床", player.titleText.getText().toString());

            player.findViewById(R.id.detail_linear_search).performClick();
            // The search link opens detail type 6, carrying the scene id.
            assertEquals("12", opened(player, 6).getString("sceneid"));
            player.findViewById(R.id.detail_linear_play).performClick();
            // The play link opens detail type 2 with the scene's name and the signed-in user's id.
            Bundle open = opened(player, 2);
            assertEquals("起床", open.getString("scenename"));
            assertEquals("1", open.getString("uid"));

            // The background opens a popup of scenes. Tapping its top entry closes the popup and
            // starts `SceneDialogActivity`.
            player.findViewById(R.id.detail_relative_background).performClick();
            PopupWindow scenes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(scenes.isShowing());
            scenes.getContentView().findViewById(R.id.sceneitem_image_topone).performClick();
            assertFalse(scenes.isShowing());
            assertEquals(SceneDialogActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        } finally {
            unseed.run();
        }
    }

    @Test
    public void playerPlaysPausesSwipesSeeksAndShowsLyricsOrderAndLikes() throws Exception {
        Activity main = Host.launch();
        DetailActivity player = openTile(main, "你听热榜");
        // At least two songs, so the later swipes have a next song to reach.
        assertTrue(PlaybackController.playlist.size() >= 2);
        MediaPlayerService service = playing(0);
        Host.until(() -> ("1/" + PlaybackController.playlist.size()).equals(text(player, R.id.player_text_index)));

        // Play and pause.
        player.findViewById(R.id.player_image_play).performClick();
        // Waits for the paused state while the service still exists. The player's `isPlaying` must
        // then be false.
        Host.until(() -> Host.services(MediaPlayerService.class) != null && PlaybackController.playState == PlaybackController.IS_PAUSED);
        assertFalse(service.player.isPlaying());
        player.findViewById(R.id.player_image_play).performClick();
        playing(0);

        // Progress, then a drop of the seek bar at its middle once the song is downloaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Moving the main looper 5 s ahead lets the progress ticks reach 00:05.
        Host.until(() -> "00:05".equals(text(player, R.id.player_text_current)));
        // The seek bar is dropped only after the song's download has finished.
        Host.until(() -> service.player.downloadComplete);
        layout(player);
        SeekBar seek = (SeekBar) player.findViewById(R.id.player_seek_progress);
        // The x of the middle of the track: left padding plus half the width between the paddings.
        // For example, width 480 with 16 px of padding on each side gives 16 + 224 = 240.
        float middle = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
        // Starting and ending at the same point makes this a press and release at the middle of
        // the bar.
        touch(seek, middle, seek.getHeight() / 2f, middle, seek.getHeight() / 2f);
        Host.until(() -> Host.services(MediaPlayerService.class) != null && "00:15".equals(text(player, R.id.player_text_current)));

        // Order repeat → random → one → repeat, on every page.
        View order = view(player, R.id.playeritem_relative_order);
        // Each click moves `playOrder` to the next value: 0, then 1, then 2.
        order.performClick();
        assertEquals(0, PlaybackController.playOrder);
        order.performClick();
        assertEquals(1, PlaybackController.playOrder);
        order.performClick();
        assertEquals(2, PlaybackController.playOrder);

        // Lyrics: shown and followed; paging is locked while they show.
        view(player, R.id.playeritem_relative_lyrics).performClick();
        View lyrics = player.findViewById(R.id.player_lrc_lyrics);
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        // Waits until `lyricsState` reaches 3 before the swipe.
        Host.until(() -> PlaybackController.lyricsState == 3);
        View music = player.findViewById(R.id.player_relative_music);
        // A swipe up while the lyrics show must leave the index at 0, because paging is locked.
        swipe(music, 0.8f, 0.1f);
        assertEquals(0, PlaybackController.playlistIndex);
        // Tapping the lyrics hides them, which unlocks paging for the later swipes.
        lyrics.performClick();
        assertEquals(View.GONE, lyrics.getVisibility());

        // "N人喜欢": the users who liked the song, each opening their page.
        FragmentPlayer fragment = Host.fragment(player, FragmentPlayer.class);
        // Waits for the like users to load and for the label to show their count, for example
        // "2人喜欢".
        Host.until(() -> fragment.likeUsers != null && (fragment.likeUsers.size() + "人喜欢").equals(text(player, R.id.player_text_like)));
        assertTrue(fragment.likeUsers.size() >= 2);
        player.findViewById(R.id.player_relative_like).performClick();
        PopupWindow likes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(likes.isShowing());
        AdapterView<?> users = (AdapterView<?>) likes.getContentView().findViewById(R.id.like_list_popuser);
        assertEquals(fragment.likeUsers.size(), users.getAdapter().getCount());
        // Row 1 is the second user; the click opens detail type 4 with that user's uid.
        users.performItemClick(null, 1, 1);
        assertEquals("" + fragment.likeUsers.get(1).userId, opened(player, 4).getString("uid"));
        likes.dismiss();

        // Swiping up plays the next song, swiping down the previous one; resetting the old page
        // leaves the UI thread uninterrupted.
        swipe(music, 0.8f, 0.1f);
        assertEquals(1, PlaybackController.playlistIndex);
        // `Thread.interrupted` both reads and clears the test thread's interrupt flag. This checks
        // that resetting the old page did not interrupt it.
        assertFalse(Thread.interrupted());
        playing(1);
        Host.until(() -> ("2/" + PlaybackController.playlist.size()).equals(text(player, R.id.player_text_index)));
        swipe(music, 0.1f, 0.8f);
        assertEquals(0, PlaybackController.playlistIndex);
        playing(0);
    }

    @Test
    public void playerLikesUnlikesAndShares() {
        Activity main = Host.launch();
        DetailActivity player = openTile(main, "你听热榜");
        // Captured before signing in, so both like checks and the share refer to the same song.
        SongInfo song = PlaybackController.currentSong;
        view(player, R.id.playeritem_relative_share).performClick();
        // Signed out, the share control asks for a login.
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        Host.signIn("alice@example.com", "alice123");
        player.findViewById(R.id.player_relative_like).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's like entry toggles the like. The first press must add the song to the
        // library and to Alice's likes; the second must remove it from both.
        popup.getContentView().findViewById(R.id.like_relative_poplike).performClick();
        Host.until(() -> MusicDbHelper.existsInLibrary(RuntimeEnvironment.getApplication(), 1, song.musicCode) && likedByAlice(song));
        player.findViewById(R.id.player_relative_like).performClick();
        popup.getContentView().findViewById(R.id.like_relative_poplike).performClick();
        Host.until(() -> !MusicDbHelper.existsInLibrary(RuntimeEnvironment.getApplication(), 1, song.musicCode) && !likedByAlice(song));

        view(player, R.id.playeritem_relative_share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("type_operate", 0));
    }

    @Test
    public void playerDeletesOwnDynamicLikedSongAndLocalSongButNotOthersDynamics() throws Exception {
        // User 1 gets an own dynamic for s1002 and a like for s1006.
        Runnable unseed = Host.seed("act|publish|1|12|s1002|2026-12-09 07:00:00", "act|like|1|0|s1006|2026-12-09 08:00:00");
        try {
            Activity main = Host.launch();
            Host.signIn("alice@example.com", "alice123");
            DetailActivity player = openTile(main, "最新动态");
            int size = PlaybackController.playlist.size();
            int mine = -1;
            int others = -1;
            // The loop walks backwards and overwrites on each match. `mine` and `others` therefore
            // end at the lowest matching indexes.
            for (int i = size - 1; i >= 0; i--) {
                SongInfo song = (SongInfo) PlaybackController.playlist.get(i);
                if (song.userId == 1 && "s1002".equals(song.musicCode)) {
                    mine = i;
                } else if (song.userId != 1) {
                    others = i;
                }
            }
            ViewPager pager = (ViewPager) player.findViewById(R.id.player_pager_music);
            pager.setCurrentItem(others);
            // Deleting another user's dynamic is refused with a toast, and nothing is removed.
            confirmDelete(player);
            assertEquals("不能删除他人动态", ShadowToast.getTextOfLatestToast());
            pager.setCurrentItem(mine);
            confirmDelete(player);
            // Deleting the own dynamic shrinks the playlist by one and removes it from the user's
            // activities.
            Host.until(() -> PlaybackController.playlist.size() == size - 1);
            assertFalse(codes(SceneApi.fetchUserAct(0, 1)).contains("s1002"));

            // My likes after a sync, and the one liked song deleted from the player.
            List likes = PlaybackServiceTest.syncedLikes();
            // Mode 2 with the synced likes, starting at s1006's index.
            PlaybackController.setPlaylist(2, likes, codes(likes).indexOf("s1006"));
            IntentHelper.openDetail(main, 5, null);
            // `player` also destroys the earlier player once it has finished.
            player = player(main);
            confirmDelete(player);
            Host.until(() -> PlaybackController.playlist.size() == likes.size() - 1);
            assertFalse(codes(SceneApi.fetchUserAct(0, 1)).contains("s1006"));
            // A liked song is removed from the backend activities and from the local library too.
            assertFalse(MusicDbHelper.existsInLibrary(main, 1, "s1006"));

            // My local: the file goes too.
            File file = Files.createTempFile("local", ".mp3").toFile();
            // A single local song whose code is the temp file's path, in mode 3.
            PlaybackController.setPlaylist(3, List.of(PlaybackServiceTest.song(file.getPath(), "local", "", 3)), 0);
            IntentHelper.openDetail(main, 5, null);
            player = player(main);
            confirmDelete(player);
            // Deleting a local song deletes its file and leaves the playlist empty.
            assertFalse(file.exists());
            assertEquals(0, PlaybackController.playlist.size());
        } finally {
            unseed.run();
        }
    }

    @Test
    public void likedSongErasedWhileAnotherPlaysLeavesTheLibraryAlone() {
        Runnable unseed = Host.seed("act|like|1|0|s1005|2026-12-11 08:00:00");
        try {
            Host.signIn("alice@example.com", "alice123");
            List likes = PlaybackServiceTest.syncedLikes();
            int index = codes(likes).indexOf("s1005");
            SongInfo erased = (SongInfo) likes.get(index);
            // Picks any other liked song as the current one: index 0, or index 1 when the erased
            // song is at 0. This needs at least two likes.
            PlaybackController.currentSong = (SongInfo) likes.get(index == 0 ? 1 : 0);
            String playing = PlaybackController.currentSong.musicCode;
            Context app = RuntimeEnvironment.getApplication();
            // The status check for the erased song runs while a different song is current.
            ActivityReporter.submitStatusCheck(erased, 1);
            // The wait ends on either removal. The two assertions then tell which song left the
            // library.
            Host.until(() -> !MusicDbHelper.existsInLibrary(app, 1, "s1005") || !MusicDbHelper.existsInLibrary(app, 1, playing));
            assertFalse(MusicDbHelper.existsInLibrary(app, 1, "s1005"));
            assertTrue(MusicDbHelper.existsInLibrary(app, 1, playing));
        } finally {
            unseed.run();
        }
    }

    @Test
    public void likedSongShowsTheSceneItWasAddedTo() {
        Runnable unseed = Host.seed("scene|990|晨跑歌单|1|1", "act|publish|1|990|s1004|2026-12-10 07:00:00");
        Activity main = Host.launch();
        Host.signIn("alice@example.com", "alice123");
        // What My likes' sync stores: the user's scenes and the songs of the user's activities.
        for (Object scene : SceneApi.fetchScenes(0, 50, 1)) {
            ((Product) scene).userId = 1;
            // Each scene is stored with user id 1, matching what the My likes sync stores.
            MusicDbHelper.insertScene(main, (Product) scene);
        }
        List likes = PlaybackServiceTest.syncedLikes();
        // The seed is undone before the player opens, once the scenes and likes have been stored
        // locally.
        unseed.run();
        PlaybackController.setPlaylist(2, likes, codes(likes).indexOf("s1004"));
        IntentHelper.openDetail(main, 5, null);
        DetailActivity player = player(main);
        // The player must show the name of the scene the liked song was added to.
        Host.until(() -> "晨跑歌单".equals(text(player, R.id.player_text_scene)));
        assertEquals("Alice", text(player, R.id.player_text_user));
    }

    @Test
    public void signedOutPlayerShowsAPreviewedSearchSong() {
        Activity main = Host.launch();
        // Mode 5 holds one previewed search song while signed out.
        PlaybackController.setPlaylist(5, List.of(PlaybackServiceTest.song("s2001", "Blue Sky", "Sunrise Band", 5)), 0);
        main.findViewById(R.id.main_linear_play).performClick();
        DetailActivity player = player(main);
        assertEquals("Blue Sky", player.titleText.getText().toString());
        // Signed out, the like control is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.player_relative_like).getVisibility());
        assertTrue(Host.findText(player.getWindow().getDecorView(), "Sunrise Band") != null);
    }

    @Test
    public void reopenedPlayerShowsTheLyricsAgain() {
        Activity main = Host.launch();
        DetailActivity player = openTile(main, "你听热榜");
        playing(0);
        view(player, R.id.playeritem_relative_lyrics).performClick();
        // Each poll moves the main looper 500 ms ahead, so the lyrics can load.
        Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return PlaybackController.lyricsState == 3;
        });
        // Back to the main screen, whose play button opens the player again.
        player.finish();
        main.findViewById(R.id.main_linear_play).performClick();
        View lyrics = player(main).findViewById(R.id.player_lrc_lyrics);
        // The service's progress ticks each second move the lyrics.
        Host.until(() -> Host.field(lyrics, "lyricEntries") != null);
        assertFalse(((List) Host.field(lyrics, "lyricEntries")).isEmpty());
    }

    /** Taps a home tile and lets the scene dialog load the scene and open the player. */
    private DetailActivity openTile(Activity main, String title) {
        // Laid out first so the tile views exist with sizes. The tile is found by its title text;
        // its parent cell's first child is what gets clicked.
        layout(main);
        ViewGroup cell = (ViewGroup) Host.findText(main.getWindow().getDecorView(), title).getParent();
        cell.getChildAt(0).performClick();
        Activity dialog = Host.next(main);
        // The scene dialog finishes itself once it has loaded the scene and started the player.
        Host.until(dialog::isFinishing);
        return player(dialog);
    }

    /**
     * Opens the player the given screen started, once it has built its pages; the players it
     * finished (refresh 7) are destroyed, as Android would.
     */
    private DetailActivity player(Activity from) {
        // `setup` takes the activity through create, start and resume, using the intent the screen
        // last started.
        ActivityController<DetailActivity> opened = Robolectric.buildActivity(DetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // Runs the work the new player posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Iterates over a copy, because finished controllers are removed from `players` inside the
        // loop.
        for (ActivityController<DetailActivity> old : new ArrayList<ActivityController<DetailActivity>>(players)) {
            if (old.get().isFinishing()) {
                old.pause().stop().destroy();
                players.remove(old);
            }
        }
        players.add(opened);
        DetailActivity player = opened.get();
        ViewPager pager = (ViewPager) player.findViewById(R.id.player_pager_music);
        // The pager's adapter appears once the player has built its pages.
        Host.until(() -> pager.getAdapter() != null);
        for (String code : codes(PlaybackController.playlist)) {
            // Each song is registered with `PlaybackServiceTest.plays` under its temp path, so
            // that helper treats the file as playable.
            PlaybackServiceTest.plays("temp/" + code + ".mp3");
        }
        return player;
    }

    private static MediaPlayerService playing(int index) {
        // Goes through the helper in `PlaybackServiceTest` with the code of the song at this
        // playlist index.
        return PlaybackServiceTest.playing(((SongInfo) PlaybackController.playlist.get(index)).musicCode);
    }

    /** The arguments of the detail screen of the given type that the activity opened. */
    private static Bundle opened(Activity activity, int type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails if the next started screen is of another detail type, before its arguments are
        // read.
        assertEquals(type, intent.getIntExtra("fragment_type", 0));
        return intent.getBundleExtra("fragment_bundle");
    }

    private static void confirmDelete(Activity player) {
        view(player, R.id.playeritem_relative_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure this is the delete confirmation and not an earlier alert.
        assertEquals("是否确认删除?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion work posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean likedByAlice(SongInfo song) {
        // Fetches up to 20 activities related to the song, from cursor 0, and parses them into
        // `SongInfo` entries. A like by user 1 beyond the first 20 would not be found.
        List users = ResponseParser.parseActivityList(HttpHelper.fetchTextWithToken("http://www.songscene.example/v2/scene.do?method=getRelatedActivities&mid="
                + song.musicCode + "&cursor=0&offset=20&dv=Android_wandoujia&vr=3.0.0"), -1, false);
        for (Object user : users) {
            if (((SongInfo) user).userId == 1) {
                return true;
            }
        }
        return false;
    }

    private static List<String> codes(List songs) {
        List<String> codes = new ArrayList<String>();
        for (Object song : songs) {
            codes.add(((SongInfo) song).musicCode);
        }
        return codes;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A view of the laid out screen (the pager builds its pages when laid out). */
    private static View view(Activity activity, int id) {
        layout(activity);
        return activity.findViewById(id);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 480×800 measure, so the views get non-zero sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A vertical swipe over the view, between the given fractions of its height. */
    private static void swipe(View view, float from, float to) {
        layout((Activity) view.getContext());
        // The swipe runs along the view's vertical center line, between the two fractions of its
        // height.
        touch(view, view.getWidth() / 2f, view.getHeight() * from, view.getWidth() / 2f, view.getHeight() * to);
        // The pager's scroll to the page runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pager is looked up inside the swiped view, so that view must contain it.
        View pager = view.findViewById(R.id.player_pager_music);
        pager.computeScroll();
        pager.computeScroll();
    }

    private static void touch(View view, float x1, float y1, float x2, float y2) {
        // All events share the down time `t`. Ten moves follow at 20 ms steps, each a tenth of the
        // way, and the up comes at 220 ms. For example, from y 400 to 50, the fifth move lands at
        // y 225.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
