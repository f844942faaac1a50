package com.cydalin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** optObject gives a value typed as its default, as the upgrade list reads its fields. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void optObjectFollowsTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"version\":\"1.2.0\",\"type\":3,\"path\":null}");
        String version = JsonUtils.optObject(json, "version", "");
        String type = JsonUtils.optObject(json, "type", "");
        assertEquals("1.2.0", version);
        assertEquals("3", type);
        assertEquals("", JsonUtils.optObject(json, "path", ""));
        assertEquals("", JsonUtils.optObject(json, "missing", ""));
        assertEquals(Integer.valueOf(7), JsonUtils.optObject(json, "version", 7));
        assertNull(JsonUtils.optObject(null, "version", ""));
    }
}
