/*
 * Callback through which a version check reports its CBox, version string and result type.
 */
package com.cydalin.business.device;

import com.cydalin.spotmau.dev.cbox.CBox;

public interface CBoxVerifyListener {
    void onCboxVerGot(CBox cbox, String ver, int type);
}
