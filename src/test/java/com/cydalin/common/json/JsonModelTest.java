package com.cydalin.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** JSON framing of the payloads the app sends to devices and the cloud, and of their replies. */
public class JsonModelTest {

    public static class LockQuery extends JsonRequest {
        public String device_id;
        public int slot;

        @Override
        public JsonResult newResPayload() {
            return new LockReply();
        }
    }

    public static class LockReply extends JsonResponse {
        public String p;
    }

    @Test
    public void requestIsItsFieldsAndReplyIsReadIntoItsOwnKind() {
        LockQuery query = new LockQuery();
        query.device_id = "d1";
        query.slot = 3;
        query.rawData = new byte[]{1, 2};
        String json = query.toJson();
        assertEquals("{\"device_id\":\"d1\",\"slot\":3}", json);
        assertEquals(0, query.valid());

        JsonModel reply = query.newResPayload().fromJson("{\"status\":200,\"msg\":\"OK\",\"p\":\"123456\"}".getBytes());
        assertTrue(reply instanceof LockReply);
        assertEquals(200, ((LockReply) reply).status);
        assertEquals("123456", ((LockReply) reply).p);
    }

    @Test
    public void rawPayloadsKeepTheTextTheyCameWith() {
        JsonPayload state = new JsonPayload.DeviceStatePayload();
        JsonSerializable parsed = state.fromJson("{\"on\":1}");
        assertTrue(parsed instanceof JsonPayload.DeviceStatePayload);
        assertEquals("{\"on\":1}", parsed.toJsonString());
        assertFalse(parsed == state);
    }

    public static class ListReply extends BaseRes {
        public int total;
    }

    @Test
    public void repliesInheritStatusAndMessage() {
        ListReply list = (ListReply) new ListReply().fromJson("{\"status\":403,\"msg\":\"no\",\"total\":2}");
        assertEquals(403, list.status);
        assertEquals(2, list.total);
    }
}
