/*
 * Shows a switch device's channels, night light and offline or invalid state in a grid and a
 * controller view. It forwards the controller's slide, channel and night-light toggles to the
 * presenter as changePower, changeChannelState and changeLight. Every show method uses the widgets
 * that initView looks up, so initView has to run before the presenter pushes any state.
 */
package com.cydalin.ui.device.detail.switcher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;
import com.cydalin.ui.device.view.SwitcherControllerView;
import com.cydalin.ui.view.SwitchGridLayout;

public class SwitcherDetailFragment extends DeviceDetailFragment implements SwitcherContract.SwitcherView {

    private SwitchGridLayout channelGrid;
    private SwitcherControllerView controller;
    private TextView stateText;

    /**
     * Delegates to createPresenter, which is protected so a subclass can supply a different
     * SwitcherPresenter.
     */
    protected DetailPresenter buildPresenter(String deviceId) {
        return createPresenter(deviceId);
    }

    /**
     * The id is stored under the "deviceId" argument key.
     */
    public static SwitcherDetailFragment newInstance(String deviceid) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceid);
        SwitcherDetailFragment fragment = new SwitcherDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        channelGrid = (SwitchGridLayout) view.findViewById(R.id.sgl_switcher_detail_icon);
        controller = (SwitcherControllerView) view.findViewById(R.id.scv_switcher_detail_controller);
        stateText = (TextView) view.findViewById(R.id.tv_switcher_detail_state);

        controller.setOnSwitcherControllListener(new SwitcherControllerView.SwitcherControlListener() {
            @Override
            public void onSlideChecked(boolean isChecked) {
                // Toggles that arrive while no presenter is set are ignored. The cast holds for
                // the SwitcherPresenterImpl that createPresenter returns.
                if (presenter != null) {
                    ((SwitcherContract.SwitcherPresenter) presenter).changePower(isChecked);
                }
            }

            @Override
            public void onLightChecked(int position, boolean isChecked) {
                if (presenter != null) {
                    ((SwitcherContract.SwitcherPresenter) presenter).changeChannelState(position, isChecked);
                }
            }

            @Override
            public void onNightLightChecked(boolean isChecked) {
                if (presenter != null) {
                    ((SwitcherContract.SwitcherPresenter) presenter).changeLight(isChecked);
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void showInvalidDevice() {
        // Uses GONE rather than the INVISIBLE used for offline, so the controller gives up its
        // layout space as well as being hidden.
        channelGrid.setOffline();
        stateText.setText(R.string.global_invalid_device);
        stateText.setVisibility(View.VISIBLE);
        controller.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_switcher;
    }

    protected SwitcherContract.SwitcherPresenter createPresenter(String deviceId) {
        return new SwitcherPresenterImpl(deviceId);
    }

    @Override
    public void showChannelCount(boolean hasNightLight, int channelCount) {
        // The grid and the controller both get the night-light flag and the count, so they lay out
        // the same number of channels.
        channelGrid.setChannelCount(hasNightLight, channelCount);
        controller.setLightsVisible(hasNightLight, channelCount, true);
    }

    @Override
    public void showChannelName(int index, String name) {
        controller.setSwitcherName(index, name);
    }

    @Override
    public void showChannelState(int index, Boolean channelState) {
        // A non-null state means the device reported real data. The offline text is hidden and the
        // controller shown on every such call.
        if (channelState != null) {
            stateText.setVisibility(View.INVISIBLE);
            controller.setVisibility(View.VISIBLE);

            channelGrid.setChannelStatus(index, channelState);
            controller.setLightState(index, channelState);
        } else {
            // The null state is still passed to the controller for this channel.
            controller.setLightState(index, channelState);
            // The presenter sends null for each channel in turn when disconnected. Checking index
            // 0 switches to the offline display once: with 3 channels, calls for 0, 1 and 2
            // arrive, and only the first sets the banner.
            if (index == 0) {
                controller.setVisibility(View.INVISIBLE);
                channelGrid.setOffline();
                stateText.setText(R.string.global_dev_offline);
                stateText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showLightState(Boolean lightState) {
        // When the device disconnects, the night-light display keeps its last value instead of
        // being cleared.
        if (lightState == null) {
            return;
        }
        channelGrid.setNightLight(lightState);
        controller.setNightLightState(lightState);
    }
}
