/*
 * Turns a device into a display name and tests its remote connection state. A null device gives an
 * empty name and counts as not disconnected.
 */
package com.cydalin.ui.device.adapter;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;

public class DeviceNameUtils {

    public static String getDisplayName(DeviceBase device) {
        String name = "";
        if (device == null) {
            return name;
        }

        // The device's own name wins. Only when it is empty is the product looked up by product
        // id, and an unknown product leaves the empty string.
        if (!TextUtils.isEmpty(device.name)) {
            name = device.name;
        }  else {
            ProductInfo productInfo = ProductManager.DeviceFactory.getInstance().getProductInfo(device.productId);
            if(productInfo != null){
                name = productInfo.getName();
            }
        }
        return name;
    }

    public static boolean isDisconnected(DeviceBase device) {
        return device != null
                && DeviceConnectState.Disconnected.equals(device.getDeviceConnectState(AdapterType.Remote));
    }

}
