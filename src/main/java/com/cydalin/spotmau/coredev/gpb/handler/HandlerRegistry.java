/*
 * Maps GPB message names to handler classes and builds a new handler instance for each lookup.
 * getInstance creates the registry lazily and fills the map on its first call. createHandler
 * instantiates the registered class by reflection, and createDefaultHandler gives callers a
 * DefaultHandler to fall back on.
 */
package com.cydalin.spotmau.coredev.gpb.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于创建GpbHandler
 */
public class HandlerRegistry {
    private static HandlerRegistry instance;
    /**
     * The map is static but is filled by the instance method registerHandlers, which getInstance
     * calls only when it creates the instance, so the fifteen names are put once.
     */
    private static Map<String, Class<? extends GpbHandler>> handlers = new HashMap<>();

    public static HandlerRegistry getInstance() {
        if (null == instance) {
            instance = new HandlerRegistry();
            // Registration runs right after construction, so the map is filled before the first
            // instance is returned.
            instance.registerHandlers();
        }

        return instance;
    }

    private void registerHandlers() {
        handlers.put("ezAppApp.QueryLoginServReply", QueryLoginServReplyHandler.class);
        handlers.put("ezAppApp.ServInitReply", ServInitReplyHandler.class);
        handlers.put("ezAppApp.ServNegotiateReply", ServNegotiateReplyHandler.class);
        handlers.put("ezAppApp.ServLoginReply", ServLoginReplyHandler.class);
        handlers.put("ezAppApp.KickOffApp", KickOffAppHandler.class);
        handlers.put("ezAppApp.HeartBeatReply", HeartbeatReplyHandler.class);
        handlers.put("ezAppApp.DeliverMessage", DeliverMessageHandler.class);
        handlers.put("ezAppApp.NotifyDeviceOnline", NotifyDeviceOnlineHandler.class);
        handlers.put("ezAppApp.UpdateBindDeviceReply", UpdateBindDeviceReplyHandler.class);
        handlers.put("ezAppApp.QueryDeviceStatusReply", QueryDeviceStatusReplyHandler.class);
        handlers.put("ezAppApp.ValidSharePermReply", ValidSharePermReplyHandler.class);
        handlers.put("ezAppApp.PushMessage", PushMessageHandler.class);
        handlers.put("ezAppApp.OffLineMessageReply", OffLineMessageReplyHandler.class);
        handlers.put("ezAppApp.HeartBeat", HeartbeatCloseHandler.class);
        handlers.put("spAsynMsg.Message", AsyncMessageHandler.class);
    }

    public GpbHandler createHandler(String msgName) {
        try {
            // For an unknown name, get returns null and the call throws NullPointerException. That
            // exception, and any reflective instantiation failure, falls into the catch and yields
            // null. Each successful call returns a new handler object, so no handler instance is
            // shared between messages.
            return handlers.get(msgName).newInstance();
        } catch (Exception ex) {
            // 未注册或无法实例化的消息类型返回null
        }

        return null;
    }

    public GpbHandler createDefaultHandler() {
        return new DefaultHandler();
    }
}
