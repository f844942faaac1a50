package com.cydalin.business.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.business.cloudstore.model.CloudStoreAttr;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Cloud storage (jobs M1-M4): which bought packages count, when a device's storage ends, when an order is paid. */
@RunWith(RobolectricTestRunner.class)
public class CloudStoreRulesTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    @Test
    public void latestEndTimeIsTheLastTimedPackageInEffect() {
        DevCloudStoreInfo device = DevCloudStoreInfo.buildDefaultCloudStoreInfo("dev1");
        device.end_time = "2027-01-31T00:00:00+08:00";
        List<CommodityPackage> bought = new Gson().fromJson("["
                + "{status:'enable',type:'vip',end_time:'2027-03-01T00:00:00+08:00'},"
                + "{status:'pending',type:'vip',end_time:'2027-06-01T00:00:00+08:00'},"
                + "{status:'expired',type:'vip',end_time:'2028-01-01T00:00:00+08:00'},"
                + "{status:'pending',type:'gift',unit:'forever',end_time:'0001-01-01T00:00:00Z'}]",
                new TypeToken<List<CommodityPackage>>() {}.getType());

        DeviceCommodityManager manager = DeviceCommodityManager.instance();
        assertEquals("2027-06-01T00:00:00+08:00", manager.getLatestEndTime(device, bought));
        // Ended and never-ending packages leave the device's own end time.
        assertEquals(device.end_time, manager.getLatestEndTime(device, bought.subList(2, 4)));
        assertEquals(device.end_time, manager.getLatestEndTime(device, null));
    }

    @Test
    public void onlyPackagesInEffectAreKeptPerDevice() throws Exception {
        Logs.init(RuntimeEnvironment.getApplication());
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, new AppBuildInfo());
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String result = request.getBody().readUtf8().contains("\"d1\"")
                        ? "[{'status':'enable','end_time':'2027-03-01T00:00:00+08:00'},{'status':'expired'},"
                        + "{'status':'pending','unit':'forever','end_time':'0001-01-01T00:00:00Z'}]"
                        : "[{'status':'expired'}]";
                return new MockResponse().setBody(("{'status':200,'result':" + result + "}").replace('\'', '"'));
            }
        });
        server.start();
        HttpHelper.setServerOverride(server.url("/").toString());

        final AtomicReference<Map<String, List<CommodityPackage>>> effects = new AtomicReference<>();
        DeviceCommodityManager manager = DeviceCommodityManager.instance();
        manager.fetchEffectsForDevices(Arrays.asList("d1", "d2"),
                new ResultCallback<Map<String, List<CommodityPackage>>>() {
                    @Override
                    public void onResultCallback(int code, Map<String, List<CommodityPackage>> value) {
                        effects.set(value);
                    }
                });
        long end = System.currentTimeMillis() + 5000;
        while (effects.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("/v1/order/cloud-storage/get-paid-packages/", server.takeRequest().getRequestUrl().encodedPath());
        assertEquals(2, effects.get().get("d1").size());
        assertEquals(2, manager.getPendingEffects("d1").size());
        assertEquals(1, manager.getForeverEffects("d1").size());
        assertNull(manager.getPendingEffects("d2"));
    }

    @Test
    public void foreverPackagesAndPaidOrders() {
        CloudStorePackageInfo pkg = new CloudStorePackageInfo();
        assertFalse(pkg.isForeverType());
        pkg.attrs = new CloudStoreAttr();
        pkg.attrs.unit = "forever";
        assertTrue(pkg.isForeverType());

        DevCloudStoreInfo device = DevCloudStoreInfo.buildDefaultCloudStoreInfo("dev1");
        assertFalse(device.isForeverEffectPackage());
        device.expire_day = -1;
        assertTrue(device.isForeverEffectPackage());

        OrderPayResult result = new OrderPayResult();
        assertFalse(result.isPaySuccess());
        result.status = OrderPayResult.COMPLETE_PAY;
        assertTrue(result.isPaySuccess());
        result.status = "wait_pay";
        assertFalse(result.isPaySuccess());
    }
}
