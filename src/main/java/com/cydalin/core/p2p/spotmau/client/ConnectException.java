package com.cydalin.core.p2p.spotmau.client;

/**
 * Thrown by SpotMauClient.connect when a session can't be opened; errCode is the session id or
 * error code it got (-1 when already connected).
 */
public class ConnectException extends Exception {
    private final int errCode;

    public ConnectException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
