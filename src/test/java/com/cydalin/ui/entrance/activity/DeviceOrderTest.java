package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** D7: from the device tab the devices are put in another order by their drag handles; the order is kept. */
public class DeviceOrderTest extends ShellTest {

    private static RecyclerView rows(CommonSortActivity page) {
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.dev_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        return rows;
    }

    private static List<String> names(CommonSortActivity page) {
        RecyclerView rows = rows(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.dev_name_view)).getText().toString());
        }
        return names;
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    @Test
    public void theDraggedOrderIsSavedAndKept() {
        signIn(7, 3, "family_head");
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\"},"
                + "{\"product_id\":5101,\"category_id\":510,\"name\":\"Switch\"}]}");
        reply("/home/get_bind_devices/", "{\"status\":200,\"result\":[{\"id\":\"d1\",\"name\":\"Kettle\",\"category_id\":500,\"product_id\":5001},"
                + "{\"id\":\"d2\",\"name\":\"Lamp\",\"category_id\":510,\"product_id\":5101},{\"id\":\"d3\",\"name\":\"Hall\",\"category_id\":510,\"product_id\":5101}]}");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(until(() -> DeviceCenter.getInstance().getDevices().size() == 3 && main.findViewById(R.id.btn_home_title) != null));
        main.selectTab(1);
        assertTrue(until(() -> main.findViewById(R.id.iv_titlebar_alright) != null && main.findViewById(R.id.iv_titlebar_alright).isShown()));
        main.findViewById(R.id.iv_titlebar_alright).performClick(); // sort
        Intent sort = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonSortActivity.class.getName(), sort.getComponent().getClassName());

        CommonSortActivity page = Robolectric.buildActivity(CommonSortActivity.class, sort).setup().get();
        assertEquals("[Lamp, Hall, Kettle]", names(page).toString()); // by type at first
        // Hall's handle is held and dragged over Lamp
        RecyclerView rows = rows(page);
        View hall = rows.findViewHolderForAdapterPosition(1).itemView;
        float from = hall.getTop() + 1;
        rows.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from));
        hall.findViewById(R.id.dev_handle_view).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        float to = from - hall.getHeight() - 2; // just above Lamp's top
        rows.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to)); // the list hands the gesture to the drag
        rows.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to));
        rows.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to));
        assertEquals("[Hall, Lamp, Kettle]", names(page).toString());
        page.findViewById(R.id.tv_titlebar_right).performClick(); // save
        assertTrue(page.isFinishing());

        CommonSortActivity again = Robolectric.buildActivity(CommonSortActivity.class, sort).setup().get();
        assertEquals("[Hall, Lamp, Kettle]", names(again).toString());
    }
}
