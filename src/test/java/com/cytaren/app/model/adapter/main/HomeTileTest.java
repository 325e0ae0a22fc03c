/*
 * Feeds HomeGridAdapter four Product items, clicks the left, centre and right images of row 0, and
 * checks the sceneid and scenename of each SceneDialogActivity started. It then rebinds the same
 * view to row 1, which holds one item, and checks that the cells left over are blank and open
 * nothing. Last, it opens SceneDialogActivity with the left tile's intent and waits until
 * PlaybackController's static playlist has songs.
 */
package com.cytaren.app.model.adapter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytaren.app.Host;
import com.cytaren.app.bean.Product;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.appwyq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A home tile opens its scene, and the scene dialog loads that scene's playlist. */
@RunWith(RobolectricTestRunner.class)
public class HomeTileTest {

    @Test
    public void homeTileOpensTheScenePlaylist() {
        Host.backend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List items = new ArrayList();
        // Ids and names pair by index; with three cells per row, index 3 (id 11) is alone in row
        // 1.
        int[] ids = {12, 13, 14, 11};
        String[] names = {"起床", "运动", "在路上", "工作"};
        for (int i = 0; i < 4; i++) {
            Product item = new Product();
            item.id = ids[i];
            item.title = names[i];
            items.add(item);
        }
        HomeGridAdapter adapter = new HomeGridAdapter(LayoutInflater.from(activity));
        adapter.setInfoList(items);
        // Row 0 covers items 0 to 2: left is id 12, centre 13 and right 14.
        View row = adapter.getView(0, null, null);

        row.findViewById(R.id.homeitem_image_center).performClick();
        // The scene id arrives as text: item id 13 becomes "13".
        assertEquals("13", nextScene().getStringExtra("sceneid"));
        row.findViewById(R.id.homeitem_image_right).performClick();
        assertEquals("在路上", nextScene().getStringExtra("scenename"));
        row.findViewById(R.id.homeitem_image_left).performClick();
        Intent open = nextScene();
        assertEquals("12", open.getStringExtra("sceneid"));
        assertEquals("起床", open.getStringExtra("scenename"));

        // Row 1 holds 工作 alone: reusing row 0's view, it keeps none of row 0's other cells
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.homeitem_text_center)).getText().toString());
        row.findViewById(R.id.homeitem_image_right).performClick();
        // Null means clicking the empty right cell started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Opens the dialog with the left tile's intent, which carries scene "12".
        SceneDialogActivity dialog = Robolectric.buildActivity(SceneDialogActivity.class, open).setup().get();
        // The playlist fills after the dialog is created, so this polls until it has at least one
        // song.
        Host.until(() -> PlaybackController.playlist != null && PlaybackController.playlist.size() > 0);
        assertTrue(PlaybackController.playlist.size() > 0);
    }

    private static Intent nextScene() {
        // Fails unless the next started activity is the scene dialog, and returns its intent so
        // the caller can check the extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SceneDialogActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
