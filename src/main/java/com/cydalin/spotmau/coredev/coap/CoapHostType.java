/*
 * Maps codes 1 to 5 to constants; valueOf(int) returns DEVICE for any unknown code, such as 9.
 */
package com.cydalin.spotmau.coredev.coap;

public enum CoapHostType {
    DEVICE(1), XUI(2), SYSTEM(3), HOME(4), MEMBER(5);
    public final int code;
    CoapHostType(int code) {
        this.code = code;
    }

    public static CoapHostType valueOf(int code) {
        for (CoapHostType t : values()) {
            if (code == t.code) {
                return t;
            }
        }
        return CoapHostType.DEVICE;
    }
};
