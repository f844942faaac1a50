package com.cydalin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.business.visitor.download.DownloadManager;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.main.AppBootstrap;
import com.cydalin.main.ComponentLocator;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.gpb.GpbService;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.upgrade.EzService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app as the splash leaves it (AppBootstrap.afterInit run, screens allowed to open), its cloud a local
 * server: {@link #reply} sets the body for a path (else {"status":200}), {@link #sent} returns what was posted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTest {
    protected static MockWebServer cloud;
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    protected Application app;
    private ServiceController<? extends Service> updates;

    @BeforeClass
    public static void cloudHere() throws Exception {
        cloud = new MockWebServer();
        cloud.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                byte[] file = files.get(path(request));
                if (file != null) return new MockResponse().setBody(new Buffer().write(file));
                String body = replies.get(path(request));
                Integer code = codes.get(path(request));
                return new MockResponse().setResponseCode(code != null ? code : 200)
                        .setBody(body != null ? body : "{\"status\":200}");
            }
        });
        cloud.start();
        HttpHelper.setServerOverride(cloud.url("/").toString());
    }

    @AfterClass
    public static void cloudGone() throws Exception {
        HttpHelper.setServerOverride(null);
        cloud.shutdown();
    }

    @Before
    public void started() {
        replies.clear();
        codes.clear();
        files.clear();
        requests.clear();
        app = RuntimeEnvironment.getApplication();
        HttpHelper.setServerOverride(cloud.url("/").toString());
        // the OS creates the app's in-process services on bind; Robolectric hands their binders on
        bind(GpbService.class);
        updates = bind(EzService.class);
        // each test is a fresh process (a new application), but Robolectric keeps the singletons' state
        ReflectionHelpers.setField(AppContext.getInstance(), "ready", false);
        ReflectionHelpers.setStaticField(FamilyServiceHolder.class, "service", null); // its member cache
        ReflectionHelpers.setField(HomeZoneManager.getInstance(), "homeZoneList", null); // the home page layout
        ReflectionHelpers.setField(HomeZoneManager.getInstance(), "homeZoneItems", new HashMap<>());
        ReflectionHelpers.setStaticField(DownloadManager.class, "INSTANCE", new DownloadManager()); // on this application's files
        ReflectionHelpers.setStaticField(VisitorCloudManager.class, "signCache", new HashMap<>()); // cloud addresses signed before
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>()); // the shared files' folders, this application's
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), DeviceCommodityManager.class.getName()
                + "$SingletonHolder"), "INSTANCE", new DeviceCommodityManager()); // cloud packages, the devices' and the store's
        ReflectionHelpers.setField(MessageMaster.Companion.getInstance(), "messageChangeListeners", new ArrayList<>()); // no screens of earlier tests listening
        ReflectionHelpers.setField(MessageMaster.Companion.getInstance(), "customMessageListeners", new ArrayList<>());
        AppBootstrap.getInstance().afterInit(app);
        AppContext.getInstance().loaded = true;
        DeviceCenter.getInstance().reset();
        ComponentLocator.getDeviceSceneManager().clear(); // rooms
    }

    @After
    public void stopped() {
        // the process ends, and the threads it started with it (Robolectric keeps the singletons)
        updates.destroy();
        ReflectionHelpers.callInstanceMethod(CoapProxy.getInstance(), "stopKeyThread");
    }

    private ServiceController<? extends Service> bind(Class<? extends Service> type) {
        ServiceController<? extends Service> s = Robolectric.buildService(type).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), s.get().onBind(null));
        return s;
    }

    private static String path(RecordedRequest r) {
        return r.getPath().replaceAll("\\?.*", "");
    }

    protected static void reply(String path, String body) {
        replies.put(path, body);
    }

    protected static void reply(String path, int httpCode, String body) {
        codes.put(path, httpCode);
        replies.put(path, body);
    }

    /** A file the cloud serves at path (an image, a video), and its address. */
    protected static String serve(String path, byte[] data) {
        files.put(path, data);
        return cloud.url(path).toString();
    }

    /** The body of the last request to path, waiting for it up to 5 s; null if none came. */
    protected static String sent(final String path) {
        final String[] body = {null};
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecordedRequest r : requests) {
                    if (path(r).equals(path)) body[0] = r.getBody().clone().readUtf8();
                }
                return body[0] != null;
            }
        });
        return body[0];
    }

    /** Runs the main looper until the condition holds (up to 5 s): cloud replies come back on it. */
    protected static boolean until(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
                Thread.sleep(20);
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The requests to path so far, each as its method and its address ("DELETE /a?ids=1"). */
    protected static List<String> asked(String path) {
        List<String> all = new java.util.ArrayList<>();
        for (RecordedRequest r : requests) {
            if (path(r).equals(path)) all.add(r.getMethod() + " " + r.getPath());
        }
        return all;
    }

    /** The text of the QR code the image view shows, once it shows one (up to 5 s). */
    protected static String qrText(final ImageView image) throws Exception {
        if (!until(() -> image.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the activity opened, or null. */
    protected static String next(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** A device of the home as the device list hands it in: made by the app's device factory, kept by the device center. */
    protected static DeviceBase device(String id, String name, CategoryType type) {
        DeviceBase d = ProductManager.DeviceFactory.getInstance().create(id, 0, type.id);
        d.name = name;
        DeviceCenter.getInstance().addDevices(Collections.singletonList(d));
        return d;
    }

    /** A signed-in user (phone 13800138000) in a current home with the given role ("family_head" / "family_member"). */
    protected static void signIn(int userId, int homeId, String role) {
        UserInfo me = new UserInfo();
        me.user_id = userId;
        me.phone = "13800138000";
        UserLocalStore.saveUser(me);
        FamilyManager.setId(homeId);
        FamilyManager.setRole(role);
    }
}
