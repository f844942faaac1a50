package com.cydalin.ui.mdb.contract;

import com.cydalin.base.MvpContract;

public interface BaseView extends MvpContract.HasContext<DeviceView> {

    void refreshView();

    void showErrorCode(int error);

    void showWarningCode(int warn);

    void showInfoCode(int info);
}
