package com.cydalin.spotmau.coredev.gpb.bean.device;

/**
 * One device of a GPB online-state query. The status follows the push codes: 1 online, 0
 * offline, 2 asleep.
 */
public class DeviceItem2 {
    private String devId;
    private int status;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isConnected() {
        return status == 1;
    }

    public boolean isSleeped() {
        return status == 2;
    }

    @Override
    public String toString() {
        return "DeviceItem2{devId=" + devId + ", status=" + status + '}';
    }
}
