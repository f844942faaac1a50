/*
 * One time window of a privilege, with each field mapped by Gson to a short key; begin_time and
 * end_time are primitives that default to 0.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 权限时间段 V4
 **/

public class PrivilegeTimeInfoV4 {

    @SerializedName("bt")
    public long begin_time;
    @SerializedName("et")
    public long end_time;
    /**
     * Boxed so that an unset count stays null rather than becoming 0.
     */
    @SerializedName("cnt")
    public Integer count = null;             //用户使用次数
    @SerializedName("shv")
    public boolean skip_holiday_valid = false;      //节假日valid
    @SerializedName("wv")
    public ArrayList<Integer> week_valid;       //每周各天的有效性

    @Override
    public String toString() {
        return "DlockPrivilegeTimeInfoForV4{" +
                "bt=" + begin_time +
                ", et=" + end_time +
                ", cnt=" + count +
                ", skv=" + skip_holiday_valid +
                ", wv=" + week_valid +
                '}';
    }
}
