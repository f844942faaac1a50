/*
 * BasePayload subtype that starts with one device in dls and an sd value; Gson serializes mode
 * under the name m.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubscribeV4ReqPayload extends BasePayload {

    public static final int MODE_LOCAL = 1;
    public static final int MODE_REMOTE = 2;
    public int sd;
    public List<String> dls = new ArrayList<String>();
    @SerializedName("m")
    public byte mode;
    public short port;
    public String ip;

    /**
     * The constructor leaves mode, port and ip at 0 or null.
     */
    public SubscribeV4ReqPayload(String device, int sd) {
        dls.add(device);
        this.sd = sd;
    }

    @Override
    public String toString() {
        return "CSubscribeV4ReqPayload{" +
                "sd=" + sd +
                ", dls=" + dls +
                '}';
    }
}
