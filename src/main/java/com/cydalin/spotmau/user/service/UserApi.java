/*
 * Retrofit interface for user account endpoints; each method returns an RxJava Observable that
 * makes the call when it is subscribed. Every POST endpoint sends a request bean as the JSON body
 * and wraps its result type in ApiResponse, where Void marks replies with no payload. Requests
 * that extend BaseUserReq carry the session token in their body, while the login, registration,
 * captcha, reset and base-info requests do not. The /apis/v5 profile and linked-account endpoints
 * use GET and DELETE with no body and return raw types rather than ApiResponse.
 */
package com.cydalin.spotmau.user.service;

import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.user.bean.BaseUserReq;
import com.cydalin.spotmau.user.bean.CaptchaToken;
import com.cydalin.spotmau.user.bean.ContactResult;
import com.cydalin.spotmau.user.bean.GetBaseInfoReq;
import com.cydalin.spotmau.user.bean.GetExtendInfoReq;
import com.cydalin.spotmau.user.bean.GetUserInfoReq;
import com.cydalin.spotmau.user.bean.LoginReq;
import com.cydalin.spotmau.user.bean.ModifyContactReq;
import com.cydalin.spotmau.user.bean.ModifyInfoReq;
import com.cydalin.spotmau.user.bean.ModifyPasswordReq;
import com.cydalin.spotmau.user.bean.ModifyPasswordRes;
import com.cydalin.spotmau.user.bean.RegisterReq;
import com.cydalin.spotmau.user.bean.RegisterRes;
import com.cydalin.spotmau.user.bean.ResetPasswordReq;
import com.cydalin.spotmau.user.bean.SendRegisterCaptchaReq;
import com.cydalin.spotmau.user.bean.SendResetPwdCaptchaReq;
import com.cydalin.spotmau.user.bean.SetExtendInfoReq;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.bean.UserAddContactReq;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.bean.ValidateVerCodeReq;
import com.cydalin.spotmau.user.bean.ValidateVerCodeRes;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The paths begin with a slash, so Retrofit resolves them against the host root of the base URL
 * and drops any path the base URL carries.
 */
public interface UserApi {
    /**
     * The request's params array picks which extended items come back; by default only
     * user_area_item.
     */
    @POST("/user/get_extend_info/")
    Observable<ApiResponse<ZoneCommonListInfo>> getExtendInfo(@Body GetExtendInfoReq payload);

    /**
     * Sends the whole area-item map along with the token, and the reply carries no payload.
     */
    @POST("/user/set_extend_info/")
    Observable<ApiResponse<Void>> setExtendInfo(@Body SetExtendInfoReq payload);

    /**
     * account/add_new_contact/
     */
    @POST("/account/add_new_contact/")
    Observable<ApiResponse<ContactResult>> addNewContact(@Body UserAddContactReq payload);

    // user/get_base_info/
    @POST("/user/get_base_info/")
    Observable<ApiResponse<UserInfo>> getBaseInfo(@Body GetBaseInfoReq payload);

    // passport/login/
    @POST("/passport/login/")
    Observable<ApiResponse<UserInfo>> login(@Body LoginReq payload);

    /**
     * Unlike getBaseInfo, which looks a user up by user_id with no token, this sends the session
     * token and no user_id.
     */
    @POST("/account/get_user_info/")
    Observable<ApiResponse<UserInfo>> getUserInfo(@Body GetUserInfoReq payload);

    /**
     * The request carries only the token; the ContactResult reply holds a captcha_token,
     * information and sendType.
     */
    @POST("/account/supply_modify_contact/")
    Observable<ApiResponse<ContactResult>> supplyModifyContact(@Body ModifyContactReq payload);

    // account/modify_info/
    @POST("/account/modify_info/")
    Observable<ApiResponse<Void>> modifyInfo(@Body ModifyInfoReq payload);

    // account/modify_password/
    @POST("/account/modify_password/")
    Observable<ApiResponse<ModifyPasswordRes.ModifyPasswordResult>> modifyPassword(@Body ModifyPasswordReq payload);

    // passport/send_register_captcha/
    @POST("/passport/send_register_captcha/")
    Observable<ApiResponse<CaptchaToken>> sendRegisterCaptcha(@Body SendRegisterCaptchaReq payload);

    // passport/register/
    @POST("/passport/register/")
    Observable<ApiResponse<RegisterRes.RegisterResult>> register(@Body RegisterReq payload);

    // passport/logout/
    @POST("/passport/logout/")
    Observable<ApiResponse<Void>> logout(@Body BaseUserReq payload);

    // passport/send_resetpwd_captcha/
    @POST("/passport/send_resetpwd_captcha/")
    Observable<ApiResponse<CaptchaToken>> sendResetPwdCaptcha(@Body SendResetPwdCaptchaReq payload);

    // passport/reset_password/
    @POST("/passport/reset_password/")
    Observable<ApiResponse<UserInfo>> resetPassword(@Body ResetPasswordReq payload);

    // account/validate_ver_code/
    @POST("/account/validate_ver_code/")
    Observable<ApiResponse<ValidateVerCodeRes.ValidateVerCodeResult>> validateVerCode(@Body ValidateVerCodeReq payload);

    /**
     * Returns the bare ThirdPartyProfile instead of an ApiResponse wrapper, so no result
     * unwrapping applies, and it sends no body or token field.
     */
    @GET("/apis/v5/preference/profile")
    Observable<ThirdPartyProfile> getProfile();

    /**
     * Reuses ValidateVerCodeReq as its body, so it sends the same token, ver_code and
     * captcha_token fields as validateVerCode.
     */
    @POST("/account/validate_bind_success/")
    Observable<ApiResponse<Void>> validateBindSuccess(@Body ValidateVerCodeReq payload);

    /**
     * The host, such as the host of a LinkedAccount in the profile, fills the {host} path segment;
     * the untyped Object result means the reply is not mapped to a bean.
     */
    @DELETE("/apis/v5/preference/linkedaccounts/{host}")
    Observable<Object> deleteLinkedAccount(@Path("host") String host);
}
