/*
 * Presenter for the storage and cloud-package data of one device. Capacity and volume come from
 * the MdbDevice. Bound cloud-store info and purchasable packages come from the
 * DeviceCommodityManager singleton, keyed by device id or product id. bindDevice sends a reset
 * request and keeps the formatting flag set while that request is outstanding.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;

import java.util.List;

public class DeviceBindingPresenter extends BaseDevicePresenter {

    /**
     * Set just before bindDevice sends its request and cleared when the request's callback runs.
     */
    private boolean formatting;

    public DeviceBindingPresenter(MdbDevice device) {
        super(device);
    }

    public int getVolume() {
        return device.getVolume();
    }

    public int getDefaultValue() {
        return device.getDefaultValue();
    }

    public int getSysTotalCap() {
        return device.getSysTotalCap();
    }

    public int getSysUsedCap() {
        return device.getSysUsedCap();
    }

    public DevCloudStoreInfo getDeviceBinding() {
        // Looks up the cloud-store record for this device id; getBindingList returns the manager's
        // records for all devices.
        return DeviceCommodityManager.instance().getDevice(device.id);
    }

    public List<DevCloudStoreInfo> getBindingList() {
        return DeviceCommodityManager.instance().getDevices();
    }

    public void fetchBindingProducts(ResultCallback<List<CloudStorePackageInfo>> callback) {
        // Delivers the packages for this product id through the callback, while getBindingProducts
        // returns whatever the manager already holds for the same id.
        DeviceCommodityManager.instance().fetchCommodities(this.device.productId, callback);
    }

    public List<CloudStorePackageInfo> getBindingProducts() {
        return DeviceCommodityManager.instance().getCommodities(this.device.productId);
    }

    public boolean isBindingAvailable() {
        // Availability depends only on the device reporting an SD card.
        return device.hasSdCard();
    }

    /**
     * True from the start of a bindDevice (storage format) request until its answer.
     */
    public boolean isFormatting() {
        return formatting;
    }

    public void bindDevice(final ResultCallback<Boolean> resultCallback) {
        // The flag is raised before requestReset so that a callback arriving synchronously clears
        // it; raising it afterwards would leave it stuck at true.
        formatting = true;
        device.requestReset(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // Cleared on every result code, success or failure, before the caller is notified;
                // a null caller callback is allowed.
                formatting = false;
                if (resultCallback != null) {
                    resultCallback.onResultCallback(code, result);
                }
            }
        });
    }

}
