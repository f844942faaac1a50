/*
 * Reply body describing a found device: its id, IP, MAC, port, product and category ids, firmware
 * id, version, upgrade status, and password and bind flags. valid() requires a non-empty IP, a
 * non-zero port and a non-zero product id. toDevice() turns the reply into a DeviceBase with a
 * LocalWifiLink attached. On a Gson instance built with a version below 1.1, the @Since(1.1)
 * fields dev_id and cate_id are skipped.
 */
package com.cydalin.spotmau.coredev.coap.message;

import android.text.TextUtils;

import com.google.gson.annotations.Since;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiLink;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;

public class FindDeviceResPayload extends JsonResult {

    /**
     * 设备id
     */
    @Since(1.1)
    public String dev_id;

    /**
     * 设备ip地址 0~255.0~255.0~255.0~255
     */
    public String dev_ip;

    /**
     * 设备mac地址
     */
    public String dev_mac;

    /**
     * 设备coap端口号
     */
    public short dev_port;

    /**
     * 产品id
     */
    public int pdt_id;

    /**
     * 设备大类
     */
    @Since(1.1)
    public int cate_id;

    /**
     * 设备固件id
     */
    public String dev_fid;

    /**
     * 设备版本
     */
    public String dev_ver;

    /**
     * 升级状态 0 未开始 1 下载中 2 升级中 3 升级完成 4 升级失败 构建升级的时候 ,默认不发送升级信息。
     */
    public int upgrd_status;

    /**
     * ilop 是否需要密码. 1 需要 0 不需要
     */
    public int needPwd;

    /**
     * 是否已绑定。
     */
    public boolean is_bind;

    /** 转换为设备对象 */
    public DeviceBase toDevice() {
        // A null from the factory ends the conversion with null before any field is copied.
        DeviceBase device = ProductManager.DeviceFactory.getInstance().create(dev_id,pdt_id,cate_id);
        if (device == null) {
            return null;
        }
        device.firmwareVerion = dev_ver;
        device.upgradeStatus = upgrd_status;
        device.devSn = dev_fid;
        // The link receives the network details: dev_mac becomes uid, needPwd 0 gives hasPassword
        // false and any other value gives true, and is_bind is copied into broadcast.
        LocalWifiLink link = new LocalWifiLink(device);
        link.ip = dev_ip;
        link.port = dev_port;
        link.uid = dev_mac;
        link.hasPassword = (needPwd != 0);
        link.broadcast = is_bind;
        device.addChannel(link);
        return device;
    }

    public boolean isValid() {
        return valid() == 0;
    }


    @Override
    public int valid() {
        // Checks run in order and the first failure wins, so an empty IP with port 0 returns -1,
        // not -2.
        if (TextUtils.isEmpty(dev_ip))
            return -1;
        if (dev_port == 0)
            return -2;
        if (pdt_id == 0)
            return -3;
        return 0;
    }

    @Override
    public String toString() {
        return "CFindDeviceRes [dev_id=" + dev_id + ", dev_ip=" + dev_ip + ", dev_mac=" + dev_mac
                + ", dev_port=" + dev_port + ", pdt_id=" + pdt_id + ", dev_fid="
                + dev_fid + ", dev_ver=" + dev_ver + ", upgrd_status=" + upgrd_status + ", needPwd=" + needPwd
                + ", isbind=" + is_bind +"]";
    }
}
