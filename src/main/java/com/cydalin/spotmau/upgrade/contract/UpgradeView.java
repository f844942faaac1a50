/*
 * View contract that exposes its UpgradeSource and can be asked to refresh.
 */
package com.cydalin.spotmau.upgrade.contract;

import com.cydalin.spotmau.corecomponent.api.RootComponent;

/**
 * 升级View
 */
public interface UpgradeView extends RootComponent {
    UpgradeSource getSource();
    void refresh();
}
