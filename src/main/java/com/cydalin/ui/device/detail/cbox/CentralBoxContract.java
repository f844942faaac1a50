/*
 * Groups the view, presenter and model interfaces of the central box detail screen: online/offline
 * display, a reboot action and a callback-based reboot command.
 */
package com.cydalin.ui.device.detail.cbox;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DetailView;

public interface CentralBoxContract {
    interface CentralBoxView extends DetailView {
        void showOffline();

        void showOnline();
    }


    interface CentralBoxPresenter extends DetailPresenter<CentralBoxView> {

        void reboot();
    }

    interface CentralBoxModel extends DetailModel<CentralBoxPresenter> {
        void rebootDevice(ResultCallback<Boolean> callback);
    }
}
