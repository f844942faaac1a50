/*
 * Shows family cloud storage: a total size figure at the top and a list of cloud storage profiles,
 * one per device. initData wires the title bar and the empty view's buy button, then starts two
 * independent loads. The size comes from a family service call and is shown in megabytes; the list
 * is fetched in one request for all devices of category MDB, whose ids are joined with commas.
 * With no such devices, or a failed or empty reply, the empty view replaces the size, hint and
 * list.
 */
package com.cydalin.ui.settings.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.service.bean.CloudStoreProfile;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.settings.family.FamilyCloudAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class FamilyCloudActivity extends BaseSpotmauActivity {

    private SettingItemView memorySetting;
    private RecyclerView recyclerView;
    private TextView hintView;
    private FamilyCloudAdapter adapter;
    private AddDeviceView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_cloud;
    }

    @Override
    public void initData() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_family_cloud_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.family_cloud_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        emptyView = (AddDeviceView) findViewById(R.id.ll_family_cloud_empty);
        // The button opens the purchase URL from the app config in the shared web screen.
        emptyView.setBtnText(R.string.family_cloud_buy_btn);
        emptyView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openCustomWeb(FamilyCloudActivity.this,
                        AppContext.getInstance().getAppConfig().getCloudBuyUrl());
            }
        });

        hintView = (TextView) findViewById(R.id.tv_family_cloud_hint);
        memorySetting = (SettingItemView) findViewById(R.id.siv_family_cloud_memory);
        recyclerView = (RecyclerView) findViewById(R.id.rv_family_cloud_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        adapter = new FamilyCloudAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The two loads don't depend on each other; each callback updates only its own views.
        loadCloudUsage();
        loadDeviceStorage();
    }

    private void loadCloudUsage() {
        FamilyServiceHolder.getService().getLastSyncTime(new ResultCallback<Long>() {
            @Override
            public void onResultCallback(int status, Long result) {
                if (status == 200) {
                    // Integer division gives whole megabytes: 5,242,880 becomes 5 and shows "5M";
                    // anything under 1,048,576 shows "0M".
                    memorySetting.getContentTextView().setText(result / 1024 / 1024 + "M");
                } else {
                    // Any non-200 status shows "0M" instead of an error.
                    memorySetting.getContentTextView().setText("0M");
                }
            }
        });
    }

    private void loadDeviceStorage() {
        List<DeviceBase> deviceBases = DeviceCenter.getInstance().getDevicesByCategory(CategoryType.MDB);
        // A null or empty device list skips the request and shows the empty view at once.
        if (deviceBases == null || deviceBases.isEmpty()) {
            showEmptyView();
            return;
        }

        showMessage(ResourceUtil.getString(R.string.family_cloud_loading));
        StringBuilder idStr = new StringBuilder();
        // Commas go only between ids: ids 3, 7 and 9 build "3,7,9", and a single id 12 builds
        // "12".
        for (int i = 0; i < deviceBases.size(); i++) {
            if (i == deviceBases.size() - 1) {
                idStr.append(deviceBases.get(i).id);
            } else {
                idStr.append(deviceBases.get(i).id).append(",");
            }
        }
        ServiceLocator.getDeviceApi().getCloudStoreProfiles(idStr.toString(),
                new ResultCallback<ArrayList<CloudStoreProfile>>() {
                    @Override
                    public void onResultCallback(int status, ArrayList<CloudStoreProfile> data) {
                        showLoading();
                        // A failure status, null data and an empty list all end the same way, with
                        // an error message and the empty view, and leave the adapter unchanged.
                        if (status != 200 || data == null || data.isEmpty()) {
                            showError("获取设备云存储信息失败");
                            showEmptyView();
                        } else {
                            adapter.setDevices(data);
                        }
                    }
                });
    }

    /**
     * Shows the empty view and hides the size row, hint and list together.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);

        memorySetting.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // Here the empty view is shown without its button.
        emptyView.setAddBtnVisibility(View.GONE);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
