/*
 * Mutable record for a device found by a scan. It holds the DeviceBase with its signal, power, an
 * in-other-family flag and a phone string, all set through setters after construction.
 */
package com.cydalin.ui.device.bean;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class ScanDeviceItem {
    public final static String TAG = "c";

    private DeviceBase device;
    /**
     * Defaults to 100 until setSignal is called; power defaults to 0 and the other fields to null
     * or false.
     */
    private int signal = 100;
    private int power;
    private boolean inOtherFamily;
    private String userPhone;

public DeviceBase getDevice() {
        return device;
        }

public void setDevice(DeviceBase device) {
        this.device = device;
        }

public int getSignal() {
        return signal;
        }

public void setSignal(int signal) {
        this.signal = signal;
        }

public int getPower() {
        return power;
        }

public void setPower(int power) {
        this.power = power;
        }

public boolean isInOtherFamily() {
        return inOtherFamily;
        }

public void setInOtherFamily(boolean inOtherFamily) {
        this.inOtherFamily = inOtherFamily;
        }

public String getUserPhone() {
        return userPhone;
        }

public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        }

@Override
public String toString() {
    // Lists every field for logging; the device part relies on the DeviceBase's own toString.
    return "ScanDeviceItem{" +
            "device=" + device +
            ", signal=" + signal +
            ", power=" + power +
            ", inOtherFamily=" + inOtherFamily +
            ", userPhone='" + userPhone + '\'' +
            '}';
    }

}
