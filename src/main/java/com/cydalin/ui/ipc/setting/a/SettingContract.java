package com.cydalin.ui.ipc.setting.a;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

/**
 * View only displays values; Presenter handles the clicks. In showName and showPosition, the edit
 * flag sets both the arrow and clickability.
 */
public class SettingContract {
    public interface View extends MvpContract.HasContext<Presenter> {
        void showName(String name, boolean edit);

        void showPosition(String position, boolean edit);

        void showType(String type);

        void showSn(String sn);

        void showSignal(int level);

        void showDeviceId(String deviceId);

        void showSsid(String ssid);

        void openDevice(DeviceBase device);

        void openSettings(DeviceBase device);

        void showNoPermission();

        void openPreview(DeviceBase device);
    }

    public interface Presenter extends MvpContract.IPresenter<View> {

        void onPositionClick();

        void onNameClick();

        void onLogClick();
    }
}
