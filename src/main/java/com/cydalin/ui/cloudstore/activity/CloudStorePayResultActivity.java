/*
 * Result page for checkout. It reads a boolean "result" extra, where a missing extra counts as
 * failure, and switches the hint text and colour, subtitle, icon and buttons on it. Both ways of
 * leaving toward the store post BusEvent(-1, null) and set RESULT_OK, which CloudStorePayActivity
 * treats as done and closes itself. After a failure, the primary button finishes without a result,
 * so the caller's checkout stays open for another try.
 */
package com.cydalin.ui.cloudstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.event.AppEventBus;
import com.cydalin.common.event.BusEvent;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 收银台收费成功或失败界面
 */
public class CloudStorePayResultActivity extends BaseSpotmauActivity implements View.OnClickListener {
    private CustomTitlebar titlebar;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView resultIcon;
    private Button primaryButton;
    private Button secondaryButton;

    /**
     * Defaults to failure until readIntentResult runs.
     */
    private boolean success = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloudstore_pay_result;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findView(R.id.tb_cloudspay_result);
        titlebar.showTitle(ResourceUtil.getString(R.string.clouds_pay_result_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View view) {
                switch (id) {
                    case LeftimgBtn:
                        goBackToCloudStore();
                        break;
                }
            }
        });
        titleText = (TextView) findView(R.id.tv_cloudspay_hint1);
        subtitleText = (TextView) findView(R.id.tv_cloudspay_hint2);
        resultIcon = (ImageView) findView(R.id.iv_cloudspay_result);
        primaryButton = (Button) findView(R.id.btn_cloudspay_result1);
        primaryButton.setOnClickListener(this);
        secondaryButton = (Button) findView(R.id.btn_cloudspay_result2);
        secondaryButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // refreshViews uses views that initData assigns, so initData must have run before this
        // call.
        readIntentResult();
    }

    private void readIntentResult() {
        success = getIntent().getBooleanExtra("result", false);
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cloudspay_result1:
                returnOrPayAgain();
                break;
            case R.id.btn_cloudspay_result2:
                goBackToCloudStore();
                break;
        }
    }

    /**
     * Sets RESULT_OK and posts the event whether or not the payment succeeded; used by the
     * title-bar back button and the secondary button.
     */
    private void goBackToCloudStore() {
        setResult(Activity.RESULT_OK);
        AppEventBus.getInstance().post(new BusEvent(-1, null));
        finish();
    }

    /**
     * The primary button reads "return" on success and "pay again" on failure. On failure no
     * result is set, so the checkout screen receives Android's default canceled result and does
     * not close.
     */
    private void returnOrPayAgain() {
        if (success) {
            AppEventBus.getInstance().post(new BusEvent(-1, null));
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void refreshViews() {
        // The hint template is filled with the success or failure word, and the whole string is
        // then coloured.
        CharSequence str = ResourceUtil.formatString(R.string.clouds_pay_result_hint,
                ResourceUtil.getString(success ? R.string.clouds_pay_result_succ1 : R.string.clouds_pay_result_fail1));
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(success ? R.color.public_color_text_remind :
                        R.color.public_color_text_alert)),
                0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(spannableString);
        subtitleText.setText(ResourceUtil.getString(success ? R.string.clouds_pay_result_succ2 : R.string.clouds_pay_result_fail2));
        resultIcon.setBackgroundResource(success ? R.drawable.cloud_pay_success : R.drawable.cloud_pay_fail);
        primaryButton.setText(ResourceUtil.getString(success ? R.string.clouds_pay_result_return : R.string.clouds_pay_result_payagain));
        // The second button exists only on failure, as a way back to the store.
        secondaryButton.setVisibility(success ? View.GONE : View.VISIBLE);
    }
}
