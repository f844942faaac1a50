/*
 * Maps each device category to a pair of tab-bar drawable ids, selected and normalId, with Unknown
 * as the fallback entry. getDeviceNavIcon finds the pair for a category by the same first-match
 * search that DeviceIcon uses. Each entry lists its selected drawable first, because of the
 * constructor's parameter order.
 */
package com.cydalin.ui.device.bean;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public enum DeviceNavIcon{
    CentralBox(CategoryType.CentralBox,R.drawable.device_tabbar_gateway_selected,R.drawable.device_tabbar_gateway_unselected),
    SensorDoorContact(CategoryType.SensorDoorContact,R.drawable.device_tabbar_sensor_selected,R.drawable.device_tabbar_sensor_unselected),
    SensorInfrared(CategoryType.SensorInfrared,R.drawable.device_tabbar_infrareddetector_selected,R.drawable.device_tabbar_infrareddetector_unselected),
    IPC(CategoryType.IPC,R.drawable.device_tabbar_ipcamera_selected,R.drawable.device_tabbar_ipcamera_unselected),
    Doorbell(CategoryType.Doorbell,R.drawable.device_tabbar_doorbell_selected,R.drawable.device_tabbar_doorbell_unselected),
    DoorbellYW(CategoryType.Doorbell,R.drawable.device_tabbar_doorbell_selected,R.drawable.device_tabbar_doorbell_unselected),
    DoorLock(CategoryType.DoorLock,R.drawable.device_tabbar_locker_selected,R.drawable.device_tabbar_locker_unselected),
    DoorLockYW(CategoryType.DoorLockYW,R.drawable.device_tabbar_locker_selected,R.drawable.device_tabbar_locker_unselected),
    MDB(CategoryType.MDB,R.drawable.device_tabbar_tsdoorbell_selected,R.drawable.device_tabbar_tsdoorbell_unselected),
    MDBYW(CategoryType.MdbYW,R.drawable.device_tabbar_tsdoorbell_selected,R.drawable.device_tabbar_tsdoorbell_unselected),
    Curtain(CategoryType.Curtain,R.drawable.device_tabbar_curtain_selected,R.drawable.device_tabbar_curtain_unselected),
    Switcher(CategoryType.Switcher,R.drawable.device_tabbar_switch_selected,R.drawable.device_tabbar_switch_unselected),
    Outlet(CategoryType.Outlet,R.drawable.device_tabbar_socket_selected,R.drawable.device_tabbar_socket_unselected),
    SmartDoor(CategoryType.SmartDoor,R.drawable.device_tabbar_door_selected,R.drawable.device_tabbar_door_unselected),
    GasSensor(CategoryType.GasSensor,R.drawable.device_tabbar_gasdetector_selected,R.drawable.device_tabbar_gasdetector_unselected),
    SmokeSensor(CategoryType.SmokeSensor,R.drawable.device_tabbar_smokedetector_selected,R.drawable.device_tabbar_smokedetector_unselected),
    WaterSensor(CategoryType.WaterSensor,R.drawable.device_tabbar_waterdetector_selected,R.drawable.device_tabbar_waterdetector_unselected),
    Unknown(CategoryType.Unknown,R.drawable.device_tabbar_doorbell_known,R.drawable.device_tabbar_doorbell_unknown);

    public final CategoryType type;
    /**
     * Receives the third constructor argument, the last drawable listed in each entry.
     */
    public final int normalId;
    /**
     * Receives the second constructor argument, the first drawable listed in each entry.
     */
    public final int selected;

    /**
     * Parameter order is selected before normalId, while the fields are declared the other way
     * round. Keep this order in mind when adding or editing entries.
     */
    DeviceNavIcon(CategoryType type, int selected, int normalId) {
        this.type = type;
        this.normalId = normalId;
        this.selected = selected;
    }

    /**
     * Returns the first entry in declaration order with the identical type, so Doorbell shadows
     * DoorbellYW for CategoryType.Doorbell. Unmatched categories get Unknown.
     */
    public static DeviceNavIcon getDeviceNavIcon(CategoryType type){
        for (DeviceNavIcon item : values()) {
            if (item.type == type) {
                return item;
            }
        }
        return Unknown;
    }
}
