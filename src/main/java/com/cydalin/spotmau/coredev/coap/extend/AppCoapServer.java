/*
 * Runs a Californium CoAP server on the given ports and answers requests through a fixed resource
 * tree. The tree has a MsgResource root with online, event, state and two V4 child resources, and
 * each one is built with a reference to this server. Incoming requests go through
 * RequestDeliverer, which picks a child from the URI path. Four listener slots are held here
 * behind plain getters and setters; they start null, and nothing in this class sets them.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.spotmau.coredev.coap.interfaces.PacketDropListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketErrorListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketInListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketOutListener;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;

public class AppCoapServer extends CoapServer {

    private PacketInListener eventHandler;
    private PacketDropListener onlineHandler;
    private PacketErrorListener stateHandler;
    private PacketOutListener messageHandler;

    public AppCoapServer(int... ports) {
        super(ports);
        // The root is built first and children are added to it, and the whole tree must exist
        // before setMessageDeliverer runs, because the deliverer keeps only this root.
        CoapResource event = new MsgResource(this);
        event.add(new OnlineResource(this));
        event.add(new EventResource(this));
        event.add(new StateResource(this));
        // V4
        event.add(new V4EventResource(this));
        event.add(new V4AttrResource(this));
        setMessageDeliverer(new RequestDeliverer(event));
    }


    public PacketInListener getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(PacketInListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public PacketDropListener getOnlineHandler() {
        return onlineHandler;
    }

    public void setOnlineHandler(PacketDropListener onlineHandler) {
        this.onlineHandler = onlineHandler;
    }

    public void setStateHandler(PacketErrorListener stateHandler) {
        this.stateHandler = stateHandler;
    }

    public PacketErrorListener getStateHandler() {
        return stateHandler;
    }

    public void setMessageHandler(PacketOutListener messageHandler) {
        this.messageHandler = messageHandler;
    }

    public PacketOutListener getMessageHandler() {
        return messageHandler;
    }
}
