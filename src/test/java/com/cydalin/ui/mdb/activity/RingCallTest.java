package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.RadioGroup;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;

/** Doorbell ring (job I1): the ring screen opens on my talk voice, and answering opens the doorbell's live view with the voice chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class RingCallTest {
    private MdbCallActivity ring;

    @Before
    public void setUp() {
        CameraTestEnv.init();
        CameraTestEnv.userFacade();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb5");
        doorbell.extraInfo.pitchConfig = new HashMap<>();
        doorbell.extraInfo.pitchConfig.put(String.valueOf(UserManager.getInstance().getStoredUid()), 1);
        DeviceCenter.getInstance().refreshDevice(doorbell);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdbCallActivity.class).putExtra("deviceId", "mdb5");
        ring = CameraTestEnv.open(MdbCallActivity.class, intent);
    }

    @After
    public void tearDown() {
        CameraTestEnv.closeScreens();
    }

    @Test
    public void answerOpensTheLiveViewWithMyVoice() {
        assertEquals(R.id.btn_voice_tab_3, ((RadioGroup) ring.findViewById(R.id.rg_pitch_type)).getCheckedRadioButtonId());
        ring.findViewById(R.id.iv_cateye_call_answer).performClick();
        Intent live = shadowOf(ring).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("mdb5", live.getStringExtra("device_id"));
        assertEquals(1, live.getIntExtra("talk_voice", -1));
        assertTrue(live.getBooleanExtra("from_ring_call", false));
        assertTrue(ring.isFinishing());
    }

    @Test
    public void choosingAnotherVoiceAnswersWithIt() {
        ((RadioGroup) ring.findViewById(R.id.rg_pitch_type)).check(R.id.btn_voice_tab_4);
        assertEquals(3, shadowOf(ring).getNextStartedActivity().getIntExtra("talk_voice", -1));
    }
}
