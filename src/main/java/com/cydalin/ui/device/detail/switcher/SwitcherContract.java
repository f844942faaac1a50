/*
 * Defines the three roles of the switch detail screen. The view's controls call the presenter's
 * change methods, and the presenter forwards them to the model's setters. The model reports device
 * events back through the update and refresh methods, and the presenter passes the results to the
 * view's show methods.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DetailView;

public interface SwitcherContract {
    interface SwitcherView extends DetailView {
        /**
         * channelState is boxed so that null can be passed. The presenter sends null for every
         * channel when the device disconnects.
         */
        void showChannelState(int channelIndex, Boolean channelState);

        void showLightState(Boolean lightState);

        void showChannelCount(boolean hasLight, int count);

        void showChannelName(int index, String name);
    }

    interface SwitcherModel extends DetailModel<SwitcherPresenter> {
        boolean hasNightLight();

        int getChannelCount();

        String getChannelName(int index);

        boolean isLightOn();

        boolean isChannelOn(int index);

        void setPower(boolean powerOn);

        void setLightState(boolean lightOn);

        void setChannelState(int index, boolean channelOn);
    }

    interface SwitcherPresenter extends DetailPresenter<SwitcherView> {

        void changePower(boolean powerOn);

        void changeLight(boolean lightOn);

        void changeChannelState(int index, boolean channelOn);

        /**
         * Called by the model for a single channel whose status key changed, not for a full
         * refresh.
         */
        void updateChannelState(int index, boolean channelOn);

        void updateLightState(boolean lightOn);

        void updateName(String name);

        void refreshChannels();

        void refreshNames();
    }
}
