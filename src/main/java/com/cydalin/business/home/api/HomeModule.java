/*
 * Root component contract for the home module that adds access to the zone repository.
 */
package com.cydalin.business.home.api;

import com.cydalin.business.devicescene.DeviceSceneManager;
import com.cydalin.spotmau.corecomponent.api.RootComponent;

public interface HomeModule extends RootComponent {
    DeviceSceneManager getZoneRepository();
}
