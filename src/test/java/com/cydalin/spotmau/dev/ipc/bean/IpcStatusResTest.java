package com.cydalin.spotmau.dev.ipc.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;

import org.junit.Test;

/** A camera's status reply read into the settings the camera screens show. */
public class IpcStatusResTest {

    @Test
    public void statusReplyBecomesCameraSettings() {
        IpcStatusRes res = (IpcStatusRes) new IpcStatusRes().fromJson(
                "{\"video\":1,\"video_type\":2,\"video_flip\":3,\"alert\":4,\"alert_sens\":8,"
                        + "\"capt_vid_status\":0,\"capt_vid_time\":30,\"ipc_id\":\"CAM-1\",\"run_status\":2}");
        IpcInfo info = res.toIPCInfo();
        assertEquals(IPCRecordType.Alarm, info.recordType);
        assertEquals(IPCFlipType.FlipAll, info.flipType);
        assertTrue(info.isMotionDetect);
        assertEquals(8, info.alertSens);
        assertFalse(info.isCaptureVideo);
        assertEquals(30, info.captureTime);
        assertEquals("CAM-1", info.ipc_id);

        // recording switched off wins over its type; an unknown type keeps what was known
        res.video = 0;
        assertEquals(IPCRecordType.Off, res.toIPCInfo(info, null).recordType);
        info.recordType = IPCRecordType.Full;
        res.video = 1;
        res.video_type = 9;
        assertEquals(IPCRecordType.Full, res.toIPCInfo(info, null).recordType);
    }
}
