/*
 * Lets the user edit a list of home-zone items shown in a ZoneDefaultFragment and saves them
 * through HomeZoneManager on exit. onCreate creates and shows the fragment, then subscribes to
 * home-zone, device-list, device-status, connection and scene-list changes. Item-level changes
 * make the fragment reload through loadData, while status and connection changes call its refresh.
 * Back, from the title bar or the system button, always goes through saveSortAndExit, which saves
 * only when the fragment reports changes.
 */
package com.cydalin.ui.zone.activiy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.fragment.BaseZoneFragment;
import com.cydalin.ui.zone.fragment.ZoneDefaultFragment;

import java.util.List;

public class HomeCommonListActivity extends BaseSpotmauActivity implements HomeZoneManager.ChangeListener,
        IDeviceSourceOperation.ListChangeListener, DeviceEvents.StateListener, DeviceEvents.StatusListener,
        SceneManager.SceneListener {
    /**
     * constant
     */
    private static final String TAG = "HomeCommonListActivity";

    /**
     * View
     */
    private CustomTitlebar titleBar;
    /**
     * Shown while the save in saveSortAndExit runs and cancelled in its callback.
     */
    private ProgressDialogHelper progressDialog;

    /**
     * Fragment
     */
    private BaseZoneFragment currentFragment;
    /**
     * The only fragment; switchFragment makes it current, and saveSortAndExit saves only while it
     * is current.
     */
    private BaseZoneFragment listFragment;

    /**
     * override methods
     */

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_commonlist;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * life cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogHelper(this);
        initFragments();
        registerListeners();
    }

    /**
     * Every listener added here must be removed in unregisterListeners, which onDestroy calls, or these
     * singletons keep calling a destroyed activity.
     */
    private void registerListeners() {
        HomeZoneManager.getInstance().addChangeListener(this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        // The cast registers this activity as a ListChangeListener; unregisterListeners removes it
        // with the same cast.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        SceneManager.getInstance().addListener(this);
    }

    /**
     * Mirrors registerListeners one call for one, on the same singletons.
     */
    private void unregisterListeners() {
        HomeZoneManager.getInstance().removeChangeListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        SceneManager.getInstance().removeListener(this);
    }

    /**
     * init
     */
    private void initFragments() {
        listFragment = new ZoneDefaultFragment();
        switchFragment();
    }

    /**
     * functions
     *
     */
    private void switchFragment(){
        // Hides the previous fragment and adds the new one into fg_homecommon_content only if it
        // is not yet added, since adding it twice makes the fragment manager throw. It then shows
        // the fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(currentFragment != null)
            transaction.hide(currentFragment);
        currentFragment = listFragment;

        if(!currentFragment.isAdded())
            transaction.add(R.id.fg_homecommon_content,currentFragment);
        transaction.show(currentFragment);
        // commitAllowingStateLoss commits even after the activity's state has been saved,
        // accepting that the change may be lost on restore instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {
        //titlebar
        titleBar = (CustomTitlebar) findViewById(R.id.tbv_homecommon_titlebarview);
        titleBar.showBackTitle("首页常用项管理");
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                // Only the back button is handled; other title bar buttons do nothing here.
                switch (type) {
                    case LeftimgBtn://返回
                        saveSortAndExit();
                        break;
                }
            }
        });
    }

    /**
     * Saves only when the fragment reports changes and returns a non-null item list; otherwise it
     * just closes.
     */
    private void saveSortAndExit(){
        // save setting result
        if(currentFragment == listFragment
                && currentFragment.hasChanges()) {
            final List<Object> currentItems = currentFragment.getSelectedItems();

            if(currentItems == null){
                finish();
                return;
            }

            progressDialog.show("正在设置常用项排序");
            // The screen closes after the callback whatever the status, so a failed save shows the
            // failure toast and the edits are dropped.
            HomeZoneManager.getInstance().saveHomeZoneItems(currentItems, true,
                    new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean aBoolean) {
                            progressDialog.cancel();
                            ToastUtils.showShort(HomeCommonListActivity.this,200 == i ? "设置成功" : "设置失败");
                            finish();
                        }
                    });
        }
        else
            finish();
    }


    /**
     * Full reload through loadData, used for home-zone, device-list and scene-list changes.
     */
    private void refreshList(){
        if(currentFragment != null)
            currentFragment.loadData();
    }

    @Override
    protected void onDestroy() {
        // Removes every registration made in onCreate before the activity is torn down.
        unregisterListeners();
        super.onDestroy();
    }

    /**
     * callbacks
     *
     */
    @Override
    public void onChanged() {
        Logs.debug("HomeCommonListActivity","home common list changed");
        refreshList();
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String key, List<String> keys) {
        Logs.debug(TAG, "onRealTimeStateUpdated:" + key);
        reloadData();
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState state, String reason, Querying.QueryResultType value) {
        Logs.debug(TAG, "onConnectionChanged: " + state);
        reloadData();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always goes through saveSortAndExit.
        saveSortAndExit();
    }

    @Override
    public void onListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, IDeviceSourceOperation.ListChangeType type) {
        Logs.debug(TAG, "onDeviceListChanged");
        refreshList();
    }


    /**
     * Update through refresh rather than loadData, used for device status and connection changes.
     */
    private void reloadData(){
        if(currentFragment != null)
            currentFragment.refresh();
    }

    @Override
    public void onSceneListChanged(boolean isAdded, List<ControlScene> oldList, List<ControlScene> newList) {
        refreshList();
    }

    @Override
    public void onSceneAdded(ControlScene controlScene) {

    }

    @Override
    public void onSceneUpdated(ControlScene controlScene, ControlScene controlScene2) {

    }

    @Override
    public void onSceneRemoved(ControlScene controlScene) {

    }
}
