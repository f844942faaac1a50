package com.cydalin.ui.mdb.dialog;

import static org.junit.Assert.assertEquals;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Doorbell settings (job I2): each picker opens on the item matching the doorbell's value and sends the value of the item chosen. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellSettingDialogsTest {

    public static class Host extends BaseSpotmauActivity {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    /** A doorbell whose attribute writes are answered at once; sent keeps the values written. */
    static class Doorbell extends CameraTestEnv.Doorbell {
        final List<Object> sent = new ArrayList<>();
        final MdbInfo info = new MdbInfo();

        Doorbell() {
            super("mdb1");
            deviceInfo = info;
        }

        @Override
        protected void reqSetAttrsToDevice(List<Attribute> attrs, AdapterType type, Map<String, String> option, ResultCallback<Boolean> callback) {
            for (Attribute a : attrs) {
                sent.add(a.getAttrValue());
            }
            callback.onResultCallback(200, true);
        }
    }

    private Doorbell doorbell;
    private BaseSpotmauActivity host;

    @Before
    public void setUp() {
        CameraTestEnv.init();
        doorbell = new Doorbell();
        host = CameraTestEnv.open(Host.class, null);
    }

    private <T extends MdbBaseItemSelectDialog> T open(T dialog) {
        dialog.device = doorbell;
        dialog.activity = host;
        return dialog;
    }

    @After
    public void tearDown() {
        CameraTestEnv.closeScreens();
    }

    @Test
    public void intervalsAndDurationsMapBetweenItemsAndSeconds() {
        doorbell.info.ring_action_interval = 45;
        CallIntervalSelectDialog interval = open(new CallIntervalSelectDialog());
        assertEquals(2, interval.resetDismissState());
        interval.saveSelection(3);
        assertEquals(60, doorbell.getRingActionInterval());

        doorbell.info.ring_leave_message_duration = 30;
        LeaveMessageDurationDialog leave = open(new LeaveMessageDurationDialog());
        assertEquals(1, leave.resetDismissState());
        leave.saveSelection(0);
        assertEquals(15, doorbell.getRingLeaveMessageDuration());

        doorbell.info.motion_detect_interval = 120;
        MonitorDetectionNoticeDialog notice = open(new MonitorDetectionNoticeDialog());
        assertEquals(2, notice.resetDismissState());
        notice.saveSelection(5);
        assertEquals(300, doorbell.getMotionDetectInterval());

        doorbell.info.hover_alert_threshold = 150;
        RecordTimeDialog stay = open(new RecordTimeDialog());
        assertEquals(2, stay.resetDismissState());
        stay.saveSelection(0);
        assertEquals(30, doorbell.getHoverAlertThreshold());
    }

    @Test
    public void detectionPicksPictureOnlyOrAVideoLengthOrOff() {
        DetectSensitivityDialog detect = open(new DetectSensitivityDialog());
        assertEquals(5, detect.resetDismissState());
        detect.saveSelection(0);
        assertEquals(1, doorbell.getPreviewHeight());
        assertEquals(0, detect.resetDismissState());
        detect.saveSelection(3);
        assertEquals(0, doorbell.getPreviewHeight());
        assertEquals(15, doorbell.getSampleRate());
        assertEquals(3, detect.resetDismissState());
    }
}
