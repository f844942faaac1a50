package com.cydalin.spotmau.dev.ipc;

/**
 * Motion alert sensitivity of an IPC, as the device takes it: 2 low, 5 medium, 8 high.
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
     * Any other value maps to the medium level.
     */
    public static IPCSenseType valueOf(int code) {
        switch (code) {
            case 2:
                return TWO;
            case 8:
                return EIGHT;
            default:
                return FIFE;
        }
    }
}
