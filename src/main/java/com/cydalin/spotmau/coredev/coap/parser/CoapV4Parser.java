/*
 * Converts protocol version 4 CoAP traffic between Californium messages and the app's request and
 * response objects. Incoming requests go through parseRequest, which wraps the raw bytes and
 * routes by URI path to attribute or event notification handling. The payload templates used there
 * come from onMessage, which fills a path-keyed map and a list of regex patterns that findPayload
 * consults. Outgoing commands get a token URI from encodeToken, and parseResponse turns a device
 * reply into a CoapResponse2 with a normalized error code and, when present, a decrypted payload.
 * The map and pattern list are shared by onMessage and parsing without any locking.
 */
package com.cydalin.spotmau.coredev.coap.parser;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.api.DeviceMessageHandler;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCodec;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.coredev.coap.parser.model.ErrCodeInfo;
import com.cydalin.spotmau.coredev.coap.parser.model.ReportEtsReqPayload;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.exception.InvalidParamException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoapV4Parser implements CoapCodec {

    /**
     * Payload templates keyed either by an exact URI path or by a regex pattern string; onMessage
     * writes them and findPayload reads them.
     */
    private final Map<String, JsonPayload> payloadMap = new ArrayMap<>();
    /**
     * Regex strings registered through marked ids in onMessage; findMatchingPattern tries them in
     * insertion order, and duplicates are never added twice.
     */
    private final List<String> pathPatterns = new ArrayList<>();

    /**
     * Wraps req, records whether the link is encrypted and attaches the raw bytes, then lets
     * dispatchNotify replace that payload with a parsed one. ExpiredKeyException passes through
     * unchanged so the caller can react to a stale key, while every other failure, including JSON
     * and encoding errors, is rethrown as InvalidParamException carrying the cause text.
     */
    @Override
    public CoapRequest parseRequest(Request req, boolean encrypted) throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException {
        CoapPxRequest request = new CoapPxRequest(req);
        CoapMessage connector = request.getConnector();
        // Must be set before dispatch, because both notify handlers branch on connector.secure.
        connector.secure = encrypted;

        // The raw payload is the fallback: if dispatch returns without replacing it, for example
        // on an empty event body, the caller still sees the original bytes.
        JsonPayload payload = new JsonPayload.RawPayload();
        payload.rawData = req.getPayload();
        request.setPayload(payload);

        //处理上报请求
        try {
            dispatchNotify(request);
            return request;
        } catch (ExpiredKeyException e) {
            throw e;
        } catch (BaseRuntimeException e) {
            throw new InvalidParamException("parse coap req v4 err=" + e.getStatus() + ", " + e.getMessage());
        } catch (Exception e) {
            throw new InvalidParamException("parse coap req v4 err=" + e.toString());
        }
    }

    /**
     * Only the two v4 notify paths are accepted, compared by exact string equality; any other
     * path, including a null one, throws.
     */
    private void dispatchNotify(CoapRequest request) throws InvalidParamException, ExpiredKeyException, UnsupportedEncodingException, JSONException, PatternSyntaxException {
        if (CoapPath.V4_NOTIFY_DEV_ATTR.getPath().equals(request.getUriPath())) {
            handleAttrNotify(request);
        } else if (CoapPath.V4_NOTIFY_DEV_EVENT.getPath().equals(request.getUriPath())) {
            handleEventNotify(request);
        } else {
            throw new InvalidParamException("Not support v4 path=" + request.getUriPath());
        }
    }

    /**
     * The template registered for this path is handed to CoapProxy, which fills it through the
     * notify routine on encrypted links and through the response routine otherwise.
     */
    private void handleAttrNotify(CoapRequest request) throws InvalidParamException, ExpiredKeyException, UnsupportedEncodingException, JSONException, PatternSyntaxException {
        JsonPayload payload = findPayload(request.getUriPath());
        if (request.getConnector().secure) {
            CoapProxy.getInstance().fillNotifyPayload(request, payload);
        } else {
            CoapProxy.getInstance().fillResponsePayload(request, payload);
        }
    }

    /**
     * Events arrive as a JSON array, and only its first element is parsed, into a new
     * ReportEtsReqPayload built from the path's template. A null or empty body returns early and
     * leaves the raw payload in place, while an empty array throws.
     */
    private void handleEventNotify(CoapRequest request) throws InvalidParamException, ExpiredKeyException, UnsupportedEncodingException, JSONException, PatternSyntaxException {
        byte[] payload = request.getPayload().rawData;
        if (request.getConnector().secure) {
            CoapProxy.getInstance().decryptNotify(payload, request.getDeviceId());
        }
        if (payload == null) {
            return;
        }

        String dString = new String(payload, "utf-8");
        if (TextUtils.isEmpty(dString)) {
            return;
        }

        JSONArray jsonArray = new JSONArray(dString);
        if (jsonArray.length() <= 0) {
            throw new InvalidParamException("Notifications has not event when deal" + dString);
        }

        // The template registered for the event path has to be a ReportEtsReqPayload for this cast
        // to succeed.
        ReportEtsReqPayload cPayload = (ReportEtsReqPayload) findPayload(request.getUriPath());
        JSONObject object = jsonArray.getJSONObject(0);
        ReportEtsReqPayload payload0 = (ReportEtsReqPayload) cPayload.fromJson(object.toString());
        // rawData holds only the first element serialized again, so for the body
        // [{"tid":"7"},{"tid":"8"}] it holds the bytes of {"tid":"7"}.
        payload0.rawData = object.toString().getBytes("utf-8");

        // An element without a tid is rejected as unmatched, and the request keeps its raw
        // payload.
        if (payload0.tid == null) {
            throw new InvalidParamException("Notification not matched, url=" + request.getUriPath() + "#" + request.getDeviceId());
        }

        request.setPayload(payload0);
    }

    /**
     * Looks up the exact path first, then the first pattern in pathPatterns that matches, and
     * returns that pattern's template. A null path gives null; no exact entry and no matching
     * pattern gives a new RawPayload.
     */
    private JsonPayload findPayload(String path) {
        if (path == null) {
            return null;
        }
        JsonPayload payload = payloadMap.get(path);
        if (payload != null) {
            return payload;
        }

        path = findMatchingPattern(path);
        if (path == null) {
            return new JsonPayload.RawPayload();
        }

        return payloadMap.get(path);
    }

    private String findMatchingPattern(String path) {
        for (String pattern : pathPatterns) {
            // Each call compiles the pattern again, and a malformed regex throws
            // PatternSyntaxException. find accepts a match anywhere in the path, so the pattern
            // "notify" matches "/v4/notify/x".
            if (Pattern.compile(pattern).matcher(path).find()) {
                return pattern;
            }
        }

        return null;
    }

    /**
     * Registers a payload template under id. A marked id is stripped of its prefix and also
     * recorded as a regex pattern, while a plain id acts as an exact path. A second call with the
     * same id replaces the earlier template.
     */
    @Override
    public void onMessage(int type, String id, String method, JsonPayload payload) {
        if (DeviceMessageHandler.MarkedString.hasPrefix(id)) {
            id = DeviceMessageHandler.MarkedString.removePrefix(id);
            if (!pathPatterns.contains(id)) {
                pathPatterns.add(id);
            }
        }
        payloadMap.put(id, payload);
    }

    /**
     * 生成 token 格式为: coap://192.168.0.1:5683/combo/list?fi=[uid]&ti=[did]&sno=[seqNo]&q1
     */
    @Override
    public String encodeToken(CoapMessage connector, String appId, int seqNo) throws InvalidParamException {
        // Host, non-negative port, appId and path are checked in that order, and the first one
        // that is missing throws with the connector id in the message; a port of 0 passes.
        String ip = connector.host;
        if (TextUtils.isEmpty(ip)) {
            throw new InvalidParamException(connector.id + " has NOT valid ip when deal with " + connector.path);
        }

        int port = connector.port;
        if (port < 0) {
            throw new InvalidParamException(connector.id + " has NOT valid port when deal with " + connector.path);
        }

        if (TextUtils.isEmpty(appId)) {
            throw new InvalidParamException(connector.id + " Not valid uid when deal with " + connector.path);
        }

        if (TextUtils.isEmpty(connector.path)) {
            throw new InvalidParamException(connector.id + " Not valid path when deal with " + connector.path);
        }

        final StringBuilder sb = new StringBuilder("coap://" + ip + ":" + port + "/" + connector.path + "?");

        sb.append("fi=").append(appId).append('&');
        sb.append("ti=").append(connector.id);
        sb.append("&sno=").append(seqNo);

        // Appended directly after the sno value, so the query string must supply its own leading
        // separator.
        String queryString = connector.buildQueryString();
        if (queryString != null) {
            sb.append(queryString);
        }
        if (connector.offline) {
            sb.append("&off=1");
        }

        return sb.toString();
    }

    /**
     * Builds a CoapResponse2 tagged with skey and fills its connector from the response options.
     * The error code is resolved in order: 200 on CoAP success, otherwise the CoAP code value; an
     * err_code query overrides either; a result still unset becomes 1008. Codes 403 and 413 return
     * before any payload work, which means no key is needed for them even on encrypted links.
     */
    @Override
    public CoapResponse2 parseResponse(Response resp0, boolean encrypted, String skey) throws ExpiredKeyException, NumberFormatException{
        CoapResponse2 cResp = new CoapResponse2(resp0);
        cResp.setTag(skey);

        CoapMessage msg = cResp.getConnector();
        msg.version = 4;
        msg.type = resp0.getType();
        msg.code = resp0.getCode().value;
        msg.path = resp0.getOptions().getUriPathString();
        msg.secure = encrypted;


        List<String> querys = resp0.getOptions().getUriQuery();
        msg.addQueryList(querys);

        CoAP.ResponseCode code = resp0.getCode();
        // The value of a Californium ResponseCode packs class and detail, so 4.04 gives 132.
        cResp.setErrorCode(CoAP.ResponseCode.isSuccess(code) ? 200 : code.value);

        // Queries are matched by substring, and the code is taken from the text after the first
        // '=', so "err_code=1003" gives 1003. A non-numeric value, or a query with no '=', throws
        // NumberFormatException.
        for (String q : querys) {
            if (q.contains("err_code")) {
                cResp.setErrorCode(Integer.parseInt(q.substring(q.indexOf('=') + 1)));
            } else if (q.contains("err_desc")) {
                cResp.setErrorMessage(q.substring(q.indexOf('=') + 1));
            }
        }

        msg.id = CoapUtils.parseDeviceId(querys);
        if (cResp.isUnset()) {
            cResp.setErrorCode(1008);
        }
        // 403 / 413 时不解析 payload
        if (cResp.getErrorCode() == 403
                || cResp.getErrorCode() == 413) {
            return cResp;
        }

        /**
         * 2. payload解析，需区分加密与否 */
        byte[] payload = resp0.getPayload();
        // A success with a null or empty body leaves no payload set on the response.
        if (cResp.isSuccess()) {
            if (payload != null && payload.length > 0) {
                JsonResult result = new JsonResult();
                if (encrypted) {
                    // An encrypted body with no key throws ExpiredKeyException carrying the device
                    // id, instead of returning undecrypted bytes.
                    if (skey == null || skey.isEmpty()) {
                        throw new ExpiredKeyException(msg.id, "Invalid secure key when parsing response err");
                    }
                    result.rawData = CoapCrypto.decryptBytes(payload, skey);
                } else {
                    result.rawData = payload;
                }

                cResp.setPayload(result);
            }
        } else if (payload != null && payload.length > 0) {
            // 第二步：若平台返回 403 错误， 说明Sk过期，且后台无法再根据此包的sk解密，故而应该维持原样。
            if (encrypted && (cResp.getErrorCode() != 403
                    || cResp.getErrorCode() != 413)) {
                if (skey == null || skey.isEmpty()) {
                    throw new ExpiredKeyException(msg.id, "Invalid secure key when parsing response err");
                }
                payload = CoapCrypto.decryptBytes(payload, skey);
            }

            //第三步： 解析具体的错误码.需做适配。1000到1199之间的都加上10000。
            String errPayload = new String(payload, CoAP.UTF8_CHARSET);
            if (!TextUtils.isEmpty(errPayload)) {
                ErrCodeInfo errCodeInfo = JsonUtils.fromJson(errPayload, ErrCodeInfo.class);
                if (errCodeInfo.ec >= 1000 && errCodeInfo.ec < 1200) {
                    errCodeInfo.ec += 10000;
                }
                cResp.setErrorCode(errCodeInfo.ec);
                Logs.error("CoapPxV4", " errPayload = " + errPayload + ", changeCode = " + errCodeInfo.ec);
            } else {
                Logs.error("CoapPxV4", " errPayload is null !!!");
                cResp.setErrorCode(-1);
            }
        }

        return cResp;
    }
}
