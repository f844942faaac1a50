/*
 * MVP view contract for IPC settings: title, hint, and clearing state.
 */
package com.cydalin.ui.ipc.setting;

import com.cydalin.base.MvpContract;

public interface IpcSettingView<T> extends MvpContract.HasContext<T> {
    void showTitle(String title);
    void showHint(String hint);
    void clearState();
}
