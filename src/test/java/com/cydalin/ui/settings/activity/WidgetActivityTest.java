/*
 * Sets up five switch devices in one default zone and loads the zones so the home page's devices
 * are offered. It then drives the quick-control settings page. A pick comes back as the select
 * screen's result, a comma-separated id list under common_id_list, and the title bar saves it.
 * With the toggle on, two picks are saved in their picked order and reopen as two rows. Five picks
 * are refused with a toast and the page stays open. Switching off and saving clears the stored ids
 * to an empty string.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.settings.utils.WidgetPrefs;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D8: the quick-control bar takes up to four devices picked on the select screen; more are refused, off clears it. */
public class WidgetActivityTest extends ShellTest {
    private WidgetActivity page;

    /**
     * Checks that the add button opens the select screen, then answers that request with RESULT_OK
     * and the given ids, as the select screen would.
     */
    private void pick(String ids) {
        page.findViewById(R.id.iv_widget_add).performClick();
        Intent select = shadowOf(page).getNextStartedActivity();
        assertEquals(WidgetSelectActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(page).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("common_id_list", ids));
    }

    private void save() {
        page.findViewById(R.id.tv_titlebar_right).performClick();
    }

    @Test
    public void upToFourPicksAreKeptAndOffClearsThem() {
        signIn(7, 3, "family_head");
        // Five devices, one more than the four the bar may take.
        for (int i = 1; i <= 5; i++) device("d" + i, "Lamp " + i, CategoryType.Switcher);
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,"
                + "\"bind_devices\":[\"d1\",\"d2\",\"d3\",\"d4\",\"d5\"]}]}");
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null); // the home page's devices are those offered
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 1));
        page = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        ((SettingItemView) page.findViewById(R.id.siv_widget_siwtch)).getSwitchToggleButton().setChecked(true);
        pick("d4,d2");
        save();
        assertTrue(page.isFinishing());
        assertTrue(WidgetPrefs.isWidgetShown());
        // The order d4,d2 is stored as picked, not sorted.
        assertEquals("d4,d2", WidgetPrefs.getWidgetCommonId());

        page = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rv_widget_list)).getAdapter().getItemCount());
        pick("d1,d2,d3,d4,d5");
        save();
        assertEquals(page.getString(R.string.widget_add_err), toast());
        assertFalse(page.isFinishing());
        ((SettingItemView) page.findViewById(R.id.siv_widget_siwtch)).getSwitchToggleButton().setChecked(false);
        save();
        assertFalse(WidgetPrefs.isWidgetShown());
        assertEquals("", WidgetPrefs.getWidgetCommonId());
    }
}
