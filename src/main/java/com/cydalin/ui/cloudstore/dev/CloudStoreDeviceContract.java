/*
 * Declares the MVP pair for the single-device cloud store screen. The View shows the current,
 * pending and selectable packages and opens the buy page; the Presenter reloads the package list
 * and handles the buy action.
 */
package com.cydalin.ui.cloudstore.dev;

import com.cydalin.base.MvpContract;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;

import java.util.List;

public interface CloudStoreDeviceContract {
    public interface View extends MvpContract.HasContext<Presenter>{
        void showSelectedPackage(CloudStorePackageInfo info);
        void showCurrentPackage(CommodityPackage info);
        void showPackageSummary(DevCloudStoreInfo info);
        void showPackageList(List<CloudStorePackageInfo> templates);
        void showSelectHint();
        void showPendingPackages(List<CommodityPackage> commodities);
        void openBuyPage();
    }

    public interface Presenter extends MvpContract.BasePresenter<View>{
        void reload();
        void buy();
    }
}
