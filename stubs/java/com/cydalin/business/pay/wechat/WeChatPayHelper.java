// Stand-in for the WeChat Pay step of business.pay (a billing service, not rebuilt): it sends no
// pay request, so no payment result ever reaches WXPayEntryActivity and the order stays unpaid.
package com.cydalin.business.pay.wechat;

import android.util.Log;

public class WeChatPayHelper {
    public static void pay(String nonceStr, String packageValue, String partnerId, String prepayId,
            String sign, String timestamp) {
        Log.d("WeChatPayHelper", "no payment made for prepay " + prepayId);
    }
}
