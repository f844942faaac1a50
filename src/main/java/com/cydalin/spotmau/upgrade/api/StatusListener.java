package com.cydalin.spotmau.upgrade.api;

/**
 * notify device  upgrading status changed
 */
public interface StatusListener {

    /**
     * 状态类型
     *
     * @param devId  设备id
     * @param status 升级状态
     */
    void onStatus(String devId, int status);
}
