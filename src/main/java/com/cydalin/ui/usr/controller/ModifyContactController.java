/*
 * Runs a two-step screen that changes the logged-in user's phone or email, chosen by the
 * modify_type intent extra, where 2 means phone. Step one sends and verifies a code for the
 * current account. Step two sends a code to the new address, then submits it. Requests go through
 * the UserApi taken from UserSession, and each callback updates ModifyContactActivity's step, hint
 * and countdown. Successful sends are stored in CaptchaReqCountDownHelper under token keys
 * suffixed with modifyType so the resend countdown can resume, and the timers are built on the
 * handler made in initHandler and cleared in release.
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
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.ContactResult;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.activity.ModifyContactActivity;

/**
 * 用户信息修改逻辑处理,包括手机、邮箱的修改
 */
public class ModifyContactController extends BasePresenter {
    private ModifyContactActivity activity;
    private CountDownTimer firstTimer;
    private CountDownTimer secondTimer;
    /**
     * UserApi from UserSession.getUserConfig(), set in init; every request here goes through it,
     * so init must run before any of them.
     */
    private UserApi userManager;
    /**
     * Current user's name from getValidUserName, or empty when there is no user; it keys the
     * step-one countdown and token.
     */
    private String account;
    /**
     * From the user_id extra, -1 when absent; only a positive value lets submitNewAccount update
     * the cached user.
     */
    private int userId;
    /**
     * From the modify_type extra, -1 when absent: 2 selects the phone branches and other values
     * the email ones. It also picks CAPTCHA_TYPE_3 or CAPTCHA_TYPE_4 and suffixes the token keys.
     */
    private int modifyType;
    /**
     * Set once step-one verification succeeds and sent with the step-two code request.
     */
    private String firstVerifyCode;
    private ProgressDialogHelper loading;

    public ModifyContactController(BaseSpotmauActivity activity) {
        super(activity);
    }

    @Override
    public void init() {
        // The extras and account are read before setStep and restoreState, because restoreState
        // compares account with the saved token. Since account is never null afterwards, the
        // equals call there cannot throw.
        super.init();
        loading = new ProgressDialogHelper(activity);
        final UserSession usrSession = ComponentHub.getComponent(UserSession.class);
        userManager = usrSession.getUserConfig();
        userId = activity.getIntent().getIntExtra("user_id", -1);
        modifyType = activity.getIntent().getIntExtra("modify_type", -1);
        if (userManager != null && userManager.getCurrentUser() != null) {
            account = userManager.getCurrentUser().getValidUserName();
        } else {
            account = "";
        }
        activity.setStep(1);
        activity.setAccountType(modifyType);
        restoreState();
        Logs.debug("ModifyContactController", "userid:" + userId + "modifyType:" + modifyType + "information:" + account);
    }

    @Override
    public void attachHost(BaseActivity baseActivity) {
        // Any host other than ModifyContactActivity fails this cast with ClassCastException.
        this.activity = (ModifyContactActivity) baseActivity;
    }

    public void restoreState() {
        //恢复第一组的倒计时
        String userName = CaptchaReqCountDownHelper.getCaptchaToken("getFirstCode" + modifyType);
        if (account.equals(userName)) { //判断当账号一致时
            long remain = CaptchaReqCountDownHelper.getRemainTime(modifyType == 2 ?
                    CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, userName);
            if (remain > 0) { //当倒计时大于0时，恢复倒计时
                activity.showCodeHint(1, true, account);
                startCountDown(1, remain);
            } else { //当倒计时小于0时，进入重新发送状态
                activity.showCodeHint(1, false, null);
            }
        } else {
            activity.showCodeHint(1, false, null);
        }
    }

    /**
     * 重新发送第一组中的验证码
     */
    public void resendFirstCode() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loading.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        // Resumes the remaining window without sending; a new code is requested only once the
        // window has run out.
        long remain = CaptchaReqCountDownHelper.getRemainTime(modifyType == 2 ?
                CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, account);
        if (remain > 0) { //当倒计时大于0时，恢复倒计时
            activity.showCodeHint(1, true, account);
            startCountDown(1, remain);
        } else { //当倒计时小于0时，进入重新发送状态
            activity.showCodeHint(1, false, null);
            // 发送notify验证码
            sendFirstCode();
        }
    }

    /**
     * 第一组发送验证码
     */
    public void sendFirstCode() {
        loading.show(ResourceUtil.getString(R.string.modify_account_getcoding));
        userManager.fetchCaptcha(null, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object datas) {
                ContactResult result = (ContactResult) datas;
                handleFirstCodeResult(errorCode, result);
            }

            private void handleFirstCodeResult(int backCode, ContactResult result) {
                loading.cancel();
                // The request time and token are saved before a 60000 ms step-1 timer starts, so
                // restoreState can resume it when the screen is reopened.
                if (200 == backCode) { //获取成功,开始倒计时
                    CaptchaReqCountDownHelper.putCaptchaRequest(modifyType == 2 ?
                            CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, account);
                    CaptchaReqCountDownHelper.putCaptchaToken("getFirstCode" + modifyType, account);
                    startCountDown(1, 60000L);
                    activity.showCodeHint(1, true, account);
                } else {
                    loading.showToastText(ResourceUtil.getString(R.string.common_askvercode_failed));
                    activity.showCodeHint(1, false, null);
                }
            }
        });
    }

    /**
     * 验证第一组中的验证码
     *
     * @param code        验证码
     * @param isFirstTime 当前进入第二步的方式，当为恢复当前步骤时为true,否则为false
     */
    public void verifyCode(String code, final boolean isFirstTime) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loading.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        if (!checkCode(code)) {
            return;
        }
        loading.show(ResourceUtil.getString(R.string.modify_account_validate_vercode));
        // isFirstTime true only shows the unsent step-two prompt. False resumes the countdown of
        // the last address that got a step-two code.
        userManager.bindEmail(code, null, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object datas) {
                String code = (String) datas;
                handleVerifyResult(errorCode, code);
            }

            private void handleVerifyResult(int backCode, String code) {
                loading.cancel();
                if (200 == backCode && code != null) {
                    firstVerifyCode = code;
                    activity.setStep(2);
                    if (isFirstTime) {
                        activity.showCodeHint(2, false, null);
                    } else {
                        //恢复第二组的倒计时
                        String userName = CaptchaReqCountDownHelper.getCaptchaToken("getSecondCode" + modifyType);
                        long remain = CaptchaReqCountDownHelper.getRemainTime(modifyType == 2 ?
                                CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, userName);
                        if (remain > 0) { //当倒计时大于0时，恢复倒计时
                            activity.showCodeHint(2, true, userName);
                            startCountDown(2, remain);
                        } else { //当倒计时小于0时，进入重新发送状态
                            activity.showCodeHint(2, false, null);
                        }
                    }
                } else {
                    loading.showToastText(ResourceUtil.getString(R.string.userregister_code_error));
                }
            }
        });
    }

    /**
     * 点击下一步，进入第二步
     *
     * @param newAccount 新的邮箱或手机号
     */
    public void onSecondStep(final String newAccount) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loading.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        if (!checkAccount(newAccount)) {
            return;
        }
        // Same resume rule as step one, keyed by the new address. The hint is reset right after
        // sendSecondCode because the send finishes later, and its callback shows the active hint
        // on success.
        String userName = CaptchaReqCountDownHelper.getCaptchaToken("getSecondCode" + modifyType);
        if (null != userName && newAccount.equals(userName)) { //判断当账号一致时
            long remain = CaptchaReqCountDownHelper.getRemainTime(modifyType == 2 ?
                    CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, newAccount);
            if (remain > 0) { //当倒计时大于0时，恢复倒计时
                startCountDown(2, remain);
                activity.showCodeHint(2, true, newAccount);
            } else { //当倒计时小于0时，进入重新发送状态
                // 发送第二组验证码
                sendSecondCode(2, newAccount);
                activity.showCodeHint(2, false, null);
            }
        } else {
            // 发送第二组验证码
            sendSecondCode(2, newAccount);
            activity.showCodeHint(2, false, null);
        }
    }

    /**
     * 第二组发送验证码
     *
     * @param step       步骤
     * @param newAccount 新的邮箱或手机号
     */
    public void sendSecondCode(int step, final String newAccount) {
        // step 1 always maps to phone, otherwise modifyType decides; for example step 2 with
        // modifyType 3 gives email. onSecondStep always passes 2.
        String sendType = 1 == step ? "phone" : (modifyType == 2 ? "phone" : "email");
        loading.show(ResourceUtil.getString(R.string.modify_account_getcoding));
        userManager.fetchCaptchaByPhone(firstVerifyCode, newAccount, sendType, null, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object datas) {
                ContactResult result = (ContactResult) datas;
                handleSecondCodeResult(errorCode, result);
            }

            private void handleSecondCodeResult(int backCode, ContactResult result) {
                loading.cancel();
                if (200 == backCode) { //获取验证码成功,开始倒计时
                    // Step-one and step-two sends record under the same request type for a given
                    // modifyType and differ only by address, while the getFirstCode and
                    // getSecondCode tokens keep them apart.
                    CaptchaReqCountDownHelper.putCaptchaRequest(modifyType == 2 ?
                            CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, newAccount);
                    CaptchaReqCountDownHelper.putCaptchaToken("getSecondCode" + modifyType, newAccount);
                    startCountDown(2, 60000L);
                    activity.showCodeHint(2, true, newAccount);
                } else {
                    if (500 == backCode) {
                        loading.showToastText(ResourceUtil.getString(R.string.modify_getcode_over));
                    } else if (406 == backCode) {
                        // 406 picks the phone or the email in-use text according to modifyType.
                        loading.showToastText(ResourceUtil.getString(modifyType == 2 ?
                                R.string.modify_account_phone_used : R.string.modify_account_email_used));
                    } else {
                        loading.showToastText(ResourceUtil.getString(R.string.common_askvercode_failed));
                    }
                    activity.showCodeHint(2, false, null);
                }
            }
        });
    }

    /**
     * 第二组提交按钮
     *
     * @param newAccount 手机号或邮箱
     * @param code       验证码
     */
    public void submitNewAccount(final String newAccount, String code) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loading.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        if (!checkAccount(newAccount)) {
            return;
        }
        if (!checkCode(code)) {
            return;
        }
        // Fixed before the request so the callback knows whether to write the new value to phone
        // or email on the cached user.
        final String accountType = modifyType == 2 ? "phone" : "email";
        loading.show(ResourceUtil.getString(R.string.modify_modify_ing));
        userManager.verifyPasswordReset(null, code, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object datas) {
                Boolean isSuccess = (Boolean) datas;
                handleModifyResult(errorCode, isSuccess);
            }

            private void handleModifyResult(int backCode, Boolean isSuccess) {
                loading.cancel();
                if (200 == backCode) {
                    // The cache is updated only when a positive user_id extra arrived; the
                    // broadcast, toast and finish happen either way.
                    if (userId > 0) {
                        //更新缓存中用户信息
                        UserInfo userInfo = userManager.getCurrentUser();
                        if (userInfo != null) {
                            if ("phone".equals(accountType)) {
                                userInfo.phone = newAccount;
                            } else {
                                userInfo.email = newAccount;
                            }
                            UserLocalStore.updateUser(userInfo);
                        }
                    }
                    //发送更新通知
                    Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                    intent.putExtra("is_update", true);
                    activity.sendBroadcast(intent);
                    loading.showToastText(ResourceUtil.getString(R.string.modify_success));
                    activity.finish();
                } else {
                    if (403 == backCode) {
                        // For 403, modifyType 2 and 3 each have their own text, and any other
                        // value shows no toast.
                        if (2 == modifyType) {
                            loading.showToastText(ResourceUtil.getString(R.string.modify_modify_phone_error));
                        } else if (3 == modifyType) {
                            loading.showToastText(ResourceUtil.getString(R.string.modify_modify_email_error));
                        }
                    } else {
                        loading.showToastText(ResourceUtil.getString(R.string.modify_failed));
                    }
                }
            }
        });
    }

    public void startCountDown(final int step, final long time) {
        // Timer creation is posted to handler, so each CountDownTimer is built on the handler's
        // thread whichever thread calls this. Steps 1 and 2 each own one timer, cancelled before
        // it is replaced, and any other step does nothing. Ticks pass whole seconds left, so 59400
        // ms shows 59, and finishing reports 60 with the done flag.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (1 == step) {
                    if (firstTimer != null) {
                        firstTimer.cancel();
                    }
                    firstTimer = new CountDownTimer(time, 1000) {
                        @Override
                        public void onTick(long mills) {
                            long time = mills / 1000;
                            activity.onCodeSentResult(1, time, false);
                        }

                        @Override
                        public void onFinish() {
                            activity.onCodeSentResult(1, 60L, true);
                        }
                    };
                    firstTimer.start();
                } else if (2 == step) {
                    if (secondTimer != null) {
                        secondTimer.cancel();
                    }
                    secondTimer = new CountDownTimer(time, 1000) {
                        @Override
                        public void onTick(long mills) {
                            long time = mills / 1000;
                            activity.onCodeSentResult(2, time, false);
                        }

                        @Override
                        public void onFinish() {
                            activity.onCodeSentResult(2, 60L, true);
                        }
                    };
                    secondTimer.start();
                }
            }
        });
    }

    /**
     * 第二步输入的账户检查
     *
     * @param account 账号
     */
    public boolean checkAccount(String account) {
        // Validation follows modifyType: 2 checks a phone with isValidPhone, anything else an
        // email with isValidEmail, and each kind has its own empty and invalid toasts.
        if (StringUtils.isEmpty(account)) {
            if (2 == modifyType) {
                loading.showToastText(ResourceUtil.getString(R.string.userregister_account_empty));
            } else {
                loading.showToastText(ResourceUtil.getString(R.string.modify_email_empty));
            }
            return false;
        }
        if (2 == modifyType) {
            if (!StringUtils.isValidPhone(account)) {
                loading.showToastText(ResourceUtil.getString(R.string.userregister_account_error));
                return false;
            }
        } else {
            if (!StringUtils.isValidEmail(account)) {
                loading.showToastText(ResourceUtil.getString(R.string.modify_email_error));
                return false;
            }
        }
        return true;
    }

    /**
     * 验证码检查
     *
     * @param code 验证码
     */
    public boolean checkCode(String code) {
        // Only empty input is rejected here, with a toast.
        if (StringUtils.isEmpty(code)) {
            loading.showToastText(ResourceUtil.getString(R.string.userregister_code_empty));
            return false;
        }
        return true;
    }

    @Override
    public void initHandler() {
        // The no-argument Handler binds to the calling thread's Looper; startCountDown posts to it
        // and release clears it.
        handler = new Handler();
    }

    @Override
    public void release() {
        // Pending posts are removed first so a queued startCountDown cannot create a timer after
        // release; then both existing timers are cancelled.
        handler.removeCallbacksAndMessages(null);
        if (firstTimer != null) {
            firstTimer.cancel();
        }
        if (secondTimer != null) {
            secondTimer.cancel();
        }
    }
}
