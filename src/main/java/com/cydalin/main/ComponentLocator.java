package com.cydalin.main;

import com.cydalin.business.home.api.HomeModule;
import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.service.api.DeviceApi;

public class ComponentLocator {
    public static LogComponent getLogService() {
        return ComponentHub.getComponent(LogComponent.class);
    }

    public static LogUploader getLogger() {
        LogComponent log = ComponentLocator.getLogService();
        // Returns null when no LogComponent is registered, instead of throwing.
        return log != null ? log.getUploader() : null;
    }

    public static DeviceApi getCoreDevService() {
        // Unlike getLogger, this throws NullPointerException when no DeviceCoreApi is registered.
        // The same holds for HomeModule in getDeviceSceneManager.
        return ComponentHub.getComponent(DeviceCoreApi.class).getStore();
    }

    /**
     * The device REST service (bind a device to a home, serial numbers, settings).
     */
    public static DeviceApi getApiService() {
        return ServiceLocator.getDeviceApi();
    }

	/**
	 * 拿到场景配置
	 * @return 场景配置
	 */
    public static DeviceSceneManager getDeviceSceneManager() {
      return ComponentHub.getComponent(HomeModule.class).getZoneRepository();
  }


}
