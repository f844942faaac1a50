/*
 * Holds one scan result's name, MAC address and signal strength, with equality by MAC alone, so a
 * set keeps one entry per device however often it is seen.
 */
package com.cydalin.bluetooth.bean;

/**
 * A Bluetooth LE device seen in a scan; two are the same device when their MAC addresses match.
 */
public class BLEDevice {

    private String deviceName;
    private String mac;
    private int rssi;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BLEDevice)) {
            return false;
        }
        String other = ((BLEDevice) o).mac;
        // Case is ignored, so "aa:bb" equals "AA:BB". Name and rssi play no part, and two null
        // MACs count as equal.
        return mac == null ? other == null : mac.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        // Upper-cased to match the case-blind equals, so both spellings give the same hash.
        return mac == null ? 0 : mac.toUpperCase().hashCode();
    }
}
