/*
 * Handles device online notices POSTed to NOTIFY_DEV_ONLINE and converts each request into a
 * CoapMessage labelled as local Wi-Fi input. The message is handed to the server's online handler.
 * If the notice was sent confirmable, a CONTENT response follows, carrying the notice's message ID
 * and token so the device can match it. Failures while parsing, dispatching or replying are caught
 * and logged, and in that case this method does not reply.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketDropListener;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class OnlineResource extends CoapResource {

    private AppCoapServer listener;

    public OnlineResource(AppCoapServer listener){
        // Registered under the path serv/dev_nfy.
        super(CoapPath.NOTIFY_DEV_ONLINE.getPath());
        this.listener = listener;
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        Logs.debug("CoapPx", "handle online:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try{
            CoapRequest request = CoapProxy.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage udpReq = CoapUtils.toRequestPacket(request);
            udpReq.fromAdapterType = AdapterType.LocalWifi;
            // The online handler runs first, on this thread, so the response is only built after
            // it returns.
            dispatch(udpReq);
            if (udpReq.isCON) {//需要响应
                Logs.debug("CoapPx", "response online notify:" + request.getMid());
                Request coapRequest = request.getCoapRequest();
                Response response = CoapProxy.getInstance().createResponse(coapRequest, CoAP.ResponseCode.CONTENT);
                // The response reuses the notice's MID and token instead of keeping the values
                // createResponse produced.
                response.setMID(udpReq.mid);
                response.setToken(udpReq.getToken());
                if (response == null) {
                    Logs.error("CoapPx", "make online notify res failed!");
                    return;
                }
                exchange.respond(response);
            }
        }catch (Exception e) {
            Logs.error("CoapPx","handler online notify err-" + e);
        }
    }

    /**
     * Online notices go to getOnlineHandler(); with no handler set the packet is dropped.
     */
    private void dispatch(CoapMessage packet) {
        PacketDropListener handle = listener.getOnlineHandler();
        if (handle != null) {
            handle.onOnlinePacket(packet);
        }
    }

}
