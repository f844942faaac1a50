/*
 * Declares the family and home HTTP endpoints as a Retrofit interface. Each method maps to one
 * request whose path, verb and body come from the annotations. Most POST methods return a result
 * wrapped in ApiResponse. The v5 endpoints return the raw body type, or Void, with no ApiResponse
 * wrapper. Because every path starts with a slash, Retrofit resolves it from the host root of the
 * base URL and drops any path part the base URL has.
 */
package com.cydalin.spotmau.family.api;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.family.bean.AiVoiceBoxSettingReq;
import com.cydalin.spotmau.family.bean.EnvironmentInfo;
import com.cydalin.spotmau.family.bean.FamilyActionReq;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyApplyListReq;
import com.cydalin.spotmau.family.bean.FamilyCancelInviteReq;
import com.cydalin.spotmau.family.bean.FamilyDeviceInfo;
import com.cydalin.spotmau.family.bean.FamilyDeviceListReq;
import com.cydalin.spotmau.family.bean.FamilyHomeQueryReq;
import com.cydalin.spotmau.family.bean.FamilyHomeRequest;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInfoSaveReq;
import com.cydalin.spotmau.family.bean.FamilyInfoSearchReq;
import com.cydalin.spotmau.family.bean.FamilyInviteActionReq;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteInfoReq;
import com.cydalin.spotmau.family.bean.FamilyInviteUnregisterReq;
import com.cydalin.spotmau.family.bean.FamilyLevelSettingReq;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberListReq;
import com.cydalin.spotmau.family.bean.FamilyPhoneStatusRes;
import com.cydalin.spotmau.family.bean.FamilyPrivilegeSetReq;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.spotmau.family.bean.FamilySearchRequest;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.bean.FamilyWeatherReq;
import com.cydalin.spotmau.family.bean.HomeApplyInfo;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.family.bean.UserInvitesReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Several unrelated POST actions share FamilyActionReq as their body, so only the endpoint path
 * tells the server which action to perform.
 */
public interface FamilyRetrofitApi {

    /**
     * 授予家庭的权限
     */
    @POST("/home/grant_home_perm/")
    Call<ApiResponse<Void>> grantHomePerm(@Body FamilyActionReq req);

    /**
     * 提交加入家庭的申请
     */
    @POST("/home_manage/join_apply/")
    Call<ApiResponse<Void>> joinApply(@Body FamilyActionReq req);

    /**
     * 取消申请
     */
    @POST("/home_manage/cancel_join_apply/")
    Call<ApiResponse<Void>> cancelJoinApply(@Body FamilyActionReq req);

    /**
     * Approves or rejects a join request; the request body is the shared FamilyActionReq.
     */
    @POST("/home_manage/audit_apply/")
    Call<ApiResponse<Void>> auditApply(@Body FamilyActionReq req);

    /**
     * Sent to the same home controller path prefix as exitHome and setInfo, but the operation name
     * differs.
     */
    @POST("/home/delete_home/")
    Call<ApiResponse<Void>> deleteHome(@Body FamilyActionReq req);

    /**
     * Uses the same FamilyActionReq body as deleteHome, so only the path tells them apart.
     */
    @POST("/home/exit_home/")
    Call<ApiResponse<Void>> exitHome(@Body FamilyActionReq req);

    /**
     * Member invitations go through the home_manage prefix, while direct member edits use the home
     * prefix.
     */
    @POST("/home_manage/invite_member/")
    Call<ApiResponse<Void>> inviteMember(@Body FamilyActionReq req);

    /**
     * Counterpart to auditApply, acting on invitations rather than applications.
     */
    @POST("/home_manage/audit_invite/")
    Call<ApiResponse<Void>> auditInvite(@Body FamilyActionReq req);

    /**
     * Targets the same path and body type as setInfo, so both methods send identical requests.
     */
    @POST("/home/set_info/")
    Call<ApiResponse<Void>> setHomeInfo(@Body FamilyActionReq req);

    /**
     * Identical request to setHomeInfo.
     */
    @POST("/home/set_info/")
    Call<ApiResponse<Void>> setInfo(@Body FamilyActionReq req);

    /**
     * 获取家庭信息
     */
    @POST("/home/get_info/")
    Call<ApiResponse<FamilyInfo>> getInfo(@Body FamilyInfoSaveReq homeReq);

    /**
     * Same request body type as getInfo and createHome, but returns only the base info.
     */
    @POST("/home/get_base_info/")
    Call<ApiResponse<FamilyInfo>> getBaseInfo(@Body FamilyInfoSaveReq infoReq);

    /**
     * Looks up a home by device using the same FamilyInfoSaveReq body.
     */
    @POST("/home/get_base_info_by_device/")
    Call<ApiResponse<FamilyInfo>> getBaseInfoByDevice(@Body FamilyInfoSaveReq infoReq);

    /**
     * Removes a member using the shared FamilyActionReq body.
     */
    @POST("/home/delete_user/")
    Call<ApiResponse<Void>> deleteUser(@Body FamilyActionReq req);

    /**
     * Blacklist additions and removals mirror each other, and both take FamilyActionReq.
     */
    @POST("/home/add_black_user/")
    Call<ApiResponse<Void>> addBlackUser(@Body FamilyActionReq req);

    /**
     * Reverses addBlackUser on the same body type.
     */
    @POST("/home/delete_black_user/")
    Call<ApiResponse<Void>> deleteBlackUser(@Body FamilyActionReq req);

    /**
     * 移除绑定设备
     */
    @POST("/home/unbind_device/")
    Call<ApiResponse<Void>> unbindDevice(@Body FamilyActionReq req);

    /**
     * 获取绑定设备的队列
     */
    @POST("/home/get_bind_devices/")
    Call<ApiResponse<List<FamilyDeviceInfo>>> getBindDevices(@Body FamilyDeviceListReq req);


    /**
     * Uses the V4 path prefix, like the other unregistered-member endpoints, and a dedicated
     * cancel request body.
     */
    @POST("/V4/home_manage/cancel_invite_unregister_member/")
    Call<ApiResponse<Void>> cancelInviteUnregisterMember(@Body FamilyCancelInviteReq cancelReq);

    /**
     * Cancels an invitation to a registered user; the body type differs from the unregistered
     * variant.
     */
    @POST("/home_manage/cancel_invite/")
    Call<ApiResponse<Void>> cancelInvite(@Body FamilyInviteActionReq req);


    /**
     * Returns one FamilySearchInfo, not a list.
     */
    @POST("/search/home/")
    Call<ApiResponse<FamilySearchInfo>> searchHome(@Body FamilySearchRequest req);

    /**
     * Shares FamilyInfoSaveReq with getInfo and answers with a FamilyInfo inside the ApiResponse.
     */
    @POST("/home/create/")
    Call<ApiResponse<FamilyInfo>> createHome(@Body FamilyInfoSaveReq req);

    /**
     * 查询手机号状态
     */
    @GET("/v5/bs/phone_number_status")
    Call<FamilyPhoneStatusRes> checkPhoneNumberStatus(@QueryMap Map<String, String> statusReq);

    /**
     * homeId is written into the {homeId} path segment, e.g. 12 becomes
     * /v5/cloud_store/profile/home/12. The body is parsed straight into a String-to-Long map.
     */
    @GET("/v5/cloud_store/profile/home/{homeId}")
    Call<Map<String, Long>> getHomeCloudProfile(@Path("homeId") int homeId);

    /**
     * Call<Void> gives no parsed body, so a caller can only judge the outcome from the HTTP
     * response.
     */
    @PUT("/v5/voice/setting/home/{homeId}")
    Call<Void> updateVoiceSetting(@Body AiVoiceBoxSettingReq req, @Path("homeId") int homeId);

    /**
     * Reads back the same AiVoiceBoxSettingReq shape that updateVoiceSetting sends.
     */
    @GET("/v5/voice/setting/home/{homeId}")
    Call<AiVoiceBoxSettingReq> getVoiceSetting(@Path("homeId") int homeId);

    /**
     * Sends the whole privilege list as the body. For homeId 12 and userId 7 the path is
     * /v5/device/privilege/12/7.
     */
    @PUT("/v5/device/privilege/{homeId}/{userId}")
    Call<Void> updatePrivileges(@Body ArrayList<FamilyPrivilegeSetReq> reqs, @Path("homeId") int homeId, @Path("userId") int userId);

    /**
     * A GET on the same path as updatePrivileges returns that member's entries.
     */
    @GET("/v5/device/privilege/{homeId}/{userId}")
    Call<ArrayList<MemberPrivilegeInfo>> getPrivileges(@Path("homeId") int homeId, @Path("userId") int userId);

    /**
     * Leaves out the userId segment to query the privilege entries for the whole home.
     */
    @GET("/v5/device/privilege/{homeId}")
    Call<ArrayList<MemberPrivilegeInfo>> getPrivilegesByHome(@Path("homeId") int homeId);

    /**
     * FamilyMemberListReq is also the body for getBlacklist. The result is an ArrayList, while
     * most list endpoints here use List.
     */
    @POST("/home/get_members/")
    Call<ApiResponse<ArrayList<FamilyMemberInfo>>> getMembers(@Body FamilyMemberListReq req);

    /**
     * Applications received by a home, compared with getUserApplies for those a user sent.
     */
    @POST("/home_manage/get_home_applys/")
    Call<ApiResponse<List<HomeApplyInfo>>> getHomeApplies(@Body FamilyHomeQueryReq homeReq);

    /**
     * Applications sent by the user.
     */
    @POST("/home_manage/get_user_applys/")
    Call<ApiResponse<List<FamilyApply>>> getUserApplies(@Body FamilyApplyListReq applyReq);

    /**
     * Invitations addressed to the user.
     */
    @POST("/home_manage/get_user_invites/")
    Call<ApiResponse<List<FamilyUserInvite>>> getUserInvites(@Body UserInvitesReq req);

    /**
     * Invitations queried through a FamilyInviteInfoReq body.
     */
    @POST("/home_manage/get_invites/")
    Call<ApiResponse<List<FamilyInviteInfo>>> getInvites(@Body FamilyInviteInfoReq inviteReq);

    /**
     * V4 endpoint that lists invitations to people who have not registered.
     */
    @POST("/V4/home_manage/get_invite_unregister_member/")
    Call<ApiResponse<List<FamilyUnregisterInviteInfo>>> getInviteUnregisterMembers(@Body FamilyHomeRequest homeReq);

    /**
     * 获取黑名单列表
     */
    @POST("/home/get_blacklist/")
    Call<ApiResponse<List<FamilyMemberInfo>>> getBlacklist(@Body FamilyMemberListReq blackReq);

    /**
     * Lists every home linked to the user described in the search request.
     */
    @POST("/home/get_homes_by_user/")
    Call<ApiResponse<List<FamilyInfo>>> getHomesByUser(@Body FamilyInfoSearchReq req);

    /**
     * Environment data comes back wrapped in ApiResponse, like the other POST endpoints.
     */
    @POST("/aqi/homeenvinfo/")
    Call<ApiResponse<EnvironmentInfo>> getHomeEnvInfo(@Body FamilyWeatherReq req);

    /**
     * V4 endpoint that creates the invitations listed by getInviteUnregisterMembers and cancelled
     * by cancelInviteUnregisterMember.
     */
    @POST("/V4/home_manage/invite_unregister_member/")
    Call<ApiResponse<Void>> inviteUnregisterMember(@Body FamilyInviteUnregisterReq req);

    /**
     * Stores the message level for a home member.
     */
    @POST("/home_manage/set_msg_level/")
    Call<ApiResponse<Void>> setMsgLevel(@Body FamilyLevelSettingReq req);

}
