/*
 * Drives the Mine tab's detail screens through Robolectric against a seeded host: the dynamics
 * list, the scene list with adding, renaming and deleting, a private scene's paging, play button
 * and publishing of a found song, and a public scene's paging, pull-down reload and play. The
 * @Before method seeds data, opens Mine and waits for the sync toast, so every test starts on a
 * synced main activity. Tests move between screens by clicking rows and taking the next started
 * activity. Waits go through Host.until, and dialogs are answered through the latest AlertDialog.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.cytaren.app.control.fragment.detail.MineTest.loadList;
import static com.cytaren.app.control.fragment.detail.MineTest.position;
import static com.cytaren.app.control.fragment.detail.MineTest.rows;
import static com.cytaren.app.control.fragment.detail.MineTest.scrollToEnd;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.cytaren.app.Host;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My dynamics, my scenes (list, add), a private scene (play, rename, delete, add songs) and a
 * public scene (pull to refresh, load more, play). Alice's own scene gets 22 more songs, so its
 * lists run over one page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    private Runnable undo;
    private Activity main;

    @Before
    public void seedAndOpenMine() {
        // Each pass adds a song line and a publish line for it, so 22 passes give 44 lines.
        List<String> lines = new ArrayList<String>();
        for (int i = 1; i <= 22; i++) {
            // Zero-padding keeps codes and minutes two digits wide: i = 7 gives "zs07", the
            // timestamp "10:07:00" and the value 907.
            String n = String.format("%02d", i);
            lines.add("song|zs" + n + "|Zs Song " + n + "|Zs Band|Z|Z|20|" + (900 + i) + "|web");
            lines.add("act|publish|1|101|zs" + n + "|2026-12-07 10:" + n + ":00");
        }
        undo = Host.seed(lines.toArray(new String[0]));
        // Clears the stored "inituser" value before Mine opens.
        PropertyStore.getInstance().putString("inituser", null);
        main = MineTest.openMine();
        // The tests rely on synced data, so nothing starts until the sync toast shows.
        Host.until(() -> "同步完成!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void restore() {
        undo.run();
        // Signs out so that a user from one test does not carry into the next.
        CurrentUser.currentUser = null;
    }

    @Test
    public void myDynamicsPageAndPlay() {
        DetailActivity dynamics = MineTest.openRow(main, 1);
        assertEquals("我的动态", dynamics.titleText.getText().toString());
        ListView list = loadList(dynamics, R.id.detailmine_load_main);
        // Exactly 20 rows with one footer marks a full first page with more to load.
        Host.until(() -> rows(list) == 20 && list.getFooterViewsCount() == 1);
        scrollToEnd(list);
        // With 22 songs seeded, the second page pushes past 20 rows and the footer goes away once
        // nothing is left.
        Host.until(() -> rows(list) > 20 && list.getFooterViewsCount() == 0);
        list.performItemClick(null, 1, 1);
        assertEquals(1, PlaybackController.playMode);
        assertEquals(5, shadowOf(dynamics).getNextStartedActivity().getIntExtra("fragment_type", 0));
    }

    @Test
    public void myScenesAddRenameDelete() {
        DetailActivity scenes = MineTest.openRow(main, 2);
        assertEquals("我的场景", scenes.titleText.getText().toString());
        ListView list = loadList(scenes, R.id.detailmine_load_main);
        // position returns a negative number for a title that is not shown, so a value above 0
        // means the row is there.
        Host.until(() -> position(list, "Alice的歌单") > 0 && position(list, "起床") > 0);

        scenes.findViewById(R.id.detailmine_text_add).performClick();
        // The empty name is refused at once, so the toast is checked without waiting.
        confirmName("");
        assertEquals("场景名称未填写!", ShadowToast.getTextOfLatestToast());
        // A name the server refuses: the rows shown still open their scenes
        scenes.findViewById(R.id.detailmine_text_add).performClick();
        // Blanks pass the local check and go to the server, so its refusal arrives later and needs
        // a wait.
        confirmName("  ");
        Host.until(() -> "场景添加失败!".equals(ShadowToast.getTextOfLatestToast()));
        int row = position(list, "Alice的歌单");
        list.performItemClick(null, row, row);
        assertEquals("Alice的歌单", shadowOf(scenes).getNextStartedActivity().getBundleExtra("fragment_bundle").getString("scenename"));
        scenes.findViewById(R.id.detailmine_text_add).performClick();
        confirmName("晨练");
        Host.until(() -> position(list, "晨练") > 0);

        DetailActivity scene = open(scenes, list, "晨练");
        scene.findViewById(R.id.sceneheaderitem_image_edit).performClick();
        // The edit icon opens a chooser whose positive button leads to the naming dialog. Its
        // neutral button leads to delete.
        MineTest.click(DialogInterface.BUTTON_POSITIVE);
        // Twenty-one characters, one over the 20-character limit, so the rename is refused
        // locally.
        confirmName("一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("场景名称不能超过20个字!", ShadowToast.getTextOfLatestToast());
        scene.findViewById(R.id.sceneheaderitem_image_edit).performClick();
        MineTest.click(DialogInterface.BUTTON_POSITIVE);
        confirmName("晨跑歌单");
        // A successful rename closes the scene screen, and the list behind it then shows the new
        // name and not the old one.
        Host.until(scene::isFinishing);
        Host.until(() -> position(list, "晨跑歌单") > 0 && position(list, "晨练") < 0);

        scene = open(scenes, list, "晨跑歌单");
        scene.findViewById(R.id.sceneheaderitem_image_edit).performClick();
        MineTest.click(DialogInterface.BUTTON_NEUTRAL);
        MineTest.click(DialogInterface.BUTTON_POSITIVE);
        Host.until(scene::isFinishing);
        assertEquals("场景删除成功!", ShadowToast.getTextOfLatestToast());
        Host.until(() -> position(list, "晨跑歌单") < 0);
    }

    @Test
    public void ownSceneEditsPlaysTakesSongsAndReloadsWithOneFooter() {
        DetailActivity scenes = MineTest.openRow(main, 2);
        ListView sceneList = loadList(scenes, R.id.detailmine_load_main);
        Host.until(() -> position(sceneList, "Alice的歌单") > 0);
        DetailActivity scene = open(scenes, sceneList, "Alice的歌单");
        // Her own custom scene can be renamed and deleted
        assertEquals(View.VISIBLE, scene.findViewById(R.id.sceneheaderitem_image_edit).getVisibility());
        ListView list = (ListView) scene.findViewById(R.id.common_path_main);
        // Waits for at least the 22 seeded songs plus one footer, which is the last adapter
        // position.
        Host.until(() -> list.getAdapter().getCount() >= 22 && list.getFooterViewsCount() == 1);
        // The footer row is no song: tapping it opens no player
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        assertNull(shadowOf(scene).getNextStartedActivity());
        // Scrolled to its end, the list loads the songs past the first page.
        int firstPage = rows(list);
        scrollToEnd(list);
        // After the scroll, the idle scroll state is passed to the private fragment directly.
        Host.fragment(scene, FragmentScenePrivate.class).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.until(() -> rows(list) > firstPage && list.getFooterViewsCount() == 0);

        scene.findViewById(R.id.sceneheaderitem_image_playsmall).performClick();
        // The scene's own play button sets mode 4, where a row click in dynamics set mode 1.
        assertEquals(4, PlaybackController.playMode);
        assertEquals(5, shadowOf(scene).getNextStartedActivity().getIntExtra("fragment_type", 0));

        // The first row adds songs: search in publish mode for this scene
        list.performItemClick(null, 1, 1);
        // The row click opens the search screen for this scene. Its title shows the publish mode.
        ActivityController<DetailActivity> search = MineTest.start(scene);
        DetailActivity publish = search.get();
        assertEquals("发布", publish.titleText.getText().toString());
        ListView found = loadList(publish, R.id.search_load_main);
        Host.until(() -> found.getChildCount() > 2);
        found.getChildAt(1).findViewById(R.id.searchitem_linear_add).performClick();
        assertEquals("是否确认发布?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        MineTest.click(DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Leaving search returns to the scene, which the publish is expected to reload.
        MineTest.leave(search);

        // That refresh reloads the playing scene; its footer stays single
        Host.until(() -> list.getFooterViewsCount() == 1 && list.getAdapter().getCount() >= 22);
        // A second refresh, sent straight through IntentHelper, checks that a reload adds no
        // second footer.
        IntentHelper.sendRefresh(9, null);
        Host.until(() -> list.getAdapter().getCount() >= 22);
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void publicScenePullsLoadsMoreAndPlays() {
        // The player's top bar opens the public scene of what plays; here Alice's scene 101
        FragmentScenePublic.openPublicScene(main, 1, 101, "Alice的歌单");
        DetailActivity scene = (DetailActivity) Host.next(main);
        ListView list = loadList(scene, R.id.scenepublic_load_main);
        Host.until(() -> rows(list) == 20 && list.getFooterViewsCount() == 1);
        scrollToEnd(list);
        Host.until(() -> rows(list) > 20 && list.getFooterViewsCount() == 0);
        // Pull down from the top and let go: the first page again
        list.setSelection(0);
        Host.until(() -> true);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands at y = 10 and MOVE and UP at y = 400, a 390-pixel drag down from the top
            // row.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
        // The pull reloads only the first page, so the row count drops back to 20.
        Host.until(() -> rows(list) == 20);

        list.performItemClick(null, 2, 2);
        assertEquals(0, PlaybackController.playMode);
        // Clicking row 2 plays from playlist index 1 in mode 0.
        assertEquals(1, PlaybackController.playlistIndex);
        assertEquals(5, shadowOf(scene).getNextStartedActivity().getIntExtra("fragment_type", 0));
    }

    /**
     * Expects a dialog with the name field to be showing already, for example after a click on the
     * add or edit control.
     */
    private static void confirmName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_edit_name)).setText(name);
        MineTest.click(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The title must be on screen. The returned activity is the one the click started from the
     * scene list.
     */
    private static DetailActivity open(DetailActivity scenes, ListView list, String title) {
        int position = position(list, title);
        list.performItemClick(null, position, position);
        return (DetailActivity) Host.next(scenes);
    }
}
