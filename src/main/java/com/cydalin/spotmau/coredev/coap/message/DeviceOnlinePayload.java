/*
 * Payload describing a device's IP address, MAC, CoAP port, product id and version, plus password
 * and bind flags; valid() accepts any contents and the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class DeviceOnlinePayload extends JsonPayload {

    /**
     * IP地址。
     */
    public String dev_ip;

    /**
     * MAC地址。12或4~12(entry)
     */
    public String dev_mac;

    /**
     * COAP端口号。1~65535
     */
    public String dev_port;

    /**
     * 产品ID
     */
    public String pdt_id;

    /**
     * 设备版本。
     */
    public String dev_ver;

    /**
     * 是否需要密码。1需要，0不需要
     */
    public int need_pwd;

    /**
     * 是否已绑定。
     */
    public boolean is_bind;

    @Override
    public String toString() {
        // dev_port is a String here, so it prints exactly as received, while need_pwd prints as an
        // int flag and is_bind as a boolean.
        return "CDevOnlinePayload [dev_ip=" + dev_ip + ", dev_mac=" + dev_mac
                + ", dev_port=" + dev_port + ", pdt_id=" + pdt_id + ", dev_ver="
                + dev_ver + ", need_pwd=" + need_pwd + ", is_bind="
                + is_bind + "]";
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
