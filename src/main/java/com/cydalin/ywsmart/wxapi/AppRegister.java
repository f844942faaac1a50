/*
 * Broadcast receiver that, on any intent it receives, creates a WeChat API object and registers
 * the app ID taken from the app config.
 */
package com.cydalin.ywsmart.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.spotmau.main.AppContext;

/**
 * 微信注册广播类
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(AppContext.getInstance().getAppConfig().getWeChatAppId());
    }
}
