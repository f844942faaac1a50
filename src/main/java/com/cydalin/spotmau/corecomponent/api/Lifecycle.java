/*
 * Base lifecycle hook; ComponentManager.init calls onInit on each started component, with the root
 * last.
 */
package com.cydalin.spotmau.corecomponent.api;

public interface Lifecycle {

    void onInit(ComponentContext context);

}
