/*
 * Response payload with four int fields, mfr, imt, cv and sts; toString lists them with sts first.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class McuInfoResPayload extends JsonResult {
    public int mfr;
    public int imt;
    public int cv;
    public int sts;

    @Override
    public String toString() {
        return "CMcuInfoReqPayload [sts=" + sts + ", mfr=" + mfr + ", imt="
                + imt + ", cv=" + cv + "]";
    }

}
