/*
 * A JsonResult subclass carrying two int fields, a and c, which toString prints in declaration
 * order.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResult;

public class CMFingerProInfoReqPayload extends JsonResult {
    public int a;
    public int c;


    @Override
    public String toString() {
        return "CMFingerProInfoReqPayload{" +
                "a=" + a +
                ", c=" + c +
                '}';
    }
}
