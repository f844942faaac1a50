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

        /** True once the user has been validated on the lock. */
        boolean hasValidDevice();

        /** Locks that use lock ids: the page edits the user and shows the id row. */
        boolean isEditMode();

        /** True when the current lock info has a bound account to show. */
        boolean isInfoVisible();
    }
}
