/*
 * Power-saving settings: an on/off flag, a duration in minutes and a start time.
 */
package com.cydalin.spotmau.dev.ipc.bean;

/**
 * 电池相关
 */
public class PowerSavingInfo {
    /**
     * 省电模式 0:关闭 ,1:开启
     */
    public int enable;
    /**
     * 时长 (单位分钟)
     */
    public Integer time;
    /**
     * 开始时间
     */
    public Integer start_time;

    /**
     * time and start_time are Integer, so an absent value stays null and prints as null.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MdbPowerSavingInfo{");
        sb.append("enable=").append(enable);
        sb.append("time=").append(time);
        sb.append("start_time=").append(start_time);
        sb.append('}');
        return sb.toString();
    }
}
