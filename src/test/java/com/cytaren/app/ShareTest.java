/*
 * Tests the share activity as the player opens it, type 1 for the signed-in user and a song from a
 * user wall. share() starts it and returns it through Host.next from main. tap() clicks a row by
 * position: 0 switches to the add-to-scene list, and 1 to 4 share to Weibo, WeChat timeline,
 * WeChat session and the system chooser. Each share starts a fresh activity, and every step after
 * the first ends with that activity finishing.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.load.download.DownloadManager;
import com.cytaren.appwyq.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog as the player opens it: add to a scene, Weibo, WeChat timeline and session, the system chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private static Activity share(Activity from, SongInfo song) {
        // launch takes no context; the activity it queues is picked up through Host.next(from).
        ShareDialogActivity.launch(1, CurrentUser.currentUser, song);
        return Host.next(from);
    }

    private static ListView list(Activity share) {
        return (ListView) share.findViewById(R.id.dialog_share_listview_list);
    }

    private static String header(Activity share) {
        return ((TextView) share.findViewById(R.id.dialog_share_text_header)).getText().toString();
    }

    private static void tap(Activity share, int row) {
        // Clicks with no row view, using the row as both position and id.
        list(share).performItemClick(null, row, row);
    }

    @Test
    public void shareDialogAddsToSceneAndSharesEveryWay() throws Exception {
        UserInfo me = Accounts.create("Uma");
        Accounts.signIn(me);
        Activity main = Host.launch();
        // A song of Alice's wall, as the player holds it.
        SongInfo song = (SongInfo) SceneApi.getUserWall(0, 1).get(0);

        Activity add = share(main, song);
        assertEquals("分享到...", header(add));
        // Five share rows, positions 0 to 4, as tapped below.
        assertEquals(5, list(add).getAdapter().getCount());
        tap(add, 0);
        assertEquals("添加到...", header(add));
        // The scene list loads later; at least two rows are needed so row 1 exists.
        Host.until(() -> list(add).getAdapter().getCount() >= 2);
        // Back in add mode returns to the share rows instead of closing.
        add.onBackPressed();
        // Back in add mode restores the share header while the activity stays open.
        assertEquals("分享到...", header(add));
        assertTrue(!add.isFinishing());
        tap(add, 0);
        ListView scenes = list(add);
        // Reads the name of scene row 1 from the adapter's view so the wall entry can be compared
        // with it after adding.
        String scene = ((TextView) scenes.getAdapter().getView(1, null, scenes).findViewById(R.id.sharesceneitem_text_name))
                .getText().toString();
        tap(add, 1);
        assertTrue(add.isFinishing());
        // Waits until the signed-in user's wall holds exactly one song, in that scene and with the
        // shared musicCode.
        Host.until(() -> {
            List wall = SceneApi.getUserWall(0, me.userId);
            return wall.size() == 1 && scene.equals(((SongInfo) wall.get(0)).sceneName)
                    && song.musicCode.equals(((SongInfo) wall.get(0)).musicCode);
        });
        Host.until(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Weibo: no token yet, so it authorises first, then posts the status.
        Activity weibo = share(main, song);
        tap(weibo, 1);
        Host.until(weibo::isFinishing);
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

        // WeChat timeline: the album picture is downloaded as the message's thumbnail.
        Activity timeline = share(main, song);
        tap(timeline, 2);
        Host.until(timeline::isFinishing);
        // The thumbnail path comes from DownloadManager for kind "img"; a non-null decode means a
        // readable image was saved there.
        File picture = new File(DownloadManager.getInstance().getFilePath(song.musicCode, "img"));
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
        // WeChat session: the picture is already there.
        Activity session = share(main, song);
        tap(session, 3);
        Host.until(session::isFinishing);
        // A song the server has no stream for goes out with its page alone.
        SongInfo unknown = song.copy();
        // Only the copy's musicCode changes; the original song is shared again below.
        unknown.musicCode = "s9999";
        Activity noStream = share(main, unknown);
        tap(noStream, 3);
        // Waits until the activity finishes and the latest shown dialog is closed.
        Host.until(() -> noStream.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());

        Activity system = share(main, song);
        tap(system, 4);
        // The chooser carries the SEND intent in EXTRA_INTENT; its text joins singer, song name, a
        // fixed suffix and a page address ending in the user id and music code.
        Intent chooser = shadowOf(system).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(song.singerName + " - " + song.musicName + " (来自乐享) http://top.music.example/index/"
                + me.userId + "/" + song.musicCode, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(system.isFinishing());
    }
}
