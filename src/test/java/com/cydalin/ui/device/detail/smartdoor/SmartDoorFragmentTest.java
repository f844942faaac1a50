package com.cydalin.ui.device.detail.smartdoor;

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
import com.cydalin.ui.view.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * G11: the smart door's page is unlocked by sliding and typing the password: the cloud encrypts it, the door
 * checks it and opens, and the page says the door is open.
 */
public class SmartDoorFragmentTest extends DeviceTest {

    @Test
    public void slideAndPasswordOpenTheDoor() throws Exception {
        Device door = atHome("door-1", 5801, 580, "{\"ls\":0,\"fs\":0,\"sgn\":3,\"pwv\":90,\"pw1\":\"enc-246810\"}");
        loadHome("{\"id\":\"door-1\",\"name\":\"Gate\",\"category_id\":580,\"product_id\":5801,\"zone_id\":3,\"dev_sn\":\"SN-D1\"}");
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-246810\"}}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "door-1", 3)).setup().visible().get();
        assertTrue(until(10000, () -> door.log.toString().contains("v4/dev/ats"))); // the door's state is known

        View knob = screen.findViewById(R.id.iv_unlocking_slide_controller);
        Rect track = new Rect();
        screen.findViewById(R.id.iv_unlocking_slide_bg).getGlobalVisibleRect(track);
        Rect start = new Rect();
        knob.getGlobalVisibleRect(start);
        View slider = screen.findViewById(R.id.view_smartdoor_detail_controller);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, track.right, start.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, track.right, start.centerY(), 0));
        final Fragment[] dialog = {null};
        assertTrue(until(() -> (dialog[0] = screen.getSupportFragmentManager().findFragmentByTag("SmartDoorInputPwdDialog")) != null));
        ((CustomGridPasswordView) dialog[0].getView().findViewById(R.id.gp_doorlock_view)).setPasswordAppend("246810");

        assertTrue(until(10000, () -> door.state().optInt("ls") == 1));
        assertTrue(door.log.toString(), door.log.toString().contains("v4/dev/ops/ulk"));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && app.getString(R.string.sm_door_open_hint)
                .equals(((CustomDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString())));
    }
}
