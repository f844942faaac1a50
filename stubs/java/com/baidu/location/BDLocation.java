// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the
// members business.location.LocationHelper calls. Fixes come from Android's own location service.
package com.baidu.location;

/**
 * One location result: its type (one of the Type* codes) and, for a fix, latitude and longitude.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
