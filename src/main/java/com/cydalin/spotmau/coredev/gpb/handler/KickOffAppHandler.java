/*
 * Handles a kick-off notice from the server. It decodes the notice and builds a type-11
 * PushMessage holding the account and a status chosen from the kick flag. It then closes the
 * session, resets the connection and dispatches the status event. Any failure is logged and the
 * remaining steps are skipped.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbKickOffApp;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class KickOffAppHandler implements GpbHandler {

    @Override
    public void handle(Session session, GpbMessage msg) {
        try {
            PbKickOffApp message = new PbKickOffApp();
            byte[] data = msg.getGpbData();
            ProtobufCodec.decodeMessage(message, data, 0, data.length);
            PushMessage msgReturn = new PushMessage();
            msgReturn.setUserid(message.user_id); // 帐号
            msgReturn.setType(11);
            // Flag 1 maps to 1218 and flag 3 to 1213; flag 2 and any other value map to 1215, so
            // flag 7 yields 1215.
            switch (message.kick_flag) {
                case 1:
                    msgReturn.setStatus(1218);
                    break;
                case 2:
                    msgReturn.setStatus(1215);
                    break;
                case 3:
                    msgReturn.setStatus(1213);
                    break;
                default:
                    msgReturn.setStatus(1215);
                    break;
            }
            // The event is dispatched only after closeSession and resetConnection return, so an
            // exception in either means no event is sent.
            GpbLibManager.getInstance().closeSession();
            GpbLibManager.getInstance().resetConnection();
            GpbLibManager.getInstance().dispatchStatusEvent(msgReturn);
        } catch (Exception e) {
            Logs.error("gpb$GpbHandler", "KickOffAppHandler:" + e);
        }
    }

}
