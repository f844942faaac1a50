/*
 * Device object for smoke sensors, bound to the SmokeSensor category. Real-time status JSON is
 * parsed by Gson into a SmokeStatusPayload. It exposes four attribute keys and uses the version 4
 * CoAP command parser, which getCoapVer reports with the matching COAP_V4.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.parser.CoapApiV4;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class SmokeSensor extends DeviceBase {

    private static final String TAG = "SmokeSensor";
    /**
     * Keys returned by getAllAttrNames; sn, sgn and pwv share their strings with the gas and water
     * sensors.
     */
    protected static final String SN = "sn";
    protected static final String SMAS = "smas";
    protected static final String SIGNAL = "sgn";
    protected static final String POWER = "pwv";


    public SmokeSensor(String dev_id, int pdt_id) {
        super(dev_id, pdt_id, CategoryType.SmokeSensor);
    }

    @Override
    public JsonResult transformRealTimeStatus(String realTimeStatus) {
        // A null status gives null; malformed JSON makes Gson throw to the caller.
        if (realTimeStatus != null) {
            return new Gson().fromJson(realTimeStatus,
                    SmokeStatusPayload.class);
        }
        return null;
    }

    /**
     * Returns a new array on each call in the order sn, smas, sgn, pwv.
     */
    @Override
    public String[] getAllAttrNames() {
        String[] sAttr = {
                SN, SMAS, SIGNAL, POWER
        };
        return sAttr;
    }

    /**
     * Builds a new CoapApiV4 for this device on every call.
     */
    @Override
    public CoapCommandApi getCoapApi() {
        return new CoapApiV4(this);
    }

    @Override
    public int getCoapVer() {
        return COAP_V4;
    }
}
