// Stand-in for the Alipay SDK step of business.pay (a billing service, not rebuilt): it makes no
// payment and answers unpaid (false). Only a test may make it answer paid, through setPaidForTest.
package com.cydalin.business.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.ResultCallback;

public class AliPayHelper {
    private static boolean paidForTest;

    /**
     * For tests only: the answer pay gives from now on.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void pay(Activity activity, String payInfo, final ResultCallback callback) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResultCallback(paid ? 200 : 4000, paid);
                }
            }
        });
    }
}
