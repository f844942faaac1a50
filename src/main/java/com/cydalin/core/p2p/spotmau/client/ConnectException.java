package com.cydalin.core.p2p.spotmau.client;

/**
 * A P2P connect that failed; code is the session id or error the native client returned.
 */
public class ConnectException extends Exception {
    private final int code;

    public ConnectException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getErrCode() {
        return code;
    }
}
