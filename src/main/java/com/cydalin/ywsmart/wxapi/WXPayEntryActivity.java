/*
 * Activity that the WeChat SDK opens with payment callbacks. Each incoming intent is passed to
 * IWXAPI.handleIntent, which calls onReq or onResp on this handler. onResp stores a pay result's
 * errCode in a static field of CloudStorePayActivity for that screen to read, then closes this
 * activity.
 */
package com.cydalin.ywsmart.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.cloudstore.activity.CloudStorePayActivity;

/**
 * 微信支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppContext.getInstance().getAppConfig().getWeChatAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Logs.debug("WXPayEntryActivity", "thread name=" + Thread.currentThread().getName() + ", onReq: req=" + (req != null ? req.toString() : null));
    }

    @Override
    public void onResp(BaseResp resp) {
        Logs.debug("WXPayEntryActivity", "thread name=" + Thread.currentThread().getName() + ", onPayFinish, errCode = " + resp.errCode);
        // 记录支付结果
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            CloudStorePayActivity.pendingPayResult = resp.errCode;
        }
        finish();
    }

}
