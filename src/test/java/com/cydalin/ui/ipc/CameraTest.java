package com.cydalin.ui.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.business.family.helper.FamilyDevicesHelper;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.dev.ipc.RemoteMediaPlayer;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.standin.camera.CameraStandIn;
import com.cydalin.standin.cloud.RelayedDevice;
import com.cydalin.ui.LinkedTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * {@link LinkedTest} with user 7 (head of home 5) logged in over the cloud socket and the home's camera {@link #ID}
 * ({@link #productId}, online to the cloud, in room 3) played by a {@link CameraStandIn}: its commands come
 * relayed by the socket, its P2P session through the SpotmauP2PClient stand-in, its picture through the
 * WsMediaCodec stand-in.
 */
public abstract class CameraTest extends LinkedTest {
    /** The camera's id: a new one for each test, as each test is a new home. */
    protected static String ID;
    private static int count;
    protected CameraStandIn camera;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The camera's product: 2504 (the own-P2P camera); {@link DoorbellTest} gives the doorbell's. */
    protected int productId() {
        return 2504;
    }

    protected int category() {
        return 530;
    }

    /** The camera's attributes at the start: switched on, a 2048 MB card with 512 MB used. */
    protected String state() {
        return "{\"run_status\":1,\"sd_total_cap\":2048,\"sd_used_cap\":512,\"volume\":5}";
    }

    @Before
    public void cameraAtHome() throws Exception {
        ID = "cam" + ++count;
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":" + productId()
                + ",\"category_id\":" + category() + ",\"name\":\"Camera\"}]}");
        socket.account("13800138000", "secret", 7);
        shadowOf(Looper.getMainLooper()).idle();
        final int[] code = {0};
        // the GPB login: UserManager hands its second argument on as the password
        UserManager.getInstance().login("13800138000", "secret", null, 0, null, null, null, (c, user) -> code[0] = c);
        if (!until(() -> code[0] != 0) || code[0] != 200) throw new AssertionError("login " + code[0]);
        camera = new CameraStandIn(ID, "SPTM-000001-ABCDE", state());
        socket.device(ID, 1);
        socket.relay(camera);
        camera.cloud = report -> {
            try {
                socket.fromDevice(ID, RelayedDevice.DELIVER, report);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
        reply("/home/get_bind_devices/", "{\"status\":200,\"result\":[{\"id\":\"" + ID + "\",\"name\":\"Porch\",\"category_id\":"
                + category() + ",\"product_id\":" + productId() + ",\"zone_id\":3}]}");
        reply("/home/get_zone_list", "{\"status\":200,\"result\":[{\"zone_id\":1,\"zone_name\":\"Home\",\"is_default\":true},"
                + "{\"zone_id\":3,\"zone_name\":\"Hall\",\"bind_devices\":[\"" + ID + "\"]}]}");
        final int[] done = {0};
        FamilyDevicesHelper.loadFamilyDevices(5, (c, list) -> done[0] = c);
        until(() -> done[0] != 0);
        ComponentLocator.getDeviceSceneManager().clear();
        ComponentLocator.getDeviceSceneManager().loadZones("reqAllGroups", (c, list) -> done[0] = -c);
        if (!until(() -> done[0] == -200)) throw new AssertionError("home not loaded");
        signIn(7, 5, "family_head");
    }

    @After
    public void cameraGone() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        camera.close();
    }

    /** Opens a screen as the system would (created, started, resumed); it is closed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Leaves a screen opened by {@link #open}, as the back key does (paused, stopped, destroyed). */
    protected void leave(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                screen.onBackPressed();
                controller.pause().stop().destroy();
                screens.remove(controller);
                return;
            }
        }
    }

    /** As {@link LinkedTest#until}, for up to the given time, the main thread's clock going on with it. */
    protected static boolean until(long millis, Callable<Boolean> condition) {
        try {
            for (long i = 0; i < millis / 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) return true;
                Thread.sleep(20);
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen drawn at 480 x 800, saved as target/NAME.png. */
    protected static Bitmap screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** Whether the player shows the camera's colour bars: magenta at its middle, white at its left. */
    protected static boolean shown(Activity screen) throws Exception {
        Bitmap shot = screenshot(screen, "camera-live");
        View player = find(screen.getWindow().getDecorView(), RemoteMediaPlayer.class);
        if (player == null || player.getWidth() == 0) return false;
        int[] at = new int[2];
        player.getLocationInWindow(at);
        int middle = shot.getPixel(at[0] + player.getWidth() / 2, at[1] + player.getHeight() / 2);
        int left = shot.getPixel(at[0] + player.getWidth() / 32, at[1] + player.getHeight() / 2);
        return Color.red(middle) > 150 && Color.green(middle) < 100 && Color.blue(middle) > 150 && Color.green(left) > 200;
    }

    protected static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
