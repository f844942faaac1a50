package com.cydalin.ui.mdb.dialog;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.DoorbellTest;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import org.junit.Test;

import java.util.Arrays;

/**
 * Doorbell settings (job I2) on the doorbell's ring-call page: the call interval picker opens, the user turns it
 * one item on and confirms, and the doorbell stand-in takes the interval of the item chosen.
 */
public class DoorbellSettingDialogsTest extends DoorbellTest {

    @Test
    public void theCallIntervalChosenReachesTheDoorbell() throws Exception {
        MdbCommentSelectActivity page = open(MdbCommentSelectActivity.class, new Intent(app, MdbCommentSelectActivity.class)
                .putExtra("device_id", ID).putExtra("mdb_setting_item_type", 1));
        page.findViewById(R.id.mdb_siv_ring_remote_call_interval).performClick();
        until(500, () -> false);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("select_dialog");
        CustomNumberPickerView picker = dialog.getView().findViewById(R.id.item_list);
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
        dialog.getView().findViewById(R.id.tv_settime_finish).performClick();

        int seconds = (Arrays.asList(app.getResources().getStringArray(R.array.mdb_ring_call_interval_arrays)).indexOf(chosen) + 1) * 15;
        assertTrue("sent", until(20000, () -> camera.state.optInt("ring_action_interval") == seconds));
        assertTrue("shown", until(5000, () -> app.getString(R.string.zone_setting_suc).equals(toast())));
    }
}
