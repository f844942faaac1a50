/*
 * Decodes incoming CoAP v3 notification requests and responses, and builds outgoing v3 request
 * URIs. parseRequest wraps the raw payload, then dispatchNotify routes by URI path. For event
 * notifications, the payload is optionally decrypted and parsed as JSON, and each event's infos is
 * deserialized with a payload template looked up by event name, either exactly or through a
 * registered regular expression. Those templates come from onMessage, so payloadMap and patterns
 * are the state shared between registration and parsing. parseResponse reads err_code and err_desc
 * from the query and keeps the payload only on success, decrypting it with the given key when
 * encrypted.
 */
package com.cydalin.spotmau.coredev.coap.opera;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.json.JsonSerializable;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.api.DeviceMessageHandler.MarkedString;
import com.cydalin.spotmau.coredev.coap.CoapHostType;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCodec;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.parser.payload.ReportEventInfo;
import com.cydalin.spotmau.coredev.coap.parser.payload.ReportEventsPayload;
import com.cydalin.spotmau.coredev.hal.attr.AttrsReqPayload;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.exception.InvalidParamException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoapV3Parser implements CoapCodec {

    /**
     * Maps an event name, or a bare regex, to the payload template whose fromJson builds an
     * event's infos; written by onMessage and read by findPayload.
     */
    private final Map<String, JsonPayload> payloadMap = new ArrayMap<>();
    /**
     * Regex keys registered with the marked prefix, tried in list order by matchPattern; the first
     * one that finds a match wins.
     */
    private final List<String> patterns = new ArrayList<>();

    @Override
    public CoapRequest parseRequest(Request request, boolean encrypted) throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException {
        // The connector holds the message metadata, and secure records whether the transport was
        // encrypted, which later decides whether the payload is decrypted.
        CoapQueryRequest coapRequest = new CoapQueryRequest(request);
        coapRequest.getConnector().secure = encrypted;

        // The raw bytes are stored first so the handlers can read them; handleEventNotify replaces
        // this with a parsed ReportEventsPayload.
        JsonPayload payload = new JsonPayload.RawPayload();
        payload.rawData = request.getPayload();
        coapRequest.setPayload(payload);

        try {
            dispatchNotify(coapRequest);
            return coapRequest;
        }catch (ExpiredKeyException keyException){
            throw keyException;
        }catch (BaseRuntimeException ex){
            throw new InvalidParamException("parse coap req v3 err=" + ex.getStatus() + ", " + ex.getMessage());
        }catch (Exception ex){
            throw new InvalidParamException("parse coap req v3 err=" + ex.toString());
        }
    }

    private void dispatchNotify(CoapRequest request) throws InvalidParamException, ExpiredKeyException, UnsupportedEncodingException, JSONException, PatternSyntaxException {
        // Only the two v3 notify paths are accepted; any other URI path is rejected.
        if(CoapPath.V3_NOTIFY_DEV_EVENT.getPath().equals(request.getUriPath())){
            handleEventNotify(request);
        }else if(CoapPath.V3_NOTIFY_DEV_ATTR.getPath().equals(request.getUriPath())){
            handleAttrNotify(request);
        }else {
            throw new InvalidParamException("Not support v3 path=" + request.getUriPath());
        }
    }

    private void handleAttrNotify(CoapRequest request) throws UnsupportedEncodingException {
        AttrsReqPayload attrs = new AttrsReqPayload();
        // Encrypted requests go through fillNotifyPayload and plain ones through
        // fillResponsePayload, each given a fresh AttrsReqPayload.
        if(request.getConnector().secure){
            CoapProxy.getInstance().fillNotifyPayload(request, attrs);
        }else {
            CoapProxy.getInstance().fillResponsePayload(request, attrs);
        }
    }

    private void handleEventNotify(CoapRequest request) throws InvalidParamException, ExpiredKeyException, UnsupportedEncodingException, JSONException, PatternSyntaxException {
        byte[] bytes = request.getPayload().rawData;
        if(bytes == null){
            throw new InvalidParamException("No pay data in req=" + request.getDeviceId() + ", url=" + request.getUriPath());
        }
        // Decryption is keyed by the device id; a null result is treated below as nothing to
        // process rather than as an error.
        if(request.getConnector().secure){
            bytes = CoapProxy.getInstance().decryptNotify(bytes,
                    request.getDeviceId());
        }

        if(bytes == null){
            return;
        }

        // The bytes are decoded as UTF-8; an empty string or a null decrypt result returns
        // silently, leaving the raw payload on the request.
        final String payloadStr = new String(bytes, "utf-8");
        if(TextUtils.isEmpty(payloadStr)){
            return;
        }
        ReportEventsPayload reqPayload = new ReportEventsPayload();
        // The expected shape is {"events":[{"event_name":"x","event_value":{...}}]}; a payload
        // without an events key throws below.
        JSONObject obj = new JSONObject(payloadStr);
        if(obj.has("events")){
            JSONArray jsonArray = obj.getJSONArray("events");
            int size = jsonArray.length();
            String evtName = null;
            JSONObject oneObj = null;
            for(int i=0;i<size;i++){
                oneObj = jsonArray.getJSONObject(i);
                // Reset on every pass so one entry's name never carries over to the next; a null
                // name later finds no template.
                evtName = null;
                if(oneObj.has("event_name")){
                    evtName = oneObj.getString("event_name");
                }
                // Entries without event_value are skipped silently, and entries that fail to parse
                // are only logged.
                if(oneObj.has("event_value")){
                    ReportEventInfo info = parseEvent(evtName,
                            jsonArray.getJSONObject(i).getJSONObject("event_value"));
                    if(info == null){
                        Logs.warn("CoapPxV3", "Error when parse evt=" + evtName);
                    }else {
                        reqPayload.addEvent(info);
                    }
                }
            }

            // At least one event must parse, otherwise the whole notification is rejected; for
            // example, three entries whose names have no registered template all return null and
            // end here.
            if(reqPayload.events == null || reqPayload.events.isEmpty()){
                throw new InvalidParamException("Notification not matched, url=" + request.getUriPath() + "#" + request.getDeviceId());            }


            // Replaces the raw payload so the caller receives the parsed event list.
            request.setPayload(reqPayload);
        }else{
            throw new InvalidParamException("Notifications has not event when deal" + payloadStr);
        }

    }


    @Override
    public void onMessage(int code, String product, String key, JsonPayload payload) {
        // marked keys are regular expressions matched against event names
        if(MarkedString.hasPrefix(key)){
            // The prefix is stripped so the map key is the bare regex, which is the same string
            // matchPattern returns.
            key = MarkedString.removePrefix(key);
            if(!patterns.contains(key)){
                patterns.add(key);
            }
            patterns.add(key);
        }
        // A later registration under the same key replaces the earlier template.
        payloadMap.put(key, payload);
    }

    /**
     * The exact name lookup comes first and regex matching is tried only on a miss; a null event
     * yields null.
     */
    private JsonPayload findPayload(final String event){
        if(event == null){
            return null;
        }
        JsonPayload data = payloadMap.get(event);
        if(data != null){
            return data;
        }

        String p = matchPattern(event);
        if(p == null){
            return null;
        }
        return payloadMap.get(p);
    }

    private String matchPattern(final String name){
        for(String pt : patterns){
            // find() matches anywhere in the name, so the pattern "door" matches
            // "front_door_open". Each pattern is recompiled on every call, and an invalid one
            // throws PatternSyntaxException.
            if(Pattern.compile(pt).matcher(name).find()){
                return pt;
            }
        }

        return null;
    }

    /**
     * Fills a ReportEventInfo from event_value. Absent numeric fields stay 0, and any JSON or
     * deserialization error is logged and gives null.
     */
    private ReportEventInfo parseEvent(final String name, JSONObject json){
        try {
            ReportEventInfo event = new ReportEventInfo();
            if(json.has("ctime")){
                event.ctime = json.getInt("ctime");
            }
            if(json.has("data_serial_no")){
                event.data_serial_no = json.getInt("data_serial_no");
            }
            if(json.has("level")){
                event.level = json.getInt("level");
            }
            if(json.has("name")){
                event.name = json.getString("name");
            }
            if(json.has("pdt_id")){
                event.pdt_id = json.getInt("pdt_id");
            }
            // The value's own name field takes priority, and the outer event_name is only a
            // fallback.
            if(TextUtils.isEmpty(event.name)){
                event.name = name;
            }

            // infos is read as a string and parsed by the template found for the outer event name,
            // not event.name; with no template, the whole event is dropped as null.
            if(json.has("infos")){
                String infos = json.getString("infos");
                JsonSerializable temp = findPayload(name);
                if(temp == null){
                    return null;
                }
                temp = temp.fromJson(infos);
                event.infos = temp;
            }

            return event;
        }catch (Exception e) {
            Logs.error("CoapPxV3", e.toString());
        }
        return null;
    }

    @Override
    public String encodeToken(CoapMessage message, String fromUid, int sno) throws InvalidParamException {

        // Each required part is checked in turn; an empty host, uid or path, or a negative port,
        // throws before anything is built.
        String host = message.host;
        if(TextUtils.isEmpty(host)){
            throw new InvalidParamException(message.id + " has NOT valid ip when deal with " + message.path);
        }
        int port = message.port;
        if(port < 0){
            throw new InvalidParamException(message.id + " has NOT valid port when deal with " + message.path);
        }

        if(TextUtils.isEmpty(fromUid)){
            throw new InvalidParamException(message.id + " Not valid uid when deal with " + message.path);
        }
        String url = message.path;
        if(TextUtils.isEmpty(url)){
            throw new InvalidParamException(message.id + " Not valid path when deal with " + message.path);
        }

        StringBuilder sb = new StringBuilder("coap://"+host+":"+port+"/"+url+"?");
        sb.append("from=")
                .append(fromUid)
                .append("&from_type=")
                .append(CoapHostType.XUI.code)
                .append("&to=")
                .append(message.id)
                .append("&to_type=")
                .append(CoapHostType.DEVICE.code);
        sb.append("&ver=3.0.0");
        sb.append("&sno=").append(sno);
        if(message.offline){
            sb.append("&off=1");
        }

        // The extra query text is appended directly with no separator added here.
        String appends = message.buildQueryString();
        if(appends != null){
            sb.append(appends);
        }

        return sb.toString();
    }

    @Override
    public CoapResponse2 parseResponse(Response response, boolean encrypted, String secureKey) throws ExpiredKeyException, NumberFormatException{
        // The secure key is kept as the response's tag, next to the metadata copied from the
        // Californium response.
        CoapResponse2 coapResponse = new CoapResponse2(response);
        coapResponse.setTag(secureKey);
        CoapMessage message = coapResponse.getConnector();
        message.version = 3;
        message.type = response.getType();
        message.code = response.getCode().value;
        message.path = response.getOptions().getUriPathString();
        message.secure = encrypted;

        List<String> list = response.getOptions().getUriQuery();
        message.addQueryList(list);

        // An item containing err_code is parsed as an integer after its first '=', and a
        // non-numeric value throws NumberFormatException to the caller; an item containing
        // err_desc supplies the rest as the message.
        for(String one : list){
            if(one.contains("err_code")){
                coapResponse.setErrorCode(Integer.parseInt(one.substring(one.indexOf('=')+1)));
                continue;
            }
            if(one.contains("err_desc")){
                coapResponse.setErrorMessage(one.substring(one.indexOf('=')+1));
            }
        }
        message.id = CoapUtils.parseDeviceId(list);

        // no error code was reported in the response
        if(coapResponse.isUnset()){
            // 1008 is stored when no err_code was found in the query.
            coapResponse.setErrorCode(1008);
        }

        // The payload is kept only on success and when it is non-empty; an encrypted response
        // without a key throws ExpiredKeyException for the device.
        if(coapResponse.isSuccess()){
            byte[] bytes = response.getPayload();
            if(bytes != null && bytes.length>0){
                JsonResult res = new JsonResult();
                if(encrypted){
                    if(secureKey == null || secureKey.isEmpty()){
                        throw new ExpiredKeyException(message.id, "Invalid secure key when parsing response err");
                    }

                    res.rawData = CoapCrypto.decryptBytes(bytes, secureKey);
                }else {
                    res.rawData = bytes;
                }
                coapResponse.setPayload(res);
            }
        }

        return coapResponse;
    }
}
