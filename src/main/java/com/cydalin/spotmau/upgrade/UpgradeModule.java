/*
 * Component entry point for upgrades: onStart starts and binds the update service with EzService,
 * and onInit hooks device upgrade listeners. getSource hands out the helper's proxy, and refresh
 * releases the binding.
 */
package com.cydalin.spotmau.upgrade;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;
import com.cydalin.spotmau.upgrade.contract.UpgradeView;
import com.cydalin.spotmau.upgrade.updater.DevUpgradeManager;

public class UpgradeModule implements UpgradeView {

    @Override
    public void onStart(ComponentContext context) {
        UpdateServiceHelper.init(context.application, EzService.class);
    }

    @Override
    public void onInit(ComponentContext context) {
        // Device upgrade listeners are registered here, in onInit, not in onStart.
        DevUpgradeManager.getInstance().registerCallbacks();
    }

    @Override
    public void onCollectDependencies() {
    }

    @Override
    public UpgradeSource getSource() {
        return UpdateServiceHelper.getUpdater();
    }

    @Override
    public void refresh() {
        // After this, getSource returns null until UpdateServiceHelper.init runs again.
        UpdateServiceHelper.release();
    }
}
