/*
 * Checks how DeviceCommodityManager picks the end of a device's cloud storage from the device's
 * own record and a list of bought packages. The package list is parsed from JSON with Gson, and
 * the cases cover the full list, a list holding only ended and never-ending packages, and a null
 * list.
 */
package com.cydalin.business.cloudstore;

import static org.junit.Assert.assertEquals;

import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Cloud storage (jobs M1-M4): when a device's storage ends. */
@RunWith(RobolectricTestRunner.class)
public class CloudStoreRulesTest {

    @Test
    public void latestEndTimeIsTheLastTimedPackageInEffect() {
        // The default record's end_time is set earlier than the ends of the enabled and pending
        // packages, so only those packages can move the result past it.
        DevCloudStoreInfo device = DevCloudStoreInfo.buildDefaultCloudStoreInfo("dev1");
        device.end_time = "2027-01-31T00:00:00+08:00";
        List<CommodityPackage> bought = new Gson().fromJson("["
                + "{status:'enable',type:'vip',end_time:'2027-03-01T00:00:00+08:00'},"
                + "{status:'pending',type:'vip',end_time:'2027-06-01T00:00:00+08:00'},"
                + "{status:'expired',type:'vip',end_time:'2028-01-01T00:00:00+08:00'},"
                + "{status:'pending',type:'gift',unit:'forever',end_time:'0001-01-01T00:00:00Z'}]",
                new TypeToken<List<CommodityPackage>>() {}.getType());

        DeviceCommodityManager manager = DeviceCommodityManager.instance();
        // Only the enabled and the pending vip packages count, and the later of their two ends
        // wins. The expired package is ignored even though its end is the latest of all.
        assertEquals("2027-06-01T00:00:00+08:00", manager.getLatestEndTime(device, bought));
        // Ended and never-ending packages leave the device's own end time.
        assertEquals(device.end_time, manager.getLatestEndTime(device, bought.subList(2, 4)));
        // A null package list falls back to the device's own end time instead of failing.
        assertEquals(device.end_time, manager.getLatestEndTime(device, null));
    }
}
