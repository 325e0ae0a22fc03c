package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.Host;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.fragment.main.FragmentMine;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine tab: the signed-in user's header and counts, the first-login sync of scenes, liked
 * songs and local songs, and the links to settings and relations.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @After
    public void signOut() {
        CurrentUser.currentUser = null;
    }

    /** Signs Alice in and opens the Mine tab. */
    static Activity openMine() {
        CurrentUser.currentUser = Host.signIn("alice@example.com", "alice123");
        Activity main = Host.launch();
        main.findViewById(R.id.main_relative_mine).performClick();
        Host.until(() -> true);
        return main;
    }

    /** Clicks the Mine row (1 dynamics, 2 scenes, 3 likes, 4 local) and opens the screen it starts. */
    static DetailActivity openRow(Activity main, int position) {
        mineList(main).performItemClick(null, position, position);
        return (DetailActivity) Host.next(main);
    }

    /** Like Host.next, but keeps the controller, so the test can leave the screen again. */
    static ActivityController<DetailActivity> start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        Host.until(() -> true);
        return screen;
    }

    /** Leaves the screen as the back key does: the activity is destroyed. */
    static void leave(ActivityController<DetailActivity> screen) {
        screen.get().finish();
        screen.pause().stop().destroy();
        Host.until(() -> true);
    }

    static ListView mineList(Activity main) {
        return (ListView) Host.fragment((FragmentActivity) main, FragmentMine.class).getView()
                .findViewById(R.id.common_path_main);
    }

    static ListView loadList(Activity activity, int id) {
        return ((LoadLinearLayout) activity.findViewById(id)).getListView();
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of the data rows, each followed by "|". */
    static String texts(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            collect(list.getAdapter().getView(i, null, list), all);
        }
        return all.toString();
    }

    /** The list position of the data row showing the text, or -1. */
    static int position(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            StringBuilder row = new StringBuilder("|");
            collect(list.getAdapter().getView(i, null, list), row);
            if (row.indexOf("|" + text + "|") >= 0) {
                return i;
            }
        }
        return -1;
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Flings the list to its end, as the user would, a screen at a time. */
    static void scrollToEnd(ListView list) {
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
            Host.until(() -> true);
        }
    }

    /** Presses a button of the latest alert. */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.until(() -> true);
    }

    @Test
    public void headerCountsFirstSyncAndLinks() throws Exception {
        AudioRows.install("Rain|Ann", "Wind|Bo");
        // A user who has never synced on this device
        PropertyStore.getInstance().putString("inituser", null);
        Activity main = openMine();
        ListView list = mineList(main);
        View root = list.getRootView();
        assertNotNull(Host.findText(root, "Alice"));
        assertNotNull(Host.findText(root, "北京"));
        // The first sync runs behind a notice
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("首次进入时"));
        Host.until(() -> "同步完成!".equals(ShadowToast.getTextOfLatestToast()));
        UserInfo info = UserInfoApi.getUserAllInfo(1, 1, 1);
        int scenes = SceneApi.fetchScenes(0, 50, 1).size();
        int liked = SceneApi.fetchUserAct(0, 1).size();
        Host.until(() -> count(list, 2).equals(scenes + " 个") && count(list, 3).equals(liked + " 首")
                && count(list, 4).equals(MusicDbHelper.countVisibleLibrary(main, 1) + " 首")
                && ((TextView) root.findViewById(R.id.mineheaderitem_text_fans)).getText().toString()
                        .equals(String.valueOf(info.fansCount)));
        // The local count holds the two scanned files
        assertEquals(2, DbOperations.count(main, "library", "type = ?", new String[] {"3"}));
        assertEquals(String.valueOf(info.concernCount),
                ((TextView) root.findViewById(R.id.mineheaderitem_text_concern)).getText().toString());

        // The icon opens the settings, the counts the relations
        root.findViewById(R.id.mineheaderitem_frame_icon).performClick();
        assertEquals(9, shadowOf(main).getNextStartedActivity().getIntExtra("fragment_type", 0));
        root.findViewById(R.id.mineheaderitem_linear_relation).performClick();
        assertEquals(13, shadowOf(main).getNextStartedActivity().getIntExtra("fragment_type", 0));

        // Signed out, the same link asks for a login
        CurrentUser.currentUser = null;
        root.findViewById(R.id.mineheaderitem_linear_relation).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
    }

    private static String count(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.mineitem_text_count)).getText().toString();
    }
}
