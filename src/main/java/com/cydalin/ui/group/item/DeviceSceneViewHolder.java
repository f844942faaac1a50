/*
 * Shows one device or scene of a zone in a SettingItemView, and lets the family head remove a
 * device from the zone with a long press. bind stores the bound object in data, which the
 * long-press handler and delDevice read later. A long press on a device opens a popup, the popup
 * opens a confirm dialog, and confirming re-binds the zone to its device list without this device.
 * The result is reported by toast.
 */
package com.cydalin.ui.group.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.bean.DeviceIcon;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.net.HttpURLConnection;
import java.util.List;

public class DeviceSceneViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    private SettingItemView settingItemView;
    private ProgressDialogHelper mProgressUtil;
    private Activity mContext;
    /**
     * Holds the last bound DeviceBase or ControlScene. It decides whether a long press offers
     * deletion and which device gets removed.
     */
    private Object data;
    /**
     * Id of the zone being shown. The zone is looked up again from this id on each long press and
     * each delete.
     */
    private int groupId;
    private ListPopupMenu mDelWindow;


    public DeviceSceneViewHolder(Context context, View itemView,int groupId) {
        super(itemView);
        // The context is cast to Activity, so this holder must be built with an Activity.
        mContext = (Activity) context;
        this.groupId = groupId;
        settingItemView = (SettingItemView) itemView;
        settingItemView.setOnLongClickListener(this);
        mProgressUtil = new ProgressDialogHelper(mContext);
    }


    public void bind(Object bean, boolean isDivideLine) {
        settingItemView.setItemLine(!isDivideLine);
        // An object that is neither a device nor a scene leaves the view and data as the previous
        // bind set them.
        if (bean instanceof DeviceBase) {
            DeviceBase device = (DeviceBase) bean;
            bindDevice(device);
        } else if (bean instanceof ControlScene) {
            ControlScene controlScene = (ControlScene) bean;
            bindContrlScene(controlScene);
        }
    }

    private void bindDevice(DeviceBase device) {
        data = device;
        settingItemView.getTitleTextView().setText(DeviceMenuHelper.getDeviceName(device));
        settingItemView.setAvatar(DeviceIcon.getDeviceIcon(device.category).normalId);
    }


    private void bindContrlScene(ControlScene controlScene) {
        data = controlScene;
        settingItemView.getTitleTextView().setText(controlScene.name);
        settingItemView.setAvatar(SceneIcon.getSceneIconByName(controlScene.icon).getIconOn());
    }

    @Override
    public boolean onLongClick(View v) {
        // Deletion is offered only when the row holds a device, the user is the family head, and
        // the zone exists and is not expanded. Otherwise false is returned, so the long press is
        // not consumed.
        DeviceGroup zone = ComponentLocator.getDeviceSceneManager().getZoneById(groupId);
        if (data instanceof DeviceBase && FamilyManager.isFamilyHead() && zone !=null && !zone.isExpanded()) {
            // The popup is built on first use and reused for later long presses on this holder.
            if (mDelWindow == null) {
                mDelWindow = new ListPopupMenu(mContext);
                mDelWindow.setData(ResourceUtil.getStringArray(R.array.zone_member_del));
                mDelWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            // Only the first entry has an action. Any other entry just closes the
                            // popup.
                            case 0:
                                showDelDeviceDialog();
                                break;
                            default:
                                break;
                        }
                        mDelWindow.dismiss();
                    }
                });
            }
            mDelWindow.showAtBottom(v);
            return true;
        }
        return false;
    }

    private void showDelDeviceDialog() {
        CustomDialog mLogoutDialog = new CustomDialog(mContext);
        mLogoutDialog.setTitle(ResourceUtil.getString(R.string.common_dialog_title));
        mLogoutDialog.setMessage(ResourceUtil.getString(R.string.room_detail_dev_del_hint));
        mLogoutDialog.setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        mLogoutDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dia) {
                // Only the right (OK) button deletes. Either button closes the dialog.
                if (buttontype == CustomDialog.ButtonType.rightButton) {
                    delDevice();
                }
                dia.dismiss();
            }
        });
        mLogoutDialog.show();
    }


    private void delDevice() {
        mProgressUtil.show(ResourceUtil.getString(R.string.room_dev_del_ing));
        // Takes the zone's current device list, drops this row's device and sends the rest to
        // bindDevices, so the zone keeps every other device. For example, a long press on B in a
        // zone holding A, B and C re-binds the zone with A and C.
        DeviceGroup group  = ComponentLocator.getDeviceSceneManager().getZoneById(groupId);
        List<DeviceBase> selectDevice = ComponentLocator.getDeviceSceneManager().getDevices(group);
        selectDevice.remove(data);
        DeviceGroup zone1 = ComponentLocator.getDeviceSceneManager().getZoneById(groupId);
        ComponentLocator.getDeviceSceneManager().bindDevices(zone1, selectDevice,  new ResultCallback<DeviceGroup>() {
            @Override
            public void onResultCallback(int code, DeviceGroup result) {
                // The progress dialog closes before either toast. Only status 200 counts as
                // success.
                mProgressUtil.cancel();
                if (code != HttpURLConnection.HTTP_OK){
                    mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_dev_del_failed));
                    return;
                }
                mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_dev_del_succ));
            }
        });
    }
}
