/*
 * Decides whether fingerprint login can be offered, and performs password login against the user
 * session component with automatic retries. The checks read fingerprint state from
 * FingerprintHelper and the saved password from TokenUtils. login starts loginWithRetry at attempt
 * 0. Each non-200 response either ends the chain and reports the status, or calls loginWithRetry
 * again with the count raised by one. On status 200, onLoginSuccess saves the login name, reports
 * the message token, may start an avatar download and then reports the user info.
 */
package com.cydalin.ui.usr.utils;

import android.graphics.Bitmap;

import com.cydalin.helper.AvatarDownloader;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.BitmapReadyListener;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.message.MessageTokenUtils;

/**
 * 登录工具类，支持：密码登录 和 指纹登录
 */
public class LoginHelper {

    /**
     * 指纹登录是否有效
     * 指纹硬件是否可用，指纹登录是否开启，是否保存登录账号密码，指纹管理是否有效
     * true : 有效，  false ： 无效
     */
    public static boolean isLoginValid() {
        // All four conditions must hold; the last clause accepts either listening being on or the
        // delete hint being enabled.
        return FingerprintHelper.isFingerprintHardwareAvailable() &&
                FingerprintHelper.isFingerprintLoginEnabled() &&
                !StringUtils.isEmpty(TokenUtils.getLoginPassword()) &&
                (FingerprintHelper.isFingerprintListening() || FingerprintHelper.isDeleteHintEnabled());
    }

    /**
     * 刷新指纹登录是否有效状态
     * 如果指纹硬件可用，指纹登录开启，指纹监听打开，指纹删除提示未开启，
     * 则调用 setDeleteHintEnabled(false)
     */
    public static void refreshLoginState() {
        if (FingerprintHelper.isFingerprintHardwareAvailable() &&
                FingerprintHelper.isFingerprintLoginEnabled() &&
                FingerprintHelper.isFingerprintListening() &&
                !FingerprintHelper.isDeleteHintEnabled()) {
            FingerprintHelper.setDeleteHintEnabled(false);
        }
    }

    /**
     * 是否已登录
     * 指纹硬件有效，开启了指纹登录，用户已保存登录密码
     * true: 登录      false: 未登录
     */
    public static boolean isLoggedIn() {
        // Same as isLoginValid without the listening or delete-hint clause, so it can be true
        // while isLoginValid is false.
        return FingerprintHelper.isFingerprintHardwareAvailable() &&
                FingerprintHelper.isFingerprintLoginEnabled() &&
                !StringUtils.isEmpty(TokenUtils.getLoginPassword());
    }


    /**
     * 登录
     * 最多尝试三次，如果登录成功，保存登录账号名称；如果用户头像需要更新，下载头像并更新MD5值；
     * 最后返回登录成功的用户信息
     *
     * @param loginName  用户名
     * @param byPhone    是否以手机登录
     * @param password   密码
     * @param callback   回调
     */
    public static void login(String loginName, String password, boolean byPhone, ResultCallback<UserInfo> callback) {
        loginWithRetry(loginName, password, byPhone, 0, callback);
    }

    /**
     * 密码登录，最多尝试3次，如果登录成功，保存登录账号名称；如果用户头像需要更新，下载头像并更新MD5值；
     * 最后返回登录成功的用户信息，如果登录失败返回失败的状态
     *
     * @param loginName  用户名
     * @param byPhone    是否以手机登录
     * @param password   密码
     * @param retryCount 重试次数初始值0
     * @param callback   回调
     */
    private static void loginWithRetry(final String loginName, final String password, final boolean byPhone, final int retryCount, final ResultCallback<UserInfo> callback) {
        // Fetches UserSession again on every attempt, retries included. With byPhone the password
        // goes into the next argument slot instead of the password slot, so exactly one of the two
        // is non-null.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // 获取全局用户管理类，此处用以实现用户登录
        userSession.getUserConfig().login(loginName, byPhone ? null : password, byPhone ? password : null, 86400, null, null, "userlogin",
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int status, Object result) {
                        handleResult(status, (UserInfo) result);
                    }

                    public void handleResult(int status, UserInfo userInfo) {
                        Logs.debug("UserLoginHelper", "status" + status + "times:" + retryCount);
                        //登录成功
                        if (200 == status) {
                            onLoginSuccess(userInfo, loginName, callback);
                            return;
                        }
                        // These statuses end the chain at once; any other non-200 status retries
                        // until retryCount reaches 2. Example: status 500 on attempt 0 retries
                        // with 1, then again with 2, and the third 500 is reported, so at most
                        // three requests are sent.
                        if (403 == status ||
                                404 == status ||
                                505 == status ||
                                506 == status ||
                                507 == status ||
                                508 == status ||
                                202 == status ||
                                retryCount >= 2) {
                            // A failure is reported with its status and a null result.
                            if (callback != null) {
                                callback.onResultCallback(status, null);
                            }
                        } else if (retryCount < 2) {
                            loginWithRetry(loginName, password, byPhone, retryCount + 1, callback);
                        }

                    }
                });
    }

    /**
     * 登录成功后的处理：保存登录账号名称；如果用户头像需要更新，下载头像并更新MD5值；
     *
     * @param userInfo  登录成功的用户信息
     * @param loginName 用户名
     * @param callback  回调
     */
    private static void onLoginSuccess(final UserInfo userInfo, String loginName, final ResultCallback<UserInfo> callback) {
        // The token report and saving the login name both run before the callback, so the name is
        // stored by the time the caller hears of success.
        MessageTokenUtils.reportToken();
        TokenUtils.saveLoginName(loginName);

        // The avatar download is asynchronous, and the new MD5 is stored only once the bitmap is
        // ready.
        if (AvatarUtils.needAvatarUpdate(userInfo.avatar, userInfo.user_id, userInfo.md5File))  //需要更新头像
        {
            AvatarDownloader.downloadAvatar(userInfo, new BitmapReadyListener()//下载头像
            {
                @Override
                public void onBitmapReady(Bitmap bitmap, String filepath) {
                    AvatarUtils.setAvatarMD5(userInfo.md5File);
                }
            });
        }

        // Fires immediately with 200, without waiting for the avatar download to finish.
        if (callback != null) {
            callback.onResultCallback(200, userInfo);
        }
    }
}
