/*
 * Carries an ipc_id value as a JSON payload; the constructor copies it into p2p_id as well, and
 * responses use a plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.payload;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

public class IpcIdPayload extends JsonPayload {


    public String ipc_id;
    public String p2p_id;

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    public IpcIdPayload(String ipc_id) {
        this.ipc_id = ipc_id;
        this.p2p_id = this.ipc_id;
    }

    @Override
    public int valid() {
        return 0;
    }
}
