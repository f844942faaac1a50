/*
 * Request body that asks for one file by ctime, with an encry flag; its reply type is
 * FileResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class FileReqPayload extends JsonPayload {

    /**
     * ctime, 文件编号，单位：s
     */
    public String file;

    /**
     * 是否 传输文件加密。0:不加密;1:加密，默认是 1 加密。
     */
    public int encry = 1;

    public FileReqPayload(String file, int encry) {
        this.file = file;
        // The constructor overwrites the field's default of 1, so passing 0 turns encryption off.
        this.encry = encry;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new FileResPayload();
    }

}
