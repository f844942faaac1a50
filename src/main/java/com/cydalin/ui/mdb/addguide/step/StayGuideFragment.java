/*
 * Shows the setup-guide page for the stay alert setting, which is a switch plus two follow-up rows
 * for recording time and action. A DeviceSettingPresenter built in onActivityCreated holds the
 * device state: taps ask it to change or push values, and it reports back through RingStatusView
 * callbacks, of which showMode, showSwitch and showVolume update this page. The switch's checked
 * state also decides where Next goes: on leads to SoundGuideFragment and off to
 * MotionGuideFragment. Skip leaves the guide for the main screen.
 */
package com.cydalin.ui.mdb.addguide.step;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.config.MdbConfigBaseFragment;
import com.cydalin.ui.mdb.contract.RingStatusView;
import com.cydalin.ui.mdb.dialog.MdbBaseItemSelectDialog;
import com.cydalin.ui.mdb.dialog.RecordTimeDialog;
import com.cydalin.ui.mdb.dialog.StayPoliceDialog;
import com.cydalin.ui.mdb.presenter.HoverAlertPresenter;
import com.cydalin.ui.mdb.presenter2.DeviceSettingPresenter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;

/**
 * 设备添加成功-引导界面-留守执法界面
 */

public class StayGuideFragment extends MdbConfigBaseFragment implements View.OnClickListener, RingStatusView {

    private SettingItemView alertItem;
    private SettingItemView timeItem;
    private SettingItemView actionItem;

    /**
     * Created in onActivityCreated; the toggle and click handlers all read it, so they need it to
     * be set first.
     */
    private DeviceSettingPresenter presenter;

    /**
     * Puts the id under the "deviceId" argument key; the deviceId field read elsewhere is
     * inherited from the base class.
     */
    public static StayGuideFragment newInstance(String deviceId) {
        StayGuideFragment fragment = new StayGuideFragment();

        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initViews(View view) {
        CustomTitlebar titleBar = (CustomTitlebar) view.findViewById(R.id.title_bar);
        titleBar.showTitleOnly(ResourceUtil.getString(R.string.mdb_addsuc_guide_stay_title));

        alertItem = (SettingItemView) view.findViewById(R.id.siv_mdb_add_guide_stay_alert);
        timeItem = (SettingItemView) view.findViewById(R.id.siv_mdb_add_guide_stay_time);
        actionItem = (SettingItemView) view.findViewById(R.id.siv_mdb_add_guide_stay_action);
        // Only the time and action rows get this fragment as click listener; the alert row reacts
        // through its toggle button instead.
        timeItem.setOnClickListener(this);
        actionItem.setOnClickListener(this);

        alertItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 留守执法
                if (presenter.canOperateWithFull()) {
                    // The new mode is derived from the presenter's current mode (1 is on), not
                    // from the toggle, so the request always asks for the opposite of what the
                    // presenter holds. The switch keeps loading until showMode stops it.
                    boolean status = presenter.getSettingMode() == 1;
                    status = !status;
                    alertItem.startSwitchLoading();
                    presenter.changeMode(status ? 1 : 0);
                } else {
                    // 恢复状态
                    boolean status = alertItem.getSwitchToggleButton().isChecked();
                    alertItem.getSwitchToggleButton().setChecked(!status);
                }
            }
        });

        Button nextButton = (Button) view.findViewById(R.id.btn_mdb_add_guide_stay_next);
        TextView skipText = (TextView) view.findViewById(R.id.tv_mdb_add_guide_stay_skip);
        nextButton.setOnClickListener(this);
        skipText.setOnClickListener(this);

        // 跳过按钮下划线
        SpannableString underLineLoginString = new SpannableString(skipText.getText());
        // Underlines the whole skip label, from 0 to its length.
        underLineLoginString.setSpan(new UnderlineSpan(), 0, underLineLoginString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        skipText.setText(underLineLoginString);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (presenter == null) {
            // The null check keeps one presenter per fragment instance; the device fetched by
            // deviceId is cast to MdbDevice for the HoverAlertPresenter.
            presenter = new DeviceSettingPresenter(this, new HoverAlertPresenter((MdbDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(presenter);

        // start runs only after setPresenter has registered the presenter.
        presenter.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mdb_stay;
    }

    @Override
    public void showVolumeLevel(int mode, boolean enable, boolean upLoading) {

    }

    @Override
    public void showMode(int mode, boolean enable, boolean upLoading) {
        // Mode 1 means on; any other value, including 0 or an unknown code, is shown as off.
        boolean checked = mode == 1;
        alertItem.stopSwitchLoading();
        alertItem.getSwitchToggleButton().setChecked(checked);
        alertItem.setItemEnabledWithAlpha(true, enable);

        // The time and action rows appear only while the mode is on, and their enabled look is
        // updated only then, so hidden rows keep whatever look they last had.
        timeItem.setVisibility(checked ? View.VISIBLE : View.GONE);
        actionItem.setVisibility(checked ? View.VISIBLE : View.GONE);

        if (checked) {
            timeItem.setItemEnabledWithAlpha(true, enable);
            actionItem.setItemEnabledWithAlpha(true, enable);
        }

        alertItem.setSynVisible(upLoading);
    }

    @Override
    public void showSwitch(int second, boolean enable, boolean upLoading) {
        // The loading indicator is dismissed only while the host activity reports itself active.
        if (activity.isActive()) {
            dismissLoading();
        }

        // Values below 60 seconds use one fixed string; anything else is shown in whole minutes by
        // integer division. For example, 150 seconds gives 2, and 59 seconds stays on the fixed
        // string.
        if (second < 60) {
            timeItem.getContentTextView().setText(getString(R.string.mdb_stay_time_more_than_30s));
        } else {
            String txt = getString(R.string.mdb_stay_time_num, second / 60);

            timeItem.getContentTextView().setText(txt);
        }

        timeItem.setSynVisible(upLoading);
    }

    @Override
    public void showVolume(int action, boolean upLoading) {
        // Action codes 0 to 7 each have their own text; any other code falls back to the same text
        // as code 1.
        switch (action) {
            case 0:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_photo);
                break;
            case 1:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_five);
                break;
            case 2:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_ten);
                break;
            case 3:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_15);
                break;
            case 4:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_30);
                break;
            case 5:
                actionItem.getContentTextView().setText(R.string.mdb_setting_detectsens_act_record45);
                break;
            case 6:
                actionItem.getContentTextView().setText(R.string.mdb_setting_detectsens_act_record60);
                break;
            case 7:
                actionItem.getContentTextView().setText(R.string.mdb_stay_police_no_operate);
                break;
            default:
                actionItem.getContentTextView().setText(R.string.mdb_visitor_ring_auto_picture_five);
        }

        actionItem.setSynVisible(upLoading);
    }

    // 显示时长、动作选择对话框
    private void showSelectDialog(int type) {
        // Type 18 opens RecordTimeDialog and type 4 opens StayPoliceDialog; any other type returns
        // without showing anything.
        MdbBaseItemSelectDialog dialog = null;

        if (type == 18) { // 留守执法录像时长
            dialog = new RecordTimeDialog();
        } else if (type == 4) { // 留守执法动作
            dialog = new StayPoliceDialog();
        }

        if (dialog == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The dialog receives the device id under the same "deviceId" key that newInstance uses.
        bundle.putString("deviceId", deviceId);
        dialog.setArguments(bundle);

        dialog.setOnDismissListener(new MdbBaseItemSelectDialog.OnResultListener() {
            @Override
            public void onResult(int moduleId, boolean isOk) {
                // The handler acts on moduleId alone, whatever isOk is: 4 calls pushChildLockState
                // and 18 calls pushVolume.
                if (moduleId == 4){ // 留守执法动作
                    presenter.pushChildLockState();
                } else if (moduleId == 18) { // 留守执法录像时长
                    presenter.pushVolume();
                }
            }
        });

        dialog.show(getFragmentManager(), "select_dialog");
    }

    // 显示下一步引导界面
    private void showCountStep() {
        MotionGuideFragment countFragment = MotionGuideFragment.newInstance(deviceId);
        // Like showSoundStep, this replaces fl_info_content, and commitAllowingStateLoss lets the
        // commit go through even after the host's state is saved.
        getFragmentManager().beginTransaction().replace(R.id.fl_info_content,countFragment).commitAllowingStateLoss();
    }

    // 显示铃声音量界面
    private void showSoundStep() {
        SoundGuideFragment soundFragment = SoundGuideFragment.newInstance(deviceId);
        getFragmentManager().beginTransaction().replace(R.id.fl_info_content,soundFragment).commitAllowingStateLoss();
    }

    // 进入主界面
    private void gotoMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Finishing the host activity after starting MainActivity takes the guide out of the back
        // stack.
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_mdb_add_guide_stay_time:
                // 留守录像时长选择
                if (presenter.canOperateWithFull()) {
                    showSelectDialog(18);
                }
                break;
            case R.id.siv_mdb_add_guide_stay_action:
                // 留守动作选择
                if (presenter.canOperateWithFull()) {
                    showSelectDialog(4);
                }
                break;
            case R.id.btn_mdb_add_guide_stay_next:
                // 下一步按钮
                if (alertItem.getSwitchToggleButton().isChecked()) {
                    showSoundStep();
                } else {
                    showCountStep();
                }
                break;
            case R.id.tv_mdb_add_guide_stay_skip: // 跳过按钮
                gotoMainActivity();
                break;
        }
    }
}
