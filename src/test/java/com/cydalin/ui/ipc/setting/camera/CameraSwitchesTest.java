package com.cydalin.ui.ipc.setting.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.ipc.CameraTest;
import com.cydalin.ui.ipc.monitor.IPCSingleActivity;
import com.cydalin.ui.ipc.setting.DetectionSensitivitySelectActivity;
import com.cydalin.ui.ipc.setting.MIPCSettingActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;

/**
 * Camera settings (job H3) on the camera's settings page: the camera switch turns the camera off and on again,
 * and continuous recording, refused while it is off, is switched on at the camera; the sound page sets its volume;
 * the motion sensitivity is set on its picker (firmware version not known yet) or, once the live view has learnt
 * firmware 3.10.04, on the detection page with its recording; the video page flips the picture.
 */
public class CameraSwitchesTest extends CameraTest {

    /** As {@link CameraTest}'s camera, with firmware 3.10.04 and a middle motion sensitivity. */
    @Override
    protected String state() {
        // Adds the version and both sensitivity keys to the base state. The picker test expects
        // alert_sens to move from 5 to 8, and the detection test expects motion_detect_sens to
        // move from 5 to 2.
        return "{\"run_status\":1,\"sd_total_cap\":2048,\"sd_used_cap\":512,\"volume\":5,\"version\":\"3.10.04\","
                + "\"alert_sens\":5,\"motion_detect_sens\":5}";
    }

    /**
     * Every page is opened through open, so CameraTest destroys it after the test even when
     * several are open at once.
     */
    private MIPCSettingActivity page(int type) {
        return open(MIPCSettingActivity.class, new Intent(app, MIPCSettingActivity.class)
                .putExtra("device_id", ID).putExtra("mdb_setting_item_type", type));
    }

    @Test
    public void switchAndContinuousRecording() throws Exception {
        MIPCSettingActivity page = page(2);
        SettingItemView power = page.findViewById(R.id.siv_setting_switch_ipc);
        SettingItemView record = page.findViewById(R.id.siv_continue_record);

        // The first power click switches the camera off.
        power.getSwitchToggleButton().performClick();
        final BaseIPC device = (BaseIPC) DeviceCenter.getInstance().getDevice(ID);
        assertTrue("off", until(20000, () -> camera.state.getInt("run_status") == 0 && device.isLive())); // isLive: closed
        // The click must not reach the camera. Waiting a second and still finding rec_vid_setting
        // null shows no command was sent, whereas an immediate check could pass before any reply
        // arrived.
        record.getSwitchToggleButton().performClick(); // refused: the camera is off
        until(1000, () -> false);
        assertTrue(camera.state.isNull("rec_vid_setting"));

        power.getSwitchToggleButton().performClick();
        assertTrue("on", until(5000, () -> camera.state.getInt("run_status") == 1));
        record.getSwitchToggleButton().performClick();
        assertTrue("recording", until(5000, () -> !camera.state.isNull("rec_vid_setting")));
        assertEquals(1, camera.state.getJSONObject("rec_vid_setting").getInt("enable"));
    }

    @Test
    public void theVolumeSetOnTheSoundPageReachesTheCamera() throws Exception {
        MIPCSettingActivity page = page(4);
        SeekBar volume = page.findViewById(R.id.seekbar_sound);
        assertTrue("shown", until(5000, volume::isEnabled));
        volume.setProgress(8);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called directly
        // to send the value as a finished drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue("volume", until(5000, () -> camera.state.getInt("volume") == 8));
    }

    @Test
    public void theSensitivityPickerAndTheFlipReachTheCamera() throws Exception {
        MIPCSettingActivity page = page(2);
        SettingItemView sens = page.findViewById(R.id.siv_monitor_detection_sens);
        sens.performClick();
        // The click starts an activity; getNextStartedActivity gives its intent so that open can
        // build the picker as a real screen.
        SettingSelectActviity picker = open(SettingSelectActviity.class, shadowOf(page).getNextStartedActivity());
        ListView items = picker.findViewById(R.id.lv_setting_select_info);
        shadowOf(items).performItemClick(2); // high
        assertTrue("sensitivity", until(5000, () -> camera.state.getInt("alert_sens") == 8));
        assertTrue("shown", until(5000, () -> app.getString(R.string.ipc_setting_sens_high).equals(sens.getContentTextView().getText().toString())));

        MIPCSettingActivity video = page(3);
        video.findViewById(R.id.siv_video_flip).performClick();
        SettingSelectActviity orientation = open(SettingSelectActviity.class, shadowOf(video).getNextStartedActivity());
        shadowOf((ListView) orientation.findViewById(R.id.lv_setting_select_info)).performItemClick(1); // turned by 180 degrees
        assertTrue("flipped", until(5000, () -> camera.state.optInt("video_flip") == 3 && orientation.isFinishing()));
        // A freshly opened video page reads the flip anew, showing the setting outlasts the page
        // that made the change.
        SettingItemView flip = page(3).findViewById(R.id.siv_video_flip);
        assertEquals(app.getString(R.string.ipc_setting_flip_all), flip.getContentTextView().getText().toString());
    }

    @Test
    public void theDetectionPageSetsTheSensitivityAndTheRecording() throws Exception {
        IPCSingleActivity watch = open(IPCSingleActivity.class, IPCSingleActivity.createIntent(app, ID));
        final BaseIPC device = (BaseIPC) DeviceCenter.getInstance().getDevice(ID);
        // The detection page depends on the device supporting 3.10.04, which it learns while the
        // live view is open; the live view is then left before the settings page opens.
        assertTrue("firmware", until(20000, () -> device.supportVersion("3.10.04")));
        leave(watch);

        MIPCSettingActivity page = page(2);
        SettingItemView sens = page.findViewById(R.id.siv_monitor_detection_sens);
        sens.performClick();
        DetectionSensitivitySelectActivity detection = open(DetectionSensitivitySelectActivity.class, shadowOf(page).getNextStartedActivity());
        SettingItemView low = detection.findViewById(R.id.siv_sens_low);
        low.performClick();
        assertTrue("sensitivity", until(5000, () -> camera.state.getInt("motion_detect_sens") == 2 && low.getCheck()));
        SettingItemView record10 = detection.findViewById(R.id.siv_act_reocred10);
        record10.performClick();
        assertTrue("recording", until(5000, () -> camera.state.optInt("motion_detect_video") == 10 && record10.getCheck()));
        // Choosing a recording length also leaves motion detection on and picture capture off at
        // the camera.
        assertEquals(1, camera.state.getInt("motion_detect"));
        assertEquals(0, camera.state.getInt("motion_detect_pic"));
        assertTrue("shown", until(5000, () -> sens.getContentTextView().getText().toString()
                .equals(app.getString(R.string.ipc_setting_sens_low) + ",录像10秒")));
    }
}
