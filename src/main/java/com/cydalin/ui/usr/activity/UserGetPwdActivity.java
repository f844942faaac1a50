/*
 * Implements a password reset form with an account field, a verification code field and a new
 * password field, handing the actual work to a GetPasswordController that initListener creates and
 * initData relies on. Text watchers on the three fields show or hide each field's clear icon. They
 * also enable the get-code view only while an account is entered, and enable submit only when all
 * three fields are filled. Taps on the icons, the get-code view and submit all go through the
 * single onClick switch, which reads the fields and calls requestCode or resetPassword on the
 * controller. Both the title bar's back button and the back key finish through the controller with
 * result 3.
 */
package com.cydalin.ui.usr.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomGetVerCodeTextView;
import com.cydalin.ui.usr.controller.GetPasswordController;
import com.cydalin.ui.view.CustomTitlebar;

public class UserGetPwdActivity extends BaseSpotmauActivity implements View.OnClickListener{
    private EditText accountInput;
    private EditText codeInput;
    private EditText newPwdInput;
    private ImageView codeClearIcon;
    private ImageView accountClearIcon;
    private ImageView newPwdClearIcon;
    private ImageView pwdEyeIcon;
    private CustomGetVerCodeTextView verCodeView;
    //按钮
    private Button submitButton;
    private CustomTitlebar titleBar;
    private GetPasswordController presenter;
    /**
     * These hold the field values read at the last submit; account is also overwritten whenever a
     * code is requested.
     */
    private String account;
    private String verifyCode;
    private String newPassword;

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_usergetpwd_titlebar);
        titleBar.showBackAndTitle(ResourceUtil.getString(R.string.getpwd_title));
        // Only the left image button is handled; it finishes through the controller with result 3,
        // the same path the back key takes in onKeyUp.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View clickView) {
                switch (btnType) {
                    case LeftimgBtn://返回
                        presenter.finishWithResult(3);
                        break;
                    default:
                        break;
                }
            }
        });

        //输入框初始化
        accountInput=(EditText)this.findViewById(R.id.et_pwdreset_account);
        codeInput=(EditText)this.findViewById(R.id.et_pwdreset_code);
        newPwdInput=(EditText)this.findViewById(R.id.et_pwdreset_newpwd);

        //序号输入框右边添加清除旁边图
        codeClearIcon=(ImageView)this.findViewById(R.id.iv_pwdreset_code_clear);
        accountClearIcon=(ImageView)this.findViewById(R.id.iv_pwdreset_account_clear);
        newPwdClearIcon=(ImageView)this.findViewById(R.id.iv_pwdreset_newpwd_clear);
        pwdEyeIcon=(ImageView)this.findViewById(R.id.iv_pwdreset_pwdeye);

        verCodeView=(CustomGetVerCodeTextView)this.findViewById(R.id.tv_get_ver_code);

        submitButton=(Button)findViewById(R.id.btn_submit);
        // Both start disabled because the watchers below run only after text changes; an empty
        // form keeps them off until the user types.
        submitButton.setEnabled(false);
        verCodeView.setEnabled(false);
        accountClearIcon.setOnClickListener(this);
        codeClearIcon.setOnClickListener(this);
        newPwdClearIcon.setOnClickListener(this);
        pwdEyeIcon.setOnClickListener(this);
        verCodeView.setOnClickListener(this);
        //按钮点击
        submitButton.setOnClickListener(this);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls from setAccount and the clear
                // icon, so clearing the account also disables the get-code view and the submit
                // button.
                if(s!=null&&s.length()>0){
                    accountClearIcon.setVisibility(View.VISIBLE);
                    verCodeView.setEnabled(true);
                }else{
                    accountClearIcon.setVisibility(View.GONE);
                    verCodeView.setEnabled(false);
                }
                updateSubmitState();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the icon even when the field still has text; it comes back
                // when the field regains focus or on the next edit.
                if(hasFocus&&!StringUtils.isEmpty(accountInput.getText().toString())){
                    accountClearIcon.setVisibility(View.VISIBLE);
                }else{
                    accountClearIcon.setVisibility(View.GONE);
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the account field, except that the code field does not affect
                // the get-code view.
                if(s!=null&&s.length()>0){
                    codeClearIcon.setVisibility(View.VISIBLE);
                }else{
                    codeClearIcon.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus&&!StringUtils.isEmpty(codeInput.getText().toString())){
                    codeClearIcon.setVisibility(View.VISIBLE);
                }else{
                    codeClearIcon.setVisibility(View.GONE);
                }
            }
        });

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null&&s.length()>0){
                    newPwdClearIcon.setVisibility(View.VISIBLE);
                }else{
                    newPwdClearIcon.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
        newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus&&!StringUtils.isEmpty(newPwdInput.getText().toString())){
                    newPwdClearIcon.setVisibility(View.VISIBLE);
                }else{
                    newPwdClearIcon.setVisibility(View.GONE);
                }
            }
        });

    }
    //更新按钮的状态
    private void updateSubmitState(){
        // Called from each field's watcher, so the button always reflects the latest state of all
        // three fields; any empty field disables it.
        if(StringUtils.isEmpty(accountInput.getText().toString())||StringUtils.isEmpty(newPwdInput.getText().toString())||
                StringUtils.isEmpty(codeInput.getText().toString())){
            submitButton.setEnabled(false);
        }else{
            submitButton.setEnabled(true);
        }
    }

    /**
     * Reads all three fields at tap time and passes them in account, new password, code order.
     */
    private void submit(){
        account =accountInput.getText().toString();
        newPassword=newPwdInput.getText().toString();
        verifyCode=codeInput.getText().toString();
        presenter.resetPassword(account, newPassword, verifyCode);
    }

    private void setPasswordVisible(boolean visible){
        // true shows the password as plain text with the open-eye image; false masks it again with
        // the closed-eye image.
        if(visible){
            newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEyeIcon.setImageResource(R.drawable.share_visible_n);
        }else{
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEyeIcon.setImageResource(R.drawable.share_invisible_p);
        }
        // Moves the cursor to the end after switching so further typing appends; this is skipped
        // when the field is empty.
        if(newPwdInput.getText().length()>0){
            newPwdInput.setSelection(newPwdInput.length());//光标移到末尾
        }
    }
    /**
     * Because setText fires the account watcher, filling the account this way also shows its clear
     * icon, enables the get-code view and rechecks submit.
     */
    public void setAccount(String account){
        accountInput.setText(account);
    }

    /**
     * Passes straight through to the get-code view, which shows the countdown; reset is forwarded
     * unchanged.
     */
    public void startCountdown(long times,boolean reset){
        verCodeView.updateCountdown(times,reset);
    }

    @Override
    public void initListener() {
        presenter=new GetPasswordController(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_usergetpwd;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release and consumed, finishing through the controller with
        // result 3 instead of the default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.finishWithResult(3);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_submit://提交
                submit();
                break;
            // Clearing with setText runs that field's watcher, which hides the icon and disables
            // submit.
            case R.id.iv_pwdreset_code_clear:
                codeInput.setText("");
                break;
            case R.id.iv_pwdreset_account_clear:
                accountInput.setText("");
                break;
            case R.id.iv_pwdreset_newpwd_clear:
                newPwdInput.setText("");
                break;
            case R.id.iv_pwdreset_pwdeye:
                // The eye icon's selected state serves as the visibility flag: each tap flips it
                // and setPasswordVisible applies it, so the first tap shows the password.
                pwdEyeIcon.setSelected(!pwdEyeIcon.isSelected());
                setPasswordVisible(pwdEyeIcon.isSelected());
                break;
            case R.id.tv_get_ver_code:
                // The get-code view is enabled only while the account field has text, per the
                // account watcher, so the account sent here is normally non-empty.
                account =accountInput.getText().toString();
                presenter.requestCode(account);
                break;
            default:
                break;
        }
    }
}
