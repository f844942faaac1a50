/*
 * Reply body for live video holding an optional secret key.
 */
package com.cydalin.spotmau.coredev.coap.message;

import android.text.TextUtils;

import com.cydalin.common.json.JsonResult;

public class LiveResPayload extends JsonResult {

    /**
     * 随机秘钥。开始实时视频的情况下，如果文件加密，会返回。
     */
    public String secret_key;

    @Override
    public String toString() {
        // Prints only whether a key is present, for example secret='true'.
        return "LiveRes{" +
                "secret='" + !TextUtils.isEmpty(secret_key) + '\'' +
                '}';
    }
}
