/*
 * Decodes a delivered message from the raw GPB bytes and forwards its inner payload through
 * dispatchMsgReturn, keyed by the decoded device id and tagged type 1. Any exception from decoding
 * or dispatch is caught and logged, so the caller is not interrupted and nothing is forwarded on
 * failure.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbDeliverMessage;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceDataMessage;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class DeliverMessageHandler implements GpbHandler {

    @Override
    public void handle(Session session, GpbMessage msg) {
        try {
            PbDeliverMessage message = new PbDeliverMessage();
            byte[] data = msg.getGpbData();
            ProtobufCodec.decodeMessage(message, data, 0, data.length);
            Logs.debug("gpb$GpbHandler", "deliverMessage:" + message.device_id);
            DeviceDataMessage msgReturn = new DeviceDataMessage();
            msgReturn.setDeviceId(message.device_id);
            // Only the inner message field is forwarded, not the whole decoded envelope.
            msgReturn.setBody(message.message);
            msgReturn.setType(1);
            GpbLibManager.getInstance().dispatchMsgReturn(msgReturn);
        } catch (Exception e) {
            Logs.error("gpb$GpbHandler", "DeliverMessageHandler:" + e);
        }
    }

}
