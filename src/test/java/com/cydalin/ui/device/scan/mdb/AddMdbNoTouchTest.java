/*
 * Drives the doorbell adding flow screen by screen, building each activity from the intent the one
 * before it started, then checks the QR payload, the bind request and the found page. Both tests
 * register the cloud replies and put the device on the LAN before the QR screen is built, because
 * that screen runs the search and the bind. The first test enters from the selection screen with a
 * tap and the second from the category launcher. Both wait until the QR screen finishes itself.
 */
package com.cydalin.ui.device.scan.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.DeviceTest;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * E5: a "no-touch" doorbell gets the home Wi-Fi from a QR code the phone shows; once it is on the
 * LAN it is found, bound to the home and its found page opens.
 */
public class AddMdbNoTouchTest extends DeviceTest {

    @Test
    public void wifiGoesIntoTheQrCodeAndTheDoorbellFoundOnTheLanIsBound() throws Exception {
        AddMdbSelectActivity select = Robolectric.buildActivity(AddMdbSelectActivity.class).setup().get();
        select.onNoTouchMDB(null);
        Intent settingIntent = shadowOf(select).getNextStartedActivity();
        AddMdbNoTouchSettingActivity setting = Robolectric.buildActivity(AddMdbNoTouchSettingActivity.class, settingIntent).setup().get();
        // The SSID comes already filled in, so only the password has to be typed before the next
        // step.
        assertEquals("home", ((EditText) setting.findViewById(R.id.edit_wifi_ssid)).getText().toString());
        ((EditText) setting.findViewById(R.id.et_wifi_pwd)).setText("pass-1234");
        setting.findViewById(R.id.btn_next_step).performClick();

        // These replies and the LAN device are set after the next step is clicked but before the
        // QR screen is built, since the QR screen is the one that searches and binds.
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5701,\"category_id\":570,\"name\":\"Doorbell\"}]}");
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-BELL\"}}");
        // onLan returns the device record, so its fid can be set in the same statement.
        onLan("bell-1", 5701, 570, "{}").fid = "fid-bell";
        // The setting screen starts the QR screen for a result, so its intent is read from the
        // for-result queue and not from getNextStartedActivity.
        Intent qrIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
        final AddMdbNoTouchQrCodeActivity qr = Robolectric.buildActivity(AddMdbNoTouchQrCodeActivity.class, qrIntent).setup().get();

        // The QR image, read back as text, holds the SSID, the password and a fixed last line, one
        // per line and in that order.
        assertEquals("home\npass-1234\nyw", qrText((ImageView) qr.findViewById(R.id.iv_qrcode)));

        // The QR screen finishing marks the end of search and bind; the bind body and the result
        // code are checked only after it.
        assertTrue(until(qr::isFinishing));
        assertTrue(sent("/home/bind_device/").contains("bell-1"));
        // RESULT_OK goes back to the setting screen, which started the QR screen for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        Intent found = shadowOf(qr).getNextStartedActivity();
        assertEquals(MadDeviceFoundActivity.class.getName(), found.getComponent().getClassName());
        // The found page gets the LAN device's id under the deviceId extra.
        assertEquals("bell-1", found.getStringExtra("deviceId"));
    }

    /** A Wi-Fi doorbell added from the device types: once it is found on the LAN and bound, its found page opens. */
    @Test
    public void doorbellFoundOnTheLanOpensItsFoundPage() throws Exception {
        reply("/device/get_product_infos/", "{\"status\":200,\"result\":[{\"product_id\":5401,\"category_id\":540,\"name\":\"Bell\"}]}");
        reply("/home/bind_device/", "{\"status\":200,\"result\":{\"dev_sn\":\"SN-BELL2\"}}");
        onLan("bell-2", 5401, 540, "{}").fid = "fid-bell2";
        // A bare activity acts as the launcher's caller, so the intent it starts can be read from
        // its shadow.
        Activity types = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the Doorbell category leads to the same setting screen as the no-touch path.
        ActivityLauncher.openAddDevice(types, CategoryType.Doorbell, CategoryType.Doorbell);
        AddMdbNoTouchSettingActivity setting = Robolectric.buildActivity(AddMdbNoTouchSettingActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        ((EditText) setting.findViewById(R.id.et_wifi_pwd)).setText("pass-1234");
        // Unlike the first test, the prefilled SSID is left as it is.
        setting.findViewById(R.id.btn_next_step).performClick();
        final AddMdbNoTouchQrCodeActivity qr = Robolectric.buildActivity(AddMdbNoTouchQrCodeActivity.class,
                shadowOf(setting).getNextStartedActivityForResult().intent).setup().get();

        assertTrue(until(qr::isFinishing));
        Intent found = shadowOf(qr).getNextStartedActivity();
        assertEquals(MadDeviceFoundActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("bell-2", found.getStringExtra("deviceId"));
    }
}
