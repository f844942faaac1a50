/*
 * Shows one device row of the device list and fills it from a DeviceItem: icon, name, battery and
 * signal icons, an online or offline badge, door-lock labels, a Bluetooth or sleep icon, and a
 * firmware-upgrade marker read from cached upgrade info. A tap on the status area opens the LED
 * light screen or the device detail screen. A long press opens a device menu when the user has
 * manage permission. A tap on the settings area opens device settings, and usage events are logged
 * for these actions. RecyclerView reuses the holder, so refreshItem first hides every optional
 * indicator and then turns on only what applies to the new device.
 */
package com.cydalin.ui.device.tab;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.led.LedLightDevice;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.device.view.DeviceMenu;
import com.cydalin.ui.group.GroupHelper;

/**
 * 设备列表item hold view
 */
public class DeviceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private DeviceIconView iconView;
    private TextView nameText;
    private TextView statusText, lockStatusText;
    private TextView lowBatteryText;
    /**
     * The row currently bound; all click handlers read it, so it changes whenever the holder is
     * rebound.
     */
    private DeviceItem deviceItem;
    private Context context;
    private ImageView batteryIcon, wifiIcon, bluetoothIcon;
    private View upgradeIcon, savePowerIcon, sleepIcon;
    /**
     * Public so that DeviceTabAdapter can anchor its guide dialogs to the status area and the
     * settings button of the first row.
     */
    public LinearLayout statusLayout;
    public ConstraintLayout settingButton;

    public DeviceItemViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        iconView = (DeviceIconView) itemView.findViewById(R.id.device_icon);
        nameText = (TextView) itemView.findViewById(R.id.text_name);
        lowBatteryText = (TextView) itemView.findViewById(R.id.low_battery);
        statusText = (TextView) itemView.findViewById(R.id.text_status);
        lockStatusText = (TextView) itemView.findViewById(R.id.text_lock_status);
        batteryIcon = (ImageView) itemView.findViewById(R.id.image_battery);
        wifiIcon = (ImageView) itemView.findViewById(R.id.image_wifi);
        upgradeIcon = itemView.findViewById(R.id.image_upgrade);
        savePowerIcon = itemView.findViewById(R.id.image_save_power);
        bluetoothIcon = (ImageView) itemView.findViewById(R.id.image_bluetooth);
        sleepIcon = itemView.findViewById(R.id.image_sleep);
        settingButton = (ConstraintLayout) itemView.findViewById(R.id.ll_setting);
        statusLayout = (LinearLayout) itemView.findViewById(R.id.ll_device_status);
        // The settings area may be missing from the layout, so its listener is set only when it is
        // found; the status area is expected to exist.
        if (settingButton != null)
            settingButton.setOnClickListener(this);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first bind deviceItem is null, and a tap does nothing.
                if (deviceItem != null && deviceItem.device != null) {
                    if (deviceItem.device instanceof LedLightDevice) {
                        ActivityLauncher.openLedLight(context, deviceItem.device.id);
                    } else {
                        ActivityLauncher.openDeviceDetail(context, deviceItem.device.id, -1);
                    }
                    UsageLogger.uploadBehaviorEvent("sb", "sb-caokong", "sb-caokong", 1, deviceItem.device.id);
                }
            }
        });
        statusLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMoreMenu();
                // showMoreMenu runs either way and does its own permission check; the long press
                // is consumed only when family info exists.
                return (FamilyManager.loadFamilyInfo() != null);
            }
        });
    }

    /**
     * Items without a device return at once and keep the previous content and margins. Margins:
     * the first row gets the list margin on top; a last row that is not also first gets the item
     * interval on top and the list margin below; a one-item list takes the first-row branch and
     * has no bottom margin.
     */
    public void bind(DeviceItem item, boolean isFirst, boolean isLast) {
        if (item.device == null) {
            return;
        }
        refreshItem(item);
        int margin = (int) context.getResources().getDimension(R.dimen.public_list_margin);
        int marginTop = (int) context.getResources().getDimension(R.dimen.device_list_item_interval);
        // The new params copy the current ones, so the left and right margins are kept while top
        // and bottom are replaced.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemView.getLayoutParams());
        if (isLast && !isFirst) {
            params.setMargins(params.leftMargin, marginTop, params.rightMargin, margin);
        } else if (isFirst) {
            params.setMargins(params.leftMargin, margin, params.rightMargin, 0);
        } else {
            params.setMargins(params.leftMargin, marginTop, params.rightMargin, 0);
        }
        itemView.setLayoutParams(params);
    }

    private void refreshItem(final DeviceItem item) {
        deviceItem = item;

        iconView.setShowStatus(true);
        iconView.setIconByDevice(item.device);

        nameText.setText(deviceItem.getDeviceName(item.device));

        // Hidden first so that a recycled row never keeps the previous device's marker; the
        // callback shows it only when the returned data carries the id that was requested, and a
        // null payload leaves it hidden.
        upgradeIcon.setVisibility(View.GONE);
        DevUpgradeManager.getInstance().getCachedUpgradeInfo(item.device.id, new ResultCallback() {
            @Override
            public void onResultCallback(int errCode, Object payload) {
                handleUpgradeData(errCode, (DevUpgradeData) payload);
            }

            public void handleUpgradeData(int errCode, DevUpgradeData devUpgradeData) {
                if (devUpgradeData != null) {
                    if (devUpgradeData.getDevId().equals(item.device.id)) {
                        upgradeIcon.setVisibility(devUpgradeData.isShouldUpgrade()
                                ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
        // Only the categories listed in hasBattery show a battery icon.
        if (hasBattery(item.device.category)) {
            batteryIcon.setVisibility(View.VISIBLE);
            batteryIcon.setImageResource(deviceItem.getBatteryIcon());
        } else {
            batteryIcon.setVisibility(View.GONE);
        }
        wifiIcon.setVisibility(View.VISIBLE);
        wifiIcon.setImageResource(deviceItem.getSignalIcon());

        // All optional indicators are reset here. statusText becomes INVISIBLE rather than GONE,
        // so it keeps its space in the layout until a branch below fills it.
        savePowerIcon.setVisibility(View.GONE);
        lowBatteryText.setVisibility(View.GONE);
        sleepIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.INVISIBLE);

        lockStatusText.setVisibility(View.GONE);

        Logs.debug("DeviceViewHolder", "adapter refresh online == " + deviceItem.isOnlineState()
                + ",dev == " + item.device.id);

        // An offline device gets a grey name and the offline badge, and the door-lock status
        // labels are not evaluated.
        if (!deviceItem.isOnlineState()) {
            nameText.setTextColor(context.getResources().getColor(R.color.public_color_text_offline));
            statusText.setVisibility(View.VISIBLE);
            statusText.setBackgroundResource(R.drawable.shape_solid_offline_right);
            statusText.setText(R.string.device_list_offline);
            statusText.setTextColor(context.getResources().getColor(R.color.public_color_white));
        } else {
            nameText.setTextColor(context.getResources().getColor(R.color.public_color_main));
            // refreshDoorLockStatus acts only on door locks; it runs before showStatus, which
            // receives the same statusText.
            refreshDoorLockStatus();

            item.showStatus(statusText, deviceItem.device.category, deviceItem.device.getRealTimeStatus(), true);
        }

        // 门锁蓝牙状态
        if (item.device instanceof DoorLock && ((DoorLock) item.device).supportsOfflineUnlock()) {
            // Door locks that support offline unlock keep the Wi-Fi icon only when they report
            // being a Wi-Fi lock.
            wifiIcon.setVisibility(!((DoorLockV4) item.device).isWifiLock() ? View.GONE : View.VISIBLE);

            boolean bleConnected = item.device.isBLEConnected();
            bluetoothIcon.setVisibility(View.VISIBLE);
            bluetoothIcon.setImageResource(bleConnected
                    ? R.drawable.device_status_bluetooth_1 : R.drawable.device_status_bluetooth_offlone);
            // This block runs after the online/offline branch and can override it: with Bluetooth
            // disconnected and the lock asleep, only the sleep icon remains of the Bluetooth,
            // battery and Wi-Fi icons.
            if (!bleConnected) {
                if (item.device.isSleep()) {
                    sleepIcon.setVisibility(View.VISIBLE);
                    bluetoothIcon.setVisibility(View.GONE);
                    batteryIcon.setVisibility(View.GONE);
                    wifiIcon.setVisibility(View.GONE);
                } else {
                    sleepIcon.setVisibility(View.GONE);
                }
            }
        } else {
            bluetoothIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for the listed battery-powered categories; every other category falls to
     * false.
     */
    private boolean hasBattery(CategoryType categoryType) {
        boolean isHasBattery = false;
        switch (categoryType) {
            case SensorDoorContact:
            case SensorInfrared:
            case DoorLock:
            case DoorLockYW:
            case MDB:
            case WaterSensor:
            case SmokeSensor:
            case Doorbell:
            case DoorbellYW:
                isHasBattery = true;
                break;
            default:
                isHasBattery = false;
        }
        return isHasBattery;
    }

    /**
     * Applies to door locks shown as online. The badge is hidden and comes back only for
     * always_open == 1 when isModel2005Or2006 is false. freeze == 1 takes precedence over mode ==
     * 0 for the lock label. mode == 2 adds the save-power icon on its own.
     */
    private void refreshDoorLockStatus() {
        if (deviceItem.device instanceof DoorLock) {
            statusText.setVisibility(View.GONE);
            LockStatusResPayload payload = (LockStatusResPayload) deviceItem.device
                    .transformRealTimeStatus(deviceItem.device.getRealTimeStatus());

            if (payload != null) {
                if (!((DoorLock) deviceItem.device).isModel2005Or2006() && payload.always_open == 1) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setBackgroundResource(R.drawable.shape_solid_danger_right);
                    statusText.setText(R.string.doorlock_always_open_status);
                    statusText.setTextColor(context.getResources().getColor(R.color.tab_list_alert_text_color));
                }

                if (payload.freeze == 1) {
                    lockStatusText.setVisibility(View.VISIBLE);
                    lockStatusText.setBackgroundResource(R.drawable.shape_solid_offline_right);
                    lockStatusText.setText(R.string.doorlock_mode_freeze);
                    lockStatusText.setTextColor(context.getResources().getColor(R.color.public_color_text_offline));
                } else if (payload.mode == 0) {// 门锁模式切换中
                    lockStatusText.setVisibility(View.VISIBLE);
                    lockStatusText.setBackgroundResource(R.drawable.shape_solid_offline_right);
                    lockStatusText.setText(R.string.doorlock_mode_switching);
                    lockStatusText.setTextColor(context.getResources().getColor(R.color.public_color_text_offline));
                }

                if (payload.mode == 2) {// 门锁低功耗状态
                    savePowerIcon.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Does nothing before a bind or without manage permission for this device; the usage event is
     * logged only when the menu is shown.
     */
    public void showMoreMenu() {
        if (deviceItem == null || deviceItem.device == null) return;
        if (!GroupHelper.GroupPermissionHelper.hasManagePermission(deviceItem.device)) {
            return;
        }
        showPopupMenu(context, itemView);
        UsageLogger.uploadBehaviorEvent("buju-shebei", "buju-shebei-changan", "buju-shebei-changan", 1, null);
    }

    /**
     * Created on the first menu request and then reused with each new device; the holder's context
     * is cast to Activity, so the row must be inflated with an Activity context.
     */
    private DeviceMenu moreMenu;

    private void showPopupMenu(Context context, View v) {
        if (moreMenu == null) {
            moreMenu = new DeviceMenu((Activity) context, DeviceMenu.MENU_TYPE_DEVICE);
        }
        moreMenu.setDevice(deviceItem.device);
        moreMenu.showAtBottom(v);
    }

    /**
     * Reads deviceItem.device, so it relies on the holder having been bound before the settings
     * area is tapped.
     */
    @Override
    public void onClick(View v) {
        openDeviceSetting(v);
        UsageLogger.uploadBehaviorEvent("sb", "sb-shezhi", "sb-shezhi", 1, deviceItem.device.id);
    }

    private void openDeviceSetting(View v) {
        ActivityLauncher.openDeviceSettings(context, deviceItem.device);
    }
}
