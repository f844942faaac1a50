package com.cydalin.spotmau.dev.ipc.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.bean.PowerSaving;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The doorbell as a camera device: firmware gates and the state its status reply sets. */
@RunWith(RobolectricTestRunner.class)
public class MdbDeviceTest {

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void doorbellIsACameraDeviceGatedByFirmware() {
        MdbDevice bell = new MdbDevice("bell-1", 2604);
        assertTrue(bell instanceof DeviceBase);
        bell.firmwareVerion = "2.05.03";
        assertTrue(bell.supportsFeatureV205());
        assertFalse(bell.supportsFeatureV206());
        assertTrue(bell.isCameraLightStandalone());
        bell.firmwareVerion = "2.10.00";
        assertFalse(bell.isCameraLightStandalone());
    }

    @Test
    public void statusReplySetsPowerSavingAndTheSessionId() {
        MdbDevice bell = new MdbDevice("bell-2", 2604);
        MdbInfo info = (MdbInfo) bell.transformRealTimeStatus("{\"p2p_id\":\"P2P-9\",\"capt_vid_status\":1}");
        assertEquals("P2P-9", bell.extraInfo.ipcId);
        assertTrue(bell.isRecording());
        assertFalse(bell.isPlaybackSupported());

        info.power_saving = new PowerSaving();
        info.power_saving.enable = 1;
        assertTrue(bell.isPlaybackSupported());
        assertTrue(bell.downloadFiles(Arrays.asList("power_saving")));
    }
}
