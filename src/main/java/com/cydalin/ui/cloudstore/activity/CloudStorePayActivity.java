/*
 * Checkout screen for a pending store order. On create it takes the current order from
 * DeviceCommodityManager, or closes at once if there is none, and shows its amount. The user picks
 * a pay method and submits a PayRequest through PayManager. The server's reply decides the path:
 * Alipay reports back through a callback, while WeChat is left to an external client and is picked
 * up again in onResume through the static payStep and pendingPayResult. Both paths end in the
 * result screen opened with request code 1001, whose RESULT_OK closes this screen with RESULT_OK
 * too.
 */
package com.cydalin.ui.cloudstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.business.pay.PayManager;
import com.cydalin.business.pay.alipay.AliPayHelper;
import com.cydalin.business.pay.model.PayRequest;
import com.cydalin.business.pay.model.PayResponse;
import com.cydalin.business.pay.wechat.WeChatInstallChecker;
import com.cydalin.business.pay.wechat.WeChatPayHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.HashMap;

/**
 * 收银台页面
 */
public class CloudStorePayActivity extends BaseSpotmauActivity implements View.OnClickListener {
    private static final String TAG = "CloudStorePayActivity";

    private CustomTitlebar titlebar;

    /** 价格项 */
    private SettingItemView priceItem;

    private LinearLayout alipayLayout;
    private LinearLayout wechatLayout;

    private ImageView alipayCheck;
    private ImageView wechatCheck;
    private Button submitButton;

    /** 支付流程 1表示未开始支付,2开始支付了*/
    public static int payStep = 1;
    /** 微信支付的返回码,0表示需查询订单结果,-2表示取消支付 */
    public static int pendingPayResult = -1;

    private CloudStoreOrder order;
    /**
     * Sent in the PayRequest as is; it stays "alipay" unless the user taps the WeChat row.
     */
    private String payWay = "alipay";
    /**
     * Created in initOrder only when an order exists.
     */
    private ProgressDialogHelper progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloudstore_pay;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findView(R.id.tb_clouds_pay_titlebar);
        titlebar.showTitle(ResourceUtil.getString(R.string.clouds_pay_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View view) {
                switch (id) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        priceItem = (SettingItemView) findView(R.id.siv_clouds_pay_cost);
        alipayLayout = (LinearLayout) findView(R.id.ll_clouds_pay_alipay);
        alipayLayout.setOnClickListener(this);
        wechatLayout = (LinearLayout) findView(R.id.ll_clouds_pay_wechat);
        wechatLayout.setOnClickListener(this);
        // The WeChat row is made visible here regardless of the layout's default.
        wechatLayout.setVisibility(View.VISIBLE);

        alipayCheck = (ImageView) findView(R.id.iv_clouds_pay_alipay);
        wechatCheck = (ImageView) findView(R.id.iv_clouds_pay_wechat);
        submitButton = (Button) findView(R.id.btn_clouds_pay_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPrice writes into priceItem, which initData assigns, so initData must have run
        // before this point.
        initOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clouds_pay_alipay:
                alipayCheck.setVisibility(View.VISIBLE);
                wechatCheck.setVisibility(View.GONE);
                payWay = "alipay";
                break;
            case R.id.ll_clouds_pay_wechat:
                alipayCheck.setVisibility(View.GONE);
                wechatCheck.setVisibility(View.VISIBLE);
                payWay = "weixin";
                break;
            case R.id.btn_clouds_pay_submit:
                submitPay();
                // Logged right after submitPay starts; the request itself completes later in a
                // callback.
                UsageLogger.uploadBehaviorEvent("order-pay", "order-pay-click", order.order_no, 1, null);
                break;
        }
    }

    private void initOrder() {
        order = DeviceCommodityManager.instance().getValidQuery();
        // With no valid order the screen closes, and progressDialog is never created.
        if (order == null) {
            finish();
            return;
        }
        progressDialog = new ProgressDialogHelper(this);
        showPrice();
        // Clears static pay state that an earlier instance may have left behind, so the first
        // onResume does not start a result check.
        resetPayState();
    }

    private void showPrice() {
        priceItem.getContentTextView().setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        priceItem.getContentTextView().setVisibility(View.VISIBLE);
        priceItem.getContentTextView().setText(ResourceUtil.formatString(R.string.clouds_sub_cost_money, order.amount));
    }

    private void submitPay() {
        // The branch taken below follows response.pay_way from the server, not the local payWay.
        final PayRequest request = new PayRequest(order.order_no, payWay);
        progressDialog.showCancelable("正在进行支付", false);
        PayManager.instance().requestPay(request, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                handlePayResponse(code, (PayResponse) data);
            }

            public void handlePayResponse(int code, PayResponse response) {
                // The dialog closes before branching, so a failed code or null response just ends
                // the attempt with no message.
                progressDialog.cancel();
                if (ResponseCodes.isSuccessCode(code) && response != null) {
                    if ("alipay".equals(response.pay_way)) {
                        AliPayHelper.pay(CloudStorePayActivity.this, response.pay_info, new ResultCallback() {
                            @Override
                            public void onResultCallback(int i, Object o) {
                                handleAlipayResult(i, (Boolean) o);
                            }

                            public void handleAlipayResult(int code, Boolean isSuccess) {
                                // The Alipay SDK result goes straight to the result screen; no
                                // order query is made on this path.
                                openPayResult(isSuccess);
                            }
                        });
                    } else if ("wxpay".equals(response.pay_way)) {
                        // When WeChat is missing, payStep stays 1, so returning to this screen
                        // does not query the order.
                        if (!WeChatInstallChecker.isInstalled(CloudStorePayActivity.this)) {
                            progressDialog.cancel();
                            ToastUtils.showShort(CloudStorePayActivity.this, "请先安装微信客户端");
                            return;
                        }

                        //标记支付中
                        payStep = 2;

                        // pay_info is a JSON object of string fields; the six values below are
                        // passed to WeChatPayHelper in that order.
                        HashMap<String, String> payInfoMap = (HashMap<String, String>) JsonUtils.fromJson(response.pay_info, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        if (payInfoMap != null) {
                            WeChatPayHelper.pay(payInfoMap.get("nonce_str"),
                                    payInfoMap.get("package"),
                                    payInfoMap.get("partner_id"),
                                    payInfoMap.get("prepay_id"),
                                    payInfoMap.get("sign_str"),
                                    payInfoMap.get("timestamp"));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logs.debug(TAG, "onResume");
        // Also runs on the first show, when payStep is 1 because initOrder reset it.
        if (payStep == 2) {
            handlePayStatus(pendingPayResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            // Matches the request code used by openPayResult.
            case 1001:
                // Any other result code, such as leaving the result screen to pay again, keeps
                // this checkout open.
                if (resultCode == Activity.RESULT_OK) {
                    UsageLogger.uploadBehaviorEvent("order-finish", "order-finish-pay", order.order_no, 1, null);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Static state would otherwise outlive this instance and be seen by the next checkout.
        resetPayState();
        super.onDestroy();
    }

    private void resetPayState() {
        payStep = 1;
        pendingPayResult = -1;
    }

    private void openPayResult(boolean isSuccess) {
        ActivityLauncher.openCloudStorePayResult(this, isSuccess, 1001);
    }

    /**
     * Result 0 asks the server for the order state and shows success only for code 200 with
     * isPaySuccess(). Result -2 only shows a cancel toast and stays here. Any other value opens
     * the failure page. Every path resets state, so a later onResume does not repeat the check.
     */
    private void handlePayStatus(int result) {
        if (result == 0) {
            // Avoids stacking a second dialog if one is already shown.
            if (!progressDialog.isShowing()) {
                progressDialog.showCancelable("正在进行支付", false);
            }
            DeviceCommodityManager.instance().fetchProductDetail(order.order_no, new ResultCallback() {
                @Override
                public void onResultCallback(int resultCode, Object data) {
                    handleOrderPayResult(resultCode, (OrderPayResult) data);
                }

                public void handleOrderPayResult(int resultCode, OrderPayResult payResult) {
                    progressDialog.cancel();
                    Logs.debug(TAG, "req oder pay result:" + payResult);
                    if (resultCode == 200 && payResult != null && payResult.isPaySuccess()) {
                        openPayResult(true);
                    } else {
                        openPayResult(false);
                    }
                    resetPayState();
                }
            });
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (result == -2) {
                ToastUtils.showShort(CloudStorePayActivity.this, "取消支付");
            } else {
                openPayResult(false);
            }
            resetPayState();
        }
    }
}
