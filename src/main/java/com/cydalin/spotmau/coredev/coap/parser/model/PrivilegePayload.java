/*
 * Privilege request serialized under the JSON keys pid and epw, while the fields keep longer Java
 * names. The constructor takes both values in that order, valid always returns 0, and replies are
 * JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.google.gson.annotations.SerializedName;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class PrivilegePayload extends JsonPayload {

    @SerializedName("pid")
    public Integer privil_id; // 8

    @SerializedName("epw")
    public String encrypt_pwd;

    public PrivilegePayload(Integer pid, String epw){
        this.privil_id = pid;
        this.encrypt_pwd = epw;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
