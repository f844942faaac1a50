/*
 * Retrofit declaration of one POST that sends a DeviceLogRequest as the body and yields an
 * ApiResponse wrapping a list of DeviceLogEntry. TemperHumiditySensor creates the service and
 * enqueues the call.
 */
package com.cydalin.spotmau.dev.sensor.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.log.DeviceLogEntry;
import com.cydalin.spotmau.dev.log.DeviceLogRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceLogApi {

	    @POST(value = "/device/get_device_log_by_user/")
	    Call<ApiResponse<List<DeviceLogEntry>>> queryDeviceLog(@Body DeviceLogRequest request);
}
