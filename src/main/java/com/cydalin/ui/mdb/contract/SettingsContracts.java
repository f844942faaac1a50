/*
 * Pairs a settings presenter with its view. The presenter controls whether dialogs may appear,
 * looks up recent recordings and handles voice selection. The view hides loading, opens the voice
 * manager, shows messages and toasts, and reflects the record-saved switch.
 */
package com.cydalin.ui.mdb.contract;

import android.content.Intent;

import com.cydalin.base.MvpContract;

public interface SettingsContracts {

    interface SettingsPresenter extends MvpContract.ViewHoldingPresenter<SettingsView> {

        void setDialogAllowed(boolean enabled);

        boolean isDialogAllowed();

        void findRecentRecording(long value, String key);

        void onVoiceSelected(Intent setting, String key);
    }

    interface SettingsView extends MvpContract.HasContext<SettingsPresenter> {

        void hideLoading();

        void showVoiceManager();

        void showMessage(String text);

        void showToast(int index);

        void setRecordSaved(boolean checked);
    }
}
