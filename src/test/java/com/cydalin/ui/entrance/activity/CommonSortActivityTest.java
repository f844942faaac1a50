/*
 * Both tests share one helper. A signed-in home holds two switches or two scenes, and the sort
 * page opens with them. The first row's handle is dragged down by one and a half row heights and
 * the order is saved from the title bar; the page is then built again to find the moved row in
 * second place. An empty intent gives devices, while the from_type extra set to false gives
 * scenes.
 */
package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.Fingers;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D7: a device or scene row is dragged by its handle below the next one, and the new order is kept. */
public class CommonSortActivityTest extends ShellTest {

    /**
     * Device rows and scene rows use different name views; when the device view is absent, the
     * scene view is read.
     */
    private static String name(RecyclerView list, int row) {
        TextView device = list.getChildAt(row).findViewById(R.id.dev_name_view);
        return (device != null ? device : (TextView) list.getChildAt(row).findViewById(R.id.scene_name_view)).getText().toString();
    }

    /** Drags the first row by its handle below the second and saves; the screen opened again keeps that order. */
    private static void dragFirstBelowSecond(Intent intent, int handle) {
        CommonSortActivity page = Robolectric.buildActivity(CommonSortActivity.class, intent).setup().get();
        final RecyclerView list = page.findViewById(R.id.dev_list);
        assertTrue(until(() -> list.getChildCount() == 2));
        final String first = name(list, 0);

        // A drag of 1.5 row heights passes the second row's middle: a 100 px row gives 100 * 3 / 2
        // = 150 px, in integer division.
        Fingers.drag(list.getChildAt(0).findViewById(handle), list.getChildAt(0).getHeight() * 3 / 2);
        // The move shows up through the list's own layout pass, so the test waits instead of
        // checking at once.
        assertTrue(until(() -> name(list, 1).equals(first)));
        page.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(page.isFinishing());

        // A fresh activity built from the same intent can only show the moved order if the save
        // was stored.
        final RecyclerView again = Robolectric.buildActivity(CommonSortActivity.class, intent).setup().get().findViewById(R.id.dev_list);
        assertTrue(until(() -> again.getChildCount() == 2));
        assertEquals(first, name(again, 1));
    }

    @Test
    public void aDeviceDraggedByItsHandleKeepsItsNewPlace() {
        signIn(7, 3, "family_head");
        device("s1", "Hall switch", CategoryType.Switcher);
        device("s2", "Porch switch", CategoryType.Switcher);
        dragFirstBelowSecond(new Intent(), R.id.dev_handle_view);
    }

    @Test
    public void aSceneDraggedByItsHandleKeepsItsNewPlace() {
        signIn(7, 3, "family_head");
        // Clears the cached scenes first, so exactly these two rows appear and the count of 2
        // holds.
        SceneManager.getInstance().resetSceneList();
        SceneManager.getInstance().putScene(new ControlScene(1, "Good night"));
        SceneManager.getInstance().putScene(new ControlScene(2, "Leave home"));
        dragFirstBelowSecond(new Intent().putExtra("from_type", false), R.id.scene_handle_view);
    }
}
