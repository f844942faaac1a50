package com.cydalin.spotmau.coredev.coap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.californium.core.coap.CoAP;

/**
 * Describes one CoAP message. By default it is a confirmable POST, version 1, secure and enabled;
 * -1 in retryCount, timestamp and maxAge means unset.
 */
public class CoapMessage {
    public String id;
    public String path;
    public int version = 1;
    public CoAP.Type type = CoAP.Type.CON;
    public int code = CoAP.Code.POST.value;
    private final List<String> queries = new ArrayList<>();
    public int retryCount = -1;
    public long timestamp = -1;
    public boolean enabled = true;
    public int maxAge = -1;
    public String host;
    public int port;
    public boolean confirmable;
    public boolean secure = true;
    /** Store-and-forward through the cloud while the device is offline ("off=1"). */
    public boolean offline;
    /** The command is a reply to the device, not a request. */
    public boolean responseOnly;
    /** Per-request ACK timeout in ms; 0 or less keeps the endpoint's default. */
    public long ackTimeout;
    /** CoAP content format of the request; 0 or less leaves the option off. */
    public int contentFormat;
    /** Serial number of the request last built from this message. */
    public int serialNumber;

    /**
     * Returns null, never an empty string, when there are no queries. Every entry gets a leading
     * '&', so ["a=1","b=2"] gives "&a=1&b=2".
     */
    public String buildQueryString() {
        StringBuilder sb = new StringBuilder();
        if (queries.isEmpty()) {
            return null;
        }
        for (String e : queries) {
            sb.append('&').append(e);
        }
        return sb.toString();
    }

    /**
     * A null or empty map gives null; {k=v} gives "&k=v". Pairs follow the map's iteration order
     * and are not escaped.
     */
    private static String mapToQuery(Map<String, String> m) {
        if (m == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> ks =  m.entrySet();
        if (ks.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> e : ks) {
            sb.append("&").append(e.getKey()).append("=").append(e.getValue());
        }
        return sb.toString();
    }

    public void addQueryMap(Map<String, String> m) {
        String q = mapToQuery(m);
        if (q == null) {
            return;
        }
        // The whole map is stored as one entry that already starts with '&', so buildQueryString
        // then produces "&&k=v" for it.
        queries.add(q);
    }

    public void addQueryList(List<String> m) {
        if (m == null) {
            return;
        }
        queries.addAll(m);
    }

    public void addQuery(String q) {
        // Null and empty strings are dropped here; addQueryList adds its entries without this
        // check.
        if (q == null || q.length() <= 0) {
            return;
        }
        queries.add(q);
    }

    /**
     * The requester id ("pi") the app puts in the query of messages it sends through a device,
     * or null.
     */
    public String getRequestId() {
        for (String q : queries) {
            for (String e : q.split("&")) {
                if (e.startsWith("pi=")) {
                    return e.substring(3);
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "[V" + version + ", " + type + ", " + describeCode() + ", id=" + id + ", '" + path + "', qs=" + queries + "]";
    }

    public String describeCode() {
        try {
            // normal request.
            if (code >= CoAP.Code.GET.value && code <= CoAP.Code.DELETE.value) {
                return CoAP.Code.valueOf(code).toString();
            }

            // 64 to 165 is the response range 2.00 to 5.05 in class*32+detail form, e.g. 4.04 =
            // 132. A value in range that is not a defined code makes valueOf throw, and the number
            // itself is returned.
            if (code >= 64 && code <= 165) {
                return CoAP.ResponseCode.valueOf(code).toString();
            }
        } catch (Exception e) {
            return String.valueOf(code);
        }

        return String.valueOf(code);
    }
}
