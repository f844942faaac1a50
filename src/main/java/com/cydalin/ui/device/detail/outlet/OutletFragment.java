/*
 * Renders the outlet detail screen: it builds an OutletPresenter, forwards switcher taps to it,
 * and redraws the socket and night-light icons, the state text and the switcher when the presenter
 * pushes state. setPowerOn picks between two icon sets and gates night-light handling, so its flag
 * must be set before socket and night-light updates draw as intended. The presenter sets that flag
 * from hasNightLight. A null state in either setter draws the offline look.
 */
package com.cydalin.ui.device.detail.outlet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.view.SwitcherControllerView;

/**
 * 插座详情
 */

public class OutletFragment extends DeviceDetailFragment implements OutletContract.OutletView {

    /**
     * Set by setPowerOn. When true it selects the socket2 icon family and lets night-light updates
     * through.
     */
    private boolean powerOn;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView socketIcon;
    private ImageView nightLightIcon;
    private TextView stateText;
    private SwitcherControllerView switcher;

    @Override
    protected DetailPresenter createPresenter(String devId) {
        return createOutletPresenter(devId);
    }

    /**
     * Stores the id under the key deviceId in the arguments Bundle, which the framework keeps
     * across fragment recreation.
     */
    public static OutletFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        OutletFragment fragment = new OutletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        firstIcon = view.findViewById(R.id.test_1);
        secondIcon = view.findViewById(R.id.test_2);

        socketIcon = view.findViewById(R.id.iv_outlet_detail_outlet);
        nightLightIcon = view.findViewById(R.id.iv_outlet_detail_night_light);
        switcher = view.findViewById(R.id.scv_outlet_detail_controller);
        stateText = view.findViewById(R.id.tv_outlet_detail_state);
        // Slider taps do nothing. Channel taps go to toggleChannel and night-light taps to
        // togglePower, each only while a presenter exists.
        switcher.setOnSwitcherControllListener(new SwitcherControllerView.SwitcherControlListener() {

            @Override
            public void onSlideChecked(boolean onOff) {

            }

            @Override
            public void onLightChecked(int index, boolean on) {
                if (presenter != null) {
                    ((OutletContract.Presenter) presenter).toggleChannel(on);
                }
            }

            @Override
            public void onNightLightChecked(boolean onOff) {
                if (presenter != null) {
                    ((OutletContract.Presenter) presenter).togglePower(onOff);
                }
            }
        });
    }

    /**
     * Shows the invalid-device text and offline icons and removes the switcher from the layout
     * (GONE). The offline state in setSocketState only hides it.
     */
    @Override
    public void showInvalidDevice() {
        socketIcon.setImageResource(R.drawable.device_control_socket2_offline);
        nightLightIcon.setImageResource(R.drawable.device_control_nightline_offline);
        stateText.setText(R.string.global_invalid_device);
        stateText.setVisibility(View.VISIBLE);
        switcher.setVisibility(View.GONE);
    }

    /**
     * Protected hook that createPresenter delegates to, so a subclass can supply a different
     * presenter.
     */
    protected OutletContract.Presenter createOutletPresenter(String dev) {
        return new OutletPresenter(dev);
    }

    @Override
    public void setPowerOn(boolean open) {
        powerOn = open;

        // With a night light, both icons start in their off look. Without one, the night-light
        // icon is removed from the layout and the single-socket icon is used.
        if (open) {
            socketIcon.setImageResource(R.drawable.device_control_socket2_off);
            nightLightIcon.setImageResource(R.drawable.device_control_nightline_off);
        } else {
            socketIcon.setImageResource(R.drawable.device_control_socket_off);
            nightLightIcon.setVisibility(View.GONE);
        }

        switcher.setLightsVisible(open, 1, false);
        switcher.setSwitcherName(0, ResourceUtil.getString(R.string.global_close));
    }

    @Override
    public void setSocketState(Boolean open) {
        // The icon family follows powerOn: socket2 drawables when set, socket drawables otherwise.
        // A null state picks the offline drawable of that family.
        if (powerOn) {
            if (open == null) {
                socketIcon.setImageResource(R.drawable.device_control_socket2_offline);
            } else {
                socketIcon.setImageResource(open
                        ? R.drawable.device_control_socket2_on
                        : R.drawable.device_control_socket2_off);
            }

        } else {
            if (open == null) {
                socketIcon.setImageResource(R.drawable.device_control_socket_offline);
            } else {
                socketIcon.setImageResource(open
                        ? R.drawable.device_control_socket_on
                        : R.drawable.device_control_socket_off);
            }
        }

        // Offline keeps the switcher's space (INVISIBLE) and shows the offline text. Online hides
        // the text and mirrors the state into switcher slot 0 and its label.
        if (open == null) {
            stateText.setText(R.string.global_dev_offline);
            stateText.setVisibility(View.VISIBLE);
            switcher.setVisibility(View.INVISIBLE);
        } else {
            stateText.setVisibility(View.INVISIBLE);
            switcher.setVisibility(View.VISIBLE);

            switcher.setLightState(0, open);
            switcher.setSwitcherName(0, ResourceUtil.getString(open ? R.string.global_open : R.string.global_close));
        }
    }

    @Override
    public void setNightLightState(Boolean open) {
        // Ignored until setPowerOn(true). The last state is kept in the icon's tag, which starts
        // as null.
        if (!powerOn) return;
        Boolean last = (Boolean) nightLightIcon.getTag();
        // Identity comparison works here because the presenter passes Boolean.valueOf results or
        // null, which are shared instances. A repeated state therefore returns without redrawing.
        if (last == open) return;

        nightLightIcon.setTag(open);

        // Offline stops any running fade and shows the offline drawable at full opacity.
        if (open == null) {
            nightLightIcon.setImageResource(R.drawable.device_control_nightline_offline);
            nightLightIcon.animate().cancel();
            nightLightIcon.setAlpha(1.0f);
        } else {
            switcher.setNightLightState(open);

            // On and off use the same drawable, and off is shown by making it transparent.
            nightLightIcon.setImageResource(R.drawable.device_control_nightline_on);

            // Coming from the initial or offline state, the alpha jumps straight to its target.
            // Between on and off it fades over 500 ms, so true to false animates alpha from 1 to
            // 0.
            if (last == null) {
                nightLightIcon.setAlpha(open ? 1.0f : 0f);
            } else {
                nightLightIcon.animate().alpha(open ? 1.0f : 0f).setDuration(500);
            }
        }

    }

    @Override
    public void initData() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_outlet;
    }
}
