/*
 * Enumerates request kinds, each tied to a fixed integer code.
 */
package com.cydalin.spotmau.coredev.gpb.api;

public enum  RequestType {
    CON(0),
    NON(1),
    ACK(2),
    ;

    public final int code;

    private RequestType(int code) {
        this.code = code;
    }

}
