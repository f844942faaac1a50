package com.cydalin.ui.doorlock.notify;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.settings.activity.WidgetActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * D8: a plug picked for the quick-control bar gets a slot in the notification; a tap on the slot switches the plug
 * and says so.
 */
public class QuickNotificationTest extends DeviceTest {

    @Test
    public void tappedSlotSwitchesThePlug() throws Exception {
        Device plug = atHome("plug-1", 5001, 500, "{\"signal\":3,\"ch1_status\":\"0\"}");
        loadHome("{\"id\":\"plug-1\",\"name\":\"Kettle\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3}");
        // the plug's state, as the app asks for it once the home is loaded, or else at its next poll 5 s (of its clock)
        // after the cloud says the plug is online: the poll the home's loading asks for is dropped when it comes while
        // the app is still taking the plug online (starting its LAN search)
        assertTrue(untilItsClock(20000, Duration.ofMillis(100), () -> DeviceCenter.getInstance().getDeviceAttribute("plug-1") != null));
        // the home page shows the plug (the home's first zone), and the main screen starts the bar (a fresh process)
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"bind_devices\":[\"plug-1\"]}]}");
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null);
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 1));
        ReflectionHelpers.setField(QuickNotificationManager.getInstance(), "initialized", false);
        QuickNotificationManager.getInstance().init(app);
        WidgetActivity settings = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        ((SettingItemView) settings.findViewById(R.id.siv_widget_siwtch)).getSwitchToggleButton().setChecked(true);
        settings.findViewById(R.id.iv_widget_add).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("common_id_list", "plug-1"));
        settings.findViewById(R.id.tv_titlebar_right).performClick();

        Notification bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100010012);
        View slots = bar.contentView.apply(app, new FrameLayout(app));
        slots.findViewById(QuickNotificationManager.NotifyItemView.getItemView(1).layoutId).performClick();
        assertTrue(until(10000, () -> "1".equals(plug.state().optString("ch1_status"))));
        assertTrue(until(() -> app.getString(R.string.home_dev_action_suc).equals(toast())));
    }
}
