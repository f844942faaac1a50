/*
 * Declares the three layers of the outlet detail screen: the view-facing presenter, the
 * device-facing model it drives, and the view that renders socket and night-light state. In that
 * view a null Boolean is drawn as offline.
 */
package com.cydalin.ui.device.detail.outlet;

import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DetailView;

public interface OutletContract {
    interface Presenter extends DetailPresenter<OutletView> {
        void togglePower(boolean on);

        void showMessage(String msg);

        void toggleChannel(boolean on);

        void onDeviceUpdated();
    }

    interface DevicePresenter extends DetailModel<Presenter> {

        void toggleSwitch(boolean on);

        void switchChannel(boolean checked);

        // 查询是否有小夜灯 有返回true 无返回false
        boolean hasNightLight();

        // 查询目前 插座是否开启
        boolean isChannelOn();

        // 查询目前小夜灯是否开启
        boolean isNightLightOn();
    }

    interface OutletView extends DetailView {

        void setSocketState(Boolean open);

        void setPowerOn(boolean open);

        void setNightLightState(Boolean open);
    }
}
