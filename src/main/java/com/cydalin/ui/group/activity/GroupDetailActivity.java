/*
 * Shows one zone's members, devices and scenes as a single sectioned list, for the zone named by
 * the "zone_id" extra. Once the zone resolves, the activity registers with the device scene
 * manager, so zone removals and changes call back into reloadZone or refreshView, and onDestroy
 * removes those listeners. refreshView sets the title. When the user is family head and the zone
 * is not expanded, it fetches home members first and rebuilds afterwards; otherwise rebuildItems
 * runs at once. rebuildItems flattens header, member, device, scene and action rows into the
 * adapter and switches to the empty view when there is nothing to show.
 */
package com.cydalin.ui.group.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.devicescene.DeviceSceneManager.DeviceListCallback;
import com.cydalin.business.devicescene.DeviceSceneManager.DeviceListener;
import com.cydalin.business.home.model.ContactInfo;
import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.group.adapter.ZoneDetailAdapter;
import com.cydalin.ui.group.adapter.ZoneDetailAdapter.ZoneDetailItem;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupDetailActivity extends BaseSpotmauActivity implements DeviceListCallback, DeviceListener {
    private CustomTitlebar titlebar;
    private RecyclerView deviceList;
    private ZoneDetailAdapter adapter;
    private AddDeviceView emptyView;
    private DeviceGroup zone;
    /**
     * The same list instance is cleared at the start of every rebuild and handed to the adapter
     * again.
     */
    private List<ZoneDetailItem> items = new ArrayList();
    /**
     * After a successful fetch this holds only non-header family members whose ids appear among
     * the zone's users.
     */
    private List<ContactInfo> members = new ArrayList();
    /**
     * Recomputed by every refreshView and read by rebuildItems, so a rebuild always follows the
     * refreshView that set it.
     */
    private boolean showMemberSection = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_detail;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadZone();
        // An unknown zone ends the screen before any listener is registered or the adapter is
        // created.
        if (this.zone == null) {
            ToastUtils.showShort(this, R.string.zone_invalid_hint);
            this.finish();
        } else {
            // setupList must come before refreshView because rebuildItems writes into the adapter.
            // All three steps need a non-null zone, and setupList also reads its groupId.
            this.registerListeners();
            this.setupList();
            this.refreshView();
        }
    }

    private void registerListeners() {
        ComponentLocator.getDeviceSceneManager().loadDevices(this);
        ComponentLocator.getDeviceSceneManager().addListener(this);
    }

    private void unregisterListeners() {
        ComponentLocator.getDeviceSceneManager().removeZoneListListener(this);
        ComponentLocator.getDeviceSceneManager().removeZoneListener(this);
    }

    private void loadZone() {
        int id = this.getIntent().getIntExtra("zone_id", -1);
        this.zone = ComponentLocator.getDeviceSceneManager().getZoneById(id);
    }

    @Override
    public void initData() {
        this.titlebar = (CustomTitlebar)this.findViewSafely(R.id.tbv_zone_detail_titlebarview);
        this.titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View view) {
                switch(btn) {
                    case LeftimgBtn:
                        GroupDetailActivity.this.finish();
                    default:
                }
            }
        });
        this.deviceList = (RecyclerView)this.findViewSafely(R.id.rv_zone_detail);
        this.emptyView = (AddDeviceView)this.findViewSafely(R.id.ll_zonedetail_empty);
        this.emptyView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zone is read when the button is clicked. onCreate has already finished the
                // activity if zone is null.
                ActivityLauncher.openGroupBindDevice((Context) GroupDetailActivity.this, GroupDetailActivity.this.zone.groupId);
            }
        });
    }

    private void setupList() {
        this.adapter = new ZoneDetailAdapter(this, this.zone.groupId);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        this.deviceList.setLayoutManager(lm);
        this.deviceList.setAdapter(this.adapter);
    }

    private void reloadZone() {
        // onZoneRemoved fires for any zone, so this checks whether this screen's zone is still
        // known. If it is gone, the screen closes with a toast; otherwise the screen is redrawn.
        if (!ComponentLocator.getDeviceSceneManager().containsZone(this.zone)) {
            this.finish();
            ToastUtils.showShort(this, R.string.zone_is_no_exist);
        } else {
            this.refreshView();
        }

    }

    private void refreshView() {
        // The member section is shown only to the family head, and only for zones where isExpanded
        // is false.
        this.showMemberSection = FamilyManager.isFamilyHead() && !this.zone.isExpanded();
        this.updateTitle();
        if (this.showMemberSection) {
            this.loadMembers();
        } else {
            this.rebuildItems();
        }

    }

    /**
     * Row types as used here: 0 is a section header with text, 1 a member, 2 a DeviceBase, 3 any
     * other entry (the scenes from collectDevices), and 4 an action row. The boolean is true for
     * the first row of a section. Example: members [M1, M2], devices [D1] and scenes [S1] give
     * header, M1(true), M2(false), header, D1(true), S1(false).
     */
    private void rebuildItems() {
        this.items.clear();
        List<Object> devices;
        boolean isAdmin = FamilyManager.isFamilyHead();
        boolean hasDevice = false;
        int index;
        ZoneDetailItem item;
        if (this.showMemberSection) {
            item = new ZoneDetailItem(0, false, this.getString(R.string.room_detail_member_hint));
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailActivity.this.openMemberAdd();
                }
            });
            // The member header is always marked selected, while the device header below is
            // selected only for the family head.
            item.setSelected(true);
            this.items.add(item);
            if (this.members != null) {
                for(index = 0; index < this.members.size(); ++index) {
                    ContactInfo member = this.members.get(index);
                    item = new ZoneDetailItem(1, index == 0, member);
                    this.items.add(item);
                }
            }

            if (this.members == null || this.members.size() == 0) {
                // This row is added only when there are no members, so its flag is always true
                // here.
                item = new ZoneDetailItem(4, this.members == null || this.members.isEmpty(), this.getString(R.string.room_detail_member_mag));
                item.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupDetailActivity.this.openMemberAdd();
                    }
                });
                this.items.add(item);
            }
        }

        item = new ZoneDetailItem(0, false, this.getString(R.string.room_detail_dev_hint));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupDetailActivity.this.openDeviceAdd();
            }
        });
        item.setSelected(isAdmin);
        this.items.add(item);
        // collectDevices always returns a list, with the zone's devices before its scenes.
        devices = this.collectDevices();
        if (devices != null) {
            for(index = 0; index < devices.size(); ++index) {
                Object dev = devices.get(index);
                // Anything that is not a DeviceBase, which here means a ControlScene, gets type 3.
                int type = 3;
                if (dev instanceof DeviceBase) {
                    type = 2;
                }

                item = new ZoneDetailItem(type, index == 0, dev);
                this.items.add(item);
            }

            if (devices.size() > 0) {
                hasDevice = true;
            }
        }

        // The bind-device action row appears only for the family head when the zone has neither
        // devices nor scenes. Other users see the bare header.
        if (isAdmin && !hasDevice) {
            item = new ZoneDetailItem(4, devices == null || devices.isEmpty(), this.getString(R.string.room_detail_dev_bind));
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailActivity.this.openDeviceAdd();
                }
            });
            this.items.add(item);
        }

        this.adapter.setItems(this.items);
        // The empty view replaces the list only when there is nothing to list and the member
        // section is off. With the member section on, the list stays visible even with no devices.
        // The bind button uses GONE, so for non-heads it takes no space.
        if (!hasDevice && !this.showMemberSection) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setBtnText(R.string.room_detail_dev_bind);
            this.emptyView.setAddBtnVisibility(isAdmin?View.VISIBLE:View.GONE);
            this.deviceList.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.deviceList.setVisibility(View.VISIBLE);
        }

    }

    private void openDeviceAdd() {
        ActivityLauncher.openGroupBindDevice((Context) this, this.zone.groupId);
    }

    private void openMemberAdd() {
        ActivityLauncher.openGroupMemberManage((Context) this, this.zone.groupId);
    }

    private void updateTitle() {
        String newName = GroupHelper.getDisplayName(this.zone);
        // Expanded zones always show the default title, whatever their own name is.
        if (StringUtils.isEmpty(newName) || this.zone.isExpanded()) {
            newName = ResourceUtil.getString(R.string.room_detail_name_default);
        }

        this.titlebar.showBackAndTitle(newName);
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before super.onDestroy so the manager stops calling back into this
        // screen.
        this.unregisterListeners();
        super.onDestroy();
    }

    private List<Object> collectDevices() {
        List<Object> devices = new ArrayList();
        List<DeviceBase> allDevices = ComponentLocator.getDeviceSceneManager().getDevices(this.zone);
        if (allDevices != null && !allDevices.isEmpty()) {
            devices.addAll(allDevices);
        }

        // Scenes are appended after the devices, so the first-row flag goes to the first device,
        // or to the first scene when there are no devices.
        List<ControlScene> scenes = ComponentLocator.getDeviceSceneManager().getScenes(this.zone);
        if (scenes != null && !scenes.isEmpty()) {
            devices.addAll(scenes);
        }

        return devices;
    }

    @Override
    public void onZoneAdded(DeviceGroup group) {
    }

    @Override
    public void onZoneRemoved(DeviceGroup removed) {
        this.reloadZone();
    }

    @Override
    public void onZonesLoaded() {
    }

    @Override
    public void onZonesChanged(List<DeviceGroup> groups) {
        // Changes to other zones are ignored. Matching uses DeviceGroup equality through contains.
        if (groups.contains(this.zone)) {
            this.refreshView();
        }

    }

    private void loadMembers() {
        this.showMessage(ResourceUtil.getString(R.string.room_member_req_ing));
        FamilyServiceHolder.getService().getCurrentHomeMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int retcode, List<FamilyMemberInfo> result) {
                GroupDetailActivity.this.showLoading();
                if (retcode != 200) {
                    GroupDetailActivity.this.showError(ResourceUtil.getString(R.string.room_member_req_failed));
                } else {
                    if (result != null) {
                        // members is replaced only for a non-null result. With a null result, the
                        // rebuild below reuses the previous list.
                        GroupDetailActivity.this.members = new ArrayList();
                        List<GroupBindUser> zoneMembers = ComponentLocator.getDeviceSceneManager().getZoneUsers(GroupDetailActivity.this.zone);
                        Iterator zoneUserIterator = zoneMembers.iterator();

                        // Keep only the non-header family members bound to this zone
                        while(zoneUserIterator.hasNext()) {
                            GroupBindUser zoneUser = (GroupBindUser)zoneUserIterator.next();
                            // The outer loop runs over zone users, so members follow the zone's
                            // order. A zone user with no matching non-header family entry is
                            // skipped. Example: zone users [5, 7] and family [1 header, 7, 5] give
                            // members [5, 7].
                            Iterator infoIterator = result.iterator();

                            while(infoIterator.hasNext()) {
                                FamilyMemberInfo info = (FamilyMemberInfo)infoIterator.next();
                                if (!info.isFamilyHeader() && zoneUser.id == info.user_id) {
                                    // Each member carries this zone's groupId as its first
                                    // ContactInfo argument.
                                    ContactInfo member = new ContactInfo(GroupDetailActivity.this.zone.groupId, info.name, info.phone, info.email, info.avatar, info.user_id);
                                    GroupDetailActivity.this.members.add(member);
                                }
                            }
                        }
                    }

                    GroupDetailActivity.this.rebuildItems();
                }

            }
        });
    }
}
