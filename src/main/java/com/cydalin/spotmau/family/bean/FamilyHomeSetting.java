/*
 * Holds one home's id, name and message alert level behind getters and setters whose camel-case
 * names map onto the underscore fields.
 */
package com.cydalin.spotmau.family.bean;

public class FamilyHomeSetting {

    /**
     * Three alert-level constants are declared here, but msg_alert_level is a plain int, so
     * nothing in this class restricts it to them.
     */
    public static final int MSG_ALERT_LEVEL_ALL = 2;
    //信息提示等级(普通)
    public static final int MSG_ALERT_LEVEL_NORMAL = 3;
    //信息提示等级(无)
    public static final int MSG_ALERT_LEVEL_NONE = 10;
    private int home_id;

    private int msg_alert_level;

    private String home_name;

    public int getHomeId() {
        return home_id;
    }

    public void setHomeId(int home_id) {
        this.home_id = home_id;
    }

    public int getMsgAlertLevel() {
        return msg_alert_level;
    }

    public void setMsgAlertLevel(int msg_alert_level) {
        this.msg_alert_level = msg_alert_level;
    }

    public String getHomeName() {
        return home_name;
    }

    public void setHomeName(String home_name) {
        this.home_name = home_name;
    }
}
