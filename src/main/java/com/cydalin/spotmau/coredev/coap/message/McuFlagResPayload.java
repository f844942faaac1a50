/*
 * Response payload with four ints and flg, a boxed Integer that can be null.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class McuFlagResPayload extends JsonResult {
    public int sts;
    public int mfr;
    public int imt;
    public int nv;
    public Integer flg;
}
