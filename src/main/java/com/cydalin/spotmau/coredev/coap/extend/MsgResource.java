/*
 * Accepts POSTed messages on a resource named ExRootCoapResource and turns each one into a
 * CoapMessage tagged as local Wi-Fi traffic. The message goes to the server's message handler.
 * When the incoming message is confirmable, it then answers with CONTENT carrying the request's
 * own message ID and token. An exception anywhere along that path is logged, and no reply is sent
 * from this method.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketOutListener;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class MsgResource extends CoapResource{

    private AppCoapServer listener;

    public MsgResource(AppCoapServer listener) {
        // This name is a literal rather than a CoapPath value, so no path constant maps to this
        // resource.
        super("ExRootCoapResource");
        this.listener = listener;
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        Logs.debug("CoapPx", "handle msg:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try{
            CoapRequest request = CoapProxy.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage packet = CoapUtils.toRequestPacket(request);
            packet.fromAdapterType = AdapterType.LocalWifi;
            // Dispatch runs synchronously before any reply exists, so the handler's work delays
            // the CONTENT answer.
            dispatch(packet);
            if (packet.isCON) {//需要响应
                Logs.debug("CoapPx", "response msg:" + request.getMid());
                Request coapRequest = request.getCoapRequest();
                Response response = CoapProxy.getInstance().createResponse(coapRequest, CoAP.ResponseCode.CONTENT);
                // Message ID and token come from the converted packet, so the reply matches what
                // the device sent.
                response.setMID(packet.mid);
                response.setToken(packet.getToken());
                if (response == null) {
                    Logs.error("CoapPx", "make notify msg res failed!");
                    return;
                }
                exchange.respond(response);
            }
        }catch (Exception e) {
            Logs.error("CoapPx","handler msg err-" + e);
        }

    }

    /**
     * Messages go to getMessageHandler(); with no handler set the packet is dropped.
     */
    private void dispatch(CoapMessage packet) {
        PacketOutListener handle = listener.getMessageHandler();
        if (handle != null) {
            handle.onMessagePacket(packet);
        }
    }

}
