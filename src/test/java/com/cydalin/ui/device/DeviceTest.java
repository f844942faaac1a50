package com.cydalin.ui.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cydalin.bluetooth.BleManager;
import com.cydalin.business.family.helper.FamilyDevicesHelper;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.devmgr.DeviceApHelper;
import com.cydalin.spotmau.coredev.devmgr.DeviceFinder;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.ui.ShellTest;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Message;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The started app of {@link ShellTest} with user 7 (head of home 5) signed in and logged in, the
 * phone on the Wi-Fi "home" (saved with password "secret"), the cloud's product catalogue, and LAN
 * discovery and device access points pointed at {@link Lan}. Smart config runs through the
 * airlink stand-in (stubs/native/airlink), which reaches no device.
 */
public abstract class DeviceTest extends ShellTest {
    protected static final int HOME = 5;
    /** The cloud's product catalogue: plug, two-way switch, locks, camera, doorbell, temperature/humidity sensor. */
    private static final String PRODUCTS = "{\"status\":200,\"result\":["
            + "{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\"},{\"product_id\":5101,\"category_id\":510,\"name\":\"Switch\",\"attrs\":[\"CH_NUM_2\"]},"
            + "{\"product_id\":5201,\"category_id\":520,\"name\":\"Lock\"},{\"product_id\":2010,\"category_id\":520,\"name\":\"Smart lock\"},"
            + "{\"product_id\":5301,\"category_id\":530,\"name\":\"Camera\"},{\"product_id\":5701,\"category_id\":570,\"name\":\"Doorbell\"},"
            + "{\"product_id\":2601,\"category_id\":260,\"name\":\"Climate\"}]}";
    protected Lan lan;

    @Before
    public void atHome() throws Exception {
        lan = new Lan();
        reply("/device/get_product_infos/", PRODUCTS);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        onWifi("home");
        signIn(7, HOME, "family_head");
        UserInfo me = UserLocalStore.loadUser();
        me.full_id = "u7";
        UserLocalStore.saveUser(me);
        UserManager.getInstance().handleLoginResult(200); // the GPB login's answer: the user addresses devices
        SettingBean wifi = new SettingBean();
        wifi.setSsid("home");
        wifi.setPassword("secret");
        AppSettings.getInstance().saveSetting(wifi);
    }

    @After
    public void leftHome() {
        lan.close();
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
        ComponentLocator.getBusinessConfig().clear();
        ComponentLocator.getBusinessConfig().loadZones("reqAllGroups", (code, list) -> done[0] = -code);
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
        shadowOf((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    protected static final class Lan extends Thread {
        private final DatagramSocket socket;
        private final List<String> answers = new CopyOnWriteArrayList<>();
        private volatile String apAnswer;
        /** The Wi-Fi settings the device got on its access point, as sent. */
        public volatile String wifiReceived;

        Lan() throws Exception {
            socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            DeviceFinder.setDiscoveryTarget("127.0.0.1", socket.getLocalPort());
            DeviceApHelper.setDeviceTarget("127.0.0.1", socket.getLocalPort());
            setDaemon(true);
            start();
        }

        public void onAp(int productId, String fid) {
            apAnswer = "{\"pid\":" + productId + ",\"fid\":\"" + fid + "\"}";
        }

        public void device(String id, int productId, String fid) {
            answers.add("{\"did\":\"" + id + "\",\"pid\":" + productId + ",\"mac\":\"00:11:22:33:44:55\",\"ver\":\"1.0\",\"fid\":\"" + fid + "\"}");
        }

        @Override
        public void run() {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    DataParser parser = new DataParser(Arrays.copyOf(in.getData(), in.getLength()));
                    if (!parser.isRequest()) continue;
                    Message request = parser.parseRequest();
                    String path = request.getOptions().getUriPathString();
                    if ("v4/dvs/ops/wfc".equals(path) && apAnswer != null) {
                        wifiReceived = request.getPayloadString();
                        send(path, apAnswer, request.getMID(), in);
                    } else if ("v4/dvs/ops/dis".equals(path)) {
                        for (String json : new ArrayList<>(answers)) {
                            send("v4/dvs/ops/ntf", json, request.getMID(), in);
                        }
                    }
                } catch (Exception e) {
                    if (socket.isClosed()) return;
                }
            }
        }

        private void send(String path, String json, int mid, DatagramPacket to) throws Exception {
            Request message = new Request(CoAP.Code.POST, CoAP.Type.NON);
            message.getOptions().setUriPath(path);
            message.setMID(mid + 1);
            message.setToken(new byte[0]);
            message.setPayload(json);
            byte[] out = new Serializer().serialize(message).getBytes();
            socket.send(new DatagramPacket(out, out.length, to.getAddress(), to.getPort()));
        }

        void close() {
            socket.close();
            DeviceFinder.setDiscoveryTarget("255.255.255.255", 8090);
            DeviceApHelper.setDeviceTarget("192.168.10.99", 9999);
        }
    }
}
