/*
 * Drives the scene trigger flow. The add-trigger list shows the devices bound to the home's one
 * room, and tapping a row opens the trigger editor. Saving from the title bar's right button then
 * stores a condition on the current scene. Each test reads back the first condition of the scene's
 * first trigger and checks its key and sometimes its value or face result. Room membership comes
 * from a replied zone list that is loaded and waited for before the list opens, and the zone cache
 * is cleared after each test because it lives past it.
 */
package com.cydalin.ui.onekey.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;
import com.cydalin.ui.onekey.trigger.device.OnekeySelectMemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** K5: a scene's device triggers, picked from the trigger list and set on the device's screen, are saved under the device's own keys. */
public class SceneTriggersTest extends ShellTest {

    /**
     * Binds both sensors to zone 1 and waits until that one zone is loaded, so the trigger list
     * can find them. It then sets the scene that savedCondition later reads back.
     */
    @Before
    public void homeWithSensors() {
        signIn(7, 3, "family_head");
        device("th1", "Bedroom", CategoryType.SensorTemperHumidity);
        device("dc1", "Front door", CategoryType.SensorDoorContact);
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,"
                + "\"bind_devices\":[\"th1\",\"dc1\"]}]}");
        // The zone-list reply is set first so that this load gets the two-device room.
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null);
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().size() == 1));
        SceneManager.getInstance().setCurrentScene(new ControlScene(1, "Evening"));
    }

    @After
    public void roomsGone() {
        // Without this clear, zones loaded by one test would still be there when the next test
        // starts.
        ComponentLocator.getDeviceSceneManager().clear(); // the room cache outlives the test
    }

    /**
     * Scans only the rows currently attached as child views and matches the device-name text
     * exactly. It returns null when no such row is laid out yet, which is the condition pick waits
     * on.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_onekeyadditem_devName)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the trigger list's row of that name and opens the screen it leads to. */
    private static OneKeyTriggerActivity pick(final String row) {
        // A fresh list is built on each call, so it shows the zones loaded at that moment.
        OnekeyAddTriggerActivity triggers = Robolectric.buildActivity(OnekeyAddTriggerActivity.class).setup().get();
        final RecyclerView list = triggers.findViewById(R.id.rv_addtrigger_list);
        assertTrue(until(() -> rowNamed(list, row) != null));
        rowNamed(list, row).performClick();
        // The editor is built from the intent the row click started, so it gets whatever extras
        // that row put on it.
        return Robolectric.buildActivity(OneKeyTriggerActivity.class, shadowOf(triggers).getNextStartedActivity()).setup().get();
    }

    private static CndBean savedCondition(OneKeyTriggerActivity editor) {
        // The editor must finish after saving. The rule is then read from index 0 of the first
        // trigger's condition list, so each test depends on its own rule being the only one there.
        editor.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(editor.isFinishing());
        return SceneManager.getInstance().getCurrentScene().getTrigger().get(0).getCndList().get(0);
    }

    @Test
    public void theTemperatureRowSavesATemperatureRule() {
        // This row's label is the device name, two dashes and the temperature label, while the
        // door contact's row shows the device name alone.
        OneKeyTriggerActivity editor = pick("Bedroom--" + app.getString(R.string.onekey_addtrigger_tempname));
        CndBean rule = savedCondition(editor);
        assertEquals("temp", rule.key);
        assertEquals(30, ((Number) rule.val).intValue()); // the temperature default
    }

    @Test
    public void aDoorContactsOpenedTriggerIsSavedUnderItsOwnKey() {
        OneKeyTriggerActivity editor = pick("Front door");
        final ExpandableListView states = editor.findViewById(R.id.elv_onekey_addtriggerlist);
        assertTrue(until(() -> states.getChildCount() == 3)); // the contact, opened, closed
        // Child 1 is the opened state in the three-child order counted above, and the test expects
        // it to be saved as value 1.
        states.performItemClick(states.getChildAt(1), 1, states.getItemIdAtPosition(1));
        CndBean rule = savedCondition(editor);
        assertEquals("switch_state", rule.key);
        assertEquals(1, ((Number) rule.val).intValue());
    }

    @Test
    public void aDoorbellsRingTriggerIsSavedUnderTheDoorbellsKey() {
        // The doorbell is added after setup, so the zone list is replied again with db1 bound and
        // then reloaded.
        device("db1", "Porch bell", CategoryType.Doorbell);
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,"
                + "\"bind_devices\":[\"th1\",\"dc1\",\"db1\"]}]}");
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null);
        // Zone 0's tags holding db1 shows that the second load has replaced the first.
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().get(0).tags.contains("db1")));
        OneKeyTriggerActivity editor = pick("Porch bell");
        editor.findViewById(R.id.siv_door_bell_trigger_ring).performClick(); // someone rings
        assertEquals("rgs", savedCondition(editor).key);
    }

    /** The device joins the home's one room, as the trigger list shows the room's devices. */
    private static void inTheHome(String id, String name, CategoryType type) {
        device(id, name, type);
        intoTheRoom(id);
    }

    /**
     * Replaces the zone-list reply with the two setup sensors plus the given id, then reloads and
     * waits until the id shows in the zone's tags. For example, inTheHome("db2", ...) leaves the
     * room bound to th1, dc1 and db2.
     */
    private static void intoTheRoom(String id) {
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true,"
                + "\"bind_devices\":[\"th1\",\"dc1\",\"" + id + "\"]}]}");
        ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", null);
        assertTrue(until(() -> ComponentLocator.getDeviceSceneManager().getZones().get(0).tags.contains(id)));
    }

    /** Taps the member picker below the family row and comes back from it without a choice. */
    private static void openAndLeaveTheMemberPicker(OneKeyTriggerActivity editor, int picker) {
        editor.findViewById(picker).performClick();
        // Returns RESULT_CANCELED with no data for the picker intent the click started, as if the
        // user had backed out of it.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void aDoorbellsFamilyTriggerIsKeptWhenTheMemberPickerIsLeft() {
        inTheHome("db2", "Back bell", CategoryType.Doorbell);
        OneKeyTriggerActivity editor = pick("Back bell");
        editor.findViewById(R.id.siv_door_bell_trigger_family).performClick(); // a family member is seen
        openAndLeaveTheMemberPicker(editor, R.id.siv_door_bell_trigger_family_select);
        assertEquals("2", savedCondition(editor).subjoin.get(0).value); // face_result: a family member
    }

    @Test
    public void aDoorCamerasFamilyTriggerIsKeptWhenTheMemberPickerIsLeft() {
        inTheHome("m1", "Door cam", CategoryType.MDB);
        OneKeyTriggerActivity editor = pick("Door cam");
        editor.findViewById(R.id.siv_mdb_trigger_family).performClick(); // a family member is seen
        openAndLeaveTheMemberPicker(editor, R.id.siv_mdb_trigger_family_select);
        assertEquals("2", savedCondition(editor).subjoin.get(0).value); // face_result: a family member
    }

    @Test
    public void theMemberPickerListsTheFamilysMembers() {
        inTheHome("db3", "Side bell", CategoryType.Doorbell);
        OneKeyTriggerActivity editor = pick("Side bell");
        editor.findViewById(R.id.siv_door_bell_trigger_family).performClick();
        editor.findViewById(R.id.siv_door_bell_trigger_family_select).performClick();
        // The members reply is set before the picker is built, so the picker's request gets this
        // one-member list, which gives the count of 1 checked below.
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":8,\"name\":\"Bob\",\"role\":\"family_member\"}]}");
        OnekeySelectMemActivity picker = Robolectric.buildActivity(OnekeySelectMemActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        final RecyclerView members = picker.findViewById(R.id.rv_select_member_list);
        assertTrue(until(() -> members.getAdapter().getItemCount() == 1));
    }

    @Test
    public void anOutletsChannelTriggerIsSavedUnderTheChannelsKey() {
        // Product info for 5001 is replied and requested, and the wait makes sure it is cached
        // before create is called with the same product id.
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5001,\"category_id\":500,"
                + "\"name\":\"Plug\",\"attrs\":[\"CH_NUM_1\"]}]}");
        ProductManager.DeviceFactory.getInstance().requestProductInfos(Collections.singletonList(5001), null);
        assertTrue(until(() -> ProductManager.DeviceFactory.getInstance().getProductInfo(5001) != null));
        DeviceBase plug = ProductManager.DeviceFactory.getInstance().create("p1", 5001, 500);
        plug.name = "Kettle";
        plug.config(); // one channel, as the home's device list sets it up
        // The plug is added to the device center by hand rather than through device(), then bound
        // to the room by intoTheRoom.
        DeviceCenter.getInstance().addDevices(Collections.singletonList(plug));
        intoTheRoom("p1");
        OneKeyTriggerActivity editor = pick("Kettle");
        final ExpandableListView states = editor.findViewById(R.id.elv_onekey_addtriggerlist);
        assertTrue(until(() -> states.getChildCount() == 3)); // the channel, powered, unpowered
        // Child 1 is the powered state in the three-child order counted above.
        states.performItemClick(states.getChildAt(1), 1, states.getItemIdAtPosition(1));
        assertEquals("ch1_status", savedCondition(editor).key); // the key the editor reads the channel back from
    }
}
