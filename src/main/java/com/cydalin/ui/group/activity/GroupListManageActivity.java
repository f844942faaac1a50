/*
 * Lists every zone and lets a family head open the zone-creation screen. onCreate builds the list
 * and registers with the device scene manager for zone events and with the message center for new
 * messages; onDestroy removes all three registrations. Each onStart rereads the zone list and sets
 * the add icon from isFamilyHead. The zone added, removed and loaded callbacks, and any non-empty
 * change, redraw the list from getZones. A grant-permission message can show the add icon between
 * starts.
 */
package com.cydalin.ui.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.devicescene.DeviceSceneManager.DeviceListCallback;
import com.cydalin.business.devicescene.DeviceSceneManager.DeviceListener;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.group.adapter.ZoneManageAdapter;
import com.cydalin.ui.message.MessageTypeUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupListManageActivity extends BaseSpotmauActivity implements DeviceListCallback, DeviceListener,
        OnMessageChangeCallback {
    private RecyclerView list;
    private CustomTitlebar titlebar;
    private ZoneManageAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_manage;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupList uses the RecyclerView found in initData, so that view must already be set.
        this.setupList();
        this.registerListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running this on every start picks up zones and role changes made on other screens, such
        // as a zone just created in GroupCreateActivity.
        updateAddButton();
        this.refreshZones();
    }

    private void registerListeners() {
        ComponentLocator.getDeviceSceneManager().loadDevices(this);
        ComponentLocator.getDeviceSceneManager().addListener(this);
        MessageMaster.Companion.getInstance().addOnMessageChangeListener(this);
    }

    private void unregisterListeners() {
        ComponentLocator.getDeviceSceneManager().removeZoneListListener(this);
        ComponentLocator.getDeviceSceneManager().removeZoneListener(this);
        MessageMaster.Companion.getInstance().removeOnMessageChangeListener(this);
    }

    @Override
    public void initData() {
        this.titlebar = (CustomTitlebar)this.findViewSafely(R.id.tbv_zone_manage_titlebarview);
        this.titlebar.showBackTitleAndRightIcon(ResourceUtil.getString(R.string.zone_manager_list_title), R.drawable.btn_title_icon_add_selector);
        this.titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View view) {
                switch(btn) {
                    case LeftimgBtn:
                        GroupListManageActivity.this.finish();
                        break;
                    case RightimgBtn:
                        // Head status is checked again at tap time. A user who is not family head
                        // gets the denial toast even while the icon is showing.
                        if (!FamilyManager.isFamilyHead()) {
                            Toast.makeText(GroupListManageActivity.this, R.string.add_zone_deny_tip, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        GroupListManageActivity.this.openCreateZone();
                }

            }
        });
        this.list = (RecyclerView)this.findViewSafely(R.id.zone_manage_list_view);
    }

    private void openCreateZone() {
        this.startActivity(new Intent(this, GroupCreateActivity.class));
    }

    private void setupList() {
        // null is passed as the second adapter argument as it stands.
        this.adapter = new ZoneManageAdapter(this, null);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        this.list.setLayoutManager(lm);
        this.list.setAdapter(this.adapter);
    }

    private void refreshZones() {
        // The adapter receives the manager's whole zone list each time rather than a diff.
        List<DeviceGroup> devices = ComponentLocator.getDeviceSceneManager().getZones();
        this.adapter.setZones(devices);
    }

    @Override
    protected void onDestroy() {
        this.unregisterListeners();
        super.onDestroy();
    }

    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> conversations) {
    }

    @Override
    public void onMessageChange(ArrayList<SMessage> messages) {
        // A grant message shows the add button without rechecking isFamilyHead. The next onStart sets
        // it from isFamilyHead again.
        if (!CollectionUtils.isEmpty(messages)) {
            Iterator iterator = messages.iterator();

            while(iterator.hasNext()) {
                SMessage message = (SMessage)iterator.next();
                if (message != null) {
                    if (MessageTypeUtils.isGrantHomePermEvent(message)) {
                        this.showAddButton();
                    }
                }
            }

        }
    }

    public void updateAddButton() {
        if (FamilyManager.isFamilyHead()) {
            this.showAddButton();
        } else {
            this.hideAddButton();
        }

    }

    private void showAddButton() {
        // RightIV2 is the title-bar icon that acts as the add-zone button.
        this.titlebar.setRightIV2Visible(true);
    }

    private void hideAddButton() {
        this.titlebar.setRightIV2Visible(false);
    }

    /**
     * Added, removed and loaded events all redraw the full list, not just the affected zone.
     */
    @Override
    public void onZoneAdded(DeviceGroup group) {
        this.refreshZones();
    }

    @Override
    public void onZoneRemoved(DeviceGroup removed) {
        this.refreshZones();
    }

    @Override
    public void onZonesLoaded() {
        this.refreshZones();
    }

    @Override
    public void onUnreadChange() {
    }

    @Override
    public void onZonesChanged(List<DeviceGroup> groups) {
        // An empty change list is ignored. Any non-empty one redraws every zone, not only the
        // changed ones.
        if (!groups.isEmpty()) {
            this.refreshZones();
        }
    }
}
