/*
 * Contract for a handler that processes one received GPB message on a given session.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

/**
 * 用于处理gpb消息协议
 */
public interface GpbHandler {
    void handle(Session session, GpbMessage msg);
}
