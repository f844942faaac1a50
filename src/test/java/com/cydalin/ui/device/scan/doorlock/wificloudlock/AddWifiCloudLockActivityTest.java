/*
 * Walks the Wi-Fi cloud lock setup screen. It passes two guide steps, enters the home Wi-Fi
 * password, and lists a scan result for the lock's access point showing the serial's tail. Tapping
 * that row and joining the AP delivers the home SSID and password to the lock. The first test then
 * rejoins the home network, after which the lock is bound and the title bar shows the complete
 * text. The second test covers only the AP step, with no home network saved on the phone.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.DeviceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/**
 * E9: a Wi-Fi cloud lock is set up through its own access point: the phone joins the lock's AP,
 * (each hotspot row tells the lock by its serial number), hands it the home Wi-Fi, goes back to the home network, finds the lock there and binds it.
 */
public class AddWifiCloudLockActivityTest extends DeviceTest {

    /**
     * Joins ssid, then broadcasts NETWORK_STATE_CHANGED_ACTION with a connected Wi-Fi NetworkInfo,
     * so receivers registered for network changes see the join.
     */
    private void joined(String ssid) {
        onWifi(ssid); // the OS joins the network and says so
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void lockGetsTheHomeWifiOnItsApAndIsBoundOnceOnTheLan() {
        // WifiConfiguration SSIDs are written inside double quotes; adding this one gives the
        // phone a saved home network, which the second test leaves out.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"home\"";
        wifi.addNetwork(home); // the phone knows the home network
        AddWifiCloudLockActivity screen = throughTheLocksAp(wifi);

        joined("home");
        // Asserted with no wait: by the time joined returns, the bind request carrying lock-9 has
        // been sent.
        assertTrue(sent("/home/bind_device/").contains("lock-9"));
        // The title bar's right text only shows once the screen has handled the bind, so this
        // waits for it.
        assertTrue(until(() -> screen.findViewById(R.id.tv_titlebar_right).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.global_complete),
                ((android.widget.TextView) screen.findViewById(R.id.tv_titlebar_right)).getText().toString());
    }

    @Test
    public void lockGetsTheHomeWifiWhenThePhoneHasNotSavedTheHomeNetwork() {
        // The helper's own checks still require the home SSID and password to reach the lock even
        // though no home network was added.
        throughTheLocksAp((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    }

    /** Sets the lock up as far as its AP, where it is handed the home Wi-Fi. */
    private AddWifiCloudLockActivity throughTheLocksAp(WifiManager wifi) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The lock is announced up front both on its AP, with product 2010 and its serial, and on
        // the LAN with that serial as fid, so it can be found once the phone is back home.
        lan.onAp(2010, "A01000000000009");
        onLan("lock-9", 2010, 520, "{}").fid = "A01000000000009";
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"A01000000000009\"}}");

        AddWifiCloudLockActivity screen = Robolectric.buildActivity(AddWifiCloudLockActivity.class).setup().get();
        // Two Next taps pass the two guide steps; executePendingTransactions applies each fragment
        // swap at once, so the following lookup finds the new step's views.
        for (int guide = 0; guide < 2; guide++) {
            screen.findViewById(R.id.btn_next).performClick();
            screen.getSupportFragmentManager().executePendingTransactions();
        }
        ((EditText) screen.findViewById(R.id.et_wifi_pwd)).setText("secret");
        screen.findViewById(R.id.btn_next_step).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();

        // One WPA2 access point is offered as the scan result and the scan-done broadcast is sent;
        // idling the main looper lets the screen fill its list.
        ScanResult ap = new ScanResult();
        ap.SSID = "SMLOCK_0009";
        ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        // Without a layout pass the RecyclerView has no view holders; measuring and laying it out
        // at 1000 x 1000 creates the one for row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // SN: 0009 matches the tail of both the SSID SMLOCK_0009 and the serial announced on the
        // AP.
        assertEquals("SN: 0009", ((android.widget.TextView) row.findViewById(R.id.tv_cloudlock_sn)).getText().toString());
        row.performClick();
        screen.getSupportFragmentManager().executePendingTransactions();

        // Joining the lock's AP is the step that sends the home Wi-Fi to the lock, which records
        // it in lan.wifiReceived.
        joined("SMLOCK_0009");
        assertTrue(until(() -> lan.wifiReceived != null));
        assertTrue(lan.wifiReceived, lan.wifiReceived.contains("\"home\"") && lan.wifiReceived.contains("\"secret\""));
        return screen;
    }
}
