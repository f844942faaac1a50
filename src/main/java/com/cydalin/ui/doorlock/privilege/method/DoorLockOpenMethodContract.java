/*
 * Declares the unlock-method screen's contract: the Method constants, plus two interfaces whose
 * calls show method state and progress and receive selections and deletion results.
 */
package com.cydalin.ui.doorlock.privilege.method;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * 门锁开锁方式Contract
 */
public interface DoorLockOpenMethodContract {

    /** 开锁方式 */
    enum Method {
        pwd1,
        /**
         * fp1 to fp3 become fingerprint indexes 1 to 3 when DoorLockDeleteMethodPresenter deletes
         * them.
         */
        fp1,
        fp2,
        fp3,
        card1
    }

    interface DoorLockOpenMethodView extends DoorlockPresenter<DoorLockOpenMethodPresenter> {

        void showMessage(int msgId);

        void showCountMessage(int msgId, int count);

        void showStatus(int status);

        void showDeleteStep(int index);

        void dismissLoading();

        void onDeleteSuccess();

        void showErrorRes(int strId);

        // 设置开锁方法状态
        void setMethodState(int type, int state);

        // 显示开锁方法的view
        void showMethodList();
        // 选中一个开锁方法
        void selectMethod(Method method);
        // 清空所有选择状态
        void clearSelection();
    }


    /**
     * Despite its name this extends MvpView, and DoorLockDeleteMethodPresenter holds it as its
     * view.
     */
    interface DoorLockOpenMethodPresenter extends MvpView {
        void loadAdapterInfo(DLockAdapterInfo adapterInfo);

        // 设置加载状态
        void setLoading(boolean active);

        void onMethodSelected(Method method, String secretKey);

        void handlePasswords(String[] code, Method method);

        void deleteAll();

        void onSelectPassword(String secretKey);

        void onDeleteFailed(String string);
    }
}
