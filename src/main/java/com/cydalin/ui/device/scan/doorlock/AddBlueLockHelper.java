/*
 * Sends the Bluetooth commands used to add a lock and turns their replies into listener callbacks
 * on the main thread. writeWifiInfo writes Wi-Fi credentials and reports to WifiConfigListeners.
 * startDeviceFinding sends a discovery command; its reply goes through handleDiscoveredDevice,
 * bindProductInfo and bindDevice, then registerChannels or fillNameAndRegister, and ends in
 * notifyDeviceReady or notifyFailure to DeviceBindListeners. Product info is fetched from the
 * cloud when it is not cached. bindRetryCount is the only counter state, and it is reset by each
 * device outcome and by the activity on every step change.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.FindNewDeviceResPayload;
import com.cydalin.spotmau.coredev.coap.message.FindNewReqPayload;
import com.cydalin.spotmau.coredev.coap.message.WifiConfigReqPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.BluetoothLink;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.LocalWifiLink;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.coredev.hal.bluetooth.BluetoothAdapter2;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.util.DeviceSortHelper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 添加门锁辅助类.
 */

public class AddBlueLockHelper {
    /**
     * Every listener call is posted here, so it runs on the main looper whatever thread the reply
     * arrived on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<WifiConfigListener> wifiListeners = new LinkedList<>();
    private List<DeviceBindListener> deviceListeners = new LinkedList<>();
    /**
     * Counts 404 bind responses. Below 3, a 404 only raises the count and notifies nobody. After
     * three 404s the count is 3, so the fourth shows a toast and reports failure.
     */
    private int bindRetryCount = 0;

    public interface WifiConfigListener {
        void onWifiSuccess();

        void onWifiFail();
    }

    public void resetRetryCount() {
        bindRetryCount = 0;
    }

    public interface DeviceBindListener {
        void onDeviceReady(DeviceBase deviceBase, boolean isNewDevice, ApiResponse<ResultInfo> result);

        void onFailure();
    }

    public interface HelperProvider {
        AddBlueLockHelper getHelper();
    }

    /**
     * Sends the SSID and password as a confirmable POST over Bluetooth at priority 4. A successful
     * reply notifies onWifiSuccess; any other reply notifies onWifiFail.
     */
    public void writeWifiInfo(String ssid, String pwd) {
        WifiConfigReqPayload payload = new WifiConfigReqPayload();
        payload.ssid = ssid;
        payload.pwd = pwd;
        Command command = new Command.CommandBuilder().setAdapterType(AdapterType.Bluetooth).setCallback(payload).setPriority(4)
                .setUri(CoapPath.V4_DEV_OPS_WFC.getPath()).setCode(Command.Code.POST).setType(Command.Type.CON).build();
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command1, Reply reply) {
                Logs.debug("AddBlueLockHelp", "writeWifiInfo onReply: reply=" + reply);
                if (reply.isSuccess()) {
                    notifyWifiSuccess();
                } else {
                    notifyWifiFail();
                }
            }
        });
        CommandQueue.getInstance().send(command);
    }

    private void notifyWifiFail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WifiConfigListener configListener : wifiListeners) {
                    configListener.onWifiFail();
                }
            }
        });
    }

    private void notifyWifiSuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WifiConfigListener configListener : wifiListeners) {
                    configListener.onWifiSuccess();
                }
            }
        });
    }

    /**
     * Sends a silent, non-confirmable discovery POST with pid 0. The command is registered as
     * pending with BluetoothAdapter2 before it is sent.
     */
    public void startDeviceFinding() {
        FindNewReqPayload findNewReqPayload = new FindNewReqPayload();
        findNewReqPayload.pid = 0;
        Command command = new Command.CommandBuilder().setAdapterType(AdapterType.Bluetooth).setCallback(findNewReqPayload).setPriority(4).setUri(CoapPath.V4_DEV_OPS_DIS.getPath())
                .setCode(Command.Code.POST).setSilent(true).setType(Command.Type.NON).setDeadline(300000L).build();
        BluetoothAdapter2.getInstance().addPendingCommand(command);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command1, Reply reply) {
                Logs.debug("AddBlueLockHelp", "startDeviceFinding:reply=" + reply);
                // The reply payload is turned into a FindNewDeviceResPayload by going through its
                // JSON string. A missing reply, an unsuccessful reply, a missing payload or a null
                // parse result all end in notifyFailure.
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    FindNewDeviceResPayload result = new FindNewDeviceResPayload();
                    result = (FindNewDeviceResPayload) result.fromJson(reply.payload.toJsonString());
                    if (result != null) {
                        handleDiscoveredDevice(result);
                        return;
                    }
                }
                notifyFailure();
            }
        });
        CommandQueue.getInstance().send(command);
    }

    /**
     * Looks up product info by the discovered pid. If it is not cached, the cloud is asked for
     * that single pid and the cache is read again, whatever status came back; a second miss
     * reports failure.
     */
    private void handleDiscoveredDevice(final FindNewDeviceResPayload payload) {
        final ProductInfo productInfo = ProductManager.DeviceFactory.getInstance().getProductInfo(payload.pid);
        if (productInfo != null) {
            payload.categoryId = productInfo.getCategory_id();
            bindProductInfo(payload, productInfo);
        } else {
            // Product info is not cached locally, fetch it from the cloud first
            Logs.debug("AddBlueLockHelp", "ProductInfo is null request from Cloud productId=" + payload.pid);
            ProductManager.DeviceFactory.getInstance().requestProductInfos(Arrays.asList(payload.pid), new ResultCallback() {
                @Override
                public void onResultCallback(int status, Object result) {
                    onProductsLoaded(status, (List<ProductInfo>) result);
                }

                public void onProductsLoaded(int status, List<ProductInfo> result) {
                    Logs.debug("AddBlueLockHelp", "request ProductInfo Success :" + result);
                    ProductInfo productInfo1 = ProductManager.DeviceFactory.getInstance().getProductInfo(payload.pid);
                    if (productInfo1 != null) {
                        bindProductInfo(payload, productInfo1);
                    } else {
                        notifyFailure();
                    }
                }
            });
        }
    }

    /**
     * Builds the device from the payload, points its local link at the current network gateway,
     * marks that link connected and configures the device. If toDevice returns null, or
     * DeviceCenter already holds the device, it returns without notifying any listener.
     */
    private void bindProductInfo(FindNewDeviceResPayload payload, ProductInfo productInfo) {
        payload.categoryId = productInfo.getCategory_id();
        final DeviceBase device = payload.toDevice();
        if (device == null) {
            return;
        }
        LocalWifiLink localWifiLink = device.getLocalChannel();
        localWifiLink.gateway = NetworkUtil.getGateway(AppContext.getInstance().getApplication());
        localWifiLink.setConnectState(DeviceConnectState.Connected);
        device.config();

        if (DeviceCenter.getInstance().containsDevice(device)) {
            Logs.debug("AddBlueLockHelp", "handlerDeviceByPayload: device exist current family");
            return;
        }
        bindDevice(device);
    }

    /**
     * Binds the device to the current family. Status 200 tags the device and registers its
     * channels. Statuses 406 and 514 go to fillNameAndRegister. A 404 goes through the retry
     * counter. Any other status, or a null result, reports failure.
     */
    private void bindDevice(final DeviceBase device) {
        final int familyId = FamilyManager.getId();
        ComponentLocator.getCoreDevService().bindDevice(device.id, familyId, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                onBindResult(status, (ApiResponse<ResultInfo>) result);
            }

            public void onBindResult(int status, ApiResponse<ResultInfo> result) {
                Logs.debug("AddBlueLockHelp", "bind dev status:" + status + ",result:" + result);
                if (result != null) {
                    switch (status) {
                        case 200: {
                            // The tag is the family id as text; for example, id 12 gives "12".
                            device.addTag(familyId + "");
                            registerChannels(device, result);
                            break;
                        }
                        case 406:
                        case 514: {
                            fillNameAndRegister(device, result);
                            break;
                        }
                        case 404: {
                            if (bindRetryCount >= 3) {
                                ToastUtils.showShort(AppContext.getInstance().getAppContext(), "设备不存在");
                                notifyFailure();
                            } else {
                                bindRetryCount += 1;
                            }
                            break;
                        }
                        default: {
                            notifyFailure();
                            break;

                        }
                    }
                } else {
                    notifyFailure();
                }
            }
        });
    }

    /**
     * Adds a connected Bluetooth link and a remote link, refreshes the device in DeviceCenter, and
     * then picks a serial on the main thread. The remote link starts Disconnected, or Sleep for a
     * door lock whose isBluetoothLock is true.
     */
    private void registerChannels(DeviceBase device, ApiResponse<ResultInfo> result) {
        BluetoothLink bluetoothLink = new BluetoothLink(device);
        bluetoothLink.setConnectState(DeviceConnectState.Connected);
        device.addChannel(bluetoothLink);
        RemoteLink remoteLink = new RemoteLink(device);
        remoteLink.setConnectState(DeviceConnectState.Disconnected);
        if (device.category == CategoryType.DoorLock) {
            if (((DoorLock) device).isBluetoothLock()) {
                remoteLink.setConnectState(DeviceConnectState.Sleep);
            }
        }
        device.addChannel(remoteLink);
        device.setCenterBox(null);

        DeviceCenter.getInstance().refreshDevice(device);

        // The parameters are not final, so final copies are needed for the anonymous Runnable.
        final ApiResponse<ResultInfo> finalResult = result;
        final DeviceBase finalDevice = device;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceSortHelper.getInstance().addOrderItem(finalDevice.id);
                finalDevice.name = ProductManager.DeviceFactory.getInstance().getProductName(finalDevice.productId);
                // Serial priority: the server's dev_sn if it is non-empty, then the BLE serial
                // from BluetoothManager (sent to the server first), and otherwise none. Each path
                // reports the device with isNewDevice false.
                if (finalResult.result != null && !TextUtils.isEmpty(finalResult.result.dev_sn)) {
                    finalDevice.devSn = finalResult.result.dev_sn;
                    notifyDeviceReady(finalDevice, false, finalResult);
                } else if (!TextUtils.isEmpty(BluetoothManager.getInstance().getBleDeviceSn())) {
                    updateDeviceSn(BluetoothManager.getInstance().getBleDeviceSn(), finalDevice, finalResult);
                } else {
                    notifyDeviceReady(finalDevice, false, finalResult);
                }
            }
        });
    }

    /**
     * devSn is set only when the server answers 200. The device is reported ready either way, so a
     * failed serial update does not fail the add.
     */
    private void updateDeviceSn(final String realDevicesn, final DeviceBase finalDevice, final ApiResponse<ResultInfo> finalResult) {
        ComponentLocator.getCoreDevService().bindDeviceSn(finalDevice.id, realDevicesn, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object result) {
                onSnUpdated(errorCode, (Boolean) result);
            }

            public void onSnUpdated(int errorCode, Boolean isSuccess) {
                if (errorCode == 200) {
                    finalDevice.devSn = realDevicesn;
                }
                notifyDeviceReady(finalDevice, false, finalResult);
            }
        });
    }

    /**
     * Keeps any name the device already has and falls back to the product name. This path reports
     * isNewDevice as true.
     */
    private void fillNameAndRegister(DeviceBase finalDevice, ApiResponse<ResultInfo> finalResult) {
        if (TextUtils.isEmpty(finalDevice.name)) {
            finalDevice.name = ProductManager.DeviceFactory.getInstance().getProductName(finalDevice.productId);
        }
        notifyDeviceReady(finalDevice, true, finalResult);
    }

    /**
     * The retry count is reset right away on the calling thread, and only the listener loop is
     * posted to the main thread.
     */
    public void notifyDeviceReady(final DeviceBase finalDevice, final boolean isNewDevice, final ApiResponse<ResultInfo> finalResult) {
        resetRetryCount();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceBindListener deviceBindListener : deviceListeners) {
                    deviceBindListener.onDeviceReady(finalDevice, isNewDevice, finalResult);
                }
            }
        });
    }

    private void notifyFailure() {
        resetRetryCount();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceBindListener deviceBindListener : deviceListeners) {
                    deviceBindListener.onFailure();
                }
            }
        });
    }

    public void addWifiListener(WifiConfigListener listener) {
        // The contains check means a listener added twice is still notified once per event.
        if (!wifiListeners.contains(listener)) {
            wifiListeners.add(listener);
        }
    }

    public void removeWifiListener(WifiConfigListener listener) {
        wifiListeners.remove(listener);
    }

    public void addDeviceListener(DeviceBindListener listener) {
        if (!deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    public void removeDeviceListener(DeviceBindListener listener) {
        deviceListeners.remove(listener);
    }
}
