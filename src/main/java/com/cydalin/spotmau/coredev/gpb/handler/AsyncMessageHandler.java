/*
 * Decodes an asynchronous message envelope from the raw GPB bytes and logs its header. When the
 * header marks the body as GPB, it also decodes the body and logs the response status fields. The
 * body is then forwarded unchanged to GpbLibManager's dispatchMsgReturn, tagged with the sender
 * from the header and type 1. Any decode or dispatch exception is caught and logged, so nothing is
 * forwarded for a message that fails to decode.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbAsyncMessage;
import com.cydalin.core.gpb.jni.PbAsyncResponseBody;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceDataMessage;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;
import com.cydalin.spotmau.coredev.gpb.api.ContentType;

public class AsyncMessageHandler implements GpbHandler {
    @Override
    public void handle(Session session, GpbMessage msg) {
        try {
            PbAsyncMessage message = new PbAsyncMessage();
            byte[] data = msg.getGpbData();
            ProtobufCodec.decodeMessage(message, data, 0, data.length);
            Logs.debug("gpb$GpbHandler", "gpb#passMessage reply=" + message.header);
            // The inner decode serves logging only; the dispatched body below is the raw
            // message.body whatever the content type.
            if (ContentType.GPB.code == message.header.content_type) {
                PbAsyncResponseBody responseBody = new PbAsyncResponseBody();
                ProtobufCodec.decodeMessage(responseBody, message.body, 0, message.body.length);
                Logs.debug("gpb$GpbHandler", "gpb#passMessage status:" + responseBody.status + " | " + responseBody.detail_errcode + ", msg=" + responseBody.msg + ", type=" + responseBody.gpb_type);
            }
            DeviceDataMessage msgReturn = new DeviceDataMessage();
            msgReturn.setDeviceId(message.header.from);
            msgReturn.setBody(message.body);
            msgReturn.setType(1);
            GpbLibManager.getInstance().dispatchMsgReturn(msgReturn);
        } catch (Exception e) {
            Logs.error("gpb$GpbHandler", "DeliverMessageHandler:" + e);
        }
    }
}
