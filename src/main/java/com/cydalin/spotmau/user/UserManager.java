/*
 * Holds the signed-in user's session as a process-wide singleton and sends account requests to a
 * UserService, saving tokens and passwords through UserTokenHelper as replies come back. init must
 * run before any method that reads userPrefs, context or appConfig. Captcha-backed flows depend on
 * call order: checkCode, sendVerificationCode, fetchCaptcha or fetchCaptchaByPhone store a captcha
 * token that registerAccount, bindEmail, verifyPasswordReset and service send later. login goes
 * through the GPB channel instead, and once it succeeds it registers this object for push events,
 * which onMessage turns into login hints, forced logout or password-change logout.
 */
package com.cydalin.spotmau.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo2;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.user.bean.ContactResult;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.UserInfoConverter;
import com.cydalin.spotmau.user.utils.UserTokenHelper;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.RxSchedulers;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 用户管理是使用单例模式进行用户用户数据访问的管理
 */
public class UserManager implements GpbApi.MessageListener, UserApi {

    /**
     * Set by init and used only to address and send broadcasts.
     */
    private Context context;
    /**
     * Store for the user token, login password, captcha token, uid and current user; it is null
     * until init, so any call that reads it before then throws NullPointerException.
     */
    private UserTokenHelper userPrefs;
    private AppConfig appConfig;
    /**
     * Starts as LoginFailed and is Loging while login or loginByAccount waits for a reply, which
     * AutoLoginService reads to skip overlapping attempts.
     */
    private LoginStatus loginStatus = LoginStatus.LoginFailed;

    public enum LoginStatus {
        LoginSu, LoginFailed, Loging
    }

    /**
     * Synchronized together with setLoginStatus so reply threads and AutoLoginService's handler
     * thread see the latest value.
     */
    public synchronized LoginStatus getLoginStatus() {
        return this.loginStatus;
    }

    private synchronized void setLoginStatus(LoginStatus status) {
        this.loginStatus = status;
    }

    /**
     * Holder idiom: the JVM builds the instance once, lazily and thread-safely, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private final static UserManager instance = new UserManager();
    }

    /**
     * Built together with the instance; account requests other than login go through it.
     */
    private UserService requestHelper = new UserService();

    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 初始化用户参数
     */
    public void init(Context context, UserTokenHelper prefs, AppConfig appConfig) {
        this.context = context;
        this.userPrefs = prefs;
        this.appConfig = appConfig;
    }

    private UserManager() {
    }

    /**
     * 取用户存储的UID
     */
    @Override
    public int getStoredUid() {
        return userPrefs.getUserId();
    }

    /**
     * 审请登录,根据提供的账户信息进行登录
     */
    @Override
    public void login(String loginName, String areaCode, String pwd, int default_profile_id,
                      String nickName, String faceUrl, String sign, final ResultCallback<UserInfo> callback) {
        // The listener is removed before the GPB request, so no push events reach this object
        // until a login succeeds; after a failure it stays removed.
        setLoginStatus(LoginStatus.Loging);
        final GpbApi gpbApi = ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi();
        gpbApi.removeMessageListener(this);
        gpbApi.login(loginName, areaCode, pwd, default_profile_id, new GpbApi.ResultCallback<UserInfo2>() {
            @Override
            public void onResult(final UserInfo2 userInfo, final int code, String msg) {
                // Observable.empty completes at once, so the action runs exactly once, on the
                // schedulers RxSchedulers.applySchedulers sets rather than directly inside the GPB
                // callback.
                RxSchedulers.applySchedulers(Observable.empty()).doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logs.verbose("UserManager", "login:" + code);
                        // Success needs both code 200 and a non-null payload; a 200 with null
                        // userInfo takes the failure path and reports 200 with null data.
                        if (code == 200 && userInfo != null) {
                            Logs.debug("UserManager", "login:" + userInfo + "");
                            setLoginStatus(LoginStatus.LoginSu);

                            userPrefs.saveUserToken(userInfo.user_token);

                            final UserInfo sUser = UserInfoConverter.fromPersonalInfo(userInfo);

                            if (sUser != null) {
                                // 保存用户ID到系统设置中
                                AppSettings.getInstance().setUserId("" + sUser.user_id);
                                // 保存用户到本地中
                                UserLocalStore.saveUser(sUser);

                                HttpHelper.setUserId("" + sUser.user_id);
                            }

                            // An empty pwd keeps the server-issued autolog_password instead: pwd
                            // "" with a converted user stores sUser.autolog_password, pwd "abc"
                            // stores "abc", and pwd "" with no converted user stores the empty
                            // pwd.
                            if (StringUtils.isEmpty(pwd) && sUser != null) {
                                userPrefs.saveLoginPassword(sUser.autolog_password);
                                Logs.debug("UserManager", "login autologPwd is null");
                            } else {
                                userPrefs.saveLoginPassword(pwd);
                                Logs.debug("UserManager", "login autologPwd is not null");
                            }

                            // The caller hears of success only when conversion produced a user,
                            // and the CoAP host id and push listener are set before that callback
                            // runs.
                            if (sUser != null) {
                                // 触发用户登录后的任务
                                CoapProxy.getInstance().setHostId(sUser.full_id, "" + sUser.user_id);
                                gpbApi.setMessageListener(UserManager.this);
                                if (callback != null) {
                                    callback.onResultCallback(code, sUser);
                                }
                            }
                        } else {
                            setLoginStatus(LoginStatus.LoginFailed);
                            Logs.error("UserManager", "登录请求失败:" + code);
                            if (callback != null) {
                                callback.onResultCallback(code, null);
                            }
                        }
                    }
                }).subscribe();

            }
        });
    }

    /**
     * 注册账号
     */
    @Override
    public void registerAccount(String loginName, String token,
                                String areaCode, String nickName, String pwd, final ResultCallback<UserInfo> callback) {
        // Sends the captcha token stored by an earlier captcha call, and a returned user's token
        // and autolog_password replace the stored ones whenever a user comes back.
        requestHelper.register(loginName, token, areaCode, nickName, userPrefs.getCaptchaToken(),
                appConfig.getBuildUpgradeType(), new ResultCallback<UserInfo>() {
                    @Override
                    public void onResultCallback(int status, UserInfo data) {
                        handleResult(status, data);
                    }

                    public void handleResult(int status, UserInfo sUser) {
                        if (sUser != null) {
                            userPrefs.saveUserToken(sUser.user_token);
                            userPrefs.saveLoginPassword(sUser.autolog_password);
                        }
                        if (callback != null) {
                            callback.onResultCallback(status, sUser);
                        }
                    }
                });
    }

    /**
     * 重置密码
     */
    @Override
    public void resetPassword(String phone, String areaCode, String pwd, final ResultCallback<String> callback) {
        // On a success code, the string the server returns is saved as the login password, and the
        // caller gets that same status and string.
        requestHelper.changePassword(phone, areaCode, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                handleResult(status, data);
            }

            // pwd 新密码
            public void handleResult(int status, String pwd1) {
                if (ResponseCodes.isSuccessCode(status)) {
                    userPrefs.saveLoginPassword(pwd1);
                }
                if (callback != null) {
                    callback.onResultCallback(status, pwd1);
                }
            }
        });
    }

    /**
     * 校验验证码，成功时保存返回的令牌
     */
    @Override
    public void checkCode(String phone, String areaCode, String full_id, final ResultCallback<String> callback) {
        // Only a success code saves the returned token as the captcha token, which registerAccount
        // and the other captcha-backed calls send later.
        requestHelper.requestSmsCaptcha(phone, areaCode, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                handleResult(status, data);
            }

            public void handleResult(int status, String token) {
                if (ResponseCodes.isSuccessCode(status)) {
                    userPrefs.saveCaptchaToken(token);
                }
                if (callback != null) {
                    callback.onResultCallback(status, token);
                }
            }
        });
    }

    /**
     * 使用账号登录
     */
    @Override
    public void loginByAccount(String loginName, String account, String password, String zone, final ResultCallback<UserInfo> callback) {
        // The session is marked Loging before the request goes out, so AutoLoginService skips any
        // attempt that overlaps it.
        setLoginStatus(loginStatus = LoginStatus.Loging);
        requestHelper.login(loginName, account, password, new ResultCallback<UserInfo>() {
            @Override
            public void onResultCallback(int status, UserInfo data) {
                handleResult(status, data);
            }

            public void handleResult(int status, UserInfo sUser) {
                // The user token is overwritten on every reply, with null when no user comes back.
                // The password is replaced only when the caller passed none; AutoLoginService
                // passes the saved password, so its stored value is left as it is.
                userPrefs.saveUserToken(sUser != null ? sUser.user_token : null);
                if (StringUtils.isEmpty(password)) {
                    userPrefs.saveLoginPassword(sUser != null ? sUser.autolog_password : null);
                }

                setLoginStatus(ResponseCodes.isSuccessCode(status) ? LoginStatus.LoginSu : LoginStatus.LoginFailed);
                if (callback != null) {
                    callback.onResultCallback(status, sUser);
                }
            }
        });
    }

    /**
     * 取当前用户数据
     */
    @Override
    public UserInfo getCurrentUser() {
        return userPrefs.getCurrentUser();
    }

    /**
     * 检查手机号是否已注册
     */
    @Override
    public void checkPhone(String phone, String full_id, final ResultCallback<Boolean> callback) {
        checkAccount(full_id, phone, null, callback);
    }

    /**
     * 检查邮箱是否已注册
     */
    @Override
    public void checkEmail(String email, String full_id, final ResultCallback<Boolean> callback) {
        checkAccount(full_id, null, email, callback);
    }

    /**
     * 获取家庭成员列表
     */
    @Override
    public void fetchFamilyList(String full_id, final ResultCallback<ThirdPartyProfile> callback) {
        requestHelper.getUserCenterInfo(callback);
    }

    /**
     * 验证重置密码邮件中实效
     */
    @Override
    public void verifyEmail(String full_id, String token, final ResultCallback<Boolean> callback) {
        // Forwards token to UserService.deleteAccount and hands the reply straight to callback.
        requestHelper.deleteAccount(token, callback);
    }

    /**
     * Sends a profile change (/account/modify_info/): checkEmail hands in the nickname as email,
     * checkPhone the avatar (Base64 JPEG) as loginName.
     */
    public void checkAccount(String full_id, String loginName, String email, final ResultCallback<Boolean> callback) {
        requestHelper.updateProfile(email, loginName, callback);
    }

    /**
     * 注销当前用户
     */
    @Override
    public void logout(String full_id, final ResultCallback<Boolean> callback) {
        doLogout(full_id, 0, callback);
    }

    /**
     * 注销当前用户
     *
     * @param full_id  用户ID（可为空）
     * @param reason   重登录 原因
     * @param callback 回调
     */
    public void doLogout(String full_id, int reason, final ResultCallback<Boolean> callback) {
        // The server logout is only started; local state is wiped at once without waiting for its
        // reply. Stored users, the token and the password are cleared, status drops to LoginFailed
        // and the GPB connection is closed, while callback goes only to the server request and
        // fires on its reply.
        requestHelper.logout(callback);
        UserLocalStore.clearUsers();
        userPrefs.saveUserToken(null);
        userPrefs.saveLoginPassword(null);
        setLoginStatus(LoginStatus.LoginFailed);
        ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi().disconnect();
    }

    /**
     * 当前用户的基本信息
     */
    @Override
    public void fetchUserInfo(String full_id, final ResultCallback<UserInfo> callback) {
        requestHelper.getUserInfo(callback);
    }

    /**
     * 获取个人中心详细信息
     */
    @Override
    public void fetchUserBaseInfo(String full_id, int source, final ResultCallback<UserBaseInfo> callback) {
        requestHelper.getUserBaseInfo(source, callback);
    }

    /**
     * 取验证码
     */
    @Override
    public void sendVerificationCode(String phone, String areaCode, String full_id, final ResultCallback<String> callback) {
        // The token is saved only for a success status with a non-empty token, so a blank reply
        // keeps the previous captcha token.
        requestHelper.requestCaptchaToken(phone, areaCode, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                handleResult(status, data);
            }

            // token 验证码
            public void handleResult(int status, String token) {
                if (ResponseCodes.isSuccessCode(status)) {
                    if (!TextUtils.isEmpty(token)) {
                        userPrefs.saveCaptchaToken(token);
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(status, token);
                }
            }
        });
    }

    /**
     * 取图形验证码
     */
    @Override
    public void fetchCaptcha(String full_id, final ResultCallback<ContactResult> callback) {
        // Unlike checkCode, any non-null result saves its captcha_token, whatever the status.
        requestHelper.getAccountInfo(new ResultCallback<ContactResult>() {
            @Override
            public void onResultCallback(int status, ContactResult data) {
                handleResult(status, data);
            }

            public void handleResult(int status, ContactResult vcs) {
                if (vcs != null) {
                    userPrefs.saveCaptchaToken(vcs.captcha_token);
                }
                if (callback != null) {
                    callback.onResultCallback(status, vcs);
                }
            }
        });
    }

    /**
     * 取图形验证码
     */
    @Override
    public void fetchCaptchaByPhone(String phone, String areaCode, String source, String full_id, final ResultCallback<ContactResult> callback) {
        requestHelper.modifyBindInfo(phone, areaCode, source, new ResultCallback<ContactResult>() {
            @Override
            public void onResultCallback(int status, ContactResult data) {
                handleResult(status, data);
            }

            public void handleResult(int status, ContactResult vcs) {
                if (vcs != null) {
                    userPrefs.saveCaptchaToken(vcs.captcha_token);
                }
                if (callback != null) {
                    callback.onResultCallback(status, vcs);
                }
            }
        });
    }

    /**
     * 注册绑定当前账户的邮箱
     */
    @Override
    public void bindEmail(String email, String full_id, final ResultCallback<String> callback) {
        // The captcha token saved by an earlier captcha call is read at request time and sent with
        // the email.
        requestHelper.verifyBindCode(email, userPrefs.getCaptchaToken(), callback);
    }

    /**
     * 证网址用失效
     */
    @Override
    public void verifyPasswordReset(String full_id, String token, final ResultCallback<Boolean> callback) {
        // Like bindEmail, this sends the currently stored captcha token together with token.
        requestHelper.confirmVerifyCode(token, userPrefs.getCaptchaToken(), callback);
    }

    /**
     * 取配置参数
     */
    @Override
    public void fetchAppConfig(String full_id, final ResultCallback<ZoneCommonListInfo> callback) {
        requestHelper.getUserAreaInfo(callback);
    }

    /**
     * 修改配置参数
     */
    @Override
    public void updateSettings(String full_id, Map<String, ZoneCommonListInfo.ZoneCommonInfo> options, final ResultCallback<Boolean> callback) {
        requestHelper.updateUserArea(options, callback);
    }

    /**
     * Sends the stored captcha token, and a returned user replaces the saved token and password,
     * as in registerAccount.
     */
    @Override
    public void service(String loginName, String phone, String areaCode, String full_id, final ResultCallback<UserInfo> callback) {
        requestHelper.resetPassword(loginName, phone, areaCode, userPrefs.getCaptchaToken(), new ResultCallback<UserInfo>() {
            @Override
            public void onResultCallback(int status, UserInfo data) {
                handleResult(status, data);
            }

            public void handleResult(int status, UserInfo sUser) {
                if (sUser != null) {
                    userPrefs.saveUserToken(sUser.user_token);
                    userPrefs.saveLoginPassword(sUser.autolog_password);
                }
                if (callback != null) {
                    callback.onResultCallback(status, sUser);
                }
            }
        });
    }

    @Override
    public void onMessage(PushMessage message) {
        Logs.debug(TAG, "GPB event " + message.getType() + " " + message.getStatus());
        // Type 9 carries a login result and type 11 carries session events; any other type, or any
        // other type-11 status, is ignored.
        switch (message.getType()) {
            case 9:
                handleLoginResult(message.getStatus());
                break;
            case 11:
                // 处理被挤占
                if (message.getStatus() == 1218) { // 1218被人挤占
                    forceLogout();
                } else if (message.getStatus() == 1213) { // 1213 密码已修改
                    notifyPasswordChanged();
                }

                break;
        }
    }

    private static final String TAG = "UserManager";

    // 用户被强制登出,收到被挤占消息
    public void forceLogout() {
        // The dialog broadcast goes out before local logout starts, and doLogout gets reason 1054
        // and no callback, so the server logout reply is not reported to anyone.
        UserInfoConverter.initialized = true;

        // 显示被挤占的提示窗口
        Intent intent = new Intent("com.cydalin.com.SHOW_LOGOUT_DIALOG");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
        context.sendBroadcast(intent);

        doLogout(null, 1054, null);
    }

    // 用户帐号被修改了密码
    public void notifyPasswordChanged() {
        // Follows the same pattern as forceLogout, with the password-change action and reason 0.
        Intent intent = new Intent("com.cydalin.user.changepwd");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
        context.sendBroadcast(intent);
        doLogout(null, 0, null);
    }

    /**
     * Status 1223 sends the same wrong-password action AutoLoginService uses. Status 200
     * re-registers the stored user's host id with CoapProxy, and other statuses do nothing.
     */
    public void handleLoginResult(int status) {
        if (status == 1223) {
            Intent intent = new Intent("com.cydalin.user.autolog_errpwd");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
            context.sendBroadcast(intent);
        } else if (200 == status) {
            UserInfo user = getCurrentUser();
            if (user != null) {
                CoapProxy.getInstance().setHostId(user.full_id, "" + user.user_id);
            }
        }
    }

}
