/*
 * Reply body giving a file's packet count and, when the file is encrypted, a secret key.
 */
package com.cydalin.spotmau.coredev.coap.message;

import android.text.TextUtils;

import com.cydalin.common.json.JsonResult;

public class FileResPayload extends JsonResult {
    /**
     * 随机秘钥。如果文件加密，会返回。
     */
    public String secret_key;

    /**
     * 该文件的包总数
     */
    public int total;

    @Override
    public String toString() {
        // Prints only whether secret_key is non-empty, for example total=4secret=true, and never
        // the key itself.
        return "PbRes{" +
                "total=" + total +
                "secret=" + !TextUtils.isEmpty(secret_key) +
                '}';
    }
}
