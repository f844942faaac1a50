/*
 * Pairs the password screen's presenter and view. The presenter answers mode questions and runs
 * the checks and saves. The view switches between old-password verification and new-password
 * entry, and clears its boxes on request.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * 门锁管理密码
 *
 */
public interface SetPwdContract {

    interface SetPwdPresenter extends DoorlockPresenter<SetPwdView> {
        /**
         * 是否需要先校验原密码
         *
         * @return boolean 是否需要先校验原密码
         */
        boolean isHead();

        /**
         * 跳转到用户验证界面
         */
        void openAdminAuth(int requestCode);

        /**
         * 提交密码/重置密码
         */
        void submitPassword(String pwd);

        /**
         * 检查用户输入的密码
         */
        void checkPassword(String pwd);

        /**
         * In the implementation this turns true when a save succeeds but leaves the screen open,
         * and the activity then returns RESULT_OK on back.
         */
        boolean isPwdChanged();

        boolean hasPwdList();

        void loadLockInfo();
    }

    interface SetPwdView extends MvpView {

        /**
         * 切换门锁管理密码显示模式
         *
         * @param isVerify    是否处于密码校验模式
         * @param hasPwdList 是否处于重置模式 ，false：添加新密码
         */
        void showMode(boolean isVerify, boolean hasPwdList);

        /**
         * 重置输入界面
         */
        void resetInputs();
    }

}
