/*
 * Splits card setup into a view, driven with the pulse animation and one success or failure
 * message, and a presenter that the screen asks to verify the user and to start or cancel setup.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
* 设置卡逻辑接口 .
*/
public interface DoorlockSetMcCardContract {

    interface DoorlockSetMcCardView extends MvpView {

        void startAnimation();

        void showFailure(String msg);

        void stopAnimation();

        void showSuccess();
    }

    interface DoorlockSetMcCardPresenter extends DoorlockPresenter<DoorlockSetMcCardView> {

        void requestCardVerify(int code);

        void startSetup();

        void cancelSetup();

    }

}
