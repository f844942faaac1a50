/*
 * Wraps the door-lock cloud endpoints of DoorLockRequestApi in callback-style calls, and converts
 * the two server formats of lock privilege data into one DLockAdapterInfo shape. Most public
 * methods build a request payload with the current user token from TokenUtils, create a new HTTPS
 * Retrofit service, enqueue the call and report (code, result) to a ResultCallback; a null
 * callback simply drops the answer. The code is 200 or the envelope status for ApiResponse calls,
 * the HTTP code for bare v5 bodies, and HttpHelper's mapped code on transport failure.
 * getDoorLockList picks the v5 privilege list or the legacy user list by the device's CoAP
 * version, then convertPrivilege or convertUser maps each entry. The only state is the singleton
 * itself and the currentLockInfo holder.
 */
package com.cydalin.spotmau.dev.door.manager;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.api.DoorLockRequestApi;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockBindUserReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockGeneratePwdReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockGeneratePwdResPayload;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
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
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 门锁管理类
 */
public class DoorLockManager {

    /**
     * Private, so the only instance is the one that Holder creates.
     */
    private DoorLockManager() {
    }

    /**
     * Returns the same instance on every call. The Holder class is loaded, and the instance built,
     * on the first call only, through normal class initialization.
     */
    public static DoorLockManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DoorLockManager INSTANCE = new DoorLockManager();
    }

    /**
     * Lock entry held between callers. It is set and read only through the two accessors below,
     * with no synchronization, and it stays null until setCurrentLockInfo is called.
     */
    private DLockAdapterInfo currentLockInfo;

    public DLockAdapterInfo getCurrentLockInfo() {
        return currentLockInfo;
    }

    public void setCurrentLockInfo(DLockAdapterInfo lockInfo) {
        currentLockInfo = lockInfo;
    }

    /**
     * 获取门锁用户.
     *
     * @param accountId 账户ID.
     * @param devid     设备ID.
     * @param callback  回调.
     */
    @Deprecated
    public void getLockUsers(final String accountId, final String devid, final ResultCallback<ArrayList<DlockUserInfo>> callback) {
        // The two -1 values fill the user-id slots that bindUser sets, so this request names only
        // the device and the token.
        DlockBindUserReqPayload request = new DlockBindUserReqPayload(devid, -1, -1, TokenUtils.getUserToken());
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .getUsers(request)
                .enqueue(new Callback<ApiResponse<ArrayList<DlockUserInfo>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Response<ApiResponse<ArrayList<DlockUserInfo>>> response) {
                        // Retrofit's body() is null for a non-2xx status or an unreadable body, so
                        // the null check below covers both cases.
                        ApiResponse<ArrayList<DlockUserInfo>> resInfo = response.body();
                        if (callback != null) {
                            if (resInfo != null && resInfo.status == 200) {
                                callback.onResultCallback(200, resInfo.result);
                            } else {
                                callback.onResultCallback(200, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Throwable throwable) {
                        // Network and conversion errors arrive here instead of onResponse;
                        // HttpHelper turns the throwable into the int code given to the callback.
                        int errCode = HttpHelper.toErrorCode(throwable);
                        if (callback != null) {
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     * 检查门锁是否绑定用户。
     */
    public void checkBind(final String accountId, final String devid, final ResultCallback<Integer> callback) {
        // Unlike most requests here, this one carries only the device id and the token; the answer
        // is the lock user id linked to the current account.
        UserTokenReq req = new UserTokenReq(devid,TokenUtils.getUserToken());

        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .checkBind(req)
                .enqueue(new Callback<ApiResponse<LockUserIdResPayload.LockUserId>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<LockUserIdResPayload.LockUserId>> call, Response<ApiResponse<LockUserIdResPayload.LockUserId>> response) {
                        ApiResponse<LockUserIdResPayload.LockUserId> resInfo = response.body();
                        if (callback != null) {
                            if (resInfo != null && resInfo.status == 200) {
                                // On status 200 only the lock_user_id field of the result is
                                // handed back.
                                callback.onResultCallback(200, resInfo.result.lock_user_id);
                            } else {
                                // The error code is the envelope status when a body was parsed,
                                // otherwise the HTTP code; for example, a 500 with no readable
                                // body reports 500.
                                callback.onResultCallback(resInfo != null ? resInfo.status : response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<LockUserIdResPayload.LockUserId>> call, Throwable throwable) {
                        if (callback != null) {
                            int errCode = HttpHelper.toErrorCode(throwable);
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     * 绑定用户
     *
     * @param accountId 账户ID
     * @param devid     设备ID
     * @param callback  回调
     */
    public void bindUser(final String accountId, final String devid, final int lockUserId, final int bind_user_id, final ResultCallback<String> callback) {
        // Payload order is device, lock user id, bind user id, token. The same payload class
        // serves unbinding and the user query, which put -1 in the slots they leave unused.
        DlockBindUserReqPayload req = new DlockBindUserReqPayload(devid, lockUserId, bind_user_id, TokenUtils.getUserToken());
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .bindUser(req)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> resp = response.body();
                        if (callback != null) {
                            // The call has no result value, so only the code matters: the envelope
                            // status when present (200 on success), otherwise the HTTP code. The
                            // string argument is null on every path.
                            callback.onResultCallback(resp != null ? resp.status : response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable throwable) {
                        int errCode = HttpHelper.toErrorCode(throwable);
                        if (callback != null) {
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     * 解绑用户
     *
     * @param accountId    账户ID
     * @param devid        设备ID
     * @param bind_user_id 用户ID
     * @param callback     回调
     */
    public void unbindUser(final String accountId, final String devid, final int bind_user_id, final ResultCallback<String> callback) {
        // The given id goes into the payload's second slot, where bindUser puts lockUserId, and
        // the third slot is -1.
        DlockBindUserReqPayload req = new DlockBindUserReqPayload(devid, bind_user_id, -1, TokenUtils.getUserToken());
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .unbindUser(req)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> resp = response.body();
                        if (callback != null) {
                            callback.onResultCallback(resp != null ? resp.status : response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable throwable) {
                        int errCode = HttpHelper.toErrorCode(throwable);
                        if (callback != null) {
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     * 生成密码
     */
    public void generatePwd(String accountId, final String devid,  final String digit, final ResultCallback<String> callback) {
        // digit is passed through unchanged; the fourth payload field is left null.
        DlockGeneratePwdReqPayload req = new DlockGeneratePwdReqPayload(devid, TokenUtils.getUserToken(), digit, null);
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .generatePwd(req)
                .enqueue(new Callback<ApiResponse<DlockGeneratePwdResPayload.DlockGeneratePwdResult>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<DlockGeneratePwdResPayload.DlockGeneratePwdResult>> call, Response<ApiResponse<DlockGeneratePwdResPayload.DlockGeneratePwdResult>> response) {
                        Logs.debug("DoorlockManager", "reqGenerateDevPwd:");
                        ApiResponse<DlockGeneratePwdResPayload.DlockGeneratePwdResult> respInfo = response.body();
                        if (callback != null) {
                            if (respInfo != null && respInfo.status == 200) {
                                // The result null check keeps a 200 envelope without a result from
                                // throwing; in that case the callback gets 200 with a null
                                // password.
                                callback.onResultCallback(200, (respInfo != null && respInfo.result != null) ? respInfo.result.encry_password : null);
                            } else {
                                callback.onResultCallback(respInfo != null ? respInfo.status : response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<DlockGeneratePwdResPayload.DlockGeneratePwdResult>> call, Throwable throwable) {
                        int errCode = HttpHelper.toErrorCode(throwable);
                        Logs.error("DoorlockManager", "reqGenerateDevPwd err:" + errCode);
                        if (callback != null) {
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     * 获取门锁开锁记录
     *
     * @param req 请求参数
     */
    public void getUnlockRecords(Object acountId, final DoorlockRecordReqPayload req, final ResultCallback<ArrayList<DoorlockRecord>> callback) {

        // The payload comes ready from the caller and is sent as is; no token is added here.
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .getUnlockRecords(req)
                .enqueue(new Callback<ApiResponse<ArrayList<DoorlockRecord>>>() {

                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DoorlockRecord>>> call, Response<ApiResponse<ArrayList<DoorlockRecord>>> response) {
                        ApiResponse<ArrayList<DoorlockRecord>> resp = response.body();
                        if (callback != null) {
                            if (resp != null && resp.status == 200) {
                                callback.onResultCallback(200, resp.result);
                            } else {
                                // Any non-200 envelope status, or a missing body, is reported as
                                // -1 instead of the actual status, so callers can only tell
                                // success from failure.
                                callback.onResultCallback(-1, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DoorlockRecord>>> call, Throwable throwable) {
                        if (callback != null) {
                            int errCode = HttpHelper.toErrorCode(throwable);
                            callback.onResultCallback(errCode, null);   //网络异常
                        }
                    }
                });
    }

    /**
     * 设置门锁昵称.
     * @param accountId 账户ID.
     * @param devid 设备ID
     * @param lockUserId 用户ID
     * @param nickname 用户昵称.
     * @param callback 回调.
     */
    public void setNickname(final String accountId, final String devid, final int lockUserId,
                            final String nickname, final ResultCallback<String> callback) {
        // Payload order here is device, token, nickname, lock user id, which differs from the bind
        // payload.
        DlockSetNicknameReqPayload request = new DlockSetNicknameReqPayload(devid, TokenUtils.getUserToken(), nickname, lockUserId);
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .setNickname(request)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> resp = response.body();
                        if (callback != null) {
                            // As in bindUser, the code is the envelope status when present,
                            // otherwise the HTTP code, and the result is null.
                            callback.onResultCallback(resp != null ? resp.status : response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable throwable) {
                        if (callback != null) {
                            int errCode = HttpHelper.toErrorCode(throwable);
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     * 获取用户权限列表.
     *
     * @param accountId 账户ID
     * @param devid     设备ID
     * @param callback  回调.
     */
    public void getUserPrivileges(final String accountId, final String devid,
                                  final ResultCallback<ArrayList<DlockUserPrivilegeInfo>> callback) {
        // Posts only the device id and the token to the V4-prefixed privilege path.
        DlockTokenReqPayload request = new DlockTokenReqPayload(devid, TokenUtils.getUserToken());
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .getUserPrivileges(request)
                .enqueue(new Callback<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> call, Response<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> response) {
                        ApiResponse<ArrayList<DlockUserPrivilegeInfo>> respInfo = response.body();
                        if (callback != null) {
                            if (respInfo != null && respInfo.status == 200) {
                                callback.onResultCallback(200, respInfo.result);
                            } else {
                                // As in getUnlockRecords, every non-success envelope or missing
                                // body becomes -1.
                                callback.onResultCallback(-1, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> call, Throwable throwable) {
                        if (callback != null) {
                            int errCode = HttpHelper.toErrorCode(throwable);
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     * 查询权限列表.
     *
     * @param accountId 用户账户ID
     * @param devid     设备ID
     * @param callback  回调.
     */
    public void getDoorLockList(final String accountId, final String devid, final ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        // A COAP_V4 device reads the v5 privilege list; any other version reads the older user
        // list; both deliver DLockAdapterInfo entries. The device must already be registered in
        // DeviceCenter as a DoorLock, because the result of getDevice is cast and dereferenced
        // directly.
        if(((DoorLock) DeviceCenter.getInstance().getDevice(devid)).getCoapVer() == DeviceBase.COAP_V4) {
            getLockListV4(accountId,devid,callback);
        }else {
            getLockListLegacy(accountId,devid,callback);
        }
    }

    /**
     * Sends a GET to lock_privilege with dev_id as its only query parameter.
     */
    private void getLockListV4(String accountId,final String devid,final ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dev_id", devid);
        ApiServiceFactory.createServiceV5(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .getLockPrivilegeList(params)
                .enqueue(new Callback<ArrayList<BluetoothDlockPriInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<BluetoothDlockPriInfo>> call, Response<ArrayList<BluetoothDlockPriInfo>> response) {
                        if(callback != null) {
                            ArrayList<BluetoothDlockPriInfo> priInfoList = response.body();
                            if(priInfoList != null) {
                                // The body is a bare list with no ApiResponse envelope, so success
                                // is judged by the HTTP code alone. Each entry goes through
                                // convertPrivilege in server order, and an empty list yields an
                                // empty, non-null result.
                                ArrayList<DLockAdapterInfo> lockList = new ArrayList<>(priInfoList.size());
                                for (BluetoothDlockPriInfo info : priInfoList) {
                                    lockList.add(convertPrivilege(info));
                                }
                                callback.onResultCallback(response.code(),lockList);
                            }else {
                                // A missing body, from a non-2xx status or an unreadable response,
                                // gives null with the HTTP code.
                                callback.onResultCallback(response.code(),null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<BluetoothDlockPriInfo>> call, Throwable throwable) {
                        if(callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(throwable),null);
                        }
                    }
                });
    }

    private void getLockListLegacy(String accountId,final String devid, final ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        // Same request as the deprecated getLockUsers: the device and the token, with -1 in both
        // user slots.
        DlockBindUserReqPayload request = new DlockBindUserReqPayload(devid, -1, -1, TokenUtils.getUserToken());
        ApiServiceFactory.createServiceV4(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .getUsers(request)
                .enqueue(new Callback<ApiResponse<ArrayList<DlockUserInfo>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Response<ApiResponse<ArrayList<DlockUserInfo>>> response) {
                        ApiResponse<ArrayList<DlockUserInfo>> resInfo = response.body();
                        if (callback != null) {
                            // A null or empty result list takes the same else branch as a non-200
                            // status, so conversion runs only when there is at least one user.
                            if (resInfo != null && resInfo.status == 200 && !CollectionUtils.isEmpty(resInfo.result)) {
                                final ArrayList<DlockUserInfo> srcList = resInfo.result;
                                ArrayList<DLockAdapterInfo> convertList = new ArrayList<>(srcList.size());

                                for (DlockUserInfo info : srcList) {
                                    DLockAdapterInfo priInfo = convertUser(info);
                                    convertList.add(priInfo);
                                }
                                // Entries are converted one to one by convertUser, keeping server
                                // order.
                                callback.onResultCallback(200, convertList);
                            } else {
                                callback.onResultCallback(200, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Throwable throwable) {
                        int errCode = HttpHelper.toErrorCode(throwable);
                        if (callback != null) {
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**  权限转换.
     * @param info  源信息。
     * @return      门锁字段
     */
    private DLockAdapterInfo convertPrivilege(BluetoothDlockPriInfo info) {
        // Builds a new adapter entry; its base, temp, time and unlockMethod parts must exist after
        // construction, since they are written below without null checks.
        DLockAdapterInfo priInfo = new DLockAdapterInfo();
        // base
        priInfo.base.lock_id    = info.lock_privil_info.privil_id;
        // An empty or null nickname from the server leaves the nickname DLockAdapterInfo starts
        // with.
        if(! TextUtils.isEmpty(info.lock_privil_info.nick_name)) {
            priInfo.base.nickname   = info.lock_privil_info.nick_name;
        }
        priInfo.base.avatar     = info.lock_privil_info.avatar;
        priInfo.base.enable     = info.lock_privil_info.enable;
        priInfo.base.isHead     = info.lock_privil_info.admin_privil;
        priInfo.base.remoteLocking= info.lock_privil_info.remote_unlock;
        priInfo.base.backLocking  = info.lock_privil_info.unlock_multi_lock;
        // 临时信息
        if(info.binding_user_info != null) {
            Long userId = info.binding_user_info.id;
            // The binding user is copied only when it has a phone number or an id of 1 or more;
            // otherwise temp keeps its defaults.
            if(! TextUtils.isEmpty(info.binding_user_info.phone) || userId >= 1) {
                priInfo.temp.temp_name = info.binding_user_info.nick_name;
                priInfo.temp.temp_avatar = info.binding_user_info.avatar;
                // With no positive id, the phone number is stored. With a positive id, an id of 11
                // or more decimal digits is stored as temp_phone text and a shorter one as
                // temp_id; for example, id 42 sets temp_id to 42, while an 11-digit id sets
                // temp_phone to those digits.
                if(userId < 1) {
                    priInfo.temp.temp_phone = info.binding_user_info.phone;
                }else {
                    if(userId.toString().length() >= 11) {
                        priInfo.temp.temp_phone = userId.toString();
                    }else {
                        priInfo.temp.temp_id = userId.intValue();
                    }
                }
            }
        }

        // Auth Type
        switch (info.lock_privil_info.auth_method) {
            // auth_method 0 maps to ALWAYS, 1 maps to COUNT and copies auth_count, and 2 maps to
            // TIME with the time buckets; any other value leaves the time part at its defaults.
            case 0:
                priInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                break;
            case 1:
                priInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                priInfo.time.auth_count = info.lock_privil_info.auth_count;
                break;
            case 2:
                priInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                // Method 2 needs a non-null auth_time_buckets. Each bucket is cloned, and the
                // scaling and week edit below are applied to the clone that goes into
                // auth_timeList.
                priInfo.time.auth_timeList = new ArrayList<>(info.lock_privil_info.auth_time_buckets.size());
                for (DlockPrivilegeTimeInfo timeInfo : info.lock_privil_info.auth_time_buckets) {
                    DlockPrivilegeTimeInfo copyInfo = timeInfo.clone();
                    // Begin and end are multiplied by 1000 for the adapter, so 1600 becomes
                    // 1600000; convertUser scales its times the same way.
                    copyInfo.begin_time = timeInfo.begin_time * 1000;
                    copyInfo.end_time   = timeInfo.end_time * 1000;
                    priInfo.time.auth_timeList.add(copyInfo);
                    if(copyInfo.week_valid != null) {
                        // Only the first 7 in the week list is replaced by 0, so [1, 3, 7] becomes
                        // [1, 3, 0]. The copy was already added to auth_timeList, so the edit
                        // shows up there.
                        int index = copyInfo.week_valid.indexOf(7);
                        if(index >= 0) {
                            copyInfo.week_valid.set(index, 0);
                        }
                    }
                }
                break;
            default:
        }

        // pwdList
        if(info.lock_privil_info.pwd_id != null && !info.lock_privil_info.pwd_id.isEmpty()) {
            priInfo.unlockMethod.pwdList = new ArrayList<>(info.lock_privil_info.pwd_id.size());
            for (DlockUserPrivilegeInfo.PwdInfo pwdInfo : info.lock_privil_info.pwd_id) {
                priInfo.unlockMethod.pwdList.add(pwdInfo.id);
            }
        }

        // Fingerprint ids follow the same rule as password ids.
        if(info.lock_privil_info.fp_id != null && !info.lock_privil_info.fp_id.isEmpty()) {
            priInfo.unlockMethod.fpList = new ArrayList<>(info.lock_privil_info.fp_id.size());
            for (DlockUserPrivilegeInfo.FingerInfo fingerInfo : info.lock_privil_info.fp_id) {
                priInfo.unlockMethod.fpList.add(fingerInfo.id);
            }
        }

        // Card ids follow the same rule too.
        if(info.lock_privil_info.card_id != null && !info.lock_privil_info.card_id.isEmpty()) {
            priInfo.unlockMethod.cardList = new ArrayList<>(info.lock_privil_info.card_id.size());
            for (DlockUserPrivilegeInfo.CardInfo cardInfo : info.lock_privil_info.card_id) {
                priInfo.unlockMethod.cardList.add(cardInfo.id);
            }
        }
        return priInfo;
    }

    /** 用户信息转换.
     */
    private DLockAdapterInfo convertUser(DlockUserInfo user) {
        // Maps a legacy user record. Fields the legacy format lacks get fixed values: no avatar,
        // enabled, and remoteLocking true.
        DLockAdapterInfo priInfo = new DLockAdapterInfo();
        // base
        priInfo.base.lock_id= user.user_id;
        // Only user id 1 is marked as the head entry.
        priInfo.base.isHead = user.user_id == 1;
        priInfo.base.nickname = user.nickname;
        priInfo.base.avatar = null;
        priInfo.base.enable = true;
        priInfo.base.remoteLocking = true;
        // unlock_multi_lock is a nullable Integer, and only a value of exactly 1 sets backLocking.
        priInfo.base.backLocking = (user.unlock_multi_lock != null && user.unlock_multi_lock == 1);
        // ctime is multiplied by the long 1000L, so the product cannot overflow int; for example,
        // 1600 gives 1600000.
        priInfo.base.cTime = user.ctime * 1000L;

        // bind
        if(user.bind_user_id > 0) {
            priInfo.bind.bind_name = user.bind_username;
            priInfo.bind.bind_id = user.bind_user_id;
            priInfo.bind.bind_phone = user.bind_user_phone;
            priInfo.bind.bind_email = user.bind_user_email;
            priInfo.bind.bind_avatar = user.bind_avatar;
            priInfo.bind.bind_avatarMd5 = user.bind_md5_file;
        }

        // time
        if(user.count == 0) {           // 不限次
            priInfo.time.auth_count = null;
            priInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
            // A start or end time of 0 or more turns ALWAYS into TIME with a single bucket, while
            // two negative times keep ALWAYS. Bucket values are scaled by 1000, so start 10 and
            // end 20 give 10000 and 20000.
            if(user.start_time >= 0 || user.end_time >= 0) {// 限定时间
                priInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                priInfo.time.auth_timeList = new ArrayList<>(1);
                DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
                timeInfo.begin_time = user.start_time * 1000L;
                timeInfo.end_time   = user.end_time * 1000L;
                priInfo.time.auth_timeList.add(timeInfo);
            }
        }else {                         // 限次
            // For count-limited users, auth_count comes from status alone, not from count: status
            // 0 gives 0, and any other status gives 1.
            priInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
            if(user.status  == 0) {
                priInfo.time.auth_count = 0;
            }else {
                priInfo.time.auth_count = 1;
            }
        }

        // method
        if(user.pwd_count > 0) {
            priInfo.unlockMethod.pwdList = new ArrayList<>(1);
            priInfo.unlockMethod.pwdList.add(1);
        }
        if(user.fingp_count > 0) {
            // Each of fp1 to fp3 that is positive adds its slot number, so fp1=5, fp2=0, fp3=9
            // gives [1, 3]. fingp_count only gates and sizes the list, so a positive count with no
            // positive slot gives an empty, non-null list.
            priInfo.unlockMethod.fpList = new ArrayList<>(user.fingp_count);
            if(user.fp1 > 0) {
                priInfo.unlockMethod.fpList.add(1);
            }
            if(user.fp2 > 0) {
                priInfo.unlockMethod.fpList.add(2);
            }
            if(user.fp3 > 0) {
                priInfo.unlockMethod.fpList.add(3);
            }
        }
        if(user.mc_count > 0) {
            priInfo.unlockMethod.cardList = new ArrayList<>(1);
            priInfo.unlockMethod.cardList.add(1);
        }
        return  priInfo;
    }


    /**
     *  门锁列表
     */
    @Deprecated
    public void getLockPrivilegeList(final String accountId,
                                     final String devid,
                                     final ResultCallback<ArrayList<BluetoothDlockPriInfo>> callback) {
        // Same query as getLockListV4, but through getLockPrivilegeMap, and the server entries
        // come back without conversion.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dev_id", devid);
        ApiServiceFactory.createServiceV5(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .getLockPrivilegeMap(params)
                .enqueue(new Callback<ArrayList<BluetoothDlockPriInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<BluetoothDlockPriInfo>> call, Response<ArrayList<BluetoothDlockPriInfo>> response) {
                        if (callback != null) {
                            ArrayList<BluetoothDlockPriInfo> respInfo = response.body();
                            // The body goes to the callback unchanged, or null when it is missing,
                            // together with the HTTP code.
                            callback.onResultCallback(response.code(),  (respInfo == null ? null: respInfo));
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<BluetoothDlockPriInfo>> call, Throwable throwable) {
                        if (callback != null) {
                            int errCode = HttpHelper.toErrorCode(throwable);
                            callback.onResultCallback(errCode, null);
                        }
                    }
                });
    }

    /**
     *  获取临时用户的头像
     */
     public void getLockAvatar(final String accountId,
                               final TempPrivilegeReq req,
                               final ResultCallback<String> callback) {
        // Sends the caller's request with PATCH; the answer is a map from privilege id text to
        // TempPrivilegeInfo.
        ApiServiceFactory.createServiceV5(DoorLockRequestApi.class, new ApiConfig.Builder().https(true).build())
                .getLockPrivilege(req)
                .enqueue(new Callback<ArrayMap<String, TempPrivilegeInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayMap<String, TempPrivilegeInfo>> call, Response<ArrayMap<String, TempPrivilegeInfo>> response) {
                        if (callback != null) {
                            ArrayMap<String, TempPrivilegeInfo> respInfo = response.body();
                            // The lookup key is the first privilege's lock_privil_id as a string,
                            // so 57 becomes "57", and req.privileges must hold at least one entry
                            // whenever a body arrives. Only that entry's avatar is returned, or
                            // null if the key is absent.
                            TempPrivilegeInfo privInfo = respInfo == null ? null : respInfo.get("" + req.privileges.get(0).lock_privil_id);
                            callback.onResultCallback(response.code(),
                                    (privInfo == null ? null : privInfo.avatar));
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayMap<String, TempPrivilegeInfo>> call, Throwable throwable) {
                        if (callback != null) {
                            // Transport errors report the mapped code with no avatar.
                            callback.onResultCallback(HttpHelper.toErrorCode(throwable), null);
                        }
                    }
                });
    }

}
