/*
 * Enumerates payload content kinds, each carrying a fixed integer code.
 */
package com.cydalin.spotmau.coredev.gpb.api;

public enum ContentType {
    JSON(0),
    GPB(1),
    COAP(2),
    ;

    public final int code;

    private ContentType(int code) {
        this.code = code;
    }
}
