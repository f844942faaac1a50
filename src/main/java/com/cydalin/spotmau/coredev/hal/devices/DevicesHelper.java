/*
 * Groups devices under their center device, tests whether a device can be reached over its local
 * Wi-Fi link, and finds devices in lists. The reachability checks mix a device's LocalWifiLink,
 * its isLocalForbidden flag, a secure key held by CoapProxy and a comparison of gateways with the
 * phone's current network, each method using a different subset. Lookups scan lists linearly and
 * return the first match, or -1 or null.
 */
package com.cydalin.spotmau.coredev.hal.devices;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiLink;
import com.cydalin.spotmau.main.AppContext;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesHelper {


    /**
     * 分类逻辑： <br/>
     * ① 中心设备进入map中作为key <br/>
     * ② 子设备根据其中控信息, 分到对应的中控设备下    <br/>
     * ③ 独立设备(单品设备)进入map中,其value是空的list <br/>
     *
     * @return map {key=中控设备或单品设备，value=该中控设备下 / 单品设备对应的设备（高阶设备）的列表}
     */
    public static Map<DeviceBase, List<DeviceBase>> groupByCenterDevice(List<DeviceBase> devices) {
        // A null list yields an empty mutable map rather than null.
        if (devices == null) {
            return new HashMap<>();
        }

        Map<DeviceBase, List<DeviceBase>> gmap = new HashMap<>(10);
        for (DeviceBase device : devices) {
            if (!device.isCenterDevice()) {
                if (device.isStandalone()) {
                    // 只需要将单品设备作为代表处理。没有对应的子设备
                    gmap.put(device, new ArrayList<DeviceBase>(0));
                    continue;
                }

                // 子设备进入中心对应的列表项中
                if (device.getCenterBox() == null) {
                    // A sub device with no center is kept as its own key with an empty list, so it
                    // still appears in the result.
                    Logs.error("DevicesHelper", "should not have seen this!");
                    gmap.put(device, new ArrayList<DeviceBase>(0));
                    continue;
                }

                // Sub devices create their center's entry on first sight, so input order doesn't
                // matter: [sub A of C, C, standalone S] gives {C=[A], S=[]}.
                List<DeviceBase> subDevList = gmap.get(device.getCenterBox());
                if (subDevList == null) {
                    subDevList = new ArrayList<>();
                    gmap.put(device.getCenterBox(), subDevList);
                }
                subDevList.add(device);
                continue;
            }
            // 中心设备需要初始化它作为key指向的列表
            List<DeviceBase> subDevList = gmap.get(device);
            // A center keeps any list its sub devices already filled; only a missing entry is
            // created.
            if (subDevList == null) {
                gmap.put(device, new ArrayList<DeviceBase>());
            }
        }
        return gmap;
    }

    /**
     * Full local test: a present and available channel, local use not forbidden, a valid secure
     * key for the device id, and the same gateway as the phone.
     */
    public static boolean isLocalReachable(DeviceBase deviceBase) {
        LocalWifiLink localChannel = deviceBase.getLocalChannel();
        if (localChannel == null || deviceBase.isLocalForbidden()) {
            return false;
        }

        if (!localChannel.isAvailable()) {
            return false;
        }

        if (!CoapProxy.getInstance().hasValidSecureKey(deviceBase.id)) {
            return false;
        }

        return isSameNetwork(localChannel);
    }

    // 连接状态下的判断，连接和加密的变化会导致对应状态的变化
    public static boolean isLocalReachableWith(DeviceBase deviceBase, boolean connected) {
        // The connected flag replaces the gateway comparison, and isLocalForbidden is not
        // consulted here.
        if (!connected) {
            return false;
        }

        LocalWifiLink localChannel = deviceBase.getLocalChannel();
        if (localChannel == null) {
            return false;
        }

        if (!localChannel.isAvailable()) {
            return false;
        }

        if (!CoapProxy.getInstance().hasValidSecureKey(deviceBase.id)) {
            return false;
        }

        return true;
    }

    /**
     * Channel-only test: no secure-key or forbidden check, just availability and the gateway
     * match.
     */
    public static boolean isLocalChannelReady(DeviceBase device) {
        LocalWifiLink localChannel = device.getLocalChannel();
        if (localChannel == null) {
            return false;
        }

        if (!localChannel.isAvailable()) {
            return false;
        }

        return isSameNetwork(localChannel);
    }

    public static boolean isSameNetwork(LocalWifiLink channel) {
        if (channel == null) {
            return false;
        }

        String currGateway = NetworkUtil.getGateway(AppContext.getInstance().getApplication());
        // Same network means equal gateway strings; a null current gateway gives false.
        return currGateway != null && currGateway.equals(channel.gateway);
    }

    public static int indexOfDeviceId(List<? extends DeviceBase> list, String deviceId) {
        if (deviceId == null || list == null) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            // The first id match wins; elements must be non-null because each one's id is read.
            if (deviceId.equals(list.get(i).id)) {
                return i;
            }
        }

        return -1;
    }

    public static DeviceBase findDeviceById(List<? extends DeviceBase> list, String deviceId) {
        int index = indexOfDeviceId(list, deviceId);
        // A -1 from the search becomes null, so a null list or id also gives null.
        return index < 0 ? null : list.get(index);
    }

    public static int indexOfReference(List<? extends SoftReference<?>> list, Object target) {
        if (list == null || target == null) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            Object cached = list.get(i).get();
            // Matches by identity, not equals; references already cleared return null and are
            // skipped.
            if (cached != null && target == cached) {
                return i;
            }
        }

        return -1;
    }

    public static List<String> extractDeviceIds(List<DeviceBase> devList) {
        if (devList == null || devList.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<String> rs = new ArrayList<>(devList.size());
        for (DeviceBase device : devList) {
            // Null devices are skipped, so the result can be shorter than the input; a null id is
            // still added.
            if (device != null) {
                rs.add(device.id);
            }
        }

        return rs;
    }

    // 以母设备的代表的为相关设备
    public static DeviceBase getCenterOf(DeviceBase dev) {
        if (dev == null) {
            return null;
        }
        // A standalone device stands for itself; any other device resolves to its center box.
        if (dev.isStandalone()) {
            return dev;
        }

        DeviceBase center = dev.getCenterBox();
        // A missing center is only logged and null is returned, so callers must handle null.
        if (center == null) {
            Logs.error("DevicesHelper", "should not seen the sub dev#" + dev.id + " without centerDevice");
        }
        return center;
    }

    public static DeviceBase findDeviceOf(String deviceId) {
        // If DeviceCenter returns null for the id, getCenterOf returns null too.
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        return getCenterOf(device);
    }
}
