/*
 * Persists login data for the current user in the app settings: the auth token, captcha token,
 * login name and an encrypted login password. getCurrentUser joins the user record from
 * UserLocalStore with the stored token, and getUserId builds on it. Saving the user token also
 * passes it to HttpHelper, so the settings and the HTTP layer hold the same value.
 */
package com.cydalin.spotmau.user.utils;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;

/**
 * token工具
 */
public class TokenUtils {

    public static void saveUserToken(String token) {
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.USER, "user_token", token);
        // 设置认证Token
        HttpHelper.setAuthToken(token);
    }

    public static String getUserToken() {
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.USER, "user_token");
    }

    public static void saveCaptchaToken(String token) {
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.USER, "captchaToken", token);
    }

    public static String getCaptchaToken() {
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.USER, "captchaToken");
    }

    public static void saveLoginName(String loginName) {
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.USER, "login_name", loginName);
    }

    public static String getLoginName() {
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.USER, "login_name");
    }

    public static int getUserId() {
        // Returns -1 when no valid user is loaded.
        UserInfo userInfo = getCurrentUser();
        if (userInfo != null) {
            return userInfo.user_id;
        }
        return -1;
    }

    /**
     * 获取当前登录用户
     *
     * @return
     */
    public static UserInfo getCurrentUser() {
        UserInfo userInfo = UserLocalStore.loadUser();
        // Only a user with a positive id counts as logged in. The token from settings replaces
        // whatever token the loaded record carried.
        if (userInfo != null && userInfo.user_id > 0) {
            userInfo.user_token = getUserToken();

            return userInfo;
        }

        return null;
    }

    public static void saveLoginPassword(String password) {
        if (password != null && !TextUtils.isEmpty(password)) {
            try {
                // The password is encrypted with cryptoKey5 and then turned into a string with
                // encodeBytes. If either step throws, the message is logged and the password is
                // stored as passed in.
                password = StringUtils.encodeBytes(CoapCrypto.encryptText(password, CoapCrypto.cryptoKey5));
            } catch (Exception e) {
                Logs.debug("TokenUtils", e.getMessage());
            }
        }
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.USER, "login_password", password);
    }

    /**
     * 获取最后一次登录密码
     *
     * @return
     */
    public static String getLoginPassword() {
        String password = AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.USER, "login_password");
        if (password != null && !TextUtils.isEmpty(password)) {
            try {
                // Reverses saveLoginPassword: it decodes the stored string, then decrypts it with
                // the same key. On failure the stored string is returned unchanged.
                password = CoapCrypto.decryptToText(StringUtils.decodeBytes(password), CoapCrypto.cryptoKey5);
            } catch (Exception e) {
                Logs.debug("TokenUtils", e.getMessage());
            }
        }
        return password;
    }
}
