package com.cydalin.ui.device.action;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.upgrade.bean.DevNewVerInfo;
import com.cydalin.spotmau.coredev.coap.message.UpgradeEventPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** F11: firmware upgrade events from a device move its upgrade state, and success records the new version. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @Test
    public void deviceEventsDriveTheUpgradeState() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        Logs.init(app);
        OutletDevice plug = new OutletDevice("plug-7", 0);
        DeviceCenter.getInstance().refreshDevice(plug);
        final List<Integer> states = new ArrayList<>();
        UpgradeManager upgrades = new UpgradeManager();
        upgrades.addListener(new UpgradeManager.UpgradeListener() {
            @Override
            public void onUpgradeStateChanged(String devId, int state, DevNewVerInfo newVerInfo) {
                states.add(state);
            }
        });

        upgrades.onPacket(event("event/start_down", null));
        upgrades.onPacket(event("event/down_success", null));
        upgrades.onPacket(event("event/start_upgrd", null));
        UpgradeEventPayload done = new UpgradeEventPayload();
        done.new_ver = "2.1.0";
        upgrades.onPacket(event("event/upgrd_success", done));
        upgrades.onPacket(event("event/down_failed", null));

        // downloading, installing (plugs skip the "downloaded" step), installing, done, download failed
        assertEquals(java.util.Arrays.asList(2, 3, 3, 0, 6), states);
        assertEquals("2.1.0", plug.firmwareVerion);
    }

    private static CoapMessage event(String uri, UpgradeEventPayload payload) {
        CoapMessage message = new CoapMessage(1, "plug-7");
        message.uri = uri;
        message.payload = payload;
        return message;
    }
}
