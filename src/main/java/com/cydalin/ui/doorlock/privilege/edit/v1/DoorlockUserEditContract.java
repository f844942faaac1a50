/*
 * Declares both sides of the door-lock user edit screen. The View receives display updates for the
 * ID, nickname, access mode, binding, back-locking and delete button. The Presenter receives the
 * activity's forwarded user actions, screen results and queries, and pushes the resulting state
 * back through the View.
 */
package com.cydalin.ui.doorlock.privilege.edit.v1;

import android.content.Intent;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

public interface DoorlockUserEditContract {


    interface View extends MvpView{
        void setBackLockingChecked(boolean checked);

        void setDeleteVisible(boolean visible);

        void setIdText(String text);

        void setNicknameText(String text);

        void showOnlyMode();

        void showOffMode();

        void showTimeRange(String startTime, String endTime);

        void setBindText(String bindText);

        void showBindMenu();

        void finishWithResult(Intent data);
    }

    interface Presenter extends DoorlockPresenter<View>{//由presenter处理可能的操作
        long getStartTime();

        long getEndTime();

        /**
         * The request code passed here is the one the activity's onActivityResult later matches.
         */
        void startEditNicknameRequest(int requestCode);

        void startSelectMemberRequest(int requestCode);

        void startRequest(int requestCode);

        void onBackLockingChanged(boolean checkedNew);

        void onTimeRangeSelected(long startTime, long endTime);

        void onNicknameResult();

        void onMemberResult();

        void unbindMember();

        void onMethodSelected();

        void deleteUser();

        /**
         * As the activity sends it: 0 when the only switch is turned on, 2 when the time switch is
         * turned on, 1 when either is turned off.
         */
        void setAccessType(int accessType);

        DLockAdapterInfo getAdapterInfo();

        void selectBindType(int requestCode);

        void submit();

        void loadData();

        boolean isModified();

        /**
         * False when the screen has no lock user to edit; the screen then closes.
         */
        boolean isDataReady();

        boolean isBackLockingSupported();
    }
}
