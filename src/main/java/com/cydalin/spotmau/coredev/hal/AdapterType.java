/*
 * Enumerates link kinds, each with a numeric code and a lowercase name. valueOf(int) maps codes
 * back to constants, and toString returns the name.
 */
package com.cydalin.spotmau.coredev.hal;

public enum AdapterType {
    None(-1, "none"),
    Auto(0, "auto"),
    LocalWifi(1, "localWifi"),
    Remote(0x02, "remote"),
    Bluetooth(0x03, "bluetooth"),
    Infrared(0x04, "infrared");

    final int code;
    final String name;

    AdapterType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Overloads the enum's valueOf(String); -1 and any unlisted code give None.
     */
    public static AdapterType valueOf(int code) {
        switch (code) {
            case 0:
                return Auto;
            case 1:
                return LocalWifi;
            case 0x02:
                return Remote;
            case 0x03:
                return Bluetooth;
            case 0x04:
                return Infrared;
            default:
                return None;
        }
    }

    @Override
    public String toString() {
        // Yields for example "localWifi", not the constant name.
        return name;
    }
}
