package com.cydalin.ui.doorlock.privilege.header;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

public interface DoorlockHeaderContract {

    /**
     * Here the names are swapped: DoorlockHeaderPresenter is the view side (MvpView), and
     * DoorlockHeaderView is the presenter side.
     */
    public interface DoorlockHeaderPresenter extends MvpView {


    }

    public interface DoorlockHeaderView extends DoorlockPresenter<DoorlockHeaderPresenter> {

        void startEditActivity(int type);

        String getBindName();

        String getBindDisplay();

        String getBindAvatar();

        DLockAdapterInfo getDeviceInfo();
    }
}
