/*
 * Places where album media can be stored, each mapped to a string resource for display. NONE has
 * detail 0, meaning no label.
 */
package com.cydalin.ui.ipc.album;

import com.cydalin.spotmau.R;

public enum LocationType {
    NONE(0),
    IPC(R.string.album_store_location_ipc),
    OUTER_SD(R.string.album_store_location_outer),
    INNER_SD(R.string.album_store_location_inner),
    APP(R.string.album_store_location_app);

    public final int detail;

    LocationType(int detail) {
        this.detail = detail;
    }

    /**
     * Looks the value up by ordinal position, so getType(2) returns OUTER_SD. Any value outside 0
     * to 4 returns NONE.
     */
    public static LocationType getType(int data) {
        for (LocationType type : values()) {
            if (type.ordinal() == data) {
                return type;
            }
        }
        return LocationType.NONE;
    }
}
