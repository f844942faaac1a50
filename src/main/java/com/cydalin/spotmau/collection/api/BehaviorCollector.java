/*
 * A root-level component contract that adds one upload operation.
 */
package com.cydalin.spotmau.collection.api;

import com.cydalin.spotmau.corecomponent.api.RootComponent;

public interface BehaviorCollector extends RootComponent{
    void upload();
}
