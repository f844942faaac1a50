/*
 * Implements FamilyService as a client over FamilyRetrofitApi. Most methods fill a request bean,
 * read the user token from app settings, enqueue a Retrofit call and pass a status code and result
 * to a ResultCallback. Calls built with createService read an ApiResponse wrapper and count
 * body.status 200 as success, while createServiceV5 calls pass the HTTP code and raw body straight
 * through. Shared state is a static family list, a member cache tied to one home id, and two
 * weakly held listener lists; getHomesByUser and getHomeInfoByDevice fill the family list, and
 * getBlacklist fills the cache that getCurrentHomeMembers serves. getDevices turns the server's
 * device list into configured DeviceBase objects, central boxes first, once the product infos they
 * need are loaded.
 */
package com.cydalin.spotmau.family.impl;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.family.api.FamilyRetrofitApi;
import com.cydalin.spotmau.family.api.FamilyService;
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
import com.cydalin.spotmau.family.bean.MdbLockInfo;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.family.bean.UserInvitesReq;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All instances share sFamilies through the static field, while the member cache, its home id,
 * sceneSuggestUsed and both listener lists belong to each instance. Reply handlers write these
 * fields from Retrofit callbacks with no locking of their own.
 */
public class FamilyManagerImpl implements FamilyService {

    /**
     * Static and copy-on-write, so every instance shares one list, and a reader iterating it,
     * including a caller of listFamilies, works on a snapshot while a reply rewrites it.
     * getHomesByUser replaces its contents, getHomeInfoByDevice appends to it, and updateHomeInfo
     * edits entries in place.
     */
    private static List<FamilyInfo> sFamilies = new CopyOnWriteArrayList<>();
    /**
     * Weak references to BoolCallback listeners, notified by setNotifyEnabled. When a listener is
     * garbage collected its cleared reference stays in the list, and the notify loop skips it.
     */
    private ArrayList<WeakReference<BoolCallback>> listeners = new ArrayList<>(2);
    /**
     * Weak references to FamilyEventListener entries used by dispatchResult. Registration and
     * removal find an existing entry through CollectionUtils.indexOfReference.
     */
    private ArrayList<WeakReference<FamilyEventListener>> stateListeners = new ArrayList<>(1);

    /**
     * Set from the reply of createHomeWithDevices when its params include "scenesuggest_used". It
     * is reset to null before such a request and again when the reply carries no result.
     */
    private List<Integer> sceneSuggestUsed;

    /**
     * The home id the current memberCache belongs to. It stays -1 until getBlacklist stores a
     * list, and after that it changes only when a later reply with a result is stored.
     */
    private int currentHomeId = -1;

    /**
     * Member list from the last members response that carried a result. It is null before that and
     * while a new fetch runs. getCurrentHomeMembers serves it instead of asking the server.
     */
    private List<FamilyMemberInfo> memberCache;

    /**
     * Fetches the user's homes. On status 200 with a non-null result it replaces sFamilies with
     * that list and passes it on. A 200 with a null result leaves the old list in place and
     * reports 200 with null. Any other outcome leaves sFamilies untouched.
     */
    @Override
    public void getHomesByUser(String user_token, final ResultCallback<List<FamilyInfo>> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyInfoSearchReq request = new FamilyInfoSearchReq();
        // The token sent comes from userToken(), read from app settings anew for each request.
        // Most methods below build their requests the same way.
        request.user_token = userToken();
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getHomesByUser(request).enqueue(new Callback<ApiResponse<List<FamilyInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyInfo>>> call, Response<ApiResponse<List<FamilyInfo>>> response) {
                ApiResponse<List<FamilyInfo>> body = response.body();
                if (body != null && body.status == 200) {
                    if (body.result != null) {
                        // Clearing before addAll makes the cache match the server list exactly, so
                        // homes the user has left drop out instead of lingering beside the new
                        // entries.
                        if(sFamilies.size() > 0){
                            sFamilies.clear();
                        }
                        sFamilies.addAll(body.result);
                    }
                    //无论如何都返回一个数据用来判断网络请求成功与否
                    if (clbk != null)
                        clbk.onResultCallback(200, body.result);
                } else {
                    if (clbk != null) {
                        // Retrofit gives no body for a non-2xx reply or an empty one; this method
                        // then reports 1007. Methods further down, such as setMessageLevel, report
                        // response.code() in that case instead.
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyInfo>>> call, Throwable t) {
                // Called when the call produced no usable reply at all. HttpHelper.toErrorCode
                // turns the Throwable into the code passed to the callback, and the result is
                // null.
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Posts a FamilyInfoSaveReq for home_id, with optional params, to the getInfo endpoint and
     * returns the FamilyInfo from a 200 reply. When params include "scenesuggest_used",
     * sceneSuggestUsed is also refreshed from the reply.
     */
    @Override
    public void createHomeWithDevices(String user_token, final int home_id, final List<String> params, final ResultCallback<FamilyInfo> clbk) {
        StringUtils.isEmpty(user_token);

        final FamilyInfoSaveReq request = new FamilyInfoSaveReq();
        request.user_token = userToken();
        request.home_id = home_id;
        if (params != null) {
            request.params = params;
            // Clearing here means the previous value does not survive while the new request is in
            // flight, and it stays null if the request fails outright.
            if (params.contains("scenesuggest_used")) {
                sceneSuggestUsed = null;
            }
        }
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getInfo(request).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                ApiResponse<FamilyInfo> body = response.body();
                // This runs before the status check, so sceneSuggestUsed is taken from any reply
                // that carries a result, whatever its status. onFailure leaves it at the null set
                // before the request.
                if (params != null && params.contains("scenesuggest_used")) {
                    if (body != null && body.result != null) {
                        sceneSuggestUsed = body.result.scenesuggest_used;
                        // The id in the reply is overwritten with the requested home_id before the
                        // callback sees it, so the FamilyInfo handed on always carries the id that
                        // was asked for.
                        body.result.id = request.home_id;
                    } else {
                        sceneSuggestUsed = null;
                    }
                }

                // The if/else below has no braces; it is the single statement guarded by clbk !=
                // null, so with a null callback nothing is reported.
                if (clbk != null)
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends only the fields given. desc is sent whenever it is non-null, even as an empty string,
     * while image and name are sent only when non-empty. For example, name "" and desc "" send an
     * empty desc and leave the name unchanged.
     */
    @Override
    public void updateHomeInfo(String user_token, final int home_id, final String name, final String image, final String desc, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        if (desc != null) {
            request.desc = desc;
        }
        if (!TextUtils.isEmpty(image)) {
            request.image = image;
        }
        if (!TextUtils.isEmpty(name)) {
            request.name = name;
        }
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .setInfo(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // The cached family with id == home_id is patched in place by the same rules as
                // the request, so listFamilies shows the edit without a reload. The loop stops at
                // the first match and skips null entries.
                if (null != sFamilies && !sFamilies.isEmpty()) {
                    for (FamilyInfo family : sFamilies) {
                        if (family == null) {
                            continue;
                        }

                        if (family.id == home_id) {
                            if (desc != null) {
                                family.desc = desc;
                            }
                            if (!TextUtils.isEmpty(image)) {
                                family.image = image;
                            }
                            if (!TextUtils.isEmpty(name)) {
                                family.name = name;
                            }
                            break;
                        }
                    }
                }

                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends home_id and del_user_id to the deleteUser endpoint. The callback gets 200 or the
     * failure code, and its payload is always null.
     */
    @Override
    public void deleteBlackUser(String user_token, final int home_id, final int del_user_id, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);


        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.del_user_id = del_user_id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .deleteUser(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Fetches the member list through the getBlacklist endpoint and returns body.result on 200.
     * Unlike getBlacklist, it never reads or writes memberCache or currentHomeId.
     */
    @Override
    public void getMembers(String user_token, final int home_id, final ResultCallback<List<FamilyMemberInfo>> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyMemberListReq request = new FamilyMemberListReq(userToken(), home_id);
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getBlacklist(request).enqueue(new Callback<ApiResponse<List<FamilyMemberInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyMemberInfo>>> call, Response<ApiResponse<List<FamilyMemberInfo>>> response) {
                if (clbk != null) {
                    ApiResponse<List<FamilyMemberInfo>> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyMemberInfo>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * 剔除家庭成员
     *
     * @param user_token  用户登录后台服务器返回的token
     * @param home_id     家庭id
     * @param black_user_id 用户id
     * @param clbk        回调
     */
    @Override
    public void addBlackUser(String user_token, int home_id, int black_user_id, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);


        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        // black_user_id is the only field beyond the token and home id. The call goes to the
        // addBlackUser endpoint and the callback payload is always null.
        request.black_user_id = black_user_id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .addBlackUser(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends home_id and black_user_id to the deleteBlackUser endpoint, using the same request
     * shape as addBlackUser. Success is reported as 200 with a null payload.
     */
    @Override
    public void exitHome(String user_token, int home_id, int black_user_id, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);


        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.black_user_id = black_user_id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .deleteBlackUser(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Answers from memberCache without a request whenever it is set and belongs to the current
     * home; an empty cached list counts as set. Otherwise it fetches the members of the current home.
     */
    @Override
    public void getCurrentHomeMembers(ResultCallback<List<FamilyMemberInfo>> clbk) {
        if (memberCache != null && currentHomeId == FamilyManager.getId()) {
            if (clbk != null)
                clbk.onResultCallback(200, memberCache);
            return;
        }
        // getBlacklist stores its list under the home id it is given. Fetching for
        // FamilyManager.getId() therefore makes the next call here a cache hit, provided the reply
        // carries a result.
        getBlacklist(null, FamilyManager.getId(), clbk);
    }

    /**
     * Fetches members through the getMembers endpoint. Any returned list is stored in memberCache
     * under home_id before the status is checked, and the callback then follows the usual 200 or
     * failure-code pattern.
     */
    @Override
    public void getBlacklist(String user_token, final int home_id, final ResultCallback<List<FamilyMemberInfo>> clbk) {
        // The cache is cleared first, so a getCurrentHomeMembers call made while this fetch runs goes to
        // the server instead of serving the old list.
        memberCache = null;
        StringUtils.isEmpty(user_token);


        FamilyMemberListReq request = new FamilyMemberListReq(userToken(), home_id);
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getMembers(request).enqueue(new Callback<ApiResponse<ArrayList<FamilyMemberInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<ArrayList<FamilyMemberInfo>>> call, Response<ApiResponse<ArrayList<FamilyMemberInfo>>> response) {
                ApiResponse<ArrayList<FamilyMemberInfo>> body = response.body();
                if (body != null && body.result != null) {
                    // A fresh copy is stored, so changes the caller makes to the list it receives
                    // from this reply do not alter the cache. getCurrentHomeMembers hands out the
                    // cached list itself.
                    memberCache = new ArrayList<>();
                    memberCache.addAll(body.result);
                    // currentHomeId is set only together with a stored list. A reply without a
                    // result, or onFailure, leaves the cache null and the id at its old value.
                    currentHomeId = home_id;
                }
                if (clbk != null) {
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ArrayList<FamilyMemberInfo>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * 邀请家庭成员
     *
     * @param user_token    用户登录后台服务器返回的token
     * @param home_id       家庭id
     * @param grant_user_id 用户id
     * @param clbk          回调
     */
    @Override
    public void inviteMember(String user_token, int home_id, int grant_user_id, int line_timeout, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);


        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.grant_user_id = grant_user_id;

        // A line_timeout of -1 keeps the default read timeout. Any other value, including 0, goes
        // to readTimeout; for example, 30 yields a config built with readTimeout(30).
        ApiConfig config = -1 != line_timeout ?
                new ApiConfig.Builder().https(true).readTimeout(line_timeout).build() :
                new ApiConfig.Builder().https(true).build();

        // The request carries grant_user_id and goes to the grantHomePerm endpoint; the callback
        // payload is always null.
        ApiServiceFactory.createService(FamilyRetrofitApi.class, config)
                .grantHomePerm(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Creates a home through the createHome endpoint from a name and an optional image and desc.
     * On status 200 it appends the returned FamilyInfo to sFamilies, so listFamilies includes the
     * new home before the next full reload.
     */
    @Override
    public void getHomeInfoByDevice(String user_token, String name, String image, String desc, final ResultCallback<FamilyInfo> clbk) {
        StringUtils.isEmpty(user_token);

        final FamilyInfoSaveReq request = new FamilyInfoSaveReq();
        request.user_token = userToken();
        // name is set even when null, while image and desc are set only when non-null.
        request.name = name;
        if (image != null) {
            request.image = image;
        }
        if (desc != null) {
            request.desc = desc;
        }

        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .createHome(request).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                ApiResponse<FamilyInfo> body = response.body();
                if (body != null && body.status == 200) {
                    // A 200 reply without a result adds nothing to sFamilies but is still reported
                    // as 200 with null.
                    if (body.result != null)
                        sFamilies.add(body.result);

                    if (clbk != null)
                        clbk.onResultCallback(200, body.result);
                } else {
                    if (clbk != null) {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Reads a home's base info by id through the getBaseInfo endpoint. The request carries only
     * home_id, with no user token set.
     */
    @Override
    public void getFamilyById(String user_token, int id, final ResultCallback<FamilyInfo> clbk) {
        StringUtils.isEmpty(user_token);


        final FamilyInfoSaveReq request = new FamilyInfoSaveReq();
        request.home_id = id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getBaseInfo(request).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                if (clbk != null) {
                    ApiResponse<FamilyInfo> body = response.body();
                    if (body != null && body.status == 200) {
                        clbk.onResultCallback(200, body.result);
                    } else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Reads base info through the getBaseInfoByDevice endpoint. The request carries only
     * device_id.
     */
    @Override
    public void getHomeInfo(String user_token, String device_id, final ResultCallback<FamilyInfo> clbk) {
        StringUtils.isEmpty(user_token);


        final FamilyInfoSaveReq request = new FamilyInfoSaveReq();
        request.device_id = device_id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getBaseInfoByDevice(request).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                if (clbk != null) {
                    ApiResponse<FamilyInfo> body = response.body();
                    if (body != null && body.status == 200) {
                        clbk.onResultCallback(200, body.result);
                    } else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends only the keyword to the searchHome endpoint and returns the FamilySearchInfo from a
     * 200 reply, or null with the failure code.
     */
    @Override
    public void searchHome(String user_token, String keyword, final ResultCallback<FamilySearchInfo> clbk) {
        StringUtils.isEmpty(user_token);


        final FamilySearchRequest request = new FamilySearchRequest();
        request.keyword = keyword;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .searchHome(request).enqueue(new Callback<ApiResponse<FamilySearchInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilySearchInfo>> call, Response<ApiResponse<FamilySearchInfo>> response) {
                if (clbk != null) {
                    ApiResponse<FamilySearchInfo> body = response.body();
                    if (body != null && body.status == 200) {
                        clbk.onResultCallback(200, body.result);
                    } else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilySearchInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Unbinds device_id from home_id through the unbindDevice endpoint, starting
     * unbindDeviceWithRetry at attempt 0.
     */
    @Override
    public void grantPermission(String user_token, final String device_id, final int home_id, final ResultCallback<String> clbk) {
        unbindDeviceWithRetry(0, user_token, device_id, home_id, clbk);
    }

    /**
     * Sends the unbind request and repeats it only when onFailure maps the error to 1004. For
     * example, attempt 0 fails with 1004, so attempt 1 is sent; if that also fails with 1004,
     * attempt 2 hits the retry > 1 guard and reports 1000 without sending anything. At most two
     * requests go out.
     */
    private void unbindDeviceWithRetry(final int retry, String user_token, final String device_id,
                                       final int home_id, final ResultCallback<String> clbk) {
        if (retry > 1) {
            if (null != clbk) {
                clbk.onResultCallback(1000, null);
            }
            return;
        }

        // This value is what the retry passes on as user_token, so an empty token becomes
        // "familyRequest". The request itself still takes its token from userToken().
        final String tag = StringUtils.isEmpty(user_token) ? "familyRequest" : user_token;
        final FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.device_id = device_id;
        Logs.info("FamilyManager", "unbind device req#" + device_id + "-" + retry);

        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .unbindDevice(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // Any reply that arrives, even one with a failing status, is reported at once.
                // Only onFailure can lead to a retry.
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                // retry once more on error 1004
                if (1004 == code) {
                    unbindDeviceWithRetry(retry + 1, tag, device_id, home_id, clbk);
                } else {
                    if (clbk != null) {
                        clbk.onResultCallback(code, null);
                    }
                }
            }
        });
    }

    /**
     * Posts a join application for home_id to the joinApply endpoint. The callback payload is
     * always null.
     */
    @Override
    public void applyToJoinHome(String user_token, final int home_id, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);


        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .joinApply(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends user_id and the action string, forwarded as given, to the auditApply endpoint for
     * home_id.
     */
    @Override
    public void joinHome(String user_token, int home_id, int user_id, String action, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);


        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.user_id = user_id;
        request.action = action;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .auditApply(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Lists the applications for home_id from the getHomeApplies endpoint and passes body.result
     * on 200.
     */
    @Override
    public void getHomeApplies(String user_token, int home_id, final ResultCallback<List<HomeApplyInfo>> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyHomeQueryReq request = new FamilyHomeQueryReq(userToken(), home_id);
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getHomeApplies(request).enqueue(new Callback<ApiResponse<List<HomeApplyInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<HomeApplyInfo>>> call, Response<ApiResponse<List<HomeApplyInfo>>> response) {
                if (clbk != null) {
                    ApiResponse<List<HomeApplyInfo>> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<HomeApplyInfo>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends home_id to the cancelJoinApply endpoint. Success is 200 with null.
     */
    @Override
    public void cancelJoinApply(String user_token, int home_id, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;

        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .cancelJoinApply(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Deletes the home through the deleteHome endpoint and reports a Boolean: true with 200,
     * otherwise false with the status or error code. sFamilies is not changed here, so a reload
     * through getHomesByUser is what drops the home from the cache.
     */
    @Override
    public void dissolveHome(String user_token, int home_id, final ResultCallback<Boolean> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .deleteHome(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, true);
                    else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, false);
            }
        });
    }

    /**
     * Calls the exitHome endpoint for home_id. On status 200 it reports true first and then starts
     * refreshFamilyAsync, so sFamilies is reloaded after the callback has run.
     */
    @Override
    public void auditInvite(String user_token, int home_id, final ResultCallback<Boolean> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .exitHome(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200) {
                        clbk.onResultCallback(200, true);
                        refreshFamilyAsync();
                    } else {
                        int status = body != null ? body.status : 1007;
                        clbk.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, false);
            }
        });
    }


    /**
     * A member who is not the family head gets the list from fetchMemberPrivileges for the current
     * home. The head asks getPrivileges with FamilyManager's current id and home_id. Either way
     * this is a V5 call, so the HTTP code and the raw list reach the callback with no status
     * wrapper.
     */
    @Override
    public void getMemberPrivileges(int home_id, final ResultCallback<ArrayList<MemberPrivilegeInfo>> result) {
        if (!FamilyManager.isFamilyHead()) {
            fetchMemberPrivileges(result);
            return;
        }

        ApiServiceFactory.createServiceV5(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getPrivileges(FamilyManager.getId(), home_id).enqueue(new Callback<ArrayList<MemberPrivilegeInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<MemberPrivilegeInfo>> call, Response<ArrayList<MemberPrivilegeInfo>> response) {
                if (result != null) {
                    ArrayList<MemberPrivilegeInfo> body = response.body();
                    // The HTTP code is passed through unchecked, so callers must test it
                    // themselves; for a non-2xx reply Retrofit gives a null body.
                    result.onResultCallback(response.code(), body);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MemberPrivilegeInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null) {
                    result.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Asks getPrivilegesByHome for FamilyManager.getId() and passes on response.code() with the
     * list. The list is null for a non-2xx reply.
     */
    public void fetchMemberPrivileges(final ResultCallback<ArrayList<MemberPrivilegeInfo>> result) {
        ApiServiceFactory.createServiceV5(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getPrivilegesByHome(FamilyManager.getId()).enqueue(new Callback<ArrayList<MemberPrivilegeInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<MemberPrivilegeInfo>> call, Response<ArrayList<MemberPrivilegeInfo>> response) {
                if (result != null) {
                    ArrayList<MemberPrivilegeInfo> body = response.body();
                    result.onResultCallback(response.code(), body);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MemberPrivilegeInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null) {
                    result.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Sends the privilege list with FamilyManager's current id and home_id. The Boolean is true
     * only when the HTTP code is exactly 200, so a 204 reply reports 204 with false.
     */
    @Override
    public void updatePrivileges(int home_id, ArrayList<FamilyPrivilegeSetReq> arrayList, final ResultCallback<Boolean> result) {
        ApiServiceFactory.createServiceV5(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .updatePrivileges(arrayList, FamilyManager.getId(), home_id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (result != null) {
                    result.onResultCallback(response.code(), response.code() == 200);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null) {
                    result.onResultCallback(code, false);
                }
            }
        });
    }

    /**
     * Saves the voice box setting on the server for the current home, sending 1 for enabled and 0
     * otherwise. It does not notify local BoolCallback listeners; setNotifyEnabled does that.
     */
    @Override
    public void updateNotifyEnabled(boolean enabled, final ResultCallback<Boolean> result) {
        AiVoiceBoxSettingReq req = new AiVoiceBoxSettingReq();
        req.ai_voice_box = enabled ? 1 : 0;
        ApiServiceFactory.createServiceV5(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .updateVoiceSetting(req, FamilyManager.getId()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (result != null) {
                    result.onResultCallback(response.code(), response.code() == 200);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null) {
                    result.onResultCallback(code, false);
                }
            }
        });
    }

    /**
     * Reads the voice box setting for the current home through a V5 call and passes the HTTP code
     * and the raw AiVoiceBoxSettingReq body, null for a non-2xx reply.
     */
    @Override
    public void getVoiceSetting(final ResultCallback<AiVoiceBoxSettingReq> result) {
        ApiServiceFactory.createServiceV5(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getVoiceSetting(FamilyManager.getId()).enqueue(new Callback<AiVoiceBoxSettingReq>() {
            @Override
            public void onResponse(Call<AiVoiceBoxSettingReq> call, Response<AiVoiceBoxSettingReq> response) {
                if (result != null) {
                    AiVoiceBoxSettingReq body = response.body();
                    result.onResultCallback(response.code(), body);
                }
            }

            @Override
            public void onFailure(Call<AiVoiceBoxSettingReq> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null) {
                    result.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * A null req is rejected with 1001 before any request is made, and the Boolean passed is null
     * rather than false. The error is logged only when a callback exists.
     */
    @Override
    public void setMessageLevel(String user_token, FamilyLevelSettingReq req, final ResultCallback<Boolean> result) {
        StringUtils.isEmpty(user_token);
        if (req == null) {
            if (result != null) {
                result.onResultCallback(1001, null);
                Logs.error("FamilyManager", "setFamilyMsgLevel req null:1001");
            }
            return;
        }

        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .setMsgLevel(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (result != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, true);
                    else {
                        // When Retrofit gives no body, this method reports the HTTP code, so a 500
                        // reply yields 500 here, where methods using the 1007 fallback would
                        // report 1007.
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, false);
            }
        });
    }

    /**
     * Has the same null guard as setMessageLevel, but the callback gets false. req is sent as
     * given, without userToken() applied to it.
     */
    @Override
    public void inviteUnregisterMember(String user_token, FamilyInviteUnregisterReq req, final ResultCallback<Boolean> result) {
        if (req == null) {
            if (result != null) {
                result.onResultCallback(1001, false);
                Logs.error("FamilyManager", "inviteUnregisterMen req null:1001");
            }
            return;
        }

        StringUtils.isEmpty(user_token);

        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .inviteUnregisterMember(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (result != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, true);
                    else {
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, false);
            }
        });
    }

    @Override
    public void getUnregisterInvites(String user_token, int home_id, final ResultCallback<List<FamilyUnregisterInviteInfo>> result) {
        StringUtils.isEmpty(user_token);


        // The FamilyHomeRequest carries only home_id. The list of invites comes back in
        // body.result on 200.
        FamilyHomeRequest request = new FamilyHomeRequest(home_id);
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getInviteUnregisterMembers(request).enqueue(new Callback<ApiResponse<List<FamilyUnregisterInviteInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyUnregisterInviteInfo>>> call, Response<ApiResponse<List<FamilyUnregisterInviteInfo>>> response) {
                if (result != null) {
                    ApiResponse<List<FamilyUnregisterInviteInfo>> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyUnregisterInviteInfo>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null) {
                    result.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Rejects a null req with 1001 and false before any request. Otherwise it sends req unchanged
     * to the cancelInviteUnregisterMember endpoint and maps the reply to a Boolean.
     */
    @Override
    public void cancelUnregisterInvite(String user_token, FamilyCancelInviteReq req, final ResultCallback<Boolean> result) {
        if (req == null) {
            if (result != null) {
                result.onResultCallback(1001, false);
                Logs.error("FamilyManager", "cancelInviteUnregisterMen req null:1001");
            }
            return;
        }

        StringUtils.isEmpty(user_token);

        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .cancelInviteUnregisterMember(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (result != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, true);
                    else {
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, false);
            }
        });
    }

    /**
     * Each flag is sent as 1 or 0, and the home is always FamilyManager's current one. For
     * example, weather true, aqi false and location true send weather=1, aqi=0, location=1.
     */
    @Override
    public void getHomeEnvInfo(String user_token, boolean weather, boolean aqi, boolean location, final ResultCallback<EnvironmentInfo> result) {
        FamilyWeatherReq req = new FamilyWeatherReq();
        req.aqi = aqi ? 1 : 0;
        req.weather = weather ? 1 : 0;
        req.location = location ? 1 : 0;
        req.home_id = FamilyManager.getId();
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getHomeEnvInfo(req).enqueue(new Callback<ApiResponse<EnvironmentInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<EnvironmentInfo>> call, Response<ApiResponse<EnvironmentInfo>> response) {
                if (result != null) {
                    ApiResponse<EnvironmentInfo> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<EnvironmentInfo>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, null);
            }
        });
    }

    /**
     * Adds a weak reference unless indexOfReference already finds the callback, so registering
     * twice keeps one entry. Because only a weak reference is kept, the caller must hold the
     * listener strongly or it stops being notified once collected.
     */
    @Override
    public void registerBoolCallback(BoolCallback callback) {
        if (callback != null && CollectionUtils.indexOfReference(listeners, callback) < 0) {
            listeners.add(new WeakReference<BoolCallback>(callback));
        }
    }

    @Override
    public void registerResultCallback(FamilyEventListener callback) {
        if (callback != null && CollectionUtils.indexOfReference(stateListeners, callback) < 0) {
            stateListeners.add(new WeakReference<>(callback));
        }
    }

    /**
     * Removes the entry found for callback, if any. References whose listener was already
     * collected stay in the list.
     */
    @Override
    public void unregisterResultCallback(FamilyEventListener callback) {
        if (callback != null) {
            int index = CollectionUtils.indexOfReference(stateListeners, callback);
            if (index >= 0) {
                stateListeners.remove(index);
            }
        }
    }

    /**
     * Calls each listener that is still reachable, in registration order, with serviceType and
     * result, synchronously on the calling thread.
     */
    @Override
    public void dispatchResult(int serviceType, Object result) {
        FamilyEventListener callback;
        for (int i = 0; i < stateListeners.size(); i++) {
            callback = stateListeners.get(i).get();
            if (callback != null) {
                callback.onResultCallback(serviceType, result);
            }
        }
    }

    /**
     * Returns the live static list, not a copy. Its contents change as replies arrive, and writes
     * made by the caller change the shared cache.
     */
    @Override
    public List<FamilyInfo> listFamilies() {
        return sFamilies;
    }

    /**
     * Starts a thread whose only work is to enqueue getHomesByUser with a null callback. The
     * reload therefore only refreshes sFamilies and reports nothing.
     */
    private void refreshFamilyAsync() {
        new Thread() {
            @Override
            public void run() {
                getHomesByUser("update", null);
            }
        }.start();
    }

    /**
     * Returns true when any device in DeviceCenter has an id equal to fact_id. A null or empty
     * fact_id gives false without a scan. The loop keeps scanning after a match, but the result
     * does not change.
     */
    @Override
    public boolean isInHome(String fact_id) {
        boolean inhome = false;
        if (!TextUtils.isEmpty(fact_id)) {
            for (DeviceBase device : DeviceCenter.getInstance().getDevices()) {
                if (fact_id.equals(device.id)) {
                    inhome = true;
                }
            }
        }
        return inhome;
    }

    /**
     * Reads "user_token" from the user module of AppSettings. This value, not the user_token
     * parameter, is what the request beans in this class carry.
     */
    private String userToken() {
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.USER, "user_token");
    }

    /**
     * Delegates with dev_id null and perm_id 0, so updateMemberPrivilege sends no callback_params.
     */
    @Override
    public void auditApply(String user_token, int home_id, int user_id, ResultCallback<Boolean> clbk) {
        updateMemberPrivilege(user_token, home_id, user_id, null, 0, clbk);
    }

    /**
     * 邀请家庭成员,并设置权限
     *
     * @param user_token    用户登录后台服务器返回的token
     * @param home_id       家庭id
     * @param grant_user_id 用户id
     * @param dev_id        dev id
     * @param perm_id       权限id
     * @param clbk          回调
     */
    @Override
    public void updateMemberPrivilege(String user_token, int home_id, int grant_user_id, String dev_id, int perm_id, final ResultCallback<Boolean> clbk) {
        StringUtils.isEmpty(user_token);


        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.user_id = grant_user_id;
        // Both a non-empty device id and a positive permission id are needed. For example, dev_id
        // "d1" with perm_id 3 adds dev_id=d1 and lock_privil_id=3, while perm_id 0 or an empty
        // dev_id sends neither.
        if (!TextUtils.isEmpty(dev_id) && perm_id > 0) {
            request.callback_params = new ArrayMap<>(2);
            request.callback_params.put("dev_id", dev_id);
            request.callback_params.put("lock_privil_id", perm_id);
        }
        // The request goes to the inviteMember endpoint with user_id set to grant_user_id, and it
        // maps the reply to a Boolean using the HTTP-code fallback.
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .inviteMember(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, true);
                    else {
                        int status = body != null ? body.status : response.code();
                        clbk.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, false);
            }
        });
    }

    /**
     * Puts home_id as a decimal string and phone_number into a string map, for example "12" for
     * home 12, and sends it through a V5 call. The HTTP code and the raw FamilyPhoneStatusRes go
     * straight to the callback.
     */
    @Override
    public void checkPhoneNumber(String user_token, int home_id, String phone_number, final ResultCallback<FamilyPhoneStatusRes> clbk) {
        StringUtils.isEmpty(user_token);

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("home_id", "" + home_id);
        map.put("phone_number", phone_number);
        ApiServiceFactory.createServiceV5(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .checkPhoneNumberStatus(map).enqueue(new Callback<FamilyPhoneStatusRes>() {
            @Override
            public void onResponse(Call<FamilyPhoneStatusRes> call, Response<FamilyPhoneStatusRes> response) {
                if (clbk != null) {
                    FamilyPhoneStatusRes body = response.body();
                    clbk.onResultCallback(response.code(), body);
                }
            }

            @Override
            public void onFailure(Call<FamilyPhoneStatusRes> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends lockList as mdb_lock_map to the setHomeInfo endpoint; a null list goes into the
     * request as is. The callback payload is always null.
     */
    @Override
    public void updateMemberPrivileges(String user_token, int home_id, List<MdbLockInfo> lockList, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.mdb_lock_map = lockList;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .setHomeInfo(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : response.code();
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Reads the cloud profile of the current home and returns the value under the "used" key. A
     * 200 reply whose map lacks that key gives 200 with null.
     */
    @Override
    public void getLastSyncTime(final ResultCallback<Long> clbk) {
        ApiServiceFactory.createServiceV5(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getHomeCloudProfile(FamilyManager.getId()).enqueue(new Callback<Map<String, Long>>() {
            @Override
            public void onResponse(Call<Map<String, Long>> call, Response<Map<String, Long>> response) {
                if (clbk != null) {
                    Map<String, Long> map = response.body();
                    if (map != null && response.code() == 200) {
                        clbk.onResultCallback(200, map.get("used"));
                    } else {
                        clbk.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, Long>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null) {
                    clbk.onResultCallback(code, null);
                }
            }
        });
    }

    @Override
    public void getUserInvites(final String user_token, final ResultCallback<List<FamilyUserInvite>> result) {
        StringUtils.isEmpty(user_token);

        // UserInvitesReq carries only the stored token; no home id is sent.
        UserInvitesReq request = new UserInvitesReq(userToken());
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getUserInvites(request).enqueue(new Callback<ApiResponse<List<FamilyUserInvite>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyUserInvite>>> call, Response<ApiResponse<List<FamilyUserInvite>>> response) {
                if (result != null) {
                    ApiResponse<List<FamilyUserInvite>> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : 1007;
                        result.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyUserInvite>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, null);
            }
        });
    }

    @Override
    public void getUserApplies(String user_token, final ResultCallback<List<FamilyApply>> result) {
        StringUtils.isEmpty(user_token);

        // FamilyApplyListReq carries only the stored token, so the applies returned are the
        // current user's across homes.
        FamilyApplyListReq request = new FamilyApplyListReq(userToken());
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getUserApplies(request).enqueue(new Callback<ApiResponse<List<FamilyApply>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyApply>>> call, Response<ApiResponse<List<FamilyApply>>> response) {
                if (result != null) {
                    ApiResponse<List<FamilyApply>> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyApply>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, null);
            }
        });
    }

    @Override
    public void getInvites(String user_token, final ResultCallback<List<FamilyInviteInfo>> result) {
        StringUtils.isEmpty(user_token);

        // The home is FamilyManager's current one, so this lists invites for whichever home is
        // current when the call is made.
        FamilyInviteInfoReq request = new FamilyInviteInfoReq(userToken(), FamilyManager.getId());
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getInvites(request).enqueue(new Callback<ApiResponse<List<FamilyInviteInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyInviteInfo>>> call, Response<ApiResponse<List<FamilyInviteInfo>>> response) {
                if (result != null) {
                    ApiResponse<List<FamilyInviteInfo>> body = response.body();
                    if (body != null && body.status == 200)
                        result.onResultCallback(200, body.result);
                    else {
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyInviteInfo>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, null);
            }
        });
    }

    /**
     * Posts to the cancelInvite endpoint a FamilyInviteActionReq built, in that order, from the
     * stored token, FamilyManager's current id and home_id.
     */
    @Override
    public void deleteUser(String user_token, int home_id, final ResultCallback<String> clbk) {
        StringUtils.isEmpty(user_token);

        FamilyInviteActionReq request = new FamilyInviteActionReq(userToken(), FamilyManager.getId(), home_id);
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .cancelInvite(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (clbk != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200)
                        clbk.onResultCallback(200, null);
                    else {
                        int status = body != null ? body.status : response.code();
                        clbk.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (clbk != null)
                    clbk.onResultCallback(code, null);
            }
        });
    }

    /**
     * Sends action to the auditInvite endpoint for home_id. On 200 it reports true and then
     * reloads sFamilies through refreshFamilyAsync.
     */
    @Override
    public void setMemberName(String user_token, int home_id, String action, final ResultCallback<Boolean> result) {
        StringUtils.isEmpty(user_token);

        FamilyActionReq request = new FamilyActionReq();
        request.user_token = userToken();
        request.home_id = home_id;
        request.action = action;
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .auditInvite(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (result != null) {
                    ApiResponse<Void> body = response.body();
                    if (body != null && body.status == 200) {
                        result.onResultCallback(200, true);
                        refreshFamilyAsync();
                    } else {
                        int status = body != null ? body.status : response.code();
                        result.onResultCallback(status, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, false);
            }
        });
    }

    /**
     * Works only locally: it passes enabled to each BoolCallback that is still reachable, with no
     * server call. updateNotifyEnabled is the method that changes the stored setting.
     */
    @Override
    public void setNotifyEnabled(boolean enabled) {
        BoolCallback listener;
        for (int i = 0; i < listeners.size(); i++) {
            listener = listeners.get(i).get();
            if (listener != null) {
                listener.onResult(enabled);
            }
        }
    }

    /**
     * Fetches the devices bound to home_id and, on 200, hands the list to buildDeviceList. That
     * method delivers the callback, possibly after a further product-info request.
     */
    @Override
    public void getDevices(final int home_id, final ResultCallback<List<DeviceBase>> result) {
        FamilyDeviceListReq request = new FamilyDeviceListReq(userToken(), home_id);
        ApiServiceFactory.createService(FamilyRetrofitApi.class, new ApiConfig.Builder().https(true).build())
                .getBindDevices(request).enqueue(new Callback<ApiResponse<List<FamilyDeviceInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyDeviceInfo>>> call, Response<ApiResponse<List<FamilyDeviceInfo>>> response) {
                if (result != null) {
                    ApiResponse<List<FamilyDeviceInfo>> body = response.body();
                    if (body != null && body.status == 200) {
                        Logs.debug("FamilyManager", "getBindDevicesByHome:" + body.result);
                        // The success callback is reached only through buildDeviceList, so it can
                        // arrive later than this onResponse and can still carry an error if
                        // product infos cannot be loaded.
                        buildDeviceList(home_id, body.result, result);
                    } else {
                        int status = body != null ? body.status : 1007;
                        result.onResultCallback(status, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyDeviceInfo>>> call, Throwable t) {
                int code = HttpHelper.toErrorCode(t);
                if (result != null)
                    result.onResultCallback(code, null);
            }
        });
    }

    /**
     * Keeps entries whose category is CentralBox and converts them with toDevice, skipping nulls
     * and devices List.contains already finds. Each kept box is tagged with home_id as a string.
     * These boxes bypass the isUsableProduct filter that other devices must pass.
     */
    private static List<DeviceBase> collectCentralBoxes(int home_id, List<FamilyDeviceInfo> hone_device) {
        List<DeviceBase> centralBoxes = new ArrayList<>(hone_device.size());

        DeviceBase device;
        for (FamilyDeviceInfo info : hone_device) {
            if (info.category_id != CategoryType.CentralBox.id)
                continue;

            device = info.toDevice();
            if (device == null)
                continue;

            // Info is applied before the duplicate check, so a duplicate still gets a RemoteLink
            // channel and a name before it is dropped.
            applyDeviceInfo(info, device);
            if (!centralBoxes.contains(device)) {
                device.addTag(home_id + "");
                centralBoxes.add(device);
            }
        }
        return centralBoxes;
    }

    /**
     * Builds the list with central boxes first, then every other device with a usable product, in
     * server order. A null list yields 200 with an empty list and no product lookup.
     */
    private static void buildDeviceList(final int home_id, List<FamilyDeviceInfo> hone_device, final ResultCallback<List<DeviceBase>> result) {
        if (null == hone_device) {
            if (null != result) {
                result.onResultCallback(200, new ArrayList<DeviceBase>());
            }
            return;
        }

        final ArrayList<DeviceBase> devices = new ArrayList<>(hone_device.size());
        List<DeviceBase> centralBoxes = collectCentralBoxes(home_id, hone_device);
        devices.addAll(centralBoxes);

        DeviceBase device;
        for (FamilyDeviceInfo info : hone_device) {
            // Non-box devices whose product isUsableProduct rejects never reach the result, even
            // if toDevice would accept them.
            if (!isUsableProduct(info.product_id))
                continue;
            if (info.category_id == CategoryType.CentralBox.id)
                continue;
            device = info.toDevice();
            if (device == null)
                continue;

            device.addTag(home_id + "");
            applyDeviceInfo(info, device);
            // The center box is looked up by center_device_id only among the boxes collected from
            // this same reply.
            device.setCenterBox(DevicesHelper.findDeviceById(centralBoxes, info.center_device_id));
            devices.add(device);
        }

        //check product available
        final List<Integer> productIds = new ArrayList<>();
        // Collects each product id with no cached ProductInfo, once. For example, products 5, 5
        // and 7 with only 5 cached give [7].
        for (DeviceBase dev : devices) {
            if (null == ProductManager.DeviceFactory.getInstance().getProductInfo(dev.productId) && !productIds.contains(dev.productId)) {
                productIds.add(dev.productId);
            }
        }

        // config() runs on the devices only after the missing product infos have been fetched, or
        // at once when none are missing. A failed fetch reports its code with null, and no device
        // is configured.
        if (!productIds.isEmpty()) {
            fetchProductInfos(0, productIds, new ResultCallback<List<ProductInfo>>() {
                @Override
                public void onResultCallback(int errCode, List<ProductInfo> infos) {
                    if (200 == errCode) {
                        for (DeviceBase dev : devices) {
                            if (null != dev) {
                                dev.config();
                            }
                        }
                        if (null != result)
                            result.onResultCallback(200, devices);
                    } else {
                        if (null != result)
                            result.onResultCallback(errCode, null);
                    }
                }
            });
        } else {
            for (DeviceBase dev : devices) {
                if (null != dev) {
                    dev.config();
                }
            }
            if (null != result)
                result.onResultCallback(200, devices);
        }
    }

    /**
     * 重试获取项目信息
     *
     * @param retry      重试标志
     * @param productIds 相关项目列表
     * @param result     结果监听
     */
    private static void fetchProductInfos(final int retry, final List<Integer> productIds, final ResultCallback<List<ProductInfo>> result) {
        // Success needs both 200 and a non-null list. For example, retry 0 fails, so it asks again
        // with retry 1; if that also fails, the callback gets -1 and null, so at most two requests
        // are made.
        ProductManager.DeviceFactory.getInstance().requestProductInfos(productIds, new ResultCallback<List<ProductInfo>>() {
            @Override
            public void onResultCallback(int errCode, List<ProductInfo> infos) {
                if (200 == errCode && null != infos) {
                    if (null != result)
                        result.onResultCallback(200, infos);
                } else {
                    Logs.debug("FamilyManager", "getProductInfos err:" + errCode + " retry:" + retry);
                    if (retry > 0) {
                        if (null != result)
                            result.onResultCallback(-1, null);
                        Logs.debug("FamilyManager", "getProductInfos times>1,return -1");
                        return;
                    }
                    fetchProductInfos(retry + 1, productIds, result);
                }
            }
        });
    }

    /**
     * Returns false for the product ids listed below and true for any other, including ids never
     * seen. buildDeviceList drops non-box devices that get false.
     */
    private static boolean isUsableProduct(int product_id) {
        switch (product_id) {
            case 2001:
            case 2500:
            case 2501:
            case 1000:
            case 2000:
            case 2301:
            case 2302:
            case 2400:
            case 2401:
            case 2300:
            case 2303:
            case 2600:
                return false;
            default:
                return true;
        }
    }

    /**
     * Gives the device a RemoteLink channel built on itself and sets its name: info.name, unless
     * StringUtils.isBlank reports it blank, in which case product_name is used.
     */
    private static void applyDeviceInfo(FamilyDeviceInfo info, DeviceBase device) {
        device.addChannel(new RemoteLink(device));
        if (StringUtils.isBlank(info.name)) {
            device.name = info.product_name;
        } else {
            device.name = info.name;
        }
    }

}
