/*
 * Gets one phone position from the Baidu location SDK and reports it to the server as the current
 * home's location, but only when it is more than 250 metres from the last position the server
 * accepted. requestPosition starts the LocationClient, and the listener passes a usable fix to
 * handleLocation. handleLocation compares the fix with coordinates saved in a per-user, per-home
 * JsonConfig, and uploadLocation posts it and saves it on HTTP 200. The requesting flag blocks new
 * requests until stopLocating clears it once a request ends by upload, skip or error.
 */
package com.cydalin.business.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydalin.business.location.api.LocationApi;
import com.cydalin.business.location.request.LocationRequest;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationHelper {
    private final static String TAG = "LocatingHelper";
    private static LocationHelper INSTANCE = new LocationHelper();
    private LocationClient locationClient;
    private String devId;
    /**
     * True from requestPosition until stopLocating; while it is set, further requestPosition calls
     * return without doing anything.
     */
    private boolean requesting;
    /**
     * Minimum distance in metres a new fix must exceed from the last uploaded one before it is
     * sent.
     */
    private static final float DISTANCE_MIN_METER = 250;

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    // 定位手机位置并上报为家庭位置
    public void requestPosition(Context context, String devId) {
        Logs.debug(TAG, "requestGPSPosition:devId=" + devId);
        // A null device id or context, or a request already in progress, is ignored silently.
        if (devId == null || context == null || requesting) {
            return;
        }
        this.requesting = true;
        this.devId = devId;

        // The client is built and configured only once. Later requests restart a stopped client or
        // ask a running one for a fresh fix.
        if (locationClient == null) {
            locationClient = new LocationClient(context.getApplicationContext());
            configureOption();
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        } else {
            if (!locationClient.isStarted()) {
                locationClient.start();
            } else {
                locationClient.requestLocation();
            }
        }
    }

    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll asks the SDK for latitude and longitude in Baidu's coordinate system, and those
        // values are stored and uploaded.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIgnoreKillProcess(true);
        locationClient.setLocOption(option);
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Logs.debug(TAG, "onReceiveLocation:location=" + location.getLocType());
            // Only GPS, network and offline fixes are used. Any other result type stops the
            // client and ends the request.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                try {
                    handleLocation(location.getLatitude(), location.getLongitude(), devId);
                } catch (Exception e) {
                    stopLocating();
                }
            } else {
                stopLocating();
            }
            // The client is stopped after every callback, even when an upload has just been
            // enqueued. requesting stays true until that upload's callback calls stopLocating.
            locationClient.stop();
        }
    };

    private void handleLocation(double lat, double lon, String deviceId) throws Exception {
        Log.d(TAG, "获取位子信息成功!" + "lat:" + lat + ";" + "lon:" + lon);
        // If DeviceCenter no longer knows the device, the request ends without uploading.
        if (DeviceCenter.getInstance().getDevice(deviceId) == null) {
            stopLocating();
            return;
        }
        int homeId = FamilyManager.getId();
        // The stored position is keyed by user id and home id, as gps_<userId>_<homeId>, so each
        // home keeps its own last upload.
        JsonConfig LocationConfig = JsonConfig.getInstance("gps" + "_" + ComponentHub.getComponent(UserSession.class).getUserId() + "_" + homeId);

        String oldLatitude = LocationConfig.getString("oldlat");
        String oldLongitude = LocationConfig.getString("oldlon");
        if (oldLatitude != null && oldLongitude != null) {
            // A stored value that is not a number throws here; the listener catches the exception
            // and ends the request.
            double oldLat = Double.valueOf(oldLatitude);
            double oldLon = Double.valueOf(oldLongitude);
            float[] results = new float[1];
            Location.distanceBetween(lat, lon, oldLat, oldLon, results);
            // Example: a fix 300 m from the stored point is uploaded, while one 100 m away ends
            // the request. With nothing stored, the fix is always uploaded.
            if (results[0] > DISTANCE_MIN_METER) {
                uploadLocation(lat, lon, homeId, LocationConfig);
            } else {
                stopLocating();
            }
        } else {
            uploadLocation(lat, lon, homeId, LocationConfig);
        }
    }

    /**
     * Posts the fix with the user token and home id. The coordinates become the new comparison
     * point only on HTTP 200, so after a failed upload the next fix is still measured against the
     * old point.
     */
    public void uploadLocation(final double lat, final double lon, int homeId, final JsonConfig locationConfig) throws Exception {
        LocationRequest request = new LocationRequest();
        request.user_token = TokenUtils.getUserToken();
        request.home_id = homeId;
        request.lat = lat;
        request.lng = lon;

        ApiServiceFactory.createServiceV4(LocationApi.class, new ApiConfig.Builder().https(true).build()).updateLocation(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (HttpURLConnection.HTTP_OK == response.code()) {
                    locationConfig.putString("oldlat", String.valueOf(lat));
                    locationConfig.putString("oldlon", String.valueOf(lon));
                    locationConfig.save();

                    Logs.debug(TAG, "update location success:lat:" + lat + ";" + "lon:" + lon);
                }
                stopLocating();
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                stopLocating();
            }
        });
    }

    private void stopLocating() {
        locationClient.stop();
        requesting = false;
    }
}
