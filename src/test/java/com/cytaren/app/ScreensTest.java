/*
 * Drives the whole app in one Robolectric run: it launches the main activity, walks the tabs,
 * signs in through the login dialog, follows a home tile through the scene dialog into the player,
 * then opens each numbered detail type through the app's own opener. Every new screen comes from
 * open() or started(), which turn the start intent the app queued into a running activity.
 * check(), dialog() and popup() then assert that the listed views exist and write a PNG under
 * target/screens/. Order matters: the type 3 row passes CurrentUser.currentUser, so sign-in must
 * come first, and signOut clears that static after the test.
 */
package com.cytaren.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.fragment.detail.FragmentLetter;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.fragment.detail.FragmentScenePrivate;
import com.cytaren.app.control.fragment.detail.FragmentScenePublic;
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens every screen, dialog and popup the app reaches, each the way the app opens it, checks its
 * key views and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Set at the start of the test and read by tab() and by the detail openers, which all start
     * from this activity.
     */
    private Activity main;

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        // Host.launch gives the started main activity; every later tab click and detail opener
        // uses it.
        main = Host.launch();
        check(main, "tab_home", R.id.home_list_home);
        // Signed out, the mine tab's avatar opens the login dialog; signing in there gives the user.
        tab(R.id.main_relative_mine, "tab_mine_out", R.id.mineheaderitem_frame_icon);
        // The click only queues a start intent for the login activity; open() builds that activity
        // from the intent.
        Activity login = open(() -> main.findViewById(R.id.mineheaderitem_frame_icon).performClick());
        check(login, "dialog_login", R.id.login_edit_name, R.id.login_edit_password, R.id.login_image_login,
                R.id.login_image_sina, R.id.login_text_reg, R.id.login_image_cancel);
        ((EditText) login.findViewById(R.id.login_edit_name)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("alice123");
        // Sign-in completes later, so the wait below needs both a user in CurrentUser and the
        // login activity finishing before the mine tab is checked again.
        login.findViewById(R.id.login_image_login).performClick();
        Host.until(() -> CurrentUser.currentUser != null && login.isFinishing());

        // The mine tab now shows the image avatar and path view instead of the frame avatar it
        // showed while signed out.
        tab(R.id.main_relative_mine, "tab_mine", R.id.common_path_main, R.id.mineheaderitem_image_icon);
        tab(R.id.main_relative_message, "tab_message", R.id.message_relative_notice, R.id.message_pager_main);
        tab(R.id.main_relative_more, "tab_more", R.id.more_relative_setup, R.id.more_relative_about);
        // Going back to home puts homeitem_image_left on screen again for the next click.
        tab(R.id.main_relative_home, "tab_home_again", R.id.home_list_home);

        // A home tile opens the scene dialog, which loads the playlist and opens the player (type 5).
        Activity scene = open(() -> main.findViewById(R.id.homeitem_image_left).performClick());
        // The scene screen is a Dialog shown by the new activity, so its own window is captured
        // with shot() rather than check().
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), false, "dialog_scene");
        // The player is started only after the scene activity finishes and the static playlist is
        // filled.
        Host.until(() -> scene.isFinishing() && !PlaybackController.playlist.isEmpty());
        // started(), not open(), because the player's intent is already queued and open() would
        // drain it first.
        Activity player = started();
        check(player, "detail5_player", R.id.detail_relative_background, R.id.player_relative_like);
        // popup() reads FragmentPlayer's private field named scenePopup by reflection after the
        // click shows it.
        popup(player, "scenePopup", R.id.detail_relative_background, "popup_scene", R.id.scene_flow_scene,
                R.id.scene_indicator_scene);
        popup(player, "likePopup", R.id.player_relative_like, "popup_like", R.id.like_relative_poplike,
                R.id.like_list_popuser);
        // The static shareCurrent serves as the Runnable and starts the share activity.
        Activity share = open(FragmentPlayer::shareCurrent);
        check(share, "dialog_share", R.id.dialog_share_text_header, R.id.dialog_share_listview_list,
                R.id.dialog_share_image_cancel);

        // Each row holds the detail type number (used in the screenshot name and the switch
        // below), the opener, and the view ids check() requires. Type 5 was covered by the player
        // above. Type 11 lists no ids, so only its fragment and screenshot are checked.
        Object[][] details = {
            {1, (Runnable) () -> IntentHelper.openDetail(main, 1, null),
                new int[] {R.id.reg_edit_name, R.id.reg_edit_email, R.id.reg_edit_password, R.id.reg_text_city}},
            {2, (Runnable) () -> FragmentScenePublic.openPublicScene(main, 1, 12, "起床"),
                new int[] {R.id.scenepublic_text_scene, R.id.scenepublic_load_main}},
            {3, (Runnable) () -> FragmentScenePrivate.openPrivateScene(main, CurrentUser.currentUser, 1, 101, "Alice的歌单"),
                new int[] {R.id.common_path_main, R.id.sceneheaderitem_image_icon}},
            {4, (Runnable) () -> FragmentUser.open(main, 2, "Bob", ""),
                new int[] {R.id.common_path_main, R.id.userheaderitem_text_name}},
            {6, (Runnable) () -> FragmentSearch.openScene(main, -1, ""),
                new int[] {R.id.search_auto_search, R.id.search_button_search, R.id.search_load_main}},
            {7, (Runnable) () -> IntentHelper.openDetail(main, 7, null), new int[] {R.id.hot_load_main}},
            {8, (Runnable) () -> FragmentLetter.open(main, 2, "Bob"),
                new int[] {R.id.letter_edit_content, R.id.letter_button_send, R.id.letter_load_main}},
            {9, (Runnable) () -> IntentHelper.openDetail(main, 9, null),
                new int[] {R.id.setup_relative_user, R.id.setup_relative_time, R.id.setup_relative_maxnumber}},
            {10, (Runnable) () -> IntentHelper.openDetail(main, 10, null),
                new int[] {R.id.person_relative_name, R.id.person_relative_sex, R.id.person_relative_city}},
            {11, (Runnable) () -> IntentHelper.openDetail(main, 11, null), new int[] {}},
            {12, (Runnable) () -> IntentHelper.openDetail(main, 12, null),
                new int[] {R.id.feedback_edit_content, R.id.feedback_button_submit}},
            {13, (Runnable) () -> IntentHelper.openDetail(main, 13, null),
                new int[] {R.id.relation_edit_search, R.id.relation_relative_concern, R.id.relation_relative_fans}},
            {14, (Runnable) () -> IntentHelper.openDetail(main, 14, null), new int[] {R.id.detailmine_load_main}},
            {15, (Runnable) () -> IntentHelper.openDetail(main, 15, null), new int[] {R.id.detailmine_load_main}},
            {16, (Runnable) () -> IntentHelper.openDetail(main, 16, null),
                new int[] {R.id.detailmine_relative_more, R.id.detailmine_relative_operate, R.id.detailmine_load_main}},
            {17, (Runnable) () -> IntentHelper.openDetail(main, 17, null),
                new int[] {R.id.detailmine_relative_more, R.id.detailmine_load_main}},
            {18, (Runnable) () -> IntentHelper.openDetail(main, 18, null), new int[] {R.id.guide_list_guide}},
        };
        for (Object[] row : details) {
            Activity detail = open((Runnable) row[1]);
            // The fragment placed in detail_frame_main must have a view, which means setup() in
            // started() created it.
            assertNotNull("detail" + row[0] + " shows no fragment", ((FragmentActivity) detail)
                    .getSupportFragmentManager().findFragmentById(R.id.detail_frame_main).getView());
            check(detail, "detail" + row[0], (int[]) row[2]);
            // Only types 6, 9, 10 and 16 get extra interaction; the rest end with the check above.
            switch ((Integer) row[0]) {
            case 6:
                // Previewing a song shows the progress ring and pause button on its row.
                ListView list = ((LoadLinearLayout) detail.findViewById(R.id.search_load_main)).getListView();
                // Search results arrive later; this waits until a row's play image exists before
                // clicking.
                Host.until(() -> detail.findViewById(R.id.searchitem_image_play) != null);
                // Clicks position 1, passing its child view getChildAt(1) as the clicked row.
                list.performItemClick(list.getChildAt(1), 1, 0);
                Host.until(() -> true);
                check(detail, "detail6_preview", R.id.searchitem_circle_play, R.id.searchitem_image_play);
                break;
            case 9:
                // In the settings detail, the time row opens the slider dialog; the song limit
                // dialog is captured with no ids asserted.
                dialog(detail, R.id.setup_relative_time, "dialog_time", R.id.time_slider_container);
                dialog(detail, R.id.setup_relative_maxnumber, "dialog_maxnumber");
                break;
            case 10:
                // The profile detail opens one dialog each for name, sex and city.
                dialog(detail, R.id.person_relative_name, "dialog_name", R.id.name_edit_name);
                dialog(detail, R.id.person_relative_sex, "dialog_sex", R.id.sex_radio_man, R.id.sex_radio_woman);
                dialog(detail, R.id.person_relative_city, "dialog_city", R.id.city_wheel_province, R.id.city_wheel_city);
                break;
            case 16:
                // The sort dialog comes from the more row of detail type 16.
                dialog(detail, R.id.detailmine_relative_more, "dialog_sort", R.id.sort_button_time,
                        R.id.sort_button_name, R.id.sort_button_song, R.id.sort_button_exit);
                break;
            default:
            }
        }
    }

    @After
    public void signOut() {
        // CurrentUser.currentUser is static, so it is reset after each test.
        CurrentUser.currentUser = null;
    }

    /** Runs the app's own opener and creates the activity it started. */
    private static Activity open(Runnable opener) {
        // Each getNextStartedActivity call pops one queued intent. Looping to null empties the
        // queue, so started() sees only what the opener starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the intents of earlier steps
        }
        opener.run();
        return started();
    }

    /** Creates the activity that the app last started, as Android would. */
    private static Activity started() {
        // Takes the oldest queued intent. If the opener started several activities, this is the
        // first of them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        try {
            // The intent must name an explicit component; its class name is loaded and narrowed to
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Building with the intent makes getIntent() return the app's extras; setup() drives
            // the activity through create to resume.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Host.until(() -> true);
            return activity;
        } catch (ClassNotFoundException e) {
            // Rethrown as AssertionError so a bad component fails the test rather than needing a
            // checked throws clause.
            throw new AssertionError(e);
        }
    }

    private void tab(int tabId, String name, int... ids) throws Exception {
        main.findViewById(tabId).performClick();
        Host.until(() -> true);
        check(main, name, ids);
    }

    /**
     * The screenshot is taken before the view asserts, so a failing screen is still saved.
     * isShown() needs the view and all its ancestors visible.
     */
    private static void check(Activity activity, String name, int... ids) throws Exception {
        assertFalse(name + " closed", activity.isFinishing());
        Host.screenshot(activity, name);
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertNotNull(name + " lacks " + activity.getResources().getResourceEntryName(id), view);
            assertTrue(name + " hides " + activity.getResources().getResourceEntryName(id), view.isShown());
        }
    }

    /**
     * The fragment in detail_frame_main must be a FragmentPlayer, since the field is looked up on
     * that class. Dismissing at the end stops one popup from covering the next opener.
     */
    private static void popup(Activity activity, String field, int opener, String name, int... ids) throws Exception {
        activity.findViewById(opener).performClick();
        Host.until(() -> true);
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.detail_frame_main);
        Field popupField = FragmentPlayer.class.getDeclaredField(field);
        popupField.setAccessible(true);
        PopupWindow window = (PopupWindow) popupField.get(fragment);
        assertTrue(name + " not shown", window.isShowing());
        // A popup whose width is MATCH_PARENT (-1) is measured at exactly 480 px; any other popup
        // shrinks to its content, up to 480.
        shot(window.getContentView(), window.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT, name, ids);
        window.dismiss();
    }

    private static void dialog(Activity activity, int opener, String name, int... ids) throws Exception {
        activity.findViewById(opener).performClick();
        Host.until(() -> true);
        // getLatestDialog is the most recently shown dialog; the assert also covers null when the
        // click showed none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(name + " not shown", dialog != null && dialog.isShowing());
        shot(dialog.getWindow().getDecorView(), false, name, ids);
        // Dismissed so the next click in the same detail reaches the activity, not this dialog.
        dialog.dismiss();
    }

    /** Saves a dialog's or popup's own window, drawn on a grey backdrop, under target/screens/. */
    private static void shot(View root, boolean fill, String name, int... ids) throws Exception {
        // Window contents are only checked for presence, not for isShown().
        for (int id : ids) {
            assertNotNull(name + " lacks " + root.getResources().getResourceEntryName(id), root.findViewById(id));
        }
        // For example, with fill false and content 300 px wide, the view measures at most 480 wide
        // and at most 800 tall.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero height, so an empty view still gets a 1-pixel-high
        // image; the width is always 480.
        Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The grey fill shows where the window is transparent.
        canvas.drawColor(Color.GRAY);
        root.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
