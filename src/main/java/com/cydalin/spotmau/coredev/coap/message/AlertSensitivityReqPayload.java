/*
 * Request body holding one alert sensitivity value behind a getter and setter; the reply is a
 * plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class AlertSensitivityReqPayload extends JsonPayload {

    /**
     * This is the only constructor, so alert_sens is set at creation; setAlert_sens may replace it
     * later.
     */
    public AlertSensitivityReqPayload(int alert_sens) {
        this.alert_sens = alert_sens;
    }

    /**
     * 灵敏度。
     */
    private int alert_sens;

    public int getAlert_sens() {
        return alert_sens;
    }

    public void setAlert_sens(int alert_sens) {
        this.alert_sens = alert_sens;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
