package com.cydalin.ui.smartDoor.bean;

/**
 * Which page SmDoorInfoActivity shows. The smart door grid passes the ordinal in the "type" extra
 * and the activity reads it back with valueOf(int).
 */
public enum SmDoorSettingType {
    from_user,
    from_config;

    /**
     * An ordinal outside the range gives from_user.
     */
    public static SmDoorSettingType valueOf(int ordinal) {
        SmDoorSettingType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : from_user;
    }
}
