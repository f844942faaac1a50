/*
 * Reads the remote connection state of devices through the GPB API and returns them as DeviceBase
 * objects, each given a RemoteLink channel. getDeviceList starts from DeviceCenter's current
 * devices and passes them to updateDeviceList. updateDeviceList extracts their ids, queries them
 * in one GPB call and maps each returned item to a device from DeviceFactory. The result goes to
 * the callback from inside the GPB result callback: 200 with the list, or -1 and null when GPB is
 * not connected or the query fails.
 */
package com.cydalin.spotmau.coredev.devicehttp;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.service.api.DeviceListApi;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.device.DeviceItem2;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.product.manager.ProductManager.DeviceFactory;

import java.util.ArrayList;
import java.util.List;

public class DeviceHttpService implements DeviceListApi {
    @Override
    public void getDeviceList(final ResultCallback<List<DeviceBase>> callback) {
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevices();
        updateDeviceList(devices, callback);
    }

    @Override
    public void updateDeviceList(final List<DeviceBase> localDevs, final ResultCallback<List<DeviceBase>> callback) {
        GpbApi api = ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi();
        if (!api.isConnected()) {
            Logs.warn("DeviceHttpService", "gpb is logout!!");
            // This early return calls the callback without a null check, so a null callback throws
            // here, although the result path below tolerates one.
            callback.onResultCallback(-1, null);
            return;
        }

        List<String> ids = DevicesHelper.extractDeviceIds(localDevs);

        Logs.debug("DeviceHttpService", "requestOnlineDeviceList:dev ids=" + ids);
        api.queryList(ids, new GpbApi.ResultCallback<List<DeviceItem2>>() {
            @Override
            public void onResult(List<DeviceItem2> devs, int code, String msg) {
                Logs.debug("DeviceHttpService", "requestOnlineDeviceList:dev res["
                        + code + "]=" + (devs == null ? "null" : devs));
                // Any code other than 200 becomes -1 and null; the server's code and msg are only
                // logged.
                if (code == 200) {
                    List<DeviceBase> r = new ArrayList<>();
                    // A 200 with a null list still yields an empty list, not null.
                    if (devs != null) {
                        for (DeviceItem2 dev : devs) {
                            // Each device is obtained by its id with zeros for the other two
                            // arguments. An id for which the factory returns null is dropped, so
                            // the result can be shorter than the reply.
                            DeviceBase nd = DeviceFactory.getInstance().obtainDevice(dev.getDevId(), 0, 0);
                            if (nd == null) {
                                continue;
                            }

                            nd.addChannel(new RemoteLink(nd));

                            // Connected takes precedence: an item reporting both connected and
                            // sleeped maps to Connected, and one reporting neither maps to
                            // Disconnected. Only the Remote adapter's state is set.
                            nd.setDeviceConnectState(AdapterType.Remote, dev.isConnected() ? DeviceConnectState.Connected
                                    : dev.isSleeped() ? DeviceConnectState.Sleep : DeviceConnectState.Disconnected);
                            r.add(nd);
                        }
                    }

                    if (callback != null) {
                        callback.onResultCallback(200, r);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(-1, null);
                    }
                }
            }
        });
    }

}
