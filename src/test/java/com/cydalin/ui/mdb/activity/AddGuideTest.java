/*
 * Walks the setup guide that follows adding a doorbell through its steps, checking each one
 * against the doorbell's reported state. The state override sets the doorbell's starting fields.
 * guide() opens the guide for the doorbell, and at() waits until the wanted step's fragment fills
 * the content frame. Every test waits on at() before it looks up that step's views or buttons, so
 * no lookup runs before its step is shown.
 */
package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cydalin.spotmau.R;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.ipc.DoorbellTest;
import com.cydalin.ui.mdb.addguide.MdbAddSucGuideActivity;
import com.cydalin.ui.mdb.addguide.step.MotionGuideFragment;
import com.cydalin.ui.mdb.addguide.step.SoundGuideFragment;
import com.cydalin.ui.mdb.addguide.step.StayGuideFragment;
import com.cydalin.ui.mdb.addguide.step.WechatBindGuideFragment;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;

/**
 * Setup guide after adding a doorbell (job I7) against the doorbell stand-in: the stay alarm switched on at the
 * doorbell (with motion detection, which it needs) leads straight to the sound step; with it off, the motion step
 * switches motion detection on at the doorbell, then sound and WeChat follow; skipping goes home.
 */
public class AddGuideTest extends DoorbellTest {

    /**
     * Starts with motion detection and the hover alert both at 0. The stay switch therefore begins
     * off, and the first test can see both fields change to 1.
     */
    @Override
    protected String state() {
        return "{\"run_status\":1,\"motion_detect\":0,\"hover_alert_status\":0}";
    }

    private MdbAddSucGuideActivity guide() {
        // The doorbell's id goes in the device_id extra, the key the guide reads.
        return open(MdbAddSucGuideActivity.class, new Intent(app, MdbAddSucGuideActivity.class).putExtra("device_id", ID));
    }

    private static boolean at(MdbAddSucGuideActivity guide, Class<? extends Fragment> step) {
        // This checks the fragment's class, not a view inside it, so it holds once the step is
        // shown, whatever its layout has loaded.
        return until(5000, () -> step.isInstance(guide.getSupportFragmentManager().findFragmentById(R.id.fl_info_content)));
    }

    @Test
    public void theStayAlarmSwitchedOnAtTheDoorbellLeadsToTheSoundStep() throws Exception {
        MdbAddSucGuideActivity guide = guide();
        assertTrue(at(guide, StayGuideFragment.class));
        SettingItemView stay = guide.findViewById(R.id.siv_mdb_add_guide_stay_alert);
        stay.getSwitchToggleButton().performClick();
        // The switch's checked state is tested together with both doorbell fields. A switch that
        // flipped back after the write would not pass.
        assertTrue("switched on at the doorbell", until(20000, () -> camera.state.getInt("hover_alert_status") == 1
                && camera.state.getInt("motion_detect") == 1 && stay.getSwitchToggleButton().isChecked()));
        guide.findViewById(R.id.btn_mdb_add_guide_stay_next).performClick();
        assertTrue(at(guide, SoundGuideFragment.class));
    }

    @Test
    public void theMotionStepSwitchesMotionDetectionOnThenSoundAndWechatFollow() throws Exception {
        MdbAddSucGuideActivity guide = guide();
        assertTrue(at(guide, StayGuideFragment.class));
        // With the stay alert left off, Next leads to the motion step instead of straight to
        // sound.
        guide.findViewById(R.id.btn_mdb_add_guide_stay_next).performClick();
        assertTrue(at(guide, MotionGuideFragment.class));
        SettingItemView motion = guide.findViewById(R.id.siv_mdb_add_guide_motion_alert);
        motion.getSwitchToggleButton().performClick();
        assertTrue("switched on at the doorbell", until(20000, () -> camera.state.getInt("motion_detect") == 1));
        // The motion switch alone leaves the hover alert at 0, where the state override put it.
        assertEquals(0, camera.state.getInt("hover_alert_status"));
        guide.findViewById(R.id.btn_mdb_add_guide_motion_next).performClick();
        assertTrue(at(guide, SoundGuideFragment.class));
        // The sound step's Next is pressed twice before the WeChat step is expected.
        guide.findViewById(R.id.btn_mdb_add_guide_sound_next).performClick();
        guide.findViewById(R.id.btn_mdb_add_guide_sound_next).performClick();
        assertTrue(at(guide, WechatBindGuideFragment.class));
    }

    @Test
    public void skippingGoesHome() throws Exception {
        MdbAddSucGuideActivity guide = guide();
        assertTrue(at(guide, StayGuideFragment.class));
        guide.findViewById(R.id.tv_mdb_add_guide_stay_skip).performClick();
        // Skip starts the main screen and finishes the guide, so the guide is not left on the back
        // stack.
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
