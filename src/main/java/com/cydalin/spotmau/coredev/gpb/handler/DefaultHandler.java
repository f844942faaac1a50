/*
 * Fallback handler that forwards the undecoded GPB bytes as a type-1 DeviceDataMessage to
 * dispatchMsgReturn, carrying the incoming session id instead of a device id.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceDataMessage;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class DefaultHandler implements GpbHandler {

    @Override
    public void handle(Session session, GpbMessage msg) {
        DeviceDataMessage msgReturn = new DeviceDataMessage();
        msgReturn.setBody(msg.getGpbData());
        msgReturn.setType(1);
        msgReturn.setSessionId(msg.getSessionId());
        GpbLibManager.getInstance().dispatchMsgReturn(msgReturn);
    }
}
