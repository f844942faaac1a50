/*
 * Runs a two-step phone binding screen for the logged-in user. Step one requests and checks a code
 * for the account's stored email. Step two requests a code for an entered phone number and submits
 * it. Every request goes through UserSession.getUserConfig(), and each callback cancels the
 * loading dialog, then tells BindPhoneActivity which step, hint or countdown to show. Successful
 * sends are recorded in CaptchaReqCountDownHelper under a request type and a token key, so
 * reopening the screen resumes the 60-second resend countdown instead of sending again. init
 * relies on the activity set by attachHost, and release cancels both timers.
 */
package com.cydalin.ui.usr.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.bean.ContactResult;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.activity.BindPhoneActivity;

public class BindPhoneController extends BasePresenter {
    private BindPhoneActivity activity;
    /**
     * Resend countdown for the step-one email code; startFirstCountDown cancels and replaces it
     * rather than reusing it.
     */
    private CountDownTimer firstTimer;
    private CountDownTimer secondTimer;
    /**
     * Email of the logged-in user, read in loadAccount; it keys the step-one countdown and the
     * bindphone1 token, and stays null when nobody is logged in.
     */
    private String email;
    /**
     * String returned by a successful step-one verification and passed to fetchCaptchaByPhone for
     * the phone code, so it is null until verifyCode succeeds.
     */
    private String verifyCode;
    private ProgressDialogHelper loading;

    public BindPhoneController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void attachHost(BaseActivity baseActivity) {
        // Keeps the host as BindPhoneActivity so the hint, step and countdown methods can be
        // reached; any other BaseActivity fails this cast with ClassCastException.
        this.activity = (BindPhoneActivity) baseActivity;
    }

    /**
     * Order matters: the dialog helper must exist before any toast, and email must be loaded
     * before restoreFirstStep compares it with the saved token.
     */
    @Override
    public void init() {
        super.init();
        loading = new ProgressDialogHelper(this.activity);
        loadAccount();
        // 恢复第一步的倒计时
        restoreFirstStep();
    }

    @Override
    public void release() {
        if (firstTimer != null) {
            firstTimer.cancel();
        }
        if (secondTimer != null) {
            secondTimer.cancel();
        }
    }

    private void loadAccount() {
        // With no logged-in user the activity is finished, but init still goes on to
        // restoreFirstStep, where the null email falls into the plain resend state.
        UserSession usrSession = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = usrSession.getUserInfo();
        if (userInfo != null) {
            email = userInfo.email;
        } else {
            //未登录直接关闭账号安全页面
            activity.finish();
        }
    }

    /**
     * 恢复第一步的倒计时
     */
    public void restoreFirstStep() {
        String email = CaptchaReqCountDownHelper.getCaptchaToken("bindphone1");
        if (this.email != null && this.email.equals(email)) { //判断当账号一致时
            long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6, email);
            if (remain > 0) { //当倒计时大于0时，恢复倒计时
                activity.showHint(1, true, this.email);
                startFirstCountDown(remain);
            } else { //当倒计时小于0时，进入重新发送状态
                activity.showHint(1, false, null);
            }
        } else {
            activity.showHint(1, false, null);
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
        // While the previous send is still inside its window, only the remaining time is resumed
        // and nothing is sent; a new code is requested only once it reaches zero.
        long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6, this.email);
        if (remain > 0) { //当倒计时大于0时，恢复倒计时
            activity.showHint(1, true, this.email);
            startFirstCountDown(remain);
        } else { //当倒计时小于0时，进入重新发送状态
            activity.showHint(1, false, null);
            // 发送notify验证码
            sendFirstCode();
        }
    }

    /**
     * 第一组发送验证码
     */
    private void sendFirstCode() {
        loading.show(ResourceUtil.getString(R.string.modify_account_getcoding));
        final UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // The callback casts the data to ContactResult before handing it on, so a non-null value
        // of another type would throw ClassCastException here.
        userSession.getUserConfig().fetchCaptcha(null, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object datas) {
                ContactResult result = (ContactResult) datas;
                handleFirstCodeResult(errorCode, result);
            }

            private void handleFirstCodeResult(int backCode, ContactResult result) {
                loading.cancel();
                // The request time and the owning email are saved before the 60000 ms timer
                // starts; restoreFirstStep depends on both to resume it later.
                if (200 == backCode) {
                    CaptchaReqCountDownHelper.putCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6, email);
                    CaptchaReqCountDownHelper.putCaptchaToken("bindphone1", email);
                    startFirstCountDown(60000L);
                    activity.showHint(1, true, email);
                } else {
                    loading.showToastText(ResourceUtil.getString(R.string.common_askvercode_failed));
                    activity.showHint(1, false, null);
                }
            }
        });
    }

    /**
     * 点击下一步，进入第二步
     *
     * @param phone 手机号
     */
    public void onPhoneEntered(String phone) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loading.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        if (!checkAccount(phone)) {
            return;
        }
        // Same resume rule as step one, keyed by the phone number: an unchanged number with time
        // left resumes the timer, while a new number or an expired window sends a fresh code. The
        // hint is reset right after sendPhoneCode because the send completes later, in its
        // callback.
        String phoneName = CaptchaReqCountDownHelper.getCaptchaToken("bindphone2");
        if (null != phoneName && phone.equals(phoneName)) { //判断当账号一致时
            long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_7, phone);
            if (remain > 0) { //当倒计时大于0时，恢复倒计时
                startSecondCountDown(remain);
                activity.showHint(2, true, phone);
            } else { //当倒计时小于0时，进入重新发送状态
                // 发送第二组验证码
                sendPhoneCode(phone);
                activity.showHint(2, false, null);
            }
        } else {
            // 发送第二组验证码
            sendPhoneCode(phone);
            activity.showHint(2, false, null);
        }
    }

    /**
     * 第二组发送验证码
     *
     * @param phone 手机号
     */
    private void sendPhoneCode(final String phone) {
        loading.show(ResourceUtil.getString(R.string.modify_account_getcoding));
        final UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // The step-one verification result is sent with the phone, so this request comes after a
        // successful verifyCode.
        userSession.getUserConfig().fetchCaptchaByPhone(verifyCode, phone, "phone", null,
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int errorCode, Object datas) {
                        ContactResult result = (ContactResult) datas;
                        handlePhoneCodeResult(errorCode, result);
                    }

                    private void handlePhoneCodeResult(int backCode, ContactResult result) {
                        loading.cancel();
                        if (200 == backCode) { //获取验证码成功,开始倒计时
                            CaptchaReqCountDownHelper.putCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_7, phone);
                            CaptchaReqCountDownHelper.putCaptchaToken("bindphone2", phone);
                            startSecondCountDown(60000L);
                            activity.showHint(2, true, phone);
                        } else {
                            // 500 and 406 get their own messages and every other failure gets the
                            // generic text; in all failure cases the step-two hint is hidden.
                            if (500 == backCode) {
                                loading.showToastText(ResourceUtil.getString(R.string.modify_getcode_over));
                            } else if (406 == backCode) {
                                loading.showToastText(ResourceUtil.getString(R.string.modify_account_bindphone_used));
                            } else {
                                loading.showToastText(ResourceUtil.getString(R.string.common_askvercode_failed));
                            }
                            activity.showHint(2, false, null);
                        }
                    }
                });
    }

    /**
     * 验证第一组中的验证码
     *
     * @param code    验证码
     * @param restore 当前进入第二步的方式，当为恢复当前步骤时为true,否则为false
     */
    public void verifyCode(String code, final boolean restore) {
        // restore true skips the countdown lookup and only shows the unsent step-two prompt.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loading.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        if (!checkCode(code)) {
            return;
        }
        loading.show(ResourceUtil.getString(R.string.modify_account_validate_vercode));

        final UserSession userSession = ComponentHub.getComponent(UserSession.class);
        userSession.getUserConfig().bindEmail(code, null, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object datas) {
                String code = (String) datas;
                handleVerifyResult(errorCode, code);
            }

            private void handleVerifyResult(int backCode, String code) {
                loading.cancel();
                // Both a 200 code and a non-null returned string are required; the string is kept
                // in verifyCode for the step-two request.
                if (200 == backCode && code != null) {
                    verifyCode = code;
                    // 进入第二步
                    activity.showStep(2);
                    if (restore) {
                        activity.showHint(2, false, null);
                    } else {
                        // Without restore, the last phone that got a step-two code is looked up
                        // and its remaining time resumed, even before a number is typed. With no
                        // stored token, phoneName is null and is passed on to getRemainTime
                        // unchanged.
                        String phoneName = CaptchaReqCountDownHelper.getCaptchaToken("bindphone2");
                        long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_7, phoneName);
                        if (remain > 0) { //当倒计时大于0时，恢复倒计时
                            activity.showHint(2, true, phoneName);
                            startSecondCountDown(remain);
                        } else { //当倒计时小于0时，进入重新发送状态
                            activity.showHint(2, false, null);
                        }
                    }
                } else {
                    loading.showToastText(ResourceUtil.getString(R.string.userregister_code_error));
                }
            }
        });
    }

    /**
     * 第二步提交按钮, 提交成功，返回上级页面
     *
     * @param newPhone 手机号
     * @param code     验证码
     */
    public void submitNewPhone(final String newPhone, String code) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            loading.showToastText(ResourceUtil.getString(R.string.network_error));
            return;
        }
        if (!checkAccount(newPhone)) {
            return;
        }
        if (!checkCode(code)) {
            return;
        }
        loading.show(ResourceUtil.getString(R.string.modify_modify_ing));
        final UserSession usrSession = ComponentHub.getComponent(UserSession.class);
        usrSession.getUserConfig().verifyPasswordReset(null, code,
                new ResultCallback() {
                    @Override
                    public void onResultCallback(int errorCode, Object datas) {
                        Boolean isSuccess = (Boolean) datas;
                        handleModifyResult(errorCode, isSuccess);
                    }

                    private void handleModifyResult(int backCode, Boolean isSuccess) {
                        loading.cancel();
                        // On 200 the cached UserInfo gets the new phone and is written to
                        // UserLocalStore. A broadcast with is_update=true then tells listeners to
                        // refresh, and finishWithResult closes the screen.
                        if (200 == backCode) {
                            //更新缓存中用户信息
                            UserInfo userInfo = usrSession.getUserInfo();
                            if (userInfo != null) {
                                userInfo.phone = newPhone;
                                UserLocalStore.updateUser(userInfo);
                            }
                            //发送更新通知
                            Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                            intent.putExtra("is_update", true);
                            activity.sendBroadcast(intent);
                            loading.showToastText(ResourceUtil.getString(R.string.modify_success));
                            // 修改成功，携带结果，返回上级页面
                            finishWithResult();
                        } else {
                            // 403 gets a phone-specific message and other failures the generic
                            // one; in both cases the screen stays open.
                            if (403 == backCode) {
                                loading.showToastText(ResourceUtil.getString(R.string.modify_modify_phone_error));
                            } else {
                                loading.showToastText(ResourceUtil.getString(R.string.modify_failed));
                            }
                        }
                    }
                });
    }

    /**
     * 触发第一组验证码的倒计时
     *
     * @param time 倒计时时间
     */
    private void startFirstCountDown(long time) {
        if (firstTimer != null) {
            firstTimer.cancel();
        }
        // Ticks every 1000 ms and passes whole seconds left, truncated; 59400 ms shows 59.
        // onFinish passes 60 with the finished flag set. The old timer is cancelled first, so two
        // timers never update the same label.
        firstTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long mills) {
                activity.updateFirstCode(mills / 1000, false);
            }

            @Override
            public void onFinish() {
                activity.updateFirstCode(60L, true);
            }
        };
        firstTimer.start();
    }

    /**
     * 触发第二组验证码的倒计时
     *
     * @param time 倒计时时间
     */
    private void startSecondCountDown(long time) {
        if (secondTimer != null) {
            secondTimer.cancel();
        }
        // Same as startFirstCountDown, but it drives the step-two label through updateSecondCode.
        secondTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long mills) {
                activity.updateSecondCode(mills / 1000, false);
            }

            @Override
            public void onFinish() {
                activity.updateSecondCode(60L, true);
            }
        };
        secondTimer.start();
    }

    /**
     * 修改成功，携带结果，返回上级页面
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        // bindResult=true together with RESULT_OK lets the calling activity see a successful bind
        // in its onActivityResult.
        intent.putExtra("bindResult", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 验证码检查
     *
     * @param code 验证码
     */
    public boolean checkCode(String code) {
        // Only empty input, as judged by StringUtils.isEmpty, is rejected with a toast; no format
        // check happens here.
        if (StringUtils.isEmpty(code)) {
            loading.showToastText(ResourceUtil.getString(R.string.userregister_code_empty));
            return false;
        }
        return true;
    }

    /**
     * 手机号检查
     *
     * @param account 手机号
     */
    public boolean checkAccount(String account) {
        // Empty input and a number failing StringUtils.isValidPhone get separate toasts; every
        // caller returns early on false.
        if (StringUtils.isEmpty(account)) {
            loading.showToastText(ResourceUtil.getString(R.string.userregister_account_empty));
            return false;
        }
        if (!StringUtils.isValidPhone(account)) {
            loading.showToastText(ResourceUtil.getString(R.string.userregister_account_error));
            return false;
        }
        return true;
    }
}
