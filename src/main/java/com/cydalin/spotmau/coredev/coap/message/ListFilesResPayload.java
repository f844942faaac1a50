/*
 * Reply body holding a list of file names and a secret key.
 */
package com.cydalin.spotmau.coredev.coap.message;

import java.util.List;

import com.cydalin.common.json.JsonResult;

public class ListFilesResPayload extends JsonResult {

    /**
     * 文件名 list
     */
    public List<String> files;

    /**
     * 随机秘钥。加密使用。
     */
    public String secret_key;

}
