/*
 * Behavior collector component whose upload call arms the collection alarms through
 * CollectionReceiver.startUpload; its start, init and dependency hooks do nothing.
 */
package com.cydalin.spotmau.collection;

import com.cydalin.spotmau.collection.api.BehaviorCollector;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;

public class CollectionComponent implements BehaviorCollector {

    @Override
    public void upload() {
        CollectionReceiver.startUpload();
    }

    @Override
    public void onStart(ComponentContext context) {

    }

    @Override
    public void onInit(ComponentContext context) {

    }

    @Override
    public void onCollectDependencies() {

    }
}
