/*
 * Detail screen for a central box device, with a status icon and label plus diagnose and reboot
 * buttons. The buttons are visible only in the online state and hidden when the box is offline or
 * invalid. Clicks are refused with a no-permission toast unless the current user is the family
 * head. Diagnose logs a usage event and opens a dialog for this device, while reboot hands off to
 * the presenter.
 */
package com.cydalin.ui.device.detail.cbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.device.dialog.CBoxDialogFragment;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;

public class CentralBoxFragment extends DeviceDetailFragment implements View.OnClickListener, CentralBoxContract.CentralBoxView {
    private ImageView icon;//状态
    private TextView stateText;//状态
    private TextView checkText;//设备诊断按钮
    private TextView resetText;//设备重启按钮

    private String deviceId;

    @Override
    protected DetailPresenter createPresenter(String deviceId) {
        return newPresenter(deviceId);
    }

    /**
     * Stores the id under the deviceId key that DeviceDetailFragment.onCreate and initData both
     * read back.
     */
    public static CentralBoxFragment newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);

        CentralBoxFragment fragment = new CentralBoxFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        // Requires the arguments that newInstance sets; a fragment created without them throws a
        // NullPointerException here.
        deviceId = args.getString("deviceId");
    }

    @Override
    public void initView(View view) {
        icon = view.findViewById(R.id.iv_cbox_detail_icon);
        stateText = view.findViewById(R.id.tv_cbox_detail_state);
        checkText = view.findViewById(R.id.tv_cbox_detail_check);
        resetText = view.findViewById(R.id.tv_cbox_detail_reset);

        checkText.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    @Override
    public void showInvalidDevice() {
        icon.setImageResource(R.drawable.device_control_gateway_offline);
        stateText.setText(R.string.global_invalid_device);
        // INVISIBLE rather than GONE keeps the buttons' layout space, so the screen does not shift
        // between states.
        checkText.setVisibility(View.INVISIBLE);
        resetText.setVisibility(View.INVISIBLE);
    }

    /**
     * Overridable hook that createPresenter delegates to, so a subclass can supply a different
     * presenter.
     */
    protected CentralBoxContract.CentralBoxPresenter newPresenter(String deviceId) {
        return new CentralBoxPresenterImpl(deviceId);
    }

    @Override
    public void showOnline() {
        icon.setImageResource(R.drawable.device_control_gateway_on);
        stateText.setText(R.string.global_dev_online);
        checkText.setVisibility(View.VISIBLE);
        resetText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOffline() {
        icon.setImageResource(R.drawable.device_control_gateway_offline);
        stateText.setText(R.string.global_dev_offline);
        checkText.setVisibility(View.INVISIBLE);
        resetText.setVisibility(View.INVISIBLE);
    }

    private void showCheckDialog() {
        UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-wg", "shebei-shezhi-wg-zhenduan", 1, deviceId);
        CBoxDialogFragment.newInstance(deviceId).show(getFragmentManager(), "showCheckCboxDialog");

    }

    @Override
    public void onClick(View v) {
        // The permission check runs before the id switch, so it gates both buttons.
        if(!FamilyManager.isFamilyHead()){
            showToast(R.string.device_no_permission);
            return ;
        }
        switch (v.getId()) {
            case R.id.tv_cbox_detail_check://设备诊断

                showCheckDialog();

                break;
            case R.id.tv_cbox_detail_reset://设备重启
                ((CentralBoxContract.CentralBoxPresenter) presenter).reboot();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_cbox;
    }
}
