/*
 * Retrofit interface for the zone endpoints; each call POSTs its request object as the body and
 * returns an RxJava Observable wrapping an ApiResponse.
 */
package com.cydalin.business.home.api;

import com.cydalin.business.home.model.CreateZoneRequest;
import com.cydalin.business.home.model.DeleteZoneRequest;
import com.cydalin.business.home.model.GetZoneListRequest;
import com.cydalin.business.home.model.GroupInfo;
import com.cydalin.business.home.model.UpdateZoneRequest;
import com.cydalin.business.home.model.ZoneInfo;
import com.cydalin.core.http.model.ApiResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HomeApi {

    @POST("/home/create_zone")
    Observable<ApiResponse<ZoneInfo>> createZone(@Body CreateZoneRequest request);

    @POST("/home/update_zone")
    Observable<ApiResponse<ZoneInfo>> updateZone(@Body UpdateZoneRequest request);

    /**
     * Deletion yields an ApiResponse with no data payload.
     */
    @POST("/home/del_zone")
    Observable<ApiResponse<Void>> deleteZone(@Body DeleteZoneRequest request);

    /**
     * The list endpoint returns full GroupInfo entries, including bound users, devices and scenes.
     */
    @POST("/home/get_zone_list")
    Observable<ApiResponse<List<GroupInfo>>> getZoneList(@Body GetZoneListRequest request);

}
