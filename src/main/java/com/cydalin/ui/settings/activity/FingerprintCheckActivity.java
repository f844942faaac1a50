/*
 * Asks the signed-in user to type their account password again and tells the calling activity
 * whether it was accepted. The title bar's right text button trims the input and passes it to
 * verifyPassword. That method repeats an account login with the session user's phone, or with the
 * email when the phone is empty. A 200 reply finishes the screen with true; any other code shows a
 * message and leaves the screen open for another try. Back, whether from the system or the title
 * bar's left button, finishes with false, and the eye icon switches the field between hidden and
 * plain text.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class FingerprintCheckActivity extends BaseSpotmauActivity implements View.OnClickListener {

    /**
     * Bound in bindView, which initData runs, so these are non-null only after initData.
     */
    private EditText passwordEdit;
    private ImageView passwordEyeView;

    @Override
    public void initData() {
        bindView();
    }

    private void bindView() {
        passwordEdit = (EditText) findViewById(R.id.edt_fingerprint_pwd);
        passwordEyeView = (ImageView) findViewById(R.id.iv_fingerprint_pwdeye);
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_fingerprint_check_titlebar);
        titlebar.showTitleAndRight(
                ResourceUtil.getString(R.string.fingerprint_check_title),
                ResourceUtil.getString(R.string.fingerprint_check_btn_finish)
        );
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType){
                    // Trimming means input made only of spaces reaches verifyPassword as empty and
                    // is rejected there without a network call.
                    case RighttvBtn:
                        String password = passwordEdit.getText().toString().trim();
                        verifyPassword(password);
                        break;
                    // Goes through onBackPressed, so the caller still receives an explicit false
                    // result instead of the default cancel.
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                }
            }
        });
        // The activity is the listener, and onClick filters by view id.
        passwordEyeView.setOnClickListener(this);
    }

    private void verifyPassword(String password) {
        // Rejects empty input early, so loginByAccount is only called with a non-empty password.
        if (TextUtils.isEmpty(password)){
            showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_empty));
            return;
        }
        UserSession session = ComponentHub.getComponent(UserSession.class);
        String emailOrPhone;
        UserInfo userInfo = session.getUserInfo();
        // The phone takes priority. For example, with phone "" and a non-empty email, the email is
        // sent as the account.
        if (TextUtils.isEmpty(userInfo.phone)){
            emailOrPhone = userInfo.email;
        }else {
            emailOrPhone = userInfo.phone;
        }
        // The login call serves as a password check here. Only its status code decides what
        // happens next.
        session.getUserConfig().loginByAccount(emailOrPhone, password,
                null, "FingerprintCheckActivity", new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object result) {
                        handleVerifyResult(code, (UserInfo) result);
                    }

                    private void handleVerifyResult(int code, UserInfo userInfo) {
                        // 200 is the only code that closes the screen. Each listed code maps to
                        // its own message string, and any other code maps to the generic one.
                        switch (code){
                            case 200:
                                finishWithResult(true);
                                break;
                            case 403:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_403));
                                break;
                            case 404:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_404));
                                break;
                            case 505:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_505));
                                break;
                            case 506:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_506));
                                break;
                            case 507:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_507));
                                break;
                            case 202:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_202));
                                break;
                            case 508:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_508));
                                break;
                            default:
                                showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_err_other));
                                break;
                        }
                    }
                });
    }

    /**
     * Never calls super, so system back always finishes through finishWithResult(false).
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    /**
     * The result code is always RESULT_OK, whether the check passed or failed. Success travels
     * only in the boolean extra, which FingerprintSettingActivity reads under this exact key, so
     * both spellings must stay identical.
     */
    private void finishWithResult(boolean result){
        Intent intent = new Intent();
        intent.putExtra("fingerprint_chcek_result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_fingerprint_pwdeye){
            // The icon's selected state is the single record of visibility. Flipping it and then
            // reading it back keeps the icon and the field in step.
            passwordEyeView.setSelected(!passwordEyeView.isSelected());
            setPasswordVisible(passwordEyeView.isSelected());
        }
    }

    private void setPasswordVisible(boolean visible) {
        if(visible) {
            // HideReturnsTransformationMethod shows the text in plain form, while
            // PasswordTransformationMethod below masks it.
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEyeView.setImageResource(R.drawable.share_visible_n);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEyeView.setImageResource(R.drawable.share_invisible_p);
        }
        // Switching the transformation method can move the cursor. Putting it back at the end
        // keeps typing appended; the length check skips an empty field.
        if (passwordEdit.getText().length() > 0) {
            passwordEdit.setSelection(passwordEdit.length());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fingerprint_check;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
