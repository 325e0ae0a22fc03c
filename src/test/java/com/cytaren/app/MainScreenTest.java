/*
 * Exercises MainActivity, started through Host.launch against the shared backend. It covers tab
 * switching and kept tab state, the search and play buttons, the three back-dialog choices, the
 * unread dots driven by the badge counts, and the more tab. Before each test, signedOut() clears
 * the current user, the three unread counters and the recorded exits, so each test starts from the
 * same state. click() idles the main looper after each click, so the work the click posts is done
 * before the assertions. serverBadges() reads the counts back from the backend to show what the
 * screen cleared there. The unread-dots test undoes its seeded records in a finally block because
 * the backend's data is shared across tests.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.bean.Badge;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.control.fragment.detail.FragmentSetup;
import com.cytaren.app.control.fragment.main.FragmentHome;
import com.cytaren.app.control.fragment.main.FragmentMessage;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.appwyq.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, buttons and back dialog, the new-message dots, and the more tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Runs before every test.
     */
    @Before
    public void signedOut() {
        Host.backend();
        CurrentUser.currentUser = null;
        // A null counter means that kind has no unread items; the tests wait for null to know a
        // kind was cleared.
        AppConstants.unreadNotices = AppConstants.unreadLetters = AppConstants.unreadFans = null;
        // Cleared so the back-dialog test sees only the exits it caused itself.
        ShadowExitApp.exits.clear();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the messages the click posted to the main thread, so visibility, titles and pages
        // are already updated when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
     */
    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A new backend user, signed in as the login dialog leaves it. */
    private static UserInfo newUser() {
        // Creates a backend account and leaves it signed in.
        UserInfo user = Accounts.create("Main");
        Accounts.signIn(user);
        return user;
    }

    /** The badge texts the backend now holds for the user: notices, letters, fans. */
    private static String[] serverBadges(int userId) {
        // Four slots indexed by Badge.type; slot 0 is dropped by the copy. For example, types 1, 2
        // and 3 with subcounts "0", "0" and "2" give ["0", "0", "2"]. A type the backend omits
        // stays null.
        String[] texts = new String[4];
        for (Object b : ResponseParser.parseCategories(HttpHelper.fetchText("http://www.musicapp.example/svc.do?from=" + userId
                + "&token=xxx&source=android&type=08&action=02&cursor=0&offset=100&dv=Android_wandoujia&vr=3.0.0"))) {
            texts[((Badge) b).type] = ((Badge) b).subcount;
        }
        return Arrays.copyOfRange(texts, 1, 4);
    }

    @Test
    public void tabsSwitchAndKeepTheirStateAndButtonsOpenSearchAndPlayer() {
        MainActivity main = (MainActivity) Host.launch();
        TextView title = main.findViewById(R.id.main_text_title);
        assertEquals("你听音乐", title.getText().toString());
        FragmentHome home = Host.fragment(main, FragmentHome.class);

        click(main, R.id.main_relative_message);
        assertEquals("消息", title.getText().toString());
        assertEquals(View.GONE, shown(main, R.id.main_linear_search));
        assertEquals(View.GONE, shown(main, R.id.main_linear_play));
        // The home tab is hidden, not removed, which is why the same instance comes back later and
        // only four fragments exist.
        assertTrue(home.isHidden());
        ViewPager pager = main.findViewById(R.id.message_pager_main);
        // Selects the letter page, index 1; it must still be on that page after the more and mine
        // tabs have been visited.
        click(main, R.id.message_relative_letter);
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.main_relative_more);
        assertEquals("更多", title.getText().toString());
        click(main, R.id.main_relative_mine);
        assertEquals("我的音乐", title.getText().toString());
        // Search comes back on the mine tab, unlike on the message tab.
        assertEquals(View.VISIBLE, shown(main, R.id.main_linear_search));
        click(main, R.id.main_relative_message);
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.main_relative_home);
        assertSame(home, Host.fragment(main, FragmentHome.class));
        assertFalse(home.isHidden());
        assertTrue(Host.fragment(main, FragmentMessage.class).isHidden());
        // One fragment per tab: home, message, more and mine.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());

        // The play icon animates while a song plays or loads.
        AnimationDrawable playing = (AnimationDrawable) ((ImageView) main.findViewById(R.id.main_image_play)).getDrawable();
        // playState is static and shared by every test, so its value is saved and put back in
        // finally.
        int state = PlaybackController.playState;
        try {
            PlaybackController.playState = 1;
            // With playState set to 1, this broadcast is what makes the play icon's animation run.
            main.sendBroadcast(new Intent("com.cytaren.app.MediaPlayerService.MEDIA_CHANGED"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(playing.isRunning());
        } finally {
            PlaybackController.playState = state;
        }

        click(main, R.id.main_linear_play);
        Intent player = shadowOf(main).getNextStartedActivity();
        // fragment_type 5 is the value the play button uses to open the player screen.
        assertEquals(5, player.getIntExtra("fragment_type", 0));
        click(main, R.id.main_linear_search);
        Activity search = Host.next(main);
        // The search screen opened from the main screen gets sceneid "-1" in its bundle.
        assertEquals("-1", search.getIntent().getBundleExtra("fragment_bundle").getString("sceneid"));
        // Host.fragment throws if the search fragment is absent, so the call itself is the check.
        Host.fragment((DetailActivity) search, FragmentSearch.class);
    }

    @Test
    public void backKeyAsksWhetherToExitHideOrStay() {
        MainActivity main = (MainActivity) Host.launch();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定退出你听吗?", shadowOf(dialog).getTitle().toString());
        // Negative button: the dialog closes and the activity stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(ShadowExitApp.exits.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

        // The first activity has finished, so the app is launched again for the last choice.
        MainActivity again = (MainActivity) Host.launch();
        again.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), ShadowExitApp.exits);
        assertTrue(again.isFinishing());
        assertEquals(MediaPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Two notices, two letters and two new fans set the dots; the message tab clears notices and
     * letters at the backend as each page shows, and the fans stay for the relations screen.
     */
    @Test
    public void unreadNoticesLettersAndFansSetTheDotsAndTheMessageTabClearsThem() {
        // Seeds one song published by the user, two likes, two messages to the user and two
        // follows of the user, which match the expected counts of 2, 2 and 2.
        UserInfo me = newUser();
        Runnable undo = Host.seed("act|publish|" + me.userId + "|12|s1005|2026-12-07 08:00:00",
                "act|like|2|0|s1005|2026-12-07 09:00:00", "act|like|3|0|s1005|2026-12-07 09:30:00",
                "msg|1|" + me.userId + "|你好|2026-12-07 10:00:00", "msg|2|" + me.userId + "|在吗?|2026-12-07 10:05:00",
                "follow|1|" + me.userId, "follow|2|" + me.userId);
        // The seeded records are removed in finally so they do not reach other tests.
        try {
            MainActivity main = (MainActivity) Host.launch();
            // The badge fetch at launch runs in the background; the test waits for the main dot to
            // appear.
            Host.until(() -> shown(main, R.id.main_image_new) == View.VISIBLE);
            assertEquals(Arrays.asList("2", "2", "2"),
                    Arrays.asList(AppConstants.unreadNotices, AppConstants.unreadLetters, AppConstants.unreadFans));

            click(main, R.id.main_relative_message);
            // Letters are waiting, so the tab opens on them; they are cleared once loaded.
            ViewPager pager = main.findViewById(R.id.message_pager_main);
            // Letters are waiting, so the message tab opens on page 1 rather than 0.
            assertEquals(1, pager.getCurrentItem());
            assertEquals(View.VISIBLE, shown(main, R.id.message_image_notice));
            Host.until(() -> AppConstants.unreadLetters == null);
            assertEquals(View.GONE, shown(main, R.id.message_image_letter));
            click(main, R.id.message_relative_notice);
            Host.until(() -> AppConstants.unreadNotices == null);
            assertEquals(View.GONE, shown(main, R.id.message_image_notice));
            assertEquals(View.GONE, shown(main, R.id.main_image_new));
            // At the backend, notices and letters are now 0, while fans stay at 2.
            assertEquals(Arrays.asList("0", "0", "2"), Arrays.asList(serverBadges(me.userId)));

            // New fans still show on the mine tab's header.
            click(main, R.id.main_relative_mine);
            // Fans are not cleared by the message tab, so the mine header still shows its dot.
            assertEquals(View.VISIBLE, shown(main, R.id.mineheaderitem_image_new));
        } finally {
            undo.run();
        }
    }

    /** A badge fetch while the message tab is open updates its dots and turns to the new letter. */
    @Test
    public void badgeFetchUpdatesTheOpenMessageTab() {
        UserInfo me = newUser();
        MainActivity main = (MainActivity) Host.launch();
        click(main, R.id.main_relative_message);
        ViewPager pager = main.findViewById(R.id.message_pager_main);
        // No letters are unread when the tab opens, so it starts on page 0.
        assertEquals(0, pager.getCurrentItem());

        // A new letter seeded while the tab is open; the undo this returns is not kept.
        Host.seed("msg|3|" + me.userId + "|新歌|2026-12-07 11:00:00");
        // Starts a badge fetch; the open tab should react by turning to the letter page.
        IntentHelper.sendRefresh(1, null);
        Host.until(() -> pager.getCurrentItem() == 1);
        Host.until(() -> AppConstants.unreadLetters == null);
        // Index 1 of serverBadges is letters, now cleared at the backend.
        assertEquals("0", serverBadges(me.userId)[1]);
    }

    /** Settings (sign-in first), about, feedback with its empty-text mistake, the empty ad list. */
    @Test
    public void moreTabOpensSettingsAboutAndSendsFeedback() {
        MainActivity main = (MainActivity) Host.launch();
        click(main, R.id.main_relative_more);
        assertEquals(View.VISIBLE, shown(main, R.id.more_linear_ad));
        // The ad section is visible but its list has no rows.
        assertEquals(0, ((ListView) main.findViewById(R.id.more_list_ad)).getAdapter().getCount());

        click(main, R.id.more_relative_setup);
        // Signed out, settings opens the login dialog. It is started through the application,
        // because main itself started nothing.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Signs a user in; the same button then opens the settings fragment instead.
        newUser();
        click(main, R.id.more_relative_setup);
        Host.fragment((DetailActivity) Host.next(main), FragmentSetup.class);

        click(main, R.id.more_relative_about);
        assertEquals("关于", ((DetailActivity) Host.next(main)).titleText.getText().toString());

        click(main, R.id.more_relative_feedback);
        DetailActivity feedback = (DetailActivity) Host.next(main);
        assertEquals("意见反馈", feedback.titleText.getText().toString());
        click(feedback, R.id.feedback_button_submit);
        // Submitting with empty content only shows a toast; the screen stays open.
        assertEquals("您未输入内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_edit_content)).setText("希望多些晨跑的歌");
        ((EditText) feedback.findViewById(R.id.feedback_edit_way)).setText("qq 12345");
        click(feedback, R.id.feedback_button_submit);
        // A filled-in form is sent, and the screen finishes once the backend answers.
        Host.until(feedback::isFinishing);
        assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

        // Left while it sends (the backend holds the answer): the screen goes without
        // interrupting the UI thread, and its progress dialog goes too.
        click(main, R.id.more_relative_feedback);
        // The controller is kept so the screen can be paused, stopped and destroyed by hand while
        // it sends.
        ActivityController<DetailActivity> again = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) again.get().findViewById(R.id.feedback_edit_content)).setText("再来一次");
        // While this thread holds the backend store's lock, the submitted request gets no answer,
        // so the screen is torn down in the middle of sending.
        synchronized (Host.field(Host.backend(), "store")) {
            again.get().findViewById(R.id.feedback_button_submit).performClick();
            again.get().finish();
            again.pause().stop().destroy();
            // Thread.interrupted reports and clears the flag; false shows the teardown did not
            // interrupt this thread.
            assertFalse(Thread.interrupted());
        }
        // After the lock is released, the progress dialog must close on its own.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
