package com.cydalin.ui.doorlock.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.cydalin.business.home.HomeComponent;
import com.cydalin.business.home.api.HomeModule;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.BaseDeviceSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** G2: the door lock settings hub lists the entries the kind of lock offers. */
@RunWith(RobolectricTestRunner.class)
public class DoorlockSettingGridActivityTest {

    private Application app;

    @Before
    public void appReady() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app, 1, new AppBuildInfo());
        AppContext.getInstance().loaded = true;
        ResourceUtil.init(app);
        Logs.init(app);
        DatabaseManager.getInstance().init(app); // the message store the hub's badges read
        ComponentHub.register(HomeModule.class, new HomeComponent()); // rooms, for the share check
    }

    private List<String> entries(final boolean wifi, final boolean tempPasswords, final boolean unlockDisabled) {
        String id = "lock-" + wifi + tempPasswords + unlockDisabled;
        DeviceCenter.getInstance().refreshDevice(new DoorLockV4(id, 0, CategoryType.DoorLock) {
            @Override
            public boolean isWifiLock() {
                return wifi;
            }

            @Override
            public boolean isTempPassword() {
                return tempPasswords;
            }

            @Override
            public boolean isUnlockDisabled() {
                return unlockDisabled;
            }
        });
        Intent intent = new Intent(app, DoorlockSettingGridActivity.class).putExtra("device_id", id).putExtra("deviceId", id);
        DoorlockSettingGridActivity hub = Robolectric.buildActivity(DoorlockSettingGridActivity.class, intent).setup().get();
        List<String> titles = new ArrayList<>();
        for (BaseDeviceSettingActivity.SettingItem item : hub.getSettingItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void entriesFollowTheLockKind() {
        List<String> zigbee = entries(false, false, false);
        assertEquals(7, zigbee.size());
        assertEquals("Power saving", zigbee.get(5));

        // a Wi-Fi lock opened only by temporary passwords: no network entry, passwords last
        List<String> wifi = entries(true, true, true);
        assertEquals(7, wifi.size());
        assertEquals("Temporary passwords", wifi.get(6));
        assertEquals(-1, wifi.indexOf("Network settings"));

        // without temporary passwords that entry goes too
        assertEquals(-1, entries(true, false, true).indexOf("Temporary passwords"));
    }
}
