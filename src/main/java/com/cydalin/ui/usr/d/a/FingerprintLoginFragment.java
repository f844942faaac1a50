/*
 * Shows the fingerprint-login screen with a masked saved account name and the app version. It
 * hands resume, pause and retry taps to a FingerprintLoginPresenter. The presenter drives the
 * sensor through LoginModel and calls back into this view. It shows status and error codes, the
 * add-fingerprint dialog and the upgrade check, then opens the main screen or family selection.
 * Both "switch account" and five failed scans return to password login through
 * UserLoginActivity.switchFragment(1, 1).
 */
package com.cydalin.ui.usr.d.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.MvpContract;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.utils.FingerprintHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

public class FingerprintLoginFragment extends BasePresenterFragment implements LoginContract.LoginView {
    private TextView usernameView;
    private ImageView fingerprintIcon;

    private TextView statusView;
    private TextView versionView;
    private TextView switchAccountView;
    private TextView loginByFingerprintView;

    @Override
    public MvpContract.ViewHoldingPresenter initPresenter() {
        // Subclasses can supply another presenter by overriding createPresenter.
        return createPresenter();
    }

    protected LoginContract.LoginPresenter createPresenter() {
        // Each presenter gets a new LoginModel, whose constructor registers its own result handler
        // with the shared FingerprintLoginManager.
        return new FingerprintLoginPresenter(this, new LoginModel());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_byfigerprint, container, false);
    }

    @Override
    protected void initView(View v) {
        usernameView = (TextView) v.findViewById(R.id.tv_fingerp_uname);
        statusView = (TextView) v.findViewById(R.id.tv_fingerp_status);
        fingerprintIcon = (ImageView) v.findViewById(R.id.iv_fingerp_icon);
        versionView = (TextView) v.findViewById(R.id.current_version);
        switchAccountView = (TextView) v.findViewById(R.id.tv_userlogin_switching1);
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToPasswordLogin();
            }
        });
        loginByFingerprintView = (TextView) v.findViewById(R.id.tv_click_to_finger_login);
        loginByFingerprintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCancel reaches the model's startFingerprintLogin, which calls the manager's,
                // so this tap retries fingerprint login.
                statusView.setText("");
                ((LoginContract.LoginPresenter) presenter).onCancel();
            }
        });
        // The saved login name is masked before display; the version comes from the application
        // context.
        setMaskedUsername(TokenUtils.getLoginName());
        setVersionText(AppInfoUtil.getVersionName(AppContext.getInstance().getAppContext()));
    }

    private void setMaskedUsername(String username) {
        if (!StringUtils.isEmpty(username)) {
            try {
                if (username.contains("@")) {
                    int i = username.indexOf("@");
                    //用户名称大于3
                    if (i > 3) {
                        username = username.substring(0, 3) + "***" + username.substring(i, username.length());
                    }
                } else {
                    //手机号
                    username = username.substring(0, 3) + "****" + username.substring(username.length() - 4, username.length());
                }
            } catch (Exception e) {
                Logs.error("FingerLoginFragment", "uname:" + username);
            }
        }

        if (usernameView != null) {
            usernameView.setText(username);
        }
    }

    private void setVersionText(String version) {
        if (versionView != null) {
            // The current_version string is a format pattern that takes the version name.
            versionView.setText(String.format(getString(R.string.current_version),version));
        }
    }

    @Override
    public void onResume() {
        // The presenter restarts fingerprint listening after the fragment resumes, and stops it in
        // onPause before the fragment pauses.
        super.onResume();
        ((LoginContract.LoginPresenter) presenter).onResume();
    }

    @Override
    public void onPause() {
        ((LoginContract.LoginPresenter) presenter).onPause();
        super.onPause();
    }

    @Override
    public void showWaiting() {
        showLoadingTip(R.string.userlogin_ing_wait);
    }

    @Override
    public void showLoginError(int errorId) {
        hideLoading();
        switch (errorId) {
            case -2:
                showToast(R.string.userlogin_account_orpwd_error);
                break;
            case -3:
                showToast(R.string.userlogin_timeout);
                break;
            case -4:
            case -1:
                showToast(R.string.network_error);
                break;
            case -5:
                showToast(R.string.userlogin_user_frozen); // 用户被冻结
                break;
            case -7: {
                showToast(R.string.userlogin_lock); // 用户被锁定
                break;
            }
            case 0:
                break;
            default:
                showToast(R.string.userlogin_login_failed);
        }
    }

    @Override
    public void showFingerprintStatus(int status) {
        switch (status) {
            case -1:
                statusView.setText(R.string.login_fingerprint_failed);
                fingerprintIcon.setBackgroundResource(R.drawable.login_fingerprint_n);
                break;
            case 0:
                statusView.setText(R.string.login_fingerprint_success);
                fingerprintIcon.setBackgroundResource(R.drawable.login_fingerprint_p);
                break;
            case -2:
                statusView.setText(R.string.login_fingerprint_error_5);
                fingerprintIcon.setBackgroundResource(R.drawable.login_fingerprint_n);
                backToPasswordLogin();
                break;
            case -3:
                statusView.setText(R.string.login_fingerprint_error_lockout);
                break;
            case -4:
                statusView.setText(R.string.login_fingerprint_error_timeout);
                break;
        }
    }

    @Override
    public boolean isFingerprintSupported() {
        // Returns the host activity's static getNeedUpgradeDialog flag, and false for any other
        // host. When true, the presenter goes through ensureUnlocked instead of logging in
        // directly.
        if (getActivity() instanceof BaseSpotmauActivity) {
            return BaseSpotmauActivity.getNeedUpgradeDialog();
        }
        return false;
    }

    @Override
    public int getFamilyIdFromIntent() {
        // Any missing link (activity, intent, bundle or key) gives -1, which the presenter treats
        // as no requested family.
        if (getActivity() != null) {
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
    public void onFamilySelected(FamilyInfo familyInfo) {
        // Finishing the activity after opening the main screen keeps the login screen out of the
        // back stack.
        FamilyManager.saveFamilyInfo(familyInfo);
        if (getActivity() != null) {
            ActivityLauncher.openMain(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void showFamilyChoices(List<FamilyInfo> familyInfoList) {
        // Stores an empty FamilyInfo to clear the previously saved family before the user chooses.
        // The last argument is true when the list is null or empty.
        FamilyInfo empty = new FamilyInfo(); // 置空家庭
        FamilyManager.saveFamilyInfo(empty);

        if (getActivity() != null) {
            ActivityLauncher.openFamilySelect(getActivity(),
                    1,
                    familyInfoList == null || familyInfoList.size() < 1); // 家庭数量不足
        }
    }

    /**
     * Created lazily on the first show and reused on later shows.
     */
    private CustomDialog dialog;

    @Override
    public void showProgressDialog(boolean show) {
        if (show) {
            if (dialog == null) {
                dialog = FingerprintHelper.createAddFingerprintDialog(getActivity());
            }
            // The helper may return null, in which case nothing is shown. The callback is
            // reattached on each show. The left button opens system settings and leaves the dialog
            // open; any other button returns to password login and cancels it.
            if (dialog != null) {
                dialog.setCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                        if (buttonType == CustomDialog.ButtonType.leftButton) { // 设置指纹
                            ActivityLauncher.openSystemSettings(FingerprintLoginFragment.this.getActivity());
                        } else { //取消
                            backToPasswordLogin();
                            customDialog.cancel();
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // Cancels only a dialog that exists and is showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    @Override
    public void ensureUnlocked() {
        // Login starts only when the callback reports that no upgrade dialog was shown. With a
        // host that is not a BaseSpotmauActivity, this method does nothing and no login follows.
        if (getActivity() instanceof BaseSpotmauActivity) {
            //显示升级提示对话框
            ((BaseSpotmauActivity) getActivity()).showUpgradeDialog(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int type, Boolean shown) {
                    if (!shown) {
                        ((LoginContract.LoginPresenter) presenter).login();
                    }
                }
            });
        }
    }

    private void backToPasswordLogin() {
        // Has an effect only inside UserLoginActivity.
        if (getActivity() instanceof UserLoginActivity) {
            ((UserLoginActivity) getActivity()).switchFragment(1, 1);
        }
    }
}
