/*
 * Lets the user pick devices to add to one zone, which is identified by the "zone_id" intent
 * extra. onCreate resolves the zone and closes with a toast if it is unknown. Otherwise
 * loadZoneDevices fills the adapter with each known device that is neither in the zone already nor
 * a CBox, or shows the empty view when none remain. The Finish button runs bindSelectedDevices. It
 * sends the chosen devices together with the zone's current ones to the device scene manager and
 * closes the screen once the manager reports 200.
 */
package com.cydalin.ui.group.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.group.adapter.DevBindAdapter;
import com.cydalin.ui.group.item.DeviceSelectBean;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupBindDeviceActivity extends BaseSpotmauActivity {
    private CustomTitlebar titlebar;
    private RecyclerView deviceListView;
    private LinearLayout contentLayout;
    private AddDeviceView emptyView;
    private DevBindAdapter adapter;
    /**
     * Set only by loadZone. When it is null, onCreate finishes the activity before any method
     * reads it.
     */
    private DeviceGroup zone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_devscene_bind;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        this.titlebar = (CustomTitlebar)this.findViewById(R.id.tb_zone_devbind);
        this.titlebar.showTitleAndRight(ResourceUtil.getString(R.string.room_detail_dev_bind), ResourceUtil.getString(R.string.str_gobal_finish));
        this.titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View view) {
                switch(btn) {
                    case LeftimgBtn:
                        GroupBindDeviceActivity.this.finish();
                        break;
                    case RighttvBtn:
                        GroupBindDeviceActivity.this.bindSelectedDevices();
                }

            }
        });
        this.deviceListView = (RecyclerView)this.findViewSafely(R.id.rv_zone_devbind);
        this.contentLayout = (LinearLayout)this.findViewSafely(R.id.ll_zone_devbind);
        this.emptyView = (AddDeviceView)this.findViewSafely(R.id.ll_zonebind_empty);
        this.emptyView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupBindDeviceActivity.this.openAddDevice();
            }
        });
        // loadZoneDevices, called from onCreate, writes into this adapter and into emptyView and
        // contentLayout, so all of them must be set up here first.
        this.setupList();
    }

    /**
     * When the adapter reports no selection (null or empty), nothing is sent and no message is
     * shown.
     */
    private void bindSelectedDevices() {
        List<Object> selecteddevices = this.adapter.getSelectedDevices();
        if (selecteddevices != null && selecteddevices.size() != 0) {
            List<DeviceBase> devices = new ArrayList();
            if (selecteddevices != null && !selecteddevices.isEmpty()) {
                Iterator iterator = selecteddevices.iterator();

                while(iterator.hasNext()) {
                    Object selected = iterator.next();
                    // The adapter hands back plain Objects, and anything that is not a DeviceBase
                    // is dropped from the request.
                    if (selected instanceof DeviceBase) {
                        devices.add((DeviceBase)selected);
                    }
                }
            }

            // Keep the devices already bound to the zone in the new binding list
            List<DeviceBase> existDevices = ComponentLocator.getDeviceSceneManager().getDevices(this.zone);
            if (existDevices != null) {
                devices.addAll(existDevices);
            }

            // The progress message appears before the asynchronous call. A result code other than
            // 200 shows the failure text and keeps the screen open, so the user can tap Finish
            // again.
            this.showMessage(ResourceUtil.getString(R.string.room_bind_dev_ing));
            ComponentLocator.getDeviceSceneManager().bindDevices(this.zone, devices, new ResultCallback<DeviceGroup>() {
                @Override
                public void onResultCallback(int retcode, DeviceGroup result) {
                    GroupBindDeviceActivity.this.showLoading();
                    if (retcode != 200) {
                        GroupBindDeviceActivity.this.showError(ResourceUtil.getString(R.string.room_bind_dev_failed));
                    } else {
                        GroupBindDeviceActivity.this.showError(ResourceUtil.getString(R.string.room_bind_dev_succ));
                        GroupBindDeviceActivity.this.finish();
                    }
                }
            });
        }
    }

    private void openAddDevice() {
        ActivityLauncher.openManualAddDeviceList((Context) this);
    }

    private void setupList() {
        this.adapter = new DevBindAdapter(this, 1);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        this.deviceListView.setLayoutManager(lm);
        this.deviceListView.setAdapter(this.adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadZone();
        // This check guards loadZoneDevices, which passes the zone to getDevices.
        if (this.zone == null) {
            ToastUtils.showShort(this, R.string.zone_invalid_hint);
            this.finish();
        } else {
            this.loadZoneDevices();
        }
    }

    private void loadZone() {
        // A missing extra yields -1, which is still passed to getZoneById, and onCreate handles a
        // null result.
        int id = this.getIntent().getIntExtra("zone_id", -1);
        this.zone = ComponentLocator.getDeviceSceneManager().getZoneById(id);
    }

    // Shows the devices that are not yet in this zone, leaving out CBox devices
    private void loadZoneDevices() {
        // Devices already in the zone are excluded below through contains, so matching follows
        // DeviceBase equality.
        List<DeviceBase> devices = ComponentLocator.getDeviceSceneManager().getDevices(this.zone);
        List<DeviceBase> allDevices = DeviceCenter.getInstance().getDevices();
        List<DeviceBase> showDevices = new ArrayList();
        Iterator deviceIterator = allDevices.iterator();

        // The two inner do-whiles keep taking the next device while it is in the zone or is a
        // CBox, so only devices passing both tests reach showDevices.add. When the iterator runs
        // out, the views are updated and the method returns. Example: all devices [A in zone, B a
        // CBox, C] leaves showDevices as [C].
        while(true) {
            DeviceBase device;
            do {
                do {
                    if (!deviceIterator.hasNext()) {
                        if (showDevices.isEmpty()) {
                            this.emptyView.setVisibility(View.VISIBLE);
                            // The add button is offered only to the family head. INVISIBLE hides
                            // it but keeps its space in the layout.
                            this.emptyView.setAddBtnVisibility(FamilyManager.isFamilyHead()?View.VISIBLE:View.INVISIBLE);
                            this.contentLayout.setVisibility(View.GONE);
                        } else {
                            this.emptyView.setVisibility(View.GONE);
                            this.contentLayout.setVisibility(View.VISIBLE);
                            List<Object> items = new ArrayList();
                            Iterator showIterator = showDevices.iterator();

                            while(showIterator.hasNext()) {
                                DeviceBase dev = (DeviceBase)showIterator.next();
                                // Every row starts unselected, so the screen opens with nothing
                                // checked.
                                items.add(new DeviceSelectBean(dev, false));
                            }

                            this.adapter.setItems(items);
                        }

                        return;
                    }

                    device = (DeviceBase)deviceIterator.next();
                } while(devices.contains(device));
            } while(device instanceof CBox);

            showDevices.add(device);
        }
    }
}
