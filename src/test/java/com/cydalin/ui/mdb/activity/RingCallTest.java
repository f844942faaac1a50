package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.RadioGroup;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.ipc.CameraTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Doorbell ring (job I1) with the doorbell stand-in: the ring screen opens on my talk voice; answering opens the
 * doorbell's live view, which shows the visitor (the doorbell's picture) with the voice chosen; hanging up ends
 * the doorbell's stream.
 */
public class RingCallTest extends CameraTest {

    @Override
    protected int productId() {
        return 2604;
    }

    @Override
    protected int category() {
        return 570;
    }

    @Test
    public void answerShowsTheVisitorAndHangingUpEndsTheStream() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the ring tone
        MdbCallActivity ring = open(MdbCallActivity.class, new Intent(app, MdbCallActivity.class).putExtra("deviceId", ID));
        ((RadioGroup) ring.findViewById(R.id.rg_pitch_type)).check(R.id.btn_voice_tab_4);
        Intent answer = shadowOf(ring).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(3, answer.getIntExtra("talk_voice", -1));
        assertTrue(ring.isFinishing());

        DeviceDetailActivity call = open(DeviceDetailActivity.class, answer);
        assertTrue("visitor shown", until(30000, () -> camera.streaming() && shown(call)));
        screenshot(call, "doorbell-call");

        leave(call); // hang up
        assertTrue("stream ended", until(10000, () -> !camera.streaming()));
    }
}
