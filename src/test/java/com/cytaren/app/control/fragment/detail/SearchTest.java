/*
 * Exercises the search screen opened from the Mine tab: recommendations and their request scheme,
 * the blank-keyword toast, keyword search with a 20-row first page and saved history, preview play
 * with progress broadcasts, paging to the 25 seeded songs, and adding a song behind sign-in.
 * @Before seeds the songs, records requested URLs and opens the screen. @After leaves it, checks
 * that no search is still running and restores the shared static state. The helpers turn adapter
 * positions into child views and build the progress broadcast that the rows react to.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.cytaren.app.Host;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.appwyq.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from the main screen's search button: recommendations, the empty search, keyword search
 * with paging and history, preview play with its progress ring, and adding a song.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Runnable undo;
    private ActivityController<DetailActivity> screen;
    private DetailActivity detail;
    private ListView list;
    /**
     * Requests recorded by the host, read later by Host.schemes to check the scheme of each call.
     */
    private List<URI> urls;
    private final int playState = PlaybackController.playState;

    @Before
    public void openSearch() {
        List<String> songs = new ArrayList<String>();
        // 25 songs fill one 20-row page and leave 5 for the second.
        for (int i = 1; i <= 25; i++) {
            String n = String.format("%02d", i);
            songs.add("song|zq" + n + "|Zq Song " + n + "|Zq Band|Z|Z|20|0|web");
        }
        undo = Host.seed(songs.toArray(new String[0]));
        CurrentUser.currentUser = null;
        urls = Host.urls();
        Activity main = Host.launch();
        // The search button shows on the Mine tab
        main.findViewById(R.id.main_relative_mine).performClick();
        main.findViewById(R.id.main_linear_search).performClick();
        screen = MineTest.start(main);
        detail = screen.get();
        list = MineTest.loadList(detail, R.id.search_load_main);
    }

    @After
    public void restore() {
        MineTest.leave(screen);
        // A search still in flight after leaving the screen fails the test.
        assertFalse(FragmentSearch.searching);
        undo.run();
        CurrentUser.currentUser = null;
        PlaybackController.playState = playState;
    }

    @Test
    public void searchesPagesPreviewsAndAdds() throws Exception {
        assertEquals("搜歌", detail.titleText.getText().toString());
        Host.until(() -> rows() >= 2);
        // The recommendations, which carry a signed-in user's token, are asked for over https
        assertEquals("[https]", Host.schemes(urls, "getRecommends"));

        AutoCompleteTextView input = (AutoCompleteTextView) detail.findViewById(R.id.search_auto_search);
        input.setText("  ");
        detail.findViewById(R.id.search_button_search).performClick();
        assertEquals("请输入要搜索的关键字!", ShadowToast.getTextOfLatestToast());

        input.setText("zq");
        detail.findViewById(R.id.search_button_search).performClick();
        // The first 20 results must be in order, starting with zq01.
        Host.until(() -> rows() == 20 && MineTest.texts(list).startsWith("Zq Song 01|"));
        assertEquals("zq", input.getAdapter().getItem(0));
        // The new keyword is put first in the comma-separated history, which also fills the
        // input's suggestions.
        assertTrue(detail.getSharedPreferences("network_url", 0).getString("searchHistory", "").startsWith("zq,"));

        // Preview: the song is added to the store first, then played in mode 5
        list.performItemClick(null, 2, 2);
        Host.until(() -> PlaybackController.playMode == 5 && PlaybackController.currentSong != null
                && "zq02".equals(PlaybackController.currentSong.musicCode));
        // A non-zero media id shows that the song got into the store before playing.
        assertNotEquals(0, PlaybackController.currentSong.mediaId);
        // The service's progress broadcast moves the row's ring
        PlaybackController.playState = PlaybackController.IS_PLAYING;
        detail.sendBroadcast(progress(30, 100, 60));
        Host.until(() -> true);
        Object ring = rowView(2).findViewById(R.id.searchitem_circle_play);
        // The ring takes pos 30 as its main progress and down 60 as its secondary progress.
        assertEquals(30, Host.field(ring, "mainProgress"));
        assertEquals(60, Host.field(ring, "subProgress"));

        // Paging: the footer coming into view loads the next page
        MineTest.scrollToEnd(list);
        Host.until(() -> rows() == 25 && MineTest.texts(list).contains("Zq Song 25|"));

        // Adding needs a signed-in user; then the scene chooser opens for the song
        rowView(list.getLastVisiblePosition() - 1).findViewById(R.id.searchitem_linear_add).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), next.getComponent().getClassName());
        CurrentUser.currentUser = Host.signIn("alice@example.com", "alice123");
        rowView(list.getLastVisiblePosition() - 1).findViewById(R.id.searchitem_linear_add).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), next.getComponent().getClassName());
        // After sign-in, the same click opens the scene chooser with operation type 0.
        assertEquals(0, next.getIntExtra("type_operate", -1));
    }

    @Test
    public void progressOfARowBelowTheVisibleOnesIsIgnored() {
        AutoCompleteTextView input = (AutoCompleteTextView) detail.findViewById(R.id.search_auto_search);
        input.setText("zq");
        detail.findViewById(R.id.search_button_search).performClick();
        Host.until(() -> rows() == 20 && MineTest.texts(list).contains("Zq Song 20|"));
        list.setSelection(0);
        Host.until(() -> true);
        // After the list moves to the top, position 20 is off screen, so its row has no child
        // view.
        assertTrue(list.getLastVisiblePosition() < 20);
        list.performItemClick(null, 20, 20);
        Host.until(() -> PlaybackController.currentSong != null
                && "zq20".equals(PlaybackController.currentSong.musicCode));
        PlaybackController.playState = PlaybackController.IS_PLAYING;
        List<String> rings = visibleRings();
        detail.sendBroadcast(progress(10, 100, 20));
        Host.until(() -> true);
        // A broadcast for the off-screen song must leave every visible ring as it was.
        assertEquals(rings, visibleRings());
    }

    /** The progress ring of each visible row, main and secondary progress. */
    private List<String> visibleRings() {
        List<String> rings = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object ring = list.getChildAt(i).findViewById(R.id.searchitem_circle_play);
            // Rows without a ring, such as the footer, are skipped.
            if (ring != null) {
                rings.add(Host.field(ring, "mainProgress") + "/" + Host.field(ring, "subProgress"));
            }
        }
        return rings;
    }

    private int rows() {
        return MineTest.rows(list);
    }

    private android.view.View rowView(int position) {
        // Child views cover only the visible rows, so the first visible position is subtracted:
        // with first visible 3, position 5 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static Intent progress(int pos, int dur, int down) {
        // Mirrors the service's progress extras. Volume is fixed at 50 because no test checks it.
        return new Intent("com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS").putExtra("pos", pos)
                .putExtra("dur", dur).putExtra("down", down).putExtra("vol", 50);
    }
}
