/*
 * Drives the cloud-storage screens for the home's doorbell, each network call answered with a
 * fixed body. The store screen is tapped twice on the same instance: first as a member, who is
 * refused, then as the head, whose tap opens the order screen. The order and pay screens are
 * opened from the intents each one starts, and each hand-off is checked by class name. WeChat
 * Pay's reply is replayed through the SDK into the app's entry activity; the pay screen's resume
 * must then query the order's state. The device screen is opened twice, with the package's unit
 * changed between the opens.
 */
package com.cydalin.ui.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.cloudstore.activity.CloudStoreBuyActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayResultActivity;
import com.cydalin.ui.cloudstore.common.CommonCloudStoreActivity;
import com.cydalin.ui.cloudstore.dev.CloudStoreDeviceActivity;
import com.cydalin.ui.ipc.DoorbellTest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Cloud storage (jobs M1-M4) for the home's doorbell: the store lists the packages and only the home owner may buy;
 * the owner's order for the chosen package names the doorbell, and the payment stand-in answers unpaid; the
 * doorbell's package shows until when it runs, or that it never ends; WeChat Pay's answer reaches the app, which asks
 * the cloud for the order's state.
 */
public class CloudStoreScreensTest extends DoorbellTest {

    @Test
    public void onlyTheOwnerBuysAndTheOrderForTheDoorbellIsLeftUnpaid() throws Exception {
        // The first package (entity 3) is chosen by default; its promotional price of 20 is what
        // the total shows as "¥20.0".
        reply("/v1/vas/cloud-storage/get-packages", "{\"status\":200,\"result\":[{\"commodity_entity_id\":3,\"name\":\"Month\",\"price\":30,"
                + "\"prom_price\":20,\"attrs\":{\"period\":7,\"unit\":\"month\"}},{\"commodity_entity_id\":4,\"name\":\"Year\",\"price\":300,"
                + "\"prom_price\":300,\"attrs\":{\"period\":30,\"unit\":\"year\"}}]}");
        reply("/v5/cloud_store/profile/device", "[{\"device_id\":\"" + ID + "\",\"type\":\"normal\",\"period\":3}]");
        reply("/v1/order/cloud-storage/get-paid-packages/", "{\"status\":200,\"result\":[]}");
        reply("/v1/order/cloud-storage/add-order", "{\"status\":200,\"result\":{\"order_id\":9,\"order_no\":\"N9\",\"amount\":20}}");
        reply("/v1/payment/order/pay-result", "{\"status\":200,\"result\":{}}");
        // Set before the store opens; the role is read at the tap, so changing it later on the
        // same screen changes the outcome.
        FamilyManager.setRole("family_member");
        CommonCloudStoreActivity store = open(CommonCloudStoreActivity.class, new Intent(app, CommonCloudStoreActivity.class));
        TextView price = store.findViewById(R.id.tv_cloud_store_total_price);
        assertTrue("listed, the first chosen", until(10000, () -> "¥20.0".equals(price.getText().toString())));
        store.findViewById(R.id.btn_cloud_store_buy).performClick();
        assertEquals(app.getString(R.string.clouds_select_not_header_hint), toast());
        // A refused tap starts no screen.
        assertEquals(null, shadowOf(store).getNextStartedActivity());

        FamilyManager.setRole("family_head");
        store.findViewById(R.id.btn_cloud_store_buy).performClick();
        Intent order = shadowOf(store).getNextStartedActivity();
        assertEquals(CloudStoreBuyActivity.class.getName(), order.getComponent().getClassName());

        CloudStoreBuyActivity buy = open(CloudStoreBuyActivity.class, order);
        TextView count = buy.findViewById(R.id.tv_clouds_sub_device);
        String one = app.getString(R.string.clouds_sub_dev_count, 1);
        assertTrue("the doorbell chosen", until(10000, () -> one.equals(count.getText().toString())));
        buy.findViewById(R.id.btn_clouds_sub_submit).performClick();
        String sent = sent("/v1/order/cloud-storage/add-order");
        // The order names only the doorbell, a count of 1 and the first package's entity id 3.
        assertTrue(sent, sent.contains("\"devices\":[\"" + ID + "\"]") && sent.contains("\"num\":1") && sent.contains("\"commodity_entity_id\":3"));
        // Peek leaves the intent queued, so the getNextStartedActivity below still receives it.
        assertTrue(until(5000, () -> {
            Intent next = shadowOf(buy).peekNextStartedActivity();
            return next != null && CloudStorePayActivity.class.getName().equals(next.getComponent().getClassName());
        }));

        CloudStorePayActivity pay = open(CloudStorePayActivity.class, shadowOf(buy).getNextStartedActivity());
        pay.findViewById(R.id.btn_clouds_pay_submit).performClick();
        assertTrue(until(5000, () -> shadowOf(pay).peekNextStartedActivity() != null));
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(CloudStorePayResultActivity.class.getName(), result.getComponent().getClassName());
        // The default passed is true, so false here means the screen set the result to unpaid.
        assertFalse(result.getBooleanExtra("result", true));

        // WeChat Pay answers the app's <applicationId>.wxapi.WXPayEntryActivity; back on the pay screen the order is asked after
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ActivityController<CloudStorePayActivity> wx = Robolectric.buildActivity(CloudStorePayActivity.class).setup();
        wx.get().findViewById(R.id.ll_clouds_pay_wechat).performClick();
        wx.get().findViewById(R.id.btn_clouds_pay_submit).performClick();
        // Paused as when WeChat comes to the front; the resume later is what must trigger the
        // order query.
        wx.pause();
        // An error code of 0 reports success; the response is written into the bundle the SDK
        // delivers.
        PayResp paid = new PayResp();
        paid.errCode = 0;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        answer.bundle = new Bundle();
        paid.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The send starts an activity, which the next line takes from the app's queue.
        MMessageActV2.send(app, answer);
        Intent delivered = shadowOf(app).getNextStartedActivity();
        // The entry is declared as an activity alias, so the resolved info's target names the
        // class that actually runs.
        String entry = app.getPackageManager().resolveActivity(delivered, 0).activityInfo.targetActivity;
        Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), delivered).setup();
        wx.resume();
        String query = sent("/v1/payment/order/pay-result");
        // The query must carry the order number from the add-order reply; the text is the failure
        // message.
        assertTrue(String.valueOf(query), query != null && query.contains("N9"));
        // The screen is closed so it does not carry over into later tests.
        wx.pause().stop().destroy();
    }

    @Test
    public void devicePackageShowsItsEndDateOrThatItNeverEnds() throws Exception {
        reply("/v5/cloud_store/profile/device", "[{\"device_id\":\"" + ID + "\",\"type\":\"vip\",\"period\":7}]");
        String paid = "{\"status\":200,\"result\":[{\"type\":\"vip\",\"status\":\"enable\",\"unit\":\"month\",\"period\":7,"
                + "\"valid_time_name\":\"1 month\",\"price\":30,\"start_time\":\"2025-02-01T00:00:00Z\",\"end_time\":\"2025-03-01T00:00:00Z\"}]}";
        reply("/v1/order/cloud-storage/get-paid-packages/", paid);
        Intent intent = new Intent(app, CloudStoreDeviceActivity.class).putExtra("deviceId", ID);
        TextView until = open(CloudStoreDeviceActivity.class, intent).findViewById(R.id.tv_cloudssel_now_time);
        // The text shows the validity name and the day the package's end time falls on.
        assertTrue(until(10000, () -> "(1 month, valid until 2025-03-01)".equals(until.getText().toString())));

        // Only the unit changes; "forever" makes the screen show that the package never ends, not
        // an end date.
        reply("/v1/order/cloud-storage/get-paid-packages/", paid.replace("\"unit\":\"month\"", "\"unit\":\"forever\""));
        TextView forever = open(CloudStoreDeviceActivity.class, intent).findViewById(R.id.tv_cloudssel_now_time);
        assertTrue(until(10000, () -> "(Permanent)".equals(forever.getText().toString())));
    }
}
