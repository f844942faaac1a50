/*
 * Supplies the device tab presenter with the room list, a check for any device at all, the
 * family-head flag and one room's sorted devices; its registry base also holds the presenter's
 * listeners.
 */
package com.cydalin.ui.home.device;

import com.cydalin.business.zone.GroupManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.CallbackRegistry;
import com.cydalin.util.DeviceSortHelper;

import java.util.List;

public class DeviceDataSource extends CallbackRegistry {
    public List<DeviceGroup> getRooms() {
        return GroupManager.getInstance().getZones();
    }

    //是否有设备
    public boolean hasDevices() {
        // This counts devices across the whole device center, not one room, so it tells an empty
        // room apart from having no devices at all.
        return DeviceCenter.getInstance().getDevices().size() > 0;
    }

    //是否是家庭管理员 默认,管理员,普通成员
    public boolean isFamilyAdmin() {
        return FamilyManager.isFamilyHead();
    }

    //某个分组下的设备数据
    public List<DeviceBase> getDevices(DeviceGroup room) {
        List<DeviceBase> list = GroupManager.getInstance().getDevices(room);
        DeviceSortHelper.getInstance().sortList(list, false);
        return list;
    }
}
