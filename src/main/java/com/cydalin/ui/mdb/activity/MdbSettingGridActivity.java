/*
 * Supplies a device settings grid to the base settings activity for an MdbDevice. getSettingItems
 * pairs localized titles with icons, and createAdapter shows that list. The overrides also set
 * reboot permission, the reboot countdown and the authorization check.
 */
package com.cydalin.ui.mdb.activity;

import android.support.v7.widget.RecyclerView;

import com.cydalin.common.Marker;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.ui.BaseDeviceSettingActivity;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.mdb.adapter.SettingGridAdapter;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MdbSettingGridActivity extends BaseDeviceSettingActivity {

    int itemCount;
    SettingGridAdapter adapter;

    @Override
    public String getTitleText() {
        return getString(R.string.mdb_setting_manage_title);
    }

    public boolean loadDeviceFromIntent() {
        return true;
    }

    @Override
    public boolean canReboot() {
        // Reboot needs both the V205 feature on the device and group permission.
        return ((MdbDevice) device).supportsFeatureV205() && GroupPermissionHelper.hasPermission(device);
    }

    @Override
    public List<SettingItem> getSettingItems() {
        String[] itemTitles = getResources().getStringArray(R.array.setting_list_item_menu);
        // Icons are matched to titles by position, so the title array may hold at most nine
        // entries before indexing past this array fails.
        int[] drawables = {R.drawable.mdb_seting_ring,R.drawable.mdb_seting_motion,R.drawable.mdb_seting_alarm,
                R.drawable.mdb_seting_face,R.drawable.mdb_seting_voice,R.drawable.mdb_seting_storage,R.drawable.mdb_seting_confi,
                R.drawable.mdb_seting_info,R.drawable.mdb_seting_upgrade};
        itemCount = itemTitles.length;

        settingItems = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            SettingItem si = new SettingItem();
            si.setTitle(itemTitles[i]);
            // The item's code holds the icon resource id, which the adapter receives with the
            // item.
            si.setCode(drawables[i]);
            settingItems.add(si);
        }

        return settingItems;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Passes the settingItems list filled by getSettingItems, so that list must already be
        // built.
        return adapter = new SettingGridAdapter(this, settingItems,deviceId);
    }

    @Override
    protected int getRebootCountdownSeconds() {
        // A countdown of 5 seconds for MdbDevice2 and 35 for any other device.
        if (device instanceof MdbDevice2) return 5;
        return 35;
    }

    @Override
    public boolean checkDeviceAuth() {
        // Group permission alone is enough; without it the base class decides.
        if (GroupPermissionHelper.hasPermission((Marker) DeviceCenter.getInstance().getDevice(deviceId))) return true;
        return super.checkDeviceAuth();
    }

    public void addFooterButtons() {
        // Shows a non-cancelable notice with one button that only dismisses it, instead of adding
        // any footer buttons.
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setCancelable(false);
        customDialog.setTitle(R.string.mdb_setting_thanks);
        customDialog.showSingleButton();
        customDialog.setButtonTextIds(R.string.str_gobal_cancel,R.string.btn_ok);
        customDialog.setMessage(R.string.mdb_setting_developement);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCallback(new CustomDialog.OnDialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

}
