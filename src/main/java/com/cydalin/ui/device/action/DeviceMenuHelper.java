/*
 * Static helpers for device screens: a per-device "more" popup menu, the delete-confirmation flow,
 * a set of CustomDialog factories, and mappings from Wi-Fi signal and battery values to drawable
 * ids. The popup's items come from string arrays chosen by device type and by whether the current
 * user is the family head. A click is routed by comparing the tapped label with string resources.
 * Deletion runs deleteDevice, then one or two confirmation dialogs, then doDeleteDevice, which
 * unbinds the device and reports the outcome by toast. Most dialog factories only configure a
 * dialog and leave showing it and handling its buttons to the caller.
 */
package com.cydalin.ui.device.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.cydalin.business.device.helper.DeviceBizHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.dialog.ModifyDevNameDialog;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.util.ScreenMetrics;

@SuppressLint("InflateParams")
public class DeviceMenuHelper {
    
    static long unsetId = -1L;
    
    /**
     * Returns null when the activity or device is null, so callers must check before calling
     * show(). The popup is only configured here, not shown. It is modal and 120 dp wide, anchored
     * to the given view and shifted by small pixel offsets. Its list selector is a transparent
     * ColorDrawable, so rows draw no selector highlight of their own.
     */
    public static ListPopupWindow createMoreMenu(final Activity activity, View anchor, final DeviceBase device) {
        if(activity == null || device == null) { return null; }
        final ListPopupWindow popup = new ListPopupWindow(activity);
        String[] menus = getMenuItems(activity, device);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popupwin_more_menu, menus);
        popup.setAdapter(adapter);
        popup.setWidth(ScreenMetrics.dpToPxScaled(120.0F));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnchorView(anchor);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_box_bg_round));
        popup.setListSelector(new ColorDrawable(0));
        popup.setModal(true);
        popup.setVerticalOffset(5);
        popup.setHorizontalOffset(-8);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logs.verbose("Menu", "Menu:"+parent.getAdapter().getItem(position));
                String txt = parent.getAdapter().getItem(position).toString();
                // Dispatch is by label text, not position, so one handler serves every array
                // getMenuItems can return. An empty label, or one that matches no branch, does
                // nothing except dismiss the popup.
                if(TextUtils.isEmpty(txt)) {}
                else if(txt.equals(activity.getString(R.string.titlebar_menu_device_rename))) {
                    // The cast requires the hosting activity to be a BaseSpotmauActivity; with any
                    // other Activity this branch throws ClassCastException.
                    new ModifyDevNameDialog((BaseSpotmauActivity)activity, device).show();
                }
                else if(txt.equals(activity.getString(R.string.titlebar_menu_device_log))) {
                    ActivityLauncher.doNothing(activity, device.id);
                }
                else if(txt.equals(activity.getString(R.string.titlebar_menu_device_info))) {
                    ActivityLauncher.openDeviceSettings(activity, device);
                }
                else if(txt.equals(activity.getString(R.string.titlebar_menu_delete_device))) {
                    // Passing true tells doDeleteDevice to finish the activity once the unbind
                    // reports status 200.
                    deleteDevice(activity, device, true);
                }
                else if(txt.equals(ResourceUtil.getString(R.string.titlebar_menu_curtain_type))) {
                    ActivityLauncher.openCurtainSetType(activity, device.id);
                }

                // Runs after every branch, including those that open a dialog or launch another
                // screen, so the popup never stays open behind them.
                popup.dismiss();
            }
        });
        return popup;
    }
    
    /**
     * Picks a string-array resource by device type first and family-head status second. Door locks
     * get their own pair of arrays. A Curtain uses the curtain array only when rollCurtain is
     * false and the user is the head; a non-head on such a curtain gets the same common member
     * array as other devices. Everything else, roll curtains included, falls to the common pair;
     * for example a roll curtain viewed by the head gets titlebar_menu_common.
     */
    private static String[] getMenuItems(Context ctx ,DeviceBase device) {
        String[] menus;
        if(device instanceof DoorLock) {
            if(FamilyManager.isFamilyHead()) {
                menus = ctx.getResources().getStringArray(R.array.titlebar_menu_doorlock);
            } else {
                menus = ctx.getResources().getStringArray(R.array.titlebar_menu_doorlock_member);
            }
        } else if (device instanceof Curtain && !((Curtain)device).rollCurtain) {
            if(FamilyManager.isFamilyHead()) {
                menus = ctx.getResources().getStringArray(R.array.titlebar_menu_curtain);
            } else {
                menus = ctx.getResources().getStringArray(R.array.titlebar_menu_common_member);
            }
        } else {
                menus = (FamilyManager.isFamilyHead()) ?
                        ctx.getResources().getStringArray(R.array.titlebar_menu_common) :
                        ctx.getResources().getStringArray(R.array.titlebar_menu_common_member);
        }
        return menus;
    }
    
    /**
     * Prefers the user-set name. When that is null or empty it falls back to the product name
     * looked up by productId. It returns an empty string for a null device or when no ProductInfo
     * is found.
     */
    public static String getDeviceName(DeviceBase device) {
        if (device != null) {
            if (!TextUtils.isEmpty(device.name)) {
                return device.name;
            } else {
                ProductInfo productInfo = ProductManager.DeviceFactory.getInstance().getProductInfo(device.productId);
                if (productInfo != null) {
                    return productInfo.getName();
                }
            }
        }

        return "";
    }


    /**
     * Only the family head may delete; anyone else gets a toast and the method returns. A CBox
     * goes through two confirmation dialogs (showCBoxDeleteTips, then showCBoxSecondDelete). Any
     * other device gets one dialog whose text comes from getDeleteHint. finishAfter is carried
     * unchanged through every step to doDeleteDevice.
     */
    public static void deleteDevice(final Activity activity, final DeviceBase device, final boolean finishAfter) {
        if (!FamilyManager.isFamilyHead()) {
            Toast.makeText(activity, R.string.not_header_cant_del_dev, Toast.LENGTH_SHORT).show();
            return;
        }

        if (device instanceof CBox) {
            showCBoxDeleteTips(activity, device, finishAfter);
        } else {
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(getDeleteHint(activity, device));
            dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
            dialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType,
                                           CustomDialog customDialog) {
                    switch (buttonType) {
                        case leftButton:
                            customDialog.dismiss();
                            break;
                        case rightButton:
                            // The delete request starts before this dialog is dismissed; its
                            // outcome is reported separately through doDeleteDevice's progress
                            // dialog and toast.
                            doDeleteDevice(activity, device, finishAfter);
                            customDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Scene usage is checked first, so an IpcDevice that a scene uses gets the scene warning
     * rather than the IPC-specific one.
     */
    private static String getDeleteHint(Activity activity, DeviceBase device) {
        if (SceneManager.getInstance().isDeviceUsedByScene(device)) {
            return activity.getResources().getString(R.string.normal_setting_del_dev_with_scenes_hint);
        } else if (device instanceof IpcDevice) {
            return activity.getResources().getString(R.string.ipc_setting_del_dev_hint);
        } else {
            return activity.getResources().getString(R.string.normal_setting_del_dev_hint);
        }
    }

    /**
     * First of the two CBox confirmations; its message depends on whether a scene uses the device.
     * Confirming dismisses this dialog before opening the second, so only one is on screen at a
     * time. Cancelling ends the flow with nothing deleted.
     */
    private static void showCBoxDeleteTips(final Activity activity, final DeviceBase device, final boolean finishAfter) {
        String firstTips;
        if (SceneManager.getInstance().isDeviceUsedByScene(device)) {
            firstTips = activity.getResources().getString(R.string.cbox_del_tips_first_with_scene);
        } else {
            firstTips = activity.getResources().getString(R.string.cbox_del_tips_first);
        }

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.common_important_tips);
        dialog.setMessage(firstTips);
        dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
        dialog.setTitleColor(R.color.public_color_main);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType,
                                       CustomDialog customDialog) {
                switch (buttonType) {
                    case leftButton:
                        customDialog.dismiss();
                        break;
                    case rightButton:
                        customDialog.dismiss();
                        showCBoxSecondDelete(activity, device, finishAfter);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Second CBox confirmation; only its OK button reaches doDeleteDevice, and cancel here still
     * deletes nothing.
     */
    private static void showCBoxSecondDelete(final Activity activity, final DeviceBase device, final boolean finishAfter) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(R.string.cbox_del_tips_second);
        dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
        dialog.setTitle(R.string.common_important_tips);
        dialog.setTitleColor(R.color.public_color_main);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType,
                                       CustomDialog customDialog) {
                switch (buttonType) {
                    case leftButton:
                        customDialog.dismiss();
                        break;
                    case rightButton:
                        doDeleteDevice(activity, device, finishAfter);
                        customDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a progress dialog and asks DeviceBizHelper to unbind the device. The callback cancels
     * the progress dialog and toasts success or failure. Only status 200 counts as success; any
     * other status shows the failure toast and leaves the activity open. On success the activity
     * is finished only when finishAfter is true.
     */
    private static void doDeleteDevice(final Activity activity, final DeviceBase device, final boolean finishAfter){
        final ProgressDialogHelper progress = new ProgressDialogHelper(activity);
        progress.show("正在删除设备");
        DeviceBizHelper.unbindDevice(null, device, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                // The result is cast to Boolean, but only the status decides the outcome; the
                // Boolean value is not read.
                handleDeleteResult(status, (Boolean) result);
            }

            public void handleDeleteResult(int status, Boolean data) {
                progress.cancel();
                if (status == 200) {
                    Toast.makeText(activity, R.string.ipc_setting_del_dev_success, Toast.LENGTH_SHORT).show();
                    if (finishAfter) {
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, R.string.ipc_setting_del_dev_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns 1 for the five listed categories and 0 for every other category. deviceInfo must not
     * be null, and a null category makes the enum switch throw NullPointerException.
     */
    public static int getDeviceKind(DeviceBase deviceInfo){
        switch (deviceInfo.category) {
            case SensorInfrared:
            case SensorTemperHumidity:
            case DoorLock:
            case DoorLockYW:
            case SensorDoorContact: {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns null when activity is null. Otherwise it returns a configured but unshown dialog
     * whose buttons are handled entirely by the caller's callback.
     */
    public static CustomDialog createRebootDialog(Activity activity, CustomDialog.DialogCallback callback) {
        if(activity == null) { return null; }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(R.string.cbox_reboot_hint);
        dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * Unlike the other factories, this one shows the dialog itself and handles its own button. The
     * dialog is made non-cancelable with a single button, and any button press cancels it. The
     * returned dialog is already visible.
     */
    public static CustomDialog createCurtainBoundDialog(Activity activity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        dialog.showSingleButton();
        dialog.setMessage(R.string.curtain_bound_hint);
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * devName is substituted into the formatted message. Returns null when activity is null.
     */
    public static CustomDialog createBluetoothOpenDialog(Activity activity, String devName, CustomDialog.DialogCallback callback) {
        if(activity == null) { return null; }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(ResourceUtil.getFormattedString(R.string.firmware_open_bluetooth_content, new Object[]{devName}));
        dialog.setButtonTexts(R.string.common_cancel, R.string.firmware_open_bluetooth);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * Uses a custom layout as the body instead of message text. Returns null when activity is
     * null.
     */
    public static CustomDialog createUpgradeDialog(Activity activity, CustomDialog.DialogCallback callback) {
        if(activity == null) { return null; }
        CustomDialog dialog  = new CustomDialog(activity);
        dialog.setContentView(R.layout.lock_add_upgrade_dialog);
        dialog.setButtonTexts(R.string.firmware_upgrade_dialog_cancel, R.string.firmware_wifi_ble_upgrade_dialog_sure);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * Sets title, message and a custom content layout together. There is no null check, so the
     * activity goes straight to the CustomDialog constructor.
     */
    public static CustomDialog createBluetoothFailDialog(Activity activity, CustomDialog.DialogCallback callback) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.lock_add_bluetooth_fail);
        dialog.setMessage(R.string.lock_add_bluetooth_fail_try);
        dialog.setContentView(R.layout.lock_add_pop_blue_failed);
        dialog.setButtonTexts(R.string.btn_cancle, R.string.lock_add_bluetooth_fail_cancel);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * First of the two MDB delete confirmations. Unlike deleteDevice, it performs no family-head
     * check before offering deletion.
     */
    public static void confirmDeleteMdb(final Activity activity, final DeviceBase device, final boolean finishAfter) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(R.string.mdb_setting_del_dev_hint);
        dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    // The right button opens the second confirmation and then falls through into
                    // the left-button case, so both buttons close this dialog with cancel().
                    case rightButton:
                        showMdbSecondDelete(activity, device, finishAfter);
                    case leftButton:
                        customDialog.cancel();
                        break;
                    default: break;
                }
            }
        });
        dialog.show();
    }

    /**
     * The second step shows the mdb_del_dialog layout under a title. OK deletes through
     * doDeleteDevice with the same finishAfter flag; Cancel only dismisses.
     */
    public static void showMdbSecondDelete(final Activity activity, final DeviceBase device, final boolean finishAfter) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.mdb_setting_del_dev_second_title);
        dialog.setContentView(R.layout.mdb_del_dialog);
        dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    case leftButton:
                        customDialog.dismiss();
                        break;
                    case rightButton:
                        DeviceMenuHelper.doDeleteDevice(activity, device, finishAfter);
                        customDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    public static CustomDialog createMdbVoiceDeleteDialog(Activity activity, CustomDialog.DialogCallback callback) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(R.string.mdb_setting_del_voice_hint);
        dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * Delegates to createMessageDialog with the GPS-off text, so it gets that method's fixed
     * button labels.
     */
    public static CustomDialog createGpsOffDialog(Activity activity, CustomDialog.DialogCallback callback) {
        return createMessageDialog(ResourceUtil.getString(R.string.lock_add_gpsoff_content), activity, callback);
    }

    /**
     * Whatever message is passed, the right button is labelled with the GPS-open string and the
     * left with cancel; the caller's callback handles both.
     */
    public static CustomDialog createMessageDialog(String message, Context context, CustomDialog.DialogCallback callback) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        dialog.setButtonTexts(R.string.common_cancel, R.string.lock_add_gpsoff_open);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * Configured but not shown; the Wi-Fi-empty cancel and confirm labels go on the buttons, and
     * the caller's callback handles the presses.
     */
    public static CustomDialog createWifiEmptyDialog(Context context, CustomDialog.DialogCallback callback) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(R.string.mdb_set_wifi_empty_hint);
        dialog.setButtonTexts(R.string.mdb_set_wifi_empty_cancel, R.string.mdb_set_wifi_empty_sure);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * Maps a signal value to a drawable: 0 gives wifi_4, 1–20 wifi_3, 21–50 wifi_2, above 50
     * wifi_1, and any negative value the offline icon. So smaller non-negative numbers select the
     * higher-numbered icon; for example 35 falls in the 21–50 band and returns
     * device_status_wifi_2.
     */
    public static int getWifiSignalIcon(int wifiSignal){
        if(wifiSignal == 0){
            return R.drawable.device_status_wifi_4;
        } else if((wifiSignal >= 1) && (wifiSignal <= 20)){
            return R.drawable.device_status_wifi_3;
        } else if((wifiSignal >= 21) && (wifiSignal <= 50)){
            return R.drawable.device_status_wifi_2;
        } else if(wifiSignal > 50){
            return R.drawable.device_status_wifi_1;
        } else {
            return R.drawable.device_status_wifi_offlone;
        }
    }

    /**
     * -3 returns the electricity-offline icon and -1 the electricity_1 icon; both are checked
     * before the range tests. Any other negative value gives the battery-offline icon. Then 0–9
     * gives the empty icon, 10–19 a low icon, 20–49 bettery_3, 50–79 bettery_2, and 80 or more
     * bettery_1. isCharging matters only in the 10–19 band; for example 15 while charging returns
     * device_status_bettery_lowelectricity2.
     */
    public static int getBatteryIcon(int battery, boolean isCharging) {
        if(battery == -3) {
            return R.drawable.device_status_electricity_offlone;
        } else if(battery == -1) {
            return R.drawable.device_status_electricity_1;
        } else {
            int batteryIco;
            if(battery < 10) {
                if(battery < 0) {
                    batteryIco = R.drawable.device_status_bettery_offlone;
                } else {
                    batteryIco = R.drawable.device_status_bettery_none;
                }
            } else if(battery < 20) {
                batteryIco = isCharging ? R.drawable.device_status_bettery_lowelectricity2 :
                                          R.drawable.device_status_bettery_lowelectricity;
            } else if(battery < 50) {
                batteryIco = R.drawable.device_status_bettery_3;
            } else if(battery < 80) {
                batteryIco = R.drawable.device_status_bettery_2;
            } else {
                batteryIco = R.drawable.device_status_bettery_1;
            }
            return batteryIco;
        }
    }

}
