/*
 * Sets up a lock with its stored password pw1, a bind check answer, and a cloud answer whose
 * encrypted password equals pw1. It then opens the lock's detail screen visible, so the slide
 * control has positions on screen. Once the lock has been asked for its state, a drag of the knob
 * to the right end of the track must bring up the password dialog. Typing 135790 there must leave
 * the lock with ls 1 and the success toast shown.
 */
package com.cydalin.ui.device.detail.doorlock;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * G1: the lock's page is unlocked by sliding and typing the lock password: the cloud encrypts it, the lock checks
 * it, opens and tells so, and the page reports the unlock.
 */
public class DoorLockFragmentTest extends DeviceTest {

    @Test
    public void slideAndPasswordUnlockTheDoor() throws Exception {
        Device lock = lockAtHome("{\"ls\":0,\"fs\":0,\"sgn\":3,\"pwv\":90,\"pw1\":\"enc-135790\"}");
        reply("/devbiz_lock/check_bind/", "{\"status\":200,\"result\":{\"lock_user_id\":1}}");
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-135790\"}}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "lock-1", 3)).setup().visible().get();
        assertTrue(until(10000, () -> lock.log.toString().contains("v4/dev/ats"))); // the lock's state is known

        View knob = screen.findViewById(R.id.iv_unlocking_slide_controller);
        // The drag starts at the knob's center and ends at the track's right edge, both read as
        // global visible rects of the laid-out views.
        Rect track = new Rect();
        screen.findViewById(R.id.iv_unlocking_slide_bg).getGlobalVisibleRect(track);
        Rect start = new Rect();
        knob.getGlobalVisibleRect(start);
        View slider = screen.findViewById(R.id.view_doorlock_detail_controller);
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent 10 ms apart to the slider view at the knob's height, so the
        // move carries the knob all the way to the track's end.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, track.right, start.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, track.right, start.centerY(), 0));
        final Fragment[] dialog = {null};
        // The dialog is found by its tag once the slide has finished; the one-slot array carries
        // it out of the polling lambda.
        assertTrue(until(() -> (dialog[0] = screen.getSupportFragmentManager().findFragmentByTag("InputPwdDialog")) != null));
        ((CustomGridPasswordView) dialog[0].getView().findViewById(R.id.gp_doorlock_view)).setPasswordAppend("135790");

        // ls turning to 1 shows the lock accepted the encrypted password from the reply, which
        // equals its stored pw1.
        assertTrue(until(10000, () -> lock.state().optInt("ls") == 1));
        assertTrue(until(10000, () -> app.getString(R.string.doorlock_unlocking_succ).equals(toast())));
    }
}
