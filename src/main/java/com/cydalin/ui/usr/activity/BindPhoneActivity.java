/*
 * Runs a two-step flow on one screen. Step 1 shows a code input tied to the account email, and
 * step 2 shows a new phone number with its own code input; showStep swaps which layout and which
 * title-bar texts are visible. The title-bar right button goes through submit, which picks the
 * BindPhoneController call by the current step, while back presses and the left button go through
 * goBack. The controller reports code countdowns back through updateFirstCode and
 * updateSecondCode.
 */
package com.cydalin.ui.usr.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.controller.BindPhoneController;
import com.cydalin.ui.view.CustomTitlebar;

public class BindPhoneActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;

    private LinearLayout firstLayout;
    private CustomUserEditText firstInput;
    private TextView hintText;

    private LinearLayout secondLayout;
    private CustomUserEditText secondInput;
    private CustomUserEditText emailInput;
    private BindPhoneController presenter;
    /**
     * Holds 1 or 2 and is set only by showStep; submit and goBack branch on it.
     */
    private int step = 1;

    /**
     * Sent to verifyCode with the step 1 code. It starts true in initData and becomes false once
     * the user backs out of step 2 to step 1.
     */
    private boolean needCode = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initData() {
        needCode = true;

        titlebar = (CustomTitlebar) findViewById(R.id.tb_bindphone_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.bindphone_validate_emial_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View view) {
                if (btnType == CustomTitlebar.ButtonType.LeftimgBtn) {// 退出
                    goBack();
                } else if (btnType == CustomTitlebar.ButtonType.RighttvBtn) {
                    submit();
                }
            }
        });

        firstLayout = (LinearLayout) findViewById(R.id.ll_bindphone_first);
        secondLayout = (LinearLayout) findViewById(R.id.ll_bindphone_second);

        firstInput = (CustomUserEditText) findViewById(R.id.et_bindphone_firstcode);
        secondInput = (CustomUserEditText) findViewById(R.id.et_bindphone_secondcode);
        emailInput = (CustomUserEditText) findViewById(R.id.et_bindphone_account);
        hintText = (TextView) findViewById(R.id.tv_bindphone_firsthint);

        // Both listeners read presenter only when tapped, so initListener just has to set it
        // before the first tap.
        firstInput.setOnVerCodeOnClickListener(new CustomUserEditText.VerCodeClickListener() {
            @Override
            public void onClick(View view) {
                presenter.resendFirstCode();
            }
        });
        secondInput.setOnVerCodeOnClickListener(new CustomUserEditText.VerCodeClickListener() {
            @Override
            public void onClick(View view) {
                // The step 2 code button passes the text of emailInput, the same field that submit
                // sends as the new phone number.
                presenter.onPhoneEntered(emailInput.getText());
            }
        });

        showStep(1);
    }

    @Override
    public BasePresenter getPresenter() {

        return presenter;
    }

    @Override
    public void initListener() {
        presenter = new BindPhoneController(this);
    }

    private void submit() {
        if (step == 1) {
            presenter.verifyCode(firstInput.getText(), needCode);
        } else if (step == 2) {
            presenter.submitNewPhone(emailInput.getText(), secondInput.getText());
        }
    }

    /**
     * Returns the session user's email only when user info exists with a positive id, otherwise
     * null.
     */
    private String getAccountEmail() {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = userSession.getUserInfo();

        if (userInfo != null && userInfo.id > 0) {
            return userInfo.email;
        }
        return null;
    }


    /**
     * Any value other than 1 or 2 leaves the step and the views unchanged. Step 2 labels the right
     * button as submit, and step 1 labels it as next.
     */
    public void showStep(int step) {
        if (2 == step) {
            this.step = 2;
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.bindphone_bind_phone_title));
            titlebar.setRightTxt(ResourceUtil.getString(R.string.str_gobal_submit));
        } else if (1 == step) {
            this.step = 1;

            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.bindphone_validate_emial_title));
            titlebar.setRightTxt(ResourceUtil.getString(R.string.modify_next));
        }
    }

    /**
     * From step 2 it shows step 1 again rather than finishing, and it clears needCode so the next
     * verifyCode call from step 1 passes false.
     */
    private void goBack() {
        if (step == 1) {
            finish();
        } else {
            showStep(1);
            needCode = false;
        }
    }


    public void updateSecondCode(long leftTime, boolean enableNext) {
        secondInput.updateVerCode(leftTime, enableNext);
        if (enableNext) {
            showHint(2, false, emailInput.getText());
        }
    }

    /**
     * When enableNext is true the step 1 hint is hidden.
     */
    public void updateFirstCode(long leftTime, boolean enableNext) {
        firstInput.updateVerCode(leftTime, enableNext);

        if (enableNext) {
            showHint(1, false, getAccountEmail());
        }
    }


    /**
     * Only type 1 has an effect. Showing fills the hint with param through a format string, and
     * hiding uses INVISIBLE so the hint keeps its space in the layout.
     */
    public void showHint(int type, boolean show, String param) {
        if (type == 1) {
            if (show) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(ResourceUtil.getFormattedString(R.string.modify_account_getcode_hint, new Object[]{param}));
            } else {
                hintText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

}
