/*
 * Static helpers for zone (device group) screens: finding a user by id in a bound-user list,
 * choosing a group's display name, and deciding whether the current user may edit a device or
 * scene.
 */
package com.cydalin.ui.group.util;

import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.Marker;
import com.cydalin.main.AppBootstrap;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;

import java.util.List;

public class GroupUtils {
    /**
     * Returns the index of the first user whose id equals the given id, or -1 for a null, empty or
     * non-matching list; for example, id 7 in users [3, 7, 7] gives 1.
     */
    public static int findPositionById(int id, List<GroupBindUser> groupUsers) {
        int position = -1;
        if (groupUsers == null || groupUsers.isEmpty()) {
            return position;
        }
        int i = 0;
        for (i = 0; i < groupUsers.size(); i++) {
            GroupBindUser user = groupUsers.get(i);
            if (id == user.id) {
                return i;
            }
        }
        return position;
    }

    /**
     * 获取分组名称
     */
    public static final String getRoomName(DeviceGroup group) {
        if (group != null) {
            // An expanded group shows the default room name from resources instead of its own
            // groupName; a null group gives an empty string.
            return group.isExpanded() ? AppBootstrap.getInstance().getAppContext().getString(R.string.room_detail_name_default) : group.groupName;
        } else {
            return "";
        }
    }

    /**
     * 判断当前用户是否能编辑
     */
    public static boolean canEdit(Marker marker) {
        // The family head may edit everything. Otherwise the marker's zone is found from its
        // device id or scene id, and a found zone allows editing when it is expanded or the
        // current user manages it. Other marker types, a null marker or no zone give false.
        if (FamilyManager.isFamilyHead()) {
            return true;
        }

        DeviceGroup group = null;
        if (marker != null) {
            if (marker instanceof DeviceBase) {
                group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(((DeviceBase) marker).id);
            } else if (marker instanceof ControlScene) {
                group = ComponentLocator.getDeviceSceneManager().getZoneOfScene(((ControlScene) marker).sceneId);
            }
        }
        boolean result = false;
        if (group != null) {
            result = (group.isExpanded() || ComponentLocator.getDeviceSceneManager().isZoneManager(group) || ComponentLocator.getDeviceSceneManager().isZoneManager(group));
        }
        return result;
    }
}
