/*
 * Declares the Retrofit endpoints used by DLockPrivilegeManager; the paths are resolved against
 * the base URL chosen by ApiServiceFactory. The two v5 lock_privilege calls exchange bare JSON, a
 * list or a map. The two devbiz calls return an ApiResponse envelope whose status carries success.
 */
package com.cydalin.spotmau.dev.lockprivilege.api;

import android.support.v4.util.ArrayMap;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReqPayload;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTemp;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTempRequest;
import com.cydalin.spotmau.dev.lockprivilege.model.GeneratePwdRequest;
import com.cydalin.spotmau.dev.lockprivilege.model.GeneratePwdResponse;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LockPrivilegeService {

    /**
     * Each map entry becomes one query parameter, so {"dev_id": "abc"} is sent as ?dev_id=abc.
     */
    @GET("/v5/dev/lock_privilege")
    Call<ArrayList<BluetoothDlockPriInfo>> getLockPrivilegeList(@QueryMap Map<String, String> map);

    /**
     * get one temp user avatar
     */
    @PATCH("/v5/dev/lock_privilege")
    Call<ArrayMap<String, DoorUserTemp>> updateLockPrivilege(@Body DoorUserTempRequest request);

    /**
     * generate a password
     */
    @POST("/devbiz/generate_pwd/")
    Call<ApiResponse<GeneratePwdResponse.PwdResult>> generatePassword(@Body GeneratePwdRequest dlookGeneratePwdReq);

    /**
     * 设置昵称
     */
    @POST("/devbiz_lock/set_nickname/")
    Call<ApiResponse<Void>> setNickname(@Body DlockSetNicknameReqPayload nicknameReqPayload);

}
