/*
 * Password request whose Java field names differ from the JSON keys pid, pwid and aep set through
 * SerializedName; newResPayload returns null rather than a result object.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.google.gson.annotations.SerializedName;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class PasswordPayload extends JsonPayload {

    @SerializedName("pid")
    public Integer privil_id; // 8

    @SerializedName("pwid")
    public Integer pwd_id; // 0

    @SerializedName("aep")
    public String admin_pwd;

    @Override
    public JsonResult newResPayload() {
        return null;
    }

    @Override
    public int valid() {
        return 0;
    }
}
