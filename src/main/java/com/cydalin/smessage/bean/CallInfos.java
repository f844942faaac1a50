package com.cydalin.smessage.bean;

/**
 * Ring-call settings of a doorbell push: ring_call 1 means the call screen opens.
 */
public class CallInfos {

    private int ring_call;

    public int getRing_call() {
        return ring_call;
    }
}
