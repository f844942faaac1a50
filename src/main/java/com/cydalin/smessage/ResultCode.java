package com.cydalin.smessage;

/**
 * Codes of the message centre's results.
 */
public class ResultCode {

    public static final int SUCCESS = 200;
}
