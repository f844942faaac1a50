/*
 * Answers a server heartbeat, registered under the HeartBeat name, by encoding a HeartBeatReply
 * with status 200 and the incoming session id. It sends the reply through GpbLibManager. Building
 * and sending are tried up to three times, and the first attempt that completes returns.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbHeartbeatReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class HeartbeatCloseHandler implements GpbHandler {

    @Override
    public void handle(Session session, GpbMessage msg) {
        Logs.debug("gpb$GpbHandler","deal server heartbeat of close!");
        long session_id = msg.getSessionId();
        int tryCount = 3;
        // Attempts run for i = 1, 2 and 3. An exception is logged and the loop moves to the next
        // attempt; after a third failure the method returns without having replied.
        for (int i = 1; i <= tryCount; i++) {
            try {
                GpbMessage gpbMessage = new GpbMessage("ezAppApp.HeartBeatReply");
                gpbMessage.setSessionId(session_id);
                PbHeartbeatReply pbHeartbeat = new PbHeartbeatReply();
                pbHeartbeat.session_id = session_id;
                pbHeartbeat.status = 200;
                byte[] data = ProtobufCodec.encodeMessage(pbHeartbeat);
                gpbMessage.setGpbData(data);
                Logs.debug("gpb$GpbHandler","ack to server!");
                GpbLibManager.getInstance().sendMessage(gpbMessage);
                return;
            } catch (Exception e) {
                Logs.error("gpb$GpbHandler","fail to reply heartbeat msg of close to server!! ex:"+e);
            }
        }
    }
}
