/*
 * Hosts the sound settings screen for one IPC device named by its "device_id" argument and acts as
 * the view half of the sound contract. shouldInitView resolves the device, createPresenter wraps
 * it in a SoundSettingModel, and initView wires the seek bar and alarm item to the presenter. The
 * presenter then calls back into the show methods to draw volume, alarm type, the sync hint and
 * toasts. start runs once from onActivityCreated, while each onResume redraws cached values
 * through refreshAll.
 */
package com.cydalin.ui.ipc.setting.sound;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.view.SettingItemView;

public class SoundSettingFragment extends BasePresenterFragment implements View.OnClickListener, SoundSettingContract.SoundView {
    /**
     * Device resolved from the fragment arguments. It stays null when the id is missing or names a
     * device that is not a BaseIPC, and shouldInitView then returns false.
     */
    private BaseIPC ipc;

    private SeekBar volumeSeekBar;
    private ImageView lowVolumeIcon;
    private ImageView loudVolumeIcon;
    private SettingItemView alarmSoundItem;
    private TextView syncText;

    /**
     * Loaded in initView and applied to syncText when showVolume toggles the hint.
     */
    private Animation showAnimation, hideAnimation;

    /**
     * Hook the base fragment uses to obtain its presenter; it delegates to createPresenter so the
     * concrete type is SoundSettingPresenter.
     */
    protected MvpContract.ViewHoldingPresenter newPresenter() {
        return createPresenter();
    }

    /**
     * The returned fragment carries no arguments, so shouldInitView finds a device only after a
     * "device_id" string argument has been set on it.
     */
    public static SoundSettingFragment newInstance() {
        SoundSettingFragment fragment = new SoundSettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_sound, container, false);
    }

    @Override
    protected boolean shouldInitView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String devId = bundle.getString("device_id");
            if (!TextUtils.isEmpty(devId)) {
                // Looks the id up in DeviceCenter; a device that is not a BaseIPC is ignored and
                // ipc stays null.
                DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
                if (device instanceof BaseIPC) {
                    ipc = (BaseIPC) device;
                }
            }
        }
        return ipc != null;
    }

    protected SoundSettingPresenter createPresenter() {
        // Uses the ipc found by shouldInitView, so it depends on that method having run first; the
        // presenter registers its device listeners while it is built.
        return new SoundSettingPresenter(this, new SoundSettingModel(ipc));
    }

    @Override
    protected void initView(View view) {
        // Widgets and listeners are set up only when a device was found, and the show methods use
        // these fields directly, so they expect a device to be present.
        if (ipc != null) {
            volumeSeekBar = (SeekBar) view.findViewById(R.id.seekbar_sound);
            lowVolumeIcon = (ImageView) view.findViewById(R.id.sound_low);
            loudVolumeIcon = (ImageView) view.findViewById(R.id.sound_loud);
            syncText = (TextView) view.findViewById(R.id.sound_syn);

            alarmSoundItem = (SettingItemView) view.findViewById(R.id.siv_alarm_sound);
            alarmSoundItem.setOnClickListener(this);

            // Only onStopTrackingTouch acts, so a drag sends one setVolume with the final position
            // rather than one request per step.
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    SoundSettingContract.SoundPresenter p = (SoundSettingContract.SoundPresenter) presenter;
                    p.setVolume(seekBar.getProgress());
                }
            });
        }
        // Both animations load whether or not a device was found.
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_show);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_hide);
    }

    @Override
    public void showNoPermission() {
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showOffline() {
        Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeviceClosed() {
        Toast.makeText(getContext(), R.string.device_close, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSetResult(boolean result) {
        if (result) {
            Toast.makeText(getContext(), R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showVolume(int value, boolean showSyn, boolean isClickable, boolean isVisible) {
        volumeSeekBar.setProgress(value);
        // The seek bar and both volume icons share the presenter's clickability, which needs a
        // connected device that is not busy and is in group.
        volumeSeekBar.setEnabled(isClickable);
        loudVolumeIcon.setEnabled(isClickable);
        lowVolumeIcon.setEnabled(isClickable);
        // Only toggle the sync hint when its visibility actually has to change
        if ((isVisible && syncText.getVisibility() != View.VISIBLE) || (!isVisible && syncText.getVisibility() != View.GONE)) {
            return;
        }

        // The presenter passes the sync state as isVisible. When it is synced (true) and the hint
        // is showing, the hint is hidden with hideAnimation. When it is unsynced (false) and the
        // hint is gone, the hint is shown with showAnimation. Any other pair has already returned
        // above with no change.
        syncText.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        syncText.setAnimation(isVisible ? hideAnimation : showAnimation);
    }

    @Override
    public void showAlarmType(int value, boolean isClickable, boolean isVisible, boolean isSyn) {
        // Alarm type codes 1, 2 and 3 select their own labels; any other code, including 0, shows
        // the same label as 1.
        switch (value) {
            case 1:
                alarmSoundItem.getContentTextView().setText(R.string.police_car);
                break;
            case 2:
                alarmSoundItem.getContentTextView().setText(R.string.close_off);
                break;
            case 3:
                alarmSoundItem.getContentTextView().setText(R.string.danger_alarm);
                break;
            default:
                alarmSoundItem.getContentTextView().setText(R.string.police_car);
                break;
        }
        // Positions follow the contract: the presenter passes true second, its computed
        // clickability third and the sync state fourth, so setItemArrow and setClickable receive
        // true on every presenter call.
        alarmSoundItem.setItemArrow(isClickable);
        alarmSoundItem.setClickable(isClickable);
        alarmSoundItem.setItemEnabledWithAlpha(isClickable, isVisible);
        alarmSoundItem.setSynVisible(isSyn);
    }

    @Override
    public void openAlarmSoundSelect(DeviceBase device) {
        // Hands this device's id to SettingSelectActviity; the selection itself happens outside
        // this fragment.
        startActivity(SettingSelectActviity.createIntent(getContext(), 8, device.id));
    }

    @Override
    public void showTitle(String content) {
        // Forwards to the host activity's showError. The cast requires a BaseSpotmauActivity host,
        // and a detached fragment (null activity) drops the call.
        BaseSpotmauActivity activity = (BaseSpotmauActivity) getActivity();
        if (activity != null) {
            activity.showError(content);
        }
    }

    @Override
    public void showHint(String content) {
        // Same host rule as showTitle, forwarding to showMessage.
        BaseSpotmauActivity activity = (BaseSpotmauActivity) getActivity();
        if (activity != null) {
            activity.showMessage(content);
        }
    }

    @Override
    public void clearState() {
        // Maps to the activity's showLoading; the presenter calls it when an attribute request
        // returns.
        BaseSpotmauActivity activity = (BaseSpotmauActivity) getActivity();
        if (activity != null) {
            activity.showLoading();
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks that arrive before a presenter exists are ignored.
        if (presenter == null) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.siv_alarm_sound:
                SoundSettingContract.SoundPresenter p = (SoundSettingContract.SoundPresenter) presenter;
                p.openAlarmSelect();
                break;
        }
    }

    /**
     * Initial load: presenter.start draws the cached values, then requests fresh attributes from the
     * device.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws from cached model values through refreshAll without a new device
        // request; only start, run once from onActivityCreated, fetches attributes.
        if (presenter != null) {
            SoundSettingContract.SoundPresenter p = (SoundSettingContract.SoundPresenter) presenter;
            p.refreshAll();
        }
    }
}
