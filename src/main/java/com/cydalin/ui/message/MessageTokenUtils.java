/*
 * Keeps a push token and its type (a brand name, per the comment below) in app settings under the
 * MESSAGE module and reports them to the server through PushTokenRegistrar. updateToken stores new
 * values only when they differ from the saved ones and then calls reportToken. That method sends a
 * DeviceTokenRequest only while GpbClient is connected and a token is saved.
 */
package com.cydalin.ui.message;

import android.text.TextUtils;

import com.cydalin.business.h.client.PushTokenRegistrar;
import com.cydalin.business.h.request.DeviceTokenRequest;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.gpb.GpbClient;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.main.AppBootstrap;

public class MessageTokenUtils {

    public static String getToken() {
        // Read under the key "token"; setToken writes with the same arguments, so the two calls
        // pair.
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.MESSAGE, "token");
    }

    public static void setToken(String token) {
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.MESSAGE, "token", token);
    }

    //上报设备Token时的品牌名
    public static String getType() {
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.MESSAGE, "type");
    }

    public static void setType(String type) {
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.MESSAGE, "type", type);
    }

    /**
     * 上报
     */
    public static void reportToken() {
        // When the client is not connected or no token is saved, nothing is sent and nothing is
        // retried here.
        if (GpbClient.getInstance().isConnected()
                && !StringUtils.isEmpty(getToken())) {
            DeviceTokenRequest request =
                    new DeviceTokenRequest(getToken(), getType(),
                            "phone",
                            AppContext.getInstance().getAppConfig().getAppId(), AppInfoUtil.getVersionName(AppBootstrap.getInstance().getApplication()));
            PushTokenRegistrar.getInstance().registerDeviceToken(request, null);
        }
    }

    public static void updateToken(String newToken, String newType) {
        // A non-empty token is logged as "***", while an empty or null token is logged as is.
        Logs.debug("MessageTokenUtils", "updateToken   token: " + (StringUtils.isEmpty(newToken) ? newToken : "***") + "  brandName: " + newType);
        if (isTokenUnchanged(newToken, newType)) {
            return;
        }
        setToken(newToken);
        setType(newType);
        reportToken();
    }

    private static boolean isTokenUnchanged(String newToken, String newType) {
        // An empty or null new token never counts as unchanged, so updateToken saves it and calls
        // reportToken, which then sends nothing because the saved token is empty.
        return !StringUtils.isEmpty(newToken)
                && TextUtils.equals(newToken, getToken()) && TextUtils.equals(newType, getType());
    }
}
