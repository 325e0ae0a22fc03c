/*
 * Checks My likes and My local from the Mine tab. Before each test, four liked songs are seeded
 * for user 1, the `inituser` property is set, and Alice is signed in with the Mine tab open. After
 * each test, the seed is undone and the user signed out. The likes test syncs through the reset
 * button, sorts, shares and deletes through a row's menu, then downloads every song. The local
 * test imports the `AudioRows` files, sorts, is refused a share, plays a song and deletes one. The
 * helpers `sort` and `more` press a control and then a dialog button.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cytaren.app.control.fragment.detail.MineTest.click;
import static com.cytaren.app.control.fragment.detail.MineTest.loadList;
import static com.cytaren.app.control.fragment.detail.MineTest.position;
import static com.cytaren.app.control.fragment.detail.MineTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.cytaren.app.Host;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.load.download.DownloadManager;
import com.cytaren.appwyq.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * My likes (sync, sort, share, delete, download all) and My local (import from the MediaStore,
 * sort, share refused, delete, play), both opened from the Mine tab after the first sync.
 */
@RunWith(RobolectricTestRunner.class)
public class LikesLocalTest {
    /**
     * The undo that `Host.seed` returns. `restore` runs it so the seeded songs don't reach later
     * tests.
     */
    private Runnable undo;
    private Activity main;

    @Before
    public void open() {
        // Two plain songs and two whose mp3 responses are flagged `nolength` and `short`, each
        // with a like by user 1 at a different time.
        undo = Host.seed("song|zl01|Bb Tune|Yy Duo|B|Y|6|0|web", "song|zl02|Aa Tune|Zz Duo|A|Z|6|0|web",
                "act|like|1|0|zl01|2026-12-08 09:00:00", "act|like|1|0|zl02|2026-12-08 08:00:00",
                // Their mp3 comes without a Content-Length, or cut off at half of it
                "song|zl03|Cc Tune|Xx Duo|C|X|6|0|web|nolength", "song|zl04|Dd Tune|Ww Duo|D|W|6|0|web|short",
                "act|like|1|0|zl03|2026-12-08 07:00:00", "act|like|1|0|zl04|2026-12-08 06:00:00");
        // Synced before on this device: the lists start empty until their own sync or import
        PropertyStore.getInstance().putString("inituser", "");
        // `openMine` signs Alice in and switches to the Mine tab, so both tests start from the
        // same screen.
        main = MineTest.openMine();
    }

    @After
    public void restore() {
        undo.run();
        // `CurrentUser.currentUser` is static, so a signed-in user would otherwise carry into the
        // next test in this JVM.
        CurrentUser.currentUser = null;
    }

    @Test
    public void likesSyncSortShareDeleteAndDownload() {
        // Row 3 of the Mine list opens My likes.
        DetailActivity likes = MineTest.openRow(main, 3);
        assertEquals("我的喜欢", likes.titleText.getText().toString());
        ListView list = loadList(likes, R.id.detailmine_load_main);
        // Waits until the list has no data rows, since `texts` then joins nothing.
        Host.until(() -> "".equals(texts(list)));

        likes.findViewById(R.id.detailmine_image_reset).performClick();
        // The reset button asks for confirmation first; the positive button starts the sync.
        click(DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> texts(list).contains("Aa Tune") && texts(list).contains("Bb Tune"));
        assertEquals("同步完成!", ShadowToast.getTextOfLatestToast());
        // Newest first, then by song name
        sort(likes, R.id.sort_button_time);
        // Zl01 ("Bb Tune") was liked at 09:00 and zl02 ("Aa Tune") at 08:00, so the time sort puts
        // Bb first. The song sort then reverses the two by name.
        assertTrue(texts(list).indexOf("Bb Tune") < texts(list).indexOf("Aa Tune"));
        sort(likes, R.id.sort_button_song);
        assertTrue(texts(list).indexOf("Aa Tune") < texts(list).indexOf("Bb Tune"));

        // Looked up once and reused for both share and delete, since sharing doesn't change the
        // list.
        int aa = position(list, "Aa Tune");
        // In the row's menu, the positive button shares the song and the negative button deletes
        // it.
        more(list, aa, R.id.detailminelikeitem_linear_more, DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        more(list, aa, R.id.detailminelikeitem_linear_more, DialogInterface.BUTTON_NEGATIVE);
        Host.until(() -> !texts(list).contains("Aa Tune"));
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());

        // The host's card: mounted, with 1 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 262144 blocks each for total, free and available. With the shadow's default block size
        // of 4096 bytes, that is 1 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        likes.findViewById(R.id.detailmine_relative_operate).performClick();
        // Aa Tune is deleted and the list is still sorted by song name, so the download starts
        // with Bb Tune.
        assertEquals("开始下载: Bb Tune", ShadowToast.getTextOfLatestToast());
        likes.findViewById(R.id.detailmine_relative_operate).performClick();
        // A second press while the fragment is downloading only shows the "already downloading"
        // toast.
        assertEquals("已经在下载!", ShadowToast.getTextOfLatestToast());
        // Zl01 is written under the path that `DownloadManager` gives for its code.
        Host.until(() -> mp3("zl01").isFile());
        // Then one song after another, to the end of the list: the one without a length whole,
        // the one cut off dropped
        Host.until(() -> !Host.fragment(likes, FragmentMineLike.class).downloading);
        // The song served without a length must be written at zl01's size. The one cut short must
        // leave no file.
        assertEquals(mp3("zl01").length(), mp3("zl03").length());
        assertFalse(mp3("zl04").exists());
    }

    @Test
    public void localImportSortDeleteAndPlay() throws Exception {
        // Files come back in spec order, so index 1 is "Rain".
        List<File> files = AudioRows.install("Wind|Bo", "Rain|Ann");
        DetailActivity local = MineTest.openRow(main, 4);
        assertEquals("我的本地", local.titleText.getText().toString());
        ListView list = loadList(local, R.id.detailmine_load_main);
        // On My local, the same operate button starts the import, after its alert is confirmed.
        local.findViewById(R.id.detailmine_relative_operate).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> texts(list).contains("Wind") && texts(list).contains("Rain"));
        assertEquals("导入完成!", ShadowToast.getTextOfLatestToast());
        // The import must have closed the cursor the provider returned.
        assertTrue(AudioRows.last.isClosed());

        sort(local, R.id.sort_button_name);
        // After the name sort, the Rain row (artist Ann) must come before the Wind row (artist
        // Bo).
        assertTrue(texts(list).indexOf("Ann") < texts(list).indexOf("Bo"));

        int wind = position(list, "Wind");
        more(list, wind, R.id.detailminelocalitem_linear_more, DialogInterface.BUTTON_POSITIVE);
        assertEquals("本地音乐不可分享!", ShadowToast.getTextOfLatestToast());

        // A plain row click plays the song.
        list.performItemClick(null, position(list, "Rain"), 0);
        // Play mode 3 is the same mode `PlayerTest` passes to `setPlaylist` for a local song. Here
        // the song's `musicCode` holds the file path.
        assertEquals(3, PlaybackController.playMode);
        assertEquals(files.get(1).getPath(), PlaybackController.currentSong.musicCode);
        // Type 5 is the detail screen that `PlayerTest` opens as the player.
        assertEquals(5, shadowOf(local).getNextStartedActivity().getIntExtra("fragment_type", 0));

        // `wind` is still valid because playing a song doesn't reorder the list.
        more(list, wind, R.id.detailminelocalitem_linear_more, DialogInterface.BUTTON_NEGATIVE);
        Host.until(() -> !texts(list).contains("Wind"));
        // Deleting a local song removes its file from disk and leaves the other file in place.
        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists());
    }

    private static File mp3(String code) {
        // The download path that `DownloadManager` gives for a song code with the mp3 extension.
        return new File(DownloadManager.getInstance().getFilePath(code, "mp3"));
    }

    /**
     * Opens the sort dialog from the more control, presses the given sort button, then waits once
     * so the list can redraw.
     */
    private static void sort(DetailActivity activity, int button) {
        activity.findViewById(R.id.detailmine_relative_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        Host.until(() -> true);
    }

    /**
     * `getView` with no view to recycle builds a fresh row; pressing its more control opens the
     * alert whose button `click` then presses.
     */
    private static void more(ListView list, int position, int moreId, int button) {
        list.getAdapter().getView(position, null, list).findViewById(moreId).performClick();
        click(button);
    }
}
