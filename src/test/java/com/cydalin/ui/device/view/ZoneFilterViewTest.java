/*
 * Builds the room filter view on its own, with no activity, fills it with three rooms and one
 * preselected room, then reads its checkbox rows. It checks that a chosen room is matched by group
 * id and not by object, and that toggling the boxes changes the list the view returns.
 */
package com.cydalin.ui.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** D2: the device list's room filter, two rooms a row, remembers chosen rooms by id. */
@RunWith(RobolectricTestRunner.class)
public class ZoneFilterViewTest {

    @Test
    public void chosenRoomsAreKeptByIdAndToggledByTheirBoxes() {
        Application app = RuntimeEnvironment.getApplication();
        // ResourceUtil is initialised before the view is constructed.
        ResourceUtil.init(app);
        ZoneFilterView filter = new ZoneFilterView(app);
        filter.setData(Arrays.asList(new DeviceGroup(1, "Hall"), new DeviceGroup(2, "Kitchen"), new DeviceGroup(3, "Bedroom")));
        // a room chosen earlier comes back as another object with the same id
        filter.setCheckedList(new ArrayList<>(Arrays.asList(new DeviceGroup(2, "Kitchen"))));

        LinearLayout rows = (LinearLayout) filter.findViewById(R.id.filter_layout);
        // Three rooms at two per row make two rows, plus the title row: 1 + 2 = 3 children.
        assertEquals(1 + 2, rows.getChildCount()); // title, then rows of two and one
        // Row 1 holds the first two rooms in its one_item and two_item boxes; row 2 holds only the
        // third room, in one_item.
        CheckBox hall = (CheckBox) rows.getChildAt(1).findViewById(R.id.one_item);
        CheckBox kitchen = (CheckBox) rows.getChildAt(1).findViewById(R.id.two_item);
        CheckBox bedroom = (CheckBox) rows.getChildAt(2).findViewById(R.id.one_item);
        assertFalse(hall.isChecked());
        // Kitchen is checked even though its group object is not the one passed to setData, so the
        // match is by id.
        assertTrue(kitchen.isChecked());

        kitchen.setChecked(false);
        bedroom.setChecked(true);
        // After Kitchen is unchecked and Bedroom checked, only group 3 remains chosen.
        assertEquals(1, filter.getCheckedItemList().size());
        assertEquals(3, filter.getCheckedItemList().get(0).groupId);
    }
}
