/*
 * Checked exception thrown by SocketSession.connect and SslSession.connect when the session's
 * connected flag is already set.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.exception;

/**
 * 连接已连接异常
 */
public class IsConnectionedException extends Exception {
    private static final long serialVersionUID = 1L;

    public IsConnectionedException() {
        super();
    }

    public IsConnectionedException(String desc) {
        super(desc);
    }
}
