package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.cydalin.ui.mdb.addguide.MdbAddSucGuideActivity;
import com.cydalin.ui.mdb.addguide.step.MotionGuideFragment;
import com.cydalin.ui.mdb.addguide.step.SoundGuideFragment;
import com.cydalin.ui.mdb.addguide.step.StayGuideFragment;
import com.cydalin.ui.mdb.addguide.step.WechatBindGuideFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockWebServer;

/** Setup guide after adding a doorbell (job I7): stay alarm, motion, sound and WeChat steps follow each other, and skipping goes home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AddGuideTest {
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    private MdbAddSucGuideActivity open() throws Exception {
        server = CameraTestEnv.cloud();
        CameraTestEnv.userFacade();
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb5");
        DeviceCenter.getInstance().refreshDevice(doorbell);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdbAddSucGuideActivity.class).putExtra("device_id", "mdb5");
        MdbAddSucGuideActivity guide = CameraTestEnv.open(MdbAddSucGuideActivity.class, intent);
        CameraTestEnv.settle();
        return guide;
    }

    private static Fragment step(MdbAddSucGuideActivity guide) throws Exception {
        CameraTestEnv.settle();
        return guide.getSupportFragmentManager().findFragmentById(R.id.fl_info_content);
    }

    @Test
    public void stepsFollowEachOther() throws Exception {
        MdbAddSucGuideActivity guide = open();
        assertTrue(step(guide) instanceof StayGuideFragment);
        guide.findViewById(R.id.btn_mdb_add_guide_stay_next).performClick();
        assertTrue(step(guide) instanceof MotionGuideFragment);
        guide.findViewById(R.id.btn_mdb_add_guide_motion_next).performClick();
        assertTrue(step(guide) instanceof SoundGuideFragment);
        guide.findViewById(R.id.btn_mdb_add_guide_sound_next).performClick();
        guide.findViewById(R.id.btn_mdb_add_guide_sound_next).performClick();
        assertTrue(step(guide) instanceof WechatBindGuideFragment);
    }

    @Test
    public void skippingGoesHome() throws Exception {
        MdbAddSucGuideActivity guide = open();
        guide.findViewById(R.id.tv_mdb_add_guide_stay_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
