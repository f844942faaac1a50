package com.cydalin.ui.onekey.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.coredev.hal.CategoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job K5: a device condition is found from what the device reports, and shown with its comparison. */
@RunWith(RobolectricTestRunner.class)
public class SceneTriggerTest {

    @Test
    public void conditionsAreMatchedAndDescribed() {
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        assertSame(SceneTrigger.DORRCONTACT_1, SceneTrigger.getSceneTrigger(CategoryType.SensorDoorContact, "switch_state", 1, 1));
        assertNull(SceneTrigger.getSceneTrigger(CategoryType.SensorDoorContact, "switch_state", 2, 1));

        // comparisons 4 and 5 are "at least" and "at most"; values are shown whole
        assertEquals(SceneTrigger.TEMPERHUMIDITY_1.getTriggerDesc() + "≥30℃", SceneTrigger.TEMPERHUMIDITY_1.getDes(4, 30.6));
        assertEquals(SceneTrigger.TEMPERHUMIDITY_2.getTriggerDesc() + "≤60%", SceneTrigger.TEMPERHUMIDITY_2.getDes(5, "60"));
        assertEquals("", SceneTrigger.getCmpDisp(6));
        // a curtain condition stores how far it is closed and shows how far it is open
        assertEquals(SceneTrigger.CURTAIN_3.getTriggerDesc() + "70%", SceneTrigger.CURTAIN_3.getDes(1, 30));
    }
}
