/*
 * Callbacks a device detail screen offers its presenter: loading, toasts, errors, messages and
 * invalid-device state.
 */
package com.cydalin.ui.device.detail.base;

import com.cydalin.base.MvpContract;

public interface DetailView<P> extends MvpContract.HasContext<P> {
    void showLoading();

    void showToast(int resId);

    void showError(String msg);

    void showMessage(String msg);

    void showInvalidDevice();
}
