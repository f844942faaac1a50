/*
 * Declares the two sides of the temporary password screen: a presenter that syncs, reads and
 * shares cached passwords, and a view that shows counts, status codes, tips and dialogs.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

public interface TempPasswordContract {

    interface View extends MvpView {
        void showPasswordCount(int passwordCount, boolean isFirst);

        void showMessage(boolean visible, String text);

        void showAlert();

        void showTip(int type);

        void showDialog();

        void setStatus(int status);

        void hideLoading();

        void refresh();
    }

    interface Presenter extends DoorlockPresenter<View> {
        /**
         * TempPasswordPresenter returns -1 when no lock status is known, -2 when the lock is
         * frozen, and 0 otherwise.
         */
        int getFreezeState();

        void onToggleChanged(boolean isChecked, boolean first);

        void onCheckChanged(String checkTime, boolean cancel);

        void savePassword(boolean isShared, String password);

        void resetPassword();

        int getPasswordCount();

        String getPassword();

        String formatMessage(String text, String checkTime);

        /** True while the lock is reachable through the cloud. */
        boolean isRemoteConnected();


    }

}
