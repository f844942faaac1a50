package com.cydalin.ui.smartctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** K1/K3-K7: the scene tab of the main screen, and scenes made, edited and saved from it. */
public class ScenesTest extends ShellTest {
    private static final String RULES = "/v5/link/home/3/rule";
    private MainActivity main;

    /** The main screen on the scene tab, the home holding the given devices (records as /home/get_bind_devices/ lists them). */
    private void sceneTab(String scenes, String recommended, String... devices) {
        signIn(7, 3, "family_head");
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5101,\"category_id\":510,\"name\":\"Switch\"},"
                + "{\"product_id\":5201,\"category_id\":520,\"name\":\"Lock\"},{\"product_id\":5701,\"category_id\":570,\"name\":\"Doorbell\"}]}");
        reply("/home/get_bind_devices/", "{\"status\":200,\"result\":[" + String.join(",", devices) + "]}");
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true}]}");
        reply(RULES, scenes);
        reply("/v5/link/senses/recommend/3", recommended);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(until(() -> DeviceCenter.getInstance().getDevices().size() == devices.length && main.findViewById(R.id.btn_home_title) != null));
        main.selectTab(2);
        assertTrue(until(() -> main.findViewById(R.id.lv_smartctrltab) != null));
    }

    private RecyclerView sceneList() {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_smartctrltab);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private List<String> sceneNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = sceneList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_scene_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void theSceneTabListsTheHomesScenesFromTheCloud() {
        String off = "\"out\":[{\"type\":\"ctrl\",\"device_id\":\"d2\",\"connection\":\"wifi\",\"cmd\":\"/ctrl/switch_off\",\"payload\":\"{}\"}]";
        sceneTab("[{\"id\":\"31\",\"name\":\"Good night\",\"status\":\"active\"," + off + "},{\"id\":\"32\",\"name\":\"Leave home\",\"status\":\"active\"," + off + "}]", "[]",
                "{\"id\":\"d2\",\"name\":\"Lamp\",\"category_id\":510,\"product_id\":5101}");
        assertTrue(until(() -> sceneNames().size() == 2));
        assertTrue(sceneNames().containsAll(java.util.Arrays.asList("Good night", "Leave home")));
    }

    @Test
    public void aRecommendedSceneIsTakenIntoTheEditorAndSaved() {
        sceneTab("[]", "[{\"id\":\"2\",\"name\":\"Capture at the door\",\"used\":false}]",
                "{\"id\":\"L1\",\"name\":\"Front\",\"category_id\":520,\"product_id\":5201}",
                "{\"id\":\"mdb7\",\"name\":\"Doorbell\",\"category_id\":570,\"product_id\":5701}");
        // the recommendation row lists the template; tapping it shows its preview
        RecyclerView list = sceneList();
        assertTrue(until(() -> sceneList().getAdapter().getItemCount() == 3)); // header, recommendations, footer
        ViewGroup templates = sceneList().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_scenefooter_item);
        templates.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        OnekeyEditActivity editor = opened(main, OnekeyEditActivity.class);

        reply(RULES, "{\"id\":\"40\",\"name\":\"Capture at the door\"}");
        editor.findViewById(R.id.tv_titlebar_right).performClick(); // save
        String rule = sent(RULES);
        assertTrue(rule, rule.contains("Capture at the door") && rule.contains("L1") && rule.contains("mdb7"));
        assertTrue(sent("/v5/link/senses/recommend/3/2/used") != null);
        assertTrue(until(editor::isFinishing));
    }
}
