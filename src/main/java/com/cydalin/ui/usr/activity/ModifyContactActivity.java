/*
 * Runs a two-step change of the account's email or phone number. ModifyContactController does the
 * work and calls back into the public setters here. In step 1 the code typed in the first field
 * goes to verifyCode; in step 2 the new account and the second code go to submitNewAccount. The
 * step field, set through setStep, decides which of these a tap on the title bar's right text
 * triggers. Going back from step 2 returns to step 1 and clears codeRequired, while going back
 * from step 1 closes the screen.
 */
package com.cydalin.ui.usr.activity;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.controller.ModifyContactController;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Description：修改邮箱/电话
 */

public class ModifyContactActivity extends BaseSpotmauActivity
{
    /**
     * 1 means the code check; submit, setStep and onBackPressedStep treat every other value as
     * step 2.
     */
    private int step = 1;

    private CustomTitlebar titlebar;
    private LinearLayout firstLayout, secondLayout;
    private TextView hintText;
    private CustomUserEditText firstCodeEdit;//第一步验证码
    private CustomUserEditText accountEdit;//新邮箱/电话
    private CustomUserEditText secondCodeEdit;//验证码

    private String firstCode;//第一步提交的验证码
    private String account;
    private String secondCode;
    /**
     * Sent with the first code to verifyCode. initData sets it to true, and only onBackPressedStep
     * turns it false.
     */
    private boolean codeRequired = true;

    private ModifyContactController presenter;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_modifycontact;
    }

    @Override
    public void initData()
    {
        codeRequired = true;

        titlebar = (CustomTitlebar) findViewById(R.id.tb_modifycontact_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.modify_modify_email));
        // The back image moves back one step instead of always finishing; the right text submits
        // the current step.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener()
        {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view)
            {
                switch (buttonType)
                {
                    case LeftimgBtn:
                    {
                        onBackPressedStep();
                        break;
                    }
                    case RighttvBtn:
                    {
                        submit();
                        break;
                    }
                }
            }
        });
        firstLayout = (LinearLayout) findViewById(R.id.ll_modifycontact_first);
        secondLayout = (LinearLayout) findViewById(R.id.ll_modifycontact_second);
        hintText = (TextView) findViewById(R.id.tv_modifycontact_firsthint);
        firstCodeEdit = (CustomUserEditText) findViewById(R.id.et_modifycontact_firstcode);
        secondCodeEdit = (CustomUserEditText) findViewById(R.id.et_modifycontact_secondcode);
        accountEdit = (CustomUserEditText) findViewById(R.id.et_modifycontact_account);

        firstCodeEdit.setOnVerCodeOnClickListener(new CustomUserEditText.VerCodeClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.resendFirstCode();
            }
        });
        // Requesting the second code first reads the new account, so the controller gets whatever
        // is in the field at that moment. submit later overwrites account with a fresh read.
        secondCodeEdit.setOnVerCodeOnClickListener(new CustomUserEditText.VerCodeClickListener()
        {
            @Override
            public void onClick(View v)
            {
                account = accountEdit.getText();
                presenter.onSecondStep(account);
            }
        });
    }

    /**
     * Field texts are read only here at submit time, and no check is made on them before they
     * reach the controller.
     */
    private void submit()
    {
        if (1 == step)
        {//提交验证码
            firstCode = firstCodeEdit.getText();
            presenter.verifyCode(firstCode, codeRequired);
        } else
        {//提交新账号
            account = accountEdit.getText();
            secondCode = secondCodeEdit.getText();
            presenter.submitNewAccount(account, secondCode);
        }
    }

    /**
     * The value 2 selects the phone title, hint and numeric keyboard; every other value gets the
     * email texts with plain text input.
     */
    public void setAccountType(int accountType)
    {
        if (2 == accountType)
        {//非邮箱
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.modify_modify_phone));
            accountEdit.setHintMsg(ResourceUtil.getString(R.string.modify_account_input_newphone));
            accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else
        {//邮箱
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.modify_modify_email));
            accountEdit.setHintMsg(ResourceUtil.getString(R.string.modify_account_input_newemail));
            accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Only step 1 has a hint view, so calls for any other step change nothing. hintstr fills the
     * placeholder of the formatted hint string.
     */
    public void showCodeHint(int step, boolean visible, String hintstr)
    {
        if (1 == step)
        {
            if (visible)
            {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(ResourceUtil.formatString(R.string.modify_account_getcode_hint, new Object[]{hintstr}));
            } else
            {
                hintText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Besides swapping the visible layout, this relabels the right title button: "next" for step 1
     * and "submit" for any other step.
     */
    public void setStep(int step)
    {
        this.step = step;
        if (1 == this.step)
        {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            titlebar.setRightTxt(ResourceUtil.getString(R.string.modify_next));
        } else
        {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            titlebar.setRightTxt(ResourceUtil.getString(R.string.str_gobal_submit));
        }
    }

    /**
     * A failed send hides the step 1 hint. In the step 2 branch, showCodeHint ignores step 2, and
     * steps other than 1 or 2 change nothing.
     */
    public void onCodeSentResult(int step, long time, boolean failed)
    {
        if (1 == step)
        {
            firstCodeEdit.updateVerCode(time, failed);
            if (failed)
            {
                showCodeHint(1, false, null);
            }
        } else if (2 == step)
        {
            secondCodeEdit.updateVerCode(time, failed);
            if (failed)
            {
                showCodeHint(2, false, null);
            }
        }
    }

    public void onBackPressedStep()
    {
        if (1 == step)
        {
            finish();
        } else
        {
            // The screen stays open and returns to step 1. Later verifyCode calls pass false until
            // initData runs again.
            step = 1;
            setStep(step);
            codeRequired = false;
        }
    }

    @Override
    public void initListener()
    {
        presenter = new ModifyContactController(this);
    }

    @Override
    public BasePresenter getPresenter()
    {
        return presenter;
    }

    /**
     * The hardware back key follows the same step logic as the title bar back image, and returning
     * true stops the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressedStep();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
