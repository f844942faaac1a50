package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;

/**
 * 空间总容量和已用容量
 */
public class CapacityResPayload extends JsonResult {

    /**
     * 总容量
     */
    public int total_cap;

    /**
     * 已用容量
     */
    public int used_cap;

}
