/*
 * Request payload with session id, session time, app port, app address and app mode, all set by
 * the single constructor; the response is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class SubscribeReq extends JsonPayload {
    public String sess_id;
    public short sess_time;
    public short app_port;
    public String app_ip;
    public byte app_mode;

    public SubscribeReq(String sess_id, short sess_time, short app_port, String app_ip, byte app_mode) {
        this.sess_id = sess_id;
        this.sess_time = sess_time;
        this.app_port = app_port;
        this.app_ip = app_ip;
        // Unlike BatchSubscribeReq, the mode byte is stored as given with no AdapterType mapping.
        this.app_mode = app_mode;
    }

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    @Override
    public String toString() {
        return "CSubscribeReq [sess_id=" + sess_id + ", sess_time="
                + sess_time + ", app_port=" + app_port + ", app_ip=" + app_ip
                + ", app_mode=" + app_mode + "]";
    }

    @Override
    public int valid() {
        return 0;
    }
}
