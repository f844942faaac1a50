/*
 * Request body listing file ctimes to fetch, with an encry flag that defaults to 1; its reply type
 * is ListFilesResPayload.
 */
package com.cydalin.spotmau.coredev.coap.message;

import java.util.List;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class ListFilesReqPayload extends JsonPayload {

    /**
     * 文件的 ctime 列表
     */
    public final List<String> files;

    /**
     * 是否文件加密。1:加密;0:不加密，默认是 1 加密。
     */
    public int encry = 1;

    public ListFilesReqPayload(List<String> files) {
        this.files = files;
    }

    @Override
    public int valid() {
        // This is the only check: a null or empty list gives -1, and any other list gives 0.
        return (files == null || files.isEmpty()) ? -1 : 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new ListFilesResPayload();
    }
}
