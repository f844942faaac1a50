package com.cydalin.ui.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cydalin.bluetooth.BleManager;
import com.cydalin.business.family.helper.FamilyDevicesHelper;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.main.ComponentLocator;
import com.cydalin.main.AppBootstrap;
import com.cydalin.spotmau.coredev.devmgr.DeviceFinder;
import com.cydalin.spotmau.coredev.gpb.GpbService;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.spotmau.upgrade.EzService;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.tencent.bugly.crashreport.CrashReport;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Message;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app as the splash leaves it (AppBootstrap.afterInit run), user 7 signed in to home 5, the phone
 * on the Wi-Fi "home" (saved with password "secret"), the cloud a local server ({@link #reply} sets
 * a path's body, else {"status":200}; {@link #sent} gives what was posted) and LAN discovery pointed
 * at {@link Lan}. The absent native smart-config library (airlink) answers with defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ws.spotmau.airlink")
public abstract class DeviceTest {
    protected static final int HOME = 5;
    /** The cloud's product catalogue: plug, switch, lock, camera, doorbell, temperature/humidity sensor. */
    private static final String PRODUCTS = "{\"status\":200,\"result\":["
            + "{\"product_id\":5001,\"category_id\":500,\"name\":\"Plug\"},{\"product_id\":5101,\"category_id\":510,\"name\":\"Switch\"},"
            + "{\"product_id\":5201,\"category_id\":520,\"name\":\"Lock\"},{\"product_id\":2010,\"category_id\":520,\"name\":\"Smart lock\"},{\"product_id\":5301,\"category_id\":530,\"name\":\"Camera\"},"
            + "{\"product_id\":5701,\"category_id\":570,\"name\":\"Doorbell\"},{\"product_id\":2601,\"category_id\":260,\"name\":\"Climate\"}]}";
    protected static MockWebServer cloud;
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    protected Application app;
    protected Lan lan;
    private ServiceController<? extends Service> updates;

    @BeforeClass
    public static void cloudHere() throws Exception {
        cloud = new MockWebServer();
        cloud.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = replies.get(request.getRequestUrl().encodedPath());
                return new MockResponse().setBody(body != null ? body : "{\"status\":200}");
            }
        });
        cloud.start();
        CrashReport.setServerUrl(cloud.url("/bugly").toString());
        HttpHelper.setServerOverride(cloud.url("/").toString());
    }

    @AfterClass
    public static void cloudGone() throws Exception {
        HttpHelper.setServerOverride(null);
        cloud.shutdown();
    }

    @Before
    public void started() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        replies.clear();
        requests.clear();
        app = RuntimeEnvironment.getApplication();
        HttpHelper.setServerOverride(cloud.url("/").toString());
        lan = new Lan();
        reply("/device/get_product_infos/", PRODUCTS);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        onWifi("home");
        UserInfo me = new UserInfo();
        me.user_id = 7;
        me.phone = "13800138000";
        me.full_id = "u7";
        UserLocalStore.saveUser(me);
        FamilyManager.setId(HOME);
        FamilyManager.setRole("family_head");
        // the OS creates the app's in-process services on bind; Robolectric hands their binders on
        bind(GpbService.class);
        updates = bind(EzService.class);
        // each test is a fresh process (a new application), but the singletons keep their state
        ReflectionHelpers.setField(AppContext.getInstance(), "ready", false);
        AppBootstrap.getInstance().afterInit(app);
        AppContext.getInstance().loaded = true;
        UserManager.getInstance().handleLoginResult(200); // the GPB login's answer: the user addresses devices
        SettingBean wifi = new SettingBean();
        wifi.setSsid("home");
        wifi.setPassword("secret");
        AppSettings.getInstance().saveSetting(wifi);
    }

    @After
    public void stopped() {
        lan.close();
        DeviceFinder.setDiscoveryTarget("255.255.255.255", 8090);
        updates.destroy();
    }

    private ServiceController<? extends Service> bind(Class<? extends Service> type) {
        ServiceController<? extends Service> s = Robolectric.buildService(type).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                s.get().onBind(null));
        return s;
    }

    protected static void reply(String path, String body) {
        replies.put(path, body);
    }

    /** The body of the last request to path, waiting for it up to 10 s; null if none came. */
    protected static String sent(final String path) {
        final String[] body = {null};
        until(() -> {
            for (RecordedRequest r : requests) {
                if (r.getRequestUrl().encodedPath().equals(path)) body[0] = r.getBody().clone().readUtf8();
            }
            return body[0] != null;
        });
        return body[0];
    }

    /** The body of the last request to path so far, or null. */
    protected static String sentNow(String path) {
        shadowOf(Looper.getMainLooper()).idle();
        String body = null;
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().equals(path)) body = r.getBody().clone().readUtf8();
        }
        return body;
    }

    /** Runs the main looper until the condition holds (up to 10 s): replies come back on it. */
    protected static boolean until(Callable<Boolean> condition) {
        return until(10000, condition);
    }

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

    /** The next screen the activity opened, or null. */
    protected static String next(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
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

    /**
     * Devices on the LAN, on 127.0.0.1: each answers the app's V4 discovery request as a device
     * does, with a CoAP notify carrying its id, product and firmware id (its serial).
     */
    protected static final class Lan extends Thread {
        private final DatagramSocket socket;
        private final List<String> answers = new CopyOnWriteArrayList<>();

        Lan() throws Exception {
            socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            DeviceFinder.setDiscoveryTarget("127.0.0.1", socket.getLocalPort());
            setDaemon(true);
            start();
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
                    if (!"v4/dvs/ops/dis".equals(request.getOptions().getUriPathString())) continue;
                    for (String json : new ArrayList<>(answers)) {
                        Request notify = new Request(CoAP.Code.POST, CoAP.Type.NON);
                        notify.getOptions().setUriPath("v4/dvs/ops/ntf");
                        notify.setMID(request.getMID() + 1);
                        notify.setToken(new byte[0]);
                        notify.setPayload(json);
                        byte[] out = new Serializer().serialize(notify).getBytes();
                        socket.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
                    }
                } catch (Exception e) {
                    if (socket.isClosed()) return;
                }
            }
        }

        void close() {
            socket.close();
        }
    }
}
