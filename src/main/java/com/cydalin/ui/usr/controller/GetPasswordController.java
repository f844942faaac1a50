/*
 * Drives the reset-password screen: it validates the account the user typed, asks the user service
 * for a verification code, runs a resend countdown that the hosting activity displays, and submits
 * the new password together with the code. checkAccount has to pass before any request, because it
 * sets accountType, which requestCodeFor sends and also uses to pick the success message. The time
 * of each code request is recorded per account through CaptchaReqCountDownHelper, so reopening the
 * screen resumes a running countdown instead of requesting a new code. Server status codes lead to
 * toasts, a register prompt, or the login screen.
 */
package com.cydalin.ui.usr.controller;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.activity.UserGetPwdActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.view.CustomDialog;

public class GetPasswordController extends BasePresenter {
    private ProgressDialogHelper loadingHelper;
    private UserGetPwdActivity activity;
    private UserApi userService;
    private FamilyService familyRepository;

    private String username;
    /**
     * Set only by checkAccount: "email" when the account contains an @ and passes the email check,
     * "phone" otherwise; it stays null until a check succeeds.
     */
    private String accountType;
    private String pendingAccount = null;

    private CountDownTimer countDownTimer;
    public boolean isCodeSent = false;


    public GetPasswordController(BaseSpotmauActivity activity) {
        super(activity);
    }


    @Override
    public void init() {
        super.init();
        loadingHelper = new ProgressDialogHelper(activity);
        userService = ComponentHub.getComponent(UserSession.class).getUserConfig();
        familyRepository = FamilyServiceHolder.getService();

        // The username comes from the "username" intent extra; without it the field starts empty
        // and no code is requested automatically.
        Intent intent = activity.getIntent();
        if (intent != null) {
            username = intent.getStringExtra("username");
        }
        if (!StringUtils.isBlank(username)) {
            activity.setAccount(username);
        }
        // Order matters: a countdown still running for this username is resumed and nothing is
        // sent; only when no time remains and a username was passed is a code requested at once.
        if (!resumeCountdown() && !StringUtils.isBlank(username)) {
            requestCode(username);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void release() {
        // Pending posts are removed before the timer is cancelled, so a queued startCountdown
        // cannot build a new timer after release.
        handler.removeCallbacksAndMessages(null);
        if (null != countDownTimer)
            countDownTimer.cancel();
    }

    @Override
    public void attachHost(BaseActivity activity) {
        // The host is cast to UserGetPwdActivity, so attaching any other activity type throws
        // ClassCastException here.
        this.activity = (UserGetPwdActivity) activity;
    }

    @Override
    public void initHandler() {
        // The Handler binds to the looper of the calling thread; startCountdown posts through it,
        // so the CountDownTimer is built and ticks on that thread whichever thread calls
        // startCountdown.
        handler = new Handler();
    }

    public boolean resumeCountdown() {
        // Uses the username from the intent, not whatever is currently typed on the screen.
        long remainTime = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_2, username);
        if (remainTime > 0) {
            startCountdown(remainTime);
            return true;
        }
        return false;
    }

    public void requestCode(String account) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        // Must run before requestCodeFor, since it sets the accountType that the request sends.
        if (!checkAccount(account)) {
            return;
        }
        long remainTime = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_2, account);
        // A positive remaining time means a code was requested for this account recently, so only
        // the countdown is shown again and no request goes out.
        if (remainTime > 0) {
            startCountdown(remainTime);
        } else {
            requestCodeFor(account, null);
        }
    }

    //获取验证码
    public void requestCodeFor(final String account, String token) {
        // The loading dialog is closed first thing in the callback, whatever status comes back.
        loadingHelper.show(ResourceUtil.getString(R.string.modify_account_getcoding));
        userService.checkCode(account, accountType, null, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                handleResult(status, (String) data);
            }

            public void handleResult(int status, String data) {
                Logs.verbose("UserGetPwdrController", "status:" + status + "data:" + data);
                loadingHelper.cancel();
                if (200 == status) {
                    // The request and a "resetpwd" token entry are recorded before the 60 000 ms
                    // countdown starts, so a later getRemainTime for the same account reports the
                    // time left.
                    CaptchaReqCountDownHelper.putCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_2, account);
                    CaptchaReqCountDownHelper.putCaptchaToken("resetpwd", account);
                    startCountdown(60000L);
                    // accountType still holds the value checkAccount set for this account, which
                    // picks the phone or the email message.
                    loadingHelper.showToastText(ResourceUtil.getString("phone".equals(accountType)
                            ? R.string.getcode_success_phone : R.string.getcode_success_email));
                } else if (405 == status) {
                    // On 405 the account is saved as the login name before the register dialog is
                    // shown.
                    TokenUtils.saveLoginName(account);
                    showRegisterDialog();
                } else {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.userregister_getcode_failed));
                }
            }
        });
    }


    public void resetPassword(final String account, String password, String vercode) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        if (!checkAccount(account)) {
            return;
        }
        // Checks run in order network, account, code, password; the first one that fails shows its
        // toast and stops the submit.
        if (!checkCode(vercode))
            return;
        if (!checkPassword(password)) {
            return;
        }
        // The user cannot cancel this dialog; it closes only when the callback runs.
        loadingHelper.showCancelable(ResourceUtil.getString(R.string.userregister_modify_ing), false);
        userService.service(account, password, vercode, null, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                handleResult(status, (UserInfo) data);
            }

            public void handleResult(int status, UserInfo userInfo) {
                loadingHelper.cancel();
                Logs.verbose("UserGetPwdrController", "status :" + status + "data:" + userInfo);
                // Success needs both status 200 and a non-null UserInfo; 200 with null data falls
                // through every branch to the generic error toast.
                if (200 == status && userInfo != null) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.getpwd_success_tologin));
                    TokenUtils.saveLoginName(account);
                    // goToLogin opens the login screen but does not finish this activity.
                    goToLogin();
                } else if (status == 403) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.register_vercode_error));
                } else if (405 == status) {
                    showRegisterDialog();
                } else if (1003 == status || 1002 == status) {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.network_error));
                } else {
                    loadingHelper.showToastText(ResourceUtil.getString(R.string.getpwd_error));
                }
            }
        });
    }

    private void showRegisterDialog() {
        CustomDialog dialog = new CustomDialog(activity);
        // Neither back nor a touch outside closes it, so the user has to pick a button.
        dialog.setCancelable(false);
        dialog.setButtonTexts(ResourceUtil.getString(R.string.userlogin_cancel), ResourceUtil.getString(R.string.userlogin_register_now));
        dialog.setMessage(ResourceUtil.getString(R.string.userlogin_register_hint));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog customdialog) {
                switch (btnType) {
                    case leftButton:
                        customdialog.cancel();
                        break;
                    case rightButton:
                        Intent intent = new Intent();
                        // The right button opens login with index 4, closes the dialog, then
                        // finishes this screen through finishWithResult(4).
                        intent.putExtra("index", 4);
                        intent.setClass(activity, UserLoginActivity.class);
                        activity.startActivity(intent);
                        customdialog.cancel();
                        finishWithResult(4);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void goToLogin() {
        // Clears any stored login password before opening login with index 3.
        TokenUtils.saveLoginPassword(null);
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra("index", 3);
        activity.startActivity(intent);
    }

    public void finishWithResult(int isLogined) {
        Intent intent = new Intent();
        intent.putExtra("isLogined", isLogined);
        Logs.debug("UserGetPwdrController", "setresult isLogined:" + isLogined);
        // The result code is always 102; the caller reads the outcome from the isLogined extra.
        activity.setResult(102, intent);
        activity.finish();
    }

    public void startCountdown(final long millis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps a single timer: the previous one is cancelled before a new one starts.
                if (null != countDownTimer)
                    countDownTimer.cancel();
                countDownTimer = new CountDownTimer(millis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Whole seconds left, rounded down: 59 500 ms gives 59.
                        long total = millisUntilFinished / 1000;
                        activity.startCountdown(total, false);
                    }

                    @Override
                    public void onFinish() {
                        // When the timer ends the activity receives 60 together with true instead
                        // of a tick value.
                        activity.startCountdown(60, true);
                    }
                };
                countDownTimer.start();
            }
        });
    }

    public boolean checkAccount(String account) {
        if (StringUtils.isBlank(account)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.login_inputname));
            return false;
        } else if (account.length() > 60) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.userregister_account_long));
            return false;
        }
        // Any @ makes the account an email candidate that must pass isEmail, or it is rejected
        // with the email message; an account without @ must pass isPhoneNumber instead.
        if (account.contains("@")) {
            if (StringUtils.isEmail(account)) {
                accountType = "email";
            } else {
                loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_email_error));
                return false;
            }
        } else {
            if (StringUtils.isPhoneNumber(account)) {
                accountType = "phone";
            } else {
                loadingHelper.showToastText(ResourceUtil.getString(R.string.userregister_account_error));
                return false;
            }
        }
        return true;
    }

    public boolean checkPassword(String password) {
        if (StringUtils.isBlank(password)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.userregister_pwd_empty));
            return false;
        }
        // The accepted length is 6 to 24 inclusive; 5 or 25 characters get the same message as a
        // failed isValidPassword check.
        if (password.length() > 24 || password.length() < 6) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_pwderror));
            return false;
        }
        if (!StringUtils.isValidPassword(password)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.modify_pwd_pwderror));
            return false;
        }
        return true;
    }

    public boolean checkCode(String code) {
        // Only emptiness is checked here; resetPassword shows the wrong-code message when the
        // server answers 403.
        if (StringUtils.isBlank(code)) {
            loadingHelper.showToastText(ResourceUtil.getString(R.string.userregister_code_empty));
            return false;
        }
        return true;
    }
}
