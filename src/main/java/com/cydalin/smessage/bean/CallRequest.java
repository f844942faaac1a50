package com.cydalin.smessage.bean;

/**
 * The request of a doorbell push: rc 1 asks for the call screen.
 */
public class CallRequest {

    private int rc;

    public int getRc() {
        return rc;
    }
}
