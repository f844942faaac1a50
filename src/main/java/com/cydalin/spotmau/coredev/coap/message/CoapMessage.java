/*
 * Mutable holder for one message's fields; the constructor sets only mid and devId, while
 * fromAdapterType defaults to LocalWifi and coapVer to 1.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonSerializable;
import com.cydalin.spotmau.coredev.hal.AdapterType;

public class CoapMessage {
	
    public int mid;
    public String uri;
    public boolean isCON;
    public String uriQuery;
    public AdapterType fromAdapterType = AdapterType.LocalWifi;
    public JsonSerializable payload;
    public String devId;
    
    private byte[] token;
    
    public int coapVer = 1;

    public CoapMessage(int mid, String devId) {
        this.devId = devId;
        this.mid = mid;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public byte[] getToken() {
        // Returns an empty array instead of null when no token was set, so callers can take its
        // length without a null check.
        if (token == null)
            return new byte[]{};
        return this.token;
    }

    public void setCoapVer(int coapVer) {
        this.coapVer = coapVer;
    }

    @Override
    public String toString() {
        return "[mid=" + mid + ", devId=" + devId + ", pay=" + payload + ", uri=" + uri + ", adapter=" + fromAdapterType + "]";
    }

}
