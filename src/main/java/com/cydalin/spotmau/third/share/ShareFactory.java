/*
 * Builds a ShareAction for each supported share target. Each call creates a new handler and reads
 * that platform's app id or key from AppContext's app config at call time. QQ and QZone accept any
 * Context, while Weibo, WeChat and WeChat Moments require an Activity because their handler
 * constructors take one.
 */
package com.cydalin.spotmau.third.share;

import android.app.Activity;
import android.content.Context;

import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.third.share.handler.QQShareHandler;
import com.cydalin.spotmau.third.share.handler.QZoneShareHandler;
import com.cydalin.spotmau.third.share.handler.WeiboShareHandler;
import com.cydalin.spotmau.third.share.handler.WeChatShareHandler;
import com.cydalin.spotmau.third.share.handler.WeChatMomentsShareHandler;
import com.cydalin.spotmau.third.share.action.ShareAction;

public class ShareFactory {

    public static ShareAction createQQShare(Context context) {
        return new QQShareHandler(context, AppContext.getInstance().getAppConfig().getQQAppId());
    }

    public static ShareAction createQZoneShare(Context context) {
        return new QZoneShareHandler(context, AppContext.getInstance().getAppConfig().getQQAppId());
    }

    public static ShareAction createWeiboShare(Activity activity) {
        // Weibo needs both the app key and the redirect URL from the config, and the scope is
        // passed as a fixed argument.
        return new WeiboShareHandler(activity, AppContext.getInstance().getAppConfig().getWeiboAppKey(),
                AppContext.getInstance().getAppConfig().getWeiboRedirectUrl(), "");
    }

    public static ShareAction createWeChatShare(Activity activity) {
        return new WeChatShareHandler(activity, AppContext.getInstance().getAppConfig().getWeChatAppId());
    }

    /**
     * Uses the same WeChat app id as createWeChatShare; the two handlers differ in the scene they
     * send to.
     */
    public static ShareAction createWeChatMomentsShare(Activity activity) {
        return new WeChatMomentsShareHandler(activity, AppContext.getInstance().getAppConfig().getWeChatAppId());
    }
}
