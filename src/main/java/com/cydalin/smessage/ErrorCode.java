package com.cydalin.smessage;

/**
 * Codes of the message centre's failures.
 */
public class ErrorCode {

    /** The server answered with an error status. */
    public static final int SERVER_ERROR = 500;
}
