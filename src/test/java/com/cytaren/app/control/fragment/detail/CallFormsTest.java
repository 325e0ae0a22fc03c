package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.Host;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.MessageApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail-screen jobs that run through calls mended to the members they meant: the Settings
 * auto-close time and song limit, the sort dialogs, sharing from My likes / My local, the fans
 * cache and the recommend list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFormsTest {

    @Test
    public void settingsStoreAutoCloseTimeAndSongLimit() {
        Host.backend();
        UserInfo user = new UserInfo();
        user.userId = 1;
        user.nickname = "Alice";
        CurrentUser.currentUser = user;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("fragment_type", 9);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        FragmentSetup setup = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSetup) {
                setup = (FragmentSetup) f;
            }
        }
        assertNotNull(setup);

        setup.timeText.setText("23:30");
        new AutoCloseTimeCallback(setup).onResult(1);
        assertEquals("23:30", PropertyStore.getInstance().getString("autoclosetime"));
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        String option = setup.maxNumberOptions[1];
        String number = option.substring(0, option.length() - 1);
        new MaxNumberDialogListener(setup).onClick(null, 1);
        assertEquals(number, PropertyStore.getInstance().getString("maxnumber"));
        assertEquals(number + "首", setup.maxNumberText.getText().toString());
        CurrentUser.currentUser = null;
    }

    @Test
    public void sortDialogsCloseAndShareOpensFromLikesAndLocal() {
        Application app = RuntimeEnvironment.getApplication();
        SongInfo song = new SongInfo();
        List songs = new ArrayList();
        songs.add(song);

        FragmentMineLike like = new FragmentMineLike();
        like.songs = songs;
        like.sortDialog = new Dialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        like.sortDialog.show();
        new MineLikeRefreshListener(like).onClick(null);
        assertFalse(like.sortDialog.isShowing());
        int[] chosen = {-1};
        like.sortDialog.show();
        new MineLikeSelectSecondListener(like, r -> chosen[0] = r).onClick(null);
        assertFalse(like.sortDialog.isShowing());
        assertEquals(1, chosen[0]);
        new MineLikeOrderAscListener(like, 0).onClick(null, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("type_operate", -1));

        FragmentMineLocal local = new FragmentMineLocal();
        local.infoList = songs;
        local.sortDialog = new Dialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        local.sortDialog.show();
        new MineLocalRefreshListener(local).onClick(null);
        assertFalse(local.sortDialog.isShowing());
        local.sortDialog.show();
        new MineLocalSelectThirdListener(local, r -> chosen[0] = r).onClick(null);
        assertFalse(local.sortDialog.isShowing());
        assertEquals(2, chosen[0]);
        new MineLocalOrderAscListener(local, 0).onClick(null, 0);
        share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getIntExtra("type_operate", -1) == 1);
    }

    @Test
    public void fansCacheAndRecommendListReachTheirScreens() {
        Host.backend();
        UserInfo alice = ResponseParser.parseLoginResult(
                HttpHelper.fetchText(UrlBuilder.loginUrl("alice@example.com", "alice123")));
        CurrentUser.currentUser = alice;

        // The fans page reads its first page back from the key the fans request stores it under
        List fans = MessageApi.getUserFans(0, alice.userId, alice.userId);
        List cached = ResponseParser.parseUserList(
                PropertyStore.getInstance().getString(UrlBuilder.userFansUrl(0, alice.userId, alice.userId)));
        assertFalse(fans.isEmpty());
        assertEquals(fans.size(), cached.size());
        assertEquals(((UserInfo) fans.get(0)).nickname, ((UserInfo) cached.get(0)).nickname);

        // The recommend page lists the Weibo friends and shows the unbound state
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("fragment_type", 13);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        FragmentRelationRecommend[] recommend = new FragmentRelationRecommend[1];
        Host.until(() -> (recommend[0] = findRecommend(activity)) != null && recommend[0].getView() != null
                && listOf(recommend[0].getView()).getAdapter().getCount() > 0);
        ListView list = listOf(recommend[0].getView());
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found |= texts(list.getAdapter().getView(i, null, list)).contains("小红");
        }
        assertTrue(found);
        assertTrue(texts(recommend[0].getView()).contains("未绑定"));
        CurrentUser.currentUser = null;
    }

    private static FragmentRelationRecommend findRecommend(DetailActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentRelation && f.getChildFragmentManager().getFragments() != null) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof FragmentRelationRecommend) {
                        return (FragmentRelationRecommend) c;
                    }
                }
            }
        }
        return null;
    }

    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }
}
