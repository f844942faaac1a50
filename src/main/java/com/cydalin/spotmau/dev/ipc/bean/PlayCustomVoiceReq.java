/*
 * Request that asks the device to play a stored sound chosen by id. It is answered by a plain
 * JsonResult. valid always returns 0, so no id is rejected locally.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

/**
 * MDB 播放指定文件
 */
public class PlayCustomVoiceReq extends JsonPayload {
    public int id;

    public PlayCustomVoiceReq(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MdbPlayCustomVoice{");
        sb.append("id=").append(id);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public int valid() {
        return 0;
    }
}
