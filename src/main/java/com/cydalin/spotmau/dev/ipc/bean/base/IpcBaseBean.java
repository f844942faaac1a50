package com.cydalin.spotmau.dev.ipc.bean.base;

import com.cydalin.spotmau.coredev.coap.message.EventPayload;

/**
 * Payload of an IPC notify message (upload_cap_imgvideo), and the base of the ring-call status
 * bean; IpcComponent registers them for their CoAP event path.
 */
public class IpcBaseBean extends EventPayload {
}
