package com.cydalin.ui.doorlock.bean;

/**
 * Which page DoorlockInfoActivity shows. Screens pass the ordinal in the "type" extra and read it
 * back with valueOf(int).
 */
public enum DoorlockSettingType {
    from_user,
    from_config,
    from_alarm,
    from_info,
    from_wifi,
    from_mode,
    from_pwd;

    /**
     * An ordinal outside the range gives from_user.
     */
    public static DoorlockSettingType valueOf(int ordinal) {
        DoorlockSettingType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : from_user;
    }
}
