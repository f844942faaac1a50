/*
 * Builds a plug at home with channel ch1 off, a zone list holding it, and a cloud rule named Tea
 * time whose one action is ctrl/switch_on on ch1. The scene tab is added to an arbitrary activity,
 * reloaded and laid out until the scene's row is found. Tapping the row must post to the rule's
 * run path. The plug is then handed the action as if the cloud ran it, and the test waits for the
 * run_succ toast and ch1_status 1.
 */
package com.cydalin.ui.smartctrl;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.standin.Device;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.message.setting.AppAlertSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * K2: a scene of the home, tapped on the scene tab, is run by the cloud, which sends its action to the plug; the
 * plug switches on and the tab says the scene ran.
 */
public class SceneRunOnDevicesTest extends DeviceTest {

    @Test
    public void tappedSceneSwitchesItsPlug() throws Exception {
        Device plug = atHome("plug-1", 5001, 500, "{\"signal\":3,\"ch1_status\":\"0\"}");
        loadHome("{\"id\":\"plug-1\",\"name\":\"Kettle\",\"category_id\":500,\"product_id\":5001,\"zone_id\":3}");
        String action = "{\"type\":\"ctrl\",\"connection\":\"wifi\",\"device_id\":\"plug-1\",\"product_category_id\":\"500\","
                + "\"cmd\":\"ctrl/switch_on\",\"payload\":\"{\\\"channels\\\":[\\\"ch1\\\"]}\"}";
        // The action's payload is itself a JSON string nested inside the JSON, hence the escaped
        // quotes.
        reply("/v5/link/home/" + HOME + "/rule", "[{\"id\":\"31\",\"name\":\"Tea time\",\"status\":\"active\",\"zone_id\":1,\"out\":[" + action + "]}]");

        FragmentActivity host = Robolectric.buildActivity(AppAlertSettingActivity.class).setup().get(); // any screen of the app
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SmartCtrlTabFragment()).commitNow();
        host.findViewById(R.id.ll_smartctrl_refresh).performClick(); // no scenes yet: the user reloads them
        RecyclerView list = host.findViewById(R.id.lv_smartctrltab);
        final View[] scene = {null};
        // The list is measured and laid out again on each poll, for up to ten seconds, because the
        // rows arrive after the reload and only laid-out children can be searched.
        assertTrue(until(10000, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.text_scene_name);
                if (name != null && "Tea time".equals(name.getText().toString())) scene[0] = list.getChildAt(i);
            }
            return scene[0] != null;
        }));
        scene[0].performClick();
        // The body that sent returns is not checked; only the request to the run path matters
        // here.
        sent("/v5/link/home/" + HOME + "/rule/31/run");
        plug.fromCloud("ctrl/switch_on", "{\"channels\":[\"ch1\"]}"); // the cloud runs the scene's action
        assertTrue(until(() -> ShadowToast.getLatestToast() != null && app.getString(R.string.run_succ).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_custom_toast_text)).getText().toString())));
        assertTrue("1".equals(plug.state().optString("ch1_status")));
    }
}
