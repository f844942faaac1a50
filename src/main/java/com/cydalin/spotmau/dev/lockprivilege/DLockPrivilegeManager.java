/*
 * Keeps one process-wide instance that reads and edits smart-lock privileges through Retrofit
 * services built by ApiServiceFactory, and reports every outcome asynchronously to a
 * ResultCallback. The privilege list call converts each server record with toAdapterInfo into a
 * DLockAdapterInfo. The avatar, password and nickname calls return a single string or only a
 * status code. On transport failure every call reports HttpHelper.toErrorCode(t) with null data.
 * The adapterInfo slot is shared state that other code sets and reads; the request methods do not
 * touch it.
 */
package com.cydalin.spotmau.dev.lockprivilege;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.lockprivilege.api.LockPrivilegeService;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTemp;
import com.cydalin.spotmau.dev.lockprivilege.model.DoorUserTempRequest;
import com.cydalin.spotmau.dev.lockprivilege.model.GeneratePwdRequest;
import com.cydalin.spotmau.dev.lockprivilege.model.GeneratePwdResponse;
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DLockPrivilegeManager {

    /**
     * The holder idiom creates the instance when SingletonHolder is first loaded, and the JVM's
     * class initialisation makes that creation happen once even with concurrent callers.
     */
    public static DLockPrivilegeManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final DLockPrivilegeManager instance = new DLockPrivilegeManager();
    }

    private DLockPrivilegeManager() {
    }

    /**
     * Plain unsynchronised field: whoever calls setAdapterInfo last wins, and getAdapterInfo
     * returns null until a value is set.
     */
    private DLockAdapterInfo adapterInfo;

    public DLockAdapterInfo getAdapterInfo() {
        return this.adapterInfo;
    }
    public void setAdapterInfo(DLockAdapterInfo adapterInfo) {
        this.adapterInfo = adapterInfo;
    }

    /**
     * 获取Lock权限列表
     */
    public void getLockPrivileges(String userToken, String deviceId, final ResultCallback<ArrayList<DLockAdapterInfo>> callback){
        // Sent as the dev_id query parameter of the GET; deviceId is passed through unchanged.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("dev_id", deviceId);

        // A new v5 HTTPS service is built on every call; nothing is cached between requests.
        Call<ArrayList<BluetoothDlockPriInfo>> call =
                ApiServiceFactory.createServiceV5(LockPrivilegeService.class,
                        new ApiConfig.Builder().https(true).build())
                        .getLockPrivilegeList(map);

        call.enqueue(new Callback<ArrayList<BluetoothDlockPriInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<BluetoothDlockPriInfo>> call, Response<ArrayList<BluetoothDlockPriInfo>> response) {
                // With no callback the response is dropped and no conversion work is done.
                if (callback != null) {
                    ArrayList<BluetoothDlockPriInfo> body = response.body();
                    // Stays null when Retrofit gives no body, as for a non-2xx reply, so a 404
                    // arrives as (404, null), while an empty JSON array yields an empty list.
                    ArrayList<DLockAdapterInfo> privilegeList = null;
                    if (body != null) {
                        privilegeList = new ArrayList<>(body.size());
                        for (BluetoothDlockPriInfo bluetoothDlockPriInfo : body) {
                            privilegeList.add(toAdapterInfo(bluetoothDlockPriInfo));
                        }
                    }
                    // The raw HTTP status is passed on, so callers must check the code themselves
                    // before using the list.
                    callback.onResultCallback(response.code(), privilegeList);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BluetoothDlockPriInfo>> call, Throwable t) {
                if (callback != null) {
                    // Transport errors such as timeouts are turned into a numeric code, and the
                    // data is always null in this case.
                    int code = HttpHelper.toErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * PATCHes the temp-user request and returns the avatar for the first entry only;
     * request.privileges must be non-null and non-empty. The reply map is keyed by the privilege
     * id as text, so an id of 12 is looked up as "12", and a missing entry gives a null avatar
     * with the HTTP code.
     */
    public void getTempUserAvatar(String userToken, final DoorUserTempRequest request, final ResultCallback<String> callback) {
        Call<ArrayMap<String, DoorUserTemp>> call =
                ApiServiceFactory.createServiceV5(LockPrivilegeService.class,
                        new ApiConfig.Builder().https(true).build())
                        .updateLockPrivilege(request);

        call.enqueue(new Callback<ArrayMap<String, DoorUserTemp>>() {

            @Override
            public void onResponse(Call<ArrayMap<String, DoorUserTemp>> call, Response<ArrayMap<String, DoorUserTemp>> response) {

                ArrayMap<String, DoorUserTemp> body = response.body();
                if (callback != null) {
                    DoorUserTemp temp = body != null ? body.get("" + request.privileges.get(0).lock_privil_id) : null;
                    callback.onResultCallback(response.code(), temp != null ? temp.avatar : null);
                }
            }

            @Override
            public void onFailure(Call<ArrayMap<String, DoorUserTemp>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.toErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * 生成密码
     * @param pwd 密码
     */
    public void generatePassword(String userToken, String deviceId, String pwd, final ResultCallback<String> callback) {
        // The token is read from TokenUtils and product_id is sent as null.
        final GeneratePwdRequest request = new GeneratePwdRequest(deviceId, TokenUtils.getUserToken(), pwd, null);

        // Unlike the v5 calls, this v4 endpoint wraps its data in an ApiResponse envelope whose
        // status decides success.
        Call<ApiResponse<GeneratePwdResponse.PwdResult>> call =
                ApiServiceFactory.createServiceV4(LockPrivilegeService.class,
                        new ApiConfig.Builder().https(true).build())
                        .generatePassword(request);
        call.enqueue(new Callback<ApiResponse<GeneratePwdResponse.PwdResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<GeneratePwdResponse.PwdResult>> call, Response<ApiResponse<GeneratePwdResponse.PwdResult>> o) {
                ApiResponse<GeneratePwdResponse.PwdResult> body = o.body();
                if (callback != null) {
                    // Success depends on the envelope status, not on the HTTP code: an HTTP 200
                    // carrying status 500 is reported as -1. A 200 envelope with no result still
                    // reports 200, but with a null password.
                    if (body != null && body.status == 200) {
                        callback.onResultCallback(200, body.result != null ? body.result.encry_password : null);
                    } else {
                        callback.onResultCallback(-1, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GeneratePwdResponse.PwdResult>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.toErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * 设置昵称
     */
    public void setNickname(String userToken, String deviceId, int userId, String nickname, final ResultCallback<String> callback) {
        // Same envelope handling as generatePassword; on success the callback gets (200, null),
        // since the reply carries no data.
        final DlockSetNicknameReqPayload nicknameReq = new DlockSetNicknameReqPayload(deviceId, TokenUtils.getUserToken(), nickname, userId);

        Call<ApiResponse<Void>> call = ApiServiceFactory.createServiceV4(
                LockPrivilegeService.class,
                new ApiConfig.Builder().https(true).build())
                .setNickname(nicknameReq);

        call.enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> o) {
                ApiResponse<Void> body = o.body();
                if (callback != null) {
                    // Any missing body or non-200 envelope status collapses to -1, so the callback
                    // cannot tell those cases apart.
                    if (body != null && body.status == 200) {
                        callback.onResultCallback(200, null);
                    } else {
                        callback.onResultCallback(-1, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.toErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Copies one server privilege record into the base, temp, time and unlockMethod sections of a
     * new DLockAdapterInfo. Fields the record lacks keep whatever DLockAdapterInfo starts with.
     */
    private DLockAdapterInfo toAdapterInfo(BluetoothDlockPriInfo bluetoothDlockPriInfo) {
        DLockAdapterInfo info = new DLockAdapterInfo();
        info.base.lock_id = bluetoothDlockPriInfo.lock_privil_info.privil_id;
        // An empty server nickname does not overwrite the adapter's own nickname.
        if (!TextUtils.isEmpty(bluetoothDlockPriInfo.lock_privil_info.nick_name)) {
            info.base.nickname = bluetoothDlockPriInfo.lock_privil_info.nick_name;
        }
        info.base.avatar = bluetoothDlockPriInfo.lock_privil_info.avatar;
        info.base.enable = bluetoothDlockPriInfo.lock_privil_info.enable;
        info.base.isHead = bluetoothDlockPriInfo.lock_privil_info.admin_privil;
        info.base.remoteLocking = bluetoothDlockPriInfo.lock_privil_info.remote_unlock;
        info.base.backLocking = bluetoothDlockPriInfo.lock_privil_info.unlock_multi_lock;

        // The bound user is copied only when it has a phone or an id of at least 1. With an id
        // below 1 the phone field is used. An id of 11 or more digits, such as 12345678901, is
        // stored as temp_phone text, while a shorter id such as 42 is stored as temp_id.
        if (bluetoothDlockPriInfo.binding_user_info != null) {
            Long id = bluetoothDlockPriInfo.binding_user_info.id;
            if (!TextUtils.isEmpty(bluetoothDlockPriInfo.binding_user_info.phone) || id >= 1) {
                info.temp.temp_name = bluetoothDlockPriInfo.binding_user_info.nick_name;
                info.temp.temp_avatar = bluetoothDlockPriInfo.binding_user_info.avatar;
                if (id == null || id < 1) {
                    info.temp.temp_phone = bluetoothDlockPriInfo.binding_user_info.phone;
                } else {
                    if(id.toString().length()>=11) {
                        info.temp.temp_phone = id.toString();
                    }else {
                        info.temp.temp_id = id.intValue();
                    }
                }
            }
        }

        // 0 means always allowed, 1 means a use count and 2 means time buckets; any other value
        // leaves info.time at its defaults.
        switch (bluetoothDlockPriInfo.lock_privil_info.auth_method) {
            case 0:
                info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                break;
            case 1:
                info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                info.time.auth_count = bluetoothDlockPriInfo.lock_privil_info.auth_count;
                break;
            case 2:
                info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                info.time.auth_timeList = new ArrayList<DlockPrivilegeTimeInfo>(bluetoothDlockPriInfo.lock_privil_info.auth_time_buckets.size());
                for (DlockPrivilegeTimeInfo timeInfo : bluetoothDlockPriInfo.lock_privil_info.auth_time_buckets) {
                    DlockPrivilegeTimeInfo dst = timeInfo.clone();
                    // Server times are in seconds and the adapter works in milliseconds, so a
                    // begin_time of 60 becomes 60000.
                    dst.begin_time = timeInfo.begin_time * 1000L;
                    dst.end_time = timeInfo.end_time * 1000L;
                    info.time.auth_timeList.add(dst);
                    if (dst.week_valid != null) {
                        // Only the first 7 in week_valid is replaced by 0, so [1, 7] becomes [1,
                        // 0].
                        int indexOf = dst.week_valid.indexOf(7);
                        if (indexOf >= 0) {
                            dst.week_valid.set(indexOf, 0);
                        }
                    }
                }
                break;
        }

        // The password, fingerprint and card id lists are built only for non-empty input, so an
        // absent or empty list leaves the adapter's list untouched.
        if (bluetoothDlockPriInfo.lock_privil_info.pwd_id != null && !bluetoothDlockPriInfo.lock_privil_info.pwd_id.isEmpty()) {
            info.unlockMethod.pwdList = new ArrayList<Integer>(bluetoothDlockPriInfo.lock_privil_info.pwd_id.size());
            for (DlockUserPrivilegeInfo.PwdInfo pwdInfo : bluetoothDlockPriInfo.lock_privil_info.pwd_id) {
                info.unlockMethod.pwdList.add(Integer.valueOf(pwdInfo.id));
            }
        }

        // Same rule as the password ids, applied to fingerprint ids.
        if (bluetoothDlockPriInfo.lock_privil_info.fp_id != null && !bluetoothDlockPriInfo.lock_privil_info.fp_id.isEmpty()) {
            info.unlockMethod.fpList = new ArrayList<Integer>(bluetoothDlockPriInfo.lock_privil_info.fp_id.size());
            for (DlockUserPrivilegeInfo.FingerInfo fpInfo : bluetoothDlockPriInfo.lock_privil_info.fp_id) {
                info.unlockMethod.fpList.add(Integer.valueOf(fpInfo.id));
            }
        }

        // Same rule again, applied to card ids.
        if (bluetoothDlockPriInfo.lock_privil_info.card_id != null && !bluetoothDlockPriInfo.lock_privil_info.card_id.isEmpty()) {
            info.unlockMethod.cardList = new ArrayList<Integer>(bluetoothDlockPriInfo.lock_privil_info.card_id.size());
            for (DlockUserPrivilegeInfo.CardInfo cardInfo : bluetoothDlockPriInfo.lock_privil_info.card_id) {
                info.unlockMethod.cardList.add(Integer.valueOf(cardInfo.id));
            }
        }
        return info;
    }


}
