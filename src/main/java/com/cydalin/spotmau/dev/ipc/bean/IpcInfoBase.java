package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonResult;

/**
 * ipc base info
 */
public class IpcInfoBase extends JsonResult {
    /**
     * IPC id
     */
    public String ipc_id;
    /**
     * IPC ver
     */
    public String ipcVersion;


}
