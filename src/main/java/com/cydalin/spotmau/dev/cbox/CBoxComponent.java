/*
 * Both lifecycle steps fetch DeviceCoreApi from ComponentHub instead of keeping it in a field,
 * which is why onCollectDependencies declares it. Each call to the bound lookup yields a new CBox
 * for the given id and product id.
 */
package com.cydalin.spotmau.dev.cbox;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.api.CBoxApi;
import com.cydalin.spotmau.dev.cbox.payload.CBoxConstants;
import com.cydalin.spotmau.dev.cbox.payload.DiagnoseResponse;

/**
 * Binds the CentralBox factory in onStart, then listens for diagnose feedback in onReady once
 * the core API is set up.
 */
public class CBoxComponent implements CBoxApi {

    @Override
    public void onCollectDependencies() {
        ComponentHub.addDependency(CBoxApi.class, DeviceCoreApi.class);
    }

    @Override
    public void onStart(ComponentContext context) {
        DeviceCoreApi coreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        // The category id comes from CategoryType.CentralBox, the same category that CBox passes
        // to DeviceBase.
        coreApi.bindDevice(CategoryType.CentralBox.id, new DeviceLookup() {
            @Override
            public DeviceBase getDevice(String id, int productId) {
                return new CBox(id, productId);
            }
        });
    }

    @Override
    public void onReady() {
        DeviceCoreApi coreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        registerDiagnoseFeedback(coreApi);
        registerHandlers(coreApi);
    }

    /**
     * Passes a fresh DiagnoseResponse to onMessage for the URI_RES_SYSTEMCHECK path, with 1 and
     * null as the other arguments; nothing else in this class handles that feedback.
     */
    private void registerDiagnoseFeedback(DeviceCoreApi coreApi) {
        //系统自检返回的消息监听
        coreApi.onMessage(1, CBoxConstants.URI_RES_SYSTEMCHECK, null, new DiagnoseResponse());
    }

    private void registerHandlers(DeviceCoreApi coreApi) {
    }

    @Override
    public void onInit(ComponentContext context) {

    }
}
