/*
 * Declares the view and presenter pair for the upgrade screen. Every view method except
 * showCurrentVersion takes whether the version row may be tapped, and the presenter follows the
 * fragment through resume and pause.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import com.cydalin.base.MvpContract;

public class UpgradeContract {
    public interface UpgradeView extends MvpContract.HasContext<UpgradePresenter> {
        void showUpdatable(String firmwareVersion, boolean canUpgrade);

        void showDownloading(boolean canUpgrade);

        void showCurrentVersion(String version);

        void showUpgradeWait(boolean canUpgrade);

        void showUpdating(boolean canUpgrade);
    }


    public interface UpgradePresenter extends MvpContract.ViewHoldingPresenter<UpgradeView> {
        void resume();

        void pause();
    }

}
