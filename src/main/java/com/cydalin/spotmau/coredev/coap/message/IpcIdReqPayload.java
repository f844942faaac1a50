/*
 * Request body carrying one ipc_id string set by the constructor; valid() accepts any value, and
 * the reply is a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class IpcIdReqPayload extends JsonPayload {
    public String ipc_id;

    public IpcIdReqPayload(String ipc_id) {
        this.ipc_id = ipc_id;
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
