/*
 * Runs the LAN scan screen against a plug announced on the LAN with fid fid-1. The screen binds it
 * through /home/bind_device/ with the home id and lists it in familyDevices; the DeviceCenter
 * record takes its serial from the bind reply and its name from the product catalogue. The second
 * test starts on a mobile connection, where a Wi-Fi guide dialog is shown. Its button opens the
 * system Wi-Fi settings; the activity is stopped, the phone joins the home Wi-Fi, the activity
 * comes back, and the plug is then found and bound.
 */
package com.cydalin.ui.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** E2: the scan screen finds a new plug on the home LAN, binds it to the home and lists it. */
public class ScanDeviceActivityTest extends DeviceTest {

    @Test
    public void plugFoundOnTheLanIsBoundAndListed() {
        // Both replies are registered before the screen is built, since the scan can look up the
        // product and bind as soon as it runs.
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\"}]}");
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-PLUG\"}}");
        onLan("plug-1", 5001, 500, "{}").fid = "fid-1";

        final ScanDeviceActivity screen = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();

        // The list is filled asynchronously, after discovery and bind, so the test polls its size.
        assertTrue(until(() -> screen.familyDevices.size() == 1));
        String bind = sent("/home/bind_device/");
        // HOME is turned into text to search the request body for the home id.
        assertTrue(bind, bind.contains("plug-1") && bind.contains("" + HOME));
        DeviceBase plug = DeviceCenter.getInstance().getDevice("plug-1");
        assertEquals("SN-PLUG", plug.devSn);
        assertEquals("Plug", plug.name);
        // The listed entry wraps the same device object DeviceCenter holds.
        assertEquals(plug, screen.familyDevices.get(0).getDevice());
    }

    /** Opened off Wi-Fi, the scan waits on the guide; once the user has joined the home Wi-Fi there, the plug is found. */
    @Test
    public void scanStartsOnceTheUserHasJoinedTheWifi() {
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\"}]}");
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-PLUG\"}}");
        onLan("plug-1", 5001, 500, "{}").fid = "fid-1";
        // The active network is mobile rather than Wi-Fi; in this state the screen shows its Wi-Fi
        // guide instead of finding the plug.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        ActivityController<ScanDeviceActivity> controller = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        final ScanDeviceActivity screen = controller.get();
        // Idling the main looper runs the pending fragment transaction, so the guide can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment guide = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("showWifiDialog");
        guide.getDialog().findViewById(R.id.btn_alert_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Pausing and stopping before joining Wi-Fi, then restarting and resuming, follows the
        // user leaving for the settings screen and coming back on the home network.
        controller.pause().stop();
        onWifi("home");
        controller.restart().resume();

        assertTrue(until(() -> screen.familyDevices.size() == 1));
        assertTrue(sent("/home/bind_device/").contains("plug-1"));
    }
}
