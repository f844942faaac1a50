/*
 * Request for a home's environment data in which the aqi, weather and location ints accompany
 * home_id; newResPayload pairs it with FamilyWeatherRes.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.ReqPayload;
import com.cydalin.common.json.ResPayload;

public class FamilyWeatherReq extends ReqPayload {
    public int home_id;
    public int aqi;
    public int weather;
    public int location;

    @Override
    public ResPayload newResPayload() {
        return new FamilyWeatherRes();
    }
}
