package com.cydalin.ui.device.detail.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.standin.Device;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.smartDoor.activity.SmDoorInfoActivity;
import com.cydalin.ui.smartDoor.activity.SmartDoorGridActivity;
import com.cydalin.ui.view.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * G11: the smart door's page is unlocked by sliding and typing the password: the cloud encrypts it, the door
 * checks it and opens, and the page says the door is open; a wrong password, or a member without the right to the
 * door, is told and the page stays usable.
 * The door's system check, from its settings, lists what the door reports.
 */
public class SmartDoorFragmentTest extends DeviceTest {
    private Device door;

    private DeviceDetailActivity doorPage(String state) throws Exception {
        door = atHome("door-1", 5801, 580, state);
        loadHome("{\"id\":\"door-1\",\"name\":\"Gate\",\"category_id\":580,\"product_id\":5801,\"zone_id\":3,\"dev_sn\":\"SN-D1\"}");
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class,
                ActivityLauncher.buildDeviceDetailIntent(app, "door-1", 3)).setup().visible().get();
        assertTrue(until(10000, () -> door.log.toString().contains("v4/dev/ats"))); // the door's state is known
        return screen;
    }

    /** Slides the page's control to its end. */
    private static void slide(DeviceDetailActivity screen) {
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
    }

    /** Slides the page's control to its end and types the password into the dialog that asks for it. */
    private static void slideAndType(DeviceDetailActivity screen, String password) {
        slide(screen);
        final Fragment[] dialog = {null};
        assertTrue(until(() -> (dialog[0] = screen.getSupportFragmentManager().findFragmentByTag("SmartDoorInputPwdDialog")) != null
                && dialog[0].isVisible()));
        ((CustomGridPasswordView) dialog[0].getView().findViewById(R.id.gp_doorlock_view)).setPasswordAppend(password);
    }

    /** The right password, typed after sliding, opens the door. */
    private void rightPasswordOpens(DeviceDetailActivity screen) {
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-246810\"}}");
        slideAndType(screen, "246810");
        assertTrue(until(10000, () -> door.state().optInt("ls") == 1));
    }

    @Test
    public void slideAndPasswordOpenTheDoor() throws Exception {
        DeviceDetailActivity screen = doorPage("{\"ls\":0,\"fs\":0,\"sgn\":3,\"pwv\":90,\"pw1\":\"enc-246810\"}");
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-246810\"}}");
        slideAndType(screen, "246810");

        assertTrue(until(10000, () -> door.state().optInt("ls") == 1));
        assertTrue(door.log.toString(), door.log.toString().contains("v4/dev/ops/ulk"));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && app.getString(R.string.sm_door_open_hint)
                .equals(((CustomDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString())));
    }

    @Test
    public void wrongPasswordIsToldAndTheDoorCanBeTriedAgain() throws Exception {
        DeviceDetailActivity screen = doorPage("{\"ls\":0,\"fs\":0,\"sgn\":3,\"pwv\":90,\"pw1\":\"enc-246810\"}");
        reply("/devbiz/generate_pwd/", "{\"status\":200,\"result\":{\"encry_password\":\"enc-111111\"}}");
        slideAndType(screen, "111111");
        assertTrue(until(10000, () -> app.getString(R.string.sm_unlocking_err_unknow).equals(toast()))); // the door refused it (518)
        assertFalse(screen.isLoadingShowing());
        assertEquals(0, door.state().optInt("ls"));

        rightPasswordOpens(screen);
    }

    @Test
    public void memberWithoutTheRightIsToldAndTheHeadStillOpensTheDoor() throws Exception {
        DeviceDetailActivity screen = doorPage("{\"ls\":0,\"fs\":0,\"sgn\":3,\"pwv\":90,\"pw1\":\"enc-246810\"}");
        FamilyManager.setRole("member"); // not in the door's room (Hall)
        slide(screen);
        assertTrue(until(() -> app.getString(R.string.device_no_permission).equals(toast())));
        assertFalse(screen.isLoadingShowing());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("SmartDoorInputPwdDialog"));
        assertEquals(0, door.state().optInt("ls"));

        FamilyManager.setRole("family_head");
        rightPasswordOpens(screen);
    }

    /** The door's state when it reports a system check. */
    private static final String REPORT = "{\"ls\":0,\"fs\":0,\"sgn\":3,\"pwv\":90,\"pvrws\":1,\"elws\":1,\"rt\":90061,\"sst\":1714730400}";

    /** The door's settings entry (0 its users, 1 its info) opened from its page, the door in that state. */
    private ActivityController<SmDoorInfoActivity> setting(String state, int entry) throws Exception {
        DeviceDetailActivity screen = doorPage(state);
        screen.findViewById(R.id.iv_titlebar_right).performClick();
        SmartDoorGridActivity settings = Robolectric.buildActivity(SmartDoorGridActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(SmDoorInfoActivity.class, tapSetting(settings, entry)).setup();
    }

    /** Whether the system check ends with the door's report, its rows shown one after another. */
    private boolean finishes(Fragment check) {
        final TextView title = check.getView().findViewById(R.id.tb_productinstall);
        return until(10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return app.getString(R.string.cbox_syscheck_finish).equals(title.getText().toString());
        });
    }

    @Test
    public void systemCheckFromTheSettingsListsTheDoorsReport() throws Exception {
        SmDoorInfoActivity info = setting(REPORT, 1).get();
        View check = info.findViewById(R.id.siv_setting_cbox_check);
        assertEquals(View.VISIBLE, check.getVisibility());

        check.performClick();
        final Fragment[] dialog = {null};
        assertTrue(until(() -> (dialog[0] = info.getSupportFragmentManager().findFragmentByTag("testSmartDoorDialog")) != null));
        assertTrue(finishes(dialog[0]));
        ListView steps = dialog[0].getView().findViewById(R.id.lv_cbox_system_check_list);
        assertEquals(4, steps.getAdapter().getCount()); // palm-vein reader, motor lock, running time, first start
        assertEquals(app.getString(R.string.sm_door_check_suc),
                ((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.tv_cbox_child_username)).getText().toString());
    }

    @Test
    public void theSystemCheckGoesOnWhenThePhoneIsTurned() throws Exception {
        ActivityController<SmDoorInfoActivity> info = setting(REPORT, 1);
        info.get().findViewById(R.id.siv_setting_cbox_check).performClick();
        assertTrue(until(() -> info.get().getSupportFragmentManager().findFragmentByTag("testSmartDoorDialog") != null));
        info.recreate();
        assertTrue(finishes(info.get().getSupportFragmentManager().findFragmentByTag("testSmartDoorDialog"))); // the re-created check
    }

    @Test
    public void theUsersPageIsRecreatedWithoutACrash() throws Exception {
        ActivityController<SmDoorInfoActivity> users = setting("{\"ls\":0,\"fs\":0,\"sgn\":3,\"pwv\":90}", 0);
        users.recreate(); // e.g. the phone is turned
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(users.get().isFinishing()); // the restored page has no door yet, so it closes
    }
}
