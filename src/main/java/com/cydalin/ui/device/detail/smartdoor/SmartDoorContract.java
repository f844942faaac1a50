/*
 * Declares the view, presenter and model roles for the smart door detail screen. The view offers
 * unlocked, offline, sleep and slide-position displays, and the presenter adds password unlock, a
 * permission check and a manual refresh. The model exposes the lock device, password verification
 * and the lock status flags.
 */
package com.cydalin.ui.device.detail.smartdoor;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.ui.device.detail.base.DetailModel;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DetailView;

public interface SmartDoorContract {
    interface SmartDoorView extends DetailView {

        void onVerifyFailed();

        void showUnlocked();

        void showOffline();

        void showSleep();

        /**
         * In the fragment, true for the first flag shows the door as open, and the second flag
         * plays the transition animations.
         */
        void setSlideState(boolean locked, boolean animate);

        void showMessageRes(int msgRes);
	}

	interface SmartDoorPresenter extends DetailPresenter<SmartDoorView>{

        void unlockWithPassword(String code);

        boolean hasPermission();

        void refreshState();
    }

	interface SmartDoorModel extends DetailModel<SmartDoorPresenter>{

        SmartDoorDevice getDevice();

        void verifyPassword(String pwd, ResultCallback<Boolean> callback);

        boolean isStatusMissing();

        boolean isOpen();

        boolean isFrozen();
    }
}
