/*
 * Robolectric tests for the Message tab, run against a backend reached through the Accounts and
 * Host helpers. Each test creates accounts, sets up server data with direct HTTP calls or
 * Host.seed, signs in, launches the main screen and switches tabs. It finds the list inside the
 * right pager fragment with child and list, and polls with Host.until until the data appears. It
 * then checks the activities that item clicks start and the toasts shown. The default time zone is
 * swapped for the whole class, and the static CurrentUser is reset at the end of the conversation
 * test.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.fragment.detail.FragmentLetter;
import com.cytaren.app.control.fragment.main.FragmentMessage;
import com.cytaren.app.control.fragment.main.FragmentMessageLetter;
import com.cytaren.app.control.fragment.main.FragmentMessageNotice;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import java.net.URLEncoder;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Message tab: notices lead to the liker's page and to the guide, letters to the
 * conversation, which loads, sends, ignores an empty text and keeps itself when a send fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Holds the machine's default zone from beijingTime until machineTime restores it, so later
     * test classes see the real zone.
     */
    private static TimeZone machineZone;

    /** Times show in UTC+8, set before the app reads its zone and put back after. */
    @BeforeClass
    public static void beijingTime() {
        // Saved before the zone is replaced; the reverse order would lose the machine zone.
        machineZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @AfterClass
    public static void machineTime() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void noticesOpenTheUserPageAndTheGuide() throws Exception {
        UserInfo me = Accounts.create("Mia");
        UserInfo ned = Accounts.create("Ned");
        UserInfo ola = Accounts.create("Ola");
        // Mia publishes a song, then Ned and Ola like it: two notices for her, Ola's the newest
        Accounts.text("http://www.musicfeed.example/v2/user.do?method=addmusicV2&p="
                + URLEncoder.encode("{\"object\":0,\"relatedToUid\":\"s1005\"}", "UTF-8"), me.token);
        Accounts.text("http://www.musicfeed.example/v2/user.do?method=newburnV2&p=s1005", ned.token);
        Accounts.text("http://www.musicfeed.example/v2/user.do?method=newburnV2&p=s1005", ola.token);
        Accounts.signIn(me);
        Activity main = Host.launch();
        AccountTest.tab(main, R.id.main_relative_message);
        ListView list = list(child(main, FragmentMessageNotice.class));
        // Waiting for Ned alone is enough, because Ola's notice is asserted to be present in the
        // same loaded list right after.
        Host.until(() -> Host.findText(list, ned.nickname) != null);
        assertNotNull(Host.findText(list, ola.nickname));
        // the two notices, then the guide row (list positions count a header row first)
        assertEquals(3, rows(list));

        // Position 0 is the header, so position 1 is the first notice, which is Ola's as the
        // newest; the started screen must carry her uid in its bundle.
        list.performItemClick(null, 1, 1);
        Activity user = Host.next(main);
        assertEquals(4, user.getIntent().getIntExtra("fragment_type", 0));
        assertEquals(String.valueOf(ola.userId), user.getIntent().getBundleExtra("fragment_bundle").getString("uid"));
        Host.until(() -> Host.findText(user.getWindow().getDecorView(), ola.nickname) != null);

        // With the header at 0 and the two notices at 1 and 2, position 3 is the guide row.
        list.performItemClick(null, 3, 3);
        Activity guide = Host.next(main);
        ListView tips = (ListView) guide.findViewById(R.id.guide_list_guide);
        assertEquals(7, tips.getAdapter().getCount());
    }

    @Test
    public void lettersOpenAConversationThatLoadsAndSends() throws Exception {
        UserInfo me = Accounts.create("Pia");
        UserInfo quinn = Accounts.create("Quinn");
        UserInfo rex = Accounts.create("Rex");
        send(quinn, me, "hi one");
        // Rex wrote yesterday, at an hour whose UTC day is not the day before today's UTC day
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
        // Worked example: at 10:00 on day D in Shanghai, yesterday 00:30 is 16:30 UTC on D-2,
        // while today is D in UTC. At 05:00 on D in Shanghai (21:00 UTC on D-1), yesterday 23:30
        // is 15:30 UTC on D-1, the same UTC day as now. Either way 昨天 appears only if the app
        // dates messages in UTC+8.
        Host.seed("msg|" + rex.userId + "|" + me.userId + "|from rex|" + now.toLocalDate().minusDays(1)
                + (now.getHour() < 8 ? " 23:30:00" : " 00:30:00"));
        send(quinn, me, "hi two");
        Accounts.signIn(me);
        Activity main = Host.launch();
        AccountTest.tab(main, R.id.main_relative_message);
        AccountTest.tab(main, R.id.message_relative_letter);
        ListView sessions = list(child(main, FragmentMessageLetter.class));
        Host.until(() -> Host.findText(sessions, rex.nickname) != null);
        assertNotNull(Host.findText(sessions, "昨天"));
        // two conversations, Quinn's the newest
        assertEquals(2, rows(sessions));

        // Quinn's conversation is the newest because "hi two" was sent after Rex's seeded message,
        // so it sits at position 1, right after the header.
        sessions.performItemClick(null, 1, 1);
        FragmentActivity letter = (FragmentActivity) Host.next(main);
        View root = letter.getWindow().getDecorView();
        Host.until(() -> Host.findText(root, "hi two") != null);
        assertNotNull(Host.findText(root, "hi one"));
        // The conversation opened is Quinn's alone, so Rex's message must not appear in it.
        assertNull(Host.findText(root, "from rex"));

        EditText edit = (EditText) letter.findViewById(R.id.letter_edit_content);
        // The toast count is taken before the blank send, to prove that the send shows no toast at
        // all.
        int toasts = ShadowToast.shownToastCount();
        edit.setText("   ");
        letter.findViewById(R.id.letter_button_send).performClick();
        // The condition is already true, so this call waits for no state before the checks below.
        Host.until(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("   ", edit.getText().toString());

        edit.setText("hello back");
        letter.findViewById(R.id.letter_button_send).performClick();
        // Success is seen only through the latest toast; the cleared input and the message in the
        // list are checked after it.
        Host.until(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        Host.until(() -> Host.findText(root, "hello back") != null);
        assertEquals("", edit.getText().toString());

        // Quinn takes another name, so the next send fails; the conversation must stay
        quinn.nickname = quinn.nickname + "x";
        // Pushes Quinn's new nickname to the server. The send helper below addresses recipients by
        // nickname, so a send aimed at the old name is refused.
        HttpHelper.fetchText(UrlBuilder.updateUserUrl(quinn, ""));
        edit.setText("still there?");
        letter.findViewById(R.id.letter_button_send).performClick();
        Host.until(() -> "发送失败!".equals(ShadowToast.getTextOfLatestToast()));
        // This message reaches the signed-in user under her unchanged nickname, so the refresh
        // below has something new to show.
        send(quinn, me, "yes, renamed");
        FragmentLetter fragment = child(letter, FragmentLetter.class);
        // Reloading after the failure must still list the earlier "hello back", which shows the
        // failed send did not clear the conversation.
        fragment.onRefresh();
        Host.until(() -> Host.findText(root, "yes, renamed") != null);
        assertNotNull(Host.findText(root, "hello back"));
        // CurrentUser is static, so the signed-in user is cleared here for the tests that run
        // next.
        CurrentUser.currentUser = null;
    }

    private static void send(UserInfo from, UserInfo to, String text) {
        // Goes straight to the server, without the UI: the sender's id and token, and the
        // recipient's nickname.
        HttpHelper.fetchText(UrlBuilder.sendMessageUrl(from.userId, from.token, text, to.nickname));
    }

    private static int rows(ListView list) {
        // Counts the wrapped adapter, leaving out the header row that list positions include.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static ListView list(Fragment fragment) {
        // The notice and letter fragments both keep their list under this same load-layout id.
        return ((LoadLinearLayout) fragment.getView().findViewById(R.id.messageitem_load_main)).getListView();
    }

    /** The fragment of the type in the activity, or in the Message tab's pager. */
    static <T> T child(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f instanceof FragmentMessage) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c)) {
                        return type.cast(c);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
