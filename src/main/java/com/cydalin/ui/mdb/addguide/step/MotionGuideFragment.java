/*
 * One step of the setup guide: shows and edits the motion alert settings, then either moves to the
 * sound step or skips to the main screen. A CameraSettingsPresenter wrapping a MotionPresenter for
 * the device is created once in onActivityCreated and started. It reports state through the
 * MotionView callbacks, which fill the alert, frequency and action rows bound in initViews, so
 * those callbacks rely on initViews having run first. The alert switch and the two rows act only
 * when canOperateWithFull allows. The rows open a selection dialog, and its result makes the
 * presenter reload the matching settings.
 */
package com.cydalin.ui.mdb.addguide.step;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.contract.MotionView;
import com.cydalin.ui.mdb.config.MdbConfigBaseFragment;
import com.cydalin.ui.mdb.dialog.DetectSensitivityDialog;
import com.cydalin.ui.mdb.dialog.MdbBaseItemSelectDialog;
import com.cydalin.ui.mdb.dialog.MonitorDetectionNoticeDialog;
import com.cydalin.ui.mdb.presenter.MotionPresenter;
import com.cydalin.ui.mdb.presenter2.CameraSettingsPresenter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

public class MotionGuideFragment extends MdbConfigBaseFragment implements View.OnClickListener, MotionView {
    /**
     * Every click handler and callback uses this field. It is kept once built, so a repeated
     * onActivityCreated reuses the same presenter.
     */
    private CameraSettingsPresenter presenter;

    private SettingItemView alertItem;
    private SettingItemView frequencyItem;
    private SettingItemView actionItem;

    /**
     * The device id goes in the arguments under "deviceId", the same key this fragment later puts
     * in the dialog arguments.
     */
    public static MotionGuideFragment newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        MotionGuideFragment fragment = new MotionGuideFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        CustomTitlebar titlebar = (CustomTitlebar)view.findViewById(R.id.title_bar);
        titlebar.showTitleOnly(ResourceUtil.getString(R.string.mdb_addsuc_guide_motion_title));

        alertItem = (SettingItemView) view.findViewById(R.id.siv_mdb_add_guide_motion_alert);
        frequencyItem = (SettingItemView) view.findViewById(R.id.siv_mdb_add_guide_motion_frequency);
        actionItem = (SettingItemView) view.findViewById(R.id.siv_mdb_add_guide_motion_action);

        frequencyItem.setOnClickListener(this);
        actionItem.setOnClickListener(this);
        // The listener is on the toggle button itself, so the click has already flipped its
        // checked state. When the operation is not allowed, inverting the current state puts the
        // switch back as it was.
        alertItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter.canOperateWithFull()) {
                    // The loading state lasts until the presenter calls setMotionDetectState,
                    // which stops it.
                    alertItem.startSwitchLoading();
                    presenter.toggleEnabled();
                } else {
                    alertItem.getSwitchToggleButton().setChecked(!alertItem.getSwitchToggleButton().isChecked());
                }
            }
        });

        Button nextButton = (Button)view.findViewById(R.id.btn_mdb_add_guide_motion_next);
        TextView skipTextView = (TextView)view.findViewById(R.id.tv_mdb_add_guide_motion_skip);
        nextButton.setOnClickListener(this);
        skipTextView.setOnClickListener(this);

        // Underlines the whole skip label. With SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at
        // either end is not underlined.
        SpannableString spanString = new SpannableString(skipTextView.getText());
        UnderlineSpan span = new UnderlineSpan();
        spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        skipTextView.setText(spanString);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter == null) {
            // If the id resolves to a device of another type, the cast throws ClassCastException.
            presenter = new CameraSettingsPresenter(this, new MotionPresenter((MdbDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        this.setPresenter(presenter);
        presenter.start();
    }

    /**
     * The switch is on only for a sensitivity above zero. Example: sensitivity 0 unchecks the
     * switch and hides both rows, leaving their enabled state as it was. Sensitivity 3 checks the
     * switch and shows both rows, enabled.
     */
    @Override
    public void setMotionDetectState(int motionSensitivity, boolean enabled, boolean needRenewChannels, boolean synVisible) {
        alertItem.setSynVisible(synVisible);
        alertItem.stopSwitchLoading();
        alertItem.setItemEnabledWithAlpha(enabled, needRenewChannels);

        boolean alertOn = motionSensitivity > 0;
        alertItem.getSwitchToggleButton().setChecked(alertOn);
        frequencyItem.setVisibility(alertOn ? View.VISIBLE : View.GONE);
        actionItem.setVisibility(alertOn ? View.VISIBLE : View.GONE);
        if (alertOn) {
            frequencyItem.setItemEnabledWithAlpha(true, needRenewChannels);
            actionItem.setItemEnabledWithAlpha(true, needRenewChannels);
        }
    }

    @Override
    public void setMotionInterval(int frequency, boolean synVisible) {
        // When recording is enabled, the interval value picks the label. 60 and any unlisted
        // value, such as 90, share the same high label. When recording is not enabled, only 60
        // gives the second high label, and every other value gives the second low label.
        if (presenter.isRecordingEnabled()) {
            switch (frequency) {
                default:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
                    break;
                case 30:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_30s));
                    break;
                case 60:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high));
                    break;
                case 120:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low));
                    break;
                case 180:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_3));
                    break;
                case 240:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_4));
                    break;
                case 300:
                    frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_5));
                    break;
            }
        } else {
            if (frequency == 60) {
                frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_high2));
            } else {
                frequencyItem.getContentTextView().setText(getString(R.string.mdb_monitor_detection_notice_low2));
            }
        }
        frequencyItem.setSynVisible(synVisible);
    }

    @Override
    public void setPicVideoState(int action, int directSnapNum, boolean synVisible) {
        actionItem.setSynVisible(synVisible);
        if (action == 0 && directSnapNum == 0) {
            actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_null));
            return;
        }

        if (directSnapNum == 0) {
            actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_picture));
            return;
        }

        switch (directSnapNum) {
            case 5:
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
                break;
            case 10:
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record10));
                break;
            case 15:
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record15));
                break;
            case 30:
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record30));
                break;
            case 45:
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record45));
                break;
            case 60:
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record60));
                break;
            default:
                actionItem.getContentTextView().setText(getResources().getString(R.string.mdb_setting_detectsens_act_record5));
                break;
        }
    }

    @Override
    public void setSensitivity(int state, boolean isSuccess) {
    }

    /**
     * Type 11 opens DetectSensitivityDialog and type 13 opens MonitorDetectionNoticeDialog; any
     * other type returns without a dialog. When the dialog reports a result, its type 11 reloads
     * the intervals and type 13 reloads the call settings.
     */
    private void showSelectDialog(int type) {
        MdbBaseItemSelectDialog dialog = null;
        switch (type) {
            case 11:
                dialog = new DetectSensitivityDialog();
                break;
            case 13:
                dialog = new MonitorDetectionNoticeDialog();
                break;
        }

        if (null == dialog) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        dialog.setArguments(bundle);
        dialog.setOnDismissListener(new MdbBaseItemSelectDialog.OnResultListener() {
            @Override
            public void onResult(int type, boolean needRenewChannels) {
                switch (type) {
                    case 11:
                        presenter.refreshIntervals();
                        break;
                    case 13:
                        presenter.refreshCallSettings();
                        break;
                }
            }
        });
        dialog.show(MotionGuideFragment.this.getFragmentManager(), "select_dialog");
    }

    private void showDetailFragment() {
        // Replaces this step with SoundGuideFragment in the host activity's container. No
        // back-stack entry is added.
        SoundGuideFragment fragment = SoundGuideFragment.newInstance(deviceId);
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fl_info_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void goToMain() {
        // Starts the main screen and finishes the host activity, which ends the guide.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Next and skip always act. The frequency row opens dialog type 13 and the action row opens
     * type 11, both only when canOperateWithFull allows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_mdb_add_guide_motion_frequency:
                if (presenter.canOperateWithFull()) {
                    showSelectDialog(13);
                }
                break;

            case R.id.siv_mdb_add_guide_motion_action:
                if (presenter.canOperateWithFull()) {
                    showSelectDialog(11);
                }
                break;

            case R.id.btn_mdb_add_guide_motion_next:
                this.showDetailFragment();
                break;

            case R.id.tv_mdb_add_guide_motion_skip:
                this.goToMain();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mdb_motion;
    }
}
