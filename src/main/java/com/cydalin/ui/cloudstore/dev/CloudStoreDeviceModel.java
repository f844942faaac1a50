/*
 * Extends the common cloud store model with queries bound to one device: pending packages fetched
 * by its id, its cached store info, and a default info built from the id for use when nothing is
 * cached.
 */
package com.cydalin.ui.cloudstore.dev;

import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.cloudstore.common.CloudStoreCommonModel;

import java.util.List;

public class CloudStoreDeviceModel extends CloudStoreCommonModel {
    /**
     * Read on every query, so it must be non-null before any of these methods run.
     */
    private DeviceBase device;
    public CloudStoreDeviceModel(DeviceBase device) {
        this.device = device;
    }

    public void queryPendingPackages(ResultCallback<List<CommodityPackage>> callback) {
        DeviceCommodityManager.instance().fetchEffects(device.id, callback);
    }

    public DevCloudStoreInfo getCurrentPackage() {
        return DeviceCommodityManager.instance().getDevice(device.id);
    }

    public DevCloudStoreInfo getDefaultPackage() {
        return DevCloudStoreInfo.buildDefaultCloudStoreInfo(device.id);
    }
}
