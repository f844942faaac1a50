/*
 * Drives the main screen under Robolectric as a signed-in user whose role is the only thing a test
 * varies. open must run first in each test: it signs in, saves the user name and home name, stages
 * the cloud's weather answer, builds MainActivity into the shared main field and waits for the
 * weather request. text and opens then read from that field, so calling them before open fails on
 * a null activity. The tests check the owner's and the member's add-device controls, the upgrade
 * check sent for one bound device, and the Me tab's name, role, weather and entries that start
 * other screens.
 */
package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.group.activity.GroupListManageActivity;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.settings.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D1/O1: the main screen — home tab with the home's name and add-device entry, the "Me" tab and its entries on screen. */
public class MainActivityTest extends ShellTest {
    /**
     * Set only by open; each test builds its own activity, so nothing carries over between tests.
     */
    private MainActivity main;

    private void open(String role) {
        // The role string, family_head or family_member, is what the screens later compare to
        // decide what the owner may do; 7 and 3 are the user and home ids the staged paths are
        // checked against.
        signIn(7, 3, role);
        UserInfo me = UserLocalStore.loadUser();
        me.name = "Ann";
        // The name is changed on the loaded user and written back, so the Me tab reads "Ann" from
        // the local store rather than from a cloud reply.
        UserLocalStore.updateUser(me);
        FamilyManager.setName("Flat");
        // Staged before the activity is built because the screen asks for the weather while it
        // starts; a reply staged later would miss that first request.
        reply("/aqi/homeenvinfo/", "{\"status\":200,\"result\":{\"location\":{\"city\":\"Harbour\"},"
                + "\"weather\":{\"temp\":\"21\",\"weather\":\"Sunny\",\"img\":\"/weather/sunny.png\"}}}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the request to appear makes sure the start-up calls have been made before
        // any assertion reads the screen.
        assertTrue(until(() -> sent("/aqi/homeenvinfo/") != null));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the launched intent, so consecutive calls report consecutive
     * launches; if the click starts nothing, the chained getComponent call throws and the test
     * fails there.
     */
    private String opens(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTabNamesTheHomeAndTheOwnerMayAddDevices() {
        open("family_head");
        assertEquals("Flat", ((Button) main.findViewById(R.id.btn_home_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_add_dev).getVisibility()); // no devices yet
        assertEquals(ManuallyAddDeviceListActivity.class.getName(), opens(R.id.btn_menu_add_dev));
    }

    @Test
    public void aMemberGetsNoAddDeviceButton() {
        open("family_member");
        assertEquals(View.GONE, main.findViewById(R.id.btn_menu_add_dev).getVisibility());
    }

    @Test
    public void noUpgradeHoldIsShownWhenTheCloudHoldsNoDevice() {
        // Products and bound devices are staged before open so the list loaded at start holds one
        // plug with id plug-1, which the upgrade check then has to carry.
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\"}]}");
        reply("/home/get_bind_devices/", "{\"status\":200,\"result\":[{\"id\":\"plug-1\",\"name\":\"Kettle\","
                + "\"category_id\":500,\"product_id\":5001,\"zone_id\":3}]}");
        reply("/v1/ota/dependencies/check-device-upgrade", "{\"status\":200,\"result\":[]}");
        open("family_head");
        assertTrue(sent("/v1/ota/dependencies/check-device-upgrade").contains("plug-1"));
        // The empty upgrade result must leave no fragment tagged restrain; until is expected to
        // run out its wait here, so this assertion passes only once that wait is over.
        assertFalse(until(() -> main.getSupportFragmentManager().findFragmentByTag("restrain") != null));
    }

    @Test
    public void meTabShowsTheUserRoleAndWeatherAndLeadsOn() {
        open("family_head");
        // Index 3 selects the Me tab; its views are looked up only after until, because the tab's
        // content may not exist right after the switch.
        main.selectTab(3);
        assertTrue(until(() -> main.findViewById(R.id.tv_tab_center_name) != null));
        assertEquals("Ann", text(R.id.tv_tab_center_name));
        assertEquals(main.getString(R.string.familymag_header), text(R.id.tv_tab_center_role));
        assertTrue(until(() -> "Harbour".equals(text(R.id.tv_tab_center_city))));
        assertEquals("21", text(R.id.tv_tab_center_temp));
        // the entries are on the screen, each with its word
        for (int row : new int[] {R.id.layout_tab_center_room, R.id.layout_tab_center_family, R.id.layout_tab_center_msg,
                R.id.layout_tab_center_cloud, R.id.layout_tab_center_support, R.id.layout_tab_center_about}) {
            View entry = main.findViewById(row);
            // Visibility alone is not enough: an entry laid out with zero width or height would
            // count as shown, so its size is checked too.
            assertTrue(entry.isShown() && entry.getWidth() > 0 && entry.getHeight() > 0);
        }
        assertEquals(main.getString(R.string.zone_manager_list_title), text(R.id.layout_tab_center_room));
        // Each opens call takes the next launch in order, so the three checks must each follow
        // their own click.
        assertEquals(SettingActivity.class.getName(), opens(R.id.tv_tab_center_arrow));
        assertEquals(GroupListManageActivity.class.getName(), opens(R.id.layout_tab_center_room));
        assertEquals(FamilyCurActivity.class.getName(), opens(R.id.layout_tab_center_family));
    }
}
