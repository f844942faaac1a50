// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the
// members business.location.LocationHelper calls. A request asks Android's LocationManager for
// one fix (GPS when openGps and available, else the network provider) and hands it to the
// listeners as a BDLocation; without a provider or permission they get TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        LocationManager manager = manager();
        if (manager != null) {
            manager.removeUpdates(androidListener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        LocationManager manager = manager();
        String provider = pickProvider(manager);
        if (provider == null) {
            deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0));
            return 0;
        }
        try {
            manager.requestSingleUpdate(provider, androidListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0));
        }
        return 0;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String pickProvider(LocationManager manager) {
        if (manager == null) {
            return null;
        }
        boolean gps = option.openGps
                && option.locationMode != LocationClientOption.LocationMode.Battery_Saving;
        if (gps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private static BDLocation toBDLocation(Location location) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // Latitude and longitude are Android's own values (WGS-84) whatever coorType the option
        // names, whereas the Baidu SDK gives them in the requested coordinate system such as
        // gcj02.
        return new BDLocation(type, location.getLatitude(), location.getLongitude());
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
