/*
 * IpcBaseBean subclass holding one ring_call int behind getRingCall and setRingCall.
 */
package com.cydalin.spotmau.dev.ipc.bean.base;

public class RingCallStatus extends IpcBaseBean {
    public static final String TAG = "";
    private int ring_call;

    public int getRingCall() {
        return ring_call;
    }

    public void setRingCall(int ring_call) {
        this.ring_call = ring_call;
    }
}
