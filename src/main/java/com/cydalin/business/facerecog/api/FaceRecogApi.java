/*
 * Declares the Retrofit endpoints for face libraries. The per-user library is addressed by an int
 * user id. The stranger library is addressed by a String home id and is grouped into categories.
 * Each method only builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.cydalin.business.facerecog.api;

import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.business.facerecog.bean.FaceImageRequest;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.facerecog.bean.FaceItem;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.business.facerecog.bean.FaceInfo2;
import com.cydalin.business.facerecog.bean.StrangerFaceRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each path starts with "/", so it resolves against the host of the Retrofit base URL and not
 * against the base URL's path. Deletions return Call<Void>, so callers learn the outcome only from
 * the HTTP status. The bulk deletes send every id in one "ids" query string, and the caller
 * chooses how the ids are joined.
 */
public interface FaceRecogApi {
    /**
     * 获取陌生人人脸库分类
     */
    @GET("/v5/facerecog/stranger/category")
    Call<List<FaceCategoryInfo>> getStrangerCategories();

    /**
     * 获取用户人脸库
     */
    @GET("/v5/facerecog/user/{userId}/face")
    Call<List<FaceInfo>> getUserFaces(@Path("userId") int userId);

    /**
     * 注册新的人脸到用户列表
     */
    @POST("/v5/facerecog/user/{userId}/face")
    Call<FaceRegisterInfo> registerFace(@Path("userId") int userId, @Body FaceImageRequest request);

    /**
     * 删除用户人脸库多条
     */
    @DELETE("/v5/facerecog/user/{userId}/face")
    Call<Void> deleteUserFaces(@Path("userId") int userId, @Query("ids") String faceIds);

    /**
     * 获取陌生人人脸分类下的库
     *
     * @param categoryId 人脸分类 Id
     */
    @GET("/v5/facerecog/stranger/home/{homeId}")
    Call<List<FaceItem>> getStrangerHomeFaces(@Path("homeId") String homeId, @Query("category_id") int categoryId);

    /**
     * 添加人脸到陌生人人脸库
     */
    @POST("/v5/facerecog/stranger/home/{homeId}")
    Call<FaceInfo2> addStrangerFace(@Path("homeId") String homeId, @Body StrangerFaceRequest request);

    /**
     * 删除团队陌生人人脸库
     */
    @DELETE("/v5/facerecog/stranger/home/{homeId}/face/{faceId}")
    Call<Void> deleteStrangerFace(@Path("homeId") String homeId, @Path("faceId") String faceId);

    /**
     * 删除团队陌生人人脸库多张
     */
    @DELETE("/v5/facerecog/stranger/home/{homeId}/face")
    Call<Void> deleteStrangerFaces(@Path("homeId") String homeId, @Query("ids") String faceIds);

}
