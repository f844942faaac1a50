/*
 * Request body that switches video mirroring with a 0 or 1 video_flip value; valid() accepts any
 * int, and the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class VideoFlipReqPayload extends JsonPayload {
    /**
     * 设置门铃是否进行视频镜像(上下左右都翻转)。
     * 0：不进行视频翻转；1：进行视频翻转。
     */
    public int video_flip;

    public VideoFlipReqPayload(int video_flip) {
        this.video_flip = video_flip;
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
