/*
 * Retrofit endpoint that uploads the device's push token with a PUT and ignores the reply body.
 */
package com.cydalin.business.h.api;

import com.cydalin.business.h.request.DeviceTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

public interface PushTokenApi {

    @PUT("/v5/bs/mobile_device_token")
    Call<Void> updateDeviceToken(@Body DeviceTokenRequest payload);

}
