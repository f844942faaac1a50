package com.cydalin.ui.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStoreAttr;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.PhoneApplication;
import com.cydalin.ui.cloudstore.activity.CloudStoreBuyActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayResultActivity;
import com.cydalin.ui.cloudstore.common.CommonCloudStoreActivity;
import com.cydalin.ui.cloudstore.dev.CloudStoreDeviceActivity;
import com.cydalin.ui.ipc.CameraTestEnv;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Cloud storage (jobs M1-M4): the store lists the packages, only the home owner may buy, a device's package shows until when it runs, an order names the chosen doorbells, the payment stand-in answers unpaid and WeChat Pay's answer reaches the app, which asks the cloud for the order's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class CloudStoreScreensTest {
    private MockWebServer server;
    private String paid = "{\"status\":200,\"result\":[]}";
    private String order;
    private volatile String payQuery;

    @Before
    public void setUp() throws Exception {
        server = CameraTestEnv.cloud();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.endsWith("/get-packages")) {
                    return new MockResponse().setBody("{\"status\":200,\"result\":[{\"commodity_entity_id\":3,\"name\":\"Month\",\"price\":30,\"prom_price\":20,\"attrs\":{\"period\":7}},"
                            + "{\"commodity_entity_id\":4,\"name\":\"Year\",\"price\":300,\"prom_price\":300,\"attrs\":{\"period\":30}}]}");
                }
                if (path.endsWith("/get-paid-packages/")) {
                    return new MockResponse().setBody(paid);
                }
                if (path.endsWith("/cloud_store/profile/device")) {
                    return new MockResponse().setBody("[{\"device_id\":\"mdb5\",\"type\":\"normal\",\"period\":3}]");
                }
                if (path.endsWith("/pay-result")) {
                    payQuery = request.getBody().readUtf8();
                    return new MockResponse().setBody("{\"status\":200,\"result\":{}}");
                }
                if (path.endsWith("/add-order")) {
                    order = request.getBody().readUtf8();
                    return new MockResponse().setBody("{\"status\":200,\"result\":{\"order_id\":9,\"order_no\":\"N9\",\"amount\":20}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        MdbDevice doorbell = new CameraTestEnv.Doorbell("mdb5");
        DeviceCenter.getInstance().refreshDevice(doorbell);
    }

    @After
    public void tearDown() throws Exception {
        CameraTestEnv.close(server);
    }

    @Test
    public void storeListsPackagesAndOnlyTheOwnerMayBuy() throws Exception {
        FamilyManager.setRole("family_member");
        CommonCloudStoreActivity store = CameraTestEnv.open(CommonCloudStoreActivity.class, null);
        CameraTestEnv.settle();
        assertEquals("¥20.0", ((TextView) store.findViewById(R.id.tv_cloud_store_total_price)).getText().toString());
        store.findViewById(R.id.btn_cloud_store_buy).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clouds_select_not_header_hint), ShadowToast.getTextOfLatestToast());

        FamilyManager.setRole("family_head");
        store.findViewById(R.id.btn_cloud_store_buy).performClick();
        Intent buy = shadowOf(store).getNextStartedActivity();
        assertEquals("com.cydalin.ui.cloudstore.activity.CloudStoreBuyActivity", buy.getComponent().getClassName());
    }

    @Test
    public void devicePackageShowsItsEndDateOrThatItNeverEnds() throws Exception {
        paid = "{\"status\":200,\"result\":[{\"type\":\"vip\",\"status\":\"enable\",\"unit\":\"month\",\"period\":7,\"valid_time_name\":\"1 month\",\"price\":30,"
                + "\"start_time\":\"2025-02-01T00:00:00Z\",\"end_time\":\"2025-03-01T00:00:00Z\"}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudStoreDeviceActivity.class).putExtra("deviceId", "mdb5");
        CloudStoreDeviceActivity screen = CameraTestEnv.open(CloudStoreDeviceActivity.class, intent);
        CameraTestEnv.settle();
        assertEquals("(1 month, valid until 2025-03-01)", ((TextView) screen.findViewById(R.id.tv_cloudssel_now_time)).getText().toString());

        paid = paid.replace("\"unit\":\"month\"", "\"unit\":\"forever\"");
        screen = CameraTestEnv.open(CloudStoreDeviceActivity.class, intent);
        CameraTestEnv.settle();
        assertEquals("(Permanent)", ((TextView) screen.findViewById(R.id.tv_cloudssel_now_time)).getText().toString());
    }

    @Test
    public void orderForTheChosenDoorbellThenPaymentAnswersUnpaid() throws Exception {
        CloudStorePackageInfo month = new CloudStorePackageInfo();
        month.commodity_entity_id = 3;
        month.prom_price = 20;
        month.attrs = new CloudStoreAttr();
        month.attrs.period = 7;
        month.attrs.unit = "month";
        DeviceCommodityManager.instance().setCommodity(month);
        CameraTestEnv.userFacade();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudStoreBuyActivity.class).putExtra("deviceId", "mdb5");
        CloudStoreBuyActivity buy = CameraTestEnv.open(CloudStoreBuyActivity.class, intent);
        CameraTestEnv.settle();
        buy.findViewById(R.id.btn_clouds_sub_submit).performClick();
        CameraTestEnv.settle();
        assertTrue(order, order.contains("\"devices\":[\"mdb5\"]") && order.contains("\"num\":1") && order.contains("\"commodity_entity_id\":3"));
        assertEquals(CloudStorePayActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        CloudStorePayActivity pay = CameraTestEnv.open(CloudStorePayActivity.class, null);
        pay.findViewById(R.id.btn_clouds_pay_submit).performClick();
        CameraTestEnv.settle();
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(CloudStorePayResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra("result", true));

        // WeChat Pay answers the app's <applicationId>.wxapi.WXPayEntryActivity; back on the pay screen the order is asked after
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ActivityController<CloudStorePayActivity> wx = Robolectric.buildActivity(CloudStorePayActivity.class).setup();
        wx.get().findViewById(R.id.ll_clouds_pay_wechat).performClick();
        wx.get().findViewById(R.id.btn_clouds_pay_submit).performClick();
        CameraTestEnv.settle();
        wx.pause();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        answer.bundle = new Bundle();
        paid.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, answer);
        Intent delivered = shadowOf(app).getNextStartedActivity();
        String entry = app.getPackageManager().resolveActivity(delivered, 0).activityInfo.targetActivity;
        Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), delivered).setup();
        wx.resume();
        CameraTestEnv.settle();
        assertTrue(String.valueOf(payQuery), payQuery != null && payQuery.contains("N9"));
        wx.pause().stop().destroy();
    }
}
