/*
 * Drives a cloud store view from CloudStoreCommonModel. start loads the package list and the
 * banners asynchronously, and the package callback marks the first package as selected and stores
 * it in the model. buySelected checks family-head status, then checks for MDB devices, before it
 * opens the buy page. Each callback checks isAttached before it touches the view, because results
 * can arrive after the view is gone.
 */
package com.cydalin.ui.cloudstore.common;

import com.cydalin.business.advert.bean.Banner;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.ui.Presenter;

import java.util.List;

public class CloudStoreCommonPresenter extends Presenter<CloudStoreContract.View>
        implements CloudStoreContract.Presenter {
    private CloudStoreCommonModel model;

    public CloudStoreCommonPresenter(CloudStoreContract.View attachedView,
            CloudStoreCommonModel model) {
        super(attachedView);
        this.model = model;
    }

    @Override
    public void start() {
        // Both requests are fired without waiting for each other, so their callbacks can arrive in
        // either order.
        retryLoad();
        loadBanners();
    }

    @Override
    public void buySelected() {
        if (!isAttached()){
            return;
        }
        if (!model.isFamilyOwner()) {
            getAttachedView().showNoHeaderHint();
            return;
        }
        boolean noMdbFound = model.hasNoMdbDevice();
        if (noMdbFound){
            getAttachedView().showNoMdbDialog();
        }else{
            getAttachedView().openBuyPage();
        }
        // Reported whether the no-MDB dialog or the buy page was shown. It reads the commodity
        // stored by selectPackage, so nothing is logged if no package was selected.
        model.reportBuyClick();
    }

    public void loadBanners() {
        model.loadBanners(new ResultCallback<List<Banner>>() {
            @Override
            public void onResultCallback(int resultCode, List<Banner> result) {
                // resultCode is not checked; the banner list goes to the view as it was received.
                if (isAttached()) {
                    getAttachedView().showBanners(result);
                }
            }
        });
    }

    @Override
    public void retryLoad() {
        model.queryPackages(0, new ResultCallback<List<CloudStorePackageInfo>>() {
            @Override
            public void onResultCallback(int resultCode, List<CloudStorePackageInfo> templates) {
                if (isAttached()) {
                    // Only a non-empty list gets a default selection: its first entry is flagged,
                    // stored for reportBuyClick and shown. The list itself is passed on even when
                    // it is empty, so the view can handle that case.
                    if (CollectionUtils.isNotEmpty(templates)) {
                        CloudStorePackageInfo item = templates.get(0);
                        item.isSelect = true;
                        model.selectPackage(item);
                        getAttachedView().showSelectedPackage(item);
                    }
                    getAttachedView().showPackages(templates);
                }
            }
        });
    }
}
