/*
 * Maps a device category to a pair of drawable resources. getDevIconType scans the constants in
 * declaration order and returns the first one whose category matches, falling back to Normal.
 * Callers then read getEnableDraw or getDisableDraw for the state they show.
 */
package com.cydalin.ui.asr.bean;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public enum DevIconType {
    Normal(null, R.drawable.voice_device_equipment_on, R.drawable.voice_device_equipment_offline),
    DoorLock(CategoryType.DoorLock, R.drawable.voice_device_locker_on, R.drawable.voice_device_locker_on),
    DoorLockYW(CategoryType.DoorLockYW, R.drawable.voice_device_locker_on, R.drawable.voice_device_locker_on),
    SmartDoor(CategoryType.SmartDoor, R.drawable.voice_device_door_on, R.drawable.voice_device_door_offline),
    IPC(CategoryType.IPC, R.drawable.voice_device_ipcamera_on, R.drawable.voice_device_ipcamera_offline),
    MDB(CategoryType.MDB, R.drawable.voice_device_tsdoorbell_on, R.drawable.voice_device_tsdoorbell_offline),
    SWITCHER(CategoryType.Switcher, R.drawable.voice_device_switch_on, R.drawable.voice_device_switch_offline),
    OUTLET(CategoryType.Outlet, R.drawable.voice_device_socket_on, R.drawable.voice_device_socket_offline),
    CurtainOpen(CategoryType.Curtain, R.drawable.voice_device_curtain_on, R.drawable.voice_device_curtain_offline),
    /**
     * CurtainOpen and CurtainClose share CategoryType.Curtain, so a lookup by category returns
     * CurtainOpen; CurtainClose is reached only by naming it directly.
     */
    CurtainClose(CategoryType.Curtain, R.drawable.voice_device_curtainoff_on, R.drawable.voice_device_curtainoff_offline),;

    private CategoryType mType;
    private int mEnableDraw;
    private int mDisableDraw;
    private boolean mIsOpen;

    /**
     * The second argument is stored as the disable drawable and the third as the enable drawable;
     * for IPC, the "_on" resource becomes mDisableDraw.
     */
    DevIconType(CategoryType type, int disable, int enable) {
        mType = type;
        mEnableDraw = enable;
        mDisableDraw = disable;
    }


    /**
     * Categories are compared by identity. A null type matches Normal first, and a category with
     * no constant also yields Normal.
     */
    public static DevIconType getDevIconType(CategoryType type) {
        for (DevIconType devIconType : DevIconType.values()) {
            if (devIconType.mType == type) {
                return devIconType;
            }
        }
        return Normal;
    }

    public int getEnableDraw() {
        return mEnableDraw;
    }

    public int getDisableDraw() {
        return mDisableDraw;
    }

}
