/*
 * Pairs the nickname edit view, which adds nothing to MvpView, with a presenter that adds one
 * operation: submitting a nickname.
 */
package com.cydalin.ui.doorlock.privilege.name;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * 编辑昵称契约
 */

public interface NicknameContract {
    interface NicknameView extends MvpView {
    }

    interface NicknamePresenter extends DoorlockPresenter<NicknameView> {
        void submitNickname(String nickName);
    }
}
