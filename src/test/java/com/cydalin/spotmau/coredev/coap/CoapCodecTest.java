/*
 * Drives the three device protocol codecs, CoapMessageCodec for v1, CoapV3Parser and CoapV4Parser,
 * through their shared CoapCodec interface and their own parsers. Requests are built from one
 * CoapMessage target and encoded into coap URIs. Replies and device notifications are made as
 * Californium Response and Request objects and parsed back into CoapResponse2 and CoapRequest.
 * Event reports only parse once a payload type has been registered for the event name through
 * onMessage.
 */
package com.cydalin.spotmau.coredev.coap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCodec;
import com.cydalin.spotmau.coredev.coap.opera.CoapV3Parser;
import com.cydalin.spotmau.coredev.coap.parser.CoapV4Parser;
import com.cydalin.spotmau.coredev.coap.parser.model.AttrMapPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.ReportEtsReqPayload;
import com.cydalin.spotmau.coredev.coap.parser.payload.PasswordPayload;
import com.cydalin.spotmau.coredev.coap.parser.payload.ReportEventsPayload;
import com.cydalin.spotmau.coredev.coap.v1.CoapMessageCodec;
import com.cydalin.spotmau.exception.InvalidParamException;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Request URIs and reply parsing of the v1, v3 and v4 device protocols. */
@RunWith(RobolectricTestRunner.class)
public class CoapCodecTest {

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Shared target for the encoding tests: host, port, path, device id, the offline flag and one
     * extra query. Each call returns a fresh object, so nulling a field in one case does not leak
     * into another.
     */
    private static CoapMessage target() {
        CoapMessage m = new CoapMessage();
        m.host = "localhost";
        m.port = 5683;
        m.path = "ctrl/set";
        m.id = "dev1";
        m.offline = true;
        m.addQuery("a=1");
        return m;
    }

    /**
     * Builds a device reply with the given CoAP code, path, queries and optional body. A null body
     * leaves the payload unset, as in a bare NOT_FOUND reply.
     */
    private static Response reply(ResponseCode code, String body, String... queries) {
        Response r = new Response(code);
        r.getOptions().setUriPath("ctrl/set");
        for (String q : queries) {
            r.getOptions().addUriQuery(q);
        }
        if (body != null) {
            r.setPayload(body);
        }
        return r;
    }

    /**
     * The same target, user u9 and serial 7 give three query layouts. v1 names dev_id, user_id and
     * off_do. v3 adds from/to types and a fixed ver. v4 uses the short fi/ti keys and puts off
     * after the extra query.
     */
    @Test
    public void eachVersionAddressesTheDeviceInItsOwnQueryForm() throws Exception {
        assertEquals("coap://localhost:5683/ctrl/set?dev_id=dev1&user_id=u9&off_do=1&sno=7&a=1",
                new CoapMessageCodec().encodeToken(target(), "u9", 7));
        assertEquals("coap://localhost:5683/ctrl/set?from=u9&from_type=2&to=dev1&to_type=1&ver=3.0.0&sno=7&off=1&a=1",
                new CoapV3Parser().encodeToken(target(), "u9", 7));
        assertEquals("coap://localhost:5683/ctrl/set?fi=u9&ti=dev1&sno=7&a=1&off=1",
                new CoapV4Parser().encodeToken(target(), "u9", 7));
    }

    /**
     * Each codec must throw InvalidParamException for a null host, an empty path or a null user,
     * rather than build a URI.
     */
    @Test
    public void aRequestWithoutHostUserOrPathIsRefused() {
        for (CoapCodec codec : new CoapCodec[]{new CoapMessageCodec(), new CoapV3Parser(), new CoapV4Parser()}) {
            CoapMessage noHost = target();
            noHost.host = null;
            CoapMessage noPath = target();
            noPath.path = "";
            assertRefused(codec, noHost, "u9");
            assertRefused(codec, noPath, "u9");
            assertRefused(codec, target(), null);
        }
    }

    /**
     * fail() is reached only if encodeToken returns normally. Its AssertionError is not caught
     * here, so landing in the catch is the pass.
     */
    private static void assertRefused(CoapCodec codec, CoapMessage m, String user) {
        try {
            codec.encodeToken(m, user, 1);
            fail(codec.getClass().getSimpleName() + " built a token for " + m);
        } catch (InvalidParamException expected) {
        }
    }

    /**
     * In v1 the outcome comes from the err_code query, not from the CoAP code. A value of 200
     * succeeds and keeps the body, 517 is reported as is with no payload, and the device id comes
     * from dev_id.
     */
    @Test
    public void v1ReplyTakesItsResultAndDeviceFromTheQuery() throws Exception {
        CoapResponse2 ok = new CoapMessageCodec().parseResponse(reply(ResponseCode.CONTENT, "{\"on\":1}", "dev_id=d1", "err_code=200"), false, null);
        assertTrue(ok.isSuccess());
        assertEquals("d1", ok.getConnector().id);
        assertEquals("{\"on\":1}", new String(ok.getPayload().rawData, "utf-8"));

        CoapResponse2 failed = new CoapMessageCodec().parseResponse(reply(ResponseCode.CONTENT, "{}", "dev_id=d1", "err_code=517"), false, null);
        assertEquals(517, failed.getErrorCode());
        assertNull(failed.getPayload());

        // No err_code at all is the unprocessable 1008.
        assertEquals(1008, new CoapMessageCodec().parseResponse(reply(ResponseCode.CONTENT, "{}", "dev_id=d1"), false, null).getErrorCode());
    }

    /**
     * v4 reads the sender from fi and marks the connector as version 4. A CONTENT reply counts as
     * 200 and keeps its body.
     */
    @Test
    public void v4ReplyMapsCoapCodesAndDeviceErrorBodies() throws Exception {
        CoapV4Parser v4 = new CoapV4Parser();
        CoapResponse2 ok = v4.parseResponse(reply(ResponseCode.CONTENT, "{\"vol\":3}", "fi=d4"), false, null);
        assertEquals(200, ok.getErrorCode());
        assertEquals("d4", ok.getConnector().id);
        assertEquals(4, ok.getConnector().version);
        assertEquals("{\"vol\":3}", new String(ok.getPayload().rawData, "utf-8"));

        // Device error codes 1000..1199 are moved up by 10000, others are kept.
        assertEquals(11005, v4.parseResponse(reply(ResponseCode.BAD_REQUEST, "{\"ec\":1005}"), false, null).getErrorCode());
        assertEquals(1200, v4.parseResponse(reply(ResponseCode.BAD_REQUEST, "{\"ec\":1200}"), false, null).getErrorCode());
        // With no body, the CoAP code's own value becomes the error code.
        assertEquals(ResponseCode.NOT_FOUND.value, v4.parseResponse(reply(ResponseCode.NOT_FOUND, null), false, null).getErrorCode());
        // 403 keeps its body unread.
        assertEquals(403, v4.parseResponse(reply(ResponseCode.CONTENT, "{\"ec\":1005}", "err_code=403"), true, null).getErrorCode());
    }

    /**
     * A reply flagged as encrypted with no usable key makes parsing throw ExpiredKeyException
     * instead of returning a result.
     */
    @Test(expected = ExpiredKeyException.class)
    public void anEncryptedReplyWithoutAKeyMeansTheKeyExpired() throws Exception {
        new CoapV4Parser().parseResponse(reply(ResponseCode.CONTENT, "xx"), true, "");
    }

    /**
     * onMessage registers PasswordPayload for open_door, so that event's infos are parsed into it.
     * The unknown event is dropped, which leaves one event. A report whose events are all unknown
     * is refused.
     */
    @Test
    public void v3EventReportParsesEachEventWithThePayloadRegisteredForIt() throws Exception {
        CoapV3Parser v3 = new CoapV3Parser();
        v3.onMessage(0, "dlock", "open_door", new PasswordPayload(null, 0));
        String body = "{\"events\":[{\"event_name\":\"open_door\",\"event_value\":{\"ctime\":5,\"level\":2,"
                + "\"infos\":{\"pwd\":\"x1\",\"privil_id\":7}}},{\"event_name\":\"unknown\",\"event_value\":{\"infos\":{}}}]}";

        CoapRequest req = v3.parseRequest(notify(body), false);

        ReportEventsPayload events = (ReportEventsPayload) req.getPayload();
        assertEquals(1, events.events.size());
        assertEquals("open_door", events.events.get(0).event_name);
        assertEquals(5, events.events.get(0).event_value.ctime);
        PasswordPayload infos = (PasswordPayload) events.events.get(0).event_value.infos;
        assertEquals("x1", infos.pwd);
        assertEquals(7, infos.privil_id);

        try {
            v3.parseRequest(notify("{\"events\":[{\"event_name\":\"unknown\",\"event_value\":{\"infos\":{}}}]}"), false);
            fail("an event report with no known event was accepted");
        } catch (InvalidParamException expected) {
        }
    }

    /**
     * For v4 the body is a JSON array, and only its first element becomes the ReportEtsReqPayload.
     * Its rawData holds that element's JSON, and t2 is ignored. A first element without tid, or an
     * empty array, is refused.
     */
    @Test
    public void v4EventReportKeepsTheFirstEventAndNeedsItsTransactionId() throws Exception {
        CoapV4Parser v4 = new CoapV4Parser();
        v4.onMessage(0, "v4/dev/ets", "ets", new ReportEtsReqPayload());

        CoapRequest req = v4.parseRequest(v4Notify("[{\"tid\":\"t1\",\"dsn\":3,\"req\":{\"lk\":1}},{\"tid\":\"t2\"}]"), false);
        ReportEtsReqPayload event = (ReportEtsReqPayload) req.getPayload();
        assertEquals("t1", event.tid);
        assertEquals(3, event.dsn);
        assertEquals(1, ((Number) event.req.get("lk")).intValue());
        assertEquals("{\"tid\":\"t1\",\"dsn\":3,\"req\":{\"lk\":1}}", new String(event.rawData, "utf-8"));

        for (String refused : new String[]{"[{\"dsn\":3}]", "[]"}) {
            try {
                v4.parseRequest(v4Notify(refused), false);
                fail("accepted " + refused);
            } catch (InvalidParamException expected) {
            }
        }
    }

    /**
     * AttrMapPayload.toJson writes the map's entries at the top level instead of under an attrMap
     * key.
     */
    @Test
    public void attributeMapIsWrittenWithoutItsWrapper() {
        AttrMapPayload attrs = new AttrMapPayload();
        attrs.attrMap = new java.util.TreeMap<>();
        attrs.attrMap.put("vol", 2);
        assertEquals("{\"vol\":2}", attrs.toJson());
    }

    /**
     * v4 notification on v4/dev/ets from device d4, the same path that onMessage registered in the
     * v4 test.
     */
    private static Request v4Notify(String body) {
        Request r = new Request(CoAP.Code.POST);
        r.getOptions().setUriPath("v4/dev/ets");
        r.getOptions().addUriQuery("fi=d4");
        r.setPayload(body);
        return r;
    }

    /**
     * v3 notification on dev/report/event from device d3.
     */
    private static Request notify(String body) {
        Request r = new Request(CoAP.Code.POST);
        r.getOptions().setUriPath("dev/report/event");
        r.getOptions().addUriQuery("from=d3");
        r.setPayload(body);
        return r;
    }
}
