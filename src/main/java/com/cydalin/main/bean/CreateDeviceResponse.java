package com.cydalin.main.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * - 描述 : 上传设备信息返回结果
 */

public class CreateDeviceResponse extends JsonResponse {
    /**
     * Same AppId type that AppService.createDevice returns inside ApiResponse.
     */
    public AppId result;
}
