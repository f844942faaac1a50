/*
 * Builds the door lock settings grid and keeps it in step with messages. initData accepts only a
 * DoorLock device and makes sure the shared DoorLockStatusManager is initialized with the intent's
 * deviceId. getSettingItems pairs each title of a string-array menu with a drawable id, choosing
 * the menu and icons by isDoorLockUnlockDisabled, then drops entries this lock cannot use.
 * createAdapter hands that list to SettingGridAdapter and registers for message changes, each of
 * which only redraws the grid; onDestroy unregisters and destroys the status manager.
 */
package com.cydalin.ui.doorlock.activity;

import android.support.v7.widget.RecyclerView;

import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.BaseDeviceSettingActivity;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.doorlock.adapter.SettingGridAdapter;
import com.cydalin.ui.doorlock.connect.DoorLockStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁设置界面
 *
 */
public class DoorlockSettingGridActivity extends BaseDeviceSettingActivity implements OnMessageChangeCallback {

    private DoorLock doorLock;
    private SettingGridAdapter adapter;


    @Override
    public String getTitleText() {
        return getString(R.string.doorlock_manager_hint);
    }

    private DoorLockStatusManager statusManager;

    @Override
    public void initData() {
        if(device instanceof DoorLock){
            doorLock=(DoorLock) device;
        }else{
            showTipToast(R.string.global_invalid_device);
            // finish does not return, so the rest of initData still runs with doorLock left null;
            // loadDeviceFromIntent checks for that.
            finish();
        }
        super.initData();
        statusManager = DoorLockStatusManager.getInstance();
        // The manager is a shared singleton, so it is initialized only when no other screen has
        // done so; onDestroy destroys it either way.
        if(!statusManager.isInitialized()) {
            String deviceId = this.getIntent().getStringExtra("deviceId");
            statusManager.init(deviceId);
        }
    }

    @Override
    public List<SettingItem> getSettingItems() {
        int[] ids;
        String[] arrays ;
        int[] ides_2={
                R.drawable.door_seting_user,
                R.drawable.door_seting_confi,
                R.drawable.mdb_seting_alarm,
                R.drawable.door_seting_log,
                R.drawable.mdb_seting_info,
                R.drawable.door_seting_netconfi,
                R.drawable.mdb_seting_upgrade,
                R.drawable.door_temp_pwd
        };
        int[] ides_3={
                R.drawable.door_seting_user,
                R.drawable.door_seting_confi,
                R.drawable.mdb_seting_alarm,
                R.drawable.door_seting_log,
                R.drawable.mdb_seting_info,
                R.drawable.door_seting_savepow,
                R.drawable.mdb_seting_upgrade,
        };
        if(isDoorLockUnlockDisabled()) {
            arrays = getResources().getStringArray(R.array.lock_setting_list_item_menu2);
            ids=ides_2.clone();
        }else{
            ids=ides_3.clone();
            arrays = getResources().getStringArray(R.array.lock_setting_list_item_menu1);
        }

        int len = arrays.length;
        settingItems = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            SettingItem item = new SettingItem();
            item.setTitle(arrays[i]);
            // The code is a drawable resource id that the adapter sets as the cell icon. Titles
            // and icons pair by index, so the menu array must not be longer than the icon array or
            // ids[i] throws.
            item.setCode(ids[i]);
            settingItems.add(item);
        }

        if(isDoorLockUnlockDisabled()){
            if(!loadDeviceFromIntent()){
                // Pre-decrementing both removes the last item and shrinks len, so the index
                // arithmetic below refers to the shortened list: with 8 titles this removes index
                // 7, the door_temp_pwd entry, and leaves len at 7.
                settingItems.remove(--len);
            }
        }

        // The index is counted from the current len, past the temporary-password item when the
        // list still ends with it, so index 5 is removed in every case.
        if(isBluetoothDoorLock()||isWifiDoorLock()){
            if(isDoorLockUnlockDisabled() && loadDeviceFromIntent()){
                settingItems.remove(len-3);
            }else{
                settingItems.remove(len-2);
            }

        }
        return settingItems;
    }

    private boolean loadDeviceFromIntent() {
        // True only when the lock is known and reports temporary-password support; a null doorLock
        // counts as no support.
        return (doorLock != null) && doorLock.isTempPassword();
    }






    @Override
    public RecyclerView.Adapter<?> createAdapter() {
        // The adapter keeps this same settingItems list. Registering here pairs with the removal
        // in onDestroy.
        adapter = new SettingGridAdapter(activity2,settingItems,deviceId);
        MessageMaster.Companion.getInstance().addOnMessageChangeListener(this);
        return adapter;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageMaster.Companion.getInstance().removeOnMessageChangeListener(this);
        if(statusManager != null) {
            statusManager.destroy();
        }
    }

    @Override
    public void onMessageChange(ArrayList<SMessage> messages) {
        // The message contents are ignored; every change only redraws the grid.
        refreshAdapter();
    }

    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> messages) {
        refreshAdapter();
    }

    @Override
    public void onUnreadChange() {
        refreshAdapter();
    }

    public void onDeleteDevice() {
        DeviceMenuHelper.deleteDevice(activity2, device, true);
    }

    @Override
    public boolean canReboot() {
        // Reboot is never offered for door locks on this screen.
        return false;
    }


}
