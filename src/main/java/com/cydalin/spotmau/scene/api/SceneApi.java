/*
 * Declares Retrofit HTTP calls for a home's scene rules: list, create, update, delete and run. It
 * also fetches recommended scenes and marks one as used. Each method returns a Call that the
 * caller executes or enqueues.
 */
package com.cydalin.spotmau.scene.api;

import com.cydalin.spotmau.scene.bean.SceneBeanForV5;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * desc : 场景联动相关的api
 *
 * restful api
 */

public interface SceneApi {

    @GET("/v5/link/home/{homeId}/rule")
    Call<List<SceneBeanForV5>> getScenes(@Path("homeId") int homeId);

    /**
     * Running a scene is sent as a GET request, and so is marking a recommendation used; with a
     * Void body only the response status matters.
     */
    @GET("/v5/link/home/{homeId}/rule/{sceneId}/run")
    Call<Void> runScene(@Path("homeId") int homeId, @Path("sceneId") int sceneId);

    @PUT("/v5/link/home/{homeId}/rule/{sceneId}")
    Call<Void> updateScene(@Path("homeId") int homeId, @Path("sceneId") int sceneId, @Body SceneBeanForV5 scene);

    @POST("/v5/link/home/{homeId}/rule")
    Call<SceneBeanForV5> createScene(@Path("homeId") int homeId, @Body SceneBeanForV5 scene);

    @GET("/v5/link/senses/recommend/{homeId}")
    Call<List<SceneBeanForV5>> getRecommendScenes(@Path("homeId") int homeId);

    @DELETE("/v5/link/home/{homeId}/rule/{sceneId}")
    Call<Void> deleteScene(@Path("homeId") int homeId, @Path("sceneId") int sceneId);

    @GET("/v5/link/senses/recommend/{homeId}/{recommendId}/used")
    Call<Void> markRecommendUsed(@Path("homeId") int homeId, @Path("recommendId") int recommendId);
}
