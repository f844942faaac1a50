package com.cydalin.ui.ipc.monitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.business.home.HomeComponent;
import com.cydalin.business.home.api.HomeModule;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.cydalin.ui.ipc.view.MonitorItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Live view (job H1): a camera without a session key gets one first, then the live stream starts at the chosen quality; a member outside the camera's room is not shown it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    static class Camera extends CameraDevice {
        final List<String> calls = new ArrayList<>();

        Camera() {
            super("cam9", 2601);
            extraInfo.ipcId = "SPTM-000001-ABCDE";
        }

        @Override
        public boolean isRemoteConnected() {
            return true;
        }

        @Override
        public void requestSecureKey(short ttl, ResultCallback<String> callback) {
            calls.add("key " + ttl);
            callback.onResultCallback(200, "0123456789abcdef");
        }

        @Override
        public void startLive(PlayerListener viewer, QualityLevel quality, boolean recovery) {
            calls.add("live " + quality);
        }
    }

    /** Interfaces the screen hands in, answering true to its yes/no questions (online, active) and nothing else. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
    }

    private final Camera camera = new Camera();
    private MonitorSplitItemViewController controller;

    @Before
    public void setUp() {
        CameraTestEnv.init();
        ComponentHub.register(HomeModule.class, new HomeComponent());
        controller = new MonitorSplitItemViewController(RuntimeEnvironment.getApplication(), camera, stub(PlayerListener.class), stub(MonitorItemView.class));
    }

    @After
    public void tearDown() {
        controller.release();
    }

    @Test
    public void keyIsFetchedThenTheStreamStarts() {
        FamilyManager.setRole("family_head");
        CoapProxy.getInstance().removeSecureKey("cam9");
        controller.startPlay();
        assertEquals("[key 7200, live " + QualityLevel.QualityMiddle + "]", camera.calls.toString());
    }

    @Test
    public void aMemberOutsideTheCamerasRoomIsNotShownIt() {
        FamilyManager.setRole("family_member");
        controller.startPlay();
        assertTrue(camera.calls.isEmpty());
    }
}
