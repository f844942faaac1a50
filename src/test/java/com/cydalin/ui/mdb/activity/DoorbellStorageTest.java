package com.cydalin.ui.mdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.ipc.DoorbellTest;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;

/** Doorbell storage (job I8) against the doorbell stand-in: its SD card's use shows in gigabytes as it reports it, the cloud package by its days and dates. */
public class DoorbellStorageTest extends DoorbellTest {

    @Test
    public void cardUseAndPackageDaysAreShown() throws Exception {
        reply("/v1/vas/cloud-storage/get-packages", "{\"status\":200,\"result\":[{\"commodity_entity_id\":3,\"name\":\"Month\","
                + "\"price\":30,\"prom_price\":20,\"attrs\":{\"period\":7}}]}");
        reply("/v5/cloud_store/profile/device", "[{\"device_id\":\"" + ID + "\",\"type\":\"vip\",\"period\":7,"
                + "\"start_time\":\"2025-02-01T00:00:00Z\",\"end_time\":\"2025-03-01T00:00:00Z\"}]");
        // the page reads the card's use once, when it opens: start once the app has it
        MdbDevice doorbell = (MdbDevice) DeviceCenter.getInstance().getDevice(ID);
        assertTrue("read from the doorbell", until(20000, () -> doorbell.getVolume() > 0));
        MdbCommentSelectActivity screen = open(MdbCommentSelectActivity.class, new Intent(app, MdbCommentSelectActivity.class)
                .putExtra("device_id", ID).putExtra("mdb_setting_item_type", 5));
        SettingItemView sdcard = screen.findViewById(R.id.mdb_siv_setting_external_sdcard);
        TextView days = screen.findViewById(R.id.tv_cloudssel_now_day);
        assertTrue("card", until(20000, () -> "0.5G/2.0G".equals(sdcard.getProgressTextView().getText().toString())));
        assertEquals(25, sdcard.getProgressBar().getProgress());
        assertTrue("package", until(5000, () -> "7-day cloud storage".equals(days.getText().toString())));
        assertEquals("(2025-02-01/2025-03-01)", ((TextView) screen.findViewById(R.id.tv_cloudssel_now_time)).getText().toString());
    }
}
