/*
 * Contract for the ring settings screen, which shows the mode, volume, switch and volume level
 * rows, each with its own flags.
 */
package com.cydalin.ui.mdb.contract;

public interface RingStatusView extends BaseView {

    void showMode(int level, boolean enabled, boolean visible);

    void showVolume(int level, boolean enabled);

    void showSwitch(int level, boolean enabled, boolean visible);

    void showVolumeLevel(int level, boolean state, boolean success);
}
