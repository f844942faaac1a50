/*
 * Tells a listener that an enabled flag changed to the given value.
 */
package com.cydalin.ui.doorlock.interfaces;

public interface SwitchListener {
    public void onEnabledChanged(boolean enabled);
}
