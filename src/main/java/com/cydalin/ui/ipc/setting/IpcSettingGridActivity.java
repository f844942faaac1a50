/*
 * Settings grid for an IP camera that pairs each title from a string array with an icon and hands
 * the items and deviceId to SettingGridAdapter; reboot is allowed with a 65-second countdown.
 */
package com.cydalin.ui.ipc.setting;

import android.support.v7.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseDeviceSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class IpcSettingGridActivity extends BaseDeviceSettingActivity {
    private static final String TAG = "IpcSettingGridActivity";

    @Override
    public String getTitleText() {
        return getString(R.string.ipc_setting_manager);
    }

    @Override
    public List<SettingItem> getSettingItems() {
        String[] titleArray = getResources().getStringArray(R.array.ipc_setting_list_item_menu);
        int[] iconArray = new int[]{R.drawable.mdb_seting_info, R.drawable.ipc_seting_confi,
                R.drawable.ipc_seting_video, R.drawable.ipc_seting_sound, R.drawable.mdb_seting_storage,
                R.drawable.mdb_seting_upgrade};

        // The loop runs over the title count, so the string array must not hold more than the six
        // icons, or iconArray[i] throws; each icon resource id is stored as the item's code.
        int count = titleArray.length;
        settingItems = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            SettingItem settingItem = new SettingItem();
            settingItem.setTitle(titleArray[i]);
            settingItem.setCode(iconArray[i]);
            settingItems.add(settingItem);
        }

        return settingItems;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Reads the settingItems field that getSettingItems fills, so it sees nothing until that
        // method has run.
        return new SettingGridAdapter(this, settingItems, deviceId);
    }

    @Override
    public boolean canReboot() {
        return true;
    }

    @Override
    protected int getRebootCountdownSeconds() {
        return 65;
    }
}
