/*
 * Defines the door lock privilege list contract: the view shows a user list and toggles its
 * refresh state, while the presenter refreshes, opens per-user or add-user screens and consumes
 * the results they return.
 */
package com.cydalin.ui.doorlock.privilegelist;

import android.content.Intent;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

import java.util.ArrayList;

public interface UserListContract {

    interface PrivilegeListView extends MvpView {
        void showUsers(ArrayList<DLockAdapterInfo> laList);

        void setRefreshing(boolean refreshing);
    }


    interface ListPresenter extends DoorlockPresenter<PrivilegeListView> {

        void handleUserResult(Intent data);

        void refreshList();

        void openUserAction(int position, int requestCode);

        void onResultHandled();

        void openAddUser(int requestCode);
    }
}
