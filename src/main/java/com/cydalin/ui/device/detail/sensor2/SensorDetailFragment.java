/*
 * Base screen for sensor devices, with one icon and one status line; subclasses supply the icon
 * resource and the text for the on, off and idle states. The presenter it creates decides which
 * state applies and calls showOn, showOff or showIdle. initView must run before any of these,
 * because they write to the views it looks up.
 */
package com.cydalin.ui.device.detail.sensor2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;
import com.cydalin.ui.device.detail.sensor2.SensorContract.SensorPresenter;
import com.cydalin.ui.device.detail.sensor2.SensorContract.SensorView;

/**
 * 传感器设备
 */
public abstract class SensorDetailFragment extends DeviceDetailFragment implements SensorView{

    private ImageView icon;
	private TextView stateText;

    @Override
    public void initView(View view) {
        icon = (ImageView) view.findViewById(R.id.iv_dev_detail_icon);
        stateText = (TextView) view.findViewById(R.id.tv_dev_detail_state);
    }

    /**
     * Subclasses pick the resource and wording for each sensor kind, and each show method reads
     * them again on every call.
     */
    public abstract int getOnIconRes();
    public abstract String getOnText();
    public abstract int getOffIconRes();
    public abstract String getOffText();
    public abstract int getIdleIconRes();
    public abstract String getIdleText();

    @Override
    protected SensorPresenter createPresenter(String deviceId) {
        return new SensorDetailPresenter(deviceId);
    }

    /**
     * An invalid device reuses the idle icon but shows a shared invalid-device string instead of
     * getIdleText.
     */
    @Override
    public void showInvalidDevice() {
        icon.setImageResource(getIdleIconRes());
        stateText.setText(R.string.global_invalid_device);
    }

    @Override
    public void showOn() {
        icon.setImageResource(getOnIconRes());
        stateText.setText(getOnText());
    }

    @Override
    public void showIdle() {
        icon.setImageResource(getIdleIconRes());
        stateText.setText(getIdleText());
    }

    @Override
    public void showOff() {
        icon.setImageResource(getOffIconRes());
        stateText.setText(getOffText());
    }

    /**
     * Nothing is loaded here, since SensorDetailPresenter decides the displayed state.
     */
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_common;
    }
}
