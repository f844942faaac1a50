/*
 * Pairs the presenter and view interfaces for the camera storage screen. The view reports format
 * clicks and confirmation, and the presenter draws capacity, the confirm dialog, formatting
 * progress and result or refusal messages.
 */
package com.cydalin.ui.ipc.setting.storage;

import com.cydalin.base.MvpContract;

public class StorageSettingContract {
    public interface StoragePresenter extends MvpContract.ViewHoldingPresenter<StorageView> {
        void onFormatClick();

        void confirmFormat();
    }

    public interface StorageView extends MvpContract.HasContext<StoragePresenter> {
        void showNoPermission();

        void showOffline();

        void showDeviceClosed();

        void showStorage(int totalCapacity, int usedCapacity, boolean isVisible, boolean isClickable);

        void showFormatResult(boolean result);

        void showFormatConfirm();

        void showFormatting(boolean show);
    }
}
