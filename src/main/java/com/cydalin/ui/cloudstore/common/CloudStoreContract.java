/*
 * MVP contract for the store package page: the presenter loads packages and handles buying, and
 * the view shows packages, banners, prices and the hints the presenter chooses.
 */
package com.cydalin.ui.cloudstore.common;

import com.cydalin.base.MvpContract;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;

import java.util.List;

public interface CloudStoreContract {
    interface Presenter extends MvpContract.IPresenter<View> {
        /**
         * 重新启动加载套餐
         */
        void retryLoad();

        /**
         * Triggered by the view's buy button; the presenter picks which view call follows, such as
         * openBuyPage or a hint.
         */
        void buySelected();
    }

    interface View extends MvpContract.HasContext<Presenter> {
        /**
         * 展示选中的套餐
         * @param pack
         */
        void showSelectedPackage(CloudStorePackageInfo pack);

        /**
         * 展示套餐列表
         * @param packageInfos
         */
        void showPackages(List<CloudStorePackageInfo> packageInfos);

        /**
         * Shown as a short toast.
         */
        void showNoHeaderHint();

        /**
         * An empty list still gets a placeholder banner in the activity.
         */
        void showBanners(List<Banner> banners);

        void openBuyPage();

        /**
         * 显示无mdb提示界面
         */
        void showNoMdbDialog();
    }
}
