package com.cydalin.ui.entrance;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.utils.UserTokenHelper;
import com.cydalin.util.DeviceSortHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** D7: the device order shown on the device tab and kept by CommonSortActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSortOrderTest {

    private static DeviceBase dev(String id, CategoryType type) {
        return new DeviceBase(id, 1, type) {
            @Override public JsonResult transformRealTimeStatus(String s) { return null; }
        };
    }

    private static List<String> ids(List<DeviceBase> list) {
        List<String> out = new ArrayList<>();
        for (DeviceBase d : list) out.add(d.id);
        return out;
    }

    @Test
    public void firstSortIsByTypeThenTheSavedOrderWinsAndNewDevicesGoLast() {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication(), new UserTokenHelper(),
                AppContext.getInstance().getAppConfig()); // as UserModule does at start
        DeviceSortHelper helper = DeviceSortHelper.getInstance(); // no user: a fresh helper
        ArrayList<DeviceBase> list = new ArrayList<>(Arrays.asList(
                dev("box", CategoryType.CentralBox), dev("cam", CategoryType.IPC),
                dev("lock", CategoryType.DoorLock), dev("sw", CategoryType.Switcher)));
        helper.sortList(list, false);
        assertEquals(Arrays.asList("lock", "cam", "sw", "box"), ids(list));

        // the user drags the switch to the top and saves
        helper.recordOrder(Arrays.asList(list.get(2), list.get(0), list.get(1), list.get(3)));
        list.add(0, dev("new", CategoryType.DoorLock));
        helper.sortList(list, false);
        assertEquals(Arrays.asList("sw", "lock", "cam", "box", "new"), ids(list));

        // a removed device no longer holds a place; the type sort leaves the saved order alone
        helper.removeOrderItem("sw");
        helper.sortList(list, false);
        assertEquals(Arrays.asList("lock", "cam", "box", "new", "sw"), ids(list));
        helper.sortList(list, true);
        assertEquals(Arrays.asList("lock", "new", "cam", "sw", "box"), ids(list));
    }
}
