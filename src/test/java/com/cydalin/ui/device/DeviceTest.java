package com.cydalin.ui.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.bluetooth.BleManager;
import com.cydalin.business.device.helper.DeviceBizHelper;
import com.cydalin.business.family.helper.FamilyDevicesHelper;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.standin.Device;
import com.cydalin.standin.Lan;
import com.cydalin.standin.RelayedDevices;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.doorlock.activity.DoorlockSettingGridActivity;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The started app of {@link ShellTest} with user 7 (head of home 5) signed in and logged in over the cloud socket
 * ({@link LinkedTest}; the home's devices behind it in {@link #relay}), the
 * phone on the Wi-Fi "home" (saved with password "secret"), the cloud's product catalogue, and LAN
 * discovery and device access points pointed at the LAN stand-in ({@link Lan}, devices on it made by
 * {@link #onLan}). Smart config runs through the airlink stand-in (stubs/native/airlink), which reaches no device.
 */
public abstract class DeviceTest extends LinkedTest {
    protected static final int HOME = 5;
    /** The cloud's product catalogue: plug, two-way switch, locks, camera, doorbell, temperature/humidity sensor, curtain, light, water sensor, gateway, smart door. */
    private static final String PRODUCTS = "{\"status\":200,\"result\":["
            + "{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\",\"attrs\":[\"CH_NUM_1\"]},{\"product_id\":5101,\"category_id\":510,\"name\":\"Switch\",\"attrs\":[\"CH_NUM_2\"]},"
            + "{\"product_id\":5201,\"category_id\":520,\"name\":\"Lock\"},{\"product_id\":2010,\"category_id\":520,\"name\":\"Smart lock\",\"attrs\":[\"WIFI_LOCK\",\"TEMP_PWD\"]},"
            + "{\"product_id\":5301,\"category_id\":530,\"name\":\"Camera\"},{\"product_id\":5701,\"category_id\":570,\"name\":\"Doorbell\"},"
            + "{\"product_id\":2601,\"category_id\":260,\"name\":\"Climate\"},{\"product_id\":5501,\"category_id\":550,\"name\":\"Curtain\"},"
            + "{\"product_id\":5601,\"category_id\":560,\"name\":\"Light\"},{\"product_id\":2101,\"category_id\":210,\"name\":\"Water\"},"
            + "{\"product_id\":1001,\"category_id\":100,\"name\":\"Gateway\"},"
            + "{\"product_id\":5801,\"category_id\":580,\"name\":\"Smart door\"}]}";
    protected Lan lan;
    /** The home's devices behind the cloud socket. */
    protected RelayedDevices relay;

    @Before
    public void atHome() throws Exception {
        // a fresh process: no LAN search an earlier test started is still on (Robolectric keeps the singletons)
        DeviceBizHelper.isSearching = false;
        ReflectionHelpers.setField(ReflectionHelpers.getField(DeviceCenter.getInstance(), "deviceSource"), "discovering", false);
        lan = new Lan();
        reply("/device/get_product_infos/", PRODUCTS);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        onWifi("home");
        loggedIn(7, HOME, "family_head");
        relay = new RelayedDevices(socket);
        SettingBean wifi = new SettingBean();
        wifi.setSsid("home");
        wifi.setPassword("secret");
        AppSettings.getInstance().saveSetting(wifi);
    }

    @After
    public void leftHome() {
        lan.close();
    }

    /**
     * A device on the home LAN (see {@link Device}): a product of the catalogue with its category, speaking
     * CoAP 4 if it is a v4 lock, sensor or smart door, with the given state.
     */
    protected Device onLan(String id, int productId, int category, String state) {
        boolean v4 = (productId >= 2010 && productId <= 2014) || category == 580 || category == 210 || category == 240 || category == 270;
        return lan.add(new Device(id, productId, category, v4 ? 4 : 1, state));
    }

    /** A device on the home LAN and online to the cloud. */
    protected Device atHome(String id, int productId, int category, String state) throws Exception {
        return relay.online(onLan(id, productId, category, state));
    }

    /** The home's lock "lock-1" (product 2010, room 3) with the given state, on the LAN and online, the home loaded. */
    protected Device lockAtHome(String state) throws Exception {
        Device lock = atHome("lock-1", 2010, 520, state);
        loadHome("{\"id\":\"lock-1\",\"name\":\"Front door\",\"category_id\":520,\"product_id\":2010,\"zone_id\":3,\"dev_sn\":\"SN-L1\"}");
        return lock;
    }

    /** The lock's settings page (entry 1 of its hub), opened once the lock's state is known. */
    protected static DoorlockInfoActivity lockSettings(Device lock) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DoorlockInfoActivity settings = Robolectric.buildActivity(DoorlockInfoActivity.class, lockSetting(home, "lock-1", 1)).setup().get();
        assertTrue(until(10000, () -> lock.log.toString().contains("v4/dev/ats")));
        return settings;
    }

    /** As {@link ShellTest#until}, for up to the given time. */
    protected static boolean until(long millis, Callable<Boolean> condition) {
        try {
            for (long i = 0; i < millis / 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
                Thread.sleep(20);
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** As {@link #until}, the app's clock going on by step each time, so its delayed work (a heartbeat slot, a poll) comes. */
    protected static boolean untilItsClock(long millis, Duration step, Callable<Boolean> condition) {
        return until(millis, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return condition.call();
        });
    }

    /**
     * Loads the home as MainActivity does: its devices (records as /home/get_bind_devices/ lists
     * them, e.g. {"id":"d1","name":"Hall","category_id":510,"product_id":5101,"zone_id":3}), then
     * its rooms (zone 3 "Hall" holds every device).
     */
    protected static void loadHome(String... devices) {
        StringBuilder ids = new StringBuilder();
        for (String d : devices) {
            ids.append(ids.length() == 0 ? "" : ",").append('"').append(d.replaceAll(".*\"id\":\"([^\"]*)\".*", "$1")).append('"');
        }
        reply("/home/get_bind_devices/", "{\"status\":200,\"result\":[" + String.join(",", devices) + "]}");
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true},"
                + "{\"zone_id\":3,\"zone_name\":\"Hall\",\"bind_devices\":[" + ids + "]}]}");
        final int[] done = {0};
        FamilyDevicesHelper.loadFamilyDevices(HOME, (code, list) -> done[0] = code);
        until(() -> done[0] != 0);
        ComponentLocator.getDeviceSceneManager().clear();
        ComponentLocator.getDeviceSceneManager().loadZones("reqAllGroups", (code, list) -> done[0] = -code);
        if (!until(() -> done[0] == -200)) throw new AssertionError("home not loaded");
    }

    /**
     * The phone's Bluetooth, switched on: the adapter the app's BLE layer (BleManager, made once
     * per process) holds, with LE scans answered through Robolectric's Bluetooth shadows.
     */
    protected BluetoothAdapter bluetooth() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ReflectionHelpers.getField(BleManager.getInstance(app), "adapter");
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Taps the entry at position of a settings grid (e.g. the lock's hub) and gives the screen it opens. */
    protected static Intent tapSetting(Activity page, int position) {
        RecyclerView grid = page.findViewById(R.id.setting_itemt_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    /** Opens a lock's settings hub from a screen and taps its entry at position; gives the screen it opens. */
    protected static Intent lockSetting(Activity from, String lockId, int position) {
        ActivityLauncher.openDoorlockSettingGrid(from, lockId);
        return tapSetting(Robolectric.buildActivity(DoorlockSettingGridActivity.class, shadowOf(from).getNextStartedActivity()).setup().get(), position);
    }

    /** Presses the right ("OK") button of the dialog shown last. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(com.cydalin.spotmau.R.id.dialog_right_button_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone joins a Wi-Fi network. */
    protected void onWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:05"); // the router: the network's id (the devices' gateway)
        shadowOf((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
