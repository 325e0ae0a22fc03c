/*
 * Builds a SceneAdapter over a FragmentPlayer whose private scenePopup is replaced, by reflection,
 * with a real PopupWindow. The first test clicks two tiles and checks that the popup closes and
 * that the next started activity is SceneDialogActivity with the tile's scene id and name. The
 * second test binds a row built for page 1 to page 0, reusing its view, and checks that every
 * bottom tile is visible again.
 */
package com.cytaren.app.model.adapter.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cytaren.app.control.activity.dialog.SceneDialogActivity;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.appwyq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Tiles 7 and 8 of the player's scene popup close the popup and open their own scene, like the
 * other ten tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTilesTest {

    @Test
    public void tilesSevenAndEightOpenTheirScenes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentPlayer player = new FragmentPlayer();
        // A small popup over a bare view is enough, since only whether it is showing gets checked.
        PopupWindow popup = new PopupWindow(new View(activity), 10, 10);
        Field field = FragmentPlayer.class.getDeclaredField("scenePopup");
        field.setAccessible(true);
        // scenePopup is private, so reflection puts this popup where the tiles' clicks will
        // dismiss it.
        field.set(player, popup);
        SceneAdapter adapter = new SceneAdapter(player, LayoutInflater.from(activity));

        // The popup is shown before each click, so the assertion after it proves that this click
        // closed it.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The fourth bottom tile of page 0 and, below, the first top tile of page 1 are the two
        // tiles under test.
        adapter.getView(0, null, null).findViewById(R.id.sceneitem_image_bottomfour).performClick();
        assertFalse(popup.isShowing());
        assertScene("30", "XXOO");

        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        adapter.getView(1, null, null).findViewById(R.id.sceneitem_image_topone).performClick();
        assertFalse(popup.isShowing());
        assertScene("24", "睡觉");
    }

    @Test
    public void rowRecycledFromPageOneShowsAllTilesOnPageZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneAdapter adapter = new SceneAdapter(new FragmentPlayer(), LayoutInflater.from(activity));
        View row = adapter.getView(1, null, null);
        // Passing the page 1 row as the reused view makes the adapter rebind it for page 0.
        adapter.getView(0, row, null);
        for (int id : new int[] {R.id.sceneitem_image_bottomone, R.id.sceneitem_image_bottomtwo,
                R.id.sceneitem_image_bottomthree, R.id.sceneitem_image_bottomfour}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    private static void assertScene(String id, String name) {
        // Reads the next started activity from the application shadow, which also consumes it, so
        // each check sees only its own tile's intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SceneDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("sceneid"));
        assertEquals(name, next.getStringExtra("scenename"));
    }
}
