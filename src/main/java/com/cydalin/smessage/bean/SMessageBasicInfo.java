/*
 * Gives a message's origin with snake_case JSON keys. Every field starts non-null, at 0 or an
 * empty string, so a freshly built object never yields null from its getters. createCopy copies
 * field by field and backs SMessageBody.createCopy. Integer and String are immutable, so the copy
 * and the original share nothing that can change.
 */
package com.cydalin.smessage.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Where a message comes from: its home, device, zone and the member who acted.
 */
public class SMessageBasicInfo {

    @SerializedName("home_id")
    public Integer homeId = 0;

    @SerializedName("dev_id")
    public String devId = "";

    @SerializedName("zone_id")
    public Integer zoneId = 0;

    /**
     * An operator id of 0 is what SMessageQueryParams' operationMode 2 selects as no operator.
     */
    @SerializedName("operator_id")
    public Integer operatorId = 0;

    @SerializedName("operator_type")
    public Integer operatorType = 0;

    public Integer getHomeId() {
        return homeId;
    }

    public String getDevId() {
        return devId;
    }

    public Integer getZoneId() {
        return zoneId;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public Integer getOperatorType() {
        return operatorType;
    }

    /**
     * The copy keeps any null a field may have received from JSON. It does not restore the
     * defaults.
     */
    public SMessageBasicInfo createCopy() {
        SMessageBasicInfo copy = new SMessageBasicInfo();
        copy.homeId = homeId;
        copy.devId = devId;
        copy.zoneId = zoneId;
        copy.operatorId = operatorId;
        copy.operatorType = operatorType;
        return copy;
    }

    @Override
    public String toString() {
        return "SMessageBasicInfo{homeId=" + homeId + ", devId='" + devId + "', zoneId=" + zoneId
                + ", operatorId=" + operatorId + ", operatorType=" + operatorType + '}';
    }
}
