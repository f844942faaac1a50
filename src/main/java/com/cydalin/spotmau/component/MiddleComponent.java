/*
 * Middle-layer component that, during init, sets a PushMessageListener as the event listener of
 * the API returned by getGpbApi and initializes VoiceManager with the application. Its start and
 * dependency hooks do nothing.
 */
package com.cydalin.spotmau.component;

import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.log.Logs;
import com.cydalin.main.push.PushMessageListener;
import com.cydalin.spotmau.component.middle.MiddleComponentApi;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;

public class MiddleComponent implements MiddleComponentApi {
    @Override
    public void onStart(ComponentContext context) {

    }

    /**
     * The push listener and voice manager setup run here in onInit, not in onStart.
     */
    @Override
    public void onInit(ComponentContext context) {
        Logs.debug("SpotmauMd", "load middle component.");

        // Needs DeviceCoreApi to be available from ComponentHub by the time onInit runs.
        ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi().setEventListener(new PushMessageListener());
        VoiceManager.getInstance().init(context.application);
    }

    @Override
    public void onCollectDependencies() {

    }
}
