/*
 * Cloud storage status of one device: plan type (normal, vip or gift), status, period, time window
 * and days left. It offers type checks, a forever-effective check and a factory for a default
 * normal plan.
 */
package com.cydalin.business.cloudstore.model;

public class DevCloudStoreInfo {
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_VIP = "vip";
    public static final String TYPE_GIFT = "gift";

    public String device_id;
    public long used;
    public String type;
    public String status;
    public int period;
    public String start_time;
    public String end_time;
    public int expire_day;

    @Override
    public String toString() {
        return "DevCloudStoreInfo{" +
                "device_id='" + device_id + '\'' +
                ", used=" + used +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", period=" + period +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", expire_day=" + expire_day +
                '}';
    }

    /**
     * 逾期永远生效的云服务套餐
     */
    public boolean isForeverEffectPackage(){
        // Forever-effective when expire_day is negative or end_time equals a fixed sentinel
        // timestamp string. For example, expire_day -1 returns true whatever end_time is, while
        // expire_day 0 with any other end_time returns false.
        return expire_day < 0 || "0001-01-01T00:00:00Z".equals(end_time);
    }

    public boolean isVIPPackage(){
        return TYPE_VIP.equals(type);
    }

    public boolean isGiftPackage(){
        return TYPE_GIFT.equals(type);
    }

    /**
     * Builds a normal-type plan for devId with period and expire_day both 30. Other fields keep
     * Java defaults, so used is 0 and status, start_time and end_time are null.
     */
    public static DevCloudStoreInfo buildDefaultCloudStoreInfo(String devId){
        DevCloudStoreInfo cloudStoreInfo = new DevCloudStoreInfo();
        cloudStoreInfo.device_id = devId;
        cloudStoreInfo.type = TYPE_NORMAL;
        cloudStoreInfo.period = 30;
        cloudStoreInfo.expire_day = 30;
        return cloudStoreInfo;
    }
}
