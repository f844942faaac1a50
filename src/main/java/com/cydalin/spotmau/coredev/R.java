package com.cydalin.spotmau.coredev;

public final class R {
    public static final class string {
        public static final int app_name = 2131689690;
        public static final int lock_add_ble_connect_close = 2131691441;
    }
}
