package com.cydalin.business.visitor.api;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.DelRecordsReq;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordReq;
import com.cydalin.business.visitor.bean.VisitorFileInfo;
import com.cydalin.business.visitor.bean.VisitorStat;
import com.cydalin.business.visitor.bean.VisitorStatReq;
import com.cydalin.core.http.model.ApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 功能：访客记录api
 */
public interface VisitorApi {
/**
 * 获取所有访客信息
 */
@POST("/V4/devbiz_doorbell/get_visitor_record/")
Call<ApiResponse<List<CloudVisitorRecord>>> getVisitorRecords(@Body GetCloudVisitorRecordReq reqBody);
    
/**
 * 获取访客统计信息
 */
@POST("/V4/devbiz_doorbell/get_visitor_stat/")
Call<ApiResponse<VisitorStat>> getVisitorStat(@Body VisitorStatReq reqBody);

/**
 * 删除某些云端存储录像
 */
@POST("/V4/devbiz_doorbell/del_visitor_records/")
Call<ApiResponse<Void>> deleteVisitorRecords(@Body DelRecordsReq reqBody);

/**
 * 获取文件地址
 *
 */
@GET("/v5/cloud_store/file/sign_url")
Call<List<VisitorFileInfo>> getSignUrl(@Query("filename") String sn);
}
