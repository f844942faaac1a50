/*
 * Shows a smart device's basic settings (name, position, type, id, serial number, network, power
 * level and family binding) as rows, and routes taps on them to a presenter or to dialogs.
 * initViews binds every row, makes sure a DeviceInfoPresenter exists, then starts it; the public
 * show methods later fill the rows from the shared deviceInfo and deviceId. On first use it also
 * chains one-time guide overlays, power first and then Wi-Fi. Taps go through onClick, which
 * dispatches on view id to presenter calls, the bind dialog or a web page.
 */
package com.cydalin.ui.mdb.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.common.log.Logs;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.mdb.contract.DeviceView;
import com.cydalin.ui.mdb.dialog.MdbBindDialog;
import com.cydalin.ui.mdb.presenter2.DeviceInfoPresenter;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.SettingItemView;

public class BaseInfoFragment extends MdbConfigBaseFragment implements View.OnClickListener {

    private SettingItemView nameView;
    private SettingItemView positionView;
    private SettingItemView deviceTypeView;
    private SettingItemView ssidView;
    private SettingItemView signalView;
    private SettingItemView bindView;

    private SettingItemView deviceIdView;
    private SettingItemView deviceSnView;

    private SettingItemView powerLevelView;
    private SettingItemView deviceLogView;

    /**
     * Either handed in through setPresenter before initViews runs, or built there from the device
     * looked up by deviceId.
     */
    DeviceInfoPresenter presenter;

    private MdbBindDialog bindDialog;
    private ViewGroup powerLayout;

    /**
     * The id is stored in the arguments bundle under the "deviceId" key, so it survives fragment
     * re-creation.
     */
    public static BaseInfoFragment newInstance(String deviceId) {
        BaseInfoFragment fragment = new BaseInfoFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(DeviceView view) {
        super.setPresenter(view);
        presenter = (DeviceInfoPresenter) view;
    }

    @Override
    public void initViews(View view) {
        // No presenter was injected, so one is built around an older-package presenter wrapping
        // the device from DeviceCenter.
        if (presenter == null) {
            MdbDevice device = (MdbDevice) DeviceCenter.getInstance().getDevice(deviceId);
            presenter = new DeviceInfoPresenter(this, new com.cydalin.ui.mdb.presenter.DeviceInfoPresenter(device));
        }
        // Called even when the presenter already existed, so the base class gets the same instance
        // that this fragment keeps.
        setPresenter(presenter);

        nameView = view.findViewById(R.id.mdb_siv_setting_name);
        nameView.setOnClickListener(this);
        positionView = view.findViewById(R.id.mdb_siv_setting_position);
        positionView.setOnClickListener(this);

        ssidView = view.findViewById(R.id.mdb_siv_setting_ssid);
        signalView = view.findViewById(R.id.mdb_siv_setting_signal);
        bindView = view.findViewById(R.id.mdb_siv_setting_bind);

        deviceTypeView = view.findViewById(R.id.mdb_siv_setting_device_type);
        deviceIdView = view.findViewById(R.id.mdb_siv_setting_device_id);
        deviceSnView = view.findViewById(R.id.mdb_siv_setting_device_sn);
        powerLevelView = view.findViewById(R.id.mdb_siv_setting_power_level);
        powerLayout = view.findViewById(R.id.ll_mdb_base_power);
        deviceLogView = view.findViewById(R.id.mdb_siv_setting_device_log);
        deviceLogView.setOnClickListener(this);

        // Only MdbDevice2 devices get an arrow and a click handler on the SSID row. Other devices
        // show it as plain text.
        if (deviceInfo instanceof MdbDevice2) {
            ssidView.setItemArrow(true);
            ssidView.setOnClickListener(this);
        }
        String familyName = FamilyManager.loadFamilyInfo().name;
        if (familyName.length() > 10) {
            familyName = familyName.substring(0, 11) + "...";
        }
        bindView.getContentTextView().setText(familyName);
        bindView.setOnClickListener(this);
        // start comes after every row field is assigned, so show methods it triggers find their
        // views set.
        presenter.start();

        showGuides();
    }

    /**
     * Posting queues each guide until after the current layout pass, so the anchor view is
     * attached when the dialog reads it. Only one guide starts here; the Wi-Fi guide follows the
     * power guide through its dismiss listener.
     */
    private void showGuides() {
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_POWER)) {
            powerLayout.post(new Runnable() {
                @Override
                public void run() {
                    showPowerGuide();
                }
            });
        } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_WIFI)) {
            signalView.post(new Runnable() {
                @Override
                public void run() {
                    showWifiGuide();
                }
            });
        }
    }

    private void showPowerGuide() {
        CommonGuideDialog guide = new CommonGuideDialog();
        guide.showGuide(UserShowGuideUtils.GuideKey.MDB_POWER, powerLayout);
        // On dismiss, the Wi-Fi guide is shown next unless it was already seen, so the two never
        // overlap.
        guide.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
            @Override
            public void onDismissed(BaseDialogFragment dialog) {
                if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_WIFI)) {
                    showWifiGuide();
                }
            }
        });
        guide.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_POWER.name());
    }

    private void showWifiGuide() {
        CommonGuideDialog guide = new CommonGuideDialog();
        guide.showGuide(UserShowGuideUtils.GuideKey.MDB_WIFI, signalView);
        guide.show(getFragmentManager(), UserShowGuideUtils.GuideKey.MDB_WIFI.name());
    }

    @Override
    public void onClick(View v) {
        // Name and position rows only respond when showName or showPosition enabled clicking. The
        // SSID row only responds for MdbDevice2.
        switch (v.getId()) {
            case R.id.mdb_siv_setting_name:
                presenter.showDeviceDetail(deviceInfo);
                break;

            case R.id.mdb_siv_setting_bind:
                showBindDialog();
                break;

            case R.id.mdb_siv_setting_position:
                presenter.showMessage(deviceInfo.id);
                break;

            case R.id.mdb_siv_setting_ssid:
                // Passes the device id and its category id, so deviceInfo.category must be
                // non-null here.
                presenter.showTimedDialog(deviceInfo.id, deviceInfo.category.id);
                break;

            case R.id.mdb_siv_setting_device_log:
                ActivityLauncher.openDeviceWebPage(getContext(), deviceId);
                break;

            default:
                break;
        }
    }

    /**
     * One dialog instance is reused across taps. The visibility check stops a second tap from
     * showing it again while it is open.
     */
    private void showBindDialog() {
        if (bindDialog == null) {
            bindDialog = new MdbBindDialog();
        }
        if (bindDialog.isVisible()) {
            return;
        }
        bindDialog.show(activity.getSupportFragmentManager(), "BindFamilyDialog");
    }


    public void showDeviceId() {
        Logs.debug("BaseInfoFragment", "deviceId:" + deviceInfo.id);
        deviceIdView.getContentTextView().setText(deviceInfo.id);
    }

    public void showDeviceType() {
        Logs.debug("BaseInfoFragment", "type:" + deviceInfo.productId);
        deviceTypeView.getContentTextView().setText(deviceInfo.getTypeName());
    }

    /**
     * Without modify permission the row loses its arrow and stops taking clicks. The group name is
     * resolved from the device's current group each call.
     */
    public void showPosition(boolean hasModifyPermission) {
        positionView.setItemArrow(hasModifyPermission);
        positionView.setClickable(hasModifyPermission);
        DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(deviceInfo.id);
        positionView.getContentTextView().setText(GroupHelper.GroupPermissionHelper.getGroupName(group));
    }

    public void showName(boolean hasModifyPermission) {
        Logs.debug("BaseInfoFragment", "name:" + deviceInfo.name);
        nameView.setItemArrow(hasModifyPermission);
        nameView.setClickable(hasModifyPermission);
        // A null or empty name falls back to the hint string instead of a blank row.
        if (!TextUtils.isEmpty(deviceInfo.name)) {
            nameView.getContentTextView().setText(deviceInfo.name);
        } else {
            nameView.getContentTextView().setText(R.string.name_set_hint);
        }
    }

    public void showPowerLevel(int powerLevel) {
        // Only positive levels are shown as a percentage, for example 85 shows "85%". Zero or
        // negative shows the placeholder text.
        if (powerLevel > 0) {
            powerLevelView.getContentTextView().setText(powerLevel + "%");
        } else {
            powerLevelView.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
        }
    }

    public void showSsidAndSignal(String ssid, int signal, boolean isAp, boolean isOffline, int signDrawable) {
        // AP mode or offline replaces both rows with the placeholder and leaves the signal icon
        // untouched. Otherwise the SSID text is set and the icon from signDrawable is made
        // visible.
        if (isAp || isOffline) {
            signalView.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
            ssidView.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
        } else {
            if (!TextUtils.isEmpty(ssid)) {
                ssidView.getContentTextView().setText(ssid);
            } else {
                ssidView.getContentTextView().setText(R.string.ipc_setting_format_no_sd);
            }
            signalView.getSelectImageView().setImageResource(signDrawable);
            signalView.getSelectImageView().setVisibility(View.VISIBLE);
        }
    }

    public void showSn(String sn) {
        // Only null falls back to the placeholder. Any other value, empty included, is shown as
        // given.
        if (sn != null) {
            deviceSnView.getContentTextView().setText(sn);
        } else {
            deviceSnView.getContentTextView().setText(getString(R.string.ipc_setting_format_no_sd));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_base_info_fragment;
    }
}
