/*
 * Request body giving a rotation direction and an angle, set directly on the public fields because
 * no constructor takes arguments.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class RotateReqPayload extends JsonPayload {

    /**
     * 旋转方向。0:水平方向；1:垂直方向
     */
    public int direct;

    /**
     * 旋转角度。0-255度。
     */
    public int degree;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
