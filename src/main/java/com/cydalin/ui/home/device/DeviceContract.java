/*
 * Defines the two sides of the device tab: the view draws room titles, device items, two kinds of
 * empty state and the title bar, while the presenter tracks the selected room and handles resume,
 * reload and destroy.
 */
package com.cydalin.ui.home.device;

import com.cydalin.base.mvp.BasePresenter;
import com.cydalin.base.HasContext;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;

import java.util.List;

public class DeviceContract {
    interface View extends HasContext<Presenter> {
        void showRooms(List<DeviceGroup> rooms);

        void setAddable(boolean addable);

        void showRoomEmpty(boolean empty);

        void showEmptyDevices();

        void showDevices(List<DeviceBase> devices);

        void refreshView();
    }

    interface Presenter extends BasePresenter<View> {
        void selectRoom(DeviceGroup room);

        DeviceGroup getSelectedRoom();

        void reload();

        void onResume();

        void onDestroy();
    }
}
