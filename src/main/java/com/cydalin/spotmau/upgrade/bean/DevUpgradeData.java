/*
 * Holds one device's id, current version, upgrade status flag and any offered new version, and
 * decides from the flag and the version whether an upgrade is due.
 */
package com.cydalin.spotmau.upgrade.bean;

public class DevUpgradeData {

    private String ver;
    private int upgradeStatus; //0 无更新  1 有更新
    private DevNewVerInfo devNewVerInfo;
    private String devId;


    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public DevNewVerInfo getDevNewVerInfo() {
        return devNewVerInfo;
    }

    public void setDevNewVerInfo(DevNewVerInfo devNewVerInfo) {
        this.devNewVerInfo = devNewVerInfo;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * 判断设备是否需要升级
     */
    public boolean isShouldUpgrade(){
        // A status of 0 still counts as an upgrade when a new version is attached, and any
        // non-zero status counts even without one; e.g. status 0 with null info gives false,
        // status 2 with null info gives true.
        if (upgradeStatus == 0){
            return devNewVerInfo != null;
        }else {
            return true;
        }
    }

    @Override
    public String toString() {
        // devId is not included in this text.
        return "DevUpgradeData{" +
                "ver='" + ver + '\'' +
                ", upgradeStatus=" + upgradeStatus +
                ", devNewVerInfo=" + devNewVerInfo +
                '}';
    }
}
