/*
 * Marker contract for the middle component, adding nothing to RootComponent.
 */
package com.cydalin.spotmau.component.middle;

import com.cydalin.spotmau.corecomponent.api.RootComponent;

public interface MiddleComponentApi extends RootComponent {
}
