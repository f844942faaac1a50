/*
 * Starting the HelpTools service adds one floating window of TYPE_SYSTEM_ALERT. Picking the first
 * device from the popup list fills the overlay with that device's masked id and link state, and
 * destroying the service removes the window.
 */
package com.cydalin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** P1: the developer overlay floats over the app and shows a picked device's id (masked) and link state. */
public class HelpToolsTest extends ShellTest {

    @Test
    public void overlayShowsThePickedDevice() {
        // Putting the device into the device center gives the picker one row to offer.
        device("plug-000012345", "Kettle", CategoryType.Outlet);
        ServiceController<HelpTools> tools = Robolectric.buildService(HelpTools.class).create().startCommand(0, 1);
        List<View> windows = windows();
        assertEquals(1, windows.size());
        View overlay = windows.get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);

        overlay.findViewById(R.id.tv_ht_selectdev).performClick();
        ListView devices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_listview_layout);
        // Position 0 is the only row, the Kettle.
        devices.performItemClick(null, 0, 0);
        // The id "plug-000012345" is shown with only its last five characters, behind "***".
        assertEquals("***12345", ((TextView) overlay.findViewById(R.id.tv_ht_devId)).getText().toString());
        assertTrue(((TextView) overlay.findViewById(R.id.tv_ht_con)).getText().toString().startsWith("false(loc)"));
        // destroy must remove the overlay; the next line checks that no window is left.
        tools.destroy();
        assertTrue(windows().isEmpty());
    }

    /**
     * Reads the views that the shadow window manager holds, which are the windows added through
     * WINDOW_SERVICE.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
