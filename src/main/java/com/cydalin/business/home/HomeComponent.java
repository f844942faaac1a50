/*
 * Home module entry point for the component framework. During init it sets up GroupManager with
 * token and family-id providers, then subscribes it to device updates, device removals and custom
 * messages. It declares a dependency on the device core API and exposes GroupManager as the zone
 * repository.
 */
package com.cydalin.business.home;

import com.cydalin.business.home.api.HomeModule;
import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.business.zone.GroupManager;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.family.manage.FamilyIdProvider;
import com.cydalin.spotmau.user.utils.UserTokenHelper;

public class HomeComponent implements HomeModule {
    @Override
    public void onStart(ComponentContext context) {

    }

    @Override
    public void onInit(ComponentContext context) {
        GroupManager.getInstance().init(new UserTokenHelper(), new FamilyIdProvider());
        // The casts select which addSourceListener overload runs, so GroupManager is registered
        // once as an update listener and once as a remove listener.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceUpdateListener) GroupManager.getInstance());
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceRemoveListener) GroupManager.getInstance());
        MessageMaster.Companion.getInstance().addOnCustomMessageReceiveListener(GroupManager.getInstance());
    }

    @Override
    public void onCollectDependencies() {
        ComponentHub.addDependency(HomeModule.class, DeviceCoreApi.class);
    }

    @Override
    public DeviceSceneManager getZoneRepository() {
        return GroupManager.getInstance();
    }
}
