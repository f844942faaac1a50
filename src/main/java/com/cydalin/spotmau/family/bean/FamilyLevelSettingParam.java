/*
 * Pairs a home id with a message alert level, and FamilyLevelSettingReq sends a list of these. The
 * constructor takes both values. The getters and setters expose them under camel-case names while
 * the fields keep underscore names.
 */
package com.cydalin.spotmau.family.bean;

public class FamilyLevelSettingParam {

    private int home_id;

    private int msg_alert_level;

    public FamilyLevelSettingParam(int home_id, int msg_alert_level){
        this.home_id = home_id;
        this.msg_alert_level = msg_alert_level;
    }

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

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FamilyLevelSettingParam{");
        sb.append("home_id=").append(home_id);
        sb.append(", msg_alert_level=").append(msg_alert_level);
        sb.append('}');
        return sb.toString();
    }
}
