/*
 * Request body asking for playback of one video type at a list of start times; both fields are
 * public and set directly.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class VideoPlaybackReqPayload extends JsonPayload {

    /**
     * 视频类型。1:实时视频;2:报警视频;3:定时视频。
     */
    public int video_type;
    /**
     * 开始时间集合
     */
    public String[] video_times;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

}
