/*
 * Drives the main screen's scene tab through Robolectric against canned cloud replies, then the
 * screens a scene is built with: the editor, the device and operation pickers, the trigger picker,
 * the delay dialog and the time page. Each test runs sceneTab first. It signs in, sets the
 * replies, builds MainActivity, switches to the tab and stores it in main, which the list helpers
 * and newScene read. Each sub-screen is built from the intent its parent started and confirmed
 * from its title bar, and back then replays the editor's return to the front. Saves are judged by
 * the request body recorded for the rule path, or for one scene's path under it.
 */
package com.cydalin.ui.smartctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.onekey.add.OneKeyInfoActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.onekey.execute.OneKeyAddOperationActivity;
import com.cydalin.ui.onekey.execute.OnekeyAddExecuteActivity;
import com.cydalin.ui.onekey.time.SceneTimePointActivity;
import com.cydalin.ui.onekey.trigger.OnekeyAddTriggerActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;
import com.cydalin.ui.view.NumberPickerDialog;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** K1/K3-K7: the scene tab of the main screen, and scenes made, edited and saved from it. */
public class ScenesTest extends ShellTest {
    /**
     * Rule path of home 3, the home signIn is given in sceneTab. An existing scene's updates go to
     * this path plus "/" and the scene id, as the edit and pause tests check.
     */
    private static final String RULES = "/v5/link/home/3/rule";
    /**
     * Set by sceneTab and read by the helpers below.
     */
    private MainActivity main;

    /** The main screen on the scene tab, the home holding the given devices (records as /home/get_bind_devices/ lists them). */
    private void sceneTab(String scenes, String recommended, String... devices) {
        signIn(7, 3, "family_head");
        // Product catalogue. Each device record the tests pass names one of these product_id
        // values, except the lock in the unlock test.
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5101,\"category_id\":510,\"name\":\"Switch\"},"
                + "{\"product_id\":2002,\"category_id\":200,\"name\":\"Contact\"},{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\",\"attrs\":[\"CH_NUM_1\"]},{\"product_id\":5201,\"category_id\":520,\"name\":\"Lock\"},{\"product_id\":5701,\"category_id\":570,\"name\":\"Doorbell\"}]}");
        reply("/home/get_bind_devices/", "{\"status\":200,\"result\":[" + String.join(",", devices) + "]}");
        // The zone reply binds d1 and s1 to the default zone, whichever devices a test passes.
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,\"bind_devices\":[\"d1\",\"s1\"]}]}");
        reply(RULES, scenes);
        reply("/v5/link/senses/recommend/3", recommended);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the device center holds exactly as many devices as records were passed and
        // the home tab's title exists, so the scene tab opens on a loaded home.
        assertTrue(until(() -> DeviceCenter.getInstance().getDevices().size() == devices.length && main.findViewById(R.id.btn_home_title) != null));
        // Index 2 is the scene tab. Its list view exists only after the switch, hence the second
        // wait.
        main.selectTab(2);
        assertTrue(until(() -> main.findViewById(R.id.lv_smartctrltab) != null));
    }

    /**
     * RecyclerView binds child rows only during layout, so each call measures the list at 480 px
     * wide and up to 3000 px tall, then lays it out before returning it.
     */
    private RecyclerView sceneList() {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_smartctrltab);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /**
     * Collects names from the rows bound after a fresh layout. Rows with no text_scene_name view,
     * such as the header and footer the recommendation test counts, are skipped, so an empty home
     * gives an empty list.
     */
    private List<String> sceneNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = sceneList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_scene_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Pops the next intent the given screen started and fails unless it targets the expected
     * class, then builds that screen through setup. getNextStartedActivity removes the intent, so
     * each started screen can be opened once.
     */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void theSceneTabListsTheHomesScenesFromTheCloud() {
        // One switch-off action on device d2, shared by both scenes.
        String off = "\"out\":[{\"type\":\"ctrl\",\"device_id\":\"d2\",\"connection\":\"wifi\",\"cmd\":\"/ctrl/switch_off\",\"payload\":\"{}\"}]";
        sceneTab("[{\"id\":\"31\",\"name\":\"Good night\",\"status\":\"active\"," + off + "},{\"id\":\"32\",\"name\":\"Leave home\",\"status\":\"active\"," + off + "}]", "[]",
                "{\"id\":\"d2\",\"name\":\"Lamp\",\"category_id\":510,\"product_id\":5101}");
        assertTrue(until(() -> sceneNames().size() == 2));
        assertTrue(sceneNames().containsAll(java.util.Arrays.asList("Good night", "Leave home")));
        // the tab's title bar is on top, above the list
        View title = main.findViewById(R.id.tb_smartctrl_titlebar);
        // The title bar's parent is measured at a fixed 480 by 800 and laid out, because views
        // carry no positions until they are laid out.
        View tab = (View) title.getParent();
        tab.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        tab.layout(0, 0, 480, 800);
        assertEquals(0, title.getTop());
        assertTrue(main.findViewById(R.id.lv_smartctrltab).getTop() >= title.getBottom());
    }

    @Test
    public void anOldLocksUnlockDoesNotDropTheScenesOtherActions() {
        // Two actions: the L1 unlock first and the d2 switch-off second. The L1 record below has
        // product 2005, which the catalogue doesn't list.
        String out = "\"out\":[{\"type\":\"ctrl\",\"device_id\":\"L1\",\"connection\":\"bluetooth\",\"cmd\":\"ctrl/unlocking\",\"payload\":\"{}\"},"
                + "{\"type\":\"ctrl\",\"device_id\":\"d2\",\"connection\":\"wifi\",\"cmd\":\"/ctrl/switch_off\",\"payload\":\"{}\"}]";
        sceneTab("[{\"id\":\"31\",\"name\":\"Good night\",\"status\":\"active\"," + out + "}]", "[]",
                "{\"id\":\"d2\",\"name\":\"Lamp\",\"category_id\":510,\"product_id\":5101}",
                "{\"id\":\"L1\",\"name\":\"Front\",\"category_id\":520,\"product_id\":2005}"); // a lock whose firmware takes no face id
        assertTrue(until(() -> sceneNames().size() == 1));
        // The cache is keyed by the numeric id 31, which the cloud record gives as the string
        // "31".
        List<ControlScene.InstructionWrapper> actions = SceneManager.getInstance().getScene(31).getCmds();
        assertEquals(1, actions.size()); // the unlock can't run without a face id; the lamp still goes off
        assertEquals("d2", actions.get(0).devId);
    }

    /** Back on the screen once the one opened over it has closed. */
    private static void back(ActivityController<?> screen) {
        // Replays what a screen goes through when the one above it finishes: pause and stop, as
        // when it went under, then restart and resume.
        screen.pause().stop().restart().resume();
    }

    /** K7: in the editor, the action "switch the kettle on" is added. */
    private static void switchKettleOn(ActivityController<OnekeyEditActivity> screen) {
        // Opens the action picker from the editor's add button. Its list is laid out by hand for
        // the same reason as sceneList.
        screen.get().findViewById(R.id.iv_execute_add).performClick();
        OnekeyAddExecuteActivity devices = opened(screen.get(), OnekeyAddExecuteActivity.class);
        laidOut((RecyclerView) devices.findViewById(R.id.rv_addexecute_list)).findViewHolderForAdapterPosition(0).itemView.performClick(); // Kettle
        // The kettle's row starts the operation list. Flat position 1 there is clicked and then
        // confirmed from the right title button.
        OneKeyAddOperationActivity operations = opened(devices, OneKeyAddOperationActivity.class);
        ((ExpandableListView) operations.findViewById(R.id.elv_onekey_addoperationlist)).performItemClick(null, 1, 0); // turn on
        operations.findViewById(R.id.tv_titlebar_right).performClick();
        back(screen);
    }

    /**
     * Same fixed layout as sceneList, for a RecyclerView on a sub-screen.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** The editor of a new scene, opened from the scene tab's add menu. */
    private ActivityController<OnekeyEditActivity> newScene() {
        // The add button opens a popup menu. Item 0 of the latest popup's ListView starts the
        // editor from main, and the caller keeps the controller so it can call back.
        main.findViewById(R.id.iv_titlebar_right).performClick(); // add
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0); // a scene
        return Robolectric.buildActivity(OnekeyEditActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void aDoorOpeningTriggersANewScene() {
        sceneTab("[]", "[]", KETTLE, "{\"id\":\"s1\",\"name\":\"Porch\",\"category_id\":200,\"product_id\":2002}");
        ActivityController<OnekeyEditActivity> screen = newScene();
        OnekeyEditActivity editor = screen.get();
        editor.findViewById(R.id.rl_trigger_hint).performClick(); // add a trigger
        OnekeyAddTriggerActivity devices = opened(editor, OnekeyAddTriggerActivity.class);
        RecyclerView rows = laidOut((RecyclerView) devices.findViewById(R.id.rv_addtrigger_list));
        // The Porch row is found by name rather than by position. If no row matches, porch stays
        // null and the click below throws, failing the test.
        View porch = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_onekeyadditem_devName);
            if ("Porch".equals(name.getText().toString())) porch = rows.getChildAt(i);
        }
        porch.performClick();
        OneKeyTriggerActivity trigger = opened(devices, OneKeyTriggerActivity.class);
        ((ExpandableListView) trigger.findViewById(R.id.elv_onekey_addtriggerlist)).performItemClick(null, 1, 0); // opened
        trigger.findViewById(R.id.tv_titlebar_right).performClick();
        back(screen);
        switchKettleOn(screen);

        // Replaces the rule-path reply set in sceneTab with a created rule, id 42, for the save.
        reply(RULES, "{\"id\":\"42\",\"name\":\"x\"}");
        editor.findViewById(R.id.tv_titlebar_right).performClick(); // save
        assertTrue(toast(), until(() -> !sent(RULES).isEmpty()));
        String rule = sent(RULES);
        // The body must name the trigger sensor s1 and carry the kettle d1 as an action device.
        assertTrue(rule, rule.contains("s1") && rule.contains("\"device_id\":\"d1\""));
        assertTrue(until(editor::isFinishing));
    }

    /**
     * Device d1 with product 5001, the catalogue entry that carries the CH_NUM_1 attribute.
     */
    private static final String KETTLE = "{\"id\":\"d1\",\"name\":\"Kettle\",\"category_id\":500,\"product_id\":5001}";

    @Test
    public void aNewSceneGetsAnActionADelayAndATimeAndItsRuleIsSaved() {
        sceneTab("[]", "[]", KETTLE);
        ActivityController<OnekeyEditActivity> screen = newScene();
        OnekeyEditActivity editor = screen.get();
        editor.findViewById(R.id.tv_titlebar_right).performClick(); // nothing to do yet: not saved
        assertEquals(editor.getString(R.string.scene_need_set_execute), toast());

        switchKettleOn(screen); // K7

        // K6: a delay of 30 seconds and a time of day (every day but Sunday)
        editor.findViewById(R.id.llRunDelay).performClick();
        // The delay picker is a dialog fragment found by its tag. The picker is set to the index
        // of the 30-second label in delay_disp, so the test doesn't depend on that array's order.
        NumberPickerDialog delay = (NumberPickerDialog) editor.getSupportFragmentManager().findFragmentByTag("SceneDelayTimeDialog");
        String[] delays = editor.getResources().getStringArray(R.array.delay_disp);
        int thirty = java.util.Arrays.asList(delays).indexOf("30" + editor.getString(R.string.second));
        ((CustomNumberPickerView) delay.getDialog().findViewById(R.id.item_list)).setSelected(thirty);
        delay.getDialog().findViewById(R.id.tv_settime_finish).performClick();
        assertEquals("30" + editor.getString(R.string.second), ((TextView) editor.findViewById(R.id.tvDelay)).getText().toString());
        editor.findViewById(R.id.image_add_time).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1); // a time of day
        // The time page is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        SceneTimePointActivity time = Robolectric.buildActivity(SceneTimePointActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        time.findViewById(R.id.scene_date_repeat_7).performClick();
        time.findViewById(R.id.tv_titlebar_right).performClick();
        back(screen);

        reply(RULES, "{\"id\":\"41\",\"name\":\"x\"}");
        editor.findViewById(R.id.tv_titlebar_right).performClick(); // save
        assertTrue(toast(), until(() -> !sent(RULES).isEmpty())); // the GET that listed the scenes had no body
        String rule = sent(RULES);
        // The body must carry the kettle action, the delay as the string "30" under in_seconds,
        // and a trigger of type time.
        assertTrue(rule, rule.contains("\"device_id\":\"d1\"") && rule.contains("\"in_seconds\":\"30\"") && rule.contains("\"type\":\"time\""));
        assertTrue(until(editor::isFinishing));
    }

    @Test
    public void aScenesNameIsChangedAndItsRuleUpdated() {
        // The payload is itself a JSON string naming channel ch1, so its quotes are escaped for
        // both the outer JSON and Java.
        String off = "\"out\":[{\"type\":\"ctrl\",\"device_id\":\"d1\",\"connection\":\"wifi\",\"cmd\":\"/ctrl/switch_off\","
                + "\"payload\":\"{\\\"channels\\\":[\\\"ch1\\\"]}\"}]";
        sceneTab("[{\"id\":\"31\",\"name\":\"Good night\",\"status\":\"active\"," + off + "}]", "[]", KETTLE);
        assertTrue(until(() -> sceneNames().size() == 1));
        sceneList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_scene_item_setting).performClick();
        ActivityController<OnekeyEditActivity> screen = Robolectric.buildActivity(OnekeyEditActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        OnekeyEditActivity editor = screen.get();
        editor.findViewById(R.id.llName).performClick();
        OneKeyInfoActivity name = opened(editor, OneKeyInfoActivity.class);
        ((CustomUserEditText) name.findViewById(R.id.et_onekeyinfo_name)).setTextMsg("Sleep");
        name.findViewById(R.id.tv_titlebar_right).performClick();
        back(screen);

        editor.findViewById(R.id.tv_titlebar_right).performClick(); // save
        // An edit goes to the scene's own path, RULES plus "/31", not to the list path that new
        // scenes are posted to.
        assertTrue(sent(RULES + "/31").contains("\"name\":\"Sleep\""));
        assertTrue(until(editor::isFinishing));
        // After the editor finishes, the tab must hold exactly one row, now named Sleep.
        assertTrue(until(() -> sceneNames().equals(java.util.Collections.singletonList("Sleep"))));
    }

    @Test
    public void aRecommendedSceneIsTakenIntoTheEditorAndSaved() {
        sceneTab("[]", "[{\"id\":\"2\",\"name\":\"Capture at the door\",\"used\":false}]",
                "{\"id\":\"L1\",\"name\":\"Front\",\"category_id\":520,\"product_id\":5201}",
                "{\"id\":\"mdb7\",\"name\":\"Doorbell\",\"category_id\":570,\"product_id\":5701}");
        // the recommendation row lists the template; tapping it shows its preview
        RecyclerView list = sceneList();
        // With no scenes the adapter holds 3 items. Position 1 is the recommendation row, whose
        // ll_scenefooter_item container holds a child view per template.
        assertTrue(until(() -> sceneList().getAdapter().getItemCount() == 3)); // header, recommendations, footer
        ViewGroup templates = sceneList().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_scenefooter_item);
        templates.getChildAt(0).performClick();
        // Clicking the template shows a preview dialog, and its right button starts the editor
        // from main.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        OnekeyEditActivity editor = opened(main, OnekeyEditActivity.class);

        reply(RULES, "{\"id\":\"40\",\"name\":\"Capture at the door\"}");
        editor.findViewById(R.id.tv_titlebar_right).performClick(); // save
        assertTrue(toast(), until(() -> !sent(RULES).isEmpty()));
        String rule = sent(RULES);
        // The saved rule keeps the template's name and both of the home's devices, the lock L1 and
        // the doorbell mdb7.
        assertTrue(rule, rule.contains("Capture at the door") && rule.contains("L1") && rule.contains("mdb7"));
        // Saving also reports template 2 as used under home 3's recommend path. Only that a
        // request reached that path is checked.
        assertTrue(sent("/v5/link/senses/recommend/3/2/used") != null);
        assertTrue(until(editor::isFinishing));
    }

    @Test
    public void aSceneWithARemovedDeviceCanBePaused() {
        // Of the two actions, only d1's names a device record the test passes.
        String out = "\"out\":[{\"type\":\"ctrl\",\"device_id\":\"d1\",\"connection\":\"wifi\",\"cmd\":\"/ctrl/switch_off\","
                + "\"payload\":\"{\\\"channels\\\":[\\\"ch1\\\"]}\"},{\"type\":\"ctrl\",\"device_id\":\"gone\",\"connection\":\"wifi\",\"cmd\":\"/ctrl/switch_off\",\"payload\":\"{}\"}]";
        sceneTab("[{\"id\":\"31\",\"name\":\"Good night\",\"status\":\"active\"," + out + "}]", "[]", KETTLE); // "gone" left the home
        assertTrue(until(() -> sceneNames().size() == 1));
        sceneList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_scene_item_setting).performClick();
        OnekeyEditActivity editor = Robolectric.buildActivity(OnekeyEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((SettingItemView) editor.findViewById(R.id.siv_onekey_edit_enable)).getSwitchToggleButton().performClick(); // pause
        editor.findViewById(R.id.tv_titlebar_right).performClick(); // save
        // String.valueOf turns a missing request into the text "null", so the check fails with the
        // toast as its message rather than a NullPointerException.
        assertTrue(toast(), String.valueOf(sent(RULES + "/31")).contains("\"status\":\"disabled\""));
        assertTrue(until(editor::isFinishing));
    }
}
