/*
 * Shows one section of a door lock's settings, picked by the type argument, and acts as the view
 * that SettingContract's presenter drives. initView finds the rows and wires the listeners, then
 * shows or hides groups from presenter capability queries. A switch tap checks the user's role,
 * starts that row's spinner and calls the presenter with a request code. The presenter answers
 * through the set…Checked, sync and dialog methods here. Dialog confirm buttons and
 * onActivityResult call back into the presenter with those same codes.
 */
package com.cydalin.ui.doorlock.setting.contract;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.PermissionUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class DoorlockSettingInfoFragment extends BaseMvpFragment<SettingContract.Presenter>
        implements View.OnClickListener, OnPopwindowClickListener, SettingContract.View {
    /**
     * Chooses which settings group setViewsVisible reveals; filled from the int argument in
     * initData.
     */
    private DoorlockSettingType type;
    /**
     * Keys the membership check, the stored remember-password state, the usage events and every
     * screen opened from here.
     */
    private String deviceId;
    /**
     * Rows of the settings list; the five whose toggle is taken in initView are switch rows, the
     * rest are tap rows or labels.
     */
    private SettingItemView sivAlways, sivIndex, sivRememberPwd, sivRemote, sivThread, sivVoice, sivAlarm, sivWifi, sivSignal, sivModeSaving, sivModeNormal;
    private ToggleButton sAlways, sIndex, sRemote, sAlarm;
    private SettingItemView sivVoice2;
    private ToggleButton sVoice2;
    private ImageView ivSelectSaving, ivSelectNormal;
    /**
     * Checked in initView, which requests only the ones that are still denied.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected SettingContract.Presenter createPresenter() {
        // Built from the hosting activity's intent rather than this fragment's arguments, so it
        // reads its device data from there.
        return new SafeSettingsPresenter(activity.getIntent());
    }

    /**
     * Stores deviceId and type under the keys initData reads. A fragment created any other way has
     * no arguments, and initData would fail on getArguments().
     */
    public static DoorlockSettingInfoFragment newInstance(String deviceId, int type) {
        DoorlockSettingInfoFragment f = new DoorlockSettingInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void initData() {
        deviceId = getArguments().getString("deviceId");
        // type must be set before initView runs, because setViewsVisible switches on it and a
        // switch over a null enum throws NullPointerException.
        type = DoorlockSettingType.valueOf(getArguments().getInt("type"));
    }

    @Override
    public void initView(View view) {
        sivAlarm = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_alarm);
        sivAlways = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_always);
        sivRemote = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_remote);
        sivThread = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_thread);
        sivVoice = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_voice);
        sivVoice2 = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_voice2);
        sivIndex = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_verify);
        sivRememberPwd = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_rememberpwd);
        sivWifi = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_wifi_name);
        sivSignal = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_wifi_sgn);
        sivModeSaving = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_mode_saving);
        sivModeNormal = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_mode_normal);
        ivSelectSaving = (ImageView) view.findViewById(R.id.iv_saving_tick);
        ivSelectNormal = (ImageView) view.findViewById(R.id.iv_normal_tick);
        // Only these five rows expose a toggle, and each gets its own click listener in
        // setupListeners.
        sAlways = sivAlways.getSwitchToggleButton();
        sRemote = sivRemote.getSwitchToggleButton();
        sIndex = sivIndex.getSwitchToggleButton();
        sAlarm = sivAlarm.getSwitchToggleButton();
        sVoice2 = sivVoice2.getSwitchToggleButton();
        setupListeners();
        setViewsVisible(view);
        List<String> list = PermissionUtil.getDeniedPermissions(activity, LOCATION_PERMISSIONS);
        // Runtime permission requests exist only from API 23. The null and empty checks skip the
        // request when nothing is denied; request code 1000 is not handled by any method in this
        // class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (list != null && !list.isEmpty())) {
            requestPermissions(list.toArray(new String[list.size()]), 1000);
        }
    }

    private void setupListeners() {
        // Thread and Wi-Fi rows only take taps for the family head. For anyone else the arrow is
        // hidden and no listener is attached.
        if (!checkFamilyHeader(false)) {
            sivThread.setItemArrow(false);
            sivWifi.setItemArrow(false);
            sivThread.setClickable(false);
            sivWifi.setClickable(false);
        } else {
            sivThread.setItemArrow(true);
            sivWifi.setItemArrow(true);
            sivThread.setOnClickListener(this);
            sivWifi.setOnClickListener(this);
        }
        // The voice row's arrow and clickability follow membership of this device; onClick
        // re-checks and shows a toast for non-members.
        sivVoice.setItemArrow(checkMember(false));
        sivVoice.setClickable(checkMember(false));
        sivVoice.setOnClickListener(this);
        sivModeNormal.setOnClickListener(this);
        sivModeSaving.setOnClickListener(this);
        // Each switch is reverted first; the presenter sets the confirmed state later
        sAlways.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping an off switch flips it on, so isChecked() is true and false is
                // set back; this also stops any spinner. The role check comes after, so a refused
                // tap leaves the switch unchanged.
                setAlwaysOpenChecked(!sAlways.isChecked());
                if (!checkFamilyHeader(true)) return;
                sivAlways.startSwitchLoading();
                // 1003 is the code onActivityResult uses to repeat this call on RESULT_OK and to
                // stop this row's spinner on RESULT_CANCELED.
                presenter.setEnabledWithIndex(true, 1003);
            }
        });
        sRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRemoteChecked(!sRemote.isChecked());
                if (!checkFamilyHeader(true)) return;
                sivRemote.startSwitchLoading();
                presenter.setMode(1004);
            }
        });
        sIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVerifyChecked(!sIndex.isChecked());
                if (!checkFamilyHeader(true)) return;
                sivIndex.startSwitchLoading();
                presenter.setIndexedState(true, 1012);
            }
        });
        sAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarmChecked(!sAlarm.isChecked());
                if (!checkFamilyHeader(true)) return;
                sivAlarm.startSwitchLoading();
                presenter.setIndex(1017);
            }
        });
        sVoice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoice2Checked(!sVoice2.isChecked());
                // This switch is gated on device membership, like the voice row, not on being
                // family head.
                if (!checkMember(true)) return;
                sivVoice2.startSwitchLoading();
                presenter.save();
            }
        });
        sivRememberPwd.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-member's tap is undone here. For members, toggleRememberPassword sets the
                // toggle from the stored flag, not from the toggle's own flip.
                if (!checkMember(true)) {
                    setRememberPwdChecked(!sivRememberPwd.getSwitchToggleButton().isChecked());
                    return;
                }
                toggleRememberPassword();
            }
        });
    }

    /**
     * Only the groups of the current type are made visible here; a type matching no case changes
     * nothing.
     */
    private void setViewsVisible(View view) {
        switch (type) {
            case from_wifi:
                view.findViewById(R.id.ll_dlock_setting_info_wifi).setVisibility(presenter.supportsWifi() ? View.VISIBLE : View.GONE);
                break;
            case from_config:
                view.findViewById(R.id.ll_dlock_setting_info_always).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_dlock_setting_info_verify).setVisibility(presenter.supportsVerify() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.ll_dlock_setting_info_voice).setVisibility(presenter.supportsVoice() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.ll_dlock_setting_info_remember).setVisibility(View.VISIBLE);
                // Example: a lock that supports remote unlock but not remote open shows the row
                // unless hidesRemote() is true.
                view.findViewById(R.id.ll_dlock_setting_info_remote).setVisibility((presenter.supportsRemoteOpen() || presenter.supportsRemoteUnlock()) && !presenter.hidesRemote() ? View.VISIBLE : View.GONE);
                sivVoice2.setItemArrow(checkMember(false));
                sivVoice.setItemArrow(checkMember(false));
                // Exactly one voice row is shown: the switch row sivVoice2 when usesVoiceSwitch()
                // is true, otherwise the tap row sivVoice.
                sivVoice.setVisibility(presenter.usesVoiceSwitch() ? View.GONE : View.VISIBLE);
                sivVoice2.setVisibility(presenter.usesVoiceSwitch() ? View.VISIBLE : View.GONE);
                break;
            case from_mode:
                ((TextView) view.findViewById(R.id.tv_help_hint)).setText(ResourceUtil.getString(R.string.dlock_setting_info_mode_hint));
                // The mode group appears only when the lock does not support verify.
                view.findViewById(R.id.rl_dlock_setting_info_mode).setVisibility(!presenter.supportsVerify() ? View.VISIBLE : View.GONE);
                break;
            case from_alarm:
                view.findViewById(R.id.ll_dlock_setting_info_threat).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_dlock_setting_info_alarm).setVisibility(presenter.supportsAlarm() ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_setting_info;
    }


    @Override
    public void showTitle(String title) {
        // The presenter's text lands in the voice row's content label; showText below does the
        // same for the thread row.
        sivVoice.getContentTextView().setText(title);
    }

    @Override
    public void showText(String text) {
        sivThread.getContentTextView().setText(text);
    }

    @Override
    public void setItemsEnabled(boolean isEnabled) {
        // Each row's state is ANDed with the role check. Example: isEnabled true but the user is
        // not family head, so every row here gets false, while the voice row below still follows
        // membership.
        sivAlways.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivIndex.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivRemote.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivThread.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivAlarm.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivWifi.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivSignal.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivModeSaving.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        sivModeNormal.setItemEnabledWithAlpha(true, isEnabled && checkFamilyHeader(false));
        // Only the visible voice row is updated, matching the choice made in setViewsVisible.
        if (presenter.usesVoiceSwitch()) {
            sivVoice2.setItemEnabledWithAlpha(true, isEnabled && checkMember(false));
        } else {
            sivVoice.setItemEnabledWithAlpha(true, isEnabled && checkMember(false));
        }
    }

    @Override
    public void setThreadSyncVisible(boolean isEnabled) {
        sivThread.setSynVisible(isEnabled);
    }

    @Override
    public void setVoiceSyncVisible(boolean isEnabled) {
        sivVoice.setSynVisible(isEnabled);
    }

    @Override
    public void showError(String text, int resId) {
        sivWifi.getContentTextView().setText(text);
        // A resId of 0 means no signal icon, so the placeholder text is shown and the drawables
        // are cleared. Any other id clears the text and draws that icon on the right.
        if (resId == 0) {
            sivSignal.getContentTextView().setText(ResourceUtil.getString(R.string.str_global_empty_txt));
            sivSignal.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            sivSignal.getContentTextView().setText("");
            sivSignal.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    @Override
    public void setNormalModeSelected(boolean isEnabled) {
        // The two ticks are always opposite, so exactly one mode shows as selected.
        ivSelectNormal.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        ivSelectSaving.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAlwaysOpenChecked(boolean isEnabled) {
        sAlways.setChecked(isEnabled);
        sivAlways.stopSwitchLoading();
    }

    @Override
    public void setAlwaysOpenSyncVisible(boolean isEnabled) {
        sivAlways.setSynVisible(isEnabled);
    }

    @Override
    public void setRemoteChecked(boolean isEnabled) {
        sRemote.setChecked(isEnabled);
        sivRemote.stopSwitchLoading();
    }

    @Override
    public void setVerifyChecked(boolean isEnabled) {
        sIndex.setChecked(isEnabled);
        sivIndex.stopSwitchLoading();
    }

    @Override
    public void setAlarmChecked(boolean isEnabled) {
        sAlarm.setChecked(isEnabled);
        sivAlarm.stopSwitchLoading();
    }

    @Override
    public void setRememberPwdChecked(boolean isOpen) {
        // There is no spinner to stop here, because the remember-password switch never starts one.
        sivRememberPwd.getSwitchToggleButton().setChecked(isOpen);
    }

    @Override
    public void showSleepingDialog() {
        DoorLockHelper.showSleepingDialog(activity);
    }

    /**
     * Flips the stored keep flag for this device without the presenter, sets the toggle to the new
     * value and logs an action code for on or off.
     */
    private void toggleRememberPassword() {
        String actionCode;
        if (DoorLockHelper.isKeepSet(deviceId)) {
            sivRememberPwd.getSwitchToggleButton().setChecked(false);
            DoorLockHelper.setKeepSet(deviceId, false);
            // Turning the option off also clears the stored open value, so no saved value outlives
            // the setting.
            DoorLockHelper.setOpenValue(deviceId, null);
            actionCode = "shebei-shezhi-ms-quxiaomima";
        } else {
            sivRememberPwd.getSwitchToggleButton().setChecked(true);
            DoorLockHelper.setKeepSet(deviceId, true);
            actionCode = "shebei-shezhi-ms-jizhumima";
        }
        // Logged on both branches; only the action code differs.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms", actionCode, 1, deviceId);
    }

    @Override
    public void showNormalModeDialog() {
        DoorLockHelper.showSetNormalModeDialog(activity).show();
    }

    @Override
    public void onRefresh() {
        // In this and the other dialog callbacks, only the right button acts; here it opens the
        // thread-password screen with request code 1001.
        DoorLockHelper.showThreadSetDialog(activity).setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                // Cancelling first closes the dialog whichever button was pressed.
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        goToThreadPwd();
                        break;
                }
            }
        });
    }

    @Override
    public void onError() {
        DoorLockHelper.showModeSwitchDialog(activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        // Confirming calls setIndexedFlag with false and code 1016, the same call
                        // onActivityResult makes for 1016.
                        presenter.setIndexedFlag(false, 1016);
                        break;
                }
            }
        });
    }

    @Override
    public void onShown() {
        // Anchors the popup on the thread row and passes this fragment as listener, so a choice
        // arrives in onActionSelected.
        DoorLockHelper.showThreadPopup(activity, sivThread, this);
    }

    @Override
    public void showDialog() {
        DoorLockHelper.showMultiHintDialog(activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        // Confirming turns verify off with code 1012; the switch tap uses true
                        // with the same code.
                        presenter.setIndexedState(false, 1012);
                        break;
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every close, including the left button, so the verify row never keeps
                // spinning after the dialog goes.
                sivIndex.stopSwitchLoading();
            }
        });
    }

    @Override
    public void showToast() {
        DoorLockHelper.showAlwaysOpenDialog(activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        // Confirming turns always-open off with code 1003; the dismiss listener
                        // below clears the spinner however the dialog closes.
                        presenter.setEnabledWithIndex(false, 1003);
                        break;
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sivAlways.stopSwitchLoading();
            }
        });
    }

    @Override
    public void onSuccess() {
        DoorLockHelper.showModeSwitchDialog(activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        // Confirming clears both mode flags, unlike the mode rows in onClick,
                        // which each set one.
                        presenter.setFlags(false, false);
                        break;
                }
            }
        }).show();
    }

    @Override
    public void onClose() {
        // The confirm button calls setEnabled(false), the opposite of the Wi-Fi row tap in
        // onClick, which calls setEnabled(true).
        CustomDialog dialog = DoorLockHelper.showConnectDialog(activity, ResourceUtil.getString(R.string.bluetooth_lock_wifi_hint));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        presenter.setEnabled(false);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void goToThreadPwd() {
        // Request code 1001 makes onActivityResult call presenter.refresh() when that screen
        // returns RESULT_OK.
        ActivityLauncher.openDoorlockThreatPwd(activity, deviceId, 1001);
    }


    @Override
    public void onFinish() {
        // Logs the volume action before opening the voice settings screen for this device.
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-ms", "shebei-shezhi-ms-yinliang", 1, deviceId);
        ActivityLauncher.openDoorlockSetVoice(activity, deviceId);
    }

    @Override
    public void setVoice2Checked(boolean isEnabled) {
        sVoice2.setChecked(isEnabled);
        sivVoice2.stopSwitchLoading();
    }

    @Override
    public void setVoice2SyncVisible(boolean isEnabled) {
        sivVoice2.setSynVisible(isEnabled);
    }

    @Override
    public void onHidden() {
        // Opens the lock's Wi-Fi setting screen; no result code is used, so onActivityResult
        // ignores its return.
        ActivityLauncher.openDlockWifiSetting(activity, deviceId);
    }

    @Override
    public void setVerifySyncVisible(boolean isEnabled) {
        sivIndex.setSynVisible(isEnabled);
    }

    @Override
    public void setAlarmSyncVisible(boolean isEnabled) {
        sivAlarm.setSynVisible(isEnabled);
    }


    @Override
    public void onClick(View v) {
        // Handles only the tap rows; each family-head row re-checks the role with a toast, because
        // setItemsEnabled dims rows but does not block taps.
        switch (v.getId()) {
            case R.id.siv_dlock_setting_info_mode_normal:
                if (!checkFamilyHeader(true)) return;
                // Normal and saving pass opposite flag pairs: normal is (false, true), saving is
                // (true, false).
                presenter.setFlags(false, true);
                break;
            case R.id.siv_dlock_setting_info_mode_saving:
                if (!checkFamilyHeader(true)) return;
                presenter.setFlags(true, false);
                break;
            case R.id.siv_dlock_setting_info_thread:
                if (!checkFamilyHeader(true)) return;
                presenter.reset();
                break;
            case R.id.siv_dlock_setting_info_voice:
                if (!checkMember(true)) return;
                presenter.save();
                break;
            case R.id.siv_dlock_setting_info_wifi_name:
                if (!checkFamilyHeader(true)) return;
                presenter.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs whether an intent came back, not its contents.
        Logs.debug("DoorlockSettingFragment", "requestCode == " + requestCode + ","
                + "resultCode == " + resultCode + ","
                + "intent == " + (data != null));
        // On success the code picks the presenter call to make. The switch codes repeat their
        // tap's call; 1001 refreshes after the thread-password screen; 1016 repeats the call made
        // by the onError dialog.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1004:
                    presenter.setMode(1004);
                    break;
                case 1001:
                    presenter.refresh();
                    break;
                case 1003:
                    presenter.setEnabledWithIndex(true, 1003);
                    break;
                case 1017:
                    presenter.setIndex(1017);
                    break;
                case 1016:
                    presenter.setIndexedFlag(false, 1016);
                    break;
                case 1012:
                    presenter.setIndexedState(true, 1012);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel only clears the spinner of the switch the code belongs to; other codes are
            // ignored, and the switch keeps its reverted state.
            switch (requestCode) {
                case 1004:
                    sivRemote.stopSwitchLoading();
                    break;
                case 1003:
                    sivAlways.stopSwitchLoading();
                    break;
                case 1012:
                    sivIndex.stopSwitchLoading();
                    break;
                case 1017:
                    sivAlarm.stopSwitchLoading();
                    break;
            }
        }
    }

    @Override
    public void onActionSelected(DoWhat action, int extra) {
        // Popup choices are refused for anyone but the family head, with a toast.
        if (!checkFamilyHeader(true)) return;
        switch (action) {
            case go2ThreadPwd:
                goToThreadPwd();
                break;
            case go2Disable:
                // The popup's disable choice passes true with code 1016, while the onError dialog
                // passes false with the same code.
                presenter.setIndexedFlag(true, 1016);
                break;
        }
    }

    public boolean checkMember(boolean toast) {
        // Membership is looked up on the device held by DeviceCenter for this deviceId, so the
        // answer can differ between locks.
        boolean isMember = GroupHelper.GroupPermissionHelper.isMember(DeviceCenter.getInstance().getDevice(deviceId));
        if (!isMember && toast) {
            // The toast is shown through the host activity; checkFamilyHeader shows its toast
            // through the fragment's own showTipToast.
            activity.showTipToast(R.string.operate_only_member);
        }
        return isMember;
    }

    private boolean checkFamilyHeader(boolean toast) {
        // The family-head check does not depend on deviceId, so it gives the same answer for every
        // lock.
        if (!FamilyManager.isFamilyHead()) {
            if (toast) {
                showTipToast(R.string.operate_only_header);
            }
            return false;
        }
        return true;
    }
}
