package com.cydalin.spotmau.dev.ipc;

/**
 * Motion alert sensitivity of a camera: the level the device takes, low 2, middle 5, high 8.
 */
public enum IPCSenseType {
    TWO(2),
    FIFE(5),
    EIGHT(8);

    public final int code;

    IPCSenseType(int code) {
        this.code = code;
    }

    /**
     * A level the device does not know maps to the middle one.
     */
    public static IPCSenseType valueOf(int code) {
        for (IPCSenseType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return FIFE;
    }
}
