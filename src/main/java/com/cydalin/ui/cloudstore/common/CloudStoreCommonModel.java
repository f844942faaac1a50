/*
 * Wraps the cloud store calls that store screens share: banners from MessageCenterService, paged
 * package lists and the chosen package through DeviceCommodityManager, a buy-click usage event,
 * and checks for an MDB-category device and for family-head status. Presenters call these methods,
 * and selectPackage has to run before reportBuyClick, because reportBuyClick only logs when a
 * commodity has been stored.
 */
package com.cydalin.ui.cloudstore.common;

import com.cydalin.business.banner.MessageCenterService;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.family.manage.FamilyManager;

import java.util.List;

public class CloudStoreCommonModel {
    /**
     * Obtained once in the constructor; queryPackages and selectPackage both go through this
     * reference.
     */
    private DeviceCommodityManager storeService;

    public CloudStoreCommonModel(){
        storeService = DeviceCommodityManager.instance();
    }

    public void loadBanners(ResultCallback<List<Banner>> callback){
        MessageCenterService.getInstance().loadCloudMall(callback);
    }

    public void queryPackages(int page, ResultCallback<List<CloudStorePackageInfo>> callback){
        storeService.fetchCommodities(page, callback);
    }

    public void selectPackage(CloudStorePackageInfo commodity){
        storeService.setCommodity(commodity);
    }

    /**
     * Reads the commodity back through DeviceCommodityManager.instance() and logs its entity id as
     * a decimal string under the c-store category with a count of 1; nothing is logged when no
     * commodity is stored.
     */
    public void reportBuyClick(){
        CloudStorePackageInfo commodity = DeviceCommodityManager.instance().getCommodity();
        if (commodity != null){
            UsageLogger.uploadBehaviorEvent("c-store", "c-store-buy",
                    String.valueOf(commodity.commodity_entity_id), 1, null);
        }
    }

    public boolean hasNoMdbDevice(){
        return CollectionUtils.isEmpty(
                DeviceCenter.getInstance().getDevicesByCategory(CategoryType.MDB));
    }

    public boolean isFamilyOwner() {
        return FamilyManager.isFamilyHead();
    }
}
