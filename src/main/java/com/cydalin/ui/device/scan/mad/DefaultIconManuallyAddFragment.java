/*
 * Base for add screens without a tip image: getTipIcon returns null, so onViewCreated leaves the
 * tip image unset.
 */
package com.cydalin.ui.device.scan.mad;

public abstract class DefaultIconManuallyAddFragment extends BaseManuallyAddFragment {

    @Override
    protected Integer getTipIcon() {
        return null;
    }
}
