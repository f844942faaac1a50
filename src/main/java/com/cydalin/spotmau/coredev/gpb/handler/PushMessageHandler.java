/*
 * Handles a server push. It decodes the push and hands dispatchReturn a type-6 PushMessageBean
 * with the account, the session id and the UTF-8 text of the payload. It then replies with a
 * PushMessageReply that echoes the session id. Everything runs in one try block, so a failure at
 * any step is logged and later steps, including the reply, are skipped.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbPushMessage;
import com.cydalin.core.gpb.jni.PbPushMessageReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessageBean;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class PushMessageHandler implements GpbHandler {

    @Override
    public void handle(Session session, GpbMessage msg) {
        try {
            byte[] byDataRsp = null;
            byte[] data = msg.getGpbData();
            PbPushMessage messageRsp = new PbPushMessage();
            ProtobufCodec.decodeMessage(messageRsp, data, 0, data.length);
            Logs.debug("gpb$GpbHandler", "pushMessage:" + messageRsp.push_id);
            PushMessageBean msgReturn = new PushMessageBean();
            msgReturn.setType(6); // 6是目前gpb的推送消息
            msgReturn.setUserid(messageRsp.user_id); // 帐号
            msgReturn.setSessionId(messageRsp.session_id);
            // Malformed UTF-8 sequences in the payload become replacement characters rather than
            // throwing.
            msgReturn.setBody(new String(messageRsp.message, "UTF-8"));
            GpbLibManager.getInstance().dispatchReturn(msgReturn);

            // The reply goes out only after local dispatch, so an exception in dispatchReturn
            // means the server gets no reply.
            GpbMessage gpbMessage = new GpbMessage("ezAppApp.PushMessageReply");
            PbPushMessageReply message = new PbPushMessageReply();
            message.session_id = messageRsp.session_id;
            byDataRsp = ProtobufCodec.encodeMessage(message);
            gpbMessage.setGpbData(byDataRsp);
            GpbLibManager.getInstance().sendMessage(gpbMessage);
        } catch (Exception e) {
            Logs.error("gpb$GpbHandler", "PushMessageHandler" + e);
        }
    }

}
