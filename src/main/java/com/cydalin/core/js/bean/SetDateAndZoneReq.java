/*
 * Mutable pair of a date string and a zone id, set through the constructor or the setters, for
 * serialising as a JSON request.
 */
package com.cydalin.core.js.bean;

/**
 * 讲日期和时区json对象
 *
 */
public class SetDateAndZoneReq {

    private String date;
    private String zone_id;

    public SetDateAndZoneReq(String date, String zone_id) {
        this.date = date;
        this.zone_id = zone_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    @Override
    public String toString() {
        return new StringBuffer("SetDateAndZoneReq{")
                .append("date='").append(date).append('\'')
                .append(", zone_id=").append(zone_id)
                .append('}')
                .toString();
    }
}
