/*
 * Drives the device tab's presenter through a hand-built data source and a view that records what
 * it is told. The source answers rooms, devices per room and the admin flag straight from its
 * fields, and the view keeps the last value each callback got. The single test starts the
 * presenter, switches rooms while it edits the source's map, and checks which of the room-empty
 * and home-empty signals reached the view.
 */
package com.cydalin.ui.home.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** D2: the device tab opens on the first room and tells an empty room from a home without devices. */
@RunWith(RobolectricTestRunner.class)
public class DevicePresenterTest {

    /**
     * Reads its fields on every call, so map changes the test makes after start() show up in the
     * next query. hasDevices is true when any room's list is non-empty, and getDevices gives null
     * for a room that was never put.
     */
    static class Source extends DeviceDataSource {
        List<DeviceGroup> rooms = new ArrayList<>();
        Map<DeviceGroup, List<DeviceBase>> devices = new HashMap<>();
        boolean admin;
        @Override public List<DeviceGroup> getRooms() { return rooms; }
        @Override public boolean hasDevices() { for (List<DeviceBase> l : devices.values()) if (!l.isEmpty()) return true; return false; }
        @Override public boolean isFamilyAdmin() { return admin; }
        @Override public List<DeviceBase> getDevices(DeviceGroup room) { return devices.get(room); }
    }

    static class View implements DeviceContract.View {
        /**
         * These are boxed so an unset value stays null; asserting on one the presenter never set
         * fails with a NullPointerException on unboxing.
         */
        Boolean addable, roomEmpty;
        boolean homeEmpty;
        List<DeviceBase> shown;
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public BasePresenter getPresenter() { return null; }
        @Override public void showRooms(List<DeviceGroup> rooms) { }
        @Override public void setAddable(boolean a) { addable = a; }
        @Override public void showRoomEmpty(boolean e) { roomEmpty = e; }
        @Override public void showEmptyDevices() { homeEmpty = true; }
        @Override public void showDevices(List<DeviceBase> d) { shown = d; }
        @Override public void refreshView() { }
    }

    @Test
    public void firstRoomIsShownAndEmptinessIsTold() {
        DeviceGroup living = new DeviceGroup(1, "living"), bed = new DeviceGroup(2, "bed");
        DeviceBase lamp = new DeviceBase("lamp", 1, CategoryType.Switcher) {
            @Override public JsonResult transformRealTimeStatus(String s) { return null; }
        };
        Source source = new Source();
        source.rooms = Arrays.asList(living, bed);
        source.devices.put(living, Arrays.asList(lamp));
        // Bed gets an empty list rather than no entry, so it counts as an empty room while the
        // home, through the lamp, still has devices.
        source.devices.put(bed, Collections.<DeviceBase>emptyList());
        source.admin = true;
        View view = new View();
        DevicePresenter presenter = new DevicePresenter(view, source);

        presenter.start();
        assertTrue(view.addable);
        assertSame(living, presenter.getSelectedRoom());
        assertEquals(Arrays.asList(lamp), view.shown);
        assertFalse(view.roomEmpty);

        presenter.selectRoom(bed);
        assertTrue(view.roomEmpty);
        assertFalse(view.homeEmpty);

        // Emptying the only room that had a device makes hasDevices false, so reselecting living
        // is expected to report the whole home as empty.
        source.devices.put(living, Collections.<DeviceBase>emptyList());
        presenter.selectRoom(living);
        assertTrue(view.homeEmpty);
        presenter.onDestroy();
    }
}
