package com.cydalin.spotmau.coredev.coap.extend;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.exception.InvalidParamException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoapUtils {

    /**
     * Heartbeat and bind payloads are returned unchanged. Any other payload must be a JSON object,
     * and it gains a seri_no field; for example, serial 7 adds seri_no 7. Text that is not JSON
     * throws InvalidParamException.
     */
    public static String addSerialNumber(String uri, String payload, int serialNumber) throws InvalidParamException {
        if (!CoapPath.REQ_HEATBEAT.getPath().equals(uri)
                && !CoapPath.REQ_BIND.getPath().equals(uri)) {
            try {
                JSONObject jsonObj = new JSONObject(payload);
                jsonObj.put("seri_no", serialNumber);
                return jsonObj.toString();
            } catch (JSONException e) {
                throw new InvalidParamException("make serial payload err{" + payload + "}--" + e);
            }
        }
        return payload;
    }

    public static String buildCoapUri(Reply reply, String host) throws NullPointerException {

        if (TextUtils.isEmpty(reply.uri)) {
            throw new NullPointerException("coap param is null!");
        }
        // The URI host is a fixed constant, and the real target goes in the trailing pi query. For
        // example, uri led with uq on=1 gives a result ending in led?&on=1&pi=host, and an empty
        // uq gives led?&pi=host.
        StringBuilder sb = new StringBuilder("coap://10.10.10.10:8090/" + reply.uri + "?");
        if (!TextUtils.isEmpty(reply.uq)) {
            if (reply.uq.charAt(0) != '&') {
                sb.append('&');
            }
            sb.append(reply.uq);
        }
        sb.append('&').append("pi=").append(host);

        return sb.toString();
    }

    public static String buildFullUri(String uri, String to, String from, String uq, int snb) throws
            NullPointerException {
        if (TextUtils.isEmpty(uri)) {
            throw new NullPointerException("coap param is null!");
        }
        StringBuilder sb = new StringBuilder("coap://10.10.10.10:8090/" + uri + "?");
        sb.append("fi=").append(from).append('&');
        sb.append("ti=").append(to);
        if (!TextUtils.isEmpty(uq)) {
            if (uq.charAt(0) != '&') {
                sb.append('&');
            }
            sb.append(uq);
        }
        // -1 means no serial number. For example, uri a, to T, from F, an empty uq and snb 5 give
        // a?fi=F&ti=T&sno=5.
        if (-1 != snb) {
            sb.append('&');
            sb.append("sno").append('=').append(snb);
        }
        return sb.toString();
    }


    /**
     * A query containing err_code is read from after its first '='. A missing entry and a
     * non-numeric value both give 1008.
     */
    public static int parseErrorCode(List<String> uriQueries) {
        for (String query : uriQueries) {
            if (query.contains("err_code")) {
                try {
                    return Integer.valueOf(query.substring(query.indexOf('=') + 1));
                } catch (NumberFormatException e) {
                    return 1008;
                }
            }
        }
        return 1008;
    }

    public static String parseDeviceId(List<String> uriQueries) {
        for (String query : uriQueries) {
            // Matching is by substring and the first matching entry wins, so the order of the
            // queries decides the result. The text after the first '=' is returned, or the whole
            // entry when it has no '='.
            if (query.contains("dev_id") || query.contains("from") || query.contains("fi")) {
                return query.substring(query.indexOf('=') + 1);
            }
        }
        return null;
    }

    public static CoapMessage toRequestPacket(CoapRequest request) {
        CoapMessage packet = new CoapMessage(request.getMid(), request.getDeviceId());
        packet.setToken(request.getToken());
        packet.payload = request.getPayload();
        packet.uri = request.getConnector().path;
        packet.uriQuery = request.getRequest().getOptions().getUriQueryString();
        packet.isCON = request.getRequest().isConfirmable();
        return packet;
    }

    public static Reply fromResponse(CoapResponse2 res) {
        Reply reply = new Reply(res.getErrorCode(), res.getMid());
        reply.isResponse = true;
        reply.errorCode = res.getErrorCode();
        reply.payload = res.getPayload();
        // connector
        reply.uri = res.getConnector().path;
        reply.uq = res.getConnector().buildQueryString();
        reply.id = res.getConnector().id;
        return reply;
    }

}
