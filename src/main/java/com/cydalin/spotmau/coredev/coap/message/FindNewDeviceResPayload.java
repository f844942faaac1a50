/*
 * Reply body for new-device discovery, with id, MAC, product id, version, sn, firmware id and
 * category; toDevice() builds a DeviceBase through the product factory and attaches a
 * LocalWifiLink.
 */
package com.cydalin.spotmau.coredev.coap.message;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiLink;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;

public class FindNewDeviceResPayload extends JsonResult {

    /** 设备ID */
    public String did;

    /** 设备mac地址 */
    public String mac;

    /** 产品id */
    public int pid;

    /** 设备版本 */
    public String ver;

    /** 设备sn */
    public String sn;

    /**  设备固件ID */
    public String fid;

    /** 设备大类 */
    public int categoryId;

    /** 转换为设备对象 */
    public DeviceBase toDevice(){
        // Returns null when the factory yields no device for this did, pid and categoryId.
        DeviceBase device = ProductManager.DeviceFactory.getInstance().create(did,pid,categoryId);
        if(device == null){
            return null;
        }
        device.firmwareVerion = ver;
        // Only the MAC goes onto the link; sn and fid are not copied to the device.
        LocalWifiLink link = new LocalWifiLink(device);
        link.uid = mac;
        device.addChannel(link);
        return device;
    }

    public boolean isValid(){
        return valid() == 0;
    }

    @Override
    public int valid() {
        // Accepts any contents, so isValid() is always true.
        return 0;
    }

    @Override
    public String toString() {
        return "CFindDeviceRes [did=" + did + ", mac=" + mac + ", pid="
                + pid + ", ver=" + ver + ", sn=" + sn + ", fid=" + fid + "]";
    }
}
