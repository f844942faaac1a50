/*
 * Abstract base for one device cell in list or grid views. It wraps a DeviceBase and turns its
 * connection, battery, signal and status data into drawable ids, text and StateListener callbacks.
 * convertItemState is the central step: bind, isOnlineState and checkGridDeviceClick all derive
 * from it, and bind stores its result in state before dispatching to the listener. Status text
 * comes from getDeviceStatus, which also caches it in the status field, so bind and getBatteryIcon
 * refresh that field as a side effect. Subclasses fill the empty showStatus and showGridStatus
 * hooks and may override the battery-display and control-page defaults.
 */
package com.cydalin.ui.device.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapDevice;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.action.DeviceDialogHelper;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.util.DeviceSortHelper;

public abstract class DeviceItem {
    private static final String TAG = "DeviceItem";

    /**
     * Full-charge value. isLowBattery and getBatteryIcon start from it, so a device whose power
     * value cannot be read is treated as not low.
     */
    public static final int QUANTITY_BATTERY_NORMAL = 100;
    /**
     * Sentinel for devices that are neither CoAP V3 nor V4: for them, only a power reading of
     * exactly 1 counts as low.
     */
    public static final int QUANTITY_BATTERY_LOW = 1;

    /**
     * Last state computed by bind; it stays null until bind runs.
     */
    public ItemState state;
    public DeviceBase device;
    public boolean selected;
    public int batteryQuantity = QUANTITY_BATTERY_NORMAL;
    protected Context mContext;
    /**
     * Seeded in the constructor from the DeviceCenter attribute for the device id, then
     * overwritten by getDeviceStatus with the device's real-time status.
     */
    public String status = null;
    public int upgradeStatus = -1;//升级状态

    /**
     * The device must be non-null, because its id is read here to seed status.
     */
    public DeviceItem(DeviceBase device, Context context) {
        this.mContext = context;
        this.device = device;
        batteryQuantity = QUANTITY_BATTERY_NORMAL;
        status = DeviceCenter.getInstance().getDeviceAttribute(device.id);
    }

    /**
     * Returns true only when DeviceCenter reports Connected; Waiting, Sleep and Disconnected all
     * give false. The state is fetched twice, once for the log line and once for the check.
     */
    public static boolean getDeviceConnectState(DeviceBase device) {
        Logs.debug(TAG, "getDeviceConnectState:dev=" + DeviceCenter.getInstance().getConnectState(device));
        if (DeviceConnectState.Connected.equals(DeviceCenter.getInstance().getConnectState(device))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two overrides are checked before the remote adapter state. A DoorLock connected over BLE
     * counts as connected even when remote is down. An IPC that supports playback reports Sleep
     * whatever its remote state. Any remote state not listed in the switch leaves the default
     * Waiting.
     */
    public static ItemState convertItemState(DeviceBase dev) {
        ItemState result = ItemState.ItemStateWaiting;
        DeviceConnectState stateRemote = dev.getDeviceConnectState(AdapterType.Remote);

        Logs.debug(TAG, "convertItemState Remote state == " + stateRemote + ", dev == " + dev.id);

        if(dev instanceof DoorLock && dev.isBLEConnected()){
             return ItemState.ItemStateConnected;
        }
        if (dev instanceof BaseIPC && ((BaseIPC) dev).isPlaybackSupported()) {
            return ItemState.ItemStateSleep;
        }
        switch (stateRemote) {
            case Disconnected:
                result = ItemState.ItemStateDisconnected;
                break;
            case Waiting:
                result = ItemState.ItemStateWaiting;
                break;
            case Connected:
                result = ItemState.ItemStateConnected;
                break;
            case Sleep:
                result = ItemState.ItemStateSleep;
                break;
        }

        return result;
    }

    /**
     * 获取电量状态
     */
    public static boolean isLowBattery(DeviceBase deviceBase) {
        // The threshold depends on protocol version: CoAP V4 is low below 5 and V3 below 20, so a
        // reading of 15 is low on V3 but not on V4. With no device, or an empty DeviceCenter
        // attribute, the result is false because quantity is still 100.
        int quantity = QUANTITY_BATTERY_NORMAL;
        if (deviceBase == null || TextUtils.isEmpty(DeviceCenter.getInstance().getDeviceAttribute(deviceBase.id))) {
            return quantity == QUANTITY_BATTERY_LOW;
        }
        try {
            quantity = Integer.valueOf(deviceBase.getPowerValue());
            if (deviceBase.getCoapVer() == DeviceBase.COAP_V4) {
                if (quantity < 5) {
                    return true;
                } else {
                    return false;
                }
            }
            if (deviceBase.getCoapVer() == DeviceBase.COAP_V3) {
                if (quantity < 20) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for other versions, where only a reading of exactly 1 is low. Also reached after
        // a parse failure, where quantity keeps 100 and the result is false.
        return quantity == QUANTITY_BATTERY_LOW;
    }

    private static int getMdbBattery(DeviceBase device) {
        String maxVbattery = ((MdbDevice) device).getPowerValue();
        if (maxVbattery != null) {
            return Integer.valueOf(maxVbattery);
        }
        return QUANTITY_BATTERY_NORMAL;
    }

    /**
     * @return boolean 显示电池状态
     */
    public boolean needShowBatteryStatus() {
        // Base items show no battery indicator; overriding this turns it on.
        return false;
    }
    //================================ 辅助方法 ==========================================//

    public boolean isOnlineState() {
        // Every state except Disconnected counts as online, so Waiting and Sleep items are treated
        // as online.
        DeviceItem.ItemState state = DeviceItem.convertItemState(device);
        boolean isOnline = !DeviceItem.ItemState.ItemStateDisconnected.equals(state);
        return isOnline;
    }

    /**
     * @return 判断电池电量是否属于低电量
     */
    public boolean isLowBattery() {
        return isLowBattery(device);
    }

    /**
     * 显示电池状态
     */
    public int getBatteryIcon() {
        int quantity = 100;

        // The null check must come first because isOnlineState dereferences device. Calling
        // getDeviceStatus here also refreshes the status field. A missing device, an offline state
        // or empty status gives the offline battery icon.
        if (device == null || isOnlineState() == false || TextUtils.isEmpty(getDeviceStatus(this))) {
            return R.drawable.device_status_bettery_offlone;
        }

        try {
            quantity = Integer.valueOf(device.getPowerValue());
            // V3 and V4 devices delegate to DeviceMenuHelper with the parsed level and the
            // big-battery flag. Other versions fall through to the two-icon choice below.
            if (device.getCoapVer() == DeviceBase.COAP_V4 || device.getCoapVer() == DeviceBase.COAP_V3) {
                return DeviceMenuHelper.getBatteryIcon(quantity, device.isBigBattery());
            }
        } catch (Exception e) {
            // A non-numeric or missing power value shows the offline battery icon rather than a
            // level.
            e.printStackTrace();
            return R.drawable.device_status_bettery_offlone;
        }
        // For other versions, a value of exactly 1 shows the empty icon and anything else shows
        // the _1 icon.
        return quantity == QUANTITY_BATTERY_LOW ? R.drawable.device_status_bettery_none : R.drawable.device_status_bettery_1;
    }

    /**
     * Uses the offline drawable only when change is true and DeviceNameUtils reports the device
     * disconnected; otherwise uses the normal one.
     */
    public int getDeviceIcon(DeviceBase device, boolean change) {
        DeviceIcon deviceIcon = DeviceIcon.getDeviceIcon(device.category);
        if (DeviceNameUtils.isDisconnected(device) && change) {
            return deviceIcon.oflineId;
        } else {
            return deviceIcon.normalId;
        }
    }

    /**
     * 单个设备点击事件
     */
    public boolean checkDeviceClick(Context context) {
        // A device with an empty id is rejected with false.
        if (this.device != null && TextUtils.isEmpty(this.device.id) == true) {
            return false;
        }

        // A CoapDevice is not opened. The delete dialog is shown instead, with a callback that
        // ignores the result, and false is returned.
        if(this.device instanceof CoapDevice)
        {
            DeviceDialogHelper.deleteDevice(context, this.device, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int dataSource, Boolean result) {
                }
            });

            return false;
        }

        // Before returning true, the device's entry in the sort helper's order is cleared.
        // getInstance can return null here, hence the check.
        if (DeviceSortHelper.getInstance() != null) {
            DeviceSortHelper.getInstance().clearOrderItem(device.id);
        }
        return true;
    }

    /**
     * 处理区域内设备点击事件
     */
    public boolean checkGridDeviceClick(Context context) {
        // Same checks as checkDeviceClick plus one more: a disconnected device whose category's
        // parent type is Control is refused with a toast. DoorLockV4 devices are exempt from this
        // check.
        if (this.device != null && TextUtils.isEmpty(this.device.id) == true) {
            return false;
        }

        if(this.device instanceof CoapDevice)
        {
            DeviceDialogHelper.deleteDevice(context, this.device, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int dataSource, Boolean result) {

                }
            });

            return false;
        }else if(ItemState.ItemStateDisconnected.equals(convertItemState(this.device))
                && this.device.category.parentType().equals(CategoryType.Control) && !(this.device instanceof DoorLockV4))
        {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();

            return false;
        }

        if (DeviceSortHelper.getInstance() != null) {
            DeviceSortHelper.getInstance().clearOrderItem(device.id);
        }

        return true;
    }

    protected void showDeviceStatusView(TextView statusView, String status, int colorId) {
        statusView.setText(status);
        statusView.setTextColor(ResourceUtil.getColor(colorId));
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the string resource and passes it to the text overload, which sets the text and
     * colour and makes the view visible.
     */
    protected void showDeviceStatusView(TextView statusView, int statusId, int colorId) {
        showDeviceStatusView(statusView, ResourceUtil.getString(statusId), colorId);
    }

    /**
     * 根据设备类型显示不同的信息。子设备之类的
     */
    public void bind(TextView nameView, StateListener stateListener, TextView statusView, boolean onlyStatusText) {
        // The name view is optional; a null nameView skips it.
        if (nameView != null) {
            nameView.setText(getDeviceName(this.device));
        }

        // Recomputed on every bind and kept in the state field.
        state = convertItemState(device);

        Logs.debug(TAG, "state == " + state + ", dev == " + device.id);
        switch (state) {
            // Waiting is shown like Connected. Status text is written only when a view is given,
            // but onDeviceConnect fires either way. Item type 0 routes to showGridStatus and any
            // other value to showStatus.
            case ItemStateWaiting:
            case ItemStateConnected:
                if (stateListener.getItemType() == 0) {
                    if (statusView != null) {
                        showGridStatus(statusView, getDeviceStatus(this), onlyStatusText);
                    }
                } else {
                    if (statusView != null) {
                        showStatus(statusView, device.category, getDeviceStatus(this), onlyStatusText);
                    }
                }
                stateListener.onDeviceConnect();
                break;
            case ItemStateSleep:
                stateListener.onDeviceSleep();
                break;
            // Disconnected is the only state left here, and it reports offline.
            default:
                stateListener.onDeviceOffline();
                break;
        }
    }

    /**
     * 获取设备 信号图标
     */
    public int getSignalIcon() {
        // V4 DoorLocks and the IPC, MDB, Doorbell and DoorbellYW categories use the WiFi scale.
        // They pass -1 when not remote-connected so that the offline WiFi icon appears; all other
        // devices use the normal scale. Example: a remote-connected IPC with signal 30 gives
        // wifi_2.
        int signalValue = device.getSignal();
        if (device instanceof DoorLock && device.getCoapVer() == DeviceBase.COAP_V4) {
            return getWifiSignal(device.isRemoteConnected() ? signalValue : -1);
        } else if (device.category == CategoryType.IPC
                || device.category == CategoryType.MDB
                || device.category == CategoryType.Doorbell
                || device.category == CategoryType.DoorbellYW) {
            return getWifiSignal(device.isRemoteConnected() ? signalValue : -1);
        }
        return getNormalSignal(signalValue);
    }

    /**
     * 获取DeviceBase的名称
     */
    public String getDeviceName(DeviceBase deviceBase) {
        // Falls back from the device's own name to the product's default name looked up by
        // productId, then to an empty string. The empty string is also returned for a null device.
        if (deviceBase != null) {
            if (!TextUtils.isEmpty(deviceBase.name)) {
                return deviceBase.name;
            }
            // 如果名字为空，取默认名字
            ProductInfo productInfo = ProductManager.DeviceFactory.getInstance().getProductInfo(deviceBase.productId);
            if (productInfo != null) {
                return productInfo.getName();
            }
        }

        return "";
    }

    /** 显示列表方式才会调用 */
    public void showStatus(TextView statusView, CategoryType type, String status, boolean onlyStatusText) {

    }

    /** 显示宫格方式才会调用 */
    public void showGridStatus(TextView statusView, String status, boolean onlyStatusText) {

    }

    /**
     * 设备在线状态
     */
    public enum ItemState {
        ItemStateWaiting,//等待连接 ,设备无请求信息
        ItemStateDisconnected,//断开连接
        ItemStateConnected,//连接成功
        ItemStateSleep,//沉睡状态
    }

    public interface StateListener {
        /** 0-九宫格 1-列表 */
        public int getItemType();

        /** 设备在线 */
        public void onDeviceConnect();

        /** 设备断开连接 */
        public void onDeviceOffline();

        /** 设备沉睡中(IPC) */
        public void onDeviceSleep();
    }

    /**
     * Reads the real-time status from the holder's device and stores it in holder.status, so
     * calling it also refreshes that cache.
     */
    public String getDeviceStatus(DeviceItem holder) {
        String statusTmp = holder.device.getRealTimeStatus();
        holder.status = statusTmp;
        return statusTmp;
    }

    /**
     * Mapping by value: negative gives offline, 0–15 gives waft_none, 16–25 waft_4, 26–35 waft_3,
     * 36–45 waft_2 and above 45 waft_1. Example: 30 returns waft_3.
     */
    private int getNormalSignal(int value) {
        //<=15：5格信号  15—25：4格信号 25—35：3格信号 35-45：2格信号 >45：1格信号
        if (value < 0) {
            return R.drawable.device_status_waft_offlone;
        } else if (value >= 0 && value <= 15) {
            return R.drawable.device_status_waft_none;
        } else if (value > 15 && value <= 25) {
            return R.drawable.device_status_waft_4;
        } else if (value > 25 && value <= 35) {
            return R.drawable.device_status_waft_3;
        } else if (value > 35 && value <= 45) {
            return R.drawable.device_status_waft_2;
        } else if (value > 45) {
            return R.drawable.device_status_waft_1;
        }

        return R.drawable.device_status_waft_offlone;
    }

    /**
     * Zero maps to wifi_4. Any negative value, such as the -1 from getSignalIcon, falls through to
     * the offline icon.
     */
    public int getWifiSignal(int value) {
        // <=20：3格信号 20-50：2格信号 >50：1格信号，0：满格
        if (value == 0) {
            return R.drawable.device_status_wifi_4;
        } else if (value >= 1 && value <= 20) {
            return R.drawable.device_status_wifi_3;
        } else if (value >= 21 && value <= 50) {
            return R.drawable.device_status_wifi_2;
        } else if (value > 50) {
            return R.drawable.device_status_wifi_1;
        }
        return R.drawable.device_status_wifi_offlone;
    }

    /**
     * 点击设备进入控制页面，有的没有控制界面
     *
     * @return true:有控制页面
     */
    public boolean onShowControlPage(Context context) {

        // Base items report that a control page exists; overriding this can return false for
        // devices without one.
        return true;
    }
}
