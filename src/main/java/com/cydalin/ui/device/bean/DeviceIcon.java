/*
 * Maps each device category to three drawable ids: normalId, oflineId and addId. getDeviceIcon
 * finds the entry for a category and falls back to Unknown when no entry matches.
 * DeviceItem.getDeviceIcon then picks between normalId and oflineId from that entry, depending on
 * whether the device is disconnected. Adding a category means adding one entry here with its three
 * drawables; no other code in this enum needs to change.
 */
package com.cydalin.ui.device.bean;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public enum DeviceIcon{
    CentralBox(CategoryType.CentralBox,R.drawable.device_icon_gateway_on,R.drawable.device_icon_gateway_offline,R.drawable.home_icon_gateway),
    SensorDoorContact(CategoryType.SensorDoorContact,R.drawable.device_icon_sensor_off,R.drawable.device_icon_sensor_offline,R.drawable.home_icon_sensor),
    SensorTemperHumidity(CategoryType.SensorTemperHumidity,R.drawable.device_tem_hum,R.drawable.device_tem_hum_offline,R.drawable.device_tem_hum),
    SensorInfrared(CategoryType.SensorInfrared,R.drawable.device_icon_infrareddetector_on,R.drawable.device_icon_infrareddetector_offline,R.drawable.home_icon_infrareddetector),
    IPC(CategoryType.IPC,R.drawable.device_icon_ipcamera_on,R.drawable.device_icon_ipcamera_offline,R.drawable.device_icon_ipcamera_on),
    Doorbell(CategoryType.Doorbell,R.drawable.device_icon_doorbell_on,R.drawable.device_icon_doorbell_offline,R.drawable.device_icon_doorbell_on),
    DoorbellYW(CategoryType.Doorbell,R.drawable.device_icon_doorbell_on,R.drawable.device_icon_doorbell_offline,R.drawable.device_icon_doorbell_on),
    DoorLock(CategoryType.DoorLock,R.drawable.device_icon_locker_off,R.drawable.device_icon_locker_offline,R.drawable.home_icon_locker),
    DoorLockYW(CategoryType.DoorLockYW,R.drawable.device_icon_locker_off,R.drawable.device_icon_locker_offline,R.drawable.home_icon_locker),
    MDB(CategoryType.MDB,R.drawable.device_icon_tsdoorbell_on,R.drawable.device_icon_tsdoorbell_offline,R.drawable.device_icon_tsdoorbell_on),
    MDBYW(CategoryType.MdbYW,R.drawable.device_icon_tsdoorbell_on,R.drawable.device_icon_tsdoorbell_offline,R.drawable.device_icon_tsdoorbell_on),
    Curtain(CategoryType.Curtain,R.drawable.device_icon_curtain_off,R.drawable.device_icon_curtain_offline,R.drawable.home_icon_curtain),
    Switcher(CategoryType.Switcher,R.drawable.device_icon_switch3_on,R.drawable.device_icon_switch3_off,R.drawable.home_icon_switch),
    Outlet(CategoryType.Outlet,R.drawable.device_icon_socket_on,R.drawable.device_icon_socket_offline,R.drawable.home_icon_socket),
    SmartDoor(CategoryType.SmartDoor,R.drawable.device_icon_door_off,R.drawable.device_icon_door_offline,R.drawable.home_icon_door),
    GasSensor(CategoryType.GasSensor,R.drawable.device_icon_gasdetector_on,R.drawable.device_icon_gasdetector_offline,R.drawable.home_icon_gasdetector),
    SmokeSensor(CategoryType.SmokeSensor,R.drawable.device_icon_smokedetector_on,R.drawable.device_icon_smokedetector_offline,R.drawable.home_icon_smokedetector),
    WaterSensor(CategoryType.WaterSensor,R.drawable.device_icon_waterdetector_on,R.drawable.device_icon_waterdetector_offline,R.drawable.home_icon_waterdetector),
    Unknown(CategoryType.Unknown,R.drawable.device_icon_unknown_on,R.drawable.device_icon_unknown_offline,R.drawable.device_icon_unknown_on);

    /**
     * Category that getDeviceIcon matches on. Several entries can share one category, as Doorbell
     * and DoorbellYW do.
     */
    public final CategoryType type;
    public final int normalId;//正常状态
    public final int oflineId;//离线状态
    public final int addId;//添加

    /**
     * Arguments run category, normal drawable, offline drawable, then addId drawable.
     */
    DeviceIcon(CategoryType type, int normalId, int oflineId, int addId) {
        this.type = type;
        this.normalId = normalId;
        this.oflineId = oflineId;
        this.addId = addId;
    }

    /**
     * Searches linearly in declaration order and returns the first entry whose type is the
     * identical constant. Where two entries share a type, the earlier one wins, so
     * CategoryType.Doorbell returns Doorbell.
     */
    public static DeviceIcon getDeviceIcon(CategoryType type){
        for (DeviceIcon item : values()) {
            if (item.type == type) {
                return item;
            }
        }
        // With this fallback, callers get an entry rather than null and can read the drawable
        // fields directly.
        return Unknown;
    }
}
