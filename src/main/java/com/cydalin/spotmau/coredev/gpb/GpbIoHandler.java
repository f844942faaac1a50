package com.cydalin.spotmau.coredev.gpb;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.gpb.handler.GpbHandler;
import com.cydalin.spotmau.coredev.gpb.handler.HandlerRegistry;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.handler.IoHandler;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.Session;
import com.cydalin.spotmau.main.AppContext;

/**
 * Handles session events from the communication layer and ignores any from a session other than
 * the one GpbLibManager currently holds, so a replaced connection has no further effect. Incoming
 * messages go through HandlerRegistry: protocol version 3 goes to the default handler, and any
 * other version goes to a handler chosen by GPB type name. A null handler drops the message. An
 * exception on the current session sends a connection-closed event and, when a network is
 * available, schedules a delayed re-login.
 */
public class GpbIoHandler extends IoHandler {

    @Override
    public void onMessage(Session session, Object message) throws Exception {
        if(session != GpbLibManager.getInstance().getSession()){
            Logs.debug("gpb$GpbIoHandler", "session已经变更!");
            return;
        }
        // The cast expects the session to deliver GpbMessage objects; any other type throws
        // ClassCastException to the caller.
        GpbMessage m = (GpbMessage) message;
        GpbHandler gh;
        if(3 == m.getProtocol_ver()){
            gh =  HandlerRegistry.getInstance().createDefaultHandler();
        }else{
            gh =  HandlerRegistry.getInstance().createHandler(m.getGpbTypeName());
        }
        if(gh == null){
            return;
        }
        
        Logs.debug("gpb$GpbIoHandler", "messageReceived: gh="+gh.getClass().getName());
        
        gh.handle(session,m);
    }

    @Override
    public void onSent(Session session, Object message) throws Exception{
        // Logging happens before the session check, so sends on a stale session are still logged.
        Logs.debug("gpb$GpbIoHandler", "messageSent:"+message.toString());
        
        if(session != GpbLibManager.getInstance().getSession()){
            Logs.debug("gpb$GpbIoHandler", "session已经变更!");
            return;
        }

        super.onSent(session, message);
    }

    @Override
    public void onException(Session session, Throwable cause) throws Exception{
        
        if(session != GpbLibManager.getInstance().getSession()){
            Logs.debug("gpb$GpbIoHandler", "session已经变更!");
            return;
        }
        
        GpbLibManager.getInstance().sendConnectionClosedEvent();

        if (NetworkUtil.isNetworkAvailable(AppContext.getInstance().getAppContext())) {
            Logs.debug("gpb$GpbIoHandler", "session processor catch exception do relogin ERR="+cause);
            
            // The manager receives the failed session's id together with a delay value of 1000.
            GpbLibManager.getInstance().reLoginDelayed(session.getSessionId(),1000L);
        }
    }

}
