/*
 * Handles a device-online notice. It decodes the notice and passes dispatchStateEvent a type-2
 * DeviceOnlineMessage with the device id, account and device status. It then acknowledges the
 * notice to the server with a NotifyDeviceOnlineAck that echoes the notice's session id. Decode,
 * dispatch and send errors are all caught and logged in handle.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbNotifyDeviceOnline;
import com.cydalin.core.gpb.jni.PbNotifyDeviceOnlineAck;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceOnlineMessage;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class NotifyDeviceOnlineHandler implements GpbHandler {

    @Override
    public void handle(Session session, GpbMessage msg) {
        try {
            Logs.debug("gpb$GpbHandler", "Received msg:NotifyDeviceOnline");
            PbNotifyDeviceOnline message = new PbNotifyDeviceOnline();
            byte[] data = msg.getGpbData();
            ProtobufCodec.decodeMessage(message, data, 0, data.length);
            DeviceOnlineMessage msgReturn = new DeviceOnlineMessage();
            msgReturn.setDevId(message.device_id);
            msgReturn.setUserid(message.user_id);
            msgReturn.setType(2);
            msgReturn.setStatus(message.device_status);
            GpbLibManager.getInstance().dispatchStateEvent(msgReturn);

            // The ack is sent after dispatch, so if decoding or dispatching throws, no ack goes
            // out. A failed ack is logged in the same way.
            sendAck(message);
        } catch (Exception e) {
            Logs.error("gpb$GpbHandler", "NotifyDeviceOnlineHandler:" + e);
        }
    }

    /**
     * Encodes and sends the acknowledgement; an encoding failure reaches handle's catch as a
     * ProtobufException. The outgoing GpbMessage gets no session id of its own here, only the
     * session_id field in its body.
     */
    private void sendAck(PbNotifyDeviceOnline message) throws ProtobufException {
        GpbMessage gpbMessage = new GpbMessage("ezAppApp.NotifyDeviceOnlineAck");
        PbNotifyDeviceOnlineAck pbNotifyDeviceOnlineAck = new PbNotifyDeviceOnlineAck();
        pbNotifyDeviceOnlineAck.session_id = message.session_id;
        byte[] byData = ProtobufCodec.encodeMessage(pbNotifyDeviceOnlineAck);
        gpbMessage.setGpbData(byData);
        GpbLibManager.getInstance().sendMessage(gpbMessage);
    }
}
