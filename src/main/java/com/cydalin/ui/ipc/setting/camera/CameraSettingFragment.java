/*
 * Shows the camera settings of one IPC device and forwards user taps to a CameraSettingPresenter.
 * shouldInitView looks the device up from the "device_id" argument, and createPresenter wraps that
 * same BaseIPC in the CameraSettingModel the presenter reads from. The presenter pushes state back
 * through the row methods (showIpcSwitch, showContinueRecord, showGuidingLights, showNightView,
 * showMotionDetect), which write the checked state or text, the enabled look and the sync marker
 * of one SettingItemView each. Taps on the two switches and the three selector rows go to the
 * presenter, which calls back into the open* methods to start SettingSelectActviity or the
 * detection page. start runs once when the activity is created, and refreshView runs again on
 * every resume.
 */
package com.cydalin.ui.ipc.setting.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydalin.base.mvp.IPresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.view.SettingItemView;

public class CameraSettingFragment extends BasePresenterFragment implements View.OnClickListener, CameraSettingContract.View {

    /**
     * Set only by shouldInitView; stays null when the argument is missing, the id is empty, or
     * DeviceCenter returns something other than a BaseIPC, and initView then assigns no rows.
     */
    private BaseIPC ipc;
    private SettingItemView ipcSwitchItem; //摄像头的开关
    private SettingItemView continueRecordItem;//记录摄像头连续录像
    private SettingItemView playNetworkItem; // 播放器的网络形式
    private SettingItemView guidingLightsItem; //指示灯
    private SettingItemView nightViewItem; //夜视
    private SettingItemView motionDetectItem; //移动侦测灵敏度

    /**
     * Returns createPresenter's result; since that reads ipc, the model is built around whatever
     * ipc holds at the moment, which is null until shouldInitView has resolved the device.
     */
    protected IPresenter initPresenter() {
        return createPresenter();
    }

    public static CameraSettingFragment newInstance() {
        return new CameraSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_base_set, container, false);
    }

    @Override
    protected boolean shouldInitView() {
        // Returns true only when the arguments carry a non-empty id that DeviceCenter resolves to
        // a BaseIPC; a null bundle, an empty id or another device type all give false.
        Bundle args = getArguments();
        if (args != null) {
            String deviceId = args.getString("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device instanceof BaseIPC) {
                    ipc = (BaseIPC) device;
                }
            }
        }
        return ipc != null;
    }

    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter(this, new CameraSettingModel(ipc));
    }

    @Override
    protected void initView(View rootView) {
        // Repeats shouldInitView's check, so without a device every row field stays null.
        if (ipc != null) {
            ipcSwitchItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_switch_ipc);
            continueRecordItem = (SettingItemView) rootView.findViewById(R.id.siv_continue_record);
            playNetworkItem = (SettingItemView) rootView.findViewById(R.id.siv_play_network);
            guidingLightsItem = (SettingItemView) rootView.findViewById(R.id.siv_guiding_lights); //指示灯
            nightViewItem = (SettingItemView) rootView.findViewById(R.id.siv_night_view); //夜视
            motionDetectItem = (SettingItemView) rootView.findViewById(R.id.siv_monitor_detection_sens); //移动侦测灵敏度

            // 跳到不同的页面进行编辑
            guidingLightsItem.setOnClickListener(this);
            nightViewItem.setOnClickListener(this);
            motionDetectItem.setOnClickListener(this);

            // The two switches listen on their toggle buttons, not on the whole row; when the
            // presenter refuses a tap it calls the matching update method, so the toggle is set
            // back to the model's value.
            ipcSwitchItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null presenter makes the tap a no-op.
                    if (presenter != null) {
                        ((CameraSettingContract.Presenter) presenter).onIpcSwitchClick();
                    }
                }
            });

            continueRecordItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        ((CameraSettingContract.Presenter) presenter).onContinueRecordClick();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // Dispatches by view id for the three rows registered in initView; any other id falls
            // through without action.
            switch (v.getId()) {
                case R.id.siv_guiding_lights:
                    ((CameraSettingContract.Presenter) presenter).onGuidingLightsClick();
                    break;
                case R.id.siv_night_view:
                    ((CameraSettingContract.Presenter) presenter).onNightViewClick();
                    break;

                case R.id.siv_monitor_detection_sens:
                    ((CameraSettingContract.Presenter) presenter).onMotionDetectClick();
                    break;
            }
        }
    }

    @Override
    public void showNoPermission() {
        // 没有权限操作的提示
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeviceOffline() {
        // 当前的设备已经不在线
        Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeviceClosed() {
        // 当前的设备已经关闭
        Toast.makeText(getContext(), R.string.device_close, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMemoryCardError() {
        // 当前的设备存储卡不可用
        ToastUtils.showShort(getContext(), R.string.ipc_setting_memory_card_unavailable_to_continue_record_hint);
    }

    @Override
    public void showSetResult(boolean isSet) {
        // 有没有设置成功
        Context context = getContext();
        if (isSet) {
            Toast.makeText(context, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showIpcSwitch(boolean on, boolean loading, boolean enable, boolean synced) {
        // 展示摄像头是否打开
        ipcSwitchItem.getSwitchToggleButton().setChecked(on);
        ipcSwitchItem.setItemEnabledWithAlpha(loading, enable);
        ipcSwitchItem.setSynVisible(synced);
    }

    @Override
    public void showContinueRecord(int on, boolean loading, boolean enable, boolean synced) {
        boolean swit;
        // Only 1 checks the switch; 0 and any other value leave it unchecked.
        if (on == 1) {
            swit = true;
        } else {
            swit = false;
        }
        continueRecordItem.getSwitchToggleButton().setChecked(swit);
        continueRecordItem.setItemEnabledWithAlpha(loading, enable);
        continueRecordItem.setSynVisible(synced);
    }

    @Override
    public void showGuidingLights(int value, boolean loading, boolean enable, boolean synced) {
        // Arrow and clickability follow loading, which the presenter always passes as true, so the
        // row stays tappable; enable only changes its look.
        guidingLightsItem.setItemArrow(loading);
        guidingLightsItem.setClickable(loading);
        guidingLightsItem.setItemEnabledWithAlpha(loading, enable);
        guidingLightsItem.setSynVisible(synced);

        //两个状态，关闭与开启
        switch (value) {
            // Values other than 0 and 1 leave the previous text in place.
            case 0:
                guidingLightsItem.getContentTextView().setText(R.string.guiding_light_close);
                break;
            case 1:
                guidingLightsItem.getContentTextView().setText(R.string.guiding_light_open);
                break;
        }
    }

    @Override
    public void showNightView(int on, boolean loading, boolean enable, boolean synced) {
        // 0, 1 and 2 give auto, continuous and off; getNightViewValue yields only these three, and
        // any other value would keep the old text.
        switch (on) {
            case 0:
                nightViewItem.getContentTextView().setText(R.string.auto_night_view);
                break;
            case 1:
                nightViewItem.getContentTextView().setText(R.string.continue_night_view);
                break;
            case 2:
                nightViewItem.getContentTextView().setText(R.string.close_night_view);
                break;
        }
        nightViewItem.setItemArrow(loading);
        nightViewItem.setClickable(loading);
        nightViewItem.setItemEnabledWithAlpha(loading, enable);
        nightViewItem.setSynVisible(synced);
    }

    @Override
    public void showMotionDetect(int value, int type, int take, int record, boolean loading, boolean enable, boolean synced) {
        motionDetectItem.setItemArrow(loading);
        motionDetectItem.setClickable(loading);
        motionDetectItem.setItemEnabledWithAlpha(loading, enable);
        motionDetectItem.setSynVisible(synced);
        StringBuilder content = new StringBuilder();
        // Sensitivity text: 2 gives low, 8 gives high, and every other value, 0 included, gives
        // middle.
        switch (value) {
            case 2:
                content.append(ResourceUtil.getString(R.string.ipc_setting_sens_low));
                break;
            case 8:
                content.append(ResourceUtil.getString(R.string.ipc_setting_sens_high));
                break;
            default:
                content.append(ResourceUtil.getString(R.string.ipc_setting_sens_middle));
                break;
        }
        // The presenter passes -1 for type, take and record on the old protocol, so only the
        // sensitivity text is shown.
        if (type == -1) {
            // 老设备只展示灵敏度，不展示动作
            motionDetectItem.getContentTextView().setText(content.toString());
        } else {

            StringBuilder action = new StringBuilder();

            // Type 0 appends the none string and returns before take and record are read.
            if (type == 0) {
                content.append(",");
                content.append(ResourceUtil.getString(R.string.ipc_setting_detectsens_act_none));
                motionDetectItem.getContentTextView().setText(content.toString());
                return;
            }

            // Each segment brings its own leading comma; with value 8, type 1, take 1 and record
            // 10 the row reads the high string, then ",拍照", then ",录像10秒".
            if (take == 1) {
                action.append(",");
                action.append("拍照");
            }

            // Durations other than 5, 10 and 15 add no segment.
            switch (record) {
                case 5:
                    action.append(",");
                    action.append("录像5秒");
                    break;
                case 10:
                    action.append(",");
                    action.append("录像10秒");
                    break;
                case 15:
                    action.append(",");
                    action.append("录像15秒");
                    break;
            }

            // When neither a photo nor a known duration was added, the none string is used, so
            // type 1 with take 0 and record 0 reads the same as type 0.
            if (StringUtils.isEmpty(action.toString())) {
                action.append(",");
                action.append(ResourceUtil.getString(R.string.ipc_setting_detectsens_act_none));
            }
            content.append(action.toString());

            motionDetectItem.getContentTextView().setText(content.toString());
        }

    }

    @Override
    public void openDeviceDetail(DeviceBase device, boolean supportMotionType) {
        // The new protocol opens the detection page; the old one uses the generic selector with
        // type 4.
        if (supportMotionType) {
            ActivityLauncher.openDetectionSensitivity(getActivity(), device.id);
        } else {
            Intent intent = SettingSelectActviity.createIntent(getContext(), 4, device.id);
            startActivity(intent);
        }
    }

    @Override
    public void setIpcSwitchLoading(boolean loading) {
        // The presenter turns this on before setRunStatus and off in its callback, the latter only
        // while attached.
        if (loading) {
            ipcSwitchItem.startSwitchLoading();
        } else {
            ipcSwitchItem.stopSwitchLoading();
        }
    }

    @Override
    public void setContinueRecordLoading(boolean loading) {
        if (loading) {
            continueRecordItem.startSwitchLoading();
        } else {
            continueRecordItem.stopSwitchLoading();
        }
    }

    @Override
    public void openRecordSelector(DeviceBase device) {
        // Started from the guiding-lights row with type 5 and the device id.
        Intent intent = SettingSelectActviity.createIntent(getContext(), 5, device.id);
        startActivity(intent);
    }

    @Override
    public void openAlertSelector(DeviceBase device) {
        // Started from the night-view row with type 6 and the device id.
        Intent intent = SettingSelectActviity.createIntent(getContext(), 6, device.id);
        startActivity(intent);
    }

    @Override
    public void showTitle(String text) {
        // showTitle, showHint and clearState relay to the host's showError, showMessage and
        // showLoading; the cast requires a BaseSpotmauActivity host, and a detached fragment (null
        // activity) skips the call.
        BaseSpotmauActivity activity = (BaseSpotmauActivity) getActivity();
        if (activity != null) {
            activity.showError(text);
        }
    }

    @Override
    public void showHint(String text) {
        BaseSpotmauActivity activity = (BaseSpotmauActivity) getActivity();
        if (activity != null) {
            activity.showMessage(text);
        }
    }

    @Override
    public void clearState() {
        // 关闭状态
        BaseSpotmauActivity activity = (BaseSpotmauActivity) getActivity();
        if (activity != null) {
            activity.showLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start redraws every row and then requests the device attributes; it runs once the
        // activity exists.
        if (presenter != null) {
            ((CameraSettingContract.Presenter) presenter).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, such as the return from a selector or the detection page, rows are
        // redrawn from the model without a new attribute request.
        if (presenter != null)
            ((CameraSettingContract.Presenter) presenter).refreshView();
    }
}
