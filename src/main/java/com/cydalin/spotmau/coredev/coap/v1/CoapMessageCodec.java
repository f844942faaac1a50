package com.cydalin.spotmau.coredev.coap.v1;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.api.DeviceMessageHandler.MarkedString;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCodec;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.coredev.coap.message.DeviceOnlinePayload;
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
import org.json.JSONException;

public class CoapMessageCodec implements CoapCodec {

    /**
     * Default payload parsers keyed by the path of the device notification.
     */
    public static final SimpleArrayMap<String, JsonPayload> parsers = new SimpleArrayMap<>(2);

    /**
     * Each codec starts with its own copy of the default parsers, so handlers added through
     * onMessage change neither the static map nor any other codec instance.
     */
    private final Map<String, JsonPayload> handlers = new ArrayMap<>(parsers);
    /**
     * Regex paths registered through onMessage, in registration order; matchUriFilter returns the
     * first match, so earlier filters win when several match.
     */
    private final List<String> uriFilters = new ArrayList<>();

    static {
        // Runs once at class load, before any instance copies parsers into its handlers map, so
        // every codec knows these two notification paths.
        parsers.put(CoapPath.NOTIFY_DEV_STATE.getPath(), new JsonPayload.DeviceStatePayload());
        parsers.put(CoapPath.NOTIFY_DEV_ONLINE.getPath(), new DeviceOnlinePayload());
    }

    @Override
    public CoapRequest parseRequest(Request coapReq, boolean secure)
            throws InvalidParamException, NumberFormatException, PatternSyntaxException, ExpiredKeyException {
        CoapRequest coapRequest = new CoapRequest(coapReq);
        coapRequest.getConnector().secure = secure;

        // A fresh DeviceStatePayload holds the undecoded bytes so the CoapProxy fill step can read
        // them.
        JsonPayload payload = new JsonPayload.DeviceStatePayload();
        payload.rawData = coapReq.getPayload();
        coapRequest.setPayload(payload);

        // ExpiredKeyException is rethrown with its type intact; every other failure, including
        // JSONException and a PatternSyntaxException from a bad filter, becomes an
        // InvalidParamException carrying the cause text.
        try {
            dispatchRequest(coapRequest);
        } catch (ExpiredKeyException e) {
            throw e;
        } catch (BaseRuntimeException e) {
            throw new InvalidParamException("parse coap req v1 err=" + e.getStatus() + ", " + e.getMessage());
        } catch (Exception e) {
            throw new InvalidParamException("parse coap req v1 err=" + e.toString());
        }
        return coapRequest;
    }

    private void dispatchRequest(CoapRequest coapReuest)
            throws InvalidParamException, JSONException, ExpiredKeyException, PatternSyntaxException, UnsupportedEncodingException {
        // A path with no parser, including a null path, throws here, and parseRequest catches it
        // and wraps it in a new InvalidParamException.
        JsonPayload payloadParser = findHandler(coapReuest.getConnector().path);
        if (payloadParser == null) {
            throw new InvalidParamException("Unknown event#devId:" + coapReuest.getDeviceId() + ",uri:" + coapReuest.getConnector().path);
        } else {
            // The secure flag, set in parseRequest, chooses between the notify and the response
            // fill.
            if (coapReuest.getConnector().secure)
                CoapProxy.getInstance().fillNotifyPayload(coapReuest, payloadParser);
            else
                CoapProxy.getInstance().fillResponsePayload(coapReuest, payloadParser);
        }
    }

    /**
     * Register a handler for a URI.
     *
     * @param uri   URI of specified path, while it can be a regex.
     * @param value JsonParser for parsing the json data of messages on that URI.
     */
    @Override
    public void onMessage(int code, String uri, String topic, JsonPayload value) {
        // A marked uri has its prefix stripped and is kept once as a regex filter; an unmarked uri
        // is used only as an exact key. Either way the stripped uri is the handlers key, so
        // registering the same uri again replaces its parser.
        if (MarkedString.hasPrefix(uri)) {
            uri = MarkedString.removePrefix(uri);
            if (!uriFilters.contains(uri))
                uriFilters.add(uri);
        }
        handlers.put(uri, value);
    }

    /**
     * Match a json parser registered for the given uri, falling back to a
     * registered regex pattern uri that matches it.
     */
    private JsonPayload findHandler(String uri) {
        if (uri == null)
            return null;

        // parser registered for exactly this uri
        JsonPayload res = handlers.get(uri);
        if (res != null)
            return res;

        // parser registered for a pattern uri that matches the given uri
        String pattern = matchUriFilter(uri);
        if (pattern == null)
            return null;

        return handlers.get(pattern);
    }

    private String matchUriFilter(String uri) {
        for (String value : uriFilters) {
            // find() accepts a match anywhere in the uri, not the whole string, so a filter such
            // as "dev" matches every path containing it; each pattern is compiled anew on every
            // lookup.
            if (Pattern.compile(value).matcher(uri).find())
                return value;
        }
        return null;
    }

    @Override
    public String encodeToken(CoapMessage message, String userId, int secureVersion) throws InvalidParamException {
        final String host = message.host;
        // Every required part is checked before building: an empty host, a negative port, or an
        // empty userId or path throws InvalidParamException. Port 0 passes.
        if (TextUtils.isEmpty(host))
            throw new InvalidParamException(message.id + " has NOT valid ip when deal with " + message.path);

        final int port = message.port;
        if (port < 0)
            throw new InvalidParamException(message.id + " has NOT valid port when deal with " + message.path);

        if (TextUtils.isEmpty(userId))
            throw new InvalidParamException(message.id + " Not valid uid when deal with " + message.path);

        if (TextUtils.isEmpty(message.path))
            throw new InvalidParamException(message.id + " Not valid path when deal with " + message.path);

        final StringBuilder builder = new StringBuilder("coap://" + host + ":" + port + "/" + message.path + "?");
        builder.append("dev_id").append('=').append(message.id);
        if (!TextUtils.isEmpty(userId)) builder.append('&').append("user_id").append('=').append(userId);
        if (message.offline) builder.append('&').append("off_do").append('=').append('1');
        builder.append("&sno=").append(secureVersion);

        String extStr = message.buildQueryString();
        if (extStr != null) builder.append(extStr);

        return builder.toString();
    }

    @Override
    public CoapResponse2 parseResponse(Response resp, boolean secure, String key) throws ExpiredKeyException, NumberFormatException {
        CoapResponse2 response = new CoapResponse2(resp);
        response.setTag(key);
        CoapMessage message = response.getConnector();
        // The version is fixed at 1 because this codec handles only version-1 replies.
        message.version = 1;
        message.type = resp.getType();
        message.code = resp.getCode().value;
        message.path = resp.getOptions().getUriPathString();
        message.secure = secure;

        List<String> queryList = resp.getOptions().getUriQuery();
        message.addQueryList(queryList);

        // contains() matches the key anywhere in an entry, and the value is everything after the
        // first '='; a non-numeric err_code throws NumberFormatException out of this method, and a
        // repeated key leaves the later value.
        for (String query : queryList) {
            if (query.contains("err_code")) {
                response.setErrorCode(Integer.parseInt(query.substring(query.indexOf('=') + 1)));
            } else if (query.contains("err_desc")) {
                response.setErrorMessage(query.substring(query.indexOf('=') + 1));
            }
        }

        // The id is set before the payload step because the ExpiredKeyException thrown below
        // carries message.id.
        message.id = CoapUtils.parseDeviceId(queryList);

        // set a nonstandard error code to indicate an unknown and unprocessable exception
        if (response.isUnset()) {
            response.setErrorCode(1008);
        }

        // The body is read only on success; a failed reply, or one with an empty body, leaves the
        // response without a payload.
        if (response.isSuccess()) {
            byte[] rawData = resp.getPayload();
            if (rawData != null && rawData.length > 0) {
                JsonResult result = new JsonResult();
                if (secure) {
                    // A secure reply needs a non-empty key to decrypt; a null or empty key throws
                    // ExpiredKeyException instead of handing back undecrypted bytes.
                    if (key == null || key.isEmpty()) {
                        throw new ExpiredKeyException(message.id, "Invalid secure key when parsing response err");
                    }
                    result.rawData = CoapCrypto.decryptBytes(rawData, key);
                } else {
                    result.rawData = rawData;
                }
                response.setPayload(result);
            }
        }

        return response;
    }
}
