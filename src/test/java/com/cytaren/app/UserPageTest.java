package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.appwyq.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user page: its header, the four tabs, following from the header and from a row, the message button. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    private static ListView list(Activity page) {
        return (ListView) page.findViewById(R.id.common_path_main);
    }

    /** The header view, list position 0. */
    private static View header(Activity page) {
        ListView list = list(page);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Rows of the current tab, without the header and the footer. */
    private static int rows(Activity page) {
        ListAdapter adapter = list(page).getAdapter();
        return adapter.getCount() - 1 - (adapter.getCount() > 1 && adapter.getItem(adapter.getCount() - 1) == null ? 1 : 0);
    }

    private static Activity open(Activity from, UserInfo owner) {
        FragmentUser.open(from, owner.userId, owner.nickname, owner.avatarUrl);
        Activity page = Host.next(from);
        Host.until(() -> owner.nickname.equals(text(header(page), R.id.userheaderitem_text_name)));
        return page;
    }

    private static void tab(Activity page, int id, int rows) {
        header(page).findViewById(id).performClick();
        Host.until(() -> rows(page) == rows);
    }

    @Test
    public void userPageShowsTabsFollowsAndMessages() throws Exception {
        UserInfo owner = Accounts.create("Olga");
        UserInfo viewer = Accounts.create("Vic");
        UserInfo fan = Accounts.create("Fay");
        for (String song : new String[] { "s1001", "s1003" }) {
            Accounts.text("http://www.musicfeed.example/v2/user.do?method=addmusicV2&p="
                    + URLEncoder.encode("{\"object\":12,\"relatedToUid\":\"" + song + "\"}", "UTF-8"), owner.token);
        }
        Runnable unseed = Host.seed("scene|" + (900000 + owner.userId) + "|Olga的歌单|1|" + owner.userId);
        try {
            UserActionApi.attention(owner.userId, 1, owner.token);
            UserActionApi.attention(owner.userId, 2, owner.token);
            UserActionApi.attention(fan.userId, owner.userId, fan.token);
            UserActionApi.attention(3, owner.userId, null);

            // Signed out: the header shows the user and the dynamics, but no follow button, and a
            // row's "+" asks for a login.
            CurrentUser.currentUser = null; // a static: an earlier test in this JVM may have signed in
            Activity main = Host.launch();
            Activity page = open(main, owner);
            View head = header(page);
            assertEquals("(2)", text(head, R.id.userheaderitem_text_concernnum));
            assertEquals("(2)", text(head, R.id.userheaderitem_text_fansnum));
            assertEquals(View.GONE, head.findViewById(R.id.userheaderitem_image_concern).getVisibility());
            Host.until(() -> rows(page) == 2);
            // A dynamic plays its song in the player, and the page marks its row as playing.
            ListView dynamics = list(page);
            dynamics.performItemClick(null, 2, 2);
            assertEquals(5, shadowOf(page).getNextStartedActivity().getIntExtra("fragment_type", 0));
            Host.until(() -> Host.services(MediaPlayerService.class) != null && dynamics.getAdapter().getView(2, null, dynamics)
                    .findViewById(R.id.userdynamicitem_image_playing).getVisibility() == View.VISIBLE);
            Host.stopServices();
            tab(page, R.id.userheaderitem_linear_fans, 2);
            ListView list = list(page);
            list.getAdapter().getView(1, null, list).findViewById(R.id.useritem_image_add).performClick();
            assertEquals(LoginDialogActivity.class.getName(), Host.next(page).getComponentName().getClassName());

            // Signed in: follow from the header, then follow a fan from the fans tab.
            Accounts.signIn(viewer);
            Activity page2 = open(main, owner);
            View head2 = header(page2);
            View follow = head2.findViewById(R.id.userheaderitem_image_concern);
            assertEquals(View.VISIBLE, follow.getVisibility());
            assertEquals(View.GONE, head2.findViewById(R.id.userheaderitem_image_message).getVisibility());
            follow.performClick();
            Host.until(() -> "0011".equals(UserInfoApi.getUserAllInfo(20, owner.userId, viewer.userId).relationState));
            tab(page2, R.id.userheaderitem_linear_concern, 2);
            tab(page2, R.id.userheaderitem_linear_scene, 10);
            // The viewer is now one of three fans.
            tab(page2, R.id.userheaderitem_linear_fans, 3);
            ListView list2 = list(page2);
            int fanRow = 1;
            while (Host.findText(list2.getAdapter().getView(fanRow, null, list2), fan.nickname) == null) {
                fanRow++;
            }
            int row = fanRow;
            list2.getAdapter().getView(row, null, list2).findViewById(R.id.useritem_image_add).performClick();
            // Followed: the row's "+" gives way to the arrow.
            Host.until(() -> list2.getAdapter().getView(row, null, list2).findViewById(R.id.useritem_image_add)
                    .getVisibility() == View.GONE);
            assertTrue(UserActionApi.unAttention(viewer.userId, fan.userId, viewer.token));
            // The header button now unfollows.
            follow.performClick();
            Host.until(() -> "0010".equals(UserInfoApi.getUserAllInfo(20, owner.userId, viewer.userId).relationState));
            // A fan row opens that fan's page.
            list2.performItemClick(null, fanRow, fanRow);
            assertEquals(String.valueOf(fan.userId),
                    Host.next(page2).getIntent().getBundleExtra("fragment_bundle").getString("uid"));

            // Once the owner follows back, the message button opens a letter to the owner.
            UserActionApi.attention(owner.userId, viewer.userId, owner.token);
            Activity page3 = open(main, owner);
            View message = header(page3).findViewById(R.id.userheaderitem_image_message);
            assertEquals(View.VISIBLE, message.getVisibility());
            message.performClick();
            DetailActivity letter = (DetailActivity) Host.next(page3);
            assertEquals(8, letter.getIntent().getIntExtra("fragment_type", 0));
            assertEquals(owner.nickname, letter.getIntent().getBundleExtra("fragment_bundle").getString("messagename"));
        } finally {
            unseed.run();
        }
    }

    @Test
    public void footerRowPlaysNothingAndARefreshStartsAgainAtTheFirstPage() {
        String[] lines = new String[44];
        for (int i = 0; i < 22; i++) {
            lines[2 * i] = "song|zu" + i + "|Zu Song " + i + "|Zu Band|Z|Z|20|" + (950 + i) + "|web";
            lines[2 * i + 1] = "act|publish|1|101|zu" + i + "|2026-12-08 10:" + (10 + i) + ":00";
        }
        Runnable unseed = Host.seed(lines);
        try {
            CurrentUser.currentUser = null;
            UserInfo alice = new UserInfo();
            alice.userId = 1;
            alice.nickname = "Alice";
            Activity page = open(Host.launch(), alice);
            Host.until(() -> rows(page) == 20);
            ListView list = list(page);
            // The footer row below the first page is no dynamic: tapping it plays nothing.
            int footer = list.getAdapter().getCount() - 1;
            list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
            assertNull(shadowOf(page).getNextStartedActivity());
            // Her 26 dynamics take a second page; a refresh (type 1, as a sign-in sends) shows the first again.
            list.setSelection(list.getCount() - 1);
            Host.until(() -> true);
            Host.fragment((DetailActivity) page, FragmentUser.class).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            Host.until(() -> rows(page) == 26);
            IntentHelper.sendRefresh(1, null);
            Host.until(() -> rows(page) == 20);
        } finally {
            unseed.run();
        }
    }
}
