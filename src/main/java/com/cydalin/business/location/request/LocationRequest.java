/*
 * Request body for the home location update, carrying the user token, the home id and the
 * coordinates as lat and lng.
 */
package com.cydalin.business.location.request;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class LocationRequest extends JsonPayload {
    public String user_token;
    public int home_id;
    public double lat;
    public double lng;

    /**
     * Supplies a plain JsonResult as the response payload that JsonPayload requires.
     */
    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public String toString() {
        return "SetFamilyLoctionReq{" +
                "user_token='" + user_token + '\'' +
                ", home_id=" + home_id +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
