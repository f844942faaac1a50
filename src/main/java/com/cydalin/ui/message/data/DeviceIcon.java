/*
 * Maps each device category to the drawable shown for it, with Unknown as the catch-all. Callers
 * look up an entry through get and read its public iconId.
 */
package com.cydalin.ui.message.data;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public enum DeviceIcon {
    CBox(CategoryType.CentralBox, R.drawable.home_icon_gateway),
    /**
     * Lock and LockYW share one icon, as do DoorBell and DoorBellYW, so iconId alone cannot tell
     * these categories apart.
     */
    Lock(CategoryType.DoorLock, R.drawable.home_icon_locker),
    LockYW(CategoryType.DoorLockYW, R.drawable.home_icon_locker),
    SmartDoor(CategoryType.SmartDoor, R.drawable.home_icon_door),
    Infrared(CategoryType.SensorInfrared, R.drawable.home_icon_infrareddetector),
    DoorContact(CategoryType.SensorDoorContact, R.drawable.home_icon_sensor),
    IPC(CategoryType.IPC, R.drawable.home_icon_ipcamera),
    MDB(CategoryType.MDB, R.drawable.home_icon_tsdoorbell),
    Switch(CategoryType.Switcher, R.drawable.home_icon_switch),
    Outlet(CategoryType.Outlet, R.drawable.home_icon_socket),
    GasSensor(CategoryType.GasSensor, R.drawable.home_icon_gasdetector),
    SmokeSensor(CategoryType.SmokeSensor, R.drawable.home_icon_smokedetector),
    WaterSensor(CategoryType.WaterSensor, R.drawable.home_icon_waterdetector),
    Curtain(CategoryType.Curtain, R.drawable.home_icon_curtain),
    DoorBell(CategoryType.Doorbell, R.drawable.home_icon_doorbell),
    DoorBellYW(CategoryType.DoorbellYW, R.drawable.home_icon_doorbell),
    Unknown(CategoryType.Unknown, R.drawable.home_icon_unknown);

    DeviceIcon(CategoryType type, int iconId){
        this.type = type;
        this.iconId = iconId;
    }

    public CategoryType type;
    public int iconId;

    /**
     * Linear scan in declaration order that compares categories by identity. The first match wins,
     * and a null or unlisted category returns Unknown rather than null.
     */
    public static DeviceIcon get(CategoryType type){
        for(DeviceIcon item: values()){
            if (item.type == type){
                return item;
            }
        }
        return Unknown;
    }
}
