/*
 * Presents one device's cloud store state. start issues one request for the device's packages, and
 * that result feeds both the current-package header and the pending list; it also issues a second
 * request for the purchasable packages. For the header the presenter prefers the first enabled
 * package, then the model's cached device info, and finally a default one. Buying requires the
 * family head; for anyone else the view shows a hint.
 */
package com.cydalin.ui.cloudstore.dev;

import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.ui.Presenter;

import java.util.ArrayList;
import java.util.List;

public class CloudStoreDevicePresenter extends Presenter<CloudStoreDeviceContract.View>
        implements CloudStoreDeviceContract.Presenter {
    private CloudStoreDeviceModel model;

    public CloudStoreDevicePresenter(CloudStoreDeviceContract.View attachedView,
            CloudStoreDeviceModel model) {
        super(attachedView);
        this.model = model;
    }

    @Override
    public void start() {
        loadPackageStatus();
        reload();
    }

    private void loadPackageStatus() {
        model.queryPendingPackages(
                new ResultCallback<List<CommodityPackage>>() {
                    @Override
                    public void onResultCallback(int resultCode,
                            List<CommodityPackage> packages) {
                        // One result serves both views. Each helper checks isAttached on its own
                        // and filters the list separately.
                        showCurrent(packages);
                        showPending(packages);
                    }
                });
    }

    private void showCurrent(List<CommodityPackage> packages) {
        if (!isAttached()) {
            return;
        }
        CommodityPackage packageEntity = findActivePackage(packages);
        if (packageEntity != null) {
            getAttachedView().showCurrentPackage(packageEntity);
        } else {
            // With no enabled package, the header falls back to summary info: the cached entry for
            // the device, or a default built from the device id when that entry is null.
            DevCloudStoreInfo commodityEntity = model.getCurrentPackage();
            if (commodityEntity == null) {
                commodityEntity = model.getDefaultPackage();
            }
            getAttachedView().showPackageSummary(commodityEntity);
        }
    }

    private void showPending(List<CommodityPackage> packages) {
        if (!isAttached()) {
            return;
        }
        List<CommodityPackage> pendingPackages = filterPendingPackages(packages);
        getAttachedView().showPendingPackages(pendingPackages);
    }

    // Returns the first enabled package; a null entry stops the search and is returned as is.
    private CommodityPackage findActivePackage(List<CommodityPackage> packages) {
        if (CollectionUtils.isNotEmpty(packages)) {
            for (CommodityPackage item : packages) {
                if (item != null && !"enable".equals(item.getStatus())) {
                    continue;
                }
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps, in their original order, only the entries whose status is exactly pending, and skips
     * nulls. A null or empty input gives an empty list, and the view then hides the pending
     * section.
     */
    private List<CommodityPackage> filterPendingPackages(List<CommodityPackage> packages) {
        List<CommodityPackage> others = new ArrayList<>();
        if (!CollectionUtils.isEmpty(packages)){
            for (CommodityPackage p : packages){
                if (p != null && "pending".equals(p.getStatus())){
                    others.add(p);
                }
            }
        }
        return others;
    }

    @Override
    public void reload() {
        model.queryPackages(0, new ResultCallback<List<CloudStorePackageInfo>>() {
            @Override
            public void onResultCallback(int resultCode, List<CloudStorePackageInfo> templates) {
                if (isAttached()) {
                    // The first package becomes the default selection and is stored in the model,
                    // so a buy without any tap reports that package. The list is then shown even
                    // when it is empty, and the view answers with its error and retry state.
                    if (CollectionUtils.isNotEmpty(templates)) {
                        CloudStorePackageInfo item = templates.get(0);
                        item.isSelect = true;
                        model.selectPackage(item);
                        getAttachedView().showSelectedPackage(item);
                    }
                    getAttachedView().showPackageList(templates);
                }
            }
        });
    }

    @Override
    public void buy() {
        if (!isAttached()){
            return;
        }
        if (!model.isFamilyOwner()){
            getAttachedView().showSelectHint();
            return;
        }
        // The buy page opens before the click is logged, and reportBuyClick logs nothing when no
        // package has been stored.
        getAttachedView().openBuyPage();
        model.reportBuyClick();
    }
}
