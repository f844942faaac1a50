/*
 * Declares the view, presenter and model roles for simple sensor detail screens: the model reports
 * whether the sensor reads normal or has detected something, and the view shows one of three
 * states.
 */
package com.cydalin.ui.device.detail.sensor2;

import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DetailView;

public interface SensorContract {
    interface SensorView extends DetailView {
        void showOn();
        void showIdle();
        void showOff();
    }

    interface SensorPresenter extends DetailPresenter<SensorView> {

    }

    interface SensorStateModel extends DetailModel<SensorPresenter> {

        boolean isNormal();

        boolean isDetected();
    }
}
