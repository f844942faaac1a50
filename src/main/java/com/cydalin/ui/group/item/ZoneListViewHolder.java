/*
 * Shows one zone as a list row with its name and its device and scene counts. A tap opens the
 * zone's detail, and a long press gives the family head a rename or delete menu. ZoneEditMenu is
 * an inner, non-static class, so it reads the holder's current mLocationInfo, mProgressUtil and
 * mContext when its actions run. Rename goes through ModifyNameDialog and renameZone. Delete goes
 * through a confirm dialog and deleteZone, and a successful delete also removes the zone's entry
 * from ZoneHistoryCache.
 */
package com.cydalin.ui.group.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.dialog.ModifyNameDialog;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.zone.ZoneHistoryCache;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * 房间列表项
 */
public class ZoneListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ZoneManageListItem";
    private SettingItemView settingItemView;
    /**
     * The zone last passed to bind. Every click, menu action and server call in this holder
     * targets it.
     */
    private DeviceGroup mLocationInfo;
    private ZoneEditMenu mZoneEditPopwindow;
    /**
     * Stays null when the context is not an Activity. toDelete checks for this before using it.
     */
    private ProgressDialogHelper mProgressUtil;
    private Context mContext;

    public ZoneListViewHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;
        // Only an Activity can host the progress dialog, so other contexts get none.
        if (this.mContext instanceof Activity) {
            mProgressUtil = new ProgressDialogHelper((Activity) this.mContext);
        }
        settingItemView = (SettingItemView) itemView;
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        settingItemView.setOnClickListener(this);
        settingItemView.setOnLongClickListener(this);
    }

    public void bind(DeviceGroup zone, boolean isDivideLine) {
        mLocationInfo = zone;
        settingItemView.getTitleTextView().setText(GroupPermissionHelper.getGroupName(mLocationInfo));
        // Counts are read from the scene manager on every bind, so a recycled row shows current
        // numbers.
        int[] devSceneCount = getDeviceSceneCount();
        int devCount = devSceneCount[0];
        int sceneCount = devSceneCount[1];
        settingItemView.getContentTextView().setVisibility(View.VISIBLE);
        // The detail string takes the device count first and the scene count second.
        settingItemView.getContentTextView().setText(ResourceUtil.formatString(R.string.zone_manage_item_detail, devCount, sceneCount));

        // A true flag turns the item line off, and false turns it on.
        if (isDivideLine) {
            settingItemView.setItemLine(false);
        } else {
            settingItemView.setItemLine(true);
        }
    }

    /**
     * Returns a two-slot array: index 0 holds devices and index 1 holds scenes. A null list counts
     * as 0, so a zone with 3 devices and no scene list gives {3, 0}.
     */
    private int[] getDeviceSceneCount() {
        int[] devSceneCount = new int[2];
        List<DeviceBase> selectDevice = ComponentLocator.getDeviceSceneManager().getDevices(mLocationInfo);
        List<ControlScene> selectScene = ComponentLocator.getDeviceSceneManager().getScenes(mLocationInfo);
        devSceneCount[0] = selectDevice != null ? selectDevice.size() : 0;
        devSceneCount[1] = selectScene != null ? selectScene.size() : 0;
        return devSceneCount;
    }



    @Override
    public void onClick(View v) {
        // With no zone bound, -1 is passed as the group id.
        ActivityLauncher.openGroupDetail(mContext, mLocationInfo == null ? -1 : mLocationInfo.groupId);
    }


    @Override
    public boolean onLongClick(View v) {
        // Only the family head gets the menu, and never for the default zone.
        if (FamilyManager.isFamilyHead() && !ComponentLocator.getDeviceSceneManager().isDefaultZone(mLocationInfo)) {
            if (mZoneEditPopwindow == null) {
                // Built once per holder. The cast means a long press needs an Activity context.
                mZoneEditPopwindow = new ZoneEditMenu((Activity) mContext);
            }
            mZoneEditPopwindow.showAtBottom(v);
            return true;
        }
        // Both branches return true, so a long press is always consumed, even when no menu is
        // shown.
        return true;

    }

    public class ZoneEditMenu extends ListPopupMenu {
        public ZoneEditMenu(Activity activity) {
            super(activity);
            initMenu();
        }

        private void initMenu() {
            // Menu entries come from a string array. Position 0 renames and position 1 deletes, so
            // the array order must match the switch below.
            setData(mActivity.getResources().getStringArray(R.array.zone_manager_edit_list));
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            toEditName();
                            break;
                        case 1:
                            showDelZoneDialog();
                            break;

                        default:
                            break;
                    }
                    // The popup closes after any choice, including positions with no action.
                    dismiss();
                }
            });
        }

        private void toEditName() {
            // The dialog opens prefilled with the zone's current name.
            final ModifyNameDialog dialog = new ModifyNameDialog((BaseSpotmauActivity) mActivity, ResourceUtil.getString(R.string.room_modify_name_title), GroupPermissionHelper.getGroupName(mLocationInfo), "", 10);
            dialog.setCallback(new ModifyNameDialog.OnModifyListener() {
                @Override
                public void onModify(String name) {
                    // An empty name shows a toast and leaves the dialog open without calling the
                    // server.
                    if (StringUtils.isEmpty(name)) {
                        mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_detail_name_empty));
                        return;
                    }
                    mProgressUtil.show(ResourceUtil.getString(R.string.room_modify_name_ing));
                    ComponentLocator.getDeviceSceneManager().renameZone(mLocationInfo, name, new ResultCallback<DeviceGroup>() {
                        @Override
                        public void onResultCallback(int code, DeviceGroup result) {
                            mProgressUtil.cancel();
                            // On failure the dialog stays open so the user can try again. Only
                            // status 200 closes it through dialog.cancel().
                            if (code != HttpURLConnection.HTTP_OK) {
                                mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_modify_name_failed));
                                return;
                            }
                            mProgressUtil.showToastText(ResourceUtil.getString(R.string.room_modify_name_succ));
                            dialog.cancel();
                        }
                    });
                }
            });
            dialog.show();
        }

        /**
         * 弹出删除的对话框
         */
        private void showDelZoneDialog() {
            CustomDialog mLogoutDialog = new CustomDialog(mActivity);
            mLogoutDialog.setTitle(ResourceUtil.getString(R.string.common_dialog_title));
            mLogoutDialog.setMessage(ResourceUtil.getString(R.string.room_manager_delete_hint));
            mLogoutDialog.setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
            mLogoutDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dia) {
                    if (buttontype == CustomDialog.ButtonType.rightButton) {
                        toDelete();
                    }
                    dia.dismiss();
                }
            });
            mLogoutDialog.show();
        }

        /**
         * 删除
         */
        private void toDelete() {
            // mProgressUtil is null when the holder was built with a context that is not an
            // Activity.
            if (mProgressUtil != null) {
                mProgressUtil.show(ResourceUtil.getString(R.string.zone_manager_delete_loading));
            }
            ComponentLocator.getDeviceSceneManager().deleteZone(mLocationInfo, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean result) {
                    if (mProgressUtil != null) {
                        mProgressUtil.cancel();
                    }
                    // Status 200 removes the cached history entry keyed by the group id as a
                    // string and shows success. 406 shows a separate hint, and any other code
                    // shows the generic failure toast.
                    if (code == HttpURLConnection.HTTP_OK) {
                        ZoneHistoryCache.getInstance().removeEntry(String.valueOf(mLocationInfo.groupId));
                        ToastUtils.showShort(mContext, R.string.zone_manager_delete_suc);
                    } else if (code == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        ToastUtils.showShort(mContext, R.string.zone_manage_item_del_fail_hint);
                    } else {
                        ToastUtils.showShort(mContext, R.string.zone_manager_delete_fail);
                    }
                }
            });
        }
    }


}
