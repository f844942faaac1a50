/*
 * Takes device state notifications POSTed to NOTIFY_DEV_STATE and converts each one into a
 * CoapMessage flagged as coming from local Wi-Fi. The message is forwarded to the server's state
 * handler. For a confirmable notification it then sends back CONTENT with the notification's
 * message ID and token, so the device can pair reply and request. An exception at any step is
 * logged, and this method then sends no response.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketErrorListener;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class StateResource extends CoapResource {
    AppCoapServer listener;

    public StateResource(AppCoapServer listener) {
        // The path is ctrl/query_status, the same string REQ_CTRL_QUERY uses for outgoing queries.
        super(CoapPath.NOTIFY_DEV_STATE.getPath());
        this.listener = listener;
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        Logs.debug("CoapPx", "handle state:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try{
            CoapRequest request = CoapProxy.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage udpReq = CoapUtils.toRequestPacket(request);
            udpReq.fromAdapterType = AdapterType.LocalWifi;
            // The state handler is called before the reply is created, so the device's answer
            // waits on it.
            dispatch(udpReq);
            if (udpReq.isCON) {//需要响应
                Logs.debug("CoapPx", "response state:" + request.getMid());
                Request coapRequest = request.getCoapRequest();
                Response response = CoapProxy.getInstance().createResponse(coapRequest, CoAP.ResponseCode.CONTENT);
                // Copies MID and token from the packet so the reply lines up with the incoming
                // notification.
                response.setMID(udpReq.mid);
                response.setToken(udpReq.getToken());
                if (response == null) {
                    Logs.error("CoapPx", "make notify state res failed!");
                    return;
                }
                exchange.respond(response);
            }
        }catch (Exception e) {
            Logs.error("CoapPx","handler state err-" + e);
        }

    }

    /**
     * State notices go to getStateHandler(); with no handler set the packet is dropped.
     */
    private void dispatch(CoapMessage packet) {
        PacketErrorListener handle = listener.getStateHandler();
        if (handle != null) {
            handle.onStatePacket(packet);
        }
    }
}
