package com.cydalin.smessage.bean;

/**
 * Payload of a doorbell's ring-call push: the call settings (infos) and the request (req).
 */
public class CallPayload {

    private CallInfos infos;
    private CallRequest req;

    public CallInfos getInfos() {
        return infos;
    }

    public CallRequest getReq() {
        return req;
    }
}
