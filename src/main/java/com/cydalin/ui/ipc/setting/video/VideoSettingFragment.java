/*
 * Shows one camera's video quality and picture orientation and opens their selection screens.
 * onViewCreated resolves the camera from the "device_id" argument through DeviceCenter, titles
 * both rows and makes this fragment their click listener. showSettings turns the camera's extra
 * info and device info into the two row texts. A click passes the row's item number and the camera
 * id to SettingSelectActviity, but only while the camera is connected.
 */
package com.cydalin.ui.ipc.setting.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydalin.base.BaseFragment;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfo;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.view.SettingItemView;

/**
 * The camera's video settings page of MIPCSettingActivity (item 3): the video quality and the
 * picture orientation of the IPC named by the "device_id" argument. Each row opens its
 * SettingSelectActviity list (0 = quality, 7 = orientation); the rows are read again on resume.
 */
public class VideoSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stays null when the argument is missing or empty or names a device that is not a BaseIPC,
     * and then showSettings and onClick do nothing.
     */
    private BaseIPC ipc;
    private SettingItemView qualityItem;
    private SettingItemView flipItem;

    public static VideoSettingFragment newInstance() {
        return new VideoSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        String devId = bundle != null ? bundle.getString("device_id") : null;
        // TextUtils.isEmpty covers both a missing and an empty id, so DeviceCenter is never
        // queried with either.
        if (!TextUtils.isEmpty(devId)) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
            if (device instanceof BaseIPC) {
                ipc = (BaseIPC) device;
            }
        }
        qualityItem = (SettingItemView) view.findViewById(R.id.siv_video_quality);
        flipItem = (SettingItemView) view.findViewById(R.id.siv_video_flip);
        qualityItem.setTitle(getString(R.string.ipc_video_quality_title));
        flipItem.setTitle(getString(R.string.ipc_video_flip_title));
        qualityItem.setOnClickListener(this);
        flipItem.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a value changed in the selection screen shows as soon as the
        // user comes back.
        showSettings();
    }

    private void showSettings() {
        if (ipc == null) {
            return;
        }
        // Without extraInfo the quality row keeps whatever text it already has.
        if (ipc.extraInfo != null) {
            // Any level without its own label shows as SD, as in IPCSettingActivity.
            switch (QualityLevel.valueOf(ipc.extraInfo.qualityLevel)) {
                case QualityAuto:
                    qualityItem.getContentTextView().setText(R.string.ipc_video_mode_auto);
                    break;
                case QualityHigh:
                    qualityItem.getContentTextView().setText(R.string.ipc_video_mode_hd);
                    break;
                case QualityLow:
                    qualityItem.getContentTextView().setText(R.string.ipc_video_mode_ld);
                    break;
                default:
                    qualityItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                    break;
            }
        }
        // An IpcInfo counts as flipped for any flip type other than null or FlipNone; for any
        // other device info the frame rate decides, and any non-zero value shows as flipped.
        boolean flipped = ipc.deviceInfo instanceof IpcInfo
                ? ((IpcInfo) ipc.deviceInfo).flipType != null && ((IpcInfo) ipc.deviceInfo).flipType != IPCFlipType.FlipNone
                : ipc.getFrameRate() != 0;
        flipItem.getContentTextView().setText(flipped ? R.string.ipc_setting_flip_all : R.string.ipc_setting_flip_none);
    }

    @Override
    public void onClick(View v) {
        if (ipc == null) {
            return;
        }
        // An offline camera gets a toast instead of the selection screen.
        if (!ipc.isRemoteConnected()) {
            Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any view other than the orientation row, which here is the quality row, maps to item 0.
        int item = v.getId() == R.id.siv_video_flip ? 7 : 0;
        startActivity(SettingSelectActviity.createIntent(getContext(), item, ipc.id));
    }
}
