/*
 * Declares the view operations the add-privilege presenter calls on its screen: avatar path
 * lookup, status dialogs, an invite prompt and opening the privilege editor; the presenter
 * interface adds nothing to DoorlockPresenter.
 */
package com.cydalin.ui.doorlock.privilege.add;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * 添加门锁临时权限用户的契约类
 */
public interface DoorlockAddContract {
    interface DoorlockAddView extends MvpView {
        String getAvatarPath();

        void showUnregisteredHint();

        void showRegisteredHint();

        void showRejectedHint();

        void showCanceledHint();

        void showInviteConfirm();

        void openPrivilegeEdit();
    }

    interface DoorlockAddPresenter extends DoorlockPresenter {
    }
}
