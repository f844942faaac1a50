/*
 * Enumerates endpoint kinds with integer codes and maps codes back to constants.
 */
package com.cydalin.spotmau.coredev.gpb.api;

public enum EndPointType {
    DEVICE(1),
    XUI(2),
    SYSTEM(3),
    HOME(4),
    MEMBER(5),
    ;

    public final int code;

    EndPointType(int code) {
        this.code = code;
    }

    /**
     * Scans the constants in order; an unmatched code, e.g. 9, falls back to DEVICE rather than
     * null.
     */
    public static EndPointType valueOf(int code) {
        for (EndPointType type : values()) {
            if (code == type.code)
                return type;
        }
        return DEVICE;
    }
}
