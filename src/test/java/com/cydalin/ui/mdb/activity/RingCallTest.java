package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.ipc.DoorbellTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;

/**
 * Doorbell ring (job I1) with the doorbell stand-in: the cloud pushes the ring over its socket, the main screen
 * opens the ring screen on it, which shows the visitor's snapshot from the cloud; answering opens the doorbell's
 * live view, which shows the visitor (the doorbell's picture) with the voice chosen; hanging up ends the doorbell's
 * stream.
 */
public class RingCallTest extends DoorbellTest {

    private static byte[] snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static int colour(ImageView view) {
        Drawable shown = view.getDrawable();
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 8, 8);
        shown.draw(new Canvas(drawn));
        return drawn.getPixel(4, 4);
    }


    @Test
    public void answerShowsTheVisitorAndHangingUpEndsTheStream() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the ring tone, a minute long
        reply("/v5/cloud_store/file/sign_url", "[{\"filename\":\"v/ring.png\",\"url\":\"" + serve("/store/ring.png", snapshot()) + "\"}]");
        // the doorbell's P2P session, set up once the home has loaded (the main screen loads it anew)
        assertTrue(until(20000, () -> ((BaseIPC) DeviceCenter.getInstance().getDevice(ID)).getCamera() != null));
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        assertTrue("home loaded", sent("/aqi/homeenvinfo/") != null); // asked once the main screen has loaded the home
        long now = System.currentTimeMillis();
        socket.push("{\"t\":\"ntc\",\"id\":" + now + ",\"ct\":\"2024-05-03T10:00:00\",\"ex\":{\"msg_type\":\"device\","
                + "\"custom_go\":\"EVENT_RINGING_BELL\",\"capinfo\":\"v/ring.png\",\"payload\":{\"infos\":{\"ring_call\":1,"
                + "\"infos\":[{\"time\":" + now + "}]}}},\"bd\":{\"basic\":{\"home_id\":5,\"dev_id\":\"" + ID + "\"},"
                + "\"text\":\"Someone is at the door\",\"text_format\":{}}}");
        final Intent[] ringing = {null};
        assertTrue("ringing", until(20000, () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && MdbCallActivity.class.getName().equals(next.getComponent().getClassName())) ringing[0] = next;
            return ringing[0] != null;
        }));
        MdbCallActivity ring = open(MdbCallActivity.class, ringing[0]);
        ImageView visitor = ring.findViewById(R.id.iv_cateye_call_head_portrait);
        assertTrue("the visitor's snapshot", until(10000, () -> visitor.getDrawable() != null && colour(visitor) == Color.GREEN));
        // answered once the app has the doorbell's P2P session again (a live view started before it has none)
        assertTrue(until(20000, () -> ((BaseIPC) DeviceCenter.getInstance().getDevice(ID)).getCamera() != null));
        ((RadioGroup) ring.findViewById(R.id.rg_pitch_type)).check(R.id.btn_voice_tab_4);
        assertEquals(null, shadowOf(ring).getNextStartedActivity()); // a voice is picked, not yet answered
        ring.findViewById(R.id.iv_cateye_call_answer).performClick();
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
