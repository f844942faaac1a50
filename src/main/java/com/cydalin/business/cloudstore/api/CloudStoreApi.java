package com.cydalin.business.cloudstore.api;

import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.business.cloudstore.model.OrderPayReq;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.core.http.model.ApiResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for cloud storage packages, orders and payment. All but getDeviceStoreInfo
 * wrap their payload in ApiResponse.
 */
public interface CloudStoreApi {

    /**
     * 获取云存储套餐列表
     */
    @POST("/v1/vas/cloud-storage/get-packages")
    Call<ApiResponse<List<CloudStorePackageInfo>>> getPackages(@Body Map<String, Object> filter);

    /**
     * Creates an order for the commodities in req. The returned order_no is what OrderPayReq
     * takes.
     */
    @POST("/v1/order/cloud-storage/add-order")
    Call<ApiResponse<CloudStoreOrderInfo>> addOrder(@Body CloudStoreAddOrderReq req);

    /**
     * Asks for the payment status of one order; check it with OrderPayResult.isPaySuccess.
     */
    @POST("/v1/payment/order/pay-result")
    Call<ApiResponse<OrderPayResult>> payResult(@Body OrderPayReq req);

    /**
     * 获取已支付的云存储服务套餐
     */
    @POST("/v1/order/cloud-storage/get-paid-packages/")
    Call<ApiResponse<List<CommodityPackage>>> getPaidPackages(@Body Map<String, Object> filters);

    /**
     * Uses the v5 path and returns a bare list rather than an ApiResponse wrapper.
     */
    @GET("/v5/cloud_store/profile/device")
    Call<List<DevCloudStoreInfo>> getDeviceStoreInfo(@Query("device_id") String devId);
}
