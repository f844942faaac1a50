/*
 * Door-lock settings grid. It builds one item per entry of a string array, paired by index with a
 * fixed icon table, and redraws the adapter whenever messages or unread counts change. The message
 * listener is registered when the adapter is created and removed in onDestroy.
 */
package com.cydalin.ui.smartDoor.activity;

import android.support.v7.widget.RecyclerView;

import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseDeviceSettingActivity;
import com.cydalin.ui.smartDoor.adapter.SmartDoorSettingAdapter;

import java.util.ArrayList;
import java.util.List;

public class SmartDoorGridActivity extends BaseDeviceSettingActivity implements OnMessageChangeCallback {

    @Override
    public String getTitleText() {
        return getString(R.string.sm_door_setting_manage_title);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public boolean canReboot() {
        return false;
    }

    @Override
    public List<SettingItem> getSettingItems() {
        String[] listNames = (getResources().getStringArray(R.array.sm_door_setting_list_item_menu));
        // Six icons, while the loop count comes from the string array; an array longer than six
        // would index past this table and throw. Each icon id is stored as the item's code.
        int[] listIcons = { R.drawable.door_seting_user, R.drawable.mdb_seting_info, R.drawable.door_seting_album,
                R.drawable.door_seting_log, R.drawable.door_seting_netconfi, R.drawable.mdb_seting_upgrade};

        int count = listNames.length;
        settingItems = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            SettingItem item = new SettingItem();
            item.setTitle(listNames[i]);
            item.setCode(listIcons[i]);
            settingItems.add(item);
        }

        return settingItems;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Registered here each time an adapter is created, and removed only in onDestroy.
        MessageMaster.Companion.getInstance().addOnMessageChangeListener(this);
        return new SmartDoorSettingAdapter(this, settingItems, deviceId);
    }

    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> arrayList) {
        // Contact, message and unread changes all trigger the same adapter refresh.
        refreshAdapter();
    }

    @Override
    public void onMessageChange(ArrayList<SMessage> arrayList) {
        refreshAdapter();
    }

    @Override
    public void onUnreadChange() {
        refreshAdapter();
    }

    @Override
    protected void onDestroy() {
        MessageMaster.Companion.getInstance().removeOnMessageChangeListener(this);
        super.onDestroy();
    }
}
