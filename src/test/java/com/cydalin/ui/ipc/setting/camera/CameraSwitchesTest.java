package com.cydalin.ui.ipc.setting.camera;

import static org.junit.Assert.assertEquals;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.bean.IpcDeviceInfo;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Camera settings (job H3): the camera switch turns it off and on, and continuous recording is refused while it is off or has no card. */
@RunWith(RobolectricTestRunner.class)
public class CameraSwitchesTest {

    static class Camera extends CameraDevice {
        final List<Object> sent = new ArrayList<>();

        Camera() {
            super("cam3", 2601);
        }

        @Override
        public boolean isRemoteConnected() {
            return true;
        }

        @Override
        protected void reqSetAttrsToDevice(List<Attribute> attrs, AdapterType type, Map<String, String> option, ResultCallback<Boolean> callback) {
            for (Attribute a : attrs) {
                Object v = a.getAttrValue();
                sent.add(v instanceof IpcDeviceInfo.RecVidSetting ? "record " + ((IpcDeviceInfo.RecVidSetting) v).enable : v);
            }
            callback.onResultCallback(200, true);
        }
    }

    private final Camera camera = new Camera();
    private final List<String> shown = new ArrayList<>();
    private CameraSettingPresenter presenter;
    private CameraSettingContract.View2 screen;

    @Before
    public void setUp() {
        CameraTestEnv.init();
        FamilyManager.setRole("family_head");
        screen = (CameraSettingContract.View2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CameraSettingContract.View2.class}, (proxy, method, args) -> {
                    if (Arrays.asList("showSetResult", "showDeviceClosed", "showMemoryCardError", "showNoPermission", "showDeviceOffline").contains(method.getName())) {
                        shown.add(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
                    }
                    return null;
                });
        presenter = new CameraSettingPresenter(screen, new CameraSettingModel(camera));
    }

    @After
    public void tearDown() {
        presenter.showLoading();
    }

    @Test
    public void switchAndContinuousRecording() {
        presenter.onIpcSwitchClick();
        presenter.onContinueRecordClick();
        presenter.onIpcSwitchClick();
        presenter.onContinueRecordClick();
        ((IpcDeviceInfo) camera.deviceInfo).sd_total_cap = 1024;
        presenter.onContinueRecordClick();
        assertEquals("[0, 1, record 1]", camera.sent.toString());
        assertEquals("[showSetResult true, showDeviceClosed, showSetResult true, showMemoryCardError, showSetResult true]", shown.toString());
    }
}
