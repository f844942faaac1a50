/*
 * Login screen view. It wires the account and password fields, their clear icons, the eye toggle
 * and the sliding underlines, and sends each login button tap to the presenter made in
 * createPresenter. The presenter calls back into it to fill saved credentials, show the loading
 * tip, turn negative status codes into toasts or a register dialog, and go to the main screen or
 * family selection after success. When canLogin reports a pending upgrade dialog, login shows that
 * dialog first. It asks the presenter for the real request only if the dialog's callback reports
 * no upgrade. The presenter field is cast to LoginPresenter in onClick and in login.
 */
package com.cydalin.ui.usr.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.mvp.MvpPresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.activity.UserGetPwdActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.utils.LoginHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

public class LoginFragment extends BasePresenterFragment implements View.OnClickListener, LoginContract.LoginView {


    private Button loginButton;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private ImageView phoneClearView;
    private ImageView pwdClearView;
    private ImageView pwdEyeView;
    private TextView forgotView;
    private TextView switchView;
    private TextView versionView;
    private View pwdLine;
    private View phoneLine;

    /**
     * Delegates to createPresenter, which is protected, so a subclass can return a different
     * LoginPresenter without touching this lifecycle hook.
     */
    @Override
    public MvpPresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_layout, container, false);
    }

    /**
     * The presenter gets this fragment as its view and a new LoginModel, so each fragment instance
     * owns its own model.
     */
    protected LoginContract.LoginPresenter createPresenter() {
        return new LoginPresenterImpl(this, new LoginModel());
    }


    @Override
    protected void initView(View root) {

        // Caches every widget the listeners need. The login button, the two clear icons, the eye
        // icon and the forgot link all route to this fragment's onClick, while the switch link has
        // its own listener.
        loginButton = (Button) root.findViewById(R.id.btn_userlogin_bind);
        loginButton.setOnClickListener(this);
        phoneEdit = (EditText) root.findViewById(R.id.et_userlogin_mobile);
        phoneLine = root.findViewById(R.id.view_phone_dynamic_line);
        pwdEdit = (EditText) root.findViewById(R.id.et_userlogin_pwd);
        pwdLine = root.findViewById(R.id.view_pwd_dynamic_line);
        pwdEyeView = (ImageView) root.findViewById(R.id.iv_userlogin_pwdeye);
        pwdEyeView.setOnClickListener(this);
        versionView = (TextView) root.findViewById(R.id.current_version);
        phoneClearView = (ImageView) root.findViewById(R.id.iv_userlogin_phoneclear);
        phoneClearView.setOnClickListener(this);
        pwdClearView = (ImageView) root.findViewById(R.id.iv_userlogin_pwdclear);
        pwdClearView.setOnClickListener(this);
        forgotView = (TextView) root.findViewById(R.id.tv_userlogin_forgoetpwd);
        forgotView.setOnClickListener(this);
        switchView = (TextView) root.findViewById(R.id.tv_userlogin_switching);
        // Acts only when the host is UserLoginActivity; in any other host the tap does nothing.
        // The arguments 2, 2 are passed through unchanged.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof UserLoginActivity) {
                    UserLoginActivity activity = (UserLoginActivity) getActivity();
                    activity.switchFragment(2, 2);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The clear icon follows the text after each edit: shown when the field is
                // non-empty, otherwise INVISIBLE, so the layout keeps its space. The button state
                // is then recomputed so it tracks both fields.
                if (editable != null && editable.length() > 0) {
                    pwdClearView.setVisibility(View.VISIBLE);
                } else {
                    pwdClearView.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text, so blurring
                // a filled field hides it. The underline slides in on focus and out on blur.
                if (hasFocus && !StringUtils.isEmpty(pwdEdit.getText().toString())) {
                    pwdClearView.setVisibility(View.VISIBLE);
                } else {
                    pwdClearView.setVisibility(View.INVISIBLE);
                }
                if (hasFocus) {
                    slideInView(pwdLine);
                } else {
                    slideOutView(pwdLine);
                }

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the password field: the clear icon appears only for non-empty text,
                // then the login button state is recomputed.
                if (editable != null && editable.length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Mirrors the password focus handling, for the account field and its underline.
                if (hasFocus && !StringUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
                if (hasFocus) {
                    slideInView(phoneLine);
                } else {
                    slideOutView(phoneLine);
                }
            }
        });

        // Reads the version name from the application context, not the activity, so this works the
        // same in any host.
        String version = AppInfoUtil.getVersionName(AppContext.getInstance().getAppContext());
        showVersion(version);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, because the logged-in state and field contents can change
        // while the screen is paused.
        updateSwitchVisibility();

        updateLoginButton();
    }


    /**
     * 更新切换登录按钮的显示状态
     */
    private void updateSwitchVisibility() {
        // Guards the case where onResume runs before initView has assigned switchView.
        if (null != switchView) {
            switchView.setVisibility(LoginHelper.isLoggedIn() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateLoginButton() {
        // The button is enabled only when both fields are non-empty. For example, account "abc"
        // with an empty password stays disabled. Format checks are left to the presenter.
        if (!StringUtils.isEmpty(pwdEdit.getText().toString()) && !StringUtils.isEmpty(phoneEdit.getText().toString())) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void slideInView(View view) {
        view.setVisibility(View.VISIBLE);
        // The view starts one full width to the left and animates to 0. If it has not been laid
        // out yet, its width is 0, so it just appears.
        view.setTranslationX(-view.getWidth());
        view.animate().translationX(0).start();
    }

    private void slideOutView(final View view) {
        // Slides the view left by its own width. It becomes INVISIBLE only in the end action, so
        // it stays visible while it moves.
        view.animate().translationX(-view.getWidth()).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * 切换密码可见性
     *
     * @param visible true：可见
     */
    private void togglePasswordVisible(boolean visible) {
        // HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks
        // it. Swapping the method resets the cursor, so it is moved back to the end when there is
        // text.
        if (visible) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEyeView.setImageResource(R.drawable.share_visible_n);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEyeView.setImageResource(R.drawable.share_invisible_p);
        }
        if (pwdEdit.getText().length() > 0) {
            pwdEdit.setSelection(pwdEdit.length());
        }
    }

    /**
     * 清空密码，聚焦密码编辑框
     */
    private void clearPassword() {
        // Used after a wrong-password reply. requestFocus fires the focus listener, which slides
        // the password underline in.
        pwdEdit.setText("");
        pwdEdit.requestFocus();
    }

    private void showVersion(String version) {
        // The current_version string is a format string that takes the version name as its only
        // argument.
        versionView.setText(String.format(getString(R.string.current_version), version));
    }

    /**
     * 弹出用户不存在的提示框
     */
    public void showRegisterDialog() {
        // The dialog cannot be dismissed by back or by an outside touch. The left button only
        // closes it; the right button opens registration and then closes it.
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCancelable(false);
        dialog.setButtonTexts(ResourceUtil.getString(R.string.userlogin_cancel), ResourceUtil.getString(R.string.userlogin_register_now));
        dialog.setMessage(R.string.userlogin_register_hint);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        openRegister();
                        dialog.cancel();
                    default:
                        break;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 打开注册页面
     */
    private void openRegister() {
        // Registration opens only when the host is UserLoginActivity; in any other host nothing
        // happens.
        if (getActivity() instanceof UserLoginActivity) {
            UserLoginActivity activity = (UserLoginActivity) getActivity();
            activity.showRegisterTab();
        }
    }

    @Override
    public void showLoggingIn() {
        // Shown by the presenter just before the network check and the server request.
        showLoadingTip(R.string.userlogin_ing_wait);
    }

    @Override
    public void showError(int status) {
        // Loading is always hidden first, so every code, including 0, clears the loading tip. The
        // presenter sends 0 on success, when only the hide is wanted. Codes -8 to -13 come from
        // input checks and -1 means no network. Codes -2 to -7 map server replies, with -2 also
        // clearing the password and -6 offering registration. Any other code, such as the -14 sent
        // for an unknown reply, gets the generic failure toast.
        hideLoading();

        switch (status) {
            case 0:
                break;

            case -9:
                showToast(R.string.userregister_account_long);
                break;

            case -3:
                showToast(R.string.userlogin_timeout);
                break;

            case -4:
                showToast(R.string.network_error);
                break;

            case -11:
                showToast(R.string.userregister_pwd_empty);
                break;

            case -13:
                showToast(R.string.modify_pwd_pwderror);
                break;

            case -8:
                showToast(R.string.login_inputname);
                break;

            case -10:
                showToast(R.string.login_inputname_err);
                break;

            case -12:
                showToast(R.string.modify_pwd_pwderror);
                break;

            case -2:
                showToast(R.string.userlogin_account_orpwd_error);
                clearPassword();
                break;

            case -1:
                showToast(R.string.network_error);
                break;

            case -6:
                showRegisterDialog();
                break;

            case -7:
                showToast(R.string.userlogin_lock);
                break;
            case -5:
                showToast(R.string.userlogin_user_frozen);
                break;
            default:
                showToast(R.string.userlogin_login_failed);
                break;
        }
    }

    @Override
    public void fillAccount(String account, String password) {
        // Only the account cursor is moved to the end. The password text is set with no selection
        // change.
        phoneEdit.setText(account);
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
        pwdEdit.setText(password);
    }

    @Override
    public boolean canLogin() {
        // Returns true only when the host is BaseSpotmauActivity and its static need-upgrade flag
        // is set. The presenter then calls login here instead of requestLogin.
        if (getActivity() instanceof BaseSpotmauActivity) {
            if (BaseSpotmauActivity.getNeedUpgradeDialog()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getFamilyId() {
        // The family id comes from the "family_id" int in the "key_msg_bundle" extra. Each missing
        // step (activity, intent, bundle or key) yields -1, which the presenter treats as no
        // target family.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra("key_msg_bundle");
                if (bundle != null) {
                    return bundle.getInt("family_id", -1);
                }
            }
        }
        return -1;
    }

    @Override
    public void onFamilySelected(FamilyInfo family) {
        // The choice is saved before the main screen opens, and the host activity is finished
        // afterwards, but only if the fragment is still attached.
        FamilyManager.saveFamilyInfo(family);
        if (getActivity() != null) {
            ActivityLauncher.openMain((Context) getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void showFamilyList(List<FamilyInfo> data) {
        // 重置当前家庭
        FamilyManager.saveFamilyInfo(new FamilyInfo());
        // The empty current family is saved first. The third argument is true when the list is
        // null or has no entries; 1 is passed through unchanged.
        if (getActivity() != null) {
            ActivityLauncher.openFamilySelect(getActivity(), 1, data == null || data.size() < 1);
        }
    }

    @Override
    public void login(final String account, final String password, final boolean autoLogin) {
        // The real request runs only when the upgrade callback result is false. If the host is not
        // BaseSpotmauActivity, nothing is requested at all.
        if (getActivity() instanceof BaseSpotmauActivity) {
            ((BaseSpotmauActivity) getActivity()).showUpgradeDialog(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int reqId, Boolean result) {
                    handleUpgradeResult(reqId, result);
                }

                private void handleUpgradeResult(int reqId, Boolean hasUpgrade) {
                    if (!hasUpgrade) {
                        ((LoginContract.LoginPresenter) presenter).requestLogin(account, password, autoLogin);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The login button passes autoLogin false, so the presenter also applies the password
        // length and format checks. The eye's selected state is the only record of whether the
        // password is visible, and each tap flips it.
        switch (view.getId()) {
            case R.id.btn_userlogin_bind:
                ((LoginContract.LoginPresenter) presenter).login(phoneEdit.getText().toString(), pwdEdit.getText().toString(), false);
                break;
            case R.id.iv_userlogin_pwdclear:
                pwdEdit.setText("");
                break;
            case R.id.iv_userlogin_pwdeye:
                pwdEyeView.setSelected(!pwdEyeView.isSelected());
                togglePasswordVisible(pwdEyeView.isSelected());
                break;
            case R.id.iv_userlogin_phoneclear:
                phoneEdit.setText("");
                break;
            case R.id.tv_userlogin_forgoetpwd:
                openGetPwd(phoneEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    private void openGetPwd(String userName) {
        // Passes the current account text as the "username" extra and starts the activity for
        // result with request code 102.
        final Intent intent = new Intent(getActivity(), UserGetPwdActivity.class);
        intent.putExtra("username", userName);
        startActivityForResult(intent, 102);
    }
}
