/*
 * Shows an expandable list of operations for the one device named by the "device_id" extra, and
 * lets the user toggle operations in it. Every toggle goes to OnekeyOperationAdapter, and the
 * toggles are committed only when the right title button is tapped. The title comes from the
 * device found in DeviceCenter. Door locks that support offline unlock get an extra footer view.
 */
package com.cydalin.ui.onekey.execute;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class OneKeyAddOperationActivity extends BaseSpotmauActivity {

    private OnekeyOperationAdapter adapter;
    private String deviceId;
    private CustomTitlebar titlebar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekeyaddoperation;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_addoperationlist_titlebarview);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_onekey_addoperationlist);
        // May be null if the extra is missing; the same value is handed to the adapter and to the
        // DeviceCenter lookup below.
        deviceId = getIntent().getStringExtra("device_id");
        adapter = new OnekeyOperationAdapter(this, listView, deviceId);
        listView.setAdapter(adapter);
        // Must run after setAdapter so the groups exist. The group click listener below never lets
        // a group collapse, so every child stays visible.
        adapter.expandAll();
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the ExpandableListView never collapses or
                // expands a group itself.
                return true;
            }
        });
        // The arrow indicator is removed because groups cannot collapse anyway.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Toggles the state kept by the adapter; returning false leaves the list's default
                // child click handling in place.
                adapter.toggleOperation(groupPosition, childPosition);
                return false;
            }
        });
        DeviceBase base = DeviceCenter.getInstance().getDevice(deviceId);
        if (base != null) {
            titlebar.showTitleAndRight(base.name, ResourceUtil.getString(R.string.str_gobal_finish));
            // The footer is added only for a DoorLock whose supportsOfflineUnlock() is true; other
            // devices get none.
            if (base instanceof DoorLock) {
                if (((DoorLock) base).supportsOfflineUnlock()) {
                    View view = LayoutInflater.from(this).inflate(R.layout.view_scene_condition_foot, null);
                    listView.addFooterView(view);
                }
            }
        } else {
            // With no device found the title is empty, but the Finish button is still shown and
            // still saves through the adapter.
            titlebar.showTitleAndRight("", ResourceUtil.getString(R.string.str_gobal_finish));
        }
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View v) {
                switch (btn) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // Only this button saves; the back button finishes without calling
                        // saveInstructions, so the toggles are dropped.
                        adapter.saveInstructions();
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void initListener() {

    }
}
