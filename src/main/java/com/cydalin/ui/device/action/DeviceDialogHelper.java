/*
 * Builds the app's confirmation dialogs and drives device deletion. The three-argument
 * deleteDevice and deleteUnsupportedDevices gather a list, and showDeleteConfirm lists the device
 * names. On the right button it calls the four-argument deleteDevice for each device, which shows
 * progress, unbinds the device through DeviceBizHelper and reports to the callback. The dialog
 * factories only preset message, button texts and whether the dialog may be cancelled; several
 * alias methods forward to them unchanged.
 */
package com.cydalin.ui.device.action;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.business.device.helper.DeviceBizHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager.DeviceFactory;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceDialogHelper {

    /**
     * Unbinds one device without asking. context must be a BaseSpotmauActivity, since it is cast
     * for the progress dialog and for finish(). A null device reports (-1, false) at once;
     * otherwise the callback receives the unbind response code, with true only for 200, and a
     * failure toast follows on any other code.
     */
    public static void deleteDevice(final Context context, final DeviceBase device, final ResultCallback<Boolean> callback, final boolean closePageAfterDel) {
        if (device == null) {
            if (null != callback) {
                callback.onResultCallback(-1, false);
            }
            return;
        }
        final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper((BaseSpotmauActivity) context);
        progressDialogHelper.show("正在删除设备");
        DeviceBizHelper.unbindDevice(null, device, new ResultCallback<Boolean>(){
            @Override
            public void onResultCallback(int responseCode, Boolean result) {
                // The progress dialog is closed on every reply, before the branches.
                progressDialogHelper.cancel();
                Logs.debug("DeviceChildUtils", "family:unbindDevice"+responseCode);
                if (200 == responseCode) {
                    // With closePageAfterDel the hosting activity finishes before the callback
                    // runs; showDeleteConfirm passes false.
                    if (closePageAfterDel) ((BaseSpotmauActivity) context).finish();
                    if (callback != null) callback.onResultCallback(responseCode, true);
                } else {
                    if (callback != null) callback.onResultCallback(responseCode, false);
                    progressDialogHelper.showToastText("删除失败");
                }
            }
        });
    }
    /**
     * Non-cancelable dialog with the common cancel and OK texts; neither back nor outside touches
     * dismiss it.
     */
    public static CustomDialog createConfirmDialog(Context context, int res) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(res);
        dialog.setCancelable(false);
        dialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    /**
     * Cancelable counterpart: the caller picks both button texts by resource id, and back or
     * outside touches dismiss it.
     */
    public static CustomDialog createChoiceDialog(Context context, int res, int txtLeftId, int txtRightId) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(res);
        dialog.setCancelable(true);
        dialog.setButtonTexts(txtLeftId, txtRightId);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    /** Same as createChoiceDialog. */
    public static CustomDialog createDialog(Context context, int res, int txtLeftId, int txtRightId) {
        return createChoiceDialog(context, res, txtLeftId, txtRightId);
    }

    /** Same as createChoiceDialog. */
    public static CustomDialog createTwoOptionDialog(Context context, int res, int txtLeftId, int txtRightId) {
        return createChoiceDialog(context, res, txtLeftId, txtRightId);
    }

    /** Same as createConfirmDialog. */
    public static CustomDialog createDialog(Context context, int res) {
        return createConfirmDialog(context, res);
    }

    /** Same as createConfirmDialog. */
    public static CustomDialog createMessageDialog(Context context, int res) {
        return createConfirmDialog(context, res);
    }

    /** Same as createConfirmDialog: left cancels, right retries. */
    public static CustomDialog createRetryDialog(Context context, int res) {
        return createConfirmDialog(context, res);
    }

    /** Same as deleteUnsupportedDevices. */
    public static void loadDeviceStatus(Context context, ResultCallback<Boolean> callback) {
        deleteUnsupportedDevices(context, callback);
    }
    //删除所有不支持的设备
    public static void deleteUnsupportedDevices(Context context, ResultCallback<Boolean> callback) {
        if (!FamilyManager.isFamilyHead()) {
            return;
        }
        List<DeviceBase> deviceList = getUnsupportedDevices();

        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }

        // Deletion waits for the user's confirmation; callback is handed on and is invoked by each
        // per-device deletion after the right button is pressed.
        showDeleteConfirm(context, deviceList, callback);
    }
    //删除一个指定的设备
    public static void deleteDevice(Context context, DeviceBase deviceBase, ResultCallback<Boolean> callback) {
        if (deviceBase == null) {
            return;
        }
        if (!FamilyManager.isFamilyHead()) {
            ToastUtils.showShort(context, R.string.dev_del_toast_msg_hint);
            return;
        }
        List<DeviceBase> deviceList = new ArrayList<>();
        deviceList.add(deviceBase);
        showDeleteConfirm(context, deviceList, callback);
    }


    /**
     * The right button deletes every device in list, each through its own unbind request, then
     * closes the dialog; the left button only closes it. Back and outside touches are ignored.
     */
    private static void showDeleteConfirm(final Context context, final List<DeviceBase> list, final ResultCallback<Boolean> callback) {
        String deviceListStr = buildDeviceNameList(list);
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(ResourceUtil.formatString(R.string.dev_del_dialog_msg_hint, new Object[]{deviceListStr}));
        dialog.setCancelable(false);
        dialog.setButtonTexts(R.string.dev_del_dialog_right_btn_txt, R.string.dev_del_dialog_left_btn_txt);
        dialog.setLeftButtonTextColor(ResourceUtil.getColor(R.color.public_color_main));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    case rightButton:
                        Logs.debug("DeviceChildUtils", "Del unsupport dev..." );
                        // Each call starts its own unbind and progress dialog without waiting for
                        // the previous one, so with three devices callback is reported to once per
                        // device's reply, three times in all.
                        for (DeviceBase deviceBase : list) {
                            deleteDevice(context, deviceBase, callback, false);
                        }
                        customDialog.cancel();
                        break;

                    case leftButton:
                        customDialog.cancel();
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Quotes each name and separates them with commas; for example, names Lamp and Plug give
     * "Lamp","Plug". Null entries add no name.
     */
    private static String buildDeviceNameList(List<DeviceBase> list) {
        StringBuilder builder = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            DeviceBase base = list.get(i);
            if (base == null) {
                continue;
            }
            builder.append("\"").append(base.name).append("\"");
            if (i != size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Keeps each device from DeviceCenter whose productId is not in the factory's supported id
     * list; with every id supported the result is empty, which deleteUnsupportedDevices treats as
     * nothing to do.
     */
    private static List<DeviceBase> getUnsupportedDevices() {
        List<DeviceBase> allDevices = DeviceCenter.getInstance().getDevices();
        List<DeviceBase> unsupportDeviceList = new ArrayList<DeviceBase>();
        List<Integer> supportProductIds = DeviceFactory.getInstance().getSupportedProductIds();

        DeviceBase deviceBase;
        for (Iterator<DeviceBase> iter = allDevices.iterator(); iter.hasNext();) {
            if (!supportProductIds.contains((deviceBase = iter.next()).productId))
                unsupportDeviceList.add(deviceBase);
        }

        return unsupportDeviceList;
    }
}
