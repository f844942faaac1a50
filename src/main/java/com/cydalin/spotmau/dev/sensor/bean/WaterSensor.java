/*
 * Device object for water sensors, bound to the WaterSensor category. Real-time status JSON is
 * parsed by Gson into a WaterStatusPayload. It lists five public attribute keys and uses the
 * version 4 CoAP parser, which getCoapVer reports as COAP_V4.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.parser.CoapApiV4;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class WaterSensor extends DeviceBase {

    private static final String TAG = "WaterSensor";
    /**
     * These keys are public, unlike in the gas and smoke sensors, so other code can refer to the
     * same attribute names.
     */
    public static final String SN = "sn";
    public static final String WTSS = "wtss";
    public static final String DDS = "dds";
    public static final String SIGNAL = "sgn";
    public static final String POWER = "pwv";

    public WaterSensor(String dev_id, int pdt_id) {
        super(dev_id, pdt_id, CategoryType.WaterSensor);
    }

    @Override
    public JsonResult transformRealTimeStatus(String realTimeStatus) {
        // A null status gives null; malformed JSON makes Gson throw to the caller.
        if (realTimeStatus != null) {
            return new Gson().fromJson(realTimeStatus,
                    WaterStatusPayload.class);
        }
        return null;
    }

    /**
     * Returns a new array on each call in the order sn, wtss, dds, sgn, pwv.
     */
    @Override
    public String[] getAllAttrNames() {
        String[] sAttr = {
                SN, WTSS, DDS, SIGNAL, POWER
        };
        return sAttr;
    }

    /**
     * Builds a new CoapApiV4 bound to this device on each call.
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
