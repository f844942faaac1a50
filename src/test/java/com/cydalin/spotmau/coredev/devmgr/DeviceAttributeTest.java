/*
 * Exercises DefaultDeviceMonitor.mergeStatus, which folds a status report into the JSON string
 * kept in mergedStatus and returns the names whose values changed. It also exercises the
 * per-attribute shadow on DeviceBase. Reports come either as an attrs list of name/value pairs or
 * as flat top-level fields, and v4 devices wrap each value in an object.
 */
package com.cydalin.spotmau.coredev.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLockV2;
import com.cydalin.spotmau.dev.door.DoorLockV4;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Device status as it is merged from reports, and the attribute shadow a device keeps. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAttributeTest {

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void statusReportsMergeIntoOneStatusAndReportWhatChanged() throws Exception {
        DefaultDeviceMonitor monitor = new DefaultDeviceMonitor(null, new DoorLockV2("l2", 2010, CategoryType.DoorLock));

        // The attrs list is flattened into top-level keys next to battery. An object value stays a
        // nested object.
        List<String> first = monitor.mergeStatus("{\"attrs\":[{\"attr_name\":\"vol\",\"attr_value\":3},"
                + "{\"attr_name\":\"cfg\",\"attr_value\":{\"a\":1}}],\"battery\":80}");
        Collections.sort(first);
        assertEquals(Arrays.asList("battery", "cfg", "vol"), first);
        JSONObject status = new JSONObject(monitor.mergedStatus);
        assertEquals(1, status.getJSONObject("cfg").getInt("a"));

        // The second report repeats battery 80 and changes vol to 4, so only vol is returned. cfg
        // is absent from this report but is kept.
        assertEquals(Collections.singletonList("vol"), monitor.mergeStatus("{\"battery\":80,\"vol\":4}"));
        status = new JSONObject(monitor.mergedStatus);
        assertEquals(4, status.getInt("vol"));
        assertEquals(80, status.getInt("battery"));
        assertTrue(status.has("cfg"));

        // Unparseable or null input changes nothing and returns an empty list.
        assertTrue(monitor.mergeStatus("not json").isEmpty());
        assertTrue(monitor.mergeStatus(null).isEmpty());
    }

    /**
     * A string that begins with a bracket must stay a string and not be parsed as a JSON array.
     */
    @Test
    public void aTextValueStartingWithABracketIsMergedAsText() throws Exception {
        DefaultDeviceMonitor monitor = new DefaultDeviceMonitor(null, new DoorLockV2("l2", 2010, CategoryType.DoorLock));

        List<String> changed = monitor.mergeStatus("{\"attrs\":[{\"attr_name\":\"name\",\"attr_value\":\"[Home] front door\"}],\"battery\":80}");
        Collections.sort(changed);
        assertEquals(Arrays.asList("battery", "name"), changed);
        assertEquals("[Home] front door", new JSONObject(monitor.mergedStatus).getString("name"));
    }

    @Test
    public void v4ValuesAreUnwrappedAndFailedAttributesDropped() throws Exception {
        DefaultDeviceMonitor monitor = new DefaultDeviceMonitor(null, new DoorLockV4("l4", 6004, CategoryType.DoorLock));

        // For the v4 lock, vol and mode carry their value under v, and lk has a nonzero ec, so it
        // is left out. ok has ec 0 and no v, so it is kept as its whole object.
        monitor.mergeStatus("{\"vol\":{\"v\":2,\"cst\":1},\"mode\":{\"v\":{\"m\":1}},\"lk\":{\"ec\":5,\"dec\":1},\"ok\":{\"ec\":0,\"dec\":0}}");

        JSONObject status = new JSONObject(monitor.mergedStatus);
        assertEquals(2, status.getInt("vol"));
        assertEquals(1, status.getJSONObject("mode").getInt("m"));
        assertFalse(status.has("lk"));
        assertEquals(0, status.getJSONObject("ok").getInt("ec"));
    }

    @Test
    public void attributeShadowKeepsOneStatePerName() {
        DeviceBase device = new DoorLockV4("l4", 6004, CategoryType.DoorLock);
        // By the isAttrStateSyn checks below, state 0 means not in sync and 1 means in sync. The
        // double 3.9 is read back as the integer 3.
        device.updateAttrState("vol", 0, 3.9d);
        device.updateAttrState("name", 1, "door");

        assertEquals(Integer.valueOf(3), device.getAttrIntValue("vol"));
        assertFalse(device.isAttrStateSyn("vol"));
        device.updateAttrState("vol", 1, 5);
        assertEquals(Integer.valueOf(5), device.getAttrIntValue("vol"));
        assertTrue(device.isAttrStateSyn("vol"));

        // A string value gives null from the integer getter.
        assertNull(device.getAttrIntValue("name"));
        assertEquals("door", device.getAttrStringValue("name"));
        // A name never reported counts as in sync and has no value.
        assertTrue(device.isAttrStateSyn("other"));
        assertNull(device.getAttrStringValue("other"));
    }
}
