/*
 * Calls the sort and share listeners of My likes and My local directly on bare fragments, without
 * opening their screens. Each fragment gets a one-song list and a dialog shown over a plain
 * activity. The exit and sort listeners must close that dialog, and the sort listeners must report
 * their sort code to the callback. The share listeners must start `ShareDialogActivity` with
 * `type_operate` 1, which is read from the application's queue of started activities.
 */
package com.cytaren.app.control.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort dialogs and sharing from My likes / My local, which run through calls mended to the
 * members they meant.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFormsTest {

    @Test
    public void sortDialogsCloseAndShareOpensFromLikesAndLocal() {
        Application app = RuntimeEnvironment.getApplication();
        SongInfo song = new SongInfo();
        List songs = new ArrayList();
        songs.add(song);

        FragmentMineLike like = new FragmentMineLike();
        like.songs = songs;
        // The dialog is built on an activity that Robolectric has taken through its setup, so
        // `show` has a window to attach to.
        like.sortDialog = new Dialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        like.sortDialog.show();
        new MineLikeSortExitListener(like).onClick(null);
        assertFalse(like.sortDialog.isShowing());
        // A one-element array, so the lambdas below can write into it while `chosen` stays
        // effectively final.
        int[] chosen = {-1};
        like.sortDialog.show();
        // The singer sort reports 1 to the callback and closes the dialog.
        new MineLikeSortSingerListener(like, r -> chosen[0] = r).onClick(null);
        assertFalse(like.sortDialog.isShowing());
        assertEquals(1, chosen[0]);
        // Uses the list-click form of the listener with no dialog, at position 0, the only song.
        new MineLikeShareListener(like, 0).onClick(null, 0);
        // The started intent is read from the application's shadow, not from an activity's.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("type_operate", -1));

        FragmentMineLocal local = new FragmentMineLocal();
        local.infoList = songs;
        local.sortDialog = new Dialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        local.sortDialog.show();
        new MineLocalSortExitListener(local).onClick(null);
        assertFalse(local.sortDialog.isShowing());
        local.sortDialog.show();
        // `chosen` still holds 1 from the likes check, so this assertion only passes if the
        // song-name sort on My local wrote 2.
        new MineLocalSortSongListener(local, r -> chosen[0] = r).onClick(null);
        assertFalse(local.sortDialog.isShowing());
        assertEquals(2, chosen[0]);
        new MineLocalShareListener(local, 0).onClick(null, 0);
        share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getIntExtra("type_operate", -1) == 1);
    }
}
