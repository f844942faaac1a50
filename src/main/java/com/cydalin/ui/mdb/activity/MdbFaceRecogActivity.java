/*
 * Shows and edits the face-recognition settings of one MdbDevice: hover alert, motion detection,
 * ring call and live checking, plus the push-message filters for hover and motion. loadDevice
 * looks up the device from the "deviceId" intent extra, queries its real-time status and registers
 * the activity with DeviceCenter for three kinds of events; onDestroy removes those registrations.
 * Each switch click checks access first, sends the new value to the device, and on the reply
 * redraws every row through refreshStatus. refreshSyncStates separately marks each row as synced
 * or pending from the device's attribute-sync flags, and runs on resume, after the status query
 * and in every listener callback.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.mdb.util.MdbHelper;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.view.CustomImageViewDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

/**
 * Registered with DeviceCenter as the listener for all three DeviceEvents callbacks. Each callback
 * ends in refreshSyncStates, and the status callback also redraws the rows.
 */
public class MdbFaceRecogActivity extends BaseSpotmauActivity implements View.OnClickListener, DeviceEvents.StateListener, DeviceEvents.AttributeListener, DeviceEvents.StatusListener {
    private CustomTitlebar titlebar;
    private SettingItemView hoverSetting;
    private SettingItemView hoverMsgSetting;
    private SettingItemView motionSetting;
    private SettingItemView motionMsgSetting;
    private SettingItemView ringSetting;
    private SettingItemView liveCheckingSetting;
    private CustomTipsView faceTips;
    private CustomTipsView sceneTips;

    /**
     * Set once in loadDevice and used by every handler below. The handlers rely on loadDevice
     * having found an MdbDevice; if it did not, the activity has already been told to finish.
     */
    private MdbDevice device;
    /**
     * The same object as this, kept so that launcher calls inside anonymous listeners have a
     * Context to pass.
     */
    private Context context;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_facerecog;
    }

    @Override
    public BasePresenter getPresenter() {
        // There is no presenter, so the activity calls the device object directly.
        return null;
    }

    @Override
    public void initData() {
        // Only binds views and wires click handlers here. Switch states and row texts are filled
        // in later by refreshStatus, once the device is loaded.
        titlebar = (CustomTitlebar) findViewSafely(R.id.tb_facerecog);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.facerecog_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
        hoverSetting = (SettingItemView) findViewSafely(R.id.siv_facerecog_hover);
        hoverSetting.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already flipped when this runs, so its checked state is the
                // requested value: checked sends 1 and unchecked sends 0. If the device is not
                // operable, the flip is undone so the switch keeps showing the device's current
                // value.
                if (MdbHelper.checkOperable(device)) {
                    setHoverAlert(hoverSetting.getSwitchToggleButton().isChecked() ? 1 : 0);
                } else {
                    hoverSetting.getSwitchToggleButton().setChecked(!hoverSetting.getSwitchToggleButton().isChecked());
                }
            }
        });
        hoverMsgSetting = (SettingItemView) findViewSafely(R.id.siv_facerecog_hovermsg);
        // Both message rows use the activity's onClick, which switches on the view id to pick the
        // feature.
        hoverMsgSetting.setOnClickListener(this);
        motionSetting = (SettingItemView) findViewSafely(R.id.siv_facerecog_motion);
        motionSetting.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MdbHelper.checkOperable(device)) {
                    setMotionDetect(motionSetting.getSwitchToggleButton().isChecked() ? 1 : 0);
                } else {
                    motionSetting.getSwitchToggleButton().setChecked(!motionSetting.getSwitchToggleButton().isChecked());
                }
            }
        });
        motionMsgSetting = (SettingItemView) findViewSafely(R.id.siv_facerecog_motionmsg);
        motionMsgSetting.setOnClickListener(this);
        ringSetting = (SettingItemView) findViewSafely(R.id.siv_facerecog_ring);
        ringSetting.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MdbHelper.checkOperable(device)) {
                    setRingCall(ringSetting.getSwitchToggleButton().isChecked() ? 1 : 0);
                } else {
                    ringSetting.getSwitchToggleButton().setChecked(!ringSetting.getSwitchToggleButton().isChecked());
                }
            }
        });
        faceTips = (CustomTipsView) findViewSafely(R.id.cv_facerecog_face);
        faceTips.setOnTipclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openSettings(context);
                // Records a behavior event tagged with the device id after opening settings.
                UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-my",
                        "shebei-shezhi-my-renlianluru", 1, device.id);
            }
        });
        sceneTips = (CustomTipsView) findViewSafely(R.id.cv_facerecog_scene);
        sceneTips.setOnTipclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene editing needs access. Without it the click does nothing, and no event is
                // logged.
                if (!MdbHelper.checkAccess((DeviceBase) device))
                    return;

                ActivityLauncher.openOnekeyAdvancedEdit(context, false);
                UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-my",
                        "shebei-shezhi-my-renlianjiachangjing", 1, device.id);
            }
        });
        liveCheckingSetting = (SettingItemView) findViewSafely(R.id.siv_facerecog_live_checking);
        liveCheckingSetting.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live checking uses the stricter full-access check. On failure the switch is
                // flipped back and nothing is sent to the device.
                if (!MdbHelper.checkFullAccess(device)) {
                    liveCheckingSetting.getSwitchToggleButton().setChecked(!liveCheckingSetting.getSwitchToggleButton().isChecked());
                    return;
                }

                // Turning the switch on first asks for confirmation in a dialog. Turning it off
                // applies the change at once.
                if (liveCheckingSetting.getSwitchToggleButton().isChecked()) {
                    showLiveCheckingDialog();
                } else {
                    applyLiveChecking();
                }
            }
        });
        // The live-checking row and the section title are hidden. Their handlers and the refresh
        // calls for the row still run.
        liveCheckingSetting.setVisibility(View.GONE);

        findViewSafely(R.id.siv_facerecog_title).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before the superclass creation runs.
        context = this;
        super.onCreate(savedInstanceState);
        loadDevice();

    }

    private void loadDevice() {
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase item = DeviceCenter.getInstance().getDevice(deviceId);
        // Any lookup result that is not an MdbDevice, null included, finishes the activity before
        // the query or any listener registration.
        if (!(item instanceof MdbDevice)) {
            finish();
            return;
        }
        device = (MdbDevice) item;

        // A loading message appears only when no real-time status is cached yet. With a cached
        // status, onResume draws the rows from it right away.
        if (TextUtils.isEmpty(device.getRealTimeStatus())) {
            showMessage(ResourceUtil.getString(R.string.global_loading));
        }

        device.queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                // On success the rows are redrawn. On failure a toast appears only while the
                // activity is active and the remote side is disconnected. In both cases the sync
                // markers are refreshed afterwards.
                if (ResponseCodes.isSuccessCode(code)) {
                    refreshStatus();
                } else {
                    if (isActive() && device.isRemoteDisconnected()) {
                        showTipToast(R.string.global_loading_status_fail);
                    }
                }

                showLoading();
                refreshSyncStates();
            }
        });

        // These three registrations are matched by the three removals in onDestroy.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceDataListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceDataListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from whatever values the device object holds at this moment, which may be older
        // than the pending query reply.
        refreshStatus();
        refreshSyncStates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_facerecog_hovermsg:
                // Each message row opens the message screen with a key that names the feature
                // whose push filter is edited. checkDeviceState decides whether navigation happens
                // at all.
                if (MdbHelper.checkDeviceState(device)) {
                    ActivityLauncher.openMdbFaceRecogMsg(context, device.id, "HoverAlert");
                }
                break;
            case R.id.siv_facerecog_motionmsg:
                if (MdbHelper.checkDeviceState(device)) {
                    ActivityLauncher.openMdbFaceRecogMsg(context, device.id, "MonitorDetect");
                }
                break;
        }
    }

    private void refreshStatus() {
        // All four rows receive the same reachable flag, true only when the device is online and
        // not power-saving. Each update method then also requires checkAccess. For example, an
        // online but power-saving device gives false, so every control row is drawn disabled.
        boolean checkAccess = GroupHelper.GroupPermissionHelper.hasPermission(device);
        boolean devOnline = MdbHelper.isConnected(device);
        boolean sleeping = MdbHelper.isPowerSaving(device);

        // monitor motion
        updateMotionViews(checkAccess, devOnline && !sleeping);

        // monitor hover alert
        updateHoverViews(checkAccess, devOnline && !sleeping);

        // ring call
        updateRingView(checkAccess, devOnline && !sleeping);
        // live checking
        updateLiveCheckingView(checkAccess, devOnline && !sleeping);
    }

    private void refreshSyncStates() {
        // Each row's sync marker comes from its own is...Synced check, which reads per-attribute
        // sync flags on the device.
        hoverSetting.setSyncState(isHoverAlertSynced());
        hoverMsgSetting.setSyncState(isHoverPushSynced());
        motionSetting.setSyncState(isMotionSynced());
        motionMsgSetting.setSyncState(isMotionPushSynced());
        ringSetting.setSyncState(isRingSynced());
        liveCheckingSetting.setSyncState(isLiveCheckingSynced());
    }

    private void updateMotionViews(boolean checkAccess, boolean visible) {
        // The message row shows its arrow only with access. Its second enabled flag needs both
        // reachability and access. The switch row always passes true as its first flag.
        motionMsgSetting.setItemArrow(checkAccess);
        motionMsgSetting.setItemEnabled(checkAccess, visible && checkAccess);
        motionSetting.setItemEnabled(true, visible && checkAccess);

        // Any value other than 1 counts as off and hides the message row. The message text is only
        // computed when the feature is on.
        if (device.getMotionDetectFace() != 1) {
            motionSetting.getSwitchToggleButton().setChecked(false);
            motionMsgSetting.setVisibility(View.GONE);
        } else {
            motionSetting.getSwitchToggleButton().setChecked(true);
            motionMsgSetting.setVisibility(View.VISIBLE);
            // Devices that support push config hold a list of face types, which describeFaceTypes
            // summarizes. Other devices hold one push type: 1 gives the stranger text, 2 the
            // family text, and any other value the combined family-and-stranger text.
            if (device.isSupportFacePushConfig()) {
                motionMsgSetting.getContentTextView().setText(describeFaceTypes(device.getMotionDetectFacePushConfig()));
            } else {
                int pushType = device.getMotionDetectFacePush();
                int resId = R.string.facerecog_msg_content_family_stranger;
                if (pushType == 1) {
                    resId = R.string.facerecog_msg_content_stranger;
                } else if (pushType == 2) {
                    resId = R.string.facerecog_msg_content_family;
                }
                motionMsgSetting.getContentTextView().setText(ResourceUtil.getString(resId));
            }
        }
    }

    private void setMotionDetect(final int enabled) {
        // Progress shows until the device replies. Every reply, success or failure, redraws all
        // rows from the device, so a rejected change puts the switch back to the device's value.
        motionSetting.showProgress();
        device.setMotionDetectFace(enabled, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                motionSetting.hideProgress();
                refreshStatus();

                // Only successful changes are logged, with a separate event id for each direction.
                // The switch handler only passes 1 or 0, so an event id is always chosen.
                if (ResponseCodes.isSuccessCode(code)) {
                    String eventId = null;
                    if (enabled == 1) {
                        eventId = "shebei-shezhi-my-renlianyidongkai";
                    } else if (enabled == 0) {
                        eventId = "shebei-shezhi-my-renlianyidongguan";
                    }

                    if (eventId != null) {
                        UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-my",
                                eventId, 1, device.id);
                    }
                }
            }
        });
    }

    private void updateHoverViews(boolean checkAccess, boolean visible) {
        hoverMsgSetting.setItemArrow(checkAccess);
        hoverMsgSetting.setItemEnabled(checkAccess, visible && checkAccess);
        hoverSetting.setItemEnabled(true, visible && checkAccess);

        // Follows the same rules as updateMotionViews, using the hover-alert value, push config
        // and push type.
        if (device.getHoverAlertFace() != 1) {
            hoverSetting.getSwitchToggleButton().setChecked(false);
            hoverMsgSetting.setVisibility(View.GONE);
        } else {
            hoverSetting.getSwitchToggleButton().setChecked(true);
            hoverMsgSetting.setVisibility(View.VISIBLE);
            if (device.isSupportFacePushConfig()) {
                hoverMsgSetting.getContentTextView().setText(describeFaceTypes(device.getHoverAlertFacePushConfig()));
            } else {
                int pushType = device.getHoverAlertFacePush();
                int resId = R.string.facerecog_msg_content_family_stranger;
                if (pushType == 1) {
                    resId = R.string.facerecog_msg_content_stranger;
                } else if (pushType == 2) {
                    resId = R.string.facerecog_msg_content_family;
                }
                hoverMsgSetting.getContentTextView().setText(ResourceUtil.getString(resId));
            }
        }
    }

    private void setHoverAlert(final int enabled) {
        // Same reply handling as setMotionDetect, logging the hover-alert event ids instead.
        hoverSetting.showProgress();
        device.setHoverAlertFace(enabled, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                hoverSetting.hideProgress();
                refreshStatus();

                if (ResponseCodes.isSuccessCode(code)) {
                    String eventId = null;
                    if (enabled == 1) {
                        eventId = "shebei-shezhi-my-renliandouliukai";
                    } else if (enabled == 0) {
                        eventId = "shebei-shezhi-my-renliandouliuguan";
                    }

                    if (eventId != null) {
                        UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-my",
                                eventId, 1, device.id);
                    }
                }
            }
        });
    }

    // 字符串拼接
    private String describeFaceTypes(List<Integer> descTypes) {
        // Builds the summary from a prefix, then appends the separator and a name for each known
        // type code (0, 1 and 100 to 104). Unknown codes are skipped. Then the first occurrence of
        // the separator text is removed. For example, [1, 0] builds prefix, separator, family,
        // separator, stranger, and the removal leaves prefix, family, separator, stranger.
        try {
            // A null list gets the family-and-stranger text. The same text is returned if anything
            // in the body throws.
            if (descTypes == null)
                return ResourceUtil.getString(R.string.facerecog_msg_content_family_stranger);

            StringBuilder sb = new StringBuilder();
            sb.append(ResourceUtil.getString(R.string.facerecog_msg));
            for (int i = 0; i < descTypes.size(); i++) {
                switch (descTypes.get(i)) {
                    case 0:
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_slash));
                        sb.append(ResourceUtil.getString(R.string.visitor_stranger_name));
                        break;
                    case 1:
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_slash));
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_family));
                        break;
                    case 100:
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_slash));
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_neighbor));
                        break;
                    case 101:
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_slash));
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_property));
                        break;
                    case 102:
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_slash));
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_housekeeping));
                        break;
                    case 103:
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_slash));
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_courier));
                        break;
                    case 104:
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_slash));
                        sb.append(ResourceUtil.getString(R.string.facerecog_msg_friend));
                        break;
                }
            }
            // replaceFirst treats the separator text as a regular expression, not as a literal.
            String desc = sb.toString().replaceFirst(ResourceUtil.getString(R.string.facerecog_msg_slash), "");
            // Results longer than 12 characters are cut to the first 12 plus "...". A 15-character
            // summary, for example, becomes 12 characters and the ellipsis. An empty list yields
            // just the prefix.
            if (desc.length() > 12)
                desc = desc.substring(0, 12) + "...";

            return desc;
        } catch (Exception e) {
            Logs.debug("MdbfacerecogActivity", e.getMessage());
        }

        return ResourceUtil.getString(R.string.facerecog_msg_content_family_stranger);
    }

    private void updateRingView(boolean checkAccess, boolean visible) {
        // Only a value of 1 shows as on. The ring row has no message sub-row, so only the switch
        // is updated.
        int ringCall = device.getRingCallFace();
        ringSetting.getSwitchToggleButton().setChecked(ringCall == 1);
        ringSetting.setItemEnabled(true, visible && checkAccess);
    }

    private void setRingCall(final int enabled) {
        // Same reply handling as setMotionDetect, logging the ring-call event ids instead.
        ringSetting.showProgress();
        device.setRingCallFace(enabled, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                ringSetting.hideProgress();
                refreshStatus();

                if (ResponseCodes.isSuccessCode(code)) {
                    String eventId = null;
                    if (enabled == 1) {
                        eventId = "shebei-shezhi-my-renliananlingkai";
                    } else if (enabled == 0) {
                        eventId = "shebei-shezhi-my-renliananlingguan";
                    }

                    if (eventId != null) {
                        UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-my",
                                eventId, 1, device.id);
                    }
                }
            }
        });
    }

    private void updateLiveCheckingView(boolean checkAccess, boolean visible) {
        // The bioassay value drives the live-checking switch, where 1 means on and anything else
        // off.
        int status = device.getBioassay();
        liveCheckingSetting.getSwitchToggleButton().setChecked(status == 1);
        liveCheckingSetting.setItemEnabled(true, visible && checkAccess);
    }

    private void setLiveChecking(final int enabled) {
        liveCheckingSetting.showProgress();
        // No usage event is logged for this setting. The reply only clears progress and redraws
        // all rows.
        device.setBioassay(enabled, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                liveCheckingSetting.hideProgress();
                refreshStatus();
            }
        });
    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String what, List<String> attributes) {
        // Only status changes for this activity's device, matched by id, trigger a redraw and sync
        // refresh. Events for other devices, or events without a device, are ignored.
        if (deviceMonitor != null && deviceMonitor.device != null) {
            if (device.id.equals(deviceMonitor.device.id)) {
                Logs.debug("MdbfacerecogActivity", "s:" + what);
                refreshStatus();
                refreshSyncStates();
            }
        }
    }

    @Override
    public void onAttributeChanged(DeviceMonitor deviceMonitor, List<String> deviceIds) {
        // Any non-empty list of changed device ids refreshes the sync markers. The list is not
        // checked for this device's id.
        if (deviceIds != null && !deviceIds.isEmpty()) {
            refreshSyncStates();
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor deviceMonitor, DeviceConnectState state, String what, Querying.QueryResultType resultType) {
        // Connection changes for this device refresh only the sync markers, not the switch states.
        if (deviceMonitor.device.id.equals(device.id)) {
            refreshSyncStates();
        }
    }

    private void showLiveCheckingDialog() {
        // The dialog cannot be dismissed by an outside touch, so a button always settles the
        // switch. The right button applies the change; any other button resets the switch to off.
        // The dialog closes in both cases.
        final CustomImageViewDialog dialog = new CustomImageViewDialog(this);
        dialog.setTitle(ResourceUtil.getString(R.string.common_dialog_title));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.msg_dialog_switch_home_btn_left), ResourceUtil.getString(R.string.msg_dialog_switch_home_btn_right));
        dialog.setMessage(ResourceUtil.getString(R.string.facerecord_live_checking_notice_tv));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonListener(new CustomImageViewDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomImageViewDialog.ButtonType type, CustomImageViewDialog dialog) {
                if (type == CustomImageViewDialog.ButtonType.rightButton) {
                    applyLiveChecking();
                } else {
                    liveCheckingSetting.getSwitchToggleButton().setChecked(false);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void applyLiveChecking() {
        // Full access is checked again because this is reached from the confirmation dialog as
        // well as directly. The switch's current checked state becomes the value sent: checked
        // gives 1, unchecked 0.
        if (MdbHelper.checkFullAccess(device)) {
            int status = liveCheckingSetting.getSwitchToggleButton().isChecked() ? 1 : 0;
            Logs.debug("MdbfacerecogActivity", "monitorDetect status:" + status);
            setLiveChecking(status);
        } else {
            liveCheckingSetting.getSwitchToggleButton().setChecked(!liveCheckingSetting.getSwitchToggleButton().isChecked());
        }
    }

    private boolean isNewDevice() {
        // Selects between the short attribute keys and the long named keys in the sync checks
        // below.
        return device instanceof MdbDevice2;
    }

    private boolean isHoverAlertSynced() {
        // A disconnected remote, or a device without shadow support, reports synced. In those
        // cases no pending marker is shown.
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        }

        if (isNewDevice()) {
            return device.isAttrStateSyn("frhac");
        } else {
            return device.isAttrStateSyn("hover_alert_face");
        }
    }

    private boolean isHoverPushSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        }

        if (isNewDevice()) {
            // New devices check one key. Older devices check the config key or the single-value
            // key, matching the branch that updateHoverViews uses to draw the row.
            return device.isAttrStateSyn("frhpc");
        } else {
            if (device.isSupportFacePushConfig()) {
                return device.isAttrStateSyn("hover_alert_face_push_config");
            } else {
                return device.isAttrStateSyn("hover_alert_face_push");
            }
        }
    }

    private boolean isMotionSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        }

        if (isNewDevice()) {
            return device.isAttrStateSyn("frmdc");
        } else {
            return device.isAttrStateSyn("motion_detect_face");
        }
    }

    private boolean isMotionPushSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        }

        if (isNewDevice()) {
            return device.isAttrStateSyn("frmpc");
        } else {
            // Uses the same config-or-single-value choice as updateMotionViews.
            if (device.isSupportFacePushConfig()) {
                return device.isAttrStateSyn("motion_detect_face_push_config");
            } else {
                return device.isAttrStateSyn("motion_detect_face_push");
            }
        }
    }

    private boolean isRingSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        }

        if (isNewDevice()) {
            return device.isAttrStateSyn("frrcc");
        } else {
            return device.isAttrStateSyn("ring_call_face");
        }
    }

    private boolean isLiveCheckingSynced() {
        if (device.isRemoteDisconnected() || !device.isSupportDevShadow()) {
            return true;
        }

        if (isNewDevice()) {
            // Same pattern as the other checks, applied to the hidden live-checking row.
            return device.isAttrStateSyn("frbc");
        } else {
            return device.isAttrStateSyn("bioassay");
        }
    }
}
