/*
 * Wraps a Californium Request for the V3 protocol, where routing data lives in the URI query.
 * applyUriQuery copies the from, from_type, to and to_type pairs into the public fields and passes
 * every other pair to the inherited connector. getCoapRequest then rewrites the query with source
 * and destination swapped, so the outgoing message is addressed back to the sender.
 */
package com.cydalin.spotmau.coredev.coap.opera;

import android.support.v4.util.ArrayMap;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.CoapHostType;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;

import org.eclipse.californium.core.coap.Request;

/**
 * Query类型的CoAP请求。主要是V3协议使用。形式如下：
 * <pre>coap://127.0.0.1:5683/dev/opera/set_privilege?from=xxxxxxxxxxxxxxxx&from_type=0?to=xxxxxxxxxxx&to_type=1&id=xxx&name=xxx&pwd=xxx&auth=xxxx
 * </pre>
 * 即把path后面的追加内容保存在query子段
 * <p> V3协议的消息封装在COAP中传输时，其与COAP紧耦合，URI的PATH和QUERY与其直接相关，故自己封装一个CoapQueryRequest类
 */
public class CoapQueryRequest extends CoapRequest {
    public String fromHost;
    public CoapHostType fromType;
    public String toHost;
    public CoapHostType toType;

    public CoapQueryRequest(Request request) {
        super(request);
        // Tags the inherited connector with protocol version 3.
        this.connector.version = 3;
    }

    @Override
    protected void applyUriQuery(String uriQuery) {
        if (uriQuery == null) {
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        try {
            String[] qs = uriQuery.split("&");
            for (int i = 0; i < qs.length; i++) {
                try {
                    // Each pair is split on '='. A pair with no '=' gives one element, so reading
                    // kv[1] throws, and the inner catch logs and skips only that pair. A pair like
                    // 'a=b=c' gives three elements and is dropped without a log.
                    String[] kv = qs[i].split("=");
                    if (kv != null && kv.length > 0 && kv.length <= 2) {
                        if ("from".equals(kv[0])) {
                            this.fromHost = kv[1];
                        } else if ("from_type".equals(kv[0])) {
                            this.fromType = CoapHostType.valueOf(Integer.parseInt(kv[1]));
                        } else if ("to".equals(kv[0])) {
                            this.toHost = kv[1];
                        } else if ("to_type".equals(kv[0])) {
                            this.toType = CoapHostType.valueOf(Integer.parseInt(kv[1]));
                        } else {
                            // Example: 'from=A&from_type=0&to=B&id=7' sets fromHost to A, fromType
                            // from code 0 and toHost to B, and leaves only id=7 in the map.
                            map.put(kv[0], kv[1]);
                        }
                    }
                } catch (Exception e) {
                    Logs.warn("CoapPx", qs[i] + " parse req uri query err=" + e);
                }
            }
            // The leftover pairs are added once, after the loop, and the map is passed even when
            // it is empty.
            this.connector.addQueryMap(map);
        } catch (Exception e) {
            Logs.warn("CoapPx", uriQuery + " parse req uri query err=" + e);
        }
    }

    /**
     * Reads fields set by applyUriQuery, so toType and fromType must be non-null before this runs.
     * For from=A and to=B the new query is
     * 'from=B&from_type=<toType.code>&to=A&to_type=<fromType.code>' followed by
     * connector.buildQueryString().
     */
    @Override
    public Request getCoapRequest() {
        // 清除query段的所有内容
        this.request.getOptions().clearUriQuery();
        // 修改来自/到的参数，所有请求、响应、通知都反着发送(到变成请求的from, 请求to变成到)
        this.request.getOptions().addUriQuery("from=" +
                this.toHost + "&from_type=" + this.toType.code +
                "&to=" + this.fromHost + "&to_type=" + this.fromType.code + this.connector.buildQueryString());
        return this.request;

    }
}
