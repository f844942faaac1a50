/*
 * Response payload of five int fields: sts, mfr, imt, nv and fsz.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class McuFileInfoResPayload extends JsonResult {
    public int sts;
    public int mfr;
    public int imt;
    public int nv;
    public int fsz;
}
