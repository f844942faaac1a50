/*
 * Finds devices on the local network and binds new ones to the current family, one at a time.
 * startFind starts the shared finder and, when Wi-Fi settings were given, a SmartConnector. Each
 * device the finder reports is handled in findListener: a central box already in the family gets a
 * match command, and a new supported device is queued and bound through the API service. Bind
 * results, elapsed time and errors go to the wrapped DeviceBindCallback. Delayed work runs on a
 * main-looper Handler, which stop() clears along with the queue.
 */
package com.cydalin.business.device.ap;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.business.device.bean.DeviceWifiConfig;
import com.cydalin.business.device.listener.DeviceBindCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.util.DeviceSortHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找设备并绑定到当前家庭
 */

public class DeviceMatcher implements DeviceBindCallback {
    public static final String TAG = "Scan$" + DeviceMatcher.class.getSimpleName();

    private DeviceBindCallback callback;
    private Handler handler;
    private DeviceFilter filter;

    private long startTime;
    private long timeout;
    private IDeviceFind finder;
    /**
     * Default key passed to findByProductId when setSearchKey is never called.
     */
    private String searchKey = "0";
    /**
     * Devices waiting to be bound. The head is the one in flight; handleResult removes it and
     * scheduleNext takes the new head.
     */
    private List<DeviceBase> pendingDevices = new ArrayList<>();

    private SettingBean wifiConfig;
    /**
     * True while a bind request is in flight. Set under the lock in bindDevice and cleared in the
     * delayed runnable of scheduleNext, so at most one bind call runs at a time.
     */
    private boolean binding = false;
    private boolean running = false;
    /**
     * Set by a 200 bind response; once true, onDevicesFound no longer reports elapsed time.
     */
    private boolean hasBound;
    /**
     * Failed match replies per device id, created on first use and cleared when a device succeeds
     * or reaches the limit.
     */
    private Map<String, Integer> retryCounts;
    private SmartConnector connector;
    private IDeviceFind.FindCallback findListener = new IDeviceFind.FindCallback() {
        @Override
        public void onDeviceFound(DeviceBase device) {
            if (device == null)
                return;
            Logs.debug(TAG, "find a device deviceId:" + device.id + ",productId=" + device.productId + ",thread=" + Thread.currentThread().getName());
            // A device already in the family is never bound again. Only a central box gets a match
            // command, which pushes the Wi-Fi settings to it.
            if (DeviceCenter.getInstance().indexOfDevice(device.id) >= 0) {
                Logs.debug(TAG, "device is in family:" + device.id);
                if (device.category.id == CategoryType.CentralBox.id) {
                    sendMatchCommand(device);
                }
            } else if (isSupported(device)) {
                // The device is queued before bindDevice. If a bind is already running, bindDevice
                // returns at once and scheduleNext picks this device up later.
                pendingDevices.add(device);
                bindDevice(device);
            }
        }

        @Override
        public void onDevicesFound(List<DeviceBase> foundDevices) {
            // onError(null) passes null to the callback and clears running, so scheduleNext binds
            // no more queued devices after this.
            onError(null);
            if (!hasSupportedDevice(foundDevices)) { // 没有支持的设备且尚未绑定任何设备时，通知已耗时
                if (!hasBound)
                    onElapsed(elapsedTime());
            }
        }

        @Override
        public void onFindError(BaseRuntimeException error) {
            // Reports only elapsed time; running stays true.
            onElapsed(elapsedTime());
        }
    };

    public DeviceMatcher(DeviceBindCallback callback) {
        this.callback = callback;
        // Delayed match resends and the next-bind step are posted here, so they run on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setFilter(DeviceFilter filter) {
        this.filter = filter;
    }

    public void startFind(long timeout, IDeviceFind.FindType type) {
        // A second call while running does nothing, and startTime keeps its first value.
        if (running)
            return;
        // Start of the interval that elapsedTime reports to onElapsed.
        startTime = System.currentTimeMillis();
        startFinder(timeout, type);
        startSmartConnect(timeout);
        running = true;
    }

    private void startFinder(long timeout, IDeviceFind.FindType type) {
        this.timeout = timeout;
        finder = ServiceLocator.getDeviceFinder();
        // The timeout is set even when a search is already running. In that case the method
        // returns before registering findListener, so this matcher gets no results from that
        // search.
        finder.setFindTimeout(timeout);

        if (finder.isFinding()) // 查找已经开始的情况下，就直接返回
            return;

        finder.registerCallbackSticky(findListener, false);
        finder.setFindType(type);
        // searchKey is "0" unless setSearchKey was called first.
        finder.findByProductId(searchKey);
    }

    private void startSmartConnect(long timeout) {
        // 没有设置WiFi参数时不启动
        if (wifiConfig == null)
            return;

        // One connector is created lazily and reused by later starts.
        if (connector == null)
            connector = new SmartConnector();

        connector.setTimeout(timeout);
        connector.start(wifiConfig.getSsid(), wifiConfig.getPassword());
    }

    public void stop() {
        stopFinder();
        stopSmartConnect();

        running = false;

        pendingDevices.clear();
        // Removes all pending match resends and any scheduled next-bind step.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isRunning() {
        return running;
    }

    private void stopFinder() {
        if (finder != null && finder.isFinding())
            finder.stopFind();
    }

    private void stopSmartConnect() {
        if (connector != null)
            connector.stopIfRunning();
    }

    private boolean hasSupportedDevice(List<DeviceBase> foundDevices) {
        if (CollectionUtils.isEmpty(foundDevices))
            return false;
        for (DeviceBase device : foundDevices) {
            if (isSupported(device))
                return true;
        }
        return false;
    }

    private long elapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    private boolean isSupported(DeviceBase device) {
        // A device must be known to DeviceCenter before the filter is asked; with no filter set,
        // every stored device is accepted.
        if (!DeviceCenter.getInstance().isDeviceStored(device)) {
            Logs.debug(TAG, "no supported return!!! deviceId=" + device.id);
            return false;
        }
        return filter == null || filter.accept(device);
    }

    private void sendMatchCommand(final DeviceBase device) {
        Logs.debug(TAG, "send set match !");
        // 如果发现的设备没有secureKey就请求一个
        if (!CoapProxy.getInstance().hasValidSecureKey(device.id)) {
            Logs.debug(TAG, "dev :" + device.id + " has no valid secureKey");
            CoapProxy.getInstance().onDeviceStateChanged(device);
        }

        if (retryCounts == null)
            retryCounts = new HashMap<>();

        // Payload for the match command. The SSID and password stay unset when setWifiConfig was
        // never called.
        DeviceWifiConfig wifiConfig = new DeviceWifiConfig();

        if (this.wifiConfig != null) {
            wifiConfig.wifi_ssid = this.wifiConfig.getSsid();
            wifiConfig.wifi_pwd = this.wifiConfig.getPassword();
        }

        wifiConfig.sess_time = 150;
        Command command = new Command(device, AdapterType.LocalWifi, Command.Type.CON, CoapPath.REQ_CTRL_MATCH.getPath(), wifiConfig);
        // Each match attempt waits up to 12 seconds for a reply.
        command.setTimeout(12000L);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug(TAG, "set match core:" + reply.errorCode);
                // 匹配失败时最多重试3次
                int count = 0;
                if (retryCounts.get(command.getDeviceId()) != null)
                    count = retryCounts.get(command.getDeviceId());
                if (!reply.isSuccess() && count < 3) {
                    retryCounts.put(command.getDeviceId(), count + 1);
                    sendMatchCommand(command.getDevice());
                } else {
                    retryCounts.remove(command.getDeviceId());
                }
            }
        });
        device.sendCommand(command);


        // 查找进行中时，定时重发匹配命令
        if (isRunning()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMatchCommand(device);
                }
            }, 150000L);
        }
    }

    public void setWifiConfig(SettingBean wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public void onError(Exception e) {
        if (callback != null)
            callback.onError(e);
        running = false;
    }

    @Override
    public void onElapsed(long elapsed) {
        if (callback != null)
            callback.onElapsed(elapsed);
    }

    @Override
    public void onDeviceBound(DeviceBase device, boolean existed, ApiResponse<ResultInfo> result) {
        if (callback != null)
            callback.onDeviceBound(device, existed, result);
    }

    @Override
    public void onResponse(ApiResponse<ResultInfo> result) {
        if (callback != null)
            callback.onResponse(result);
    }



    // ==============Bind Device Operations===================
    private void bindDevice(final DeviceBase device) {
        // The check and the set happen together under the lock, so two callers cannot both start a
        // bind.
        synchronized (this) {
            if (binding)
                return;
            binding = true;
        }

        // The family id is read once; on success the same id is added to the device as a tag.
        final int familyId = FamilyManager.getId();
        ComponentLocator.getApiService().bindDevice(device.id, familyId, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object o) {
                handleResult(code, ((ApiResponse<ResultInfo>) o));
            }

            private void handleResult(int code, final ApiResponse<ResultInfo> result) {
                Logs.debug(TAG, "bind dev status:" + code + ",result" + result);

                if (result != null) {
                    // 200 means a new bind and goes to finishBind. 406 means the device was
                    // already bound and is reported with existed = true. Any other code with a
                    // result only reaches onResponse.
                    switch (code) {
                        case 200:
                            device.addTag("" + familyId);
                            hasBound = true;
                            finishBind(device, result);
                            break;
                        case 406//绑定上就认为是成功的
                                :
                            notifyBound(device, result);
                            break;
                    }

                    onResponse(result);
                }
                // Every non-200 outcome, including a null result, reports elapsed time to the
                // callback.
                if (code != 200) {
                    onElapsed(elapsedTime());
                }
                pendingDevices.remove(device);
                scheduleNext();
            }

            private void scheduleNext() {
                // After 100 ms the flag is cleared and the queue head is bound if the matcher
                // still runs. Heads that are no longer supported are dropped one per step until
                // one can be bound or the queue is empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding = false;
                        if (pendingDevices.size() > 0 && running) {
                            DeviceBase next = pendingDevices.get(0);
                            if (isSupported(next))
                                bindDevice(pendingDevices.get(0));
                            else {
                                Logs.debug(TAG, "not need to bind next device:" + next);
                                pendingDevices.remove(next);
                                scheduleNext();
                            }
                        }
                    }
                }, 100L);
            }
        });
    }

    private void finishBind(final DeviceBase device, final ApiResponse<ResultInfo> result) {
        // The new device gets a remote channel that is marked connected right away.
        RemoteLink remoteLink = new RemoteLink(device);
        remoteLink.setConnectState(DeviceConnectState.Connected);
        device.addChannel(remoteLink);

        // Every device except an IPC is attached to the first known CBox, or to null when there is
        // none.
        List<DeviceBase> gateways = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        if (!(device instanceof BaseIPC)) {
            device.setCenterBox(gateways.isEmpty() ? null : gateways.get(0));
        }

        // The device is registered with DeviceCenter, the sort order and CoapProxy before any
        // callback fires.
        DeviceCenter.getInstance().refreshDevice(device);
        DeviceSortHelper.getInstance().addOrderItem(device.id);
        CoapProxy.getInstance().onDeviceStateChanged(device);

        // The name and devSn are filled on the main thread before onDeviceBound, so the callback
        // sees them set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //绑定发现的家庭网关时，发送绑定设置的新WiFi信息给网关
                if (device.category.equals(CategoryType.CentralBox)) {
                    sendMatchCommand(device);
                }

                device.name = ProductManager.DeviceFactory.getInstance().getNameByProductId(device.productId);
                device.devSn = result.result.dev_sn;
                onDeviceBound(device, false, result);
            }
        });

    }

    private void notifyBound(DeviceBase device, ApiResponse<ResultInfo> result) {
        // An existing name is kept; only an empty one is replaced by the product's default name.
        if (TextUtils.isEmpty(device.name))
            device.name = ProductManager.DeviceFactory.getInstance().getNameByProductId(device.productId);
        onDeviceBound(device, true, result);
    }

    /**
     * Extra acceptance test applied after the DeviceCenter storage check in isSupported.
     */
    public interface DeviceFilter {
        boolean accept(DeviceBase device);
    }

}
