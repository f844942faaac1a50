/*
 * Error body that CoapV4Parser.parseResponse reads from failed responses; only ec is used there,
 * after remapping.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

public class ErrCodeInfo {

    public int ec;

    public int dec;

    public String msg;

    @Override
    public String toString() {
        return "ErrCodeInfo{" +
                "ec=" + ec +
                ", dec=" + dec +
                ", msg='" + msg + '\'' +
                '}';
    }
}
