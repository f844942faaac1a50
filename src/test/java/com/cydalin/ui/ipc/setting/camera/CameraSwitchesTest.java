package com.cydalin.ui.ipc.setting.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.CameraTest;
import com.cydalin.ui.ipc.setting.MIPCSettingActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;

/**
 * Camera settings (job H3) on the camera's settings page: the camera switch turns the camera off and on again,
 * and continuous recording, refused while it is off, is switched on at the camera; the sound page sets its volume.
 */
public class CameraSwitchesTest extends CameraTest {

    @Test
    public void switchAndContinuousRecording() throws Exception {
        MIPCSettingActivity page = open(MIPCSettingActivity.class, new Intent(app, MIPCSettingActivity.class)
                .putExtra("device_id", ID).putExtra("mdb_setting_item_type", 2));
        SettingItemView power = page.findViewById(R.id.siv_setting_switch_ipc);
        SettingItemView record = page.findViewById(R.id.siv_continue_record);

        power.getSwitchToggleButton().performClick();
        final BaseIPC device = (BaseIPC) DeviceCenter.getInstance().getDevice(ID);
        assertTrue("off", until(20000, () -> camera.state.getInt("run_status") == 0 && device.isLive())); // isLive: closed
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
        MIPCSettingActivity page = open(MIPCSettingActivity.class, new Intent(app, MIPCSettingActivity.class)
                .putExtra("device_id", ID).putExtra("mdb_setting_item_type", 4));
        SeekBar volume = page.findViewById(R.id.seekbar_sound);
        assertTrue("shown", until(5000, volume::isEnabled));
        volume.setProgress(8);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue("volume", until(5000, () -> camera.state.getInt("volume") == 8));
    }
}
