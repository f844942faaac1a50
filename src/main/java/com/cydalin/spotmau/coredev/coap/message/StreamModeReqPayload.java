/*
 * Request body choosing a steady or streaming light mode; the three strm_ fields hold direction,
 * lap time and hue for streaming.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class StreamModeReqPayload extends JsonPayload {

    /**
     * 模式。0:常亮；1:流光
     */
    public int mode;

    /**
     * 方向。0-1；0:顺时针，1:逆时针，(mode为1时必填）
     */
    int strm_dirt;
    /**
     * 流光做一圈时长(流动速率），单位:s.60-24*60*60.(mode为1时必填）。
     */
    int strm_time;
    /**
     * 色相。0-360.(mode为1时必填）
     */
    int strm_hue;

    /**
     * Leaves the strm_ fields at 0, which suits mode 0, where they are not required.
     */
    public StreamModeReqPayload(int mode) {
        this.mode = mode;
    }

    /**
     * Sets all four fields and does no range checks.
     */
    public StreamModeReqPayload(int mode, int strm_dirt, int strm_time, int strm_hue) {
        this.mode = mode;
        this.strm_dirt = strm_dirt;
        this.strm_time = strm_time;
        this.strm_hue = strm_hue;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }
}
