/*
 * Drives login for LoginView. start fills the saved credentials and auto-logs in when local login
 * is off and both are saved. login validates input and reports negative codes, then either hands
 * off to the view's upgrade check or calls requestLogin. requestLogin checks the network and calls
 * the model. On success, resolveFamily picks the current family, the id from a message, or the
 * only family in the list, and otherwise asks the view to show the list. View calls are guarded by
 * isAttached because model callbacks may arrive after detach.
 */
package com.cydalin.ui.usr.login;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.ui.Presenter;

import java.util.List;

public class LoginPresenterImpl extends Presenter<LoginContract.LoginView> implements LoginContract.LoginPresenter {

    private LoginModel model;

    public LoginPresenterImpl(LoginContract.LoginView view, LoginModel model) {
        super(view);
        this.model = model;
    }

    /**
     * 根据当前设置参数，尝试进行自动登录。
     */
    @Override
    public void start() {
        String account = model.getSavedAccount();
        String password = model.getSavedPassword();
        // With local login enabled, only the account is filled, with a null password, and no
        // automatic login starts.
        if (model.isLocalLoginEnabled()) {
            showAccount(account, null);
        } else {
            // Both branches fill the fields. Auto-login starts only when both account and password
            // are saved, and with autoLogin true it skips the password length and format checks.
            if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
                showAccount(account, password);
            } else {
                showAccount(account, password);
                login(account, password, true);
            }
        }
    }

    @Override
    public void login(String account, String password, boolean autoLogin) {

        // Checks run in order and the first failure wins. For example, a 61-character account
        // reports -9 without testing its format. A 5-character password typed by hand reports -12,
        // while the same saved password used for auto-login passes.
        if (!isAttached()) {
            return;
        }

        // 检查输入参数是否正确
        if (StringUtils.isEmpty(account)) {
            showError(-8);
            return;
        }

        if (account.length() > 60) {
            showError(-9);
            return;
        }

        if (!StringUtils.isMobileNumber(account) && !StringUtils.isEmail(account)) {
            showError(-10);
            return;
        }


        if (StringUtils.isEmpty(password)) {
            showError(-11);
            return;
        }

        if (!autoLogin) {

            if (password.length() > 24 || password.length() < 6) {
                showError(-12);
                return;
            }

            if (!StringUtils.isValidPassword(password)) {
                showError(-13);
                return;
            }
        }

        // 需要升级检查时，先由界面进行升级提示，再登录
        if (getAttachedView().canLogin()) {
            getAttachedView().login(account, password, autoLogin);
            return;
        }

        requestLogin(account, password, autoLogin);
    }

    @Override
    public void requestLogin(final String account, final String password, final boolean autoLogin) {

        if (!isAttached()) {
            return;
        }

        // Loading is shown before the network check. The -1 path relies on the view's showError
        // hiding it again.
        getAttachedView().showLoggingIn();
        if (!model.checkNetwork(getAttachedView().getContext())) {
            getAttachedView().showError(-1);
            return;
        }

        model.login(account, password, autoLogin, new ResultCallback<UserInfo>() {
            @Override
            public void onResultCallback(int reqId, UserInfo result) {
                handleResult(reqId, result);
            }

            private void handleResult(int reqId, UserInfo result) {

                // The reply can arrive after the view detached; in that case it is dropped.
                if (!isAttached()) {
                    return;
                }

                // Server codes map to view codes: 200 success, 505 gives -2 and clears the saved
                // login info, 1004 gives -3, 1002 or 1003 gives -4, 507 gives -5, 404 gives -6 and
                // 202 gives -7. Anything else gives -14.
                if (reqId == 200) {
                    // 登录成功
                    resolveFamily();
                    return;
                }

                if (reqId == 505) {
                    // 用户名和密码不匹配
                    getAttachedView().showError(-2);
                    model.clearLoginInfo();
                    return;
                }

                if (reqId == 1004) {
                    // 连接超时
                    getAttachedView().showError(-3);
                    return;
                }

                if (reqId == 1003 || reqId == 1002) {
                    // 网络错误
                    getAttachedView().showError(-4);
                    return;
                }

                if (reqId == 507) {
                    // 用户状态不正常
                    getAttachedView().showError(-5);
                    return;
                }

                // 用户名无效
                if (404 == reqId) {
                    getAttachedView().showError(-6);
                    return;
                }

                // 超过试图登录次数，锁定，请稍后再试！
                if (202 == reqId) {
                    getAttachedView().showError(-7);
                    return;
                }

                getAttachedView().showError(-14);
            }
        });
    }

    private void resolveFamily() {

        // The home zone items are requested with a null callback, so their result is not used
        // here.
        model.loadHomeZoneItems((ResultCallback) null);

        // 取出当前家庭的值，有可能为0
        FamilyInfo current = model.getCurrentFamily();
        final int familyId = getAttachedView().getFamilyId();

        // 可直接进入主页
        if (current != null && current.id > 0 && (familyId <= 0 || familyId == current.id)) {
            getAttachedView().showError(0);
            getAttachedView().onFamilySelected(current);
            return;
        }

        model.loadFamilies(new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int reqId, List<FamilyInfo> data) {
                handleFamilies(reqId, data);
            }

            private void handleFamilies(int reqId, List<FamilyInfo> data) {
                if (!isAttached()) {
                    return;
                }

                // 登录成功了
                getAttachedView().showError(0);

                // 只有一个家庭的，直接自动进入
                if (data != null && data.size() == 1) {
                    getAttachedView().onFamilySelected(data.get(0));
                    return;
                }

                // 消息过来的FamilyId
                if (familyId > 0) {
                    FamilyInfo target = findFamily(data, familyId);
                    if (target != null) {
                        getAttachedView().onFamilySelected(target);
                        return;
                    }
                }

                // Reached for a null or empty list, for several families with no message id, or
                // when the message id matches none of them.
                getAttachedView().showFamilyList(data);
            }
        });
    }

    /**
     * Returns the first family whose id equals id. It returns null for a null or empty list or
     * when nothing matches.
     */
    public FamilyInfo findFamily(List<FamilyInfo> families, int id) {
        if (families == null || families.size() <= 0) {
            return null;
        }

        for (FamilyInfo family : families) {
            if (id == family.id) {
                return family;
            }
        }

        return null;
    }

    /**
     * Guarded wrapper, so start is safe to call even when the view is already detached.
     */
    private void showAccount(String account, String password) {

        if (!isAttached()) {
            return;
        }

        getAttachedView().fillAccount(account, password);
    }

    /**
     * Guarded wrapper for the validation errors in login; the reply callbacks call the view
     * directly after their own isAttached check.
     */
    private void showError(int status) {
        if (!isAttached()) {
            return;
        }

        getAttachedView().showError(status);
    }
}
