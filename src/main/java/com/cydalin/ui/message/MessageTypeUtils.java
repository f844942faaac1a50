/*
 * Matches a message's customGo type against fixed type names and pulls the type and home id out of
 * an SMessage. Each predicate calls equals on the constant, so a null type gives false.
 * isGrantHomePermEvent combines the type check with a comparison against the current family id.
 */
package com.cydalin.ui.message;

import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.message.data.MessageExtras;

public class MessageTypeUtils {

    public static boolean isUnbindCenterFromHome(String type) {
        return "UNBIND_CENTER_FROM_HOME".equals(type);
    }

    public static boolean isSceneUpdatedByManager(String type) {
        return "SCENE_UPDATED_BY_MANAGER".equals(type);
    }

    public static boolean isUserDeleted(String type) {
        return "USER_HAS_BEEN_DELETED".equals(type);
    }

    public static boolean isRemoveFromHome(String type) {
        return "REMOVE_FROM_HOME".equals(type);
    }


    public static boolean isUnbindDeviceFromHome(String type) {
        return "UNBIND_DEVICE_FROM_HOME".equals(type);
    }


    public static boolean isGrantHomePerm(String type) {
        return "GRANT_HOME_PERM".equals(type);
    }

    /**
     * True only for GRANT_HOME_PERM messages that belong to the current family. For example, a
     * message with home id 12 is true when FamilyManager.getId() is 12 and false otherwise.
     */
    public static boolean isGrantHomePermEvent(SMessage message) {
        String type = getMessageCustomGo(message);
        int homeId = getHomeId(message);
        return "GRANT_HOME_PERM".equals(type) && homeId == FamilyManager.getId();
    }



    public static boolean isHomeNameUpdate(String type) {
        return "HOME_NAME_UPDATE".equals(type);
    }

    public static boolean isNewDeviceBind(String type) {
        return "NEW_DEVICE_BIND".equals(type);
    }

    public static boolean isRingingBell(String type) {
        return "EVENT_RINGING_BELL".equals(type);
    }

    /**
     * Matches the customGo shared by MessageId.JoinHome and JoinHome_2.
     */
    public static boolean isNewUserJoinApply(String type) {
        return "NEW_USER_JOIN_APPLY".equals(type);
    }

    public static boolean isRingingPickAlert(String type) {
        return "EVENT_RINGING_PICK_ALERT".equals(type);
    }


    public static boolean isRingingLowPower(String type) {
        return "EVENT_RINGING_LOW_POWER".equals(type);
    }

    public static boolean isRingingPowerCons(String type) {
        return "EVENT_RINGING_POWER_CONS".equals(type);
    }

    public static boolean isRingingLeaveMessage(String type) {
        return "EVENT_RINGING_LEAVE_MESSAGE".equals(type);
    }

    /**
     * Matches the customGo shared by MessageId.MDB_ALARM and MDB_ALARM_2.
     */
    public static boolean isMdbAlarm(String type) {
        return "EVENT_MDB_ALARM".equals(type);
    }

    public static String getMessageCustomGo(SMessage message) {
        // The rule id is read but has no effect, since getCustomGo returns the extras customGo
        // unchanged.
        return MessageId.getCustomGo(MessageExtras.getCustomGo(message.getEx()), MessageExtras.getRuleId(message.getEx()));
    }

    /**
     * 获取消息所属的家庭 homeid
     */
    public static int getHomeId(SMessage message) {
        // Prefers the home id in the message body's basic info.
        int homeId = 0;
        if (message != null && message.getBody() != null && message.getBody().getBasicInfo() != null) {
            homeId = message.getBody().getBasicInfo().getHomeId();
        }
        // If the body or basic info is missing, or the home id there is 0 or negative, the value
        // in the message extras is used instead. For example, a body home id of 0 falls back to
        // the extras.
        if (homeId <= 0) {
            homeId = MessageExtras.getHomeId(message.getEx());
        }
        return homeId;
    }
}
