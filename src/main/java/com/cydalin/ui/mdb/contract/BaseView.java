/*
 * Callbacks a presenter uses to report loading, toast, snackbar and setting-result feedback to the
 * screen.
 */
package com.cydalin.ui.mdb.contract;

import com.cydalin.base.MvpContract;

public interface BaseView extends MvpContract.HasContext<DeviceView> {

    void dismissLoading();

    void showToast(int resId);

    void showSettingResult(int status);

    void showSnackbar(int resId);
}
