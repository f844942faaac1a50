package com.cydalin.ui.mdb.contract;

import android.content.Intent;

import com.cydalin.base.MvpContract;

public interface SettingsContracts {

    interface SettingsPresenter extends MvpContract.View2<SettingsView> {

        void setEnabled(boolean enabled);

        boolean isSettingOn();

        void saveSetting(long value, String key);

        void saveSetting(Intent setting, String key);
    }

    interface SettingsView extends MvpContract.HasContext<SettingsPresenter> {

        void showEmptyState();

        void refreshSettings();

        void showSettingText(String text);

        void showSettingIndex(int index);

        void setSwitchChecked(boolean checked);
    }
}
