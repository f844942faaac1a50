/*
 * Shows the device-scene manager's zone list to family heads only, and lets the user search it,
 * open zone creation, or pick a zone. onCreate registers with the manager and has the subclass
 * load its target. It then builds the adapter preselected on the subclass's zone and fills it
 * through refreshState, which the manager's load and add callbacks re-run. The search bar takes
 * the title bar's place and filters a held copy of the list. A tapped row reaches
 * onZoneSelectChanged, which passes the zone to setZone.
 */
package com.cydalin.ui.zone.activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.group.activity.GroupCreateActivity;
import com.cydalin.ui.view.CustomSearchView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.adapter.ZoneSettingListAdapter;
import com.cydalin.ui.zone.bean.ZoneSettingListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared zone list screen. Subclasses supply the target (loadTarget), the zone to preselect
 * (getSelectedZoneId) and how a choice is applied (setZone).
 */
public abstract class BaseZoneSettingActivity extends BaseSpotmauActivity implements DeviceSceneManager.DeviceListCallback, DeviceSceneManager.DeviceListener, ZoneSettingListItem.OnZoneSelectChangedListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_zone_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private CustomSearchView searchView;
    private CustomTitlebar titleBar;
    private RecyclerView recyclerView;
    private ZoneSettingListAdapter zoneAdapter;
    /**
     * Last non-empty list read from the manager; filterZones searches this, and updateZones never
     * replaces it with an empty list.
     */
    private List<DeviceGroup> zones;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only family heads may use the screen; for anyone else it closes before the manager is
        // contacted or the adapter is built.
        if (!FamilyManager.isFamilyHead()) {
            Logs.debug("DeviceZoneSettingActivity", "No permit:not family header!");
            finish();
            return;
        }
        ComponentLocator.getDeviceSceneManager().loadDevices(this);
        ComponentLocator.getDeviceSceneManager().addListener(this);
        // Must run before initAdapter, because initAdapter calls getSelectedZoneId, which reads the state
        // loadTarget loads.
        loadTarget();
        // initAdapter and refreshState use recyclerView, emptyView and titleBar, which initData
        // looks up.
        initAdapter();
        refreshState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // zoneAdapter is still null when onCreate returned early; otherwise the preselection is
        // read again each time the screen is shown, for example after coming back from zone
        // creation.
        if(zoneAdapter!=null){
            zoneAdapter.setSelectedZoneId(getSelectedZoneId());
        }

    }



    private void initAdapter() {
        // The adapter starts with no zones; refreshState supplies them once the manager has a
        // list.
        zoneAdapter = new ZoneSettingListAdapter(this, null, getSelectedZoneId());
        zoneAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(zoneAdapter);
    }

    /**
     * Rebuilds the screen from the manager's current zones. With none, the empty view shows, the
     * list hides and the title bar's AlRightIV2 icon is disabled; otherwise the list goes to the
     * adapter and the icon is enabled.
     */
    private void refreshState() {
        List<DeviceGroup> list = ComponentLocator.getDeviceSceneManager().getZones();
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            titleBar.setAlRightIV2Enable(false);
        } else {
            updateZones(list);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            titleBar.setAlRightIV2Enable(true);
        }
    }

    private void updateZones(List<DeviceGroup> list) {
        Logs.debug("DeviceZoneSettingActivity", "onDataChanged:" + list);
        // Empty input is ignored, so zones keeps its previous contents.
        if (list == null || list.isEmpty()) {
            return;
        }
        this.zones = list;
        setAdapterData(this.zones);
    }

    private void setAdapterData(List<DeviceGroup> list) {
        zoneAdapter.setZones(list);
        // Forces the list visible even when a filter or showSearchBar had hidden it.
        recyclerView.setVisibility(View.VISIBLE);
    }
    @Override
    public void initData() {
        //searchbar
        searchView =  (CustomSearchView)findViewById(R.id.zone_search_layout);
        // Search and clear act on the list only; cancel also puts the title bar back and reloads
        // from the manager, which drops any filter.
        searchView.setOnSearchListener(new CustomSearchView.SearchListener() {
            @Override
            public void onSearch(String keyWord) {
                filterZones(keyWord);
            }

            @Override
            public void onCancel() {
                showTitleBar();
                refreshState();
            }

            @Override
            public void onClear() {
                // Clearing the text passes null to the adapter rather than restoring the full
                // list.
                setAdapterData(null);
            }
        });

        //titlebar
        titleBar = (CustomTitlebar)findViewById(R.id.tbv_zone_setting_ls_titlebarview);
        titleBar.showBackTitleAndRightIcon(ResourceUtil.getString(R.string.zone_setting_title ), R.drawable.btn_title_icon_add_selector);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                // LeftimgBtn closes, AlRightimgBtn swaps in the search bar with focus, and
                // RightimgBtn opens zone creation.
                switch (type) {
                    case LeftimgBtn://返回
                        finish();
                        break;
                    case AlRightimgBtn:
                        showSearchBar();
                        searchView.requestSearchFocus();
                        break;
                    case RightimgBtn:
                        // Family-head status is checked again at click time, because onCreate
                        // checked it only when the screen opened.
                        if(!FamilyManager.isFamilyHead()){
                            Toast.makeText(BaseZoneSettingActivity.this, R.string.add_zone_deny_tip, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        openGroupCreate();
                        break;
                }
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.zone_setting_list);
        emptyView = (TextView)findViewById(R.id.no_data_view);
    }

    private void filterZones(String keyWord) {
        // Nothing happens when there are no zones or the keyword is empty, so the rows shown stay
        // as they were.
        if (zones == null || zones.isEmpty() || TextUtils.isEmpty(keyWord)) {
            return;
        }
        List<DeviceGroup> searchedZones = new ArrayList<>();
        for (DeviceGroup group : zones) {
            if (group == null || TextUtils.isEmpty(group.groupName)) {
                continue;
            }
            // The match is a case-sensitive substring test: with zones "Living Room" and
            // "Bedroom", the keyword "room" keeps only "Bedroom".
            if (group.groupName.contains(keyWord)) {
                searchedZones.add(group);
            }
        }

        // With no match the adapter keeps its old rows, but the list is hidden behind the empty
        // view.
        if (searchedZones.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            setAdapterData(searchedZones);
        }
    }

    private void openGroupCreate() {
        Intent intent = new Intent(this, GroupCreateActivity.class);
        startActivity(intent);
    }

    //设置area
    protected abstract void setZone(DeviceGroup zoneInfo);


    /**
     * Read by initAdapter and again on every onStart to pick the row shown as selected.
     */
    protected abstract int getSelectedZoneId();

    // 初始化方法
    protected abstract void loadTarget();


    private void showSearchBar() {
        searchView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Makes the list visible even when there are no zones; onCancel follows with refreshState,
     * which hides it again in that case.
     */
    private void showTitleBar() {
        searchView.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onZoneSelectChanged(DeviceGroup zoneInfo) {
        // The adapter's selection callback; a null zone is dropped here, so setZone only receives
        // real zones.
        if(zoneInfo == null){
            return;
        }
        // 设置分区
        setZone(zoneInfo);
    }

    @Override
    public void onZonesLoaded() {
        refreshState();
    }

    @Override
    public void onZoneAdded(DeviceGroup zoneInfo) {
        refreshState();
    }

    @Override
    public void onZonesChanged(List<DeviceGroup> zoneInfos) {
        // A null or empty change report is ignored, leaving the current rows in place.
        if(zoneInfos == null || zoneInfos.isEmpty()){
            return;
        }
        refreshState();
    }

    @Override
    public void onZoneRemoved(DeviceGroup zoneInfo) {

    }



    @Override
    protected void onDestroy() {
        // Both removals run before super.onDestroy; each cast names which manager interface this
        // activity is removed as.
        ComponentLocator.getDeviceSceneManager().removeZoneListener((DeviceSceneManager.DeviceListener) this);
        ComponentLocator.getDeviceSceneManager().removeZoneListListener((DeviceSceneManager.DeviceListCallback) this);
        super.onDestroy();
    }
}
