/*
 * Defines both sides of the door-lock user list: View receives the loading state and the rows, and
 * Presenter receives the user actions. The request codes passed to the add, edit, password and
 * delete calls come back through the fragment's onActivityResult, which then calls handleResult or
 * deleteUser.
 */
package com.cydalin.ui.doorlock.userlist.presenter;

import android.content.Intent;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

import java.util.ArrayList;

/**Classname UserListContract
 * 功能描述：门锁用户列表的界面与逻辑接口
 */
public interface UserListContract {

    interface View extends MvpView {
        void setLoading(boolean loading);

        /**
         * The fragment accepts null here: it keeps the old rows and only stops the refresh
         * spinner.
         */
        void showUsers(ArrayList<DLockAdapterInfo> useres);
    }

    /**
     * selectUser records the chosen position before a popup action, and the fragment resets it to
     * -1 after every activity result.
     */
    interface Presenter extends DoorlockPresenter<View> {


        /**
         *  选择增加用户
         */
        void addUser(int requestCode);

        /**
         *  记录点击选中项Item
         * @param  position
         */
        void selectUser(int position);

        /**
         *   刷新列表
         */
        void refresh();

        /**
         *  编辑用户
         */
        void editUser(int position, int requestCode);

        /**
         *  设置密码
         */
        void setPassword(int position, int requestCode);

        /**
         *  删除用户
         * @param  position
         */
        void deleteUser(int position, int requestCode);

        /**
         *  处理界面返回结果
         */
        void handleResult(Intent data);
    }
}
