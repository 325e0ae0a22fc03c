/*
 * Robolectric tests for the relations screen, driven through its pager pages. page finds a page
 * fragment once the pager exists, and row scans the adapter for a nickname's position. follow taps
 * that row's add button and polls the server until the relation is recorded. The test sets up
 * follows with UserActionApi and Host.seed, opens the screen, then checks the counts in the page
 * titles and follows someone from the follows, fans, search, Weibo-friends and hot-user lists.
 * AppConstants.pendingCount and the stored fans page are checked along the way.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.fragment.detail.FragmentRelation;
import com.cytaren.app.control.fragment.detail.FragmentRelationConcern;
import com.cytaren.app.control.fragment.detail.FragmentRelationFans;
import com.cytaren.app.control.fragment.detail.FragmentRelationRecommend;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The relations screen: follows, fans, Weibo friends, user search and hot users, and following from each. */
@RunWith(RobolectricTestRunner.class)
public class RelationsTest {

    private static <T extends Fragment> T page(FragmentRelation relation, Class<T> type) {
        // The child fragment list can be null before the pager has attached its pages, so the loop
        // waits for it first.
        Host.until(() -> relation.getChildFragmentManager().getFragments() != null);
        for (Fragment f : relation.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Fragment page, int loadId) {
        return ((LoadLinearLayout) page.getView().findViewById(loadId)).getListView();
    }

    private static String title(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.relationitem_text_title)).getText().toString();
    }

    /** The list position of the row showing the nickname, or -1. */
    private static int row(ListView list, String nickname) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Negative view types are header and footer rows, which are skipped. The index
            // returned is the full list position, headers included, so it can be passed straight
            // to performItemClick.
            if (list.getAdapter().getItemViewType(i) >= 0
                    && Host.findText(list.getAdapter().getView(i, null, list), nickname) != null) {
                return i;
            }
        }
        return -1;
    }

    private static int newBadge(ListView list, String nickname) {
        // Reads the visibility of the new-fan badge on a freshly built view of the nickname's row.
        return list.getAdapter().getView(row(list, nickname), null, list).findViewById(R.id.useritem_image_new).getVisibility();
    }

    /** Taps the row's "+" and waits until the server has the signed-in user following them. */
    private static void follow(ListView list, String nickname, UserInfo me, int userId) {
        Host.until(() -> row(list, nickname) >= 0);
        list.getAdapter().getView(row(list, nickname), null, list).findViewById(R.id.useritem_image_add).performClick();
        // Asks the server for the target user's info as seen by the signed-in user, and polls
        // until the relation state string matches this pattern.
        Host.until(() -> UserInfoApi.getUserAllInfo(20, userId, me.userId).relationState.matches("001[13]"));
    }

    @Test
    public void relationsListSearchAndFollowFromEachPage() throws Exception {
        UserInfo me = Accounts.create("Rita");
        UserInfo sam = Accounts.create("Yuki");
        UserInfo tom = Accounts.create("Yuki");
        UserInfo kim = Accounts.create("Yuki");
        // Rita follows Sam and user 1, while Sam, Tom and user 3 follow her. That gives the title
        // counts checked below: 2 follows and 3 fans.
        UserActionApi.attention(me.userId, sam.userId, me.token);
        UserActionApi.attention(me.userId, 1, me.token);
        UserActionApi.attention(sam.userId, me.userId, sam.token);
        UserActionApi.attention(tom.userId, me.userId, tom.token);
        UserActionApi.attention(3, me.userId, null);
        // Seeds a user whose record contains "Wendy" followed by Kim's id; the Weibo-friends step
        // later finds this user through findFriendsUrl.
        Host.seed("user||" + kim.nickname + "w@example.com|x|Wendy" + kim.userId + "|北京|1|0|19" + kim.userId + "|");
        Accounts.signIn(me);
        Activity main = Host.launch();
        // Type 13 makes the detail screen host FragmentRelation, which Host.fragment then looks
        // up.
        IntentHelper.openDetail(main, 13, null);
        FragmentActivity screen = (FragmentActivity) Host.next(main);
        FragmentRelation relation = Host.fragment(screen, FragmentRelation.class);

        // Follows: Yuki and Alice.
        FragmentRelationConcern concern = page(relation, FragmentRelationConcern.class);
        Host.until(() -> "我关注的:2人".equals(title(concern)));
        ListView follows = list(concern, R.id.relationitem_load_main);
        assertTrue(row(follows, sam.nickname) >= 0);
        assertTrue(row(follows, "Alice") >= 0);

        // Fans: both Yukis and Carol; following one back shows up in the follows.
        screen.findViewById(R.id.relation_relative_fans).performClick();
        FragmentRelationFans fans = page(relation, FragmentRelationFans.class);
        Host.until(() -> "关注我的:3人".equals(title(fans)));
        // The first page as MessageApi stored it is the one the fans page shows first.
        assertEquals(3, ResponseParser.parseUserList(PropertyStore.getInstance()
                .getString(UrlBuilder.userFansUrl(0, me.userId, me.userId))).size());
        follow(list(fans, R.id.relationitem_load_main), tom.nickname, me, tom.userId);
        // Following Tom back raises the follows title from 2 to 3.
        Host.until(() -> "我关注的:3人".equals(title(concern)));

        // Search: an empty one is refused; "yuki" finds the three, and the new one is followed.
        EditText search = (EditText) screen.findViewById(R.id.relation_edit_search);
        search.setText(" ");
        // A blank query is refused with a toast, and no search runs.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("亲, 您未输入!", ShadowToast.getTextOfLatestToast());
        search.setText("yuki");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = ((LoadLinearLayout) screen.findViewById(R.id.relation_load_search)).getListView();
        Host.until(() -> row(found, kim.nickname) >= 0);
        assertTrue(row(found, sam.nickname) >= 0 && row(found, tom.nickname) >= 0);
        follow(found, kim.nickname, me, kim.userId);
        int kimRow = row(found, kim.nickname);
        // The started screen must carry Kim's uid, which shows the row position from row lines up
        // with performItemClick.
        found.performItemClick(null, kimRow, kimRow);
        assertEquals(String.valueOf(kim.userId), Host.next(screen).getIntent().getBundleExtra("fragment_bundle").getString("uid"));
        // Closes the search so that the page buttons below act on the pager again.
        screen.findViewById(R.id.relation_image_searchcancel).performClick();

        // Weibo friends on the app: Carol and Wendy. Carol, a new fan, is marked new until her
        // row is opened; follow Wendy.
        screen.findViewById(R.id.relation_relative_recommend).performClick();
        FragmentRelationRecommend friends = page(relation, FragmentRelationRecommend.class);
        ListView weibo = list(friends, R.id.relationitem_load_main);
        Host.until(() -> row(weibo, "小红") >= 0);
        assertEquals(View.VISIBLE, newBadge(weibo, "小红"));
        // Exactly one pending item counts before Carol's row is opened, and opening it brings the
        // count to 0.
        assertEquals(1, AppConstants.pendingCount);
        weibo.performItemClick(null, row(weibo, "小红"), row(weibo, "小红"));
        // uid "3" is the user who followed Rita through the call with a null token above.
        assertEquals("3", Host.next(screen).getIntent().getBundleExtra("fragment_bundle").getString("uid"));
        assertEquals(0, AppConstants.pendingCount);
        // Polls the server's relation list until no pair names user 3 first, showing that opening
        // the row cleared her entry there too.
        Host.until(() -> ResponseParser.parseRelationPairs(HttpHelper.fetchTextWithToken(UrlBuilder.coverUrl(AppConstants.relationPush)))
                .stream().noneMatch(pair -> "3".equals(((String[]) pair)[0])));
        // Finds the seeded Wendy by her name, so that her server nickname and id can be used to
        // follow her.
        UserInfo wendy = (UserInfo) ResponseParser.parseUserList(HttpHelper.fetchText(
                UrlBuilder.findFriendsUrl(me.userId, "Wendy" + kim.userId))).get(0);
        follow(weibo, wendy.nickname, me, wendy.userId);

        // Hot users, most fans first: follow Bob from there.
        friends.getView().findViewById(R.id.relationitem_relative_hot).performClick();
        Activity hot = Host.next(screen);
        // The hot-users screen is started with fragment type 7, and its list needs at least two
        // rows, Bob among them.
        assertEquals(7, hot.getIntent().getIntExtra("fragment_type", 0));
        ListView hotList = ((LoadLinearLayout) hot.findViewById(R.id.hot_load_main)).getListView();
        Host.until(() -> row(hotList, "Bob") >= 0);
        assertTrue(hotList.getAdapter().getCount() >= 2);
        // Bob is user 2; following him is checked on the server just like the other follows.
        follow(hotList, "Bob", me, 2);
    }
}
