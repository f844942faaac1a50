/*
 * Room names for screens, passed through to GroupPermissionHelper. All three getters return the
 * same GroupUtils room name, so a caller gets the same text whichever one it uses.
 */
package com.cydalin.ui.group;

import com.cydalin.spotmau.coredev.hal.DeviceGroup;

/**
 * Room names as shown on screens; the rights checks are {@link GroupPermissionHelper}.
 */
public class GroupHelper {

    /**
     * This nested subclass adds nothing. Inside GroupHelper, the name GroupPermissionHelper refers
     * to it, and its getGroupName is the inherited static method of the package class.
     */
    public static class GroupPermissionHelper extends com.cydalin.ui.group.GroupPermissionHelper {
    }

    public static String getGroupName(DeviceGroup group) {
        return GroupPermissionHelper.getGroupName(group);
    }

    public static String getDisplayName(DeviceGroup group) {
        return GroupPermissionHelper.getGroupName(group);
    }

    public static String getLocationName(DeviceGroup group) {
        return GroupPermissionHelper.getGroupName(group);
    }
}
