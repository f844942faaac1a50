/*
 * Runs a first launch in one test against two local servers. A MockWebServer answers every HTTP
 * host, returning a homes list for get_homes_by_user and a bare status 200 for everything else. A
 * CloudSocket knows one account. Class setup points HTTP, the crash reporter and JVM-wide TLS
 * trust at them, and teardown undoes the HTTP override and stops both servers. The test then steps
 * through splash, permission dialog, boot, guide, login and main. It idles the main looper by hand
 * and polls with sleeps where work runs on other threads.
 */
package com.cydalin.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.core.http.HttpHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.gpb.GpbService;
import com.cydalin.spotmau.coredev.gpb.bean.AsAddressInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.standin.cloud.CloudSocket;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.entrance.activity.GuideActivity;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * A1/A2/B1: the app starts as a user starts it — splash, permissions, boot, guide, login screen (saved to
 * target/start-login.png) — and the user logs in over the cloud socket stand-in and reaches the main screen
 * (target/start-main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// runs in a JVM of its own (pom.xml, surefire execution "start"): a first launch in a fresh process
public class AppStartTest {
    /**
     * Static, so the single server lives for the whole class and is shut down in the class
     * teardown.
     */
    private static final MockWebServer server = new MockWebServer();
    private static CloudSocket socket;
    /**
     * The exact permissions, in order, that the splash must request; the same array is granted and
     * sizes the result array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The dispatcher adds to this list from the server's threads while the test reads it, hence a
     * copy-on-write list.
     */
    private static final List<String> paths = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void pointHostsHere() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Drops the query string, so a request to /a/?x=1 is recorded and matched as /a/.
                String path = request.getPath().replaceAll("\\?.*", "");
                paths.add(path);
                // Only the homes list carries data: one home "Flat" with role family_head, whose
                // name the main screen title must show at the end.
                return new MockResponse().setBody("/home/get_homes_by_user/".equals(path)
                        ? "{\"status\":200,\"result\":[{\"id\":5,\"name\":\"Flat\",\"role\":\"family_head\"}]}" : "{\"status\":200}");
            }
        });
        server.start();
        // the SDK's own report host, set before the application starts it
        CrashReport.setServerUrl(server.url("/bugly").toString());
        // Sends every request made through HttpHelper to the mock server instead of the real
        // hosts.
        HttpHelper.setServerOverride(server.url("/").toString());
        // the cloud socket: its certificate trusted, an account it knows
        System.setProperty("javax.net.ssl.trustStore", CloudSocket.TRUST_STORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", CloudSocket.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        socket = new CloudSocket();
        // The same phone number and password that the login form types in later.
        socket.account("13800138000", "secret1", 42);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Clears the override so HttpHelper no longer points at a server that is about to stop.
        HttpHelper.setServerOverride(null);
        socket.close();
        server.shutdown();
    }

    @Test
    public void splashAsksForPermissionsBootsTheAppOpensTheLoginScreenAndLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PhoneApplication);
        // assertSame checks that AppContext holds this very Application instance, not just an
        // equal one.
        assertSame(app, AppContext.getInstance().getApplication()); // AppBootstrap.init ran
        // the OS would create the in-process GPB service on bind; Robolectric hands its binder on
        GpbService gpb = Robolectric.buildService(GpbService.class).create().get();
        // Any bindService for GpbService now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpbService.class), gpb.onBind(null));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // first launch: nothing granted, so the permission dialog is up and the boot waits for it
        assertFalse(AppContext.getInstance().isReady());
        // The right button accepts the explanation dialog, and only then does the splash call
        // requestPermissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        int[] granted = new int[PERMISSIONS.length];
        splash.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, granted);

        // AppBootstrap.afterInit: components registered and started, the app registered with the cloud
        assertTrue(AppContext.getInstance().isReady());
        assertNotNull(ComponentHub.getComponent(UserSession.class));
        // Advances one second of main-looper time so that the splash's delayed start of the guide
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // no cached advert: the guide goes straight on to login, and fetches adverts for the next launch
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        // With no cached advert, the guide starts login during setup, so the intent is already
        // there.
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.findViewById(R.id.et_userlogin_mobile)); // the password login page
        screenshot(login, "target/start-login.png");
        // Polls up to 50 × 100 ms, about 5 s, for at least four requests, because boot sends them
        // from background threads; three required paths are then checked.
        for (int i = 0; i < 50 && paths.size() < 4; i++) Thread.sleep(100);
        assertTrue(paths.toString(), paths.containsAll(Arrays.asList("/v1/app/device/create/",
                "/v1/app/config/list/", "/v1/advertisement/advertisement/get-recommend-ad/")));

        // the app's own cached login-server address points at the stand-in; the user logs in and enters the only home
        AppSettings.getInstance().putObject(0, IAppSettingManager.ModuleType.APP, "as_address_info",
                new AsAddressInfo("127.0.0.1", socket.port(), System.currentTimeMillis() - 1000, true));
        ((EditText) login.findViewById(R.id.et_userlogin_mobile)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_userlogin_pwd)).setText("secret1");
        login.findViewById(R.id.btn_userlogin_bind).performClick();
        String opened = null;
        // Up to 250 rounds of 20 ms, about 5 s. Each round drains one started intent and keeps the
        // last non-null class name, so activities started before MainActivity are passed over and
        // a null does not reset the result.
        for (int i = 0; i < 250 && !MainActivity.class.getName().equals(opened); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(login).getNextStartedActivity();
            opened = next == null || next.getComponent() == null ? opened : next.getComponent().getClassName();
        }
        assertEquals(MainActivity.class.getName(), opened);
        // Waits up to 5000 for the socket to see the client's link.
        assertTrue(socket.linked(5000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The title view exists only once the home content has loaded, so the same idle-and-sleep
        // loop waits for it.
        for (int i = 0; i < 250 && main.findViewById(R.id.btn_home_title) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Flat", ((TextView) main.findViewById(R.id.btn_home_title)).getText().toString());
        screenshot(main, "target/start-main.png");
    }

    /**
     * Lays the window out at a fixed 480×800 before drawing, so the layout and the bitmap sizes
     * agree. Drawing needs the native graphics mode set on the class. PNG is lossless, so the 100
     * quality has no effect, and the path is relative to the working directory.
     */
    private static void screenshot(android.app.Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
