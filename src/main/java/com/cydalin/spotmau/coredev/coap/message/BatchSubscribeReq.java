/*
 * Carries a session id and time, an app port and address, an app mode byte and a device id list,
 * and names BatchSubscribeRes as its response payload; valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.AdapterType;

import java.util.List;

public class BatchSubscribeReq extends JsonPayload {
    public String sess_id;
    public short sess_time;
    public short app_port;
    public String app_ip;
    public byte app_mode;
    /**
     * Neither constructor sets dev_ids, so it stays null until assigned.
     */
    public List<String> dev_ids;

    public BatchSubscribeReq (String sess_id, short sess_time, short app_port, String app_ip, AdapterType adapterType) {
        this.sess_id = sess_id;
        this.sess_time = sess_time;
        this.app_port = app_port;
        this.app_ip = app_ip;
        // Maps the adapter type to a mode byte: Remote gives 2 and anything else, null included,
        // gives 1, because equals is called on the constant.
        this.app_mode = (byte) ((AdapterType.Remote.equals(adapterType)) ? 2 : 1);
    }

    /**
     * Stores the mode byte as given, with no mapping.
     */
    public BatchSubscribeReq (String sess_id, short sess_time, short app_port, String app_ip, byte adapterType) {
        this.sess_id = sess_id;
        this.sess_time = sess_time;
        this.app_port = app_port;
        this.app_ip = app_ip;
        this.app_mode = adapterType;
    }

    @Override
    public JsonResult newResPayload() {
        return new BatchSubscribeRes();
    }

    @Override
    public String toString() {
        return "BatchSubReq{" +
                "app_mode=" + app_mode +
                ", sess_id='" + sess_id + '\'' +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
