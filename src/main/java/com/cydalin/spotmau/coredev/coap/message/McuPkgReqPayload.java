/*
 * Result type with six int fields, sts, mfr, imt, nv, oft and len, all printed by toString in
 * declaration order.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class McuPkgReqPayload extends JsonResult {
    public int sts;
    public int mfr;
    public int imt;
    public int nv;
    public int oft;
    public int len;

    @Override
    public String toString() {
        return "CMcuPkgReqPayload[sts=" + sts + ", mfr=" + mfr + ", imt=" + imt + ", nv="
                + nv + ", oft=" + oft + ", len=" + len + "]";
    }
}
