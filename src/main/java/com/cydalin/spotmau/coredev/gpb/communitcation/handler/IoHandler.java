/*
 * Default event sink whose four callbacks do nothing. A subclass overrides the callbacks it needs
 * and is installed through the factory's setIoHandler.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.handler;

import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;

public class IoHandler {

    //发送请求后的回执事件响应
    public void onSent(Session session,Object message) throws Exception{

    }

    //发送请求确认之后，收到消息推送事件
    public void onMessage(Session session,Object message) throws Exception{

    }

    //发送异常事件
    public void onException(Session session,Throwable cause) throws Exception{

    }

    //网络状态变化通知
    public void onEvent(Session session,int eventType) throws Exception{

    }
}
