package com.cydalin.ui.mdb.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.DoorbellTest;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import java.util.Arrays;

/**
 * Doorbell settings on the doorbell's setting pages: a picker opens, the user turns it one item and confirms,
 * and the doorbell stand-in takes the value of the item chosen: the call interval (job I2) and the ring policy on
 * the ring-call page (reopened, the picker stands at the new policy), the video quality on the configuration page,
 * whose row then shows it. A newer doorbell (product 2613) that reports no ring action opens the ring policy at
 * ringing only.
 */
public class DoorbellSettingDialogsTest extends DoorbellTest {

    /** As {@link DoorbellTest}'s doorbell, with a standard video quality and a ring that only rings. */
    @Override
    protected String state() {
        return "{\"run_status\":1,\"sd_total_cap\":2048,\"sd_used_cap\":512,\"resol\":0,\"ring_action\":{\"action\":1,\"time\":0}}";
    }

    @Rule
    public final TestName test = new TestName();

    /** The newer doorbell (2613 and up) for the case named for it. */
    @Override
    protected int productId() {
        return test.getMethodName().startsWith("aNewerDoorbell") ? 2613 : super.productId();
    }

    private MdbCommentSelectActivity page(int type) {
        return open(MdbCommentSelectActivity.class, new Intent(app, MdbCommentSelectActivity.class)
                .putExtra("device_id", ID).putExtra("mdb_setting_item_type", type));
    }

    /** The picker dialog the page opened. */
    private View dialog(MdbCommentSelectActivity page) {
        until(500, () -> false);
        return ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("select_dialog")).getView();
    }

    /** Turns the open picker one item back (it goes round) and confirms; gives the item chosen. */
    private String turn(MdbCommentSelectActivity page) {
        View dialog = dialog(page);
        CustomNumberPickerView picker = dialog.findViewById(R.id.item_list);
        String before = picker.getSelectData();
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) { // drag up by about one item, slowly (no fling)
            picker.onTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 6, 0));
        }
        picker.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 60, 0));
        until(500, () -> false);
        String chosen = picker.getSelectData();
        assertTrue(before + " -> " + chosen, !before.equals(chosen));
        dialog.findViewById(R.id.tv_settime_finish).performClick();
        return chosen;
    }

    @Test
    public void theCallIntervalChosenReachesTheDoorbell() throws Exception {
        MdbCommentSelectActivity page = page(1);
        page.findViewById(R.id.mdb_siv_ring_remote_call_interval).performClick();
        String chosen = turn(page);
        int seconds = (Arrays.asList(app.getResources().getStringArray(R.array.mdb_ring_call_interval_arrays)).indexOf(chosen) + 1) * 15;
        assertTrue("sent", until(20000, () -> camera.state.optInt("ring_action_interval") == seconds));
        assertTrue("shown", until(5000, () -> app.getString(R.string.zone_setting_suc).equals(toast())));
    }

    @Test
    public void theRingPolicyChosenReachesTheDoorbell() throws Exception {
        MdbCommentSelectActivity page = page(1);
        page.findViewById(R.id.mdb_siv_ring_mdb_after_ring).performClick();
        String chosen = turn(page); // from ringing only back round to a 10-second recording
        assertEquals(app.getResources().getStringArray(R.array.mdb_visitor_ring_status)[2], chosen);
        assertTrue("sent", until(20000, () -> {
            JSONObject action = camera.state.getJSONObject("ring_action");
            return action.getInt("action") == 2 && action.getInt("time") == 10;
        }));
        assertTrue("set", until(5000, () -> app.getString(R.string.zone_setting_suc).equals(toast())));
        page.findViewById(R.id.mdb_siv_ring_mdb_after_ring).performClick();
        assertEquals(chosen, ((CustomNumberPickerView) dialog(page).findViewById(R.id.item_list)).getSelectData());
    }

    @Test
    public void aNewerDoorbellWithoutARingActionOpensTheRingPolicyAtRingingOnly() throws Exception {
        MdbCommentSelectActivity page = page(1);
        page.findViewById(R.id.mdb_siv_ring_mdb_after_ring).performClick();
        assertEquals(app.getResources().getStringArray(R.array.mdb_visitor_ring_status)[0],
                ((CustomNumberPickerView) dialog(page).findViewById(R.id.item_list)).getSelectData());
    }

    @Test
    public void theVideoQualityChosenReachesTheDoorbell() throws Exception {
        MdbCommentSelectActivity page = page(7);
        SettingItemView quality = page.findViewById(R.id.mdb_siv_video_format);
        assertTrue("standard", until(5000, () -> app.getString(R.string.mdb_video_mode_standard).equals(quality.getContentTextView().getText().toString())));
        quality.performClick();
        String chosen = turn(page); // from standard back to high
        assertEquals(app.getString(R.string.mdb_video_mode_height), chosen);
        assertTrue("sent", until(20000, () -> camera.state.getInt("resol") == 1));
        assertTrue("shown", until(5000, () -> chosen.equals(quality.getContentTextView().getText().toString())));
    }
}
