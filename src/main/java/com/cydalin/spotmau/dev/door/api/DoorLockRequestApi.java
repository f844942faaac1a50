/*
 * Declares the door-lock cloud endpoints as Retrofit calls. Each method returns an unstarted Call
 * that the caller enqueues or executes, and DoorLockManager does this inside callback wrappers.
 * The POST endpoints take a request body and wrap their answer in ApiResponse, whose status field
 * carries the service's own result code. The three /v5/dev/lock_privilege methods return bare
 * bodies instead: a GET returns a list of BluetoothDlockPriInfo, and a PATCH returns a map keyed
 * by privilege id text. Every path starts with a slash, so Retrofit resolves it against the host
 * of the base URL and ignores any path in that URL.
 */
package com.cydalin.spotmau.dev.door.api;

import android.support.v4.util.ArrayMap;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockBindUserReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockGeneratePwdReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockGeneratePwdResPayload;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockTokenReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReqPayload;
import com.cydalin.spotmau.dev.door.bean.LockUserIdResPayload;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.TempPrivilegeReq;
import com.cydalin.spotmau.dev.door.bean.UserTokenReq;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.PATCH;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 门锁云端接口.
 *
 */
public interface DoorLockRequestApi {
    /**
     * 解绑用户.
     */
    @POST("/devbiz_lock/unbind_user/")
    Call<ApiResponse<Void>> unbindUser(@Body DlockBindUserReqPayload request);

    /**
     * 门锁昵称.
     */
    @POST("/devbiz_lock/set_nickname/")
    Call<ApiResponse<Void>> setNickname(@Body DlockSetNicknameReqPayload req);

    /**
     * 生成密码
     */
    @POST("/devbiz/generate_pwd/")
    Call<ApiResponse<DlockGeneratePwdResPayload.DlockGeneratePwdResult>> generatePwd(@Body DlockGeneratePwdReqPayload req);

    /**
     * 查询门锁关联的设备用户(Token)
     */
    @POST("/devbiz_lock/get_users/")
    Call<ApiResponse<ArrayList<DlockUserInfo>>> getUsers(@Body DlockBindUserReqPayload req);

    /**
     * 检查门锁关联的用户.
     */
    @POST("/devbiz_lock/check_bind/")
    Call<ApiResponse<LockUserIdResPayload.LockUserId>> checkBind(@Body UserTokenReq req);

    /**
     * 绑定新用户
     */
    @POST("/devbiz_lock/bind_user/")
    Call<ApiResponse<Void>> bindUser(@Body DlockBindUserReqPayload req);

    /**
     * 查询权限列表.
     */
    @POST("/V4/devbiz_lock/get_user_privilege/")
    Call<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> getUserPrivileges(@Body DlockTokenReqPayload req);

    /**
     * 获取门锁开锁记录.
     */
    @POST("/devbiz_lock/get_unlock_record/")
    Call<ApiResponse<ArrayList<DoorlockRecord>>> getUnlockRecords(@Body DoorlockRecordReqPayload req);

    /**
     * 查询门锁用户权限列表。
     */
    @GET("/v5/dev/lock_privilege")
    Call<ArrayList<BluetoothDlockPriInfo>> getLockPrivilegeList(@QueryMap Map<String,String> params);

    /**
     * Same GET path and query map as getLockPrivilegeList, under another name. The deprecated
     * DoorLockManager.getLockPrivilegeList calls this one, while getLockListV4 calls the other.
     * Each map entry becomes one query parameter, so a map holding only dev_id sends ?dev_id=<id>.
     */
    @GET("/v5/dev/lock_privilege")
    Call<ArrayList<BluetoothDlockPriInfo>> getLockPrivilegeMap(@QueryMap Map<String,String> params);

    /**
     *  获取临时用户的头像
     */
    @PATCH("/v5/dev/lock_privilege")
    Call<ArrayMap<String,TempPrivilegeInfo>> getLockPrivilege(@Body TempPrivilegeReq req);
}
