/*
 * Device connection states, each with a numeric code; valueOf(int) maps 1 to 3 to their states and
 * any other value, including -1, to Waiting.
 */
package com.cydalin.spotmau.coredev.hal;

public enum DeviceConnectState {
    Waiting(-1),
    Disconnected(1),
    Connected(2),
    Sleep(3);

    int code;

    private DeviceConnectState(int code) {
        this.code = code;
    }

    public static DeviceConnectState valueOf(int value) {
        switch (value) {
            case 1:
                return Disconnected;
            case 2:
                return Connected;
            case 3:
                return Sleep;
            default:
                return Waiting;
        }
    }

    public int getCode() {
        return code;
    }

}
