/*
 * Device object for gas sensors, bound to the GasSensor category. Real-time status JSON goes
 * through Gson into a GasStatusPayload. The device also lists its attribute keys and selects the
 * version 4 CoAP command parser. getCoapApi and getCoapVer both point to version 4, so they must
 * be changed together.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.parser.CoapApiV4;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class GasSensor extends DeviceBase {

    private static final String TAG = "GasSensor";

    /**
     * Short attribute keys used by getAllAttrNames; "sn", "sgn" and "pwv" are the same strings the
     * smoke and water sensors use.
     */
    protected static final String SN = "sn";
    private static final String GSAS = "gsas";
    private static final String DFS = "dfs";
    protected static final String SIGNAL = "sgn";
    protected static final String POWER = "pwv";

    public GasSensor(String dev_id, int pdt_id) {
        super(dev_id, pdt_id, CategoryType.GasSensor);
    }

    @Override
    public JsonResult transformRealTimeStatus(String realTimeStatus) {
        // A null status gives null; malformed JSON propagates Gson's exception to the caller.
        if (realTimeStatus != null) {
            return new Gson().fromJson(realTimeStatus,
                    GasStatusPayload.class);
        }
        return null;
    }

    /**
     * Builds a new array on every call in the order sn, gsas, dfs, sgn, pwv, so a caller can
     * change the result without affecting later calls.
     */
    @Override
    public String[] getAllAttrNames() {
        String[] sAttr = {
                SN, GSAS, DFS, SIGNAL, POWER
        };
        return sAttr;
    }

    /**
     * Creates a fresh CoapApiV4 bound to this device on every call.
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
