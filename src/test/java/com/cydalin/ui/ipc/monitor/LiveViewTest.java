package com.cydalin.ui.ipc.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.standin.camera.PatternEncoder;
import com.cydalin.ui.ipc.CameraTest;

import org.junit.Test;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Live view (job H1) of the own-P2P camera: the single-camera screen gets the camera's key, connects, and shows
 * its picture (decrypted with the stream key, decoded); talk-back reaches the camera as AAC; a snapshot saves the
 * picture; a corrupt key frame is dropped and the picture still comes; a camera switched off says so and is not played.
 */
public class LiveViewTest extends CameraTest {

    private IPCSingleActivity watch() {
        IPCSingleActivity screen = open(IPCSingleActivity.class, IPCSingleActivity.createIntent(app, ID));
        final BaseIPC ipc = (BaseIPC) DeviceCenter.getInstance().getDevice(ID);
        assertTrue("playing", until(20000, () -> ipc.isPlaying() && shown(screen)));
        return screen;
    }

    @Test
    public void thePictureShowsAndTheUserTalksBackAndSnaps() throws Exception {
        IPCSingleActivity screen = watch();
        assertTrue(camera.log.contains("dev/opera/access_auth"));

        // the user's own voice, not the voice changer (whose buffer is smaller than the host's least recording buffer)
        final BaseIPC ipc = (BaseIPC) DeviceCenter.getInstance().getDevice(ID);
        ipc.setPitchConfig("7", 0, 0, null);
        assertTrue(until(5000, () -> ipc.getPitchType("7") == 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.btn_ipc_monitor_listen).performClick(); // talking needs the sound on
        View talk = screen.findViewById(R.id.btn_ipc_monitor_speak);
        assertTrue("talk enabled", until(5000, talk::isEnabled));
        talk.performClick();
        assertTrue("talk-back", until(10000, () -> !camera.talkBack.isEmpty()));
        byte[] aac = camera.talkBack.get(0);
        assertEquals(0xFF, aac[0] & 0xff); // an ADTS frame: AAC LC, 8 kHz
        assertEquals(0xF1, aac[1] & 0xff);

        screen.findViewById(R.id.btn_ipc_monitor_snapshot).performClick();
        final File snapshots = new File(BaseIPC.buildSnapshotPath(ipc)).getParentFile();
        assertTrue("snapshot", until(5000, () -> snapshots.list().length == 1));
        Bitmap saved = BitmapFactory.decodeFile(snapshots.listFiles()[0].getPath());
        assertEquals(PatternEncoder.WIDTH, saved.getWidth());
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(middle) > 150 && Color.green(middle) < 100);
    }

    @Test
    public void aCorruptKeyFrameIsDroppedAndThePictureStillComes() throws Exception {
        camera.corruptNextKeyFrame(new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, 0x1f, 0x7f, 0x00, 0x13, 0x55});
        watch();
    }

    @Test
    public void aCameraSwitchedOffSaysSoAndIsNotPlayed() throws Exception {
        camera.set("run_status", 0); // switched off (from another phone): the camera reports it
        final BaseIPC ipc = (BaseIPC) DeviceCenter.getInstance().getDevice(ID);
        assertTrue("known off", until(20000, ipc::isLive)); // a camera's isLive: closed
        final IPCSingleActivity screen = open(IPCSingleActivity.class, IPCSingleActivity.createIntent(app, ID));
        until(1000, () -> false);
        assertFalse(camera.streaming());
        assertFalse(camera.log.contains("dev/opera/view_rtvideo"));
        screenshot(screen, "camera-off"); // "The camera is turned off"
    }
}
