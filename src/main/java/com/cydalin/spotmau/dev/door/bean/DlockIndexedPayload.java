/*
 * JsonResult with public fields i and p, both set by its only constructor.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResult;

public class DlockIndexedPayload extends JsonResult {
    public int i;
    public String p;

    /**
     * The constructor leaves these package-private fields at null and 0.
     */
    String deviceId;
    int userId;

    public DlockIndexedPayload(int i, String p) {
        this.i = i;
        this.p = p;
    }
}
