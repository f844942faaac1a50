/*
 * Exposes the account operations of a user backend as asynchronous methods that report back
 * through a ResultCallback. Each method fills a request bean, asks ApiServiceFactory for a
 * UserApi, passes the call through RxSchedulers.applySchedulers and subscribes an anonymous
 * Observer. The Observer turns the reply into a status code plus a value: 200 with the payload on
 * success, or another code with null or false otherwise. Errors the stream signals go through
 * HttpHelper.toErrorCode instead. The class keeps no fields, so calls share no state here. Tokens
 * pass between calls only through the caller, for example the captcha_token from a captcha request
 * that register or resetPassword sends back.
 */
package com.cydalin.spotmau.user;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.RxSchedulers;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.bean.GetExtendInfoReq;
import com.cydalin.spotmau.user.bean.CaptchaToken;
import com.cydalin.spotmau.user.bean.LoginReq;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.bean.GetUserInfoReq;
import com.cydalin.spotmau.user.bean.ModifyContactReq;
import com.cydalin.spotmau.user.bean.UserAddContactReq;
import com.cydalin.spotmau.user.bean.ModifyInfoReq;
import com.cydalin.spotmau.user.bean.ModifyPasswordReq;
import com.cydalin.spotmau.user.bean.ModifyPasswordRes;
import com.cydalin.spotmau.user.bean.SendRegisterCaptchaReq;
import com.cydalin.spotmau.user.bean.RegisterReq;
import com.cydalin.spotmau.user.bean.RegisterRes;
import com.cydalin.spotmau.user.bean.BaseUserReq;
import com.cydalin.spotmau.user.bean.SendResetPwdCaptchaReq;
import com.cydalin.spotmau.user.bean.ResetPasswordReq;
import com.cydalin.spotmau.user.bean.ValidateVerCodeReq;
import com.cydalin.spotmau.user.bean.ValidateVerCodeRes;
import com.cydalin.spotmau.user.bean.SetExtendInfoReq;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.bean.GetBaseInfoReq;
import com.cydalin.spotmau.user.bean.ContactResult;
import com.cydalin.spotmau.user.service.UserApi;
import com.cydalin.spotmau.user.utils.UserInfoConverter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * Has no fields and no explicit constructor, so one instance can serve any number of calls. Every
 * method asks ApiServiceFactory for a UserApi on each call rather than holding one.
 */
public class UserService {
    /**
     * Signs in with a password, an autolog_password or both, and delivers the server's UserInfo
     * unchanged. Any status other than 200 reaches the callback with null, and a null reply
     * wrapper is reported as 1007.
     */
    public void login(String username, String password, String autolog_password, final ResultCallback<UserInfo> callback) {
        LoginReq loginReq = new LoginReq();
        loginReq.username = username;
        // An empty password is not copied, so a caller who only has the autolog_password can pass
        // an empty string here and the field keeps whatever LoginReq starts with.
        if (!StringUtils.isEmpty(password))
            loginReq.password = password;

        // The same skip applies here. The autolog_password that changePassword delivers is a value
        // of the kind this parameter takes.
        if (!StringUtils.isEmpty(autolog_password))
            loginReq.autolog_password = autolog_password;
        // 24 * 60 * 60 = 86400, the number of seconds in a day. It is sent on every login,
        // whichever credential is used.
        loginReq.expired_time = 24 * 60 * 60;

        // The config asks for HTTPS and an RxJava-returning service. Every V4 call in this class
        // observes an ApiResponse wrapper with a status, while the two V5 user-center calls
        // observe bare bodies.
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.login(loginReq))
                .subscribe(new Observer<ApiResponse<UserInfo>>() {
                    // The Disposable is not kept, so nothing in this class can cancel a request
                    // once it starts. The callback still fires if the caller no longer needs it.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<UserInfo> userInfoApiResponse) {
                        // Only status 200 counts as success. The result is passed through without
                        // a null check, so a caller can receive (200, null).
                        if (userInfoApiResponse != null && 200 == userInfoApiResponse.status) {
                            UserInfo userInfo = userInfoApiResponse.result;
                            if (callback != null)
                                callback.onResultCallback(200, userInfo);
                        } else if (callback != null) {
                            // The server's status is forwarded whatever it is. 1007 is used only
                            // when the wrapper itself is null.
                            int errorCode = userInfoApiResponse !=null ? userInfoApiResponse.status : 1007;
                            callback.onResultCallback(errorCode, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Success and failure reach the same callback and differ only by the code.
                        // Errors signalled by the stream become an int through
                        // HttpHelper.toErrorCode and are paired with null.
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    // Results are delivered only in onNext. If the stream completed without
                    // emitting, the callback would never be called.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends an empty BaseUserReq and reports a Boolean. The value is (200, true) for status 200
     * and (status or 1007, false) otherwise, so the callback never receives a null Boolean.
     */
    public void logout(final ResultCallback<Boolean> callback) {
        BaseUserReq logout = new BaseUserReq();
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.logout(logout))
                .subscribe(new Observer<ApiResponse<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<Void> voidApiResponse) {
                        // The null check wraps both branches, so with no callback the reply is not
                        // examined at all.
                        if (callback != null) {
                            if (voidApiResponse != null && voidApiResponse.status == 200) {
                                callback.onResultCallback(200, true);
                            } else {
                                int errorCode = voidApiResponse != null ? voidApiResponse.status : 1007;
                                callback.onResultCallback(errorCode, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures through onError also report false, never null, to match the
                        // onNext branches.
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null) {
                            callback.onResultCallback(errorCode, false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server to send a registration captcha for this username and register_type, and
     * hands back only the captcha_token string from the reply. register sends a field of the same
     * name, so the caller keeps this token between the two calls.
     */
    public void requestCaptchaToken(String username, String register_type, final ResultCallback<String> callback) {
        SendRegisterCaptchaReq captchaReq = new SendRegisterCaptchaReq();
        captchaReq.register_type = register_type;
        captchaReq.username = username;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.sendRegisterCaptcha(captchaReq))
                .subscribe(new Observer<ApiResponse<CaptchaToken>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<CaptchaToken> tokenApiResponse) {
                        // A 200 reply whose result is null still reaches the callback as (200,
                        // null). Callers must check the token for null even on success.
                        if (tokenApiResponse != null && 200 == tokenApiResponse.status) {
                            CaptchaToken token = tokenApiResponse.result;
                            if (callback != null)
                                callback.onResultCallback(200, token != null ? token.captcha_token : null);
                        } else {
                            // A null wrapper is reported here as -1, not the 1007 that login uses.
                            // Code that compares failure codes across this class must allow for
                            // both values.
                            if (callback != null)
                                callback.onResultCallback(tokenApiResponse != null ? tokenApiResponse.status : -1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies all six arguments into RegisterReq unchanged, with no empty checks, unlike login.
     * That includes the captcha the user entered and the token from requestCaptchaToken. The reply
     * is converted so that callers receive the same UserInfo type as login.
     */
    public void register(String username, String password, String register_type, String captcha, String captcha_token, String platform, final ResultCallback<UserInfo> callback) {
        RegisterReq registerReq = new RegisterReq();
        registerReq.username = username;
        registerReq.password = password;
        registerReq.register_type = register_type;
        registerReq.captcha = captcha;
        registerReq.captcha_token = captcha_token;
        registerReq.platform = platform;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.register(registerReq))
                .subscribe(new Observer<ApiResponse<RegisterRes.RegisterResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<RegisterRes.RegisterResult> registerResultApiResponse) {
                        if (registerResultApiResponse != null && 200 == registerResultApiResponse.status) {
                            // The reply type is RegisterRes.RegisterResult, not UserInfo, so it
                            // goes through UserInfoConverter.fromUserSession. The converter is
                            // called with whatever result the 200 reply carried.
                            UserInfo userInfo = UserInfoConverter.fromUserSession(registerResultApiResponse.result);
                            if (callback != null)
                                callback.onResultCallback(200, userInfo);
                        } else {
                            // A null wrapper maps to -1, and a non-200 status is forwarded with
                            // null.
                            if (callback != null)
                                callback.onResultCallback(registerResultApiResponse != null ? registerResultApiResponse.status : -1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the current and new password. On success it delivers the autolog_password from the
     * reply, which is the kind of value login accepts in place of a password.
     */
    public void changePassword(String password, String new_password, final ResultCallback<String> callback) {
        ModifyPasswordReq modifyPasswordReq = new ModifyPasswordReq();
        modifyPasswordReq.password = password;
        modifyPasswordReq.new_password = new_password;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.modifyPassword(modifyPasswordReq))
                .subscribe(new Observer<ApiResponse<ModifyPasswordRes.ModifyPasswordResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<ModifyPasswordRes.ModifyPasswordResult> modifyPasswordResultApiResponse) {
                        // Unlike most methods here, success also requires a non-null result. A 200
                        // reply with no result falls to the else branch and is reported as (200,
                        // null), so the code alone does not tell success from failure.
                        if (modifyPasswordResultApiResponse != null && modifyPasswordResultApiResponse.result != null && 200 == modifyPasswordResultApiResponse.status) {
                            String password = modifyPasswordResultApiResponse.result.autolog_password;
                            if (callback != null)
                                callback.onResultCallback(200, password);
                        } else {
                            if (callback != null) {
                                // The reported code is the server status, or -1 when the wrapper
                                // is null.
                                callback.onResultCallback(modifyPasswordResultApiResponse != null ? modifyPasswordResultApiResponse.status : -1, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the reset-password captcha request with a caller-chosen type string. As in
     * requestCaptchaToken, only the captcha_token of the reply is returned, and resetPassword
     * takes a captcha_token argument.
     */
    public void requestSmsCaptcha(String username, String type, final ResultCallback<String> callback) {
        SendResetPwdCaptchaReq resetPwdCaptchaReq = new SendResetPwdCaptchaReq();
        resetPwdCaptchaReq.username = username;
        resetPwdCaptchaReq.type = type;

        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.sendResetPwdCaptcha(resetPwdCaptchaReq))
                .subscribe(new Observer<ApiResponse<CaptchaToken>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<CaptchaToken> captchaTokenApiResponse) {
                        // As in requestCaptchaToken, a 200 reply with a null result yields (200,
                        // null).
                        if (captchaTokenApiResponse != null && 200 == captchaTokenApiResponse.status) {
                            CaptchaToken captchaToken = captchaTokenApiResponse.result;
                            if (callback != null)
                                callback.onResultCallback(200, captchaToken != null ? captchaToken.captcha_token : null);
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(captchaTokenApiResponse != null ? captchaTokenApiResponse.status : -1, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the username, new password, entered captcha and its captcha_token, then delivers the
     * reply's UserInfo unchanged. The fields are only read when the request is sent, so the order
     * of the assignments below has no effect.
     */
    public void resetPassword(String username, String new_password, String captcha, String captcha_token, final ResultCallback<UserInfo> callback) {
        ResetPasswordReq resetPasswordReq = new ResetPasswordReq();
        resetPasswordReq.captcha = captcha;
        resetPasswordReq.username = username;
        resetPasswordReq.new_password = new_password;
        resetPasswordReq.captcha_token = captcha_token;

        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.resetPassword(resetPasswordReq))
                .subscribe(new Observer<ApiResponse<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<UserInfo> userInfoApiResponse) {
                        // Success needs only status 200. The result may be null, and a null
                        // wrapper maps to -1.
                        if (userInfoApiResponse != null && 200 == userInfoApiResponse.status) {
                            UserInfo userInfo = userInfoApiResponse.result;
                            if (callback != null)
                                callback.onResultCallback(200, userInfo);
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(userInfoApiResponse != null ? userInfoApiResponse.status : -1, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the name and avatar strings exactly as given, with no checks on either, and reports a
     * Boolean outcome in the same shape as logout.
     */
    public void updateProfile(String name, String avatar, final ResultCallback<Boolean> callback) {
        ModifyInfoReq modifyInfoReq = new ModifyInfoReq();
        modifyInfoReq.avatar = avatar;
        modifyInfoReq.name = name;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.modifyInfo(modifyInfoReq))
                .subscribe(new Observer<ApiResponse<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<Void> voidApiResponse) {
                        if (callback != null) {
                            // The Boolean is true only for status 200. Any other status, or 1007
                            // for a null wrapper, comes back with false.
                            if (voidApiResponse != null && voidApiResponse.status == 200) {
                                callback.onResultCallback(200, true);
                            } else {
                                int errorCode = voidApiResponse != null ? voidApiResponse.status : 1007;
                                callback.onResultCallback(errorCode, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null) {
                            callback.onResultCallback(errorCode, false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends an empty GetUserInfoReq, so this method names no user. The reply's UserInfo is
     * forwarded as received.
     */
    public void getUserInfo(final ResultCallback<UserInfo> callback) {
        GetUserInfoReq userInfoReq = new GetUserInfoReq();
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.getUserInfo(userInfoReq))
                .subscribe(new Observer<ApiResponse<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<UserInfo> userInfoApiResponse) {
                        // The result is forwarded directly, so (200, null) is possible. A null
                        // wrapper is reported as -1.
                        if (userInfoApiResponse != null && 200 == userInfoApiResponse.status) {
                            if (callback != null)
                                callback.onResultCallback(200, userInfoApiResponse.result);
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(userInfoApiResponse != null ? userInfoApiResponse.status : -1, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Calls supplyModifyContact with a fresh, empty ModifyContactReq and hands the ContactResult
     * back unchanged. Nothing the caller supplies is sent.
     */
    public void getAccountInfo(final ResultCallback<ContactResult> callback) {
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.supplyModifyContact(new ModifyContactReq()))
                .subscribe(new Observer<ApiResponse<ContactResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<ContactResult> contactResultApiResponse) {
                        // Only the status is checked, so the ContactResult passed on at 200 may be
                        // null.
                        if (contactResultApiResponse != null && 200 == contactResultApiResponse.status) {
                            ContactResult contactResult = contactResultApiResponse.result;
                            if (callback != null)
                                callback.onResultCallback(200, contactResult);
                        } else {
                            if (callback != null)
                                callback.onResultCallback(contactResultApiResponse != null ? contactResultApiResponse.status : -1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends a verification code with its captcha_token and, on success, delivers the bind_token
     * from the reply. modifyBindInfo takes a bind_token argument, so in a contact change this call
     * comes before it.
     */
    public void verifyBindCode(String ver_code, String captcha_token, final ResultCallback<String> callback) {
        ValidateVerCodeReq validateVerCodeReq = new ValidateVerCodeReq();
        validateVerCodeReq.ver_code = ver_code;
        validateVerCodeReq.captcha_token = captcha_token;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.validateVerCode(validateVerCodeReq))
                .subscribe(new Observer<ApiResponse<ValidateVerCodeRes.ValidateVerCodeResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<ValidateVerCodeRes.ValidateVerCodeResult> validateVerCodeResultApiResponse) {
                        // Success requires a non-null result as well as status 200. A 200 reply
                        // with no result is reported as (200, null), the same outcome
                        // changePassword gives.
                        if (validateVerCodeResultApiResponse != null && validateVerCodeResultApiResponse.result != null && 200 == validateVerCodeResultApiResponse.status) {
                            String bind_token = validateVerCodeResultApiResponse.result.bind_token;
                            if (callback != null)
                                callback.onResultCallback(200, bind_token);
                        } else {
                            if (callback != null)
                                callback.onResultCallback(validateVerCodeResultApiResponse != null ? validateVerCodeResultApiResponse.status : -1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends a bind_token, the new contact value in information and a modify_type string through
     * addNewContact. None of the three is checked, and the ContactResult comes back unchanged.
     */
    public void modifyBindInfo(String bind_token, String information, String modify_type, final ResultCallback<ContactResult> callback) {
        UserAddContactReq modifyContactReq = new UserAddContactReq();
        modifyContactReq.bind_token = bind_token;
        modifyContactReq.information = information;
        modifyContactReq.modify_type = modify_type;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.addNewContact(modifyContactReq))
                .subscribe(new Observer<ApiResponse<ContactResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<ContactResult> contactResultApiResponse) {
                        // The status alone decides success. The result may still be null, and a
                        // null wrapper maps to -1.
                        if (contactResultApiResponse != null && 200 == contactResultApiResponse.status) {
                            ContactResult contactResult = contactResultApiResponse.result;
                            if (callback != null)
                                callback.onResultCallback(200, contactResult);
                        } else {
                            if (callback != null)
                                callback.onResultCallback(contactResultApiResponse != null ? contactResultApiResponse.status : -1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the same ValidateVerCodeReq as verifyBindCode but sends it to validateBindSuccess.
     * Only whether the status was 200 is reported, and any body is discarded.
     */
    public void confirmVerifyCode(String ver_code, String captcha_token, final ResultCallback<Boolean> callback) {
        ValidateVerCodeReq validateVerCodeReq = new ValidateVerCodeReq();
        validateVerCodeReq.ver_code = ver_code;
        validateVerCodeReq.captcha_token = captcha_token;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.validateBindSuccess(validateVerCodeReq))
                .subscribe(new Observer<ApiResponse<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<Void> voidApiResponse) {
                        if (callback != null) {
                            // The fallback for a null wrapper here is 1007, unlike the -1 that
                            // verifyBindCode uses for the same request type.
                            if (voidApiResponse != null && voidApiResponse.status == 200) {
                                callback.onResultCallback(200, true);
                            } else {
                                int errorCode = voidApiResponse != null ? voidApiResponse.status : 1007;
                                callback.onResultCallback(errorCode, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null) {
                            callback.onResultCallback(errorCode, false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Uses the V5 factory with the userCenter option. Its getProfile reply is a bare
     * ThirdPartyProfile rather than an ApiResponse, so there is no status field to check.
     */
    public void getUserCenterInfo(final ResultCallback<ThirdPartyProfile> callback) {
        UserApi service = ApiServiceFactory.createServiceV5(UserApi.class, new ApiConfig.Builder().https(true).userCenter().rxjava().build());
        RxSchedulers.applySchedulers(service.getProfile())
                .subscribe(new Observer<ThirdPartyProfile>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ThirdPartyProfile thirdPartyProfile) {
                        // Every emitted profile is reported as 200, so server-side failures are
                        // visible to the caller only when they arrive through onError.
                        if (callback != null) {
                            callback.onResultCallback(200, thirdPartyProfile);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the user-center service go through the same
                        // HttpHelper.toErrorCode mapping as the V4 calls.
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends an empty GetExtendInfoReq to getExtendInfo and delivers the ZoneCommonListInfo of the
     * reply.
     */
    public void getUserAreaInfo(final ResultCallback<ZoneCommonListInfo> callback) {
        GetExtendInfoReq extendInfoReq = new GetExtendInfoReq();
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.getExtendInfo(extendInfoReq))
                .subscribe(new Observer<ApiResponse<ZoneCommonListInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<ZoneCommonListInfo> listInfoApiResponse) {
                        // With no callback, the method returns before looking at the reply.
                        // Otherwise a 200 result is passed on even when it is null.
                        if (callback == null) return;
                        if (listInfoApiResponse != null && 200 == listInfoApiResponse.status) {
                            callback.onResultCallback(200, listInfoApiResponse.result);
                        } else {
                            // The server's status is forwarded; a null response is reported as
                            // 1007.
                            callback.onResultCallback(listInfoApiResponse != null ? listInfoApiResponse.status : 1007, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Places the caller's map into SetExtendInfoReq as user_area_item and reports success as a
     * Boolean. The value type ZoneCommonListInfo.ZoneCommonInfo is nested in the type that
     * getUserAreaInfo returns.
     */
    public void updateUserArea(Map<String, ZoneCommonListInfo.ZoneCommonInfo> user_area_item, final ResultCallback<Boolean> callback) {
        SetExtendInfoReq setInfo = new SetExtendInfoReq();
        setInfo.user_area_item = user_area_item;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.setExtendInfo(setInfo))
                .subscribe(new Observer<ApiResponse<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<Void> voidApiResponse) {
                        if (callback != null) {
                            // The outcome is true only for status 200. Other statuses, or 1007 for
                            // a null wrapper, are reported with false.
                            if (voidApiResponse != null && voidApiResponse.status == 200) {
                                callback.onResultCallback(200, true);
                            } else {
                                int errorCode = voidApiResponse != null ? voidApiResponse.status : 1007;
                                callback.onResultCallback(errorCode, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null) {
                            callback.onResultCallback(errorCode, false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks getBaseInfo about one user_id. The reply is typed ApiResponse<UserInfo>, and
     * UserInfoConverter.toBaseInfo turns it into the UserBaseInfo the callback expects.
     */
    public void getUserBaseInfo(int user_id, final ResultCallback<UserBaseInfo> callback) {
        GetBaseInfoReq baseInfoReq = new GetBaseInfoReq();
        baseInfoReq.user_id = user_id;
        UserApi service = ApiServiceFactory.createServiceV4(UserApi.class, new ApiConfig.Builder().https(true).rxjava().build());
        RxSchedulers.applySchedulers(service.getBaseInfo(baseInfoReq))
                .subscribe(new Observer<ApiResponse<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<UserInfo> userInfoApiResponse) {
                        // toBaseInfo runs on whatever result a 200 reply holds, null included.
                        // What it returns in that case depends on the converter.
                        if (userInfoApiResponse != null && 200 == userInfoApiResponse.status) {
                            if (callback != null)
                                callback.onResultCallback(200, UserInfoConverter.toBaseInfo(userInfoApiResponse.result));
                        } else if (callback != null) {
                            // Failure codes follow login: the server status, or 1007 when the
                            // wrapper is null.
                            int errorCode = userInfoApiResponse != null ? userInfoApiResponse.status : 1007;
                            callback.onResultCallback(errorCode, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.toErrorCode(e);
                        if (callback != null)
                            callback.onResultCallback(errorCode, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Calls the user-center deleteLinkedAccount with the account string as given. The reply is
     * typed Object and is never read.
     */
    public void deleteAccount(String account, final ResultCallback<Boolean> callback) {
        UserApi service = ApiServiceFactory.createServiceV5(UserApi.class, new ApiConfig.Builder().https(true).userCenter().rxjava().build());
        RxSchedulers.applySchedulers(service.deleteLinkedAccount(account))
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Any emitted item counts as success and yields (200, true). Only onError
                        // produces false.
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            // Here the error code is computed only when a callback exists.
                            // Otherwise it uses the same mapping as every other method.
                            callback.onResultCallback(HttpHelper.toErrorCode(e), false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
