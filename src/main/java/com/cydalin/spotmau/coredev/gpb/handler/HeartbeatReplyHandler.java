/*
 * Passes a received heartbeat reply as is to GpbLibManager.handleResponse, catching and logging
 * any exception so the caller is not interrupted.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class HeartbeatReplyHandler implements GpbHandler {

	@Override
	public void handle(Session session, GpbMessage msg) {
		try {
			GpbLibManager.getInstance().handleResponse(msg);
		} catch (Exception e) {
			Logs.error("gpb$GpbHandler", "HeartBeatReplyHandler:" + e);
		}
	}

}
