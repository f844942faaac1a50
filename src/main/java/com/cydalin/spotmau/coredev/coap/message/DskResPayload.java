/*
 * Reply body holding one dsk string; it is the reply type for SequencedReqPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

public class DskResPayload extends JsonResult {

    /**
     * 64字节秘钥，对应校验包中32个字节sno排列
     */
    public String dsk;
}
