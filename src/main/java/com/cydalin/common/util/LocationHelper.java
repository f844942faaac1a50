package com.cydalin.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Watches whether the phone's location service is on (Android needs it on to read the Wi-Fi name
 * and to scan for Bluetooth devices) and tells its listener each time it is switched.
 */
public class LocationHelper {

    public interface Listener {
        void onLocationPermissionChanged(boolean enabled);
    }

    private final Context context;
    private Listener listener;
    private BroadcastReceiver receiver;

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts watching; the listener hears every switch until release.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                Listener l = LocationHelper.this.listener;
                if (l != null) {
                    l.onLocationPermissionChanged(isLocationEnabled(ctx));
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Whether GPS or network location is on.
     */
    public boolean isLocationEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void release() {
        listener = null;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
