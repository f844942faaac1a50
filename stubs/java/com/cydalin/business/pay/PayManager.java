// Stand-in for the payment service behind business.pay (a billing service, not rebuilt): it makes
// no payment. requestPay answers on the main thread with the SDK for the requested way and no pay
// parameters, so the SDK step that follows answers unpaid.
package com.cydalin.business.pay;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.business.pay.model.PayRequest;
import com.cydalin.business.pay.model.PayResponse;
import com.cydalin.common.ResultCallback;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    public static PayManager instance() {
        return INSTANCE;
    }

    private PayManager() {
    }

    public void requestPay(final PayRequest request, final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (request == null) {
                    callback.onResultCallback(1001, null);
                    return;
                }
                PayResponse response = new PayResponse();
                response.pay_way = "weixin".equals(request.pay_way) ? "wxpay" : request.pay_way;
                callback.onResultCallback(200, response);
            }
        });
    }
}
