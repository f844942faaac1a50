package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cydalin.business.home.HomeComponent;
import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.home.api.HomeModule;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Doorbell storage (job I8): the SD card's use shows in gigabytes and the cloud package by its days and dates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class DoorbellStorageTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.endsWith("/get-packages")) {
                    return new MockResponse().setBody("{\"status\":200,\"result\":[{\"commodity_entity_id\":3,\"name\":\"Month\",\"price\":30,\"prom_price\":20,\"attrs\":{\"period\":7}}]}");
                }
                if (path.endsWith("/cloud_store/profile/device")) {
                    return new MockResponse().setBody("[{\"device_id\":\"mdb5\",\"type\":\"vip\",\"period\":7,\"start_time\":\"2025-02-01T00:00:00Z\",\"end_time\":\"2025-03-01T00:00:00Z\"}]");
                }
                return new MockResponse().setBody("{\"status\":200}");
            }
        });
        ReflectionHelpers.setField(DeviceCommodityManager.instance(), "devices", null); // a fresh process: no package cached
        ComponentHub.register(HomeModule.class, new HomeComponent());
        FamilyManager.setRole("family_head");
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb5");
        MdbInfo info = new MdbInfo();
        info.sd_total_cap = 2048;
        info.sd_used_cap = 512;
        doorbell.deviceInfo = info;
        DeviceCenter.getInstance().refreshDevice(doorbell);
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    @Test
    public void cardUseAndPackageDaysAreShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdbCommentSelectActivity.class)
                .putExtra("device_id", "mdb5").putExtra("mdb_setting_item_type", 5);
        MdbCommentSelectActivity screen = CameraTestEnv.open(MdbCommentSelectActivity.class, intent);
        CameraTestEnv.settle();
        SettingItemView sdcard = (SettingItemView) screen.findViewById(R.id.mdb_siv_setting_external_sdcard);
        assertEquals("0.5G/2.0G", sdcard.getProgressTextView().getText().toString());
        assertEquals(25, sdcard.getProgressBar().getProgress());
        assertEquals("7-day cloud storage", ((TextView) screen.findViewById(R.id.tv_cloudssel_now_day)).getText().toString());
        assertEquals("(2025-02-01/2025-03-01)", ((TextView) screen.findViewById(R.id.tv_cloudssel_now_time)).getText().toString());
    }
}
