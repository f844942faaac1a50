/*
 * Hosts the detail screen for one device and lets the user move between the other devices in its
 * group. initData resolves the device and its group from the intent and finishes if either is
 * missing. On each resume, checkDeviceValidity confirms both still exist, builds the horizontal
 * nav list and, through switchToDevice, shows a detail fragment chosen by device category. Camera
 * categories run in monitor mode, where the screen may rotate and landscape hides the title bar,
 * status view and nav list. While resumed, the activity listens for realtime state, upgrade
 * progress and group changes. It refreshes the status view and upgrade icon for the shown device,
 * or finishes when its group is removed.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.business.zone.GroupManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.upgrade.api.ProgressListener;
import com.cydalin.spotmau.upgrade.bean.DevUpgradeData;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.DeviceNavAdapter;
import com.cydalin.ui.device.detail.cbox.CentralBoxFragment;
import com.cydalin.ui.device.detail.curtain.CurtainFragment;
import com.cydalin.ui.device.detail.doorlock.DoorLockFragment;
import com.cydalin.ui.device.detail.outlet.OutletFragment;
import com.cydalin.ui.device.detail.sensor.DoorMagnetFragment;
import com.cydalin.ui.device.detail.sensor.GasDetectorFragment;
import com.cydalin.ui.device.detail.sensor.InfraredDetectorFragment;
import com.cydalin.ui.device.detail.sensor.SmokeDetectorFragment;
import com.cydalin.ui.device.detail.sensor.WaterDetectorFragment;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorFragment;
import com.cydalin.ui.device.detail.switcher.SwitcherDetailFragment;
import com.cydalin.ui.device.dialog.UnknownDeviceFragment;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.home.util.ScreenUtils;
import com.cydalin.ui.ipc.callback.DevicePairCallback;
import com.cydalin.ui.ipc.monitor.IpcMonitorFragment;
import com.cydalin.ui.ipc.monitor.MonitorToggleCallback;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.util.DeviceSortHelper;

import java.util.List;

public class DeviceDetailActivity extends BaseSpotmauActivity implements DeviceSceneManager.DeviceListener, DeviceEvents.StatusListener,
        ProgressListener, DevicePairCallback, MonitorToggleCallback {

    private CustomTitlebar titleBar;
    private RecyclerView navRecyclerView;
    private DeviceNavAdapter navAdapter;
    private LinearLayoutManager layoutManager;
    private DeviceBase device;
    private DeviceGroup group;
    /**
     * Devices of the current group, sorted in setupDeviceNav. Positions in the nav list are
     * indexes into this list.
     */
    private List<DeviceBase> groupDevices;
    /**
     * Null until the first switchToDevice call, which lets that first call build a fragment even
     * though device already equals the requested one.
     */
    private Fragment currentFragment;

    private DeviceStatusView statusView;
    private ImageView upgradeIcon;

    private boolean fromRingCall;
    private boolean forcePlay;
    /**
     * True while the shown fragment is the camera monitor. It decides how orientation changes
     * affect the layout.
     */
    private boolean monitorMode = false;
    /**
     * Passed on to the monitor fragment; it stays -1 when the intent has no talk_voice extra.
     */
    private int talkVoice = -1;

    /**
     * Builds the intent for opening the screen from a ring call. from_ring_call hides the nav
     * list, and ForcePlay is passed to the monitor fragment. talk_voice is not set, so initData
     * reads -1.
     */
    public static Intent createRingCallIntent(Context context, String devId) {
        Intent intent = new Intent(context, com.cydalin.ui.device.activity.DeviceDetailActivity.class);
        intent.putExtra("group_id", -1);
        intent.putExtra("device_id", devId);
        intent.putExtra("ForcePlay", true);
        intent.putExtra("from_ring_call", true);
        return intent;
    }

    /**
     * Same extras as createRingCallIntent, plus talk_voice, which initData reads into talkVoice
     * for the monitor fragment.
     */
    public static Intent createRingCallIntentWithVoice(Context context, String devId,int currentVoice) {
        Intent intent = new Intent(context, com.cydalin.ui.device.activity.DeviceDetailActivity.class);
        intent.putExtra("talk_voice",currentVoice);
        intent.putExtra("group_id", -1);
        intent.putExtra("device_id", devId);
        intent.putExtra("ForcePlay", true);
        intent.putExtra("from_ring_call", true);
        return intent;
    }

    @Override
    public void initData() {
        String devId = getIntent().getStringExtra("device_id");
        // The group is looked up from the device id; the group_id extra is not read here.
        group = GroupManager.getInstance().getGroupOfDevice(devId);
        forcePlay = getIntent().getBooleanExtra("ForcePlay", false);
        fromRingCall = getIntent().getBooleanExtra("from_ring_call", false);
        talkVoice = getIntent().getIntExtra("talk_voice", -1);

        if (!TextUtils.isEmpty(devId)) {
            device = DeviceCenter.getInstance().getDevice(devId);
        }
        // The views are looked up only once device and group are known. Building the nav list and
        // fragment is left to onResume through checkDeviceValidity.
        if (device == null || group == null) {
            finish();
            return;
        }

        titleBar = (CustomTitlebar) findViewById(R.id.ct_title);
        navRecyclerView = (RecyclerView) findViewById(R.id.rv_dev_nav);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        navRecyclerView.setLayoutManager(layoutManager);
        statusView = (DeviceStatusView) findViewById(R.id.dsv_dev);
        statusView.setMode(0);
        upgradeIcon = (ImageView) findViewById(R.id.imv_upgrade);
    }

    /**
     * Called on every refresh so the title follows the current device. The right button reads the
     * device field at click time, so it opens settings for whichever device is shown.
     */
    private void updateTitleBar() {
        if (device == null) {
            return;
        }
        titleBar.showBackTitleAndRightIcon(device.name, R.drawable.btn_ipc_setting);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View v) {
                switch (id) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        ActivityLauncher.openDeviceSettings(com.cydalin.ui.device.activity.DeviceDetailActivity.this, device);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Sorting comes before building the adapter so that list positions match groupDevices indexes.
     * With one device or fewer, or for a ring call, it returns before creating an adapter.
     */
    private void setupDeviceNav() {
        groupDevices = GroupManager.getInstance().getDevices(group);
        if (null != DeviceSortHelper.getInstance()) {
            DeviceSortHelper.getInstance().sortList(groupDevices, false);
        }
        if (groupDevices.size() <= 1 || fromRingCall) {
            return;
        }
        navAdapter = new DeviceNavAdapter(this, groupDevices);
        int device_index = groupDevices.indexOf(device);
        navAdapter.setSelectedPosition(device_index);
        // Each item is at least dev_nav_min_width pixels wide; the ScreenUtils value for this
        // device count is used when it is larger.
        int min = Math.max(getResources().getDimensionPixelSize(R.dimen.dev_nav_min_width), ScreenUtils.getDividedMinSide(this, groupDevices.size()));
        navAdapter.setItemWidth(min);
        navRecyclerView.setAdapter(navAdapter);

        navAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is marked before switching. switchToDevice ignores a click on the
                // device already shown.
                navAdapter.setSelectedPosition(position);
                DeviceBase dev = groupDevices.get(position);
                switchToDevice(dev);

                if (dev != null) {
                    UsageLogger.uploadBehaviorEvent("shebei-caokong","shebei-caokong-daohang","shebei-caokong-daohang-dianji",1,dev.id);
                }


            }
        });

    }

    /**
     * Returns early for null, or when a fragment already exists and dev has the current device's
     * id. Because of this, repeat calls from onResume for the same device keep the existing
     * fragment instead of rebuilding it.
     */
    private void switchToDevice(DeviceBase dev) {
        if (dev == null || (currentFragment != null && dev.id.equals(device.id))) {
            return;
        }
        device = dev;
        // Reset on each switch so that only the camera categories below turn monitor mode on.
        monitorMode = false;
        Fragment fragment;
        switch (device.category) {
            case MDB:
            case IPC:
            case MdbYW:
                monitorMode = true;
                // Landscape passes 2 and portrait passes 1, the same mapping
                // updateLayoutForOrientation uses with setMode.
                fragment = IpcMonitorFragment.newInstance(group.groupId, device.id, isLandscape() ?
                        2 : 1, forcePlay, fromRingCall,talkVoice);
                break;
            case SensorDoorContact:
                fragment = DoorMagnetFragment.newInstance(device.id);
                break;
            case SensorInfrared:
                fragment = InfraredDetectorFragment.newInstance(device.id);
                break;
            case GasSensor:
                fragment = GasDetectorFragment.newInstance(device.id);
                break;
            case SmokeSensor:
                fragment = SmokeDetectorFragment.newInstance(device.id);
                break;
            case WaterSensor:
                fragment = WaterDetectorFragment.newInstance(device.id);
                break;

            case Switcher:
                fragment = SwitcherDetailFragment.newInstance(device.id);
                break;
            case Outlet:
                fragment = OutletFragment.newInstance(device.id);
                break;
            case Curtain:
                fragment = CurtainFragment.newInstance(device.id);
                break;
            case CentralBox:
                fragment = CentralBoxFragment.newInstance(device.id);
                break;
            case DoorLock:
            case DoorLockYW:
                fragment = DoorLockFragment.newInstance(device.id);
                break;
            case SmartDoor:
                fragment = SmartDoorFragment.newInstance(device.id);
                break;
            // Any category not listed falls back to UnknownDeviceFragment, so fragment is always
            // assigned before the transaction.
            default:
                fragment = new UnknownDeviceFragment();
                break;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever detail fragment was in the container, so only one device
            // fragment is attached at a time.
            fragmentTransaction.replace(R.id.layout_dev_fragment, fragment);
            fragmentTransaction.commit();
        }
        currentFragment = fragment;
        // Monitor mode lets the sensor rotate the screen, while other fragments go back to sensor
        // portrait. The nav list is hidden for a single-device group and for ring calls, and in
        // monitor mode also in landscape.
        if (monitorMode) {
            onToggled(monitorMode);
            navRecyclerView.setVisibility(isLandscape() || groupDevices.size() <= 1 || fromRingCall ? View.GONE : View.VISIBLE);
        } else {
            resetOrientation();
            navRecyclerView.setVisibility(groupDevices.size() <= 1 || fromRingCall ? View.GONE : View.VISIBLE);
        }
        titleBar.setVisibility(monitorMode && isLandscape() ? View.GONE : View.VISIBLE);
        statusView.setVisibility(monitorMode && isLandscape() ? View.GONE : View.VISIBLE);

        refreshViews();
    }

    @Override
    public void onDevicePaired(DeviceBase oldDevice, DeviceBase newDevice) {
        device = newDevice;
        refreshViews();
    }

    /**
     * Brings every view that depends on device in line with it. navAdapter is checked because it
     * is never created for single-device groups or ring calls.
     */
    private void refreshViews() {
        updateTitleBar();
        int device_index = groupDevices.indexOf(device);
        if (navAdapter != null) { navAdapter.setSelectedPosition(device_index); }
        layoutManager.scrollToPosition(device_index);
        refreshDeviceStatus();
        refreshUpgradeIcon();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies view visibility for the new orientation and passes the matching mode to a
        // shown monitor fragment.
        super.onConfigurationChanged(newConfig);

        updateLayoutForOrientation();
    }

    private void updateLayoutForOrientation() {
        boolean landscape = isLandscape();
        if (monitorMode) {
            navRecyclerView.setVisibility(landscape || groupDevices.size() <= 1 || fromRingCall ? View.GONE : View.VISIBLE);
            titleBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
            statusView.setVisibility(landscape ? View.GONE : View.VISIBLE);
        } else {
            navRecyclerView.setVisibility(groupDevices.size() <= 1 || fromRingCall ? View.GONE : View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
        }

        if (currentFragment instanceof IpcMonitorFragment) {
            ((IpcMonitorFragment) currentFragment).setMode(landscape ? 2 : 1);
        }
    }

    /**
     * switchToDevice calls this with true when monitor mode starts, and it is also reachable
     * through MonitorToggleCallback. With true, the sensor rotates the screen freely. With false,
     * the current orientation is pinned: by SCREEN_ORIENTATION_LOCKED from API 18, and below that
     * by choosing sensor landscape or portrait from the present orientation.
     */
    @Override
    public void onToggled(boolean fullscreen) {
        if (fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (Build.VERSION.SDK_INT >= 18) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                if (isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }
    }

    private void resetOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    private void refreshDeviceStatus() {
        if (device == null) { return; }
        int signal = device.getSignal();
        if (device instanceof DoorLockV4 || device instanceof BaseIPC)// 门锁4或IPC
            statusView.setWifiSignal(signal);
        else
            statusView.setSignal(signal);

        int power;
        // The switch is on the category's ordinal, so reordering CategoryType changes which
        // categories take the first branch. There, power is -1 when remotely connected and -3
        // otherwise.
        switch(device.category.ordinal()){
            case 14:case 10:case 12:case 11:case 16:case 4:case 19:case 17:
                // these categories show the connection state instead of a battery level
                if (device.isRemoteConnected()) {
                    power = -1;
                }else{
                    power = -3;
                }
                break;
            default:
                // -2 stays when getPowerValue is null or not an integer. For example, "85" gives
                // 85, while "abc" throws, is logged and leaves -2.
                power = -2;
                String pw = device.getPowerValue();
                if (null != pw) {
                    try {
                        power = Integer.valueOf(pw);
                    } catch (Exception e) {
                        Logs.debug("DeviceDetailActivity", "refresh dev status error:" + e.toString());
                    }
                }
                break;
        }
        // COAP_V3 and COAP_V4 devices use setPowerForV4, which also receives the big-battery flag;
        // all others use setPower.
        if (device.getCoapVer() == DeviceBase.COAP_V4 || device.getCoapVer() == DeviceBase.COAP_V3)
            statusView.setPowerForV4(power, device.isBigBattery());
        else
            statusView.setPower(power);

        if (device instanceof DoorLockV4) // 门锁4的蓝牙状态
            statusView.setDoorlockBle(device.isBLEConnected());
    }

    /**
     * The icon is hidden first and shown again only from cached upgrade info. A result is applied
     * only when its device id equals the device shown when the callback runs, so a reply for a
     * device the user has left is dropped.
     */
    private void refreshUpgradeIcon() {
        if (device != null) {
            upgradeIcon.setVisibility(View.GONE);
            DevUpgradeManager.getInstance().getCachedUpgradeInfo(device.id, new ResultCallback<DevUpgradeData>() {
                @Override
                public void onResultCallback(int status, DevUpgradeData result) {
                    if (result != null && result.getDevId().equals(device.id)) {
                        upgradeIcon.setVisibility(result.isShouldUpgrade() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a device or group removed while the screen was paused finishes
        // it here. The listeners added below are removed in onPause, so updates arrive only while
        // the screen is in front.
        checkDeviceValidity();
        updateTitleBar();
        refreshDeviceStatus();
        refreshUpgradeIcon();

        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DevUpgradeManager.getInstance().addUpgradeListener(this);
        GroupManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DevUpgradeManager.getInstance().removeUpgradeListener(this);
        GroupManager.getInstance().removeZoneListener(this);
    }

    @Override
    public void onStatusChanged(DeviceMonitor devMonitor, String byWhom, List<String> keys) {
        // Realtime events for every device arrive here; only those for the shown device refresh
        // the status view.
        if (devMonitor.device.id.equals(device.id)) {
            refreshDeviceStatus();
        }
    }

    @Override
    public void onProgress(String devId, int percent) {
        // Progress for the shown device reads the cached upgrade info again to show or hide the
        // icon.
        if (device != null && device.id.equals(devId)) {
            refreshUpgradeIcon();
        }
    }

    @Override
    public void onZonesLoaded() {
        // Once groups are loaded, this checks again that the group and device still exist.
        checkDeviceValidity();
    }

    @Override
    public void onZoneAdded(DeviceGroup group) {
    }

    @Override
    public void onZoneRemoved(DeviceGroup oldGroup) {
        // Finishes only when the removed group equals the one holding the shown device.
        if (oldGroup.equals(group)) {
            finish();
        }
    }

    /**
     * Finishes if the group is gone or no longer holds the device. Otherwise it reloads
     * groupDevices, rebuilds the nav list and shows the device.
     */
    private void checkDeviceValidity() {
        if (!GroupManager.getInstance().containsZone(group)) {
            finish();
            return;
        }

        groupDevices = GroupManager.getInstance().getDevices(group);
        if (!groupDevices.contains(device)) {
            finish();
            return;
        }
        setupDeviceNav();
        switchToDevice(device);
    }

    /**
     * 获取当前界面布局文件的ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_detail;
    }

    /**
     * 获取当前界面的presenter,无则为null
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
