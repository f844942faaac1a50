/*
 * Display operations that presenters may call on door lock screens, implemented by BaseMvpActivity
 * and passed on by BaseMvpFragment to its host.
 */
package com.cydalin.ui.doorlock.base;

import com.cydalin.base.MvpContract;

public interface MvpView<T> extends MvpContract.HasContext<T>{
    void showMessage(String msg);
    void showError(String msg);
    void showTipToast(int resId);
    void showLoading();

    void hideLoading();

    /**
     * 体统是否处于激活状态
     */
    boolean isActive();
}
