package com.cydalin.ui.group;

import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.Marker;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.group.util.GroupUtils;

import java.util.List;

/**
 * Room (group) names and the current user's rights on a device or scene by its room: the home's
 * manager may use and manage everything; others may use what is in the default room or in a room
 * they belong to, and manage what is in a room they manage or own.
 */
public class GroupPermissionHelper {

    public static String getGroupName(DeviceGroup group) {
        return GroupUtils.getRoomName(group);
    }

    public static String getZoneName(DeviceGroup group) {
        return getGroupName(group);
    }

    public static String getDisplayName(DeviceGroup group) {
        return getGroupName(group);
    }

    public static int indexOfUser(int userId, List<GroupBindUser> users) {
        return GroupUtils.findPositionById(userId, users);
    }

    private static DeviceGroup groupOf(Marker marker) {
        if (marker instanceof DeviceBase) {
            return ComponentLocator.getDeviceSceneManager().getGroupOfDevice(((DeviceBase) marker).id);
        } else if (marker instanceof ControlScene) {
            return ComponentLocator.getDeviceSceneManager().getZoneOfScene(((ControlScene) marker).sceneId);
        }
        return null;
    }

    /**
     * A null marker has no rights. A device or scene in no room is open to every member.
     */
    public static boolean hasPermission(Marker marker) {
        if (marker == null) {
            return false;
        }
        if (FamilyManager.isFamilyHead()) {
            return true;
        }
        DeviceGroup group = groupOf(marker);
        return group == null || group.isExpanded()
                || ComponentLocator.getDeviceSceneManager().isZoneMember(group)
                || ComponentLocator.getDeviceSceneManager().isZoneManager(group);
    }

    public static boolean hasManagePermission(Marker marker) {
        return marker != null && GroupUtils.canEdit(marker);
    }

    public static boolean hasDevicePermission(Marker marker) {
        return hasPermission(marker);
    }

    public static boolean checkPermission(Marker marker) {
        return hasPermission(marker);
    }

    public static boolean canOperate(Marker marker) {
        return hasPermission(marker);
    }

    public static boolean canControl(Marker marker) {
        return hasPermission(marker);
    }

    public static boolean canUnlock(Marker marker) {
        return hasPermission(marker);
    }

    public static boolean isMember(Marker marker) {
        return hasPermission(marker);
    }

    public static boolean isGroupMember(Marker marker) {
        return hasPermission(marker);
    }
}
