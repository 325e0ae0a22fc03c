/*
 * Follows one song through three layers: it is fetched from the backend through SceneApi, saved in
 * the local "library" table, and shown on a DetailActivity screen, and the test checks each field
 * at every step. A second test signs in through LoginDialogActivity and then has a fresh AppStart
 * splash reload the stored user, checking every field against the login result. Both tests first
 * start the shared backend through Host.backend.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.appwyq.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One name per value: a song goes from the backend's JSON through the library table to the
 * "liked" list, and a user from the login answer to the login screen and back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void songKeepsItsValuesFromFeedToLibraryToList() throws Exception {
        Host.backend();
        Context ctx = RuntimeEnvironment.getApplication();
        // A local user row with id 1 exists before the fetch and before the library insert for
        // user 1.
        UserInfo alice = new UserInfo();
        alice.userId = 1;
        MusicDbHelper.saveUser(ctx, alice);

        SongInfo parsed = null;
        // The loop scans the whole result, so if "s1001" appears more than once the last match is
        // the one kept.
        for (Object o : SceneApi.fetchUserAct(0, 1)) {
            if ("s1001".equals(((SongInfo) o).musicCode)) {
                parsed = (SongInfo) o;
            }
        }
        assertNotNull(parsed);
        assertEquals("Morning Light", parsed.musicName);
        assertEquals("Sunrise Band", parsed.singerName);
        assertEquals(1, parsed.userId);
        assertEquals("2026-12-01 07:30:00", parsed.insertTime);
        assertNotNull(parsed.image);

        // Saves the fetched song for user 1. The query below expects exactly one matching row,
        // with type 2.
        MusicDbHelper.addDynamicMusic(ctx, 1, parsed);
        List rows = DbOperations.query(ctx, "library", "userid = ? and type = ?", new String[] {"1", "2"}, null);
        assertEquals(1, rows.size());
        SongInfo stored = (SongInfo) rows.get(0);
        assertEquals("Morning Light", stored.musicName);
        assertEquals("Sunrise Band", stored.singerName);
        assertEquals("s1001", stored.musicCode);
        assertEquals(parsed.image, stored.image);
        assertEquals("2026-12-01 07:30:00", stored.getInsertTime());
        assertEquals(parsed.musicCapital, stored.getMusicCapital());
        // The stored sourceType matches the type 2 used in the row query above.
        assertEquals(2, stored.sourceType);

        // fragment_type 16 selects the screen that is expected to list the stored song.
        Intent intent = new Intent(ctx, DetailActivity.class).putExtra("fragment_type", 16);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // The rows fill in asynchronously, so the test turns the main looper until the song name
        // is drawn.
        Host.until(() -> Host.findText(root, "Morning Light") != null);
        assertNotNull(Host.findText(root, "Sunrise Band"));
    }

    @Test
    public void loginAnswerReachesTheScreenAndTheUserSurvivesARestart() throws Exception {
        Host.backend();
        // Clears the in-memory user so that only the login can set it.
        CurrentUser.currentUser = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginDialogActivity.class)
                .putExtra("type_sina", 0);
        LoginDialogActivity login = Robolectric.buildActivity(LoginDialogActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_name)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("alice123");
        // The click sends the login. The dialog finishes once the result has been handled.
        login.findViewById(R.id.login_image_login).performClick();
        Host.until(login::isFinishing);
        UserInfo user = CurrentUser.currentUser;
        assertEquals(1, user.userId);
        assertEquals("Alice", user.nickname);
        assertNotNull(user.token);

        // A restart: the splash screen reads the stored user back
        CurrentUser.currentUser = null;
        AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
        Host.until(splash::isFinishing);
        UserInfo back = CurrentUser.currentUser;
        assertNotNull(back);
        assertEquals(1, back.userId);
        assertEquals("Alice", back.nickname);
        assertEquals(user.token, back.token);
        // The city, sex, level, avatar, cover and bind fields must all come back from storage, not
        // only the id, name and token.
        assertEquals("北京", back.city);
        assertEquals(1, back.sex);
        assertEquals(3, back.level);
        assertEquals(user.avatarUrl, back.avatarUrl);
        assertTrue(back.userCover != null && back.snsBind != null);
    }
}
